/*
 * Holds the username, mobile and mobile-bound flag of the last saved login; only the mobile can be
 * read back.
 */
package com.obbedex.services.data.bean;

public class LoginInfo {
    private String username;
    private String mobile;
    private boolean bindMobile;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }
}
