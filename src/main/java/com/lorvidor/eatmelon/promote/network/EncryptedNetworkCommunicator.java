/*
 * Turns an encrypted reply into a plain one before the base parsing: the reply's "data" field is
 * AES-decrypted, and NetworkCommunicator parses the result as the usual msg/code/time/data
 * envelope.
 */
package com.lorvidor.eatmelon.promote.network;

import com.android.volley.RequestQueue;
import com.lorvidor.eatmelon.promote.util.AesCrypto;
import com.lorvidor.eatmelon.promote.util.TokenManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EncryptedNetworkCommunicator<T> extends NetworkCommunicator<T> {

    private String mUdid;

    public EncryptedNetworkCommunicator(String udid, RequestQueue queue, String url, Class<T> type) {
        super(queue, url, type);
        mUdid = udid;
    }

    @Override
    protected NetworkRsp<T> getResponse(String networkResponse) {
        NetworkRsp<T> response = null;

        try {
            JSONObject json = new JSONObject(networkResponse);

            String token = TokenManager.getInstance().getToken();
            // The key is the token's first 32 characters and the IV is the udid's first 16, the
            // same values EncryptedReq uses to encrypt.
            String key = token.substring(0, 32);
            String iv = mUdid.substring(0, 16);
            String data = json.getString("data");
            String decrypted = AesCrypto.decrypt(key, iv, data);

            response = super.getResponse(decrypted);
        } catch (JSONException e) {
        }

        // Null when the outer JSON fails to parse or lacks "data"; the base post handler reports
        // that as a ParseError.
        return response;
    }

}
