// Stand-in for xUtils 2's HttpUtils.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP requests on a background thread; the callbacks run on the main thread. No caching. */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 15 * 1000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns nothing, unlike the library's send and download, which return an HttpHandler that
     * can cancel the request.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        start(method, url, params, null, callBack);
    }

    /** GET of url, the body written to targetPath. */
    public void download(String url, String targetPath, RequestCallBack<File> callBack) {
        start(HttpRequest.HttpMethod.GET, url, null, new File(targetPath), callBack);
    }

    private <T> void start(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                           final File target, final RequestCallBack<T> callBack) {
        final int timeout = this.timeout;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request is tried once, while the library retries failed requests by default.
        EXECUTOR.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (NameValuePair h : params.getHeaders()) {
                            conn.addRequestProperty(h.getName(), h.getValue());
                        }
                    }
                    if (params != null && !params.getFileParams().isEmpty()) {
                        writeMultipart(conn, params.getFileParams());
                    } else if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(0);
                        conn.getOutputStream().close();
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        InputStream err = conn.getErrorStream();
                        String body = err == null ? "" : readText(err);
                        // The message is the error body when there is one, else the status
                        // message, while the library reports only the status reason phrase.
                        String msg = body.length() > 0 ? body : conn.getResponseMessage();
                        fail(callBack, new HttpException(code, msg), msg);
                        return;
                    }
                    final T result;
                    if (target != null) {
                        result = (T) save(conn, target, callBack);
                    } else {
                        result = (T) readText(conn.getInputStream());
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    // Every query-string parameter goes into the URL, whatever the method
    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams() == null) return url;
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        for (NameValuePair p : params.getQueryStringParams()) {
            sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8"));
            if (p.getValue() != null) sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private void writeMultipart(HttpURLConnection conn, Map<String, File> files) throws IOException {
        String boundary = "----Boundary" + System.currentTimeMillis();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, File> e : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                // Upload progress is never reported, because copy gets no callback here, while the
                // library calls onLoading with isUploading true as it sends.
                copy(in, out, 0, null);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private File save(HttpURLConnection conn, File target, RequestCallBack<?> callBack) throws IOException {
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target);
        try {
            copy(in, out, conn.getContentLength(), callBack);
        } finally {
            out.close();
            in.close();
        }
        return target;
    }

    // Copies in to out; with a callback, reports onLoading about every 200 ms and at the end
    private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (callBack != null && now - last >= 200) {
                last = now;
                postLoading(callBack, total, current);
            }
        }
        if (callBack != null) postLoading(callBack, total, current);
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
