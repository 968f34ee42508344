/*
 * Runs thumbnail generation for FFImage objects on a fixed-size thread pool that can be paused,
 * resumed and shut down. Each enqueued image becomes one task, either a DecodingThumbnailTask or a
 * ThumbnailTask depending on the useAlternateTask flag set at construction. Every task reports to
 * the same SPAThumbnailTaskListener.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThumbnailGenerationQueue {

    private boolean useAlternateTask;
    private SPAThumbnailTaskListener listener;
    private PausableThreadPoolExecutor executor;

    public
    ThumbnailGenerationQueue(int maxThreads, boolean useAlternateTask, SPAThumbnailTaskListener listener) {
        // Core and maximum sizes are equal and the LinkedBlockingQueue is unbounded, so extra
        // images wait in order instead of adding threads.
        executor = new PausableThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.useAlternateTask = useAlternateTask;
        this.listener = listener;
    }

    public
    void enqueueImage(Context context, FFImage image, boolean shouldForceBitmapLoading) {
        Log.d("fujifilm.ThumbnailGen", String.format("Enqueueing image \"%s\" for thumbnail generation", image.getUniqueIdentifier()));

        Runnable task;

        if(useAlternateTask) {
            ThumbnailOptions options = new ThumbnailOptions(shouldForceBitmapLoading);
            task = new DecodingThumbnailTask(context, image, listener, options);
        }
        else
            task = new ThumbnailTask(context, image, listener, shouldForceBitmapLoading);

        executor.execute(task);
    }

    public void pause() {
        Log.d("fujifilm.ThumbnailGen", "Suspending thumbnail generation");
        executor.pause();
    }

    public void resume() {
        Log.d("fujifilm.ThumbnailGen", "Resuming thumbnail generation");
        executor.resume();
    }

    public void destroy() {
        Log.d("fujifilm.ThumbnailGen", "Cancelling all thumbnail tasks");
        // shutdownNow interrupts running tasks and drops queued ones; this instance cannot take
        // new images afterwards.
        executor.shutdownNow();
    }
}
