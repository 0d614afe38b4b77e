/*
 * Login reply: uid, nickname and whether a password is set, defaulting to 0, empty and false;
 * being Serializable, it can travel as an Intent extra.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

public class LoginEnvelope extends BindResponse {
    public final int uid;
    public final String nickName;
    public final boolean setPsw;

    public LoginEnvelope(JSONObject json) {
        super(json);
        uid = json.optInt("uid");
        nickName = json.optString("nickName");
        setPsw = json.optBoolean("setPsw");
    }
}
