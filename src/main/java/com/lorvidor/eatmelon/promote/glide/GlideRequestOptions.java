/*
 * Subclass of Glide's RequestOptions whose setters hand back GlideRequestOptions, so option chains
 * stay on this type. Each public override of a base setter forwards to a final Typed method, which
 * calls the RequestOptions version and casts the result, so no option logic lives here.
 * GlideRequests and GlideRequestBuilder wrap plain RequestOptions into this class through
 * applyOptionsTyped. clone() goes through copyTyped, so copies keep this class too.
 */
package com.lorvidor.eatmelon.promote.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * @see MyGlideApp
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * A caller holding only a RequestOptions reference still reaches the Typed twin through this
     * override, so the object it gets back is a GlideRequestOptions at run time.
     */
    @Override
    @CheckResult
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return sizeMultiplierTyped(sizeMultiplier);
    }

    @Override
    @CheckResult
    public RequestOptions placeholder(@DrawableRes int placeholderRes) {
        return placeholderResTyped(placeholderRes);
    }

    @Override
    @CheckResult
    public RequestOptions override(int width, int height) {
        return overrideSizeTyped(width, height);
    }

    @Override
    @CheckResult
    public RequestOptions apply(@NonNull RequestOptions options) {
        return applyOptionsTyped(options);
    }

    @Override
    @CheckResult
    public RequestOptions priority(@NonNull Priority priority) {
        return setPriorityTyped(priority);
    }

    @Override
    @CheckResult
    public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return downsampleTyped(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions set(@NonNull Option key, @NonNull Object value) {
        return setOptionTyped(key, value);
    }

    @Override
    @CheckResult
    public RequestOptions transform(@NonNull Transformation transformation) {
        return transformTyped(transformation);
    }

    @Override
    @CheckResult
    public RequestOptions skipMemoryCache(boolean skip) {
        return skipMemoryCacheTyped(skip);
    }

    @Override
    @CheckResult
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return diskCacheStrategyTyped(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions signature(@NonNull Key signature) {
        return signatureTyped(signature);
    }

    @Override
    @CheckResult
    public RequestOptions decode(@NonNull Class type) {
        return decodeTypeTyped(type);
    }

    @Override
    @CheckResult
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return onlyRetrieveTyped(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    public RequestOptions clone() {
        return copyTyped();
    }

    /**
     * The cast in each Typed method works because the base setter returns either this object or,
     * when auto-clone is on, a copy made through clone(), which this class sends to copyTyped.
     */
    @CheckResult
    public final GlideRequestOptions sizeMultiplierTyped(@FloatRange(from = 0.0, to = 1.0) float sizePercentage) {
        return (GlideRequestOptions) super.sizeMultiplier(sizePercentage);
    }

    @CheckResult
    public final GlideRequestOptions skipMemoryCacheTyped(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    public final GlideRequestOptions diskCacheStrategyTyped(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    public final GlideRequestOptions setPriorityTyped(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final GlideRequestOptions placeholderResTyped(@DrawableRes int resourceId) {
        // GlideRequestBuilder.placeholder sets drawable placeholders through this method once its
        // options are of this class.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    public final GlideRequestOptions onlyRetrieveTyped(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    public final GlideRequestOptions overrideSizeTyped(int width, int height) {
        // Width and height pass to the base override unchanged, and this class adds no check of
        // its own.
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    public final <T> GlideRequestOptions setOptionTyped(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties the value to the option's type at compile time, a check the raw
        // set override above gives up.
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    public final GlideRequestOptions decodeTypeTyped(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @CheckResult
    public final GlideRequestOptions signatureTyped(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * copyTyped is the single copy path; clone() reaches it.
     */
    @CheckResult
    public final GlideRequestOptions copyTyped() {
        // The base clone starts from Object.clone, which keeps the runtime class, so the cast to
        // this class holds.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    public final GlideRequestOptions downsampleTyped(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    public final GlideRequestOptions dontAnimateTyped() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @CheckResult
    public final GlideRequestOptions dontTransformTyped() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @CheckResult
    public final GlideRequestOptions onlyCacheTyped() {
        // Shortcut for onlyRetrieveTyped(true), and both end in the same base call.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(true);
    }

    @CheckResult
    public final GlideRequestOptions transformTyped(@NonNull Transformation<Bitmap> transformation) {
        // Accepts only Bitmap transformations; the raw transform override above forwards any
        // Transformation here.
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * dontAnimate and dontTransform are overridden only to route through the Typed methods above. This narrows
     * the return type without changing behavior.
     */
    @Override
    @CheckResult
    public RequestOptions dontAnimate() {
        return dontAnimateTyped();
    }

    @Override
    @CheckResult
    public RequestOptions dontTransform() {
        return dontTransformTyped();
    }

    @CheckResult
    public final GlideRequestOptions applyOptionsTyped(@NonNull RequestOptions options) {
        // The base apply merges the given options into this object, so called on a new instance it
        // yields a GlideRequestOptions copy of a plain RequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * autoClone and lock use the same forwarding as the setters, so the auto-cloning or locked
     * object keeps this class.
     */
    @Override
    public RequestOptions autoClone() {
        return autoCloneTyped();
    }

    public final GlideRequestOptions autoCloneTyped() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions lock() {
        return lockOptionsTyped();
    }

    public final GlideRequestOptions lockOptionsTyped() {
        return (GlideRequestOptions) super.lock();
    }
}
