/*
 * Unchecked exception carrying a numeric error code, a message and an extra data string. The data
 * can be replaced later through setData, while the code and message stay as constructed.
 */
package com.dradator.shopcore.http.base;

public class ServerException extends RuntimeException {
    private int errCode;
    private String message;
    private String data;
    public ServerException(int errCode, String message, String data) {
        super(message);
        this.errCode = errCode;
        this.message = message;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
