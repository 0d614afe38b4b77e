/*
 * Input row that switches its field between phone and captcha entry: phone mode takes phone keys
 * and hides the SMS button, captcha mode takes digits and shows it.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuEditTextLayout extends LinearLayout {
    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhoneMode() {
        setMode(InputType.TYPE_CLASS_PHONE, GONE);
    }

    public void setCaptchaMode() {
        setMode(InputType.TYPE_CLASS_NUMBER, VISIBLE);
    }

    private void setMode(int inputType, int captchaButtonVisibility) {
        // Both ids are looked up among this row's own children, so the row must contain them;
        // otherwise findViewById gives null and the call throws.
        this.<EditText>findViewById(ResourceHelper.getId("id", "mumu_sdk_input_edittext")).setInputType(inputType);
        findViewById(ResourceHelper.getId("id", "mumu_sdk_input_sms_btn")).setVisibility(captchaButtonVisibility);
    }
}
