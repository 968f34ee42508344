package com.seltemex.picturekeeperlibrary.utils.trivial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * @noinspection ALL
 */
@SuppressWarnings("ALl")
public class GlideRequests extends RequestManager {
    /**
     * Request manager whose builders are GlideRequest, so application code gets typed chained
     * calls.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // All as* and load helpers in the library go through as(). Overriding it is what makes
        // their results GlideRequest, so the casts below rely on this method.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Applies the given {@link RequestOptions} to the default options used by
     * subsequent calls to methods like {@link #asBitmap()} and {@link #asDrawable()}.
     *
     * @param requestOptions Non-null {@link RequestOptions}.
     */
    @Override
    public synchronized @NonNull
    GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Replaces the default request options for future loads with the given request options.
     *
     * @param requestOptions the new request options to apply to all future loads with this RequestManager.
     */
    @Override
    public synchronized @NonNull
    GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public synchronized @NonNull
    GlideRequests clearOnStop() {
        return (GlideRequests) super.clearOnStop();
    }

    /**
     * Adds a request listener that will be set on all subsequently constructed requests.
     *
     * @see #setDefaultRequestOptions(RequestOptions)
     * @param requestListener The listener to add.
     * @return This request manager.
     */
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    /**
     * Returns a request builder that will always decode to a {@link Bitmap}
     * regardless of type, and therefore will not render animated Drawables.
     *
     * @return A new request builder for loading a {@link Bitmap}.
     * @see #asDrawable()
     * @see #asGif()
     */
    @Override
    public @NonNull
    GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Returns a request builder that will decode the resource as a GIF.
     *
     * @return A new request builder for loading a {@link GifDrawable}.
     * @see #asBitmap()
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * Returns a request builder that decodes the resource to a {@link Drawable}.
     *
     * <p>The type of resource this request will attempt to decode can be changed by calling one of the as* methods.
     *
     * @return A new request builder for loading a {@link Drawable}.
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and then {@link
     * com.bumptech.glide.RequestBuilder#load(android.graphics.Bitmap)} with the given argument.
     *
     * @param bitmap A bitmap to display
     * @see #asDrawable()
     * @see com.bumptech.glide.RequestBuilder#load(android.graphics.Bitmap)
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and then
     * {@link com.bumptech.glide.RequestBuilder#load(android.graphics.drawable.Drawable)} with the given argument.
     *
     * @param drawable A drawable to display
     * @see com.bumptech.glide.RequestBuilder#load(android.graphics.drawable.Drawable)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(String)} with the given argument.
     *
     * @param string A String representing a Uri or a file path.
     * @see com.bumptech.glide.RequestBuilder#load(String)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(android.net.Uri)} with the given argument.
     *
     * @param uri A Uri representing a resource.
     * @see com.bumptech.glide.RequestBuilder#load(android.net.Uri)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(java.io.File)} with the given argument.
     *
     * @param file A file containing a resource.
     * @see com.bumptech.glide.RequestBuilder#load(java.io.File)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(Integer)} with the given argument.
     *
     * @param resourceId A drawable or raw resource id.
     * @see com.bumptech.glide.RequestBuilder#load(Integer)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(java.net.URL)} with the given argument.
     *
     * @param url A Url pointing to a resource.
     * @see com.bumptech.glide.RequestBuilder#load(java.net.URL)
     * @see #asDrawable()
     */
    @Deprecated
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(byte[])} with the given argument.
     *
     * @param bytes An array of byte data representing an image.
     * @see com.bumptech.glide.RequestBuilder#load(byte[])
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    /**
     * A helper method equivalent to calling {@link #asDrawable()} and {@link
     * com.bumptech.glide.RequestBuilder#load(Object)} with the given argument.
     *
     * @param o An object to load.
     * @see com.bumptech.glide.RequestBuilder#load(Object)
     * @see #asDrawable()
     */
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Object o) {
        return (GlideRequest<Drawable>) super.load(o);
    }

    /**
     * Returns a request to download the data represented by some model into the disk cache,
     * without loading it into memory.
     *
     * @return A RequestBuilder to load data directly onto disk.
     */
    @Override
    public @NonNull
    GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Attempts to download only the data from a model to disk.
     *
     * @param model Any model representing a resource.
     * @return A RequestBuilder that can be used to load onto disk.
     * @see #downloadOnly()
     * @see com.bumptech.glide.RequestBuilder#load(Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NonNull
    GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * Returns a request builder to load the resource as a file.
     *
     * @return A RequestBuilder that can be used to load a file.
     */
    @Override
    public @NonNull
    GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Sets the default {@link com.bumptech.glide.request.RequestOptions} for this RequestManager,
     * wrapping them in our extension {@link GlideOptions} unless they already are one.
     *
     * @param toSet The RequestOptions to set.
     * @see #setDefaultRequestOptions(com.bumptech.glide.request.RequestOptions)
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is copied into a new GlideOptions, so later changes to the
            // caller's object are not seen. An instance that is already a GlideOptions is stored
            // as it is.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

}
