/*
 * Holds one process-wide Volley request queue, created and started on the first getInstance call
 * and returned as is by every later call, whatever context they pass.
 */
package com.lorvidor.eatmelon.promote.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// Singleton volley queue
public class EMVolley {
    private static RequestQueue mQueue;

    public static RequestQueue getInstance(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
            mQueue.start();
        }
        return mQueue;
    }
}
