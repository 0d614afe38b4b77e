/*
 * Mobile-bound flag of one user, stored by uid in UserManager; convert copies uid and flag from a
 * user info reply.
 */
package com.obbedex.services.external.hex;

public class UserInfo {
    final int uid;
    private final boolean bindMobile;

    UserInfo(int uid, boolean bindMobile) {
        this.uid = uid;
        this.bindMobile = bindMobile;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public static UserInfo convert(UserInfoResponse response) {
        return new UserInfo(response.uid, response.isBindMobile());
    }
}
