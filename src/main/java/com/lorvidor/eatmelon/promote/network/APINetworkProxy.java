/*
 * Implements Volley's error and string-response listener interfaces; both callbacks are empty, so
 * anything delivered here is dropped.
 */
package com.lorvidor.eatmelon.promote.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class APINetworkProxy<T> implements Response.ErrorListener, Response.Listener<String> {
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }
}
