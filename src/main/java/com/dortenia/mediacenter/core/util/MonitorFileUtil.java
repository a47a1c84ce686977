/*
 * File helpers centered on copying an input stream into a file with progress callbacks and
 * cancellation. The five-argument copy is the core: the other copy overloads funnel into it, and
 * copyWithChunk either delegates to it or decodes HTTP chunked framing (hex size line, data, CRLF)
 * itself using readLine. Both copy loops create the destination and its parent folders and hand a
 * StopCommandImpl to the listener in onStart. They check its cancelled flag between reads and,
 * when a listener is given, call onStop from finally with the byte count and the result. The
 * remaining methods are standalone helpers for deleting directory contents, naming files,
 * suffixes, loading resources, and UTF-8 text reads and writes.
 */
package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 文件操作类，该类主要实现文件的删除和拷贝操作.
 * 
 */
public class MonitorFileUtil
{
    private static final Log logger = LogFactory.getLog(MonitorFileUtil.class);

    /**
     * 停止命令类接口，用于停止文件写入.
     * 
     */
    public static interface StopCommand
    {
        /**
         * 执行停止命令.
         */
        void execute();
    }

    /**
     * 回调类接口，用于处理文件复制时的回调.
     * 
     */
    public static interface Listener
    {
        /**
         * 文件读取开始时回调.
         * 
         * @param command
         *            停止命令类
         * @param existed
         *            文件是否已经存在
         * @param total
         *            总字节数
         */
        void onStart(StopCommand command, boolean existed, long total);

        /**
         * 文件读取结束时回调.
         * 
         * @param current
         *            当前读取的字节数
         * @param completed
         *            文件是否读取完成
         */
        void onStop(long current, boolean completed);

        /**
         * 文件读取过程中回调.
         * 
         * @param bytesReading
         *            当前读取的字节数
         * @param total
         *            总字节数
         */
        void onUpdate(long bytesReading, long total);
    }
    
    /**
     * Reads one byte at a time until '\n' or end of stream and returns the bytes decoded with the
     * platform default charset. A read error is logged, and what was gathered so far is returned.
     * It never returns null: at end of stream it returns an empty string, which Long.parseLong
     * rejects.
     */
    private static String readLine(BufferedInputStream in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte bb[] = new byte[1];
        try
        {
            while (in.read(bb) > 0)
            {
                if (bb[0] =='\n')
                    break;
                    
                // A '\r' is dropped wherever it appears in the line, not only just before '\n'.
                if (bb[0] == '\r') {
                    continue;
                }
                    
                out.write(bb[0]);
           }
        }
        catch (Exception e)
        {
           logger.error("File Copy Read line error. ", e);
        }
        
        return out.toString();
    }

    /**
     * 文件的拷贝操作.
     * 
     * @param src
     *            源文件
     * @param dest
     *            目的文件
     * @return 是否拷贝成功
     */
    public static boolean copy (File src, File dest)
    {
        try
        {
            // A missing source, or one that cannot be opened, gives false without creating dest.
            // The core copy closes the stream, since isAlwaysKeep is passed as false.
            return copy(new FileInputStream(src), dest);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
    }

    public static boolean copy (InputStream in, long totalLen, File dest,
            Listener listener, boolean isAlwaysKeep)
    {
        // A null stream returns false before dest is touched and before any listener callback.
        if (in == null)
        {
            return false;
        }

        boolean ret = true;
        FileOutputStream out = null;
        StopCommandImpl stopCommand = null;
        long current = 0;
        try
        {
            // A bare relative name has no parent, and goes in the current directory.
            if (dest.getParentFile() != null && !dest.getParentFile().exists())
            {
                dest.getParentFile().mkdirs();
            }

            // Tells StopCommandImpl whether a cancel may delete dest; only a file created by this
            // call is removed.
            boolean fileExisted = true;
            if (dest.exists() == false)
            {
                dest.createNewFile();
                fileExisted = false;
            }

            if (listener != null)
            {
                stopCommand = new StopCommandImpl(in, dest, fileExisted);
                listener.onStart(stopCommand, fileExisted, totalLen);
            }
            // Opening without append truncates a file that already existed, so its old contents
            // are gone from this point on.
            out = new FileOutputStream(dest);

            // One 512 KiB buffer is reused for every read.
            int bufferSize = 512 * 1024;
            byte[] buffer = new byte[bufferSize];
            // 总长度已知且不超过缓冲区大小时，只读取总长度
            int firstReadSize = (totalLen > 0 && bufferSize >= totalLen) ? (int) totalLen
                    : bufferSize;
            // Example: with totalLen 1000 the first read asks for 1000 bytes; with totalLen -1 or
            // 2,000,000 it asks for 524,288.
            int len = in.read(buffer, 0, firstReadSize);
            // A read returning 0 or -1 ends the loop; with a known length, the loop also ends once
            // current reaches it.
            while (len > 0 && (totalLen <= 0 || current < totalLen))
            {
                out.write(buffer, 0, len);
                current += len;

                if (listener != null)
                {
                    listener.onUpdate(current, totalLen);
                }
                // The next read asks for the bytes still owed, capped at the buffer size, or a
                // full buffer when the length is unknown. Example: totalLen 1,000,000 after one
                // full read leaves 475,712 to ask for. Once current equals totalLen this is 0 and
                // the loop breaks.
                long bufferLen = totalLen > 0 ? totalLen - current : bufferSize;
                bufferLen = bufferSize < bufferLen ? bufferSize
                        : bufferLen;
                if (bufferLen <= 0)
                {
                    break;
                }
                else if (stopCommand != null && stopCommand.cancelled)
                {
                    // 已停止拷贝
                    ret = false;
                    // Returning inside try still runs finally, which closes the streams and
                    // reports onStop with false.
                    return ret;
                }
                else
                {
                    len = in.read(buffer, 0, (int) bufferLen);
                }
            }

            // Success means the length was unknown (negative) or all declared bytes arrived.
            // totalLen 0 also counts as success, because current >= 0. A stream that ends early
            // with a known length gives false but keeps the partial file.
            ret = (totalLen < 0 || current >= totalLen);
            out.flush();
        }
        catch (Exception e)
        {
            logger.error("File Copy error. ", e);
            // Any exception deletes dest, even a file that existed before the call.
            dest.delete();
            ret = false;
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
                // With isAlwaysKeep true the input stays open for the caller; the output is closed
                // in either case.
                if (!isAlwaysKeep)
                {
                    in.close();
                }
            }
            catch (Exception et)
            {
                logger.error("File Copy Close stream error. ", et);
            }

            if (listener != null)
            {
                // Reported after the streams are closed, with the bytes written and the final
                // result.
                listener.onStop(current, ret);
            }
        }
        return ret;
    }

    /**
     * 将输入流的数据拷贝到文件.
     * 
     * @param in
     *            数据输入流
     * @param dest
     *            目的文件
     * @return 是否拷贝成功
     */
    public static boolean copy (InputStream in, File dest)
    {
        // Unknown length (-1) and no listener, and the input is closed when the copy finishes.
        return copy(in, -1, dest, null, false);
    }

    public static boolean copy (InputStream in, String dest)
    {
        return copy(in, new File(dest));
    }

    /**
     * 通过路径，拷贝文件.
     * 
     * @param src
     *            数据来源路径
     * @param dest
     *            保存路径
     * @return 是否拷贝成功
     */
    public static boolean copy (String src, String dest)
    {
        return copy(new File(src), new File(dest));
    }

    /**
     * The cancellation handle passed to Listener.onStart. The copy loops read cancelled only
     * between reads, so execute takes effect at the next check. Closing the input is what can end
     * a read that is still in progress.
     */
    private static class StopCommandImpl implements StopCommand
    {
        InputStream input;

        File file;

        boolean existed;

        boolean cancelled = false;

        public StopCommandImpl (InputStream input, File file, boolean existed)
        {
            this.input = input;
            this.file = file;
            this.existed = existed;
        }

        public void execute ()
        {
            this.cancelled = true;
            // Only a destination this copy created is deleted; a file that already existed is left
            // in place.
            if (!existed)
            {
                file.delete();
            }
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException e)
            {
                // do nothing
            }
        }
    }
    
    public static boolean copyWithChunk(InputStream in, long totalLen,
            File dest, Listener listener, boolean isAlwaysKeep,
            boolean isSupportChunk)
    {
        // A stream without chunk framing is copied by the plain copy, with the same arguments.
        if (!isSupportChunk)
        {
            // 直接拷贝
            return copy(in, totalLen, dest, listener, isAlwaysKeep);
        }
        
        if (in == null)
        {
            return false;
        }
        
        boolean ret = true;
        FileOutputStream out = null;
        StopCommandImpl stopCommand = null;
        long current = 0;
        
        try
        {
            // A bare relative name has no parent, and goes in the current directory.
            if (dest.getParentFile() != null && !dest.getParentFile().exists())
            {
                dest.getParentFile().mkdirs();
            }

            boolean fileExisted = true;
            if (dest.exists() == false)
            {
                dest.createNewFile();
                fileExisted = false;
            }

            if (listener != null)
            {
                stopCommand = new StopCommandImpl(in, dest, fileExisted);
                listener.onStart(stopCommand, fileExisted, totalLen);
            }
            
            // 以缓冲流方式读取指定长度的数据
            out = new FileOutputStream(dest);
            // The wrapper keeps readLine's single-byte reads and skip off the raw stream. All
            // later reads must go through it and not through in, or bytes already buffered would
            // be lost.
            BufferedInputStream bufferedIn = new BufferedInputStream(in);
            String chunkSizeLineStr;
            long chunkSize;
            // Running sum of the chunk sizes read so far, used as the progress total when totalLen
            // is not positive.
            long totalChunkSize;  // Size of all chunks
            try
            {
                chunkSizeLineStr = readLine(bufferedIn);
                // The size line is hexadecimal, e.g. "1a2b" is 6699 bytes, and trim removes
                // surrounding spaces. An empty line, or one with ";" extensions, makes parseLong
                // throw: ret becomes false, no data is copied, and the already created dest is
                // kept.
                chunkSize = chunkSizeLineStr != null ? Long.parseLong(chunkSizeLineStr.trim(), 16) : 0;
                totalChunkSize = chunkSize;
            }
            catch (Exception e)
            {
                logger.error("File ChunkCopy Get length error. ", e);
                chunkSize = 0;
                totalChunkSize = 0;
                ret = false;
            }
            long skipSize = 0;
            
            // 块长度为0时表示数据结束
            while (chunkSize > 0)
            {
                // Caps both the buffer and each read; a chunk smaller than the cap gets a buffer
                // of its own size, allocated anew for each chunk.
                long chunkReadSize = HTTP.getChunkSize();
                byte[] buffer = new byte[(int) (chunkSize > chunkReadSize ? chunkReadSize : chunkSize)];
                long chunkRead = 0;
                
                while (chunkRead < chunkSize)
                {
                    // Example: if the cap were 4096, a 10,000-byte chunk would be read as 4096,
                    // 4096 and 1808, or in more steps when a read returns short.
                    long canReadSize = chunkSize - chunkRead;
                    if (chunkReadSize < canReadSize)
                    {
                        canReadSize = chunkReadSize;
                    }
                    
                    if (canReadSize > 0)
                    {
                        if (stopCommand != null && stopCommand.cancelled)
                        {
                            // 已停止拷贝，关闭二进制文件输出流
                            ret = false;
                            return ret;
                        }
                        
                        try
                        {
                            int readSize = bufferedIn.read(buffer, 0, (int) canReadSize);
                            
                            // End of stream inside a chunk leaves this loop. The next readLine
                            // then returns an empty string, and the parse error ends the outer
                            // loop with false.
                            if (readSize < 0)
                            {
                                break;
                            }
                            
                            out.write(buffer, 0, readSize);
                            chunkRead += readSize;
                            current += readSize;
                            
                            if (listener != null)
                            {
                                // A non-positive totalLen is replaced at the first update by the
                                // chunk total read so far.
                                if (totalLen <= 0)
                                {
                                    totalLen = totalChunkSize;
                                }
                                listener.onUpdate(current, totalLen);
                            }
                        }
                        catch (Exception e)
                        {
                            // A read failure, such as one on an input closed by the stop command,
                            // returns false through finally; unlike the plain copy, this path does
                            // not delete dest.
                            logger.error("File ChunkCopy error. ", e);
                            ret = false;
                            return ret;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                
                if (stopCommand != null && stopCommand.cancelled)
                {
                    ret = false;
                    return ret;
                }
                
                // 跳过块数据后的CRLF
                skipSize = 0;
                do
                {
                    // skip may return fewer bytes than asked, so it is repeated until the two
                    // bytes after the data are passed or skip returns 0. The bytes are skipped
                    // without being checked.
                    long skipSizeOnce = bufferedIn.skip(2 - skipSize);
                    if (skipSizeOnce <= 0)
                    {
                        break;
                    }
                    
                    skipSize += skipSizeOnce;
                }
                while(skipSize < 2);
                
                try
                {
                    chunkSizeLineStr = readLine(bufferedIn);
                    chunkSize = chunkSizeLineStr != null ? Long.parseLong(chunkSizeLineStr.trim(), 16) : 0;
                    // A final size line of "0" ends the outer loop; any trailer lines after it are
                    // left unread.
                    totalChunkSize += chunkSize;
                }
                catch (Exception e)
                {
                    logger.error("File ChunkCopy next chunk error. ", e);
                    ret = false;
                    break;
                }
            }
            
            out.flush();
        }
        catch (Exception e)
        {
            // Failures while creating dest or its folders, or while flushing, end here; dest is
            // kept.
            logger.error("File ChunkCopy chunk error. ", e);
            ret = false;
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
                
                if (!isAlwaysKeep)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                logger.error("File ChunkCopy close stream error. ", e);
            }
            
            if (listener != null)
            {
                // Called on every path once the streams are closed, including the early returns on
                // cancel and read errors.
                listener.onStop(current, ret);
            }
        }
        
        return ret;
    }

    /**
     * 删除目录或文件.
     * 
     * @param file
     *            目录或文件
     * @return 是否删除成功
     */
    public static boolean deleteFile (File file)
    {
        // Only the contents of a directory are removed; the directory itself stays. Each name is
        // printed to standard output, and true is returned even if some deletes fail. A regular
        // file is deleted itself.
        if (!file.exists())
        {
            // A missing path gives false.
            return false;
        }
        if (file.isFile())
        {
            return file.delete();
        }
        try
        {
            // listFiles returns null when the directory cannot be listed; the resulting exception
            // is caught and gives false.
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                System.out.println(files[i].getName());
                if (files[i].isDirectory())
                {
                    // A non-empty subdirectory is emptied by recursion first, and then
                    // deleteEmptyDirectory removes it if nothing is left.
                    if (files[i].listFiles().length != 0)
                    {
                        deleteFile(files[i]);
                    }
                    deleteEmptyDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 删除空目录
     * 
     * @param file
     *            目录
     */
    private static void deleteEmptyDirectory (File file)
    {

        // Deletes the directory only when it lists no entries, so one that still holds files after
        // a failed delete stays.
        File[] list = file.listFiles();
        if (list.length == 0)
        {
            file.getAbsoluteFile().delete();
        }
    }

    /**
     * 根据类型，生成文件名.
     * 
     * @param fileName
     *            原始文件名
     * @return 返回生成过的文件名
     */
    public static String generateFilename (String fileName)
    {
        // Builds a relative path of a six-digit year-and-month folder, a random UUID, and the
        // original suffix including its dot. The folder itself is not created here. Example:
        // "a.tar.gz" keeps ".gz", and "readme" gets no suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String folder = sdf.format(new Date());

        int suffixIndex = fileName.lastIndexOf('.');
        String suffix = (suffixIndex != -1) ? fileName.substring(suffixIndex)
                : "";

        return folder + "/" + UUID.randomUUID() + suffix;
    }

    /**
     * 获取文件的后缀名.
     * 
     * @param fileName
     *            文件名
     * @return 返回文件的后缀名
     */
    public static final String getSuffix (String fileName)
    {
        // Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz", "name." and
        // "name" give "", and null gives null.
        if (fileName == null)
        {
            return null;
        }
        int ix = fileName.lastIndexOf(".");
        if (ix < 0)
        {
            return "";
        }

        return fileName.substring(ix + 1, fileName.length());
    }

    /**
     * 判断文件是否是xml文件.
     * 
     * @param fileName
     *            文件名
     * @return 是否是xml文件
     */
    public static final boolean isXMLFileName (String fileName)
    {
        // Names rejected by StringUtil.hasData give false. Otherwise only the ending is checked,
        // case-insensitively, so "fooxml" without a dot also matches.
        if (!StringUtil.hasData(fileName))
        {
            return false;
        }
        return fileName.toLowerCase().endsWith("xml");
    }

    /**
     * 从InputStream对象中载入数据.
     * 
     * @param in
     *            载入数据的文件句柄
     * @return 返回文件的内容
     */
    public static final String load (InputStream in)
    {
        // Reads to end of stream into memory, closes in, and decodes the bytes with the platform
        // default charset. Any exception, including one from a null stream, gives null and skips
        // the close.
        int bufSize = 512 * 1024;
        byte[] buff = new byte[bufSize];
        int size = 0;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            while ((size = in.read(buff)) > 0)
            {
                bout.write(buff, 0, size);
            }
            in.close();
            return bout.toString();
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * 从资源文件中载入数据.
     * 
     * @param resname
     *            资源文件名
     * @return 该资源的内容
     */
    public static final String load (String resname)
    {
        InputStream in = null;
        try
        {
            in = FileUtil.class.getResourceAsStream("/" + resname);
            return load(in);
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // After a successful load the stream has already been closed, so this is a
                    // second close whose exception is ignored.
                    in.close();
                }
                catch (IOException e)
                {
                    // do nothing
                }
            }
        }
        return null;
    }

    /**
     * 读文件.
     * <p>
     * 以UTF-8编码读入文件.
     * 
     * <pre>
     * String filePath = &quot;/home/test/readme.txt&quot;
     * String fileData = MonitorFileUtil.readFile(filePath);
     * </pre>
     * 
     * </p>
     * 
     * @param path
     *            读取文件的路径
     * @return 读取结束之后的文件的值
     */
    public static String readFile (String path)
    {
        // Every line in the result, the last one included, ends with "\r\n", whatever line endings
        // the file used. A missing file or a read error returns the text read so far, which is
        // empty if nothing was read.
        StringBuffer fileData = new StringBuffer();
        FileInputStream fis = null;

        try
        {
            File fi = new File(path);

            fis = new FileInputStream(fi);

            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;

            line = br.readLine();

            while (line != null)
            {
                fileData.append(line);
                fileData.append("\r\n");
                line = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
        }
        catch (Exception e)
        {

        }
        finally
        {
            // Closes the file when a read or decoding error skipped the closes above.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    // do nothing
                }
            }
        }

        return fileData.toString();
    }

    /**
     * 写文件.
     * <p>
     * 以UTF-8编码将指定内容写入到文件里
     * </p>
     * 
     * @param path
     *            文件的路径
     * @param data
     *            文件的内容
     * @return 文件写入是否成功
     */
    // 写文件
    public static boolean writeFile (String path, String data)
    {
        // Creates or overwrites the file as UTF-8 without creating parent folders. It returns
        // false only when opening or writing throws, including on null data; an error while
        // closing still returns true.
        OutputStreamWriter fw = null;
        FileOutputStream os = null;
        try
        {
            os = new FileOutputStream(new File(path));
            fw = new OutputStreamWriter(os, "UTF-8");
            fw.write(data);
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (fw != null)
                {
                    // Closing the writer first flushes its buffered encoded bytes into os; closing
                    // os first could lose them.
                    fw.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (Exception e)
            {

            }
        }

        return true;
    }
}
