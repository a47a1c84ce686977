/*
 * Runs a single background worker that takes stored upload and download items off an in-memory
 * queue and executes them one at a time. The public calls insert items into the transfer database
 * and append them to the queue. The worker thread is started by start(); it prunes old records,
 * loads unfinished items from the database, then waits on the queue and hands each item to a
 * DownloadTask or UploadTask. The task reports back through onTaskCompleted, which clears the
 * current item and wakes the worker. stop() clears running and wakes the worker, which then closes
 * the database and ends unless start() was called again.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.util.LocalStorageProvider;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmt.ITransferListener;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DigitalMediaTransferImpl implements AbstractTransferTask.TaskCallback,
        DigitalMediaTransfer
{
    public static final Log logger = LogFactory
            .getLog(DigitalMediaTransferImpl.class);
    /**
     * Records whose last_modified is older than this many days are deleted by cleanOldTransfers
     * each time a worker thread starts.
     */
    public static final int MAX_ALIVE_DAY = 2;
    /**
     * After the age cleanup, only this many records are kept; the rest, in the order query()
     * returns them, are deleted.
     */
    public static final int MAX_TRANSFERS = 100;
    public static final String DATABASE_NAME = "Transfers.db";

    /* 注意: 在访问此队列时需要加锁synchronized (queue) */
    private List<TransferItem> queue = Collections
            .synchronizedList(new ArrayList<TransferItem>());
    private DLNAContext context;
    /**
     * The item whose task is running. While it is non-null, startNextTask takes no other item, and
     * onTaskCompleted clears it.
     */
    private TransferItem currentItem;
    /**
     * Set by ensureThread on each start(), and cleared by the worker when it reloads the queue. If
     * the worker finds it still false after its run loop ends, the worker shuts down.
     */
    private boolean initRequested;
    /**
     * Created by initDao, and closed and set to null by the worker when it exits, so the next
     * start() opens a new one.
     */
    private AndroidDaoImpl database;
    private ITransferListener listener;
    private boolean running = false;
    private TransferProgressDao progressDao;
    private TransferDao transferDao;

    /**
     * Read and written under this instance's monitor; null while no worker runs.
     */
    private TransferThread transferThread;

    private AbstractTransferTask currentTask;

    /**
     * Gate for the worker. It is cleared before a task starts and set again when that task
     * completes or when nothing could be started, so the worker never takes a second item while
     * one runs.
     */
    private volatile boolean queueReady;

    private class TransferThread extends Thread
    {
        public TransferThread()
        {
            super("Transfer Service");
        }

        @Override
        public void run()
        {
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Pruning happens once per worker thread, before the first queue load.
            cleanOldTransfers();
            while (true)
            {
                synchronized (DigitalMediaTransferImpl.this)
                {
                    // Only the thread stored in transferThread may run this loop; any other ends
                    // with an exception.
                    if (transferThread != this)
                    {
                        throw new IllegalStateException("multiple "
                                + "TransferThreads in TransferService");
                    }
                    // Checked at first start and each time the run loop below ends because running
                    // went false. If start() has not been called again since, the worker closes
                    // the database, clears its own reference so ensureThread will start a new
                    // thread, and exits.
                    if (!initRequested)
                    {
                        transferThread = null;
                        database.close();
                        database = null;
                        logger.debug("Transfer service finished. ");
                        break;
                    }
                    initRequested = false;
                }

                /* 初始化服务: 载入未完成的传输条目 */
                synchronized (queue)
                {
                    // Whatever the queue held is dropped and replaced by what queryUnCompleteItem
                    // returns.
                    List<TransferItem> items = transferDao
                            .queryUnCompleteItem();

                    queue.clear();
                    queue.addAll(items);
                }
                queueReady = true;
                logger.debug("Init service completed. ");

                while (running)
                {
                    /*
                     * 处理任务队列
                     */
                    synchronized (queue)
                    {
                        // The worker runs one task at a time. It waits until the queue has items
                        // and queueReady is set again, either by onTaskCompleted or by
                        // startNextTask when nothing was started. stop() wakes it with running
                        // false, and then no task is started.
                        while (running && (!queueReady || queue.isEmpty()))
                        {
                            // An interrupt is ignored; the while condition is simply checked
                            // again.
                            try
                            {
                                queue.wait();
                            }
                            catch (InterruptedException ie)
                            {
                            }
                        }
                    }
                    // On stop the run loop ends, and the outer loop decides between reloading the
                    // queue and shutting down.
                    if (!running)
                    {
                        break;
                    }
                    // Cleared here so that, once a task starts, the worker waits until
                    // onTaskCompleted sets it again.
                    queueReady = false;

                    /* 运行下一个任务 */
                    startNextTask();
                }
            }
        }
    }

    /**
     * 构造方法
     * @param context
     *            DLNA运行上下文
     */
    public DigitalMediaTransferImpl(DLNAContext context)
    {
        this.context = context;
    }

    /**
     * Linear search by id; returns null when no queued item has the id. Callers hold the queue
     * lock, since the list is indexed across several separate calls.
     */
    private TransferItem findItem(int id)
    {
        int queueSize = queue.size();
        for (int i = 0; i < queueSize; i++)
        {
            TransferItem item = queue.get(i);
            if (item.getId() == id)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * 初始化数据库
     */
    private void initDao()
    {
        // The DAOs are built only once per database; after the worker closes and nulls the
        // database, the next start() rebuilds them.
        if (database == null)
        {
            database = new AndroidDaoImpl(context.getContext(), DATABASE_NAME,
                    false);
            transferDao = new TransferDao(database);
            progressDao = new TransferProgressDao(database);
        }
    }

    /**
     * 进入队列
     * @param item
     *            传输条目
     */
    private void enqueue(TransferItem item)
    {
        synchronized (queue)
        {
            queue.add(item);
            // Wakes the worker if it is waiting for items.
            queue.notifyAll();
        }
    }

    private void ensureThread()
    {
        synchronized (this)
        {
            // Set before the thread check, so a worker that is still alive but about to leave its
            // run loop reloads the queue instead of shutting down.
            initRequested = true;
            if (transferThread == null)
            {
                transferThread = new TransferThread();
                transferThread.start();
            }
        }
    }

    /**
     * 触发上传/下载事件
     * @param item
     *            {@link TransferItem}
     */
    private void notifyListener(TransferItem item)
    {
        // Read once into a local, so a concurrent setTransferListener cannot change it between the
        // null check and the call.
        ITransferListener listener = this.listener;
        if (listener != null)
        {
            listener.onUpdate(item);
        }
    }

    /**
     * 删除过期的传输记录
     */
    private void cleanOldTransfers()
    {
        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which is two days before now; the product fits in
        // an int.
        long liveDate = System.currentTimeMillis() - MAX_ALIVE_DAY * 24 * 3600
                * 1000;
        // 删除过期的下载记录
        String condition = "DELETE FROM transfer WHERE last_modified < " + liveDate;
        transferDao.delete(condition);

        // 删除多余的下载记录
        List<TransferItem> allList = transferDao.query();
        int size = allList.size();
        // With 103 records, i runs 3, 2, 1 and deletes indexes 100, 101 and 102, leaving the first
        // 100 returned by query(). With 100 or fewer records the loop does not run.
        for (int i = size - MAX_TRANSFERS; i > 0; i--)
        {
            TransferItem item = allList.get(allList.size() - i);
            transferDao.delete(item.getId());
        }
    }

    /**
     * Start the next task in the transfer queue
     */
    private void startNextTask()
    {
        logger.debug("Be ready to get a new transfer task. ");
        // get transfer task from queue
        synchronized (queue)
        {
            // Only one task runs at a time, so the queue head is left in place while currentItem
            // is set.
            if (currentItem != null || queue.isEmpty())
            {
                logger.debug("Transfer queue is null or "
                        + "mCurrentTransferItem is not null. " + "Queue is empty? " + queue.isEmpty());
            }
            else
            {
                logger.debug("Fetch a new transfer task. ");
                // get current transfering item
                currentItem = queue.remove(0);
                TransferStatus transferStatus = currentItem
                        .getTransferStatus();

                // 如果是等待、正在传输、继续传输、重试四个状态中的一种, 认为是待传输状态
                if (transferStatus == TransferStatus.WAITING
                        || transferStatus == TransferStatus.TRANSFERING
                        || transferStatus == TransferStatus.CONTINUE
                        || transferStatus == TransferStatus.RENEW)
                {
                    // A type other than DOWNLOAD or UPLOAD creates no task.
                    if (currentItem.getTransferType() == TransferType.DOWNLOAD)
                    {
                        currentTask = new DownloadTask(transferDao, progressDao);
                        currentTask.setTransferItem(currentItem);
                    }
                    else if (currentItem.getTransferType() == TransferType.UPLOAD)
                    {
                        currentTask = new UploadTask(transferDao, progressDao);
                        currentTask.setTransferItem(currentItem);
                    }
                }
            }
        }

        // The task starts outside the queue lock, and it reports back through onTaskCompleted,
        // which is registered here as its callback.
        if (currentTask != null)
        {
            logger.debug("Execute the new transfer task. ");
            currentTask.setTaskCallback(this);
            currentTask.setTransferListener(listener);
            currentTask.execute();
        }
        else
        {
            logger.debug("No new transfer task, finished. ");
            // When nothing was started, the item is released and queueReady is set, so the worker
            // goes straight on to the next queued item without waiting for a notify.
            currentItem = null;
            queueReady = true;
        }
    }

    @Override
    public boolean continueTransfer(int id)
    {
        synchronized (queue)
        {
            // The running item goes back into the queue only when its status is FAILED or PAUSED.
            // It then runs again once its current task completes and the worker reaches it. For
            // any other status, a call for the running item does nothing.
            if (null != currentItem && currentItem.getId() == id)
            {
                if (currentItem.getTransferStatus() == TransferStatus.FAILED
                        || currentItem.getTransferStatus() == TransferStatus.PAUSED)
                {
                    // enqueue takes the queue lock again; Java monitors are reentrant, so this
                    // thread does not block on the lock it already holds.
                    enqueue(currentItem);
                    currentItem.setTransferStatus(TransferStatus.CONTINUE);
                    transferDao.updateStatus(id, TransferStatus.CONTINUE);
                    logger.debug("Continue to transfer current item, id: " + id);
                }
            }
            else
            {
                boolean isNewItem = false;
                // An item already in the queue only has its status changed. One found only in the
                // database is loaded and appended. Items already SUCCESSED and unknown ids are
                // left alone, and the method returns true in every case.
                TransferItem transferItem = findItem(id);
                if (transferItem == null)
                {
                    List<TransferItem> items = transferDao.queryById(id);
                    if (!CollectionUtils.isEmpty(items))
                    {
                        transferItem = items.get(0);
                        isNewItem = true;
                    }
                }
                if (transferItem != null
                        && transferItem.getTransferStatus() != TransferStatus.SUCCESSED)
                {
                    transferItem.setTransferStatus(TransferStatus.CONTINUE);
                    transferDao.updateStatus(id, TransferStatus.CONTINUE);
                    if (isNewItem)
                    {
                        enqueue(transferItem);
                    }
                    notifyListener(transferItem);
                    logger.debug("Continue to transfer item, id: " + id);
                }
            }
        }
        return true;
    }

    @Override
    public boolean deleteAllTransfer()
    {
        synchronized (queue)
        {
            // Stops the running task, then deletes every record and clears every queued item.
            if (currentTask != null)
            {
                currentTask.stop();
            }
            transferDao.delete();
            queue.clear();
        }
        return true;
    }

    @Override
    public boolean deleteAllTransfer(TransferStatus status)
    {
        synchronized (queue)
        {
            // The running task is stopped only when the current item has the given status.
            if (currentItem != null
                    && currentItem.getTransferStatus() == status
                    && currentTask != null)
            {
                currentTask.stop();
            }
            transferDao.delete(status);
            Iterator<TransferItem> it = queue.iterator();
            while (it.hasNext())
            {
                TransferItem item = it.next();
                if (item.getTransferStatus() == status)
                {
                    it.remove();
                }
            }
        }
        return true;
    }

    @Override
    public boolean deleteTransfer(int id)
    {
        synchronized (queue)
        {
            if (currentItem != null && currentItem.getId() == id
                    && currentTask != null)
            {
                currentTask.stop();
            }
            transferDao.delete(id);
            Iterator<TransferItem> it = queue.iterator();
            while (it.hasNext())
            {
                TransferItem item = it.next();
                if (item.getId() == id)
                {
                    it.remove();
                    // Only the first queued entry with the id is removed.
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean download(String url, File dir)
    {
        return download(url, dir, null);
    }

    @Override
    public boolean download(String url, File dir, String mimeType)
    {
        return download(url, dir, mimeType, -1);
    }

    @Override
    public boolean download(String url, File dir, String mimeType, long fileSize)
    {
        return download(url, dir, null, null, mimeType, fileSize);
    }

    @Override
    public boolean download(String url, File dir, String infoName,
            String orgName, String mimeType, long fileSize)
    {
        TransferItem transferItem = new TransferItem();
        // The title and file name come from the last element of dir's path, and the destination
        // URL is dir's whole path.
        transferItem.setTitle(dir.getName());
        // A size of zero or less, such as the -1 passed by the shorter overload, leaves the item's
        // size at its default.
        if (fileSize > 0)
        {
            transferItem.setFileSize(fileSize);
        }
        transferItem.setFileName(dir.getName());
        transferItem.setSourceURL(url);
        transferItem.setDestURL(dir.getPath());
        transferItem.setSourceName(infoName);
        transferItem.setDestName(orgName);
        transferItem.setMimeType(mimeType);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.DOWNLOAD);
        boolean result = transferDao.insert(transferItem);

        // An item that could not be stored is not queued.
        if (result)
        {
            enqueue(transferItem);
        }

        return result;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void onTaskCompleted(boolean success)
    {
        // After a successful download, the saved file at the destination path is passed to
        // LocalStorageProvider.scanMediaFile.
        if (success && currentItem != null
                && currentItem.getTransferType() == TransferType.DOWNLOAD)
        {
            LocalStorageProvider.scanMediaFile(context.getContext(),
                    currentItem.getDestURL());
        }

        synchronized (queue)
        {
            logger.debug("TransferService, CurrentTask " + currentItem.getId()
                    + " completed. ");
            currentItem = null;
            currentTask = null;
            // Together with notifyAll, this releases the worker waiting in its run loop to take
            // the next item.
            queueReady = true;

            /*
             * Need inform Queue to continue reading next item. So let
             * TransferQueue holder thread handle this.
             */
            queue.notifyAll();
        }
    }

    @Override
    public List<TransferItem> queryDownloadList()
    {
        return transferDao.queryListByTransferType(TransferType.DOWNLOAD);
    }

    @Override
    public List<TransferItem> queryTransferList()
    {
        return transferDao.query();
    }

    @Override
    public List<TransferItem> queryUploadList()
    {
        return transferDao.queryListByTransferType(TransferType.UPLOAD);
    }

    @Override
    public boolean restart()
    {
        // Always throws.
        throw new UnsupportedOperationException(
                "it does't support restart. ");
    }

    /**
     * Works like continueTransfer, but marks the item RENEW, which startNextTask also accepts, and
     * logs nothing.
     */
    @Override
    public boolean retryTransfer(int id)
    {
        synchronized (queue)
        {
            if (null != currentItem && currentItem.getId() == id)
            {
                if (currentItem.getTransferStatus() == TransferStatus.FAILED
                        || currentItem.getTransferStatus() == TransferStatus.PAUSED)
                {
                    enqueue(currentItem);
                    currentItem.setTransferStatus(TransferStatus.RENEW);
                    transferDao.updateStatus(id, TransferStatus.RENEW);
                }
            }
            else
            {
                boolean isNewItem = false;
                TransferItem transferItem = findItem(id);
                if (transferItem == null)
                {
                    List<TransferItem> items = transferDao.queryById(id);
                    if (!CollectionUtils.isEmpty(items))
                    {
                        transferItem = items.get(0);
                        isNewItem = true;
                    }
                }
                if (transferItem != null
                        && transferItem.getTransferStatus() != TransferStatus.SUCCESSED)
                {
                    transferItem.setTransferStatus(TransferStatus.RENEW);
                    transferDao.updateStatus(id, TransferStatus.RENEW);
                    if (isNewItem)
                    {
                        enqueue(transferItem);
                    }
                    notifyListener(transferItem);
                }
            }
        }
        return true;
    }

    @Override
    public void setTransferListener(ITransferListener listener)
    {
        this.listener = listener;
        // Copied to a local because onTaskCompleted can null currentTask on another thread between
        // the check and the call.
        AbstractTransferTask task = currentTask;
        if (task != null)
        {
            task.setTransferListener(listener);
        }
    }

    /**
     * Opens the database, makes sure a worker exists and asks it to reload the queue, then sets
     * running. Returns false in every case.
     */
    @Override
    synchronized public boolean start()
    {
        /* 初始化数据库 */
        initDao();

        /* 启动服务线程 */
        ensureThread();

        running = true;
        return false;
    }

    @Override
    synchronized public boolean stop()
    {
        // Cleared before the task is stopped and the worker is woken, so the worker's wait loop
        // sees it false and leaves without starting another task.
        running = false;

        AbstractTransferTask task = currentTask;
        if (task != null)
        {
            task.stop();
        }

        synchronized (queue)
        {
            queue.notifyAll();
        }
        return false;
    }

    @Override
    public boolean stopTransfer(int id)
    {
        synchronized (queue)
        {
            // For the running item, this branch only stops its task, sets the in-memory status to
            // FAILED and returns at once, without a database update or listener call.
            if (null != currentItem && currentItem.getId() == id
                    && currentTask != null)
            {
                currentTask.stop();
                currentItem.setTransferStatus(TransferStatus.FAILED);
                return true;
            }
            TransferItem transferItem = findItem(id);
            if (transferItem == null)
            {
                List<TransferItem> items = transferDao.queryById(id);
                if (!CollectionUtils.isEmpty(items))
                {
                    transferItem = items.get(0);
                }
            }
            // A queued item marked FAILED stays in the queue. When the worker reaches it,
            // startNextTask drops it, unless continueTransfer or retryTransfer has changed its
            // status first.
            if (transferItem != null
                    && transferItem.getTransferStatus() != TransferStatus.SUCCESSED)
            {
                transferItem.setTransferStatus(TransferStatus.FAILED);
                transferDao.updateStatus(id, TransferStatus.FAILED);
                notifyListener(transferItem);
            }
        }
        return true;
    }

    @Override
    public boolean upload(File file, String url)
    {
        return upload(file, url, null);
    }

    @Override
    public boolean upload(File file, String url, String mimeType)
    {
        return upload(file, url, null, null, mimeType);
    }

    @Override
    public boolean upload(File file, String url, String infoName,
            String orgName, String mimeType)
    {
        return upload(file, url, infoName, orgName, mimeType, null);
    }

    @Override
    public boolean upload(File file, String url, String infoName,
            String orgName, String mimeType, String orgPn)
    {
        TransferItem transferItem = new TransferItem();
        transferItem.setTitle(file.getName());
        transferItem.setFileName(file.getName());
        // The size is taken from the file's length; File.length() returns 0 for a missing file.
        transferItem.setFileSize(file.length());
        transferItem.setSourceURL(file.getPath());
        transferItem.setDestURL(url);
        transferItem.setSourceName(infoName);
        transferItem.setDestName(orgName);
        transferItem.setMimeType(mimeType);
        transferItem.setOrgPn(orgPn);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.UPLOAD);
        boolean result = transferDao.insert(transferItem);

        /*
         * 如果数据库中插入失败，则不再执行后续流程
         */
        if (result)
        {
            enqueue(transferItem);
        }

        return result;
    }

    @Override
    public boolean upload(String title, String url, String destUrl)
    {
        return upload(title, url, destUrl, null);
    }

    @Override
    public boolean upload(String title, String url, String destUrl,
            String mimeType)
    {
        return upload(title, url, destUrl, null, null, mimeType);
    }

    @Override
    public boolean upload(String title, String url, String destUrl,
            String infoName, String orgName, String mimeType)
    {
        return upload(title, url, destUrl, infoName, orgName, mimeType, null);
    }

    @Override
    public boolean upload(String title, String url, String destUrl,
            String infoName, String orgName, String mimeType, String orgPn)
    {
        // Unlike the File-based overload, no file name or size is set; the title and both URLs
        // come straight from the caller.
        TransferItem transferItem = new TransferItem();
        transferItem.setTitle(title);
        transferItem.setSourceURL(url);
        transferItem.setDestURL(destUrl);
        transferItem.setSourceName(infoName);
        transferItem.setDestName(orgName);
        transferItem.setMimeType(mimeType);
        transferItem.setOrgPn(orgPn);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.UPLOAD);
        boolean result = transferDao.insert(transferItem);

        // An item that could not be stored is not queued.
        if (result)
        {
            enqueue(transferItem);
        }

        return result;
    }

}
