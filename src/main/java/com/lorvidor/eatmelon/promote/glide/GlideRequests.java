/*
 * RequestManager subclass whose builder methods return GlideRequestBuilder and whose stored
 * options are kept as GlideRequestOptions. The as, asBitmap, asDrawable and load overrides forward
 * to typed twins. as() builds the GlideRequestBuilder directly, and the others cast what the base
 * class returns. GlideApps obtains an instance by casting the result of Glide.with.
 */
package com.lorvidor.eatmelon.promote.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * @see MyGlideApp
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * 传入的选项不是GlideRequestOptions时，先包装成GlideRequestOptions再交给父类
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            // Options already of this class are stored as they are, without a copy.
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptionsTyped(requestOptions));
        }
    }

    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asTypeBuilder(Class<ResourceType> resourceType) {
        // Uses the glide and context fields inherited from RequestManager and passes this manager
        // as the builder's owner.
        return new GlideRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    @CheckResult
    public RequestBuilder asBitmap() {
        return asBitmapBuilder();
    }

    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmapBuilder() {
        // The cast relies on the base asBitmap building its builder through as(), which this class
        // overrides to return a GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        // String models take the same path as any other model and end in a Drawable builder.
        return loadDrawable(string);
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> loadDrawable(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    public RequestBuilder asDrawable() {
        return asDrawableBuilder();
    }

    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawableBuilder() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @Override
    public RequestBuilder as(Class resourceType) {
        return asTypeBuilder(resourceType);
    }

    @CheckResult
    @Override
    public RequestBuilder load(@Nullable Object model) {
        // Every model type is therefore loaded as a Drawable unless the caller first picks another
        // type through as.
        return loadDrawable(model);
    }
}
