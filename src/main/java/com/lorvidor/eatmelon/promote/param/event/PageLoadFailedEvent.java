/*
 * Analytics event named page_load_failed that carries only the content-type source set by
 * PageLoadEvent.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.util.Constants;

public class PageLoadFailedEvent extends PageLoadEvent {
    public PageLoadFailedEvent(Constants.ContentType type) {
        super(type);
    }

    @Override
    public String getName() {
        return "page_load_failed";
    }

}
