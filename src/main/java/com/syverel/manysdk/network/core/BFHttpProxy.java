/*
 * Runs HTTP requests over HttpURLConnection, either blocking on the caller's thread or on a cached
 * thread pool with the result handed to the main thread. The async execute calls the blocking
 * execute, which calls send. send rewrites the host through redirect, puts parameters in the query
 * string for GET or in a UTF-8 JSON body otherwise, and wraps the status code and raw body in a
 * BFResponse. The single instance and its pool are shared by all callers.
 */
package com.syverel.manysdk.network.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 真正执行HTTP请求的代理（java.net）
 * <p>
 * 系统属性 manysdk.server（如 http://127.0.0.1:8080）设置后，每个请求都发往该服务器，路径和查询参数不变；
 * 未设置时按原地址请求。
 */
public class BFHttpProxy {
    public static final String SERVER_PROPERTY = "manysdk.server";

    private static BFHttpProxy instance;

    /**
     * Cached pool: each async request gets an idle or new thread, so concurrent requests do not
     * wait on one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized BFHttpProxy getInstance() {
        if (instance == null) {
            instance = new BFHttpProxy();
        }
        return instance;
    }

    private BFHttpProxy() {
    }

    /**
     * 同步请求，网络异常时返回 null
     */
    public BFResponse execute(String url, BFRequest request) {
        try {
            return send(url, request);
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is turned into null here; the async execute passes that null on to
            // error.
            return null;
        }
    }

    /**
     * 异步请求：在后台线程执行，结果回到主线程；2xx 为成功，其他状态码为失败，网络异常为 error(null)
     */
    public void execute(final String url, final BFRequest request, final BFRequestCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BFResponse response = execute(url, request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division picks the status class: 200 and 204 give 2 and succeed,
                        // while 302 gives 3 and goes to error together with its response.
                        if (response != null && response.getCode() / 100 == 2) {
                            callBack.success(response);
                        } else {
                            callBack.error(response);
                        }
                    }
                });
            }
        });
    }

    private BFResponse send(String url, BFRequest request) throws IOException {
        // A missing request or method means GET; any other method, such as POST or PUT, sends a
        // body instead of a query string.
        String method = request != null && request.getMethod() != null ? request.getMethod() : "GET";
        Map<String, Object> params = request != null ? request.getParams() : null;
        boolean hasBody = !"GET".equals(method);
        // The query is appended after redirect, so it ends up on the rewritten target.
        String target = redirect(url);
        if (!hasBody && params != null && !params.isEmpty()) {
            // Example: a URL that already ends in ?x=1 gets &b=2 for params {b=2}, and one without
            // a query gets ?b=2.
            target += (target.contains("?") ? "&" : "?") + query(params);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Headers must be set before getOutputStream or getResponseCode opens the connection,
        // because HttpURLConnection rejects them afterwards.
        if (request != null && request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (hasBody) {
            connection.setDoOutput(true);
            // Null params still send an empty JSON object.
            String body = params != null ? new JSONObject(params).toString() : "{}";
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        // For status 400 and above the body is on the error stream, which can be null; in that
        // case the response body is empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return new BFResponse(code, bytes.toByteArray());
    }

    /**
     * Keeps everything from the first slash after "://" and puts the configured server in front.
     * Example: with server S, a URL whose path is /api/users?x=1 becomes S/api/users?x=1, and a
     * URL with no path or no "://" becomes S alone.
     */
    private static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Keys and values are form-encoded in UTF-8, so a space becomes + and a null value is sent as
     * the text null; the pairs follow the map's iteration order.
     */
    private static String query(Map<String, Object> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }
}
