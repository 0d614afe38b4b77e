/*
 * Reply to the user call: uid, nickname and whether a mobile is bound, defaulting to 0, empty and
 * false.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

public class UserInfoResponse extends BindResponse {
    final int uid;
    private final String nickName;
    private final boolean bindMobile;

    public UserInfoResponse(JSONObject json) {
        super(json);
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        bindMobile = json.optBoolean("bindMobile");
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }
}
