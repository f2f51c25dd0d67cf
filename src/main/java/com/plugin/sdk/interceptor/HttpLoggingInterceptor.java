/*
 * OkHttp interceptor that writes each request and response, up to the configured detail, to a
 * java.util.logging Logger named by the tag. The level is volatile and read once per call, so it
 * can change while requests are running. At NONE the request passes through untouched.
 */
package com.plugin.sdk.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 请求日志。BASIC 打印请求行与响应行，HEADERS 再加头部，BODY 再加请求体与响应体。
 * 响应体用 peekBody 读取，不影响后续读取。
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        // The levels nest, so BODY also turns on headers; for example, HEADERS gives logBody=false
        // and logHeaders=true.
        boolean logBody = printLevel == Level.BODY;
        boolean logHeaders = logBody || printLevel == Level.HEADERS;

        log("--> " + request.method() + " " + request.url());
        if (logHeaders) {
            log(request.headers().toString());
        }
        if (logBody && request.body() != null) {
            Buffer buffer = new Buffer();
            // Copies the body into a local buffer and decodes it as UTF-8 text for the log.
            request.body().writeTo(buffer);
            log(buffer.readUtf8());
        }

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // The time covers the rest of the chain, including the network and any later interceptors.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        log("<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            log(response.headers().toString());
        }
        if (logBody) {
            // peekBody copies at most 1 MiB, so a larger response is cut off in the log while the
            // returned response stays fully readable.
            log(response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
