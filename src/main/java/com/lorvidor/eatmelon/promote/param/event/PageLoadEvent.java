/*
 * Base for the page-load events: the payload holds only the content type's string form under
 * source, and each subclass supplies its own name.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageLoadEvent implements Event {
    private JSONObject params = new JSONObject();

    public PageLoadEvent(Constants.ContentType type){
        try{
            params.put("source", type.toString());
        } catch (JSONException e) {
        }

    }

    @Override
    public abstract String getName();

    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
