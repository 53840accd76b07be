/*
 * Wraps any request body for the encrypted API: toMap sends the current token in clear as "token",
 * and sends the body's Gson JSON, AES-encrypted with the token- and udid-derived key and IV, as
 * "data".
 */
package com.lorvidor.eatmelon.promote.network;

import com.google.gson.Gson;
import com.lorvidor.eatmelon.promote.util.AesCrypto;
import com.lorvidor.eatmelon.promote.util.TokenManager;

import java.util.HashMap;
import java.util.Map;

public final class EncryptedReq<T> extends NetworkReq {

    private T mData;

    public EncryptedReq(String udid, T data) {
        super(udid);
        mData = data;
    }

    @Override
    public final Map<String, String> toMap() {
        // The token is read on each call, so a request reposted after a T0001 reply is encrypted
        // with the newly fetched token.
        String token = TokenManager.getInstance().getToken();
        Gson gson = new Gson();

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        String data = gson.toJson(mData);
        params.put("data", AesCrypto.encrypt(token.substring(0, 32), getUdid().substring(0, 16), data));

        return params;
    }

}
