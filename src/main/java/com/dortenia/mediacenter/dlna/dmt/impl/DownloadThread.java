/*
 * Writes one byte range of a transfer into the shared destination file through a RandomAccessFile
 * placed at the range's current position. DownloadTask either calls download() directly on a
 * stream it has already opened, or starts this as a thread whose run() sends its own Range request
 * and then calls download(). Each read advances the part's current position and reports to
 * DownloadTask.onUpdate. run() ends in a finally block that calls DownloadTask.onCompleted, and
 * stopSelf() may be called from another thread to end the read loop.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadThread extends Thread {

    public static final Log logger =
            LogFactory.getLog(DownloadThread.class);
    
    /**
     * Set only by run(); isSuccessful also accepts a part whose current position has reached its
     * end.
     */
    private boolean successful;
    
    /**
     * Set when download or run ends, on any path.
     */
    private boolean finished;
    
    /**
     * Bytes this part holds, starting from the stored count and raised after each read.
     */
    private long downloadSize;
    
    private DownloadTask task;
    
    private TransferItem transferItem;
    private TransferProgressItem progressItem;
    /**
     * Created in run(); stopSelf shuts down its connections.
     */
    private HttpClient httpClient;
    /**
     * The body stream being read; stopSelf closes it.
     */
    private InputStream inputStream;
    /**
     * Set by stopSelf from another thread; checked before each read and after a chunked body.
     */
    private volatile boolean stopped = false;
    
    /**
     * 构造器
     */
    public DownloadThread(DownloadTask task, TransferItem item, 
            TransferProgressItem threadItem)
    {
        this.task = task;
        
        this.transferItem = item;
        
        this.progressItem = threadItem;
    }
    
    
    /**
     * <p>
     * Description: 分段拷贝输入流
     * </p>
     *
     * @param inputStream
     * @param file
     */
    public boolean download(TransferProgressItem progressItem,
            InputStream inputStream,
            File file,
            boolean isChunked)
    {
        // The write resumes at the part's current position rather than its start, so bytes already
        // held are kept; fileSize is the part's full length.
        long startPos = progressItem.getCurrentPos();
        long endPos = progressItem.getEndPos();
        long fileSize = progressItem.getEndPos() - progressItem.getStartPos();
        if (null == inputStream)
        {
            return false;
        }
        
        // 本次下载完已经下载的分片大小
        downloadSize = progressItem.getTransferSize();
        RandomAccessFile randomAccessFile = null;
        
        try
        {
        	// Mode "rw" opens the file without truncating it, so bytes written by other parts stay
        	// in place.
        	randomAccessFile = new RandomAccessFile(file, "rw");
        	// 移动文件指针, 准备开始文件的真正下载
        	if (startPos > 0)
        	{
        		randomAccessFile.seek(startPos);
        	}
            BufferedInputStream br = new BufferedInputStream(inputStream); 
            // 当前块剩余要读取的大小
            long remainingSize = 0;
            // 分段传输(Chunk方式)
            if (isChunked)
            {
                // The HTTP client has already removed the chunk framing and the length is not
                // known, so the body is read up to the end of its stream.
                remainingSize = Long.MAX_VALUE;
            }
            
            // Non-Chunk方式
            else
            {
            	// For example, a part ending at 6000 with its current position at 4000 has 2000
            	// bytes left.
            	remainingSize = endPos - startPos;
            }
            
            while (remainingSize > 0)
            {
                long chunkSize = HTTP.getChunkSize();
                long currentPos = 0;
                // The buffer holds at most one chunk and is reused for each read.
                byte[] buffer = new byte[(int) (remainingSize > chunkSize ? chunkSize : remainingSize)];
                
                while (currentPos < remainingSize)
                {
                    long readLen = remainingSize - currentPos;
                    if (chunkSize < readLen)
                    {
                        readLen = chunkSize;
                    }
                    if (readLen <= 0)
                    {
                        break;
                    }
                    
                	try
                    {
                		if (stopped)
                		{
                			return false;
                		}
                    	
                    	// A short read only moves currentPos by less, and the loop reads again
                    	// until the part is full or the stream ends.
                    	int nReadSize = br.read(buffer, 0, (int) readLen);
                        // 读到流末尾，本块传输完毕
                        if (nReadSize < 0)
                        {
                            // If the stream ends before the part is full, the positions stay short
                            // and the method returns false below, unless the body is chunked with
                            // an unknown end.
                            break;
                        }
                	
                    	randomAccessFile.write(buffer, 0, nReadSize);
                        
                        currentPos = currentPos + nReadSize;
                        
                        downloadSize += nReadSize;
                        // An end of 0 or less means the length is unknown, so the bytes read so far
                        // are reported as the size.
                        if (endPos <= 0)
                        {
                            fileSize = downloadSize;
                        }
                        
                        // The shared progress item advances, so a saved position resumes after
                        // these bytes.
                        this.progressItem.setCurrentPos(this.progressItem.getCurrentPos() + nReadSize);
                        
                        // 更新下载状态
                        task.onUpdate(this.progressItem, nReadSize, fileSize);
                    }
                    catch (Exception e)
                    {
                        logger.error("File ChunkCopy error. ", e);
                        return false;
                    }
                }
                
                if (isChunked && stopped)
                {
                    return false;
                }
                // The part is complete, or a chunked body has reached the end of its stream.
                remainingSize = 0;
                
            } 
            // A chunked body has no known end, so the part ends where its stream ended.
            if (isChunked && endPos <= 0)
            {
                this.progressItem.setEndPos(this.progressItem.getCurrentPos());
            }
            // Success means every byte of the range was written; for example, a current position
            // of 6000 with an end of 6000.
            return this.progressItem.getCurrentPos() == this.progressItem.getEndPos();
        }
        catch (Exception e)
        {
            logger.error("File ChunkCopy chunk error. ", e);
            return false;
        }
        finally
        {
            if (randomAccessFile != null)
            {
                try
                {
                	randomAccessFile.close();
                    
                }
                catch (IOException e)
                {
                    logger.error("File ChunkCopy close stream error. ", e);
                }
            }
            // Set on every path, including the early returns.
            finished = true;
        }
    }
    
    /**
     * @return the downloadSize
     */
    public long getDownloadSize()
    {
        return downloadSize;
    }
    
    /**
     * @return the finished
     */
    public boolean isFinished()
    {
        return finished;
    }
    
    /**
     * @return the successful
     */
    public boolean isSuccessful()
    {
    	// 如果已经下载完毕了，也认为是成功的
        return successful || (progressItem.getEndPos() == progressItem.getCurrentPos());
    }
    
    @Override
    public void run()
    {
        // Lowers this thread to Android's background priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        httpClient = HttpUtil.getDefaultHttpClient();
        HttpGet get = null;
        try
        {

            if (stopped)
            {
                successful = false;
                return;
            }
            
            // A part that is already full is reported as successful without sending a request.
            if (progressItem.getCurrentPos() == progressItem.getEndPos())
            {
            	successful = true;
                return;
            }
            
            get = new HttpGet(transferItem.getSourceURL());
            // HTTP range ends are inclusive, so the exclusive end is lowered by one; for example,
            // positions 3000 to 6000 ask for "bytes=3000-5999".
            get.setHeader("Range", "bytes="
                    + progressItem.getCurrentPos() + "-" + (progressItem.getEndPos() - 1));
            get.setHeader("transferMode.dlna.org", "Background");
            HttpResponse response = httpClient.execute(get);
            
            // A server that ignores Range answers 200 with the body from the file's start, which
            // fits only a part that starts at 0.
            int statusCode = response.getStatusLine().getStatusCode();
            if (HTTPStatus.isSuccessful(statusCode) && (statusCode == HttpStatus.SC_PARTIAL_CONTENT
                    || progressItem.getCurrentPos() == 0))
            {
            	 inputStream = response.getEntity().getContent();
            	 
            	// 是否分段传输
                boolean isChunked = false;
                Header[] transferEncodingHeaders = response
                        .getHeaders("Transfer-Encoding");
                if (transferEncodingHeaders != null && transferEncodingHeaders.length > 0)
                {
                    isChunked = "Chunked".equalsIgnoreCase(transferEncodingHeaders[0].getValue());
                }
             
                File file = new File(transferItem.getDestURL());
                
                successful = download(progressItem, inputStream, file, isChunked);
                logger.debug("Download result is: " + successful);   
            }
            else
            {
            	successful = false;
            	logger.error("Response status line: " + response.getStatusLine());
            }
        } catch (Exception e)
        {
        	logger.error("Download Error: " + e.getMessage());
        	successful = false;
        } finally
        {
            // 释放连接
            if (get != null)
            {
                get.abort();
            }
            httpClient.getConnectionManager().shutdown();
            
            finished = true;
            
            // Runs on every path, including the early returns, so the task counts this part.
            task.onCompleted(successful);
        }
    }
    
    /**
     * <p>
     * Description: 停止下载
     * </p>
     */
    public void stopSelf()
    {
        // The flag is set first, so the read loop sees it even if closing fails below.
        stopped = true;
        if (inputStream != null)
        {
        	try {
				// Closing the body stream and, below, the client's connections leaves nothing left
				// to read from.
				inputStream.close();
			} catch (IOException e) {
				//ignore
			}
        }
        
        if (httpClient != null)
        {
        	httpClient.getConnectionManager().shutdown();
        }
    }
    
}
