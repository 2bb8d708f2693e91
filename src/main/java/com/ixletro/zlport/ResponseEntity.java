package com.ixletro.zlport;

/**
 * Result of a print job: code 200 for success, 404 when there is no printer or no template, and
 * the message shown to JS.
 */
public class ResponseEntity<T> {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
