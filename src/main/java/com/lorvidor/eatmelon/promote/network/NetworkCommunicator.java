/*
 * Posts a NetworkReq as form parameters to one fixed URL on a Volley queue and turns the reply
 * into a NetworkRsp whose data Gson decodes into the class given at construction. Subclasses
 * supply onReturn and onError, and may override getResponse to transform the raw body first, as
 * the encrypted subclass does. A reply with code T0001 triggers a token refresh and a repost of
 * the same request on a new thread. Any other reply reaches onReturn if it parses, or onError as a
 * ParseError if it does not.
 */
package com.lorvidor.eatmelon.promote.network;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lorvidor.eatmelon.promote.util.TokenManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkCommunicator<T> {

    private static final String TAG = "NetworkCommunicator";

    private RequestQueue mQueue;
    private String mURL;
    private Class<T> mType;

    public NetworkCommunicator(RequestQueue queue, String url, Class<T> type) {
        mQueue = queue;
        mURL = url;
        mType = type;
    }

    /**
     * Called with the parsed response
     * @param rsp
     */
    public abstract void onReturn(NetworkRsp<T> rsp);

    /**
     * Called when the request fails
     * @param error
     */
    public abstract void onError(VolleyError error);

    /**
     * Reads msg and code as strings and time as a long; "data" is read as a string and decoded
     * into mType by Gson. A body that is not JSON, or lacks any of these four fields, gives null.
     */
    protected NetworkRsp<T> getResponse(String networkResponse) {
        NetworkRsp<T> response = null;

        try {
            JSONObject json = new JSONObject(networkResponse);
            Gson gson = new Gson();

            response = new NetworkRsp(
                    json.getString("msg"),
                    json.getString("code"),
                    json.getLong("time"),
                    gson.fromJson(json.getString("data"), mType)
            );
        } catch (JSONException e) {
        }

        return response;
    }

    public void post(final NetworkReq data) {
        // Posts without a tag, so the request cannot be picked out later by the queue's
        // cancelAll(tag).
        post(data, null);
    }

    /**
     * The tag is set on the Volley request for cancelAll and carried into any T0001 repost, so a
     * retried request keeps the same tag.
     */
    public void post(final NetworkReq data, Object tag) {
        StringRequest strReq = new StringRequest(Request.Method.POST, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Goes through getResponse, so a subclass override such as decryption
                        // applies; by default Volley delivers this callback on the main thread.
                        NetworkRsp<T> result = getResponse(response);
                        if (result == null) {
                            // not JSON, or a field missing: reported as an error
                            onError(new ParseError());
                        } else if (result.getCode().equals("T0001")) {
                            /*
                             * Code T0001: request a new token and make the HTTP request again. Both
                             * run off the main thread, where the token request's wait never returns.
                             */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TokenManager.getInstance().requestToken();
                                    // Reposts with the original data and tag, which builds a fresh
                                    // StringRequest whose params are computed anew; each further
                                    // T0001 reply starts another refresh and repost.
                                    post(data, tag);
                                }
                            }).start();
                        } else {
                            onReturn(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses arrive here; parse failures
                        // reach onError through the ParseError branch instead.
                        Log.e(TAG, String.format("Error: %s\n%s", mURL, error.getLocalizedMessage()));
                        onError(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // toMap runs when Volley builds the POST body, not when post is called, so
                // token-dependent fields use the token current at send time.
                return data.toMap();
            }
        };

        strReq.setTag(tag);
        // Adding the request to the queue passed to the constructor sends it asynchronously; the
        // outcome comes back through the listeners above.
        mQueue.add(strReq);
    }
}
