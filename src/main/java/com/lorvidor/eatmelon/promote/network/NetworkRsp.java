/*
 * Read-only envelope of a parsed reply: the message, a status code compared as a string (as with
 * T0001), the server time, and the typed data NetworkCommunicator decodes.
 */
package com.lorvidor.eatmelon.promote.network;

public class NetworkRsp<T> {

    private String msg;
    private String code;
    private Long time;
    private T data;

    public NetworkRsp(String msg, String code, Long time, T data) {
        this.msg = msg;
        this.code = code;
        this.time = time;
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public Long getTime() { return time; }

    public T getData() { return data; }
}
