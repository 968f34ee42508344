/*
 * Feeds a RecyclerView with fixed-width thumbnail cells for a list of FFImage, with an optional
 * "add more" cell at position 0. In local mode each thumbnail loads straight through Universal
 * Image Loader. In remote mode, binding registers the holder in holdersByIdentifier under the
 * image's unique identifier and broadcasts an ACTION_GET_IMAGE request. The
 * ACTION_GET_IMAGE_RESPONSE receiver then finds that holder and shows either the returned bitmap
 * or an image loaded from a returned URL. The receiver exists only while attached, and remote
 * binding reads the recyclerView field, so binding relies on onAttachedToRecyclerView having run.
 */
package com.elsadex.libs.spa.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.FFBrandingInfo;
import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.models.AddMorePhotosViewHolder;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageTrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{


    /**
     * Width in pixels forced onto every cell; thumbnails are decoded at half of it in each
     * dimension.
     */
    private final int itemWidth;
    /**
     * When true, position 0 is the add-more cell and every image sits one position later than its
     * list index.
     */
    private final boolean showAddMore;
    private final AddMorePhotosListener addMoreListener;
    /**
     * Replaced wholesale by updateImages; positions are resolved against it on every bind.
     */
    private List<FFImage> images;

    private final ImageSize thumbnailSize;

    /**
     * Non-null only between attach and detach; binding in remote mode and the receiver read their
     * Context from it.
     */
    private RecyclerView recyclerView;

    /**
     * Chooses between the broadcast request path and direct loading from each image's thumbnail
     * URL.
     */
    private final boolean remoteImages;
    /**
     * Receiver work is posted through this handler so view updates happen on the main thread.
     */
    private final Handler mainHandler;

    /**
     * Maps an image's unique identifier to the holder currently bound to it, so a response can
     * find its cell; only filled in remote mode.
     */
    private HashMap<String, ViewHolder> holdersByIdentifier;
    /**
     * Guards holdersByIdentifier between binding and the posted response runnables.
     */
    private final Object lock;

    private FFBrandingInfo brandingInfo;

    public ImageTrayAdapter(List<FFImage> images, int itemWidth, boolean showAddMore, AddMorePhotosListener addMorePhotosListener, boolean remoteImages, FFBrandingInfo brandingInfo)
    {
        this.images = images;
        this.itemWidth = itemWidth;
        // Integer division, e.g. an itemWidth of 301 gives 150x150.
        this.thumbnailSize = new ImageSize(itemWidth / 2, itemWidth / 2);
        this.showAddMore = showAddMore;
        addMoreListener = addMorePhotosListener;
        this.remoteImages = remoteImages;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.holdersByIdentifier = new HashMap<>();
        this.lock = new Object();
        this.brandingInfo = brandingInfo;
    }

    @Override
    public int getItemViewType(int position)
    {
        // View type 0 is the add-more cell and 1 is an image cell.
        if (showAddMore && position == 0)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.image_tray_item, parent, false);
        ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
        // Overrides whatever width the layout XML declares so all cells match itemWidth.
        itemLayoutParams.width = itemWidth;
        itemView.setLayoutParams(itemLayoutParams);

        if (viewType == 0)
        {
            View addMoreView = layoutInflater.inflate(R.layout.add_more_image_tray, parent, false);
            ViewGroup.LayoutParams addMoreLayoutParams = addMoreView.getLayoutParams();
            addMoreLayoutParams.width = itemWidth;
            addMoreView.setLayoutParams(addMoreLayoutParams);
            // The add-more holder receives the listener and the branding's primary background
            // color, so brandingInfo must be non-null when showAddMore is set.
            return new AddMorePhotosViewHolder(addMoreView, addMoreListener, brandingInfo.getPrimaryBackgroundColor());
        }
        else
        {
            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The add-more cell has no per-position data to bind.
        if (holder instanceof AddMorePhotosViewHolder)
        {
            return;
        }


        ViewHolder viewHolder = (ViewHolder) holder;

        // Example: with showAddMore, position 3 maps to images index 2; without it, to index 3.
        int index = showAddMore ? position - 1 : position;
        final FFImage image = images.get(index);


        if (remoteImages)
        {
            synchronized (lock)
            {

                // A recycled holder may still be registered under a previous image's identifier
                List<String> identifiersToRemove = new ArrayList<>();
                for (String key : holdersByIdentifier.keySet())
                {
                    if (holdersByIdentifier.get(key).equals(viewHolder))
                    {

                        identifiersToRemove.add(key);
                    }
                }

                // Keys are collected first and removed afterwards, because removing while
                // iterating keySet would throw ConcurrentModificationException.
                for (String identifier : identifiersToRemove)
                {

                    holdersByIdentifier.remove(identifier);
                }

                // If two images share an identifier, only the holder bound last is kept for it.
                holdersByIdentifier.put(image.getUniqueIdentifier(), viewHolder);
                // A tag of -1 marks the cell as not yet showing a real image; the receiver sets
                // the image index once a bitmap arrives.
                viewHolder.image.setTag(-1);
                // The placeholder stays until a response arrives; this dereferences recyclerView,
                // so it fails if called while detached.
                viewHolder.image.setImageDrawable(this.recyclerView.getContext().getResources().getDrawable(R.drawable.placeholder));

                // IMAGE_TRAY_THUMBNAIL is the only type the response receiver accepts.
                ImageRequest<FFImage> imageRequest = new ImageRequest<>(image, ImageRequest.ImageRequestType.IMAGE_TRAY_THUMBNAIL, null);
                // The reply is matched back by the image's unique identifier, not by position,
                // since the holder may be recycled before it arrives.
                Intent intent = new Intent("ACTION_GET_IMAGE");
                intent.putExtra("EXTRA_IMAGE_REQUEST", imageRequest);
                LocalBroadcastManager.getInstance(this.recyclerView.getContext()).sendBroadcast(intent);

            }

        }
        else
        {
            // Local mode skips the broadcast round trip and loads the thumbnail URL directly.
            loadImage(viewHolder, image, image.getThumbnailUrl());
        }
    }

    private void loadImage(final ViewHolder viewHolder, final FFImage image, String url)
    {
        String updatedUrl;
        if (!url.startsWith("http"))
        {
            updatedUrl = String.format("file://%s", url);
        }
        else
        {

            updatedUrl = url;
        }

        ImageViewAware viewAware = new ImageViewAware(viewHolder.image, false);
        ThumbnailLoadingListener imageLoadingListener = new ThumbnailLoadingListener(viewHolder, image, viewAware, displayOptions, thumbnailSize);
        ThumbnailProgressListener imageLoadingProgressListener = new ThumbnailProgressListener();
        // Decoding is capped at thumbnailSize and uses the shared displayOptions, so memory use
        // per cell stays bounded.
        ImageLoader.getInstance().displayImage(updatedUrl, viewAware, displayOptions, thumbnailSize, imageLoadingListener, imageLoadingProgressListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;

        if (remoteImages)
        {
            IntentFilter filter = new IntentFilter();

            filter.addAction("ACTION_GET_IMAGE_RESPONSE");
            // Registered only in remote mode; onDetachedFromRecyclerView unregisters under the
            // same condition.
            LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(responseReceiver, filter);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once cleared, later broadcasts stop at the receiver's null check.
        this.recyclerView = null;

        if (remoteImages)
        {
            // Uses the parameter's Context because the field was already cleared.
            LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(responseReceiver);
        }
    }

    @Override
    public int getItemCount()
    {
        // Example: 5 images with showAddMore give 6 items.
        return images.size() + (showAddMore ? 1 : 0);
    }

    /**
     * Shared by all instances: placeholder while loading, broken-media image on failure, memory
     * and disk caching, EXIF orientation respected, 300 ms fade-in.
     */
    private final static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.img_broken_media)
            .resetViewBeforeLoading(true)
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    /**
     * Rebinds everything with no diffing; stale identifiers in holdersByIdentifier stay until
     * their holders are bound again.
     */
    public void updateImages(List<FFImage> newImages)
    {
       this.images = newImages;
       notifyDataSetChanged();
    }

    private final BroadcastReceiver responseReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(final Context context, final Intent intent)
        {

            if (intent == null || intent.getAction() == null) return;

            if (!intent.getAction().equals("ACTION_GET_IMAGE_RESPONSE")) return;

            // Read once and captured, so the posted runnable uses a consistent Context even if a
            // detach clears the field before it runs.
            final RecyclerView currentRecyclerView = ImageTrayAdapter.this.recyclerView;
            if (currentRecyclerView == null) return;

            final ImageRequest<FFImage> imageRequest = (ImageRequest<FFImage>) intent.getSerializableExtra("EXTRA_IMAGE_REQUEST");
            // Responses for other request types are ignored.
            if (imageRequest.getRequestType() != ImageRequest.ImageRequestType.IMAGE_TRAY_THUMBNAIL) return;

            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (lock)
                    {

                        ViewHolder viewHolder = holdersByIdentifier.get(imageRequest.getImage().getUniqueIdentifier());
                        // No holder is registered for this image, for example because its holder
                        // was rebound to another image and the old key removed.
                        if (viewHolder == null) return;

                        // Three outcomes: a non-null bitmap is shown, a present but null bitmap
                        // shows the broken-media image, and no bitmap extra means a URL is loaded
                        // instead.
                        if (intent.hasExtra("EXTRA_GENERATED_IMAGE"))
                        {

                            Bitmap bitmap = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");

                            if (bitmap != null)
                            {
                                // Tagging with the image index marks the cell as showing that
                                // image.
                                viewHolder.image.setTag(imageRequest.getImage().getIndex());
                                viewHolder.image.setImageBitmap(bitmap);
                            }
                            else
                            {
                                viewHolder.image.setTag(-1);
                                viewHolder.image.setImageDrawable(currentRecyclerView.getContext().getResources().getDrawable(R.drawable.img_broken_media));
                            }
                        }
                        else
                        {
                            String url = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                            loadImage(viewHolder, imageRequest.getImage(), url);
                        }
                    }
                }
            });

        }
    };

    private void runOnMainThread(Runnable runnable)
    {
        // Always queued, so the runnable runs later even when called on the main thread.
        mainHandler.post(runnable);
    }
}
