/*
 * Analytics event named app_start_complete whose JSON payload holds a single duration value taken
 * from the constructor.
 */
package com.lorvidor.eatmelon.promote.param.event;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartCompleteEvent implements Event {

    public AppStartCompleteEvent(Integer deltaT ) {
        try {
            // The params field initializer runs before this constructor body even though it is
            // written later, so getParams() is never null here.
            getParams().put("duration", deltaT);

        } catch (JSONException e) {
        }
    }
    private JSONObject params = new JSONObject();

    @Override
    public String getName() {
        return "app_start_complete";
    }

    @Override
    public JSONObject getParams() {
        return this.params;
    }

}
