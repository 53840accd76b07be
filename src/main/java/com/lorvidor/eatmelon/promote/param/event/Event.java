/*
 * Contract for analytics events: a fixed name plus a JSON payload of parameters.
 */
package com.lorvidor.eatmelon.promote.param.event;

import org.json.JSONObject;

public interface Event {
    String getName();

    JSONObject getParams();
}
