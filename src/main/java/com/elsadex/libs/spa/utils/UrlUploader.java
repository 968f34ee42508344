/*
 * Asks a remote service to fetch an image by URL. The constructor opens the connection through
 * FileUploader.open and sets the JSON content type, start writes the request body, and setHandler
 * reads the answer through FileUploader.deliver. Calls must come in that order, and addHeader only
 * before start, because HttpURLConnection refuses new request headers once getOutputStream has
 * connected.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the print service to fetch an image from a URL itself, with the authorization header the
 * URL needs. start sends the request; setHandler waits for the answer (a JSON array with the
 * stored file's ResourceLocation and size) and hands it to the handler, as FileUploader does.
 */
public class UrlUploader {

    private final HttpURLConnection connection;
    private final SPALogQueue logQueue;

    public UrlUploader(String url, SPALogQueue logQueue) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.connection = FileUploader.open(url);
        this.logQueue = logQueue;
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    }

    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void start(String imageUrl, String authorizationHeader) throws IOException, JSONException {
        JSONObject source = new JSONObject();
        source.put("Url", imageUrl);
        source.put("AuthorizationHeader", authorizationHeader);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is an array holding one object with the keys Url and AuthorizationHeader,
            // sent as UTF-8 to match the declared charset; closing the stream ends the body before
            // the answer is read.
            out.write(new JSONArray().put(source).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public void setHandler(FujifilmFileUploadHandler handler) throws IOException {
        FileUploader.deliver(connection, handler, logQueue);
    }
}
