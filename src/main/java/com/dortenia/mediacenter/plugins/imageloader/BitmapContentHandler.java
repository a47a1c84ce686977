/*
 * Decodes images behind a URL connection into size-limited Bitmaps, acting as a
 * java.net.ContentHandler. For HTTP connections it uses Apache HttpClient: one GET reads only the
 * image bounds to pick a sample size, a second GET decodes with that size, and if that decode
 * yields null a third GET writes the body to a temp file and decodes the file. Other connections
 * are read twice in the same bounds-then-decode order. A CancelDecodeCommand handed to the caller
 * through the callback can stop the HTTP decode from another thread. The static HTTP parameters
 * and scheme registry are shared by every request, while each call builds its own connection
 * manager.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.dortenia.mediacenter.core.util.LocalStorageProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class BitmapContentHandler extends ContentHandler {
  /**
   * Passed by getBitmapContent as both maximum width and height, giving a pixel budget of
   * 1920*1920 = 3686400 and a minimum side of 960.
   */
  public static final int MAX_RESOLUTION = 1920;
  /**
   * Used for both the connect timeout and the socket read timeout, in milliseconds.
   */
  public static final int TIMEOUT_MILLISEC = 30000;
  // 不限制采样条件
  private static final int NO_LIMIT = -1;

  /**
   * Holds the options and stream of the decode in progress so cancel() on another thread can reach
   * them; the fields are volatile because the setters and cancel() run on different threads.
   */
  static class CancelDecodeCommand implements CancelCommand {
    private volatile boolean cancelled = false;
    private volatile BitmapFactory.Options bitmapOptions;
    volatile InputStream bitmapInputStream;

    @Override
    public boolean cancel() {
      // The flag is set first, so the isCancelled checks in createFromHttpURL return null even if
      // no options or stream was registered yet.
      cancelled = true;
      if(bitmapOptions != null)
        bitmapOptions.requestCancelDecode();
      // 新开一个线程防止被阻塞
      if(bitmapInputStream != null)
        new Thread(){
          public void run() {
            try {
              bitmapInputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }.start();
      // Always reports success, whatever state the decode was in.
      return true;
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    public void setBitmapInputStream(InputStream bitmapInputStream) {
      this.bitmapInputStream = bitmapInputStream;
    }

    public void setBitmapOptions(BitmapFactory.Options o) {
      bitmapOptions = o;
    }
  }

  public static final HttpParams HTTP_PARAMS;
  public static final SchemeRegistry SCHEME_REGISTRY;
  static
  {
    // Built once when the class loads and shared by every request; stale checking is off, so a
    // reused connection is not probed before sending.
    HttpParams params = new BasicHttpParams();
    // 不检查套接字连接的有效性
    HttpConnectionParams.setStaleCheckingEnabled(params, false);
    // 设置连接超时
    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
    // 设置Socket超时
    HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
    HttpProtocolParams.setUserAgent(params, "ImageLoader DLNADOC/1.50");
    HTTP_PARAMS = params;

    SCHEME_REGISTRY = new SchemeRegistry();
    SCHEME_REGISTRY.register(new Scheme("http", PlainSocketFactory
        .getSocketFactory(), 80));
    SCHEME_REGISTRY.register(new Scheme("https", SSLSocketFactory
        .getSocketFactory(), 443));
  }
  private Context context;

  public BitmapContentHandler(Context context) {
    this.context = context;
  }

  /**
   * Decodes only the header, so no pixels are allocated, but the stream is consumed; callers must
   * open a fresh stream for the real decode.
   */
  private static int sampleSizeFromStream(InputStream is, int maxWidth, int maxHeight) {
    final Options o = new Options();
    o.inJustDecodeBounds = true;

    BitmapFactory.decodeStream(is, null, o);

    // 以较短边的一半作为最小边长，以宽高乘积作为最大像素数计算采样率
    int maxSide = Math.min(maxWidth, maxHeight) / 2;
    int maxSize = maxWidth * maxHeight;
    // Example: a 4000x3000 image with 1920 limits gives lowerBound ceil(sqrt(12000000/3686400)) =
    // 2 and upperBound min(4, 3) = 3, so 3 is returned and rounded up to 4. If the header can't be
    // read, outWidth and outHeight are -1, upperBound goes negative and the result is 1.
    return computeSampleSize(o, maxSide, maxSize);
  }

  /**
   * The file is named by System.nanoTime in the temp directory and deleted on both paths;
   * writeFile closes the input stream. Returns null if the write failed or decodeFile returns
   * null.
   */
  private Bitmap decodeViaTempFile(InputStream is, long length, Options o){
    String tempFileDirectory = LocalStorageProvider.getTempStoragePath(context);
    File file = new File(tempFileDirectory + File.separatorChar + System.nanoTime());
    if(writeFile(is, length, file)){
      Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
      file.delete();
      return bitmap;
    }else{
      file.delete();
      return null;
    }
  }
  /**
   * Non-HTTP path; the URL is opened a second time because the bounds pass consumed the first
   * stream. No cancel command is attached here.
   */
  private Bitmap decodeFromConnection(URLConnection urlConnection, int maxWidth,
      int maxHeight) throws IOException {
    final Options o = new Options();
    // inScaled false keeps the decoded size at the sampled size, with no density scaling.
    o.inScaled = false;
    o.inPreferredConfig = Bitmap.Config.RGB_565;
    o.inDither = true;
    // 获取第一个流
    InputStream isFirst = urlConnection.getInputStream();
    InputStream bufIsFirst = new BlockingFilterInputStream(isFirst);
    o.inSampleSize = sampleSizeFromStream(bufIsFirst, maxWidth, maxHeight);
    bufIsFirst.close();
    // 再次连接并获取第二个流
    InputStream inputStream = urlConnection.getURL().openConnection().getInputStream();

    InputStream bufIn = new BlockingFilterInputStream(inputStream);
    o.inDither = false;
    o.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeStream(bufIn, null, o);
    bufIn.close();
    return bitmap;
  }

  /**
   * 消费实体内容并忽略分块编码异常
   */
  private void consumeEntity(HttpEntity entity) throws IOException{
    try{
      entity.consumeContent();
    }catch(MalformedChunkCodingException e){
      // 忽略分块编码异常
    }
  }

  /**
   * 根据最小边长和最大像素数计算初始采样率
   *
   * @param options
   *            解码配置，包含图片原始宽高outWidth和outHeight
   * @param minSideLength
   *            最小边长，-1表示不限制
   * @param maxNumOfPixels
   *            最大像素数，-1表示不限制
   * @return 采样率
   */
  public static int computeInitialSampleSize(BitmapFactory.Options options,
      int minSideLength, int maxNumOfPixels) {
    double w = options.outWidth;
    double h = options.outHeight;

    // Smallest sample size s for which w*h/(s*s) fits within maxNumOfPixels.
    int lowerBound = (maxNumOfPixels == NO_LIMIT) ? 1 : (int) Math.ceil(Math
        .sqrt(w * h / maxNumOfPixels));

    // Largest sample size that still leaves both sides at least minSideLength; 128 when unlimited.
    int upperBound = (minSideLength == NO_LIMIT) ? 128 : (int) Math.min(
        Math.floor(w / minSideLength), Math.floor(h / minSideLength));

    // With no overlap the pixel budget wins, even if a side drops below minSideLength.
    if (upperBound < lowerBound) {
      // return the larger one when there is no overlapping zone.
      return lowerBound;
    }

    if ((maxNumOfPixels == NO_LIMIT) && (minSideLength == NO_LIMIT)) {
      return 1;
    } else if (minSideLength == NO_LIMIT) {
      return lowerBound;
    } else {
      return upperBound;
    }
  }

  /**
   * 将初始采样率取整：不大于8时取不小于它的2的幂，否则取8的倍数
   *
   * @param options
   *            解码配置，包含图片原始宽高outWidth和outHeight
   * @param minSideLength
   *            最小边长，-1表示不限制
   * @param maxNumOfPixels
   *            最大像素数，-1表示不限制
   * @return 重新计算的采样率
   */
  public static int computeSampleSize(BitmapFactory.Options options,
      int minSideLength, int maxNumOfPixels) {

    int initialSize = computeInitialSampleSize(options, minSideLength,
        maxNumOfPixels);

    int roundedSize;
    // Examples: 3 becomes 4, 5 becomes 8, 9 becomes 16, 17 becomes 24.
    if (initialSize <= 8) {
      roundedSize = 1;
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = (initialSize + 7) / 8 * 8;
    }

    return roundedSize;
  }

  /**
   * 静态获取输入流数据转byte数据
   */
  public static byte[] readStream(InputStream inStream) throws IOException {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len = 0;
    while ((len = inStream.read(buffer)) != -1) {
      outStream.write(buffer, 0, len);
    }
    outStream.close();
    // The input stream is closed after reading to end of stream.
    inStream.close();
    return outStream.toByteArray();
  }

  private static final int BUFF_LEN = 1024 * 512;
  /**
   * 将输入流写入文件
   *
   * @param inputStream
   *            输入流
   * @param totalLen
   *            输入流的长度
   * @param destFile
   *            目标文件
   * @return boolean true/false 写入操作是否成功
   */
  public static boolean writeFile(InputStream inputStream, long totalLen,
      File destFile) {
    // A null stream returns false without creating any file.
    if (inputStream == null) {
      return false;

    }
    FileOutputStream fileOuputStream = null;
    try {
      if (!destFile.getParentFile().exists()) {
        destFile.getParentFile().mkdirs();
      }
      // 必须重新建立文件存储位置
      if (!destFile.exists()) {
        destFile.createNewFile();
      }

      fileOuputStream = new FileOutputStream(destFile);

      byte[] buff = new byte[BUFF_LEN];

      // When totalLen is known and fits the buffer, only totalLen bytes are requested; zero or
      // negative totalLen, such as -1 from getContentLength, means read until end of stream.
      int rc = inputStream.read(buff, 0, (totalLen > 0 && BUFF_LEN >= totalLen) ? (int)totalLen
          : BUFF_LEN);
      long count = 0;
      while (rc > 0 && (totalLen <= 0||count < totalLen)) {

        fileOuputStream.write(buff, 0, rc);
        count += rc;

        // Example: totalLen 600000, after 524288 bytes the next request is 75712; once count
        // reaches totalLen readLen is 0 and the loop stops.
        long readLen = totalLen > 0 ? ((BUFF_LEN >= (totalLen
            - count) ? (totalLen - count) : BUFF_LEN)) : BUFF_LEN;
        if (readLen <= 0) {
          break;
        }
        rc = inputStream.read(buff, 0, (int) readLen);
      }
      fileOuputStream.flush();
      return true;
    } catch (Exception e) {
      // Any failure removes the partially written file.
      destFile.delete();
      return false;
    } finally {
      try {
        if (fileOuputStream != null) {
          fileOuputStream.close();
        }
        // The input stream is closed on success and failure alike.
        inputStream.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * 从http输入流解析图片流
   */
  public Bitmap createFromHttpURL(URL url, int maxWidth, int maxHeight,
      CancelCallback cancelCallback) {
    InputStream inputStream;
    InputStream bufferedInputStream;
    // Created before any network work and given to the caller, so a cancel can arrive at any
    // point.
    final CancelDecodeCommand cancelCommand = new CancelDecodeCommand();
    
    if (cancelCallback != null) {
      cancelCallback.backCancelCommand(cancelCommand);
    }
    // 每次请求新建单连接管理器
    SingleClientConnManager ccm = new SingleClientConnManager(HTTP_PARAMS,
        SCHEME_REGISTRY);

    HttpClient httpClient = new DefaultHttpClient(ccm, HTTP_PARAMS);

    Bitmap bitmap = null;

    HttpGet httpGet = null;

    // 获取响应数据后的HttpEntity
    HttpEntity entity;

    try {
      // Catches a cancel issued inside backCancelCommand.
      if(cancelCommand.isCancelled()){
        return null;
      }
      // 获取第一个图像流
      httpGet = new HttpGet(url.toURI());
      httpGet.setHeader(HTTP.CONN_DIRECTIVE, "Keep-Alive");
      // 设置图像传输类型为Interactive
      httpGet.setHeader("transferMode.dlna.org", "Interactive");

      HttpResponse resp = httpClient.execute(httpGet);
      if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        entity = resp.getEntity();
        if (entity != null) {
          // 解码配置属性，第一次解码时为计算图片原始宽高
          final BitmapFactory.Options o = new BitmapFactory.Options();
          o.inPreferredConfig = Bitmap.Config.RGB_565;
          o.inDither = true;
          // 采样计算使用的流
          inputStream = entity.getContent();
          bufferedInputStream = new BlockingFilterInputStream(inputStream);
          cancelCommand.setBitmapInputStream(bufferedInputStream);
          cancelCommand.setBitmapOptions(o);
          // sampleSizeFromStream uses its own Options, so o only receives the sample size; during
          // this pass a cancel acts through the registered stream.
          o.inSampleSize = sampleSizeFromStream(bufferedInputStream, maxWidth, maxHeight);
          bufferedInputStream.close();

          if(cancelCommand.isCancelled()){
            return null;
          }
          // 获取第二个图像流
          consumeEntity(entity);
          try {
            // The same HttpGet object is executed again on the same client.
            resp = httpClient.execute(httpGet);
          } catch (ClientProtocolException e) {
            // 先中断并释放连接，再新建连接重新请求
            httpGet.abort();
            // The old manager is shut down and a new client built; because httpClient is
            // reassigned, the finally block shuts down the new client's manager.
            ccm.shutdown();
            SingleClientConnManager ccm1 = new SingleClientConnManager(
                HTTP_PARAMS, SCHEME_REGISTRY);
            httpClient = new DefaultHttpClient(ccm1, HTTP_PARAMS);
            httpGet = new HttpGet(url.toURI());
            httpGet.setHeader(HTTP.CONN_DIRECTIVE, "Keep-Alive");
            httpGet.setHeader("transferMode.dlna.org", "Interactive");
            resp = httpClient.execute(httpGet);
          }
          if ((resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
            entity = resp.getEntity();
            if (entity != null) {
              inputStream = entity.getContent();
              bufferedInputStream = new BlockingFilterInputStream(inputStream);
              o.inDither = false;
              o.inJustDecodeBounds = false;
              cancelCommand.setBitmapInputStream(bufferedInputStream);
              cancelCommand.setBitmapOptions(o);
              bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, o);

              bufferedInputStream.close();

              // Checked after decoding so a cancelled decode returns null instead of falling into
              // the temp-file retry.
              if(cancelCommand.isCancelled()){
                return null;
              }
              // 如果直接解析图片流失败，再重新请求并写入临时文件解析
              if (bitmap == null) {
                consumeEntity(entity);
                resp = httpClient.execute(httpGet);
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                  entity = resp.getEntity();
                  if (entity != null) {
                    // The content length may be -1 when unknown, which writeFile treats as read to
                    // end; this third stream is not registered with the cancel command.
                    bitmap = decodeViaTempFile(entity.getContent(), entity.getContentLength(), o);
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // 请求或解码失败时返回已得到的结果
    } finally {
      // Aborting releases the connection even with an unread body; every call owns its own
      // manager, so nothing is pooled between calls.
      if (httpGet != null) {
        httpGet.abort();
      }
      
      httpClient.getConnectionManager().shutdown();
    }
    return bitmap;
  }

  /**
   * Content内容的ContentHandler转Bitmap
   */
  public Bitmap getBitmapContent(final URLConnection urlConnection, final CancelCallback cancelCallback)
      throws IOException {
    final Bitmap bitmap;
    // Only the URL of an HTTP connection is used; it is fetched anew with HttpClient, so headers
    // or state set on the given connection have no effect.
    if (urlConnection instanceof HttpURLConnection) {
      // 使用HttpClient短链接解码
      bitmap = createFromHttpURL(urlConnection.getURL(),
          MAX_RESOLUTION, MAX_RESOLUTION, cancelCallback);
    } else {
      bitmap = decodeFromConnection(urlConnection,
          MAX_RESOLUTION, MAX_RESOLUTION);
    }

    // A null from either path becomes an IOException, so callers never receive a null Bitmap.
    if (bitmap != null) {
      return bitmap;
    }else{
      throw new IOException("Image could not be decoded");
    }
  }

  @Override
  public Bitmap getContent(final URLConnection urlConnection) throws IOException{
    // No cancel callback is passed, so this entry point's decode can't be cancelled from outside.
    return getBitmapContent(urlConnection, null);
  }
}
