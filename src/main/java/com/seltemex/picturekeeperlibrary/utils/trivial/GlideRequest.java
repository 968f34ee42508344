/*
 * Keeps a Glide request builder typed as GlideRequest across a chain of option calls. Each
 * override forwards to the same RequestBuilder method and casts the result back, so centerCrop()
 * followed by placeholder(...) and load(...) keeps the subclass type. The class adds no state or
 * behaviour of its own. Instances come from the package-private constructors, either fresh from a
 * Glide instance and request manager, as GlideRequests.as does, or copied from another builder
 * under a new transcode class. Each cast holds only while the superclass returns this builder or a
 * clone of it, since clone keeps the runtime class.
 */
package com.seltemex.picturekeeperlibrary.utils.trivial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * @noinspection ALL
 */
@SuppressWarnings("ALL")
public class GlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies another builder's options and model under a new transcode class;
     * getDownloadOnlyRequest uses this to turn the current request into one that yields a File.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts an empty builder bound to a Glide instance, its request manager and a context;
     * GlideRequests.as is the caller shown.
     */
    GlideRequest(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // The copy is built from this request and then given the download-only options, and
        // because apply is overridden below, the chain already returns GlideRequest<File>.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // The multiplier scales the target size, and the superclass rejects values outside 0 to 1.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, a load whose result is not already cached fails instead of fetching the
        // source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // The placeholder shows while loading, fallback below is used when the model is null, and
        // error is used when the load fails; each has a Drawable form and a resource-id form.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // true bypasses only the in-memory cache; the disk cache is governed by diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the target size in pixels instead of measuring the view; override(size) below uses
        // one value for both, so override(300) equals override(300, 300).
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The key becomes part of the cache key, so changing it makes cached results for the same
        // model miss.
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    @Override
    public @NonNull
    <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // The value is typed by Y, so it must match the option's declared type at compile time.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> encodeQuality(int quality) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        // The time is in microseconds, e.g. 2000000 picks the frame two seconds into a video.
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Keeps decoded bitmaps out of hardware memory, for callers that must read or change
        // pixels.
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> timeout(int timeoutMs) {
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional forms apply a crop only where the decoded type has a matching
        // transformation and skip it otherwise; the plain forms below require one.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // Several bitmap transformations are applied as one, in the order given.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    @Deprecated
    public @NonNull
    GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated in the superclass as well; transform with the same arguments is its
        // replacement.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public @NonNull
    <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transformation);
    }

    @Override
    public @NonNull
    <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(clazz, transformation);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> dontTransform() {
        // Clears every transformation set earlier in the chain, including any from the default
        // options.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> lock() {
        // After lock the options can no longer be changed; later option calls throw unless
        // autoClone is on, in which case they act on a copy.
        return (GlideRequest<TranscodeType>) super.lock();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> autoClone() {
        // With auto-clone, each later option call returns a modified copy, so callers must use the
        // returned object rather than the original.
        return (GlideRequest<TranscodeType>) super.autoClone();
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder, and settings present in requestOptions win
        // over ones already set.
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        // Sets the animation run when the resource appears; dontAnimate above turns it off.
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // listener replaces every listener added earlier and null clears them, while addListener
        // below appends instead.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> error(@Nullable com.bumptech.glide.RequestBuilder<TranscodeType> builder) {
        // The error builder runs only when this request fails; error(Object) below takes just a
        // model for that fallback load.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> error(@Nullable Object o) {
        return (GlideRequest<TranscodeType>) super.error(o);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> thumbnail(@Nullable com.bumptech.glide.RequestBuilder<TranscodeType> builder) {
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final @NonNull
    GlideRequest<TranscodeType> thumbnail(@Nullable com.bumptech.glide.RequestBuilder<TranscodeType>... builders) {
        // @SafeVarargs is allowed only on final, static or private methods, so this override must
        // stay final and subclasses cannot change it.
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> thumbnail(@Nullable List<com.bumptech.glide.RequestBuilder<TranscodeType>> builders) {
        // Thumbnail requests run alongside the main request and are shown until it finishes.
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    @Override
    @Deprecated
    public @NonNull
    GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Deprecated; the float loads a thumbnail at that fraction of the target size, e.g. 0.25
        // gives a quarter-size preview.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable Object model) {
        // Each load overload only records the model, and nothing starts until the builder is given
        // a target.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // Takes a raw or drawable resource id, and null is accepted like the other models.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    @Deprecated
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    public @NonNull
    GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Unless set earlier in the chain, the superclass also turns off the memory and disk
        // caches for byte-array models.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public @CheckResult
    @NonNull
    GlideRequest<TranscodeType> clone() {
        // The copy has its own options, so changing it leaves this builder untouched, and
        // @CheckResult warns when the copy is ignored.
        return (GlideRequest<TranscodeType>) super.clone();
    }


}
