/*
 * Static helpers for the Apache HTTP client. They build and split query strings, create a client
 * with fixed timeouts, fetch an image, split a request path into decoded fields, and render
 * headers and responses as text. getDrawableByURL gets its client from getDefaultHttpClient and
 * shuts that client's connection manager down after the single fetch, so each client serves one
 * request. getRequestPathFields does its final decoding through urlDecode, and responseToString
 * builds its header part with headersToString. No state is shared between calls besides the
 * timeout constant.
 */
package com.dortenia.mediacenter.core.util;

import android.graphics.drawable.Drawable;

import com.dortenia.mediacenter.common.util.CSVUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.Parameter;
import com.dortenia.mediacenter.core.http.ParameterList;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpUtil
{
    /**
     * Applied both as the connect timeout and as the socket read timeout, so 15 seconds for each.
     */
    public static final int TIMEOUT_MILLISEC = 15000;
    
    public static String appendParameter (final String url, final String name,
            final String value)
    {
        // The URL comes back unchanged when it is empty or already contains the literal text
        // "name=value" anywhere, even inside a longer name. Otherwise the pair is appended without
        // encoding. Example: "a/b" with A and 1 gives "a/b?A=1", and then B and 2 gives
        // "a/b?A=1&B=2".
        String retval = url;
        
        if (!StringUtils.isEmptyObj(retval))
        {
            
            String tempParam = name + "=" + value;
            if (retval.indexOf(tempParam) == -1)
            {
                // Only a '?' after the first character counts as an existing query, so a URL
                // beginning with '?' gets a second '?'.
                if (retval.indexOf("?") > 0)
                {
                    retval += "&" + tempParam;
                }
                else
                {
                    retval += "?" + tempParam;
                }
            }
        }
        
        return retval;
    }
    
    /**
     * Get Default HttpClient.
     * 
     * @return Default HttpClient
     */
    public static HttpClient getDefaultHttpClient ()
    {
        // set default HttpClient
        BasicHttpParams httpParams = new BasicHttpParams();
        // A connect that takes longer than this throws, and so does any single read that waits
        // longer than this, so a stalled server cannot hold the caller past the limit per step.
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        
        return httpClient;
    }
    
    /**
     * 通过网络地址，获取对应的的网络图片.
     * 
     * @param url
     *            图片地址
     * @return 对应的图片数据
     */
    public static Drawable getDrawableByURL (String url)
    {
        // Returns null on a non-200 status or on any exception, including a malformed URL. The
        // exception is printed and never thrown to the caller.
        Drawable icon = null;
        HttpClient httpClient = getDefaultHttpClient();
        try
        {
            URI uri = new URI(url);
            HttpGet httpGet = new HttpGet(uri);
            
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                InputStream is = response.getEntity().getContent();
                // The second argument is only the source name given to the decoded drawable.
                icon = Drawable.createFromStream(is, "src");
                
                is.close();
            }
            
            // Runs for 200 and non-200 responses alike; when an earlier step throws it is skipped,
            // but the shutdown in finally still runs.
            httpGet.abort();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            // Closes every connection of this client, which is never reused after this call.
            httpClient.getConnectionManager().shutdown();
        }
        
        return icon;
    }
    
    /**
     * 将URL中的参数转换成参数列表. 例如如下的一个URL :
     * "http://localhost:9091/media.xml?A=a&B=b" 一共有两个参数A和B 返回的参数列表中包括两个参数对象 1. 名称A类型,
     * 给定的值为"a" 2. 名称B类型，给定的值为"b"
     * 
     * @param queryString
     *            URL字符串
     * @return 参数列表
     */
    public static ParameterList getParameterList (String queryString)
    {
        ParameterList params = new ParameterList();
        // Null and strings without '?' give an empty list; a '?' at index 0 also gives an empty
        // list, because the loop needs a positive ix.
        if (queryString == null)
        {
            return params;
        }
        
        int ix = queryString.indexOf('?');
        if (ix < 0)
        {
            return params;
        }
        
        // Values are not URL-decoded. For "x?A=a&B=b", ix starts at 1 and the name is "A"; ix then
        // moves to the '&' at 5, so the value is "a". The next name is "B", and with no '&' left
        // its value runs to the end. A name without '=', as in "x?A&B=b", gets an empty value.
        while (ix > 0)
        {
            int ix1 = queryString.indexOf('=', ix + 1);
            int end = queryString.indexOf('&', ix + 1);
            // A segment is taken as a bare name when no '=' is left, or when the next '&' comes
            // before the next '='.
            if (ix1 < 0 || (end > 0 && end < ix1))
            {
                params.add(new Parameter(queryString.substring(ix + 1,
                        end > 0 ? end : queryString.length()), ""));
                // On the last segment end is -1, which ends the loop.
                ix = end;
                continue;
            }
            String name = queryString.substring(ix + 1, ix1);
            // After the last pair this is -1, so the value runs to the end and the loop stops.
            ix = queryString.indexOf('&', ix1 + 1);
            
            String value = queryString
                    .substring(ix1 + 1, ix > 0 ? ix : queryString.length());
            params.add(new Parameter(name, value));
        }
        return params;
    }
    
    /**
     * Get path fields from the request line's URI
     * 
     * @param request
     *            client request
     * @param path
     *            device path
     * @param unescaped
     *            unwanted regex
     * @return the path fields
     */
    public static String[] getRequestPathFields (HttpRequest request,
            String path, Pattern unescaped)
    {
        // Removes every match of unescaped from the raw URI, drops everything up to the first
        // occurrence of path plus one more character, URL-decodes the rest and splits it on '/'.
        // Example: "/dev/a%20b/c" with path "/dev" gives "a%20b/c", which decodes to "a b/c" and
        // yields ["a b", "c"]. Because decoding comes before splitting, an encoded slash also
        // splits.
        String uri = request.getRequestLine().getUri();
        if (unescaped != null)
        {
            uri = unescaped.matcher(uri).replaceAll("");
        }
        uri = uri.substring(uri.indexOf(path) + path.length() + 1);
        uri = urlDecode(uri);
        
        return uri.split("/");
    }
    
    public static String headersToString (Header[] headers)
    {
        // Each header becomes "Name: value", the list is joined by CSVUtils.listToCSV with a ','
        // separator, and the result is wrapped in brackets.
        StringBuffer ret = new StringBuffer();
        ret.append("[");
        
        List<String> hs = new ArrayList<String>();
        for (Header h : headers)
        {
            hs.add(h.getName() + ": " + h.getValue());
        }
        ret.append(CSVUtils.listToCSV(hs, ",", false));
        
        ret.append("]");
        
        return ret.toString();
    }
    
    public static String responseToString (HttpResponse response)
    {
        // headersToString adds its own brackets, so the header text ends up inside two pairs, as
        // in ", headers = [[...]]".
        StringBuffer ret = new StringBuffer();
        ret.append(response.getStatusLine().toString());
        ret.append(", headers = [");
        ret.append(headersToString(response.getAllHeaders()));
        ret.append("]");
        
        return ret.toString();
    }
    
    public static String urlDecode (String url)
    {
        // Null passes through as null; '+' becomes a space and %XX escapes are decoded as UTF-8. A
        // malformed '%' escape makes URLDecoder throw IllegalArgumentException, and this method
        // does not catch it.
        if (url != null)
        {
            try
            {
                url = URLDecoder.decode(url, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is always supported; keep the undecoded value
            }
        }
        return url;
    }
    
}
