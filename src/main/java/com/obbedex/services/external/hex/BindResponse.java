/*
 * Reads the code and message every server reply carries; missing keys give code 0 and an empty
 * message, and ApiCallback counts code 0 as success.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

import java.io.Serializable;

public class BindResponse implements Serializable {
    private final int code;
    public final String message;

    public BindResponse(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
    }

    public int getCode() {
        return code;
    }
}
