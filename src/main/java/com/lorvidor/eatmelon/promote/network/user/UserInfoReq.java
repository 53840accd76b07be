/*
 * Declares no fields, so Gson serializes it as an empty JSON object.
 */
package com.lorvidor.eatmelon.promote.network.user;

public class UserInfoReq {
}
