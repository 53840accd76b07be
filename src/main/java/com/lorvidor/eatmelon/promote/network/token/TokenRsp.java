/*
 * Read-only token holder with no setter or constructor, so token is only filled reflectively, as
 * by Gson.
 */
package com.lorvidor.eatmelon.promote.network.token;

public final class TokenRsp {
    private String token;

    public String getToken() {
        return token;
    }
}
