/*
 * Mutable result of one post: success stays false and message stays empty until the transport sets
 * them.
 */
package com.qihoo.network;

public class NetworkResponse {

    private boolean success = false;
    private String message = "";

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
