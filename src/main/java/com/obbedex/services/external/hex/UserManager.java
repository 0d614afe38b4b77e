/*
 * Process-wide store of known users by uid, plus the current uid and the last saved login.
 * setUserInfo replaces any entry with the same uid and makes it current; LoginRecorder sets
 * currentUid without adding an entry, so getUserInfo for that uid can return null.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.data.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class UserManager {
    private static final UserManager instance = new UserManager();
    private final Map<Integer, UserInfo> users = new HashMap<>();
    int currentUid;
    private LoginInfo loginInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public int getCurrentUid() {
        return currentUid;
    }

    public UserInfo getUserInfo(int uid) {
        return users.get(uid);
    }

    public void setUserInfo(UserInfo userInfo) {
        users.put(userInfo.uid, userInfo);
        currentUid = userInfo.uid;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
