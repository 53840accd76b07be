/*
 * Shared enums and fixed values: launch sources, content types, video actions, share and push
 * channels, interaction types, a list of failure codes, and integer reaction ids with a map from
 * each id to its name.
 */
package com.lorvidor.eatmelon.promote.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    public enum LaunchSource {
        Normal,
        Background,
        Push
    }

    public enum ContentType {
        Video,
        Comment
    }

    public enum VideoAction {
        NextVideo,
        PreviousVideo,
        Notification,
        Favorite,
        Replay
    }

    public enum ShareChannel {
        WeChat,
        QQ
    }

    public enum PushTarget {
        NextVideo,
        Notification
    }

    public  enum PushChannel {
        UMeng,
        Xiaomi,
        Huawei,
        Getui
    }

    public enum InteractionType {
        IconClick,
        SwipeUp
    }

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass. The list is public,
     * non-final and mutable.
     */
    public static List<String> FAILURE_CODES = new ArrayList<String>(){{
        add("S0001");
        add("U0002");
    }};

    public static final Integer DEFAULT_ID = 1;

    /**
     * A null id; HashMap allows a null key, so REACTION_NAMES.get(null) returns "delete".
     */
    public static final Integer DELETE_REACTION = null;

    /**
     * new Integer makes distinct objects, so compare reaction ids with equals and never with ==.
     */
    public static final Integer AWESOME_REACTION = new Integer(1);

    public static final Integer LOL_REACTION = new Integer(2);

    public static final Integer SHOCKED_REACTION = new Integer(3);

    public static final Integer TERRIFIED_REACTION = new Integer(4);

    public static Map<Integer, String> REACTION_NAMES = new HashMap<Integer, String>() {{
        put(DELETE_REACTION, "delete");
        put(AWESOME_REACTION, "awesome");
        put(LOL_REACTION, "lol");
        put(SHOCKED_REACTION, "shocked");
        put(TERRIFIED_REACTION, "terrified");
    }};
}
