/*
 * Specializes Glide's RequestBuilder so that every chained option call returns GlideRequest
 * instead of the base builder type. Each override calls the superclass method and casts its
 * result. The cast holds because the superclass returns either this builder or a copy made through
 * clone, which is overridden below and keeps the runtime class. Instances come from
 * GlideRequests.as, from the copy constructor when the result type changes, and from
 * getDownloadOnlyRequest. The class adds no state of its own; all settings live in the superclass.
 */
package com.seltemex.picturekeeperlibrary.infrastructure;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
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

/**
 * @see Glide
 * @see RequestOptions
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copies every setting of other into a builder for a new result type; getDownloadOnlyRequest
   * uses this to turn this builder into one that yields a File.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * GlideRequests.as uses this to start a fresh request of the given result type, bound to that
   * manager.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // DOWNLOAD_ONLY_OPTIONS is the superclass preset, applied on top of the copied settings, so it
    // wins over any matching option already set here.
    return new GlideRequest<>(File.class, this)
        .apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float
      sizeMultiplier) {
    // The multiplier scales the target size before loading, so 0.5 on a 400x300 view loads a
    // 200x150 image.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // With true, the request fails instead of fetching from the source when the resource is not
    // already cached.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The strategy decides which of the source data and the decoded results are written to the
    // disk cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // The fallback is shown when the model passed to load is null, whereas error covers loads that
    // fail.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    // The theme is used when loading drawable resources, so themed attributes in them resolve.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // With true, the result is neither read from nor written to the memory cache; the disk cache
    // is still used.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the decoded size in pixels instead of using the target view's size; override(n) below
    // is the same as override(n, n).
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    // The key becomes part of the cache key, so changing it makes earlier cached results miss.
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeQuality(
      @IntRange(from = 0, to = 100) int quality) {
    // Quality applies to bitmaps encoded into the disk cache, from 0 for the smallest file to 100
    // for the best image.
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> frame(
      @IntRange(from = 0) long frameTimeMicros) {
    // For video models, this picks the frame at the given time in microseconds, so 2000000 takes
    // the frame two seconds in.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    // Sets the pixel format to decode into; for example, RGB_565 uses two bytes per pixel against
    // four for ARGB_8888.
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> downsample(
      @NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    // The timeout is in milliseconds for network loads, so 5000 allows five seconds.
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional variants apply the transformation only where the decoded type supports it,
    // while centerCrop and the other required ones make the load fail when it cannot be applied.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @SuppressWarnings({"unchecked", "varargs"})
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
    // Bitmap transformations given together are applied in order, each to the previous output.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  @NonNull
  @CheckResult
  @Deprecated
  @Override
  @SuppressWarnings({"unchecked", "deprecation"})
  public GlideRequest<TranscodeType> transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Clears every transformation set so far, including ones that came in through applied options.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Merges the given options into this builder, and options set later win over earlier ones.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> listener(@Nullable
      RequestListener<TranscodeType> requestListener) {
    // listener replaces any listeners already set, while addListener below appends to them.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> addListener(@Nullable
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
    // The error builder starts only when this request fails, and its result is shown in place of
    // the failed one.
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @SafeVarargs
  @NonNull
  @CheckResult
  @Override
  public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
    // The thumbnail requests run alongside the main request and are replaced by its result once it
    // finishes.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model at this fraction of the target size as a quick preview, so 0.1 on a
    // 500x500 target gives a 50x50 thumbnail.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // The model's runtime class picks the registered loader that fetches it.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    // Bitmap and Drawable models are already in memory, so these loads skip the disk cache.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  @CheckResult
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> clone() {
    // Returns a separate builder, so later changes to the copy leave this one unchanged; the cast
    // holds because clone keeps the runtime class.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
