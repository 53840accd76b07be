/*
 * Empty request body type; Gson turns an instance into an empty JSON object.
 */
package com.lorvidor.eatmelon.promote.network.agreement;

public class UserAgreementReq  {
}
