/*
 * Downloads one transfer item over HTTP into its destination file and keeps the transfer row and
 * the per-part progress rows in the DAOs up to date. If the server honours Range, the download
 * resumes from a saved byte count. execute() sends the first request and stores size, MIME type,
 * names and status. It then prepares the file and the progress rows. With one part, it writes the
 * body through a DownloadThread in the calling thread; otherwise it starts one DownloadThread per
 * part. Parts call onUpdate as bytes arrive and onCompleted when they end; both are synchronized
 * because parts may share transferredSize, updateCount and completedCount from separate threads.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AbstractTransferTask
{
	
	public static final Log logger = LogFactory.getLog(DownloadTask.class);
    
    public static final int THREAD_NUM = 1;
    
    /**
     * Bodies of this many bytes or fewer, and all chunked bodies, are given THREAD_NUM parts.
     */
    public static final int MIN_MUTIPLE_THREAD_FILESIZE = 1024 * 1024;
    
    /**
     * onUpdate writes sizes to the DAOs on every 30th call and then resets its call counter.
     */
    public static final int SAVE_POINT_RATE = 30;
    
    /**
     * Listener progress updates go out when the call counter is a multiple of this value.
     */
    public static final int UPDATE_RATE = 3;
    
    /**
     * Full file size: the entity's Content-Length plus the bytes already held on resume. When the
     * entity reports -1 for an unknown length and nothing is held, this is -1.
     */
    private long contentLength = 0;
    /**
     * Last size a part passed to onUpdate; getContentLength returns it when contentLength is not
     * positive.
     */
    private long reportedSize = 0;
    
    /**
     * Bytes held across all parts, seeded from the progress rows and raised by each onUpdate call.
     */
    private long transferredSize = 0;
    
    private long updateCount = 0;
    
    /**
     * Number of parts that must report through onCompleted before the task settles.
     */
    private int threadCount;
    
    /**
     * Parts that have reported so far; execute resets it to 0.
     */
    private int completedCount = 0;
    
    private DownloadThread[] threads;
    
    private List<TransferProgressItem> progressItems;
    
    public DownloadTask(
            TransferDao transferDao, TransferProgressDao progressDao)
    {
        super(transferDao, progressDao);
    }
    
    private void notifyTaskFinished(TransferItem item, boolean successful) {
        // taskListener is called without a null check, so it must be set before execute runs.
        taskListener.onTaskCompleted(successful);
        if (transferListener != null)
        {
            transferListener.onStop(transferItem, successful);
        }
    }
    
    private boolean isAllPartsCompleted()
    {
        // This compares counts, so it only holds once each of the threadCount parts has called
        // onCompleted once.
        return completedCount == threadCount;
    }
    
    private boolean isAllThreadsSuccessful()
    {
        for (int i = 0; i < threads.length; i++)
        {
            // A slot that execute did not fill counts as a failed part.
            if (threads[i] == null || !threads[i].isSuccessful())
            {
                return false;
            }
        }
        
        return true;
    }
    
    private void saveProgress()
    {
        // 记录下载文件的信息
        getTransferDao().updateTransferSize(
                transferItem.getId(),
                transferredSize);
        
        // 记录每个线程的进度
        for (TransferProgressItem progressItem : progressItems)
        {
            getProgressDao().updateCurrentPos(progressItem.getId(), progressItem.getCurrentPos());
        }
    }
    
    
    /**
     * Sums the bytes each stored part already holds; for example, parts holding 300 and 200 give
     * 500.
     */
    private long calculateTransferSize()
    {
        long calTransferSize = 0;
        for (TransferProgressItem progressItem : progressItems)
        {
            calTransferSize += progressItem.getTransferSize();
        }
        
        return calTransferSize;
    }
    

	/**
	 * Runs the download in the calling thread up to the point where the body is written.
	 * Exceptions and non-success statuses store FAILED and notify the listeners. The finally block
	 * aborts the request and shuts the connection manager down on every path.
	 */
	@Override
	public void execute() {
		logger.debug("Download, Source URL: " + transferItem.getSourceURL());
		HttpClient httpClient = HttpUtil.getDefaultHttpClient();
		HttpGet get = null;
		try {
			completedCount = 0;
			get = new HttpGet(transferItem.getSourceURL());
			get.setHeader("transferMode.dlna.org", "Background");
            
            // A renewed download starts over, so its saved bytes are neither asked for nor counted.
            if (transferItem.getTransferStatus() == TransferStatus.RENEW)
            {
                transferItem.setTransferSize(0);
            }
            
            // On resume with 400 bytes held, the header is "bytes=400-", asking for the rest of
            // the file.
            if (transferItem.getTransferSize() > 0)
            {
                get.setHeader("Range", "bytes="
                        + transferItem.getTransferSize() + "-");
            }
			HttpResponse response = httpClient.execute(get);
			logger.debug("Request status: " + response.getStatusLine().getStatusCode());
			if (HTTPStatus.isSuccessful(response.getStatusLine().getStatusCode())) {
				HttpEntity httpEntity = response.getEntity();
				InputStream stream = httpEntity.getContent();
				long remoteFileSize = httpEntity.getContentLength();
				
                // A server that ignores Range answers 200 with the whole file, so the download
                // starts over as a renewed one.
                if (transferItem.getTransferSize() > 0
                        && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT)
                {
                    transferItem.setTransferSize(0);
                    transferItem.setTransferStatus(TransferStatus.RENEW);
                }
                
                // For example, 400 bytes held and a 206 body of 600 bytes give 1000. After a
                // restart the held count is 0, so the size is the body length alone.
                contentLength = remoteFileSize + transferItem.getTransferSize();
                
                // 是否分段传输
                boolean isChunked = false;
                Header[] transferEncodingHeaders = response
                        .getHeaders("Transfer-Encoding");
                if (transferEncodingHeaders != null && transferEncodingHeaders.length > 0)
                {
                    // Only the first Transfer-Encoding header is checked, ignoring case.
                    isChunked = "Chunked".equalsIgnoreCase(transferEncodingHeaders[0].getValue());
                }

                int threadCount = 1;
                File file = new File(transferItem.getDestURL());
                
                // 更新任务实体的属性信息
                Map<String, Object>  paramMap = new HashMap<String, Object>();
                // A length of zero or less is not stored as total_size.
                if (contentLength > 0)
                {
                    paramMap.put("total_size", Long.valueOf(contentLength));
                }
                
				if (transferItem.getMimeType() == null && httpEntity.getContentType() != null)
				{
					paramMap.put("mime_type", httpEntity.getContentType().getValue());
				}
                
                // The stored filename comes from the destination path, and the title is set to it
                // only when the item has none.
                paramMap.put("filename", file.getName());
                
                if (StringUtils.isEmptyObj(transferItem.getTitle()))
                {
                    paramMap.put("title", file.getName());
                }
                
                paramMap.put("current_size", transferItem.getTransferSize());
                
                paramMap.put("last_modified", System.currentTimeMillis());
                
                getTransferDao().update(transferItem.getId(), paramMap);
                transferItem.setFileSize(contentLength);
                
                // 创建下载用的目录
                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                }
                
                // Records whether the file existed before this run; this decides whether a renewed
                // download wipes it and is passed to the listener's onStart.
                boolean isFileExist = false;
                if (!file.exists())
                {
                    file.createNewFile();
                }
                else
                {
                    isFileExist = true;
                }
                
                logger.debug("Download init successed. ");
                
                // 指示是否继续下载
                if (transferItem.getTransferStatus() == TransferStatus.CONTINUE)
                {
                    // A continued download keeps the file and its progress rows as they are.
                    logger.debug("Download continue. ");
                }
                
                // 指示是否重新下载
                else if (transferItem.getTransferStatus() == TransferStatus.RENEW)
                {
                    // The old content is dropped, so a shorter new body leaves no stale tail.
                    if (isFileExist)
                    {
                        file.delete();
                        file.createNewFile();
                    }
                    
                    // With zero held bytes and no progress rows, fresh rows are built below.
                    getTransferDao().updateTransferSize(transferItem.getId(), 0);
                    getProgressDao().delete(transferItem.getId());
                    logger.debug("Download again. ");
                }
                
                // 新下载
                else
                {
                    logger.debug("Download beginning. ");
                    
                    // The listener may veto a new download; the task is then stored as FAILED and
                    // returns without the listener's finished notice, while the finally block still
                    // releases the connection. The service is told the task ended, so it goes on
                    // with the next item.
                    if (transferListener != null && !transferListener.onStart(transferItem, isFileExist))
                    {
                        Map<String, Object>  failedParams = new HashMap<String, Object>();
                        failedParams.put("status", TransferStatus.FAILED);
                        failedParams.put("reason", TransferDao.ERROR_FILE_ALREADY_EXISTS);
                        getTransferDao().update(transferItem.getId(), failedParams);
                        taskListener.onTaskCompleted(false);
                        return;
                    }
                }

                // Reached only by continued, renewed and accepted new downloads.
                transferItem.setTransferStatus(TransferStatus.TRANSFERING);
                getTransferDao().updateStatus(transferItem.getId(), TransferStatus.TRANSFERING);
                
                // The local part count is 1, so this.threadCount starts at 1 and is replaced only
                // by THREAD_NUM below.
                this.threadCount = threadCount;
                
                // A length of zero or less is accepted only for a chunked body; otherwise the
                // exception sends the task through the catch block as FAILED.
                if (contentLength <= MIN_MUTIPLE_THREAD_FILESIZE || isChunked)
                {
                    // 非分段传输时必须有有效的内容长度
                    if (contentLength <= 0 && !isChunked)
                    {
                        throw new RuntimeException("invalid content length.");
                    }
                    this.threadCount = THREAD_NUM;
                }
                
                
                // 读取每个线程初始化数据
                progressItems = getProgressDao().query(this.transferItem.getId());
                
                // 如果之前不存在进度文件，初始化一个进度文件
                if (CollectionUtils.isEmpty(progressItems))
                {
                    // On the first run for this item, the part rows are built from the part count
                    // and the full size.
                    progressItems = saveInitTransferProgress(this.threadCount, contentLength);
                }
                
                // 当线程数与上次下载的数据不一致时，重新初始化进度，重新下载 
                else if (progressItems.size() != threadCount)
                {
                    // The stored parts do not match the part count, so the rows are rebuilt and
                    // the held size is stored as 0. createNewFile leaves an existing file in
                    // place.
                    file.createNewFile();
                    
                    getTransferDao().updateTransferSize(transferItem.getId(), 0);
                    getProgressDao().delete(transferItem.getId());
                    progressItems = saveInitTransferProgress(this.threadCount, contentLength);
                }

                // 初始化传输尺寸
                transferredSize = calculateTransferSize();
                
                // The array is sized before any part runs, since onCompleted and stop read it.
                threads = new DownloadThread[this.threadCount];
                
                // 启动各线程并下载
                if (this.threadCount == THREAD_NUM)
                {
                	// With one part, the body of this first response is written here in the
                	// calling thread, so execute returns only after the download ends. Because
                	// download() does not set the part's successful flag, isAllThreadsSuccessful
                	// judges this part by its positions.
                	TransferProgressItem item = progressItems.get(0);
                	DownloadThread thread = new DownloadThread(this, transferItem, item);
                	threads[0] = thread;
                	
                	boolean result = thread.download(item, stream, file, isChunked);
                	onCompleted(result);
                }
                else
                {
                	TransferProgressItem item;
                	DownloadThread thread;
                	// Each part thread sends its own range request, so execute returns at once and
                	// the last part's onCompleted settles the task.
                	for (int number = 0; number < this.threadCount; number++)
                	{
                		item = progressItems.get(number);
                		thread = new DownloadThread(this, transferItem, item);
                		threads[number] = thread;
                		thread.start();
                	}
                }
			} else {
				// A non-success status fails the task without touching the file.
				transferItem.setTransferStatus(TransferStatus.FAILED);
				getTransferDao().updateStatus(transferItem.getId(), TransferStatus.FAILED);
				notifyTaskFinished(transferItem, false);
			}
		} catch (Exception e) {
			logger.error("Download Error: " + e.getMessage(), e);
			transferItem.setTransferStatus(TransferStatus.FAILED);
			getTransferDao().updateStatus(transferItem.getId(), TransferStatus.FAILED);
			notifyTaskFinished(transferItem, false);
		} finally {
			// 释放连接
			if (get != null) {
				get.abort();
			}
			// This also runs after the early return when the listener vetoes a new download.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * When the length is unknown, this reports the size last passed in by a part (for chunked
	 * bodies, the bytes read so far).
	 */
	public long getContentLength()
	{
	    if (contentLength > 0)
	    {
	        return contentLength;
	    }
	    else
	    {
	        return reportedSize;
	    }
	}
    
    /**
     * <p>
     * Description: 部分下载结束
     * </p>
     * 
     * @param result
     */
    public synchronized void onCompleted(boolean result)
    {
    	// A failed part stops every other part and stores FAILED at once. The count below still
    	// advances, so the last report can settle the task.
    	if (!result)
    	{
    		stop();
    		 getTransferDao().updateStatus(transferItem.getId(), TransferStatus.FAILED);
    	}
    	
        completedCount++;
        
        // 判断是否所有线程都完成了
        if (isAllPartsCompleted())
        {
            // 标记任务完成
            transferItem.setTransferSize(transferredSize);
            
            // Each part passes by its flag or by having reached its end; for example, a part with
            // end 1000 and current position 1000 passes.
            boolean isAllSuccessed = isAllThreadsSuccessful();
            
            transferItem.setTransferStatus(isAllSuccessed ? TransferStatus.SUCCESSED : TransferStatus.FAILED);
            getTransferDao().updateStatus(transferItem.getId(), transferItem.getTransferStatus());
            // Progress is saved after the final status, so a failed task keeps its resume data.
            saveProgress();
            
            if (transferListener != null)
            {
            	// A last progress update goes out before the finished notice, because onUpdate's
            	// counter may have skipped the final bytes.
            	transferListener.onUpdate(transferItem);
            }
            
            
            notifyTaskFinished(transferItem, isAllSuccessed);
            
            logger.debug("Download completed. result: " + isAllSuccessed);
        }
        else
        {
            logger.debug("Part of the download is complete. ");
        }
    }
    
    /**
     * 
     * <p>
     * Description: 更新进度
     * </p>
     *
     * @param progressItem
     * @param readBytes
     * @param fileSize
     */
    public synchronized void onUpdate(TransferProgressItem progressItem, int readBytes, long fileSize)
    {
    	// readBytes is added to the shared total, while fileSize replaces the last reported size
    	// that getContentLength falls back on.
    	transferredSize += readBytes;
    	this.reportedSize = fileSize;
    	updateCount++;

    	// On the 30th call since the last save, both rows are written and the counter returns to
    	// 0. Only the calling part's position is saved here; the other parts save on their own
    	// calls or in saveProgress.
    	if (updateCount % SAVE_POINT_RATE == 0)
    	{
    		getTransferDao().updateTransferSize(transferItem.getId(), transferredSize);
    		getProgressDao().updateCurrentPos(progressItem.getId(), progressItem.getCurrentPos());
    		updateCount = 0;
    	}
    	
    	transferItem.setTransferSize(transferredSize);
    	
    	transferItem.setFileSize(getContentLength());
    	
    	// The counter is 0 right after a save, so the listener hears on calls 3, 6, and so on up
    	// to 27, and on each save.
    	if (transferListener != null && updateCount % UPDATE_RATE == 0)
    	{
    		transferListener.onUpdate(transferItem);
    	}
    }
	
    
    /**
     * Splits fileSize into threadCount ranges with exclusive ends, inserts one progress row for
     * each, and returns the rows as read back from the DAO. The last range takes the remainder;
     * for example, 10 bytes over 3 parts gives a partSize of 3 and the ranges 0–3, 3–6 and 6–10.
     */
    public List<TransferProgressItem> saveInitTransferProgress(int threadCount, long fileSize)
    {
        long partSize = fileSize / threadCount;
        
        TransferProgressItem progress;

        for (int i = 0; i < threadCount; i++)
        {
        	progress = new TransferProgressItem();
        	progress.setTransferId(transferItem.getId());
        	
        	progress.setStartPos(i * partSize);
        	// Start and current position are equal, so a fresh part holds no bytes yet.
        	progress.setCurrentPos(i * partSize);
        	
            // 计算最后一段的结束点和开始点
            if (i == threadCount - 1)
            {
            	progress.setEndPos(fileSize);
            }
            else
            {
            	progress.setEndPos((i + 1) * partSize);
            }
            
            // 将结果记录到数据库
            getProgressDao().insert(progress);
        }
        
        return getProgressDao().query(transferItem.getId());
    }

	/**
	 * Asks each part to stop. A part checks the flag before each read, so writing ends after the
	 * current read, and the part still reports through onCompleted.
	 */
	@Override
	public void stop() {
		if (threads != null)
		{
			for (int i = 0; i < threads.length; i++)
			{
				threads[i].stopSelf();
			}
		}
	}

}
