/*
 * Button that asks the server to text a captcha to the number typed in a linked field.
 * attachPhoneInput sets the click listener; each click reads the field, stops with a tip if it is
 * empty, otherwise sends phone and type through ApiClient and toasts either the sent notice or the
 * error text.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.BindResponse;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ToastUtils;
import com.obbedex.services.util.ApiCallback;

public class MuMuCaptchaButton extends Button {
    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPhoneInput(final EditText phoneInput, final String type) {
        setOnClickListener(v -> {
            String phone = phoneInput.getText().toString();
            // Only an empty field is stopped; a field of spaces is sent as it is.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_user_center_input_phone"));
                return;
            }
            ApiClient.getInstance().sendCaptcha(phone, type, new ApiCallback<BindResponse>(null) {
                @Override
                public void onSuccess(BindResponse data) {
                    ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_captcha_sent"));
                }

                @Override
                public void onError(int errorCode, String message) {
                    // message is the server's text, or the exception text when the failure is
                    // local with code -1.
                    ToastUtils.showMessage(null, message);
                }
            });
        });
    }
}
