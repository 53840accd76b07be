/*
 * Declares no fields, so Gson serializes it as an empty JSON object.
 */
package com.lorvidor.eatmelon.promote.network.report;

public class ReportCateGoryReq {
    /* 无参数 */
}
