/*
 * Holds the user's icon, read by Gson from the reply's "icon" field.
 */
package com.lorvidor.eatmelon.promote.network.user;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("icon")
    private String icon;

    public String getIcon() {
        return icon;
    }
}
