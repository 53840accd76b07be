/*
 * Narrows Glide's RequestBuilder so chained calls return GlideRequestBuilder instead of the base
 * type. Each overridden base method (apply, load, clone) forwards to a Typed twin, which calls
 * super and casts the result, so the real work stays in RequestBuilder. GlideRequests creates
 * these builders, and placeholder keeps the builder's options as GlideRequestOptions.
 */
package com.lorvidor.eatmelon.promote.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * @see MyGlideApp
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // 已是GlideRequestOptions时直接设置，否则先复制当前选项
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderResTyped(resourceId);
        } else {
            // applyOptionsTyped first copies the current options into a fresh GlideRequestOptions,
            // so earlier settings survive and later calls take the branch above.
            requestOptions = new GlideRequestOptions().applyOptionsTyped(requestOptions).placeholderResTyped(resourceId);
        }
        return this;
    }

    @Override
    @CheckResult
    public RequestBuilder apply(@NonNull RequestOptions options) {
        return applyOptionsTyped(options);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@Nullable Object model) {
        return loadTyped(model);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOptionsTyped(@NonNull RequestOptions options) {
        // Both apply and load return this typed builder through the cast, so a chain started from
        // GlideRequests keeps the subclass.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadTyped(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public RequestBuilder<TranscodeType> clone() {
        return copyTyped();
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copyTyped() {
        // The base clone copies this object, and the copy keeps this runtime class, so the cast
        // holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
