/*
 * Each instance makes one request. The constructor opens a POST connection with chunked streaming
 * and a fresh boundary. addHeader must come before the first addPart, because that call opens the
 * output stream and so sends the headers. setHandler then closes the body and hands the answer on.
 * The connection is disconnected after delivery, so an instance cannot be used twice.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Posts files to the print service as multipart/form-data. Headers go in first, then the parts;
 * setHandler ends the body, waits for the answer and hands it to the handler: onSuccess for a 2xx
 * status, onFailure (logged to the SPA log) for any other.
 */
public class FileUploader {

    private final HttpURLConnection connection;
    private final SPALogQueue logQueue;
    /**
     * Built from the clock in hex, for example "SPA-1a2b3c4d5e". The server splits parts on this
     * string, so it must not occur inside any file's bytes.
     */
    private final String boundary = "SPA-" + Long.toHexString(System.nanoTime());
    /**
     * Null until the first addPart or setHandler. Opening it sends the headers, and after that
     * setRequestProperty no longer works.
     */
    private OutputStream body;

    public FileUploader(String url, SPALogQueue logQueue) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.connection = open(url);
        this.logQueue = logQueue;
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    static HttpURLConnection open(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            // TLS with the platform's default key and trust managers
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        // 0 selects the default chunk size. Streaming keeps a file from being buffered in memory
        // and needs no Content-Length.
        connection.setChunkedStreamingMode(0);
        return connection;
    }

    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void addPart(String name, File file) throws IOException {
        if (body == null)
            body = connection.getOutputStream();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // Each part is "--boundary", then a Content-Disposition with the field and file names,
        // then a Content-Type guessed from the extension, then a blank line, the bytes and CRLF. A
        // .jpg gets image/jpeg; an unknown extension gets application/octet-stream.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0)
                body.write(buffer, 0, read);
        }
        // Ends the part so the next boundary line starts on a line of its own.
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    public void setHandler(FujifilmFileUploadHandler handler) throws IOException {
        if (body == null)
            body = connection.getOutputStream();
        // The closing boundary ends with "--"; with no parts the body is just this line.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        body.close();
        deliver(connection, handler, logQueue);
    }

    static void deliver(HttpURLConnection connection, FujifilmFileUploadHandler handler, SPALogQueue logQueue) throws IOException {
        try {
            int code = connection.getResponseCode();
            // getInputStream throws from 400 up, so the error stream is read there. That stream
            // can be null, which leaves the answer empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0)
                    answer.write(buffer, 0, read);
                in.close();
            }
            String text = answer.toString("UTF-8");
            // Only 2xx counts as success; a 3xx answer, though read normally, still goes to the
            // log and onFailure.
            if (code >= 200 && code < 300) {
                handler.onSuccess(text, code);
            } else {
                logQueue.addLog(new SPALogRequest("Error", "", String.format("Upload to %s answered %d: %s",
                        connection.getURL(), code, text), 0, "FileUploader"));
                handler.onFailure(text, code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
