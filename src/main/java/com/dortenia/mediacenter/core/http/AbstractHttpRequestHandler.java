/*
 * Runs each incoming HTTP request through a chain of interceptors and then through a subclass's
 * prepareRequest and processRequest, and offers helpers for query parameters, path fields, client
 * IP and user agent. In handle, the interceptors' preHandle calls can stop a request early.
 * Per-request state is kept in thread-local fields, so getParam, getParams and isHttp11 return
 * values for the request the calling thread is handling.
 */
package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.util.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpVersion;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;

public abstract class AbstractHttpRequestHandler implements HttpRequestHandler {
    // Kept per server thread, so requests handled at the same time each read their own values.
    private final ThreadLocal<Map<String, String>> queryParams = new ThreadLocal<Map<String, String>>();

    /**
     * True when this thread's current request is HTTP/1.1; an unset value reads as false in
     * isHttp11.
     */
    private final ThreadLocal<Boolean> http11 = new ThreadLocal<Boolean>();

    /**
     * Interceptors run in list order, both before and after processing.
     */
    private List<HandlerInterceptor> interceptors = new ArrayList<HandlerInterceptor>();

    /**
     * Builds a map from the raw query string. A later duplicate key overwrites an earlier one. A
     * value holding '=' keeps only its part before the second '='. A pair without '=' is a key
     * with an empty value.
     */
    private Map<String, String> parseQuery(HTTPRequest httpExchange) {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            // A URI the parser rejects throws here before any pair is added, so the caller gets an
            // empty map.
            String query = (new URI(httpExchange.getURI())).getQuery();
            if (query != null) {
                String pairs[] = query.split("&");
                for (String s : pairs) {
                    String keyAndValue[] = s.split("=");
                    // An element of exactly "=" splits to an empty array, so index 0 throws; the
                    // catch then returns the pairs parsed so far.
                    ret.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the decoded path segments after the separator, with the pattern's matches removed
     * first. For "/browse/x/y" and separator "browse": indexOf gives 1, the cut starts at 1 + 6 +
     * 1 = 8, which skips the slash after the separator, and the result is ["x", "y"].
     */
    public static String[] getRequestPathFields(HTTPRequest request, String separator,
            Pattern pattern) {
        String uri = request.getURI();
        if (pattern != null) {
            uri = pattern.matcher(uri).replaceAll("");
        }

        // If the separator is absent, indexOf is -1 and the cut starts at separator.length() from
        // the front.
        String path = uri.substring(uri.indexOf(separator) + separator.length() + 1);

        String ret = HttpUtil.urlDecode(path);
        return ret.split("/");
    }

    protected final String getParam(String key) {
        Map<String, String> params = this.queryParams.get();
        return params == null ? null : params.get(key);
    }

    protected final Map<String, String> getParams() {
        return queryParams.get();
    }

    protected abstract void prepareRequest(HTTPRequest request) throws MethodNotSupportedException;

    protected abstract boolean processRequest(final HTTPRequest request, final HTTPResponse response,
            HttpContext context) throws IOException;

    public void addInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            this.interceptors.add(interceptor);
        }
    }

    protected String getUserAgent(HTTPRequest request) {
        HTTPHeader ua = request.getHeader("User-Agent");
        return ua != null ? ua.getValue() : null;
    }

    protected final boolean isHttp11() {
        return Boolean.TRUE.equals(this.http11.get());
    }

    /**
     * Throws a RuntimeException if the address lookup fails or yields null.
     */
    protected String getClientIp(HTTPRequest request) {
        try {
            String ip = request.getSocket().getSocket().getInetAddress().getHostAddress();
            if (ip != null) {
                // Removes a leading '/' and everything from the first ':' on.
                return ip.replaceAll("(^/)|(:.*)", "");
            }
        } catch (Exception e) {
        }
        throw new RuntimeException("Invalid incoming IP address, cannot identify the client.");
    }

    /**
     * The address on the server's own end of the connection.
     */
    protected InetAddress getLocalAddress2(final HTTPRequest request) {
        return request.getSocket().getSocket().getLocalAddress();
    }

    @Override
    public boolean handle(HTTPRequest request, HTTPResponse response,
            HttpContext context) throws IOException, MethodNotSupportedException {
        // The first preHandle that returns false ends handling; handle then returns true, skipping
        // prepareRequest, processRequest and every afterHandle.
        for (HandlerInterceptor interceptor : this.interceptors) {
            if (!interceptor.preHandle(request, response, context)) {
                return true;
            }
        }
        // This runs before the thread-local values are set, so prepareRequest still sees the
        // previous request's values on this thread, or none.
        prepareRequest(request);

        // These fields hold the values of the most recent request on this thread; isHttp11,
        // getParam and getParams read them.
        this.http11.set(request.getHTTPVersion().equals(HttpVersion.HTTP_1_1));
        this.queryParams.set(parseQuery(request));

        boolean value = processRequest(request, response, context);

        // Reached only if processRequest returns normally; an exception from it skips every
        // afterHandle.
        for (HandlerInterceptor interceptor : this.interceptors) {
            interceptor.afterHandle(request, response, context);

        }
        return value;
    }

    public void removeInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            this.interceptors.remove(interceptor);
        }
    }
    
    /**
     * Replaces all existing interceptors with this one; null leaves the list unchanged.
     */
    public void setInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            this.interceptors.clear();
            this.interceptors.add(interceptor);
        }
    }
    
    /**
     * Appends to the existing interceptors rather than replacing them, unlike the single-argument
     * form.
     */
    public void setInterceptor(List<HandlerInterceptor> interceptors) {
        if (!CollectionUtils.isEmpty(interceptors)) {
            this.interceptors.addAll(interceptors);
        }
    }
}
