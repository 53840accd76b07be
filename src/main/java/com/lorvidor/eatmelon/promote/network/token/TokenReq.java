/*
 * Builds the form parameters for a token request on top of NetworkReq, which holds the udid. toMap
 * always sends plat and udid, and adds uid only when the id is positive.
 */
package com.lorvidor.eatmelon.promote.network.token;

import com.lorvidor.eatmelon.promote.network.NetworkReq;

import java.util.HashMap;
import java.util.Map;

public final class TokenReq extends NetworkReq {
    private final int mPlat = 1;
    private Long mUid;

    public TokenReq(String udid, Long uid) {
        super(udid);
        mUid = uid;
    }

    public TokenReq(String udid) {
        // -1 marks an absent uid, which the positive check in toMap then leaves out.
        this(udid, -1L);
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> reqData = new HashMap<String, String>();
        reqData.put("plat", Integer.toString(mPlat));
        reqData.put("udid", getUdid());
        if (mUid > 0) {
            reqData.put("uid", Long.toString(mUid));
        }
        return reqData;
    }
}
