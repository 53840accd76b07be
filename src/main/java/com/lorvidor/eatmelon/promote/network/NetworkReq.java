/*
 * Base for request payloads: it holds the device id for subclasses and has them render themselves
 * as POST form fields.
 */
package com.lorvidor.eatmelon.promote.network;

import java.util.Map;

public abstract class NetworkReq {

    private String mUdid;

    protected NetworkReq(String udid) {
        mUdid = udid;
    }

    protected String getUdid() {
        return mUdid;
    }

    abstract public Map<String, String> toMap();
}
