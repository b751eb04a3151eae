/*
 * Runs DataRequestTask requests on a shared pool of three threads and reports each outcome to a
 * Handler. requestData keeps the reply bytes on the task, while requestHttpFile writes them to the
 * task's download file through download. Both rest on fetch, which reads the whole body into
 * memory, so any non-200 status or exception counts as failure. getInstance hands out one shared
 * engine.
 */
package com.calterio.base.engine;

import android.os.Handler;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks over HTTP on worker threads and reports each to its handler: what 2 = success (the
 * reply is in getResponse, or in the download file), 3 = failure; obj = the task.
 */
public class DataRequestEngine {

    public static final int MSG_SUCCESS = 2;
    public static final int MSG_FAILURE = 3;

    private static DataRequestEngine sInstance;

    /**
     * At most three requests run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static synchronized DataRequestEngine getInstance() {
        if (sInstance == null) {
            sInstance = new DataRequestEngine();
        }
        return sInstance;
    }

    public void requestData(final DataRequestTask task, final Handler handler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // The response is stored before the message is posted, so the handler can read
                    // getResponse on success; a failure leaves it as it was.
                    task.setResponse(fetch(task));
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                handler.obtainMessage(ok ? MSG_SUCCESS : MSG_FAILURE, task).sendToTarget();
            }
        });
    }

    public void requestHttpFile(final HttpRequestTask task, final Handler handler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(download(task) ? MSG_SUCCESS : MSG_FAILURE, task).sendToTarget();
            }
        });
    }

    /** Blocking: saves the reply into the task's download file; true when the file is there. */
    public boolean download(HttpRequestTask task) {
        File target = task.getDownloadFile();
        // Bytes go to a sibling file first (/a/b.jpg.part for /a/b.jpg) and are then renamed in,
        // so a half-written file never shows under the target name.
        File part = new File(target.getPath() + ".part");
        try {
            byte[] data = fetch(task);
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(part);
            out.write(data);
            out.close();
            return part.renameTo(target);
        } catch (Exception e) {
            // Any exception, such as a timeout or a non-200 reply, removes the partial file.
            part.delete();
            return false;
        }
    }

    /**
     * Blocking: sends the request (a form POST when the method is 1 or there is a form) and returns
     * the body of a 200 reply.
     */
    public byte[] fetch(DataRequestTask task) throws Exception {
        StringBuilder form = new StringBuilder();
        // Null params give an empty form, which with method 0 makes a GET.
        if (task.getParams() != null) {
            for (Map.Entry<String, String> e : task.getParams().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Example: {q=a b} becomes q=a+b, with pairs joined by & in the map's iteration
                // order; a null value is sent as an empty string.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        // Taking more than 10 s to connect or 20 s for any read throws, which callers treat as
        // failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            // A non-empty form forces POST even with method 0; method 1 without params posts an
            // empty body.
            if (task.getHttpMethod() == 1 || form.length() > 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Only 200 passes; 204 or any other code throws.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
