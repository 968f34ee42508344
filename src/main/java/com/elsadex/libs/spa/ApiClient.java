/*
 * Sends one log entry per call as an HTTP POST to the URL from the environment config. Gson
 * renames the fields through SPALogRequest.translateName, and the key goes in the Authorization
 * header. The status code and message come back wrapped in SPAResponse and SPAStatus.
 */
package com.elsadex.libs.spa;

import com.elsadex.libs.spa.models.spaApi.SPAEnvironmentConfig;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.models.spaApi.SPAResponse;
import com.elsadex.libs.spa.models.spaApi.SPAStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's client of the print service's API: posts log entries to the environment's log URL,
 * as JSON with the capitalised keys of SPALogRequest.translateName, under the API key.
 */
public class ApiClient {

    private final String apiKey;
    private final SPAEnvironmentConfig config;
    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(SPALogRequest::translateName).create();

    public ApiClient(String apiKey, FujifilmSPA.SdkEnvironment environment) throws MalformedURLException {
        this.apiKey = apiKey;
        // Of the calls here, only this one can raise the declared MalformedURLException; the
        // config is built once per client.
        this.config = new SPAEnvironmentConfig(environment);
    }

    /** Answers with the HTTP status; SPALogQueue retries anything but 200. */
    public SPAResponse sendLog(SPALogRequest logRequest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) config.getLogURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connect and read each wait up to 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "ApiKey=" + apiKey);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(logRequest).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only the status matters, so the answer body is closed unread. From 400 up the error
            // stream is used, because getInputStream throws for those codes.
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null)
                body.close();
            return new SPAResponse(new SPAStatus(code, connection.getResponseMessage()));
        } finally {
            // Also runs on failure, including an IOException while writing the body or reading the
            // status.
            connection.disconnect();
        }
    }
}
