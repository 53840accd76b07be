/*
 * Gives callers Glide's RequestManager for a context, cast to GlideRequests for its typed builder
 * methods.
 */
package com.lorvidor.eatmelon.promote.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 *
 * @see MyGlideApp
 */

public final class GlideApps {

    public static GlideRequests getRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
