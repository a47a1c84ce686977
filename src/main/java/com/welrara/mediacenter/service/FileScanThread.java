/*
 * Scans a device's mount path and saves file and directory records through FileInfoService,
 * spreading the work over a fixed thread pool. run lists the root on the scan thread, saves the
 * root's own files and a directory record, then hands each top-level subdirectory to a
 * FileScanSubTask that walks it breadth-first. All writers share one FileInfoService and take
 * turns on mDbLock to save. The pool is created in the constructor and shut down at the end of
 * run, so each instance performs a single scan, and a local broadcast marks its end.
 */
package com.welrara.mediacenter.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.welrara.baselib.service.SharedPreferenceService;

import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 通过多线程扫描磁盘，每个根目录下的子目录由线程池中的子任务扫描
 */
public class FileScanThread extends Thread {
    public static final String TAG = "FileScanThread";
    /**
     * Queried for the device's scan info to tell whether the device is still online, and used as
     * the Context for the local broadcast.
     */
    private DeviceMonitorService mService;
    private Device mDevice;
    private String mPath;//扫描的路径
    /**
     * Set from preferences at the start of run, before any sub-task is submitted, so pool threads
     * read the value set there.
     */
    private boolean mScanHideFiles = false;//是否扫描隐藏文件
    private FileInfoService mFileInfoService;
    
    // 多线程相关
    private ExecutorService mSubTaskExecutor;  // 子任务线程池
    private int mThreadCount;  // 线程池大小
    /**
     * Guards every saveAll call so only one thread writes through the shared mFileInfoService at a
     * time.
     */
    private final Object mDbLock = new Object();  // 数据库访问锁

    /**
     * @param deviceMonitorService DeviceMonitorService
     * @param device               设备对象
     */
    public FileScanThread(DeviceMonitorService deviceMonitorService, Device device) {
        this.mService = deviceMonitorService;
        this.mDevice = device;
        this.mPath = device.getLocalMountPath();
        this.mFileInfoService = new FileInfoService();
        
        // 计算线程池大小：CPU核心数 - 1
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Example: 8 cores give 7 threads, while 1 or 2 cores give the floor of 2.
        this.mThreadCount = Math.max(2, cpuCount - 1);  // 至少2个线程
        this.mSubTaskExecutor = Executors.newFixedThreadPool(mThreadCount);
    }

    @Override
    public void run() {
        this.mScanHideFiles = SharedPreferenceService.isScanHideFiles();
        Log.i(TAG, "是否扫描隐藏文件:" + mScanHideFiles);
        Log.i(TAG, "Multi-thread scan with " + mThreadCount + " threads");
        long startTime = System.currentTimeMillis();
        Log.i(TAG, "FileScanThread start time:" + startTime);

        // 检查设备是否在线
        if (mService.getDeviceScanInfo(mDevice.getDeviceID()) == null) {
            // Returning before the try skips the finally, so the pool has to be closed here.
            shutdownExecutor();
            return;
        }

        try {
            // 扫描根目录，并为每个子目录启动子任务
            File rootFile = new File(mPath);
            if (!rootFile.exists() || !rootFile.canRead()) {
                Log.e(TAG, "Root directory not accessible: " + mPath);
                return;
            }

            File[] files = rootFile.listFiles();
            if (files == null || files.length == 0) {
                Log.i(TAG, "Root directory is empty");
                return;
            }

            // 分类子目录和文件
            List<File> subDirs = new ArrayList<>();
            List<FileInfo> rootFileList = new ArrayList<>();
            int fileCount = 0;
            int audioCount = 0;
            int videoCount = 0;
            int imageCount = 0;

            // Only the root's immediate entries are handled on this thread: directories are
            // deferred to the pool and files become records at once.
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                if (file.isHidden() && !mScanHideFiles) {
                    continue;
                }
                if (file.isDirectory()) {
                    subDirs.add(file);  // 记录子目录用于多线程扫描
                } else {
                    // 处理文件
                    FileInfo fileInfo = MediaFileUtils.getFileInfoFromFile(file, mDevice);
                    // A null result drops the entry without counting it.
                    if (fileInfo != null) {
                        rootFileList.add(fileInfo);
                        fileCount++;
                        // Types 6, 4 and 8 feed the counts later stored as music, video and image
                        // counts, and other types count only toward fileCount.
                        if (fileInfo.getType() == 6) {
                            audioCount++;
                        } else if (fileInfo.getType() == 4) {
                            videoCount++;
                        } else if (fileInfo.getType() == 8) {
                            imageCount++;
                        }
                    }
                }
            }

            // 保存根目录的文件
            if (!rootFileList.isEmpty()) {
                saveBatchThreadSafe(rootFileList);
            }

            // 保存根目录节点信息
            if (fileCount > 0) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setDeviceID(mDevice.getDeviceID());
                fileInfo.setModifyTime(rootFile.lastModified());
                fileInfo.setName(rootFile.getName());
                fileInfo.setPath(rootFile.getPath());
                fileInfo.setType(2);
                fileInfo.setParentPath(rootFile.getParent());
                // childCount is the raw listing length, so hidden, skipped and subdirectory
                // entries are included: a root with 3 files and 2 folders records 5.
                fileInfo.setChildCount(files.length);
                // Counts of zero are left unset rather than written as 0.
                if (audioCount > 0) fileInfo.setMusicCount(audioCount);
                if (imageCount > 0) fileInfo.setImageCount(imageCount);
                if (videoCount > 0) fileInfo.setVideoCount(videoCount);
                
                List<FileInfo> batch = new ArrayList<>();
                batch.add(fileInfo);
                saveBatchThreadSafe(batch);
            }

            // 为每个子目录提交扫描任务
            if (!subDirs.isEmpty()) {
                Log.i(TAG, "Submitting " + subDirs.size() + " sub-tasks to thread pool");
                for (File subDir : subDirs) {
                    mSubTaskExecutor.execute(new FileScanSubTask(subDir));
                }
                
                // 等待所有子任务完成
                mSubTaskExecutor.shutdown();
                boolean finished = mSubTaskExecutor.awaitTermination(2, TimeUnit.HOURS);
                if (!finished) {
                    Log.w(TAG, "Scan timeout after 2 hours, forcing shutdown");
                    // shutdownNow interrupts running sub-tasks and drops queued ones, so
                    // directories not yet reached are left unsaved.
                    mSubTaskExecutor.shutdownNow();
                }
            } else {
                Log.i(TAG, "No subdirectories to scan");
                // The later call in finally then does nothing, because isShutdown is already true.
                shutdownExecutor();
            }

            long endTime = System.currentTimeMillis();
            Log.i(TAG, "FileScanThread end time:" + endTime);
            // Integer division truncates, so a 1.9 second scan logs 1s.
            Log.i(TAG, "FileScanThread total time:" + (endTime - startTime) / 1000 + "s");

        } catch (Exception e) {
            Log.e(TAG, "Error during multi-thread scan: " + e.getMessage(), e);
        } finally {
            // 确保线程池关闭
            shutdownExecutor();
            // 发送扫描结束的广播
            // Because it is sent from finally, listeners get this after success, timeout, an
            // exception, or an empty root. They do not get it after the offline return before the
            // try.
            Intent intent = new Intent("com.welrara.top.mediacenter.scan_file_finished");
            // mService serves as the Context for the local broadcast manager.
            LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
        }
    }

    /**
     * 线程安全地批量保存文件信息
     * 使用synchronized确保多线程环境下数据库操作的安全性
     * @param fileInfoList 要保存的文件信息列表
     */
    private void saveBatchThreadSafe(List<FileInfo> fileInfoList) {
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            return;
        }
        
        // The scan thread and every sub-task wait on this lock, so batches are written one at a
        // time.
        synchronized (mDbLock) {
            try {
                mFileInfoService.saveAll(fileInfoList);
            } catch (Exception e) {
                // Failures are logged and swallowed, so the batch is lost and scanning continues.
                Log.e(TAG, "Error saving batch to database: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 关闭线程池
     */
    private void shutdownExecutor() {
        // The isShutdown guard makes repeated calls harmless. Tasks still running after the 60
        // second wait are interrupted.
        if (mSubTaskExecutor != null && !mSubTaskExecutor.isShutdown()) {
            try {
                mSubTaskExecutor.shutdown();
                if (!mSubTaskExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    mSubTaskExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                mSubTaskExecutor.shutdownNow();
                // Restores the interrupt flag that the interrupted wait cleared, so the calling
                // thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 子任务：扫描单个目录及其所有子目录
     */
    private class FileScanSubTask implements Runnable {
        /**
         * The top-level subdirectory given to this task. Each one found under the root gets its
         * own task.
         */
        private File mRootDir;

        public FileScanSubTask(File rootDir) {
            this.mRootDir = rootDir;
        }

        @Override
        public void run() {
            try {
                Log.i(TAG, "Sub-task started: " + mRootDir.getName());
                
                // 使用队列进行广度优先搜索，不使用递归
                Queue<File> queue = new LinkedList<>();
                // A queue instead of recursion keeps deep trees from exhausting the stack, and
                // directories are visited level by level.
                queue.add(mRootDir);
                
                List<FileInfo> fileInfoList = new ArrayList<>();
                
                while (!queue.isEmpty()) {
                    // 检查设备是否在线
                    if (mService.getDeviceScanInfo(mDevice.getDeviceID()) == null) {
                        Log.i(TAG, "Device offline, sub-task abort: " + mRootDir.getName());
                        // The device check runs once per directory, so an unplugged device stops
                        // the walk at the next directory, and the pending batch is still saved
                        // below.
                        break;
                    }
                    
                    File directory = queue.poll();
                    if (directory == null || !directory.exists()) {
                        continue;
                    }
                    if (directory.isHidden() && !mScanHideFiles) {
                        continue;
                    }
                    
                    File[] children = directory.listFiles();
                    // Empty directories yield no record, and neither do unreadable ones, where
                    // listFiles returns null.
                    if (children == null || children.length == 0) {
                        continue;
                    }
                    
                    int fileCount = 0;
                    int audioCount = 0;
                    int videoCount = 0;
                    int imageCount = 0;
                    
                    for (File child : children) {
                        if (child == null || !child.exists()) {
                            continue;
                        }
                        if (child.isHidden() && !mScanHideFiles) {
                            continue;
                        }
                        if (child.isDirectory()) {
                            queue.add(child);
                        } else {
                            // 创建FileInfo对象
                            FileInfo fileInfo = MediaFileUtils.getFileInfoFromFile(child, mDevice);
                            if (fileInfo != null) {
                                fileInfoList.add(fileInfo);
                                fileCount++;
                                if (fileInfo.getType() == 6) {
                                    audioCount++;
                                } else if (fileInfo.getType() == 4) {
                                    videoCount++;
                                } else if (fileInfo.getType() == 8) {
                                    imageCount++;
                                }
                            }
                        }
                    }
                    
                    // 为当前目录创建FileInfo
                    if (fileCount > 0) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setDeviceID(mDevice.getDeviceID());
                        fileInfo.setModifyTime(directory.lastModified());
                        fileInfo.setName(directory.getName());
                        fileInfo.setPath(directory.getPath());
                        fileInfo.setType(2);
                        fileInfo.setParentPath(directory.getParent());
                        fileInfo.setChildCount(children.length);
                        if (audioCount > 0) fileInfo.setMusicCount(audioCount);
                        if (imageCount > 0) fileInfo.setImageCount(imageCount);
                        if (videoCount > 0) fileInfo.setVideoCount(videoCount);
                        
                        // The directory record is appended after its files, so it lands in the
                        // same batch as them or in a later one.
                        fileInfoList.add(fileInfo);
                    }
                    
                    // 累计达到100条时批量保存一次
                    if (fileInfoList.size() >= 100) {
                        // A copy is passed so that clearing the working list next cannot change
                        // the list handed to saveAll.
                        saveBatchThreadSafe(new ArrayList<>(fileInfoList));
                        fileInfoList.clear();
                    }
                }
                
                // 保存剩余的文件信息
                if (!fileInfoList.isEmpty()) {
                    // No copy is needed here because the list is not reused.
                    saveBatchThreadSafe(fileInfoList);
                }
                
                Log.i(TAG, "Sub-task finished: " + mRootDir.getName());
                
            } catch (Exception e) {
                // An exception ends only this sub-task: records gathered since the last flush are
                // not saved, and the other tasks carry on.
                Log.e(TAG, "Error in sub-task " + mRootDir.getName() + ": " + e.getMessage(), e);
            }
        }
    }
}
