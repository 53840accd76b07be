/*
 * Request body that serializes to a single pcid field preset to "upgrade".
 */
package com.lorvidor.eatmelon.promote.network.app;

import com.google.gson.annotations.SerializedName;

public class CheckLatestReq {

    @SerializedName(value = "pcid")
    private String pcId = "upgrade";
}
