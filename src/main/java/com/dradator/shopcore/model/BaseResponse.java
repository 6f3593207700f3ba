/*
 * Common shape of a server reply: a status code, a message and the server time, with success
 * judged from the status alone.
 */
package com.dradator.shopcore.model;

import com.dradator.shopcore.http.base.cache.ResSuccess;

import java.io.Serializable;

public class BaseResponse implements Serializable, ResSuccess {
    public int status = 0;
    public int bCode = 0;
    public String msg = "";

    public String server_time = "";

    public String getMsg() {
        return msg;
    }

    public String getServer_time() {
        return server_time;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean isSuccess() {
        // Both 0 and 200 count as success, and every other status is a failure.
        return status == 0 || status == 200;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The status is printed under the label msg_code, and bCode is left out.
        return "BaseResponse{" +
                "msg_code='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", server_time='" + server_time + '\'' +
                '}';
    }
}
