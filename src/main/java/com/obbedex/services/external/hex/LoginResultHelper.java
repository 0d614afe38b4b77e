/*
 * Turns a login reply into an error message, or into the saved account.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.data.bean.LoginInfo;

public class LoginResultHelper {
    public static String checkVerify(Activity activity, String nickName, LoginEnvelope envelope) {
        // null means success, code 0; any other code returns the server's message.
        return envelope.getCode() == 0 ? null : envelope.message;
    }

    public static void saveAccount(Activity activity, String phone, LoginEnvelope envelope) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUsername(envelope.nickName);
        loginInfo.setMobile(phone);
        // An empty phone saves the account as not bound; a null phone throws NullPointerException
        // here.
        loginInfo.setBindMobile(!phone.isEmpty());
        UserManager.getInstance().saveLoginInfo(loginInfo);
    }
}
