/*
 * Analytics event named app_start that records the launch source, as its string form, and the
 * elapsed start time.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppStartEvent implements Event {

    public AppStartEvent(Constants.LaunchSource source, long deltaT) {
        // The time value uses integer division, so a deltaT of 2500 gives 2 and any fraction is
        // dropped.
        try {
            params.put("source", source.toString());
            // record delta in second
            params.put("time", deltaT / 1000);
        } catch (JSONException e) {
        }
    }

    private JSONObject params = new JSONObject();

    @Override
    public String getName() {
        return "app_start";
    }

    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
