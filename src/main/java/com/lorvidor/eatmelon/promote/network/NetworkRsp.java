package com.lorvidor.eatmelon.promote.network;

public class NetworkRsp<T> {

    private String msg;
    private String code;
    private Long time;
    private T data;

    public NetworkRsp(String m, String c, Long t, T d) {
        msg = m;
        code = c;
        time = t;
        data = d;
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
