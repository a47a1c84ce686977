/*
 * A process-wide singleton that schedules storage checks through a main-thread Handler and a
 * single-thread executor. init creates both and registers with the default EventBus. After that, a
 * message with what 9 runs checkUploadOrDownloadFiles on the main thread. downloadFileByAccount
 * sends that message at once, and an event of type 5 sends it one minute later. Each sender first
 * removes any pending 9 message, so repeated triggers merge into one check. destroy unregisters
 * from EventBus, stops the executor and clears the Handler's queue.
 */
package cn.welrara.baselib.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.welrara.baselib.bean.EventBusMsg;
import cn.welrara.baselib.utils.BaseAppUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云存储管理服务，用于不同类型任务的调度
 */

public class HuaweiStorageManagerService {
    private final String TAG = "CloudStorageService";

    /**
     * 用于管理云存储的线程池
     */
    private ExecutorService sSingleThreadService;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HuaweiStorageManagerService sInstance = new HuaweiStorageManagerService();

    /**
     * Bound to the main looper and created in init; until init runs, every trigger method skips
     * sending.
     */
    private Handler sHandler;

    private HuaweiStorageManagerService() {
    }

    public static HuaweiStorageManagerService getInstance() {
        return sInstance;
    }

    /**
     * 云存储初始化
     */
    public void init() {
        // The null checks let init be called again without replacing an existing executor or
        // Handler.
        if (sSingleThreadService == null) {
            sSingleThreadService = Executors.newSingleThreadExecutor();
        }

        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // 检查需要上传或下载的文件
                        case 9: {
                            checkUploadOrDownloadFiles();
                            break;
                        }
                    }
                }
            };
        }

        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.i(TAG, "云存储初始化成功");
    }

    /**
     * 检查需要上传或者下载的内容
     */
    public void checkUploadOrDownloadFiles() {
        // Returns early unless init has run, because init creates both the executor and the
        // Handler.
        if (sSingleThreadService == null) {
            return;
        }

        if (sHandler == null) {
            return;
        }

        String md5 = BaseAppUtils.getAccountMd5();
    }

    /**
     * 销毁线程池
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);

        if (sSingleThreadService != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            sSingleThreadService.shutdownNow();
        }

        if (sHandler != null) {
            // A null token removes every pending message and callback, including a delayed check.
            sHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 取得要删除文件的名称（不含后缀名）
     *
     * @param filePath 文件路径
     */
    public void deleteFile(String filePath) {
        // Returns at once when getAccountMd5 gives null or an empty string, that is, when no
        // account is available.
        if (TextUtils.isEmpty(BaseAppUtils.getAccountMd5())) {
            return;
        }

        File file = new File(filePath);
        String name = file.getName();
        // A name with no dot has no suffix to drop.
        if (name.contains(".")) {
            // lastIndexOf keeps inner dots, so a.b.png becomes a.b.
            name = name.substring(0, name.lastIndexOf("."));
        }
    }

    /**
     * 根据账号下载文件
     */
    public void downloadFileByAccount() {
        Log.i(TAG, "正在下载用户文件");

        if (sHandler != null) {
            // Removing first means quick repeated calls leave at most one pending check.
            sHandler.removeMessages(9);
            sHandler.sendEmptyMessage(9);
        }
    }

    /**
     * 上传文件到云端，当前为空实现
     *
     * @param cloudPath 云端路径
     * @param localPath 文件的本地路径
     */
    public void uploadFile(String cloudPath, String localPath) {
    }

    /**
     * MAIN thread mode delivers the event on the main thread, the same thread the Handler runs on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBusMsg(EventBusMsg msg) {
        switch (msg.getMsgType()) {
            // 一分钟后检查需要上传或下载的文件
            case 5: {
                if (sHandler != null) {
                    sHandler.removeMessages(9);
                    // 60 * 1000 ms is one minute. Removing the old message first restarts the
                    // delay, so a burst of type 5 events gives a single check one minute after the
                    // last event.
                    sHandler.sendEmptyMessageDelayed(9, 60 * 1000);
                }
                break;
            }
        }
    }
}
