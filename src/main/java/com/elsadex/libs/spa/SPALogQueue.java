/*
 * Sends log requests through an ApiClient on one background worker, so callers never wait on the
 * network and logs go out one at a time in the order they were added. Each task drops requests
 * below the minimum level, then sends until it gets status 200 or runs out of attempts. The
 * minimum level can be changed after construction.
 */
package com.elsadex.libs.spa;

import android.util.Log;

import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.models.spaApi.SPAResponse;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SPALogQueue {

    private ApiClient logSender;
    private String minLogLevel;
    private int maxRetries = 2;
    private int retryDelayMs = 2000;
    private ThreadPoolExecutor executor;

    SPALogQueue(ApiClient logSender, String minLogLevel) {

        // One core thread, one maximum thread and an unbounded queue, so execute never blocks or
        // rejects a task. New tasks wait behind any send that is still sleeping between attempts.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.logSender = logSender;
        this.minLogLevel = minLogLevel;
    }


    public void addLog(final SPALogRequest logRequest) {

        executor.execute(new Runnable() {
            public void run() {
                //If the log level is lower than the minimum, discard it
                if(SPALogRequest.getLogLevel(logRequest.getErrorLevel()) < SPALogRequest.getLogLevel(minLogLevel)) {
                    Log.d("fujifilm.spa.sdk", "Discarding log as it's below the min log level");
                    return;
                }

                int retryCount = 0;
                int responseCode = 0;
                SPAResponse response = null;

                // retry until the server answers 200 or the retries run out; every attempt is followed by a pause
                do {
                    // Worked case with maxRetries 2: attempt one gets no 200, so the count becomes
                    // 1 and the worker sleeps 2000 ms before attempt two. A count of 2 ends the
                    // loop either way, so each log costs at most two sends and about 4 s of worker
                    // time.
                    try {
                        response = logSender.sendLog(logRequest);
                    } catch (IOException e) {
                        //Retry if the IO fails
                    } catch (Exception e) {
                        // Any exception other than IOException ends the loop at once and skips the
                        // pause.
                        break;
                    }

                    if (response != null && response.getStatus() != null) {
                        responseCode = response.getStatus().getCode();
                    }

                    retryCount++;

                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (responseCode != 200 && retryCount < maxRetries);
            }
        });
    }

    /**
     * Each queued task compares against this field when it runs, so a new level also applies to
     * logs already waiting in the queue.
     */
    void setMinLogLevel(String minLogLevel) {
        this.minLogLevel = minLogLevel;
    }

}
