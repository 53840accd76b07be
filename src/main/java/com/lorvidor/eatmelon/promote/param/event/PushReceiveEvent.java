/*
 * Analytics event named push_receive that uses the message id, ids, time and channel fields filled
 * in by PushEvent.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.util.Constants;

public class PushReceiveEvent extends PushEvent {

    public PushReceiveEvent(String messageID, Long vid, Long cid, Constants.PushChannel channel) {
        super(messageID, vid, cid, channel);
    }

    @Override
    public String getName() {
        return "push_receive";
    }
}
