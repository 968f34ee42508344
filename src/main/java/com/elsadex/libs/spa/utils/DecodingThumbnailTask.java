package com.elsadex.libs.spa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.models.ImageRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The thumbnail task used when the host app supplies the thumbnails (EXTRA_SEND_BROADCAST_FOR_THUMBNAIL):
 * asks for the image with an ACTION_GET_IMAGE broadcast (request type THUMBNAIL), waits up to 20 s
 * for the ACTION_GET_IMAGE_RESPONSE about the same image and decodes the answer: a bitmap is sent
 * as a base64 JPEG; a string is passed on if it is a URL or data, else (and always when bitmap
 * loading is forced) it is loaded as a file or URL and encoded like ThumbnailTask does.
 */
public class DecodingThumbnailTask implements Runnable {

    private final Context context;
    private final FFImage image;
    private final SPAThumbnailTaskListener listener;
    private final ThumbnailOptions options;
    private volatile Bitmap bitmap;
    private volatile String answer;

    public DecodingThumbnailTask(Context context, FFImage image, SPAThumbnailTaskListener listener, ThumbnailOptions options) {
        this.context = context;
        this.image = image;
        this.listener = listener;
        this.options = options;
    }

    @Override
    public void run() {
        final CountDownLatch answered = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ImageRequest<?> request = (ImageRequest<?>) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");
                if (request == null || request.getRequestType() != ImageRequest.ImageRequestType.THUMBNAIL
                        || !image.getUniqueIdentifier().equals(request.getImage().getUniqueIdentifier()))
                    return;
                bitmap = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                answer = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                answered.countDown();
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(receiver, new IntentFilter("ACTION_GET_IMAGE_RESPONSE"));
        try {
            Intent request = new Intent("ACTION_GET_IMAGE");
            request.putExtra("EXTRA_IMAGE_REQUEST", new ImageRequest<Void>(image, ImageRequest.ImageRequestType.THUMBNAIL, null));
            broadcasts.sendBroadcast(request);
            answered.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return;
        } finally {
            broadcasts.unregisterReceiver(receiver);
        }
        String thumbnail = null;
        if (bitmap != null) {
            thumbnail = SPAHelper.EncodeToBase64(bitmap, 80);
        } else if (answer != null && !options.shouldForceBitmapLoading
                && (answer.startsWith("http") || answer.startsWith("data:"))) {
            thumbnail = answer;
        } else if (answer != null) {
            thumbnail = ThumbnailTask.encode(answer.contains("://") ? answer : "file://" + answer);
        }
        if (thumbnail == null) {
            Log.w("fujifilm.ThumbnailGen", "No thumbnail from the host app for " + image.getUniqueIdentifier());
            return;
        }
        listener.onFinishedCreatingThumbnail(image, thumbnail, image.getIndex() < 0);
    }
}
