/*
 * Shows a phone-and-SMS-captcha form that binds a mobile number to an account, or lets the user
 * skip binding, and then routes the result to the next screen. onCreateView reads bind_type and
 * ticket from the arguments and uses bindType to set the title, hint and skip link. Text watchers
 * keep the submit button enabled only while both fields hold text. On submit, bind types 1 and 4
 * go through the ticket-based bindWithTicket call; every other type goes through bindMobile or
 * rebindMobile and then refreshes the stored user info. Login-style results reach handleBindResult
 * and showBindResultTip, while the account-center path and the back and close handling unwind
 * through navigateAfterBind.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * Implements FragmentBackHandler so the hardware back key is routed through handleBack instead of
 * the default behaviour.
 */
public class BindMobileFragment extends BaseInputFragment implements FragmentBackHandler {
    EditText phoneEdit;
    MuMuLoadingButton submitButton;
    EditText captchaEdit;
    /**
     * Selects the flow. It defaults to 2 when the fragment has no arguments and becomes 0 when the
     * bundle lacks the key, and 0 falls into the default branches of every switch here.
     */
    int bindType;
    /**
     * Read from the ticket argument and passed to every server call here; submitBindPhone shows an
     * unknown-error tip and stops when it is null.
     */
    String ticket;

    /**
     * Handles the reply to bindWithTicket and keeps the submitted phone, so the saved account and
     * the next screen use the number the user typed.
     */
    class BindResultCallback extends ApiCallback<LoginEnvelope> {
        final String phone;

        BindResultCallback(Activity activity, String phone) {
            super(activity);
            this.phone = phone;
        }

        @Override
        protected String handleVerify(LoginEnvelope envelope) {
            // Passes null for the name, whereas skipBindMobile passes the envelope's nick name.
            return LoginResultHelper.checkVerify(BindMobileFragment.this.getActivity(), null, envelope);
        }

        @Override
        public void onFinish(final LoginEnvelope envelope) {
            int code = envelope.getCode();
            // Codes 0, 2001 and 3001 count as finished binds even on this path; the posted work
            // repeats onSuccess's navigation and tip but skips saving and recording the account,
            // and any other code falls back to the base handling.
            if (code == 0 || code == 2001 || code == 3001) {
                ApiClient.post(new BindFinishRunnable(envelope));
            } else {
                super.onFinish(envelope);
            }
        }

        @Override
        public void onSuccess(final LoginEnvelope envelope) {
            // Records and saves the account under the typed phone, then navigates with isBindGuest
            // true; the tip uses skipBindPhone false, so which toast appears depends only on
            // envelope.setPsw.
            if (bindType == 4) {
                LoginStats.report("login_wechat_bind_success");
            }
            LoginRecorder.record(envelope);
            LoginResultHelper.saveAccount(BindMobileFragment.this.getActivity(), phone, envelope);
            handleBindResult(envelope, true, phone);
            showBindResultTip(false, envelope.setPsw);
        }

        @Override
        public void onError(int errorCode, String message) {
            // Resets the submit button and shows the server's message as a toast.
            submitButton.stopLoading();
            if (bindType == 4) {
                LoginStats.report("login_wechat_bind_fail");
            }
            ToastUtils.showMessage(BindMobileFragment.this.getActivity(), message);
        }

        /**
         * Captures the envelope so the finished-bind work can run later through ApiClient.post,
         * using the same phone as the enclosing callback.
         */
        class BindFinishRunnable implements Runnable {
            final LoginEnvelope result;

            BindFinishRunnable(LoginEnvelope result) {
                this.result = result;
            }

            @Override
            public void run() {
                if (bindType == 4) {
                    LoginStats.report("login_wechat_bind_success");
                }
                handleBindResult(result, true, phone);
                showBindResultTip(false, result.setPsw);
            }
        }
    }

    /**
     * Hands the envelope and phone to a LoginThread tied to this fragment; handleBindResult calls
     * this only from inside runOnUiThread.
     */
    private void startLoginThread(final LoginEnvelope envelope, String phone) {
        new LoginThread(BindMobileFragment.this, phone, envelope).start();
    }

    /**
     * Chooses between continuing login and opening UserIdFragment by comparing the user_id
     * argument with the envelope's uid. Example: bindType 4, isBindGuest true, argument 100 and
     * envelope uid 200 start the login thread; an envelope uid of 0 opens UserIdFragment with
     * user_id 100 instead.
     */
    private void handleBindResult(final LoginEnvelope envelope, boolean isBindGuest, final String phone) {
        int userId = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is absent, and a 0 here rules out the
            // login-thread branch.
            userId = bundle.getInt("user_id");
        }
        final int envelopeUserId = envelope.uid;
        // All five conditions must hold. skipBindMobile always passes isBindGuest false, so
        // skipping always lands in the UserIdFragment branch.
        if (bindType == 4 && isBindGuest && userId != 0 && envelopeUserId != 0 && userId != envelopeUserId) {
            LoginStats.report("login_wechat_success");
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoginThread(envelope, phone);
                }
            });
        } else {
            Fragment fragment = new UserIdFragment();
            bundle = new Bundle();
            // The bundle variable now points at a fresh bundle, so the fallback below uses the
            // userId value read from the arguments earlier.
            bundle.putSerializable("login_envelope", envelope);
            if (envelopeUserId != 0) {
                bundle.putInt("user_id", envelopeUserId);
            } else {
                bundle.putInt("user_id", userId);
            }
            bundle.putInt("bind_type", bindType);
            fragment.setArguments(bundle);
            entry(fragment, true, "UserIdFragment");
        }
    }

    /**
     * Account-center path: it binds or rebinds depending on whether the current user already has a
     * mobile, then refreshes the user info before navigating.
     */
    private void submitBindPhone(final String phone, final String captcha) {
        if (ticket == null) {
            ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_upgrade_err_unknow_error"));
            return;
        }
        // Loading is stopped only in the two error callbacks; on success the screen navigates away
        // instead.
        submitButton.showLoading();
        UserInfo currentUser = UserManager.getInstance().getUserInfo(UserManager.getInstance().getCurrentUid());
        // Evaluated once before the request, so the same value picks the endpoint and the tracked
        // event even if the refresh later changes the stored user.
        final boolean alreadyBind = currentUser != null && currentUser.isBindMobile();
        //如果已绑定手机号，则调用rebind接口。
        ApiCallback<BindResponse> bindMobileCallback = new ApiCallback<BindResponse>(getActivity()) {
            @Override
            public void onError(int errorCode, String message) {
                submitButton.stopLoading();
                ToastUtils.showMessage(BindMobileFragment.this.getActivity(), message);
            }

            @Override
            public void onSuccess(BindResponse data) {
                //修改玩家绑定手机号后，刷新当前用户信息
                ApiClient.getInstance().fetchUserInfo(1, new ApiCallback<UserInfoResponse>(BindMobileFragment.this.getActivity()) {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        // Stores the refreshed user, then patches the saved LoginInfo with the new
                        // nick name, the typed phone and the server's bind flag; when there is no
                        // LoginInfo, only the user info is updated.
                        UserManager.getInstance().setUserInfo(UserInfo.convert(response));
                        LoginInfo loginInfo = UserManager.getInstance().getLoginInfo();
                        if (loginInfo != null) {
                            loginInfo.setUsername(response.getNickName());
                            loginInfo.setMobile(phone);
                            loginInfo.setBindMobile(response.isBindMobile());
                            UserManager.getInstance().saveLoginInfo(loginInfo);
                        }
                        ToastUtils.showSuccessTip(ResourceHelper.getId("string", "mumu_sdk_login_bind_success"));
                        navigateAfterBind();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        submitButton.stopLoading();
                        ToastUtils.showMessage(BindMobileFragment.this.getActivity(), message);
                    }
                });

                // Runs once the refresh request has been issued, whether or not that refresh later
                // fails.
                PageStats.track("手机号码", (alreadyBind ? "手机号码-更改手机号码-成功" : "手机号码-绑定手机号码-成功"));
            }
        };

        if (alreadyBind) {
            //rebind
            ApiClient.getInstance().rebindMobile(phone, captcha, ticket, bindMobileCallback);
        } else {
            //bind
            ApiClient.getInstance().bindMobile(phone, captcha, ticket, bindMobileCallback);
        }
    }

    /**
     * Maps the two flags to a single toast. Skip with a password set gives the withhold tip, skip
     * without one gives the phone-and-password tip, bind with one gives the plain success tip, and
     * bind without one gives the set-password-after-bind tip.
     */
    private void showBindResultTip(final boolean skipBindPhone, final boolean settedPsw) {
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skipBindPhone || settedPsw) {
                    if (skipBindPhone) {
                        if (settedPsw) {
                            ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_login_bind_withhold_tips"));
                        } else {
                            ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_login_bind_phone_and_psw_tips"));
                        }
                    } else {
                        ToastUtils.showSuccessTip(ResourceHelper.getId("string", "mumu_sdk_login_bind_success"));
                    }
                } else {
                    ToastUtils.showSuccessTip(ResourceHelper.getId("string", "mumu_sdk_login_bind_psw_tips_after_bind_phone"));
                }
            }
        });
    }

    /**
     * Used for bind types 1 and 4; the reply goes to BindResultCallback, which carries the phone
     * for saving and navigation.
     */
    private void verifyAndBind(final String phone, final String captcha) {
        ApiClient.getInstance().bindWithTicket(ticket, phone, captcha, new BindResultCallback(getActivity(), phone));
    }

    /**
     * Checks the phone first and stops with a tip if it is empty. getCaptchaText shows its own
     * tip, so an empty captcha simply returns. Example: bindType 2 or 3 goes to submitBindPhone,
     * and bindType 1 or 4 goes to verifyAndBind.
     */
    private void onSubmitClick() {
        Editable editable = phoneEdit.getText();
        String phone = editable != null ? editable.toString() : null;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_user_center_input_phone"));
            return;
        }
        String captcha = getCaptchaText();
        if (TextUtils.isEmpty(captcha)) {
            return;
        }
        if (bindType != 1 && bindType != 4) {
            submitBindPhone(phone, captcha);
        } else {
            verifyAndBind(phone, captcha);
        }
    }

    /**
     * Returns the text even when it is empty so the caller decides whether to stop; the toast is
     * the only side effect.
     */
    private String getCaptchaText() {
        Editable editable = captchaEdit.getText();
        String captcha = editable != null ? editable.toString() : null;
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showTip(ResourceHelper.getId("string", "mumu_sdk_login_error_captcha_null"));
        }
        return captcha;
    }

    /**
     * Unwinds by bindType. Types 1 and 4 clear SignUpQuicklyFragment and pop SignInUpFragment, 2
     * pops AccountManageFragment, and 3 clears IdentifyUserFragment. Any other value, including 0
     * from a missing argument, clears BindPhoneFragment.
     */
    private void navigateAfterBind() {
        switch (bindType) {
            case 1:
            case 4:
                clear("SignUpQuicklyFragment");
                pop("SignInUpFragment");
                break;
            case 2:
                pop("AccountManageFragment");
                break;
            case 3:
                clear("IdentifyUserFragment");
                break;
            default:
                clear("BindPhoneFragment");
                break;
        }
    }

    /**
     * Called from both text watchers and once at the end of onCreateView, so the button starts
     * disabled unless both fields already hold text.
     */
    private void updateSubmitEnabled() {
        submitButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(captchaEdit.getText()));
    }

    /**
     * Asks the server to skip binding with only the ticket. Results go through handleBindResult
     * with isBindGuest false and a null phone, and the account is saved with an empty phone.
     */
    private void skipBindMobile() {
        ApiClient.getInstance().skipBindMobile(ticket, new ApiCallback<LoginEnvelope>(getActivity()) {
            @Override
            protected String handleVerify(LoginEnvelope data) {
                return LoginResultHelper.checkVerify(BindMobileFragment.this.getActivity(), data.nickName, data);
            }

            @Override
            public void onFinish(final LoginEnvelope envelope) {
                int code = envelope.getCode();
                // Uses the same finished codes as BindResultCallback.onFinish; the posted work
                // repeats navigation and the tip but not saving or recording.
                if (code == 0 || code == 2001 || code == 3001) {
                    ApiClient.post(new Runnable() {
                        @Override
                        public void run() {
                            handleBindResult(envelope, false, null);
                            showBindResultTip(true, envelope.setPsw);
                        }
                    });
                } else {
                    super.onFinish(envelope);
                }
            }

            @Override
            public void onSuccess(LoginEnvelope envelope) {
                LoginResultHelper.saveAccount(BindMobileFragment.this.mAc, "", envelope);
                LoginRecorder.record(envelope);
                handleBindResult(envelope, false, null);
                showBindResultTip(true, envelope.setPsw);
            }

            @Override
            public void onError(int errorCode, String message) {
                submitButton.stopLoading();
                ToastUtils.showMessage(BindMobileFragment.this.getActivity(), message);
            }
        });
    }

    /**
     * For bindType 2 opened with FROM_TAG AccountMobileFragment, pops back to that fragment; every
     * other case unwinds through navigateAfterBind. The empty-string default keeps equals from
     * being called on null when the tag is absent.
     */
    public void handleBack() {
        if (bindType == 2) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String fromTag = bundle.getString(BaseFragment.FROM_TAG, "");
                if (fromTag.equals("AccountMobileFragment")) {
                    pop("AccountMobileFragment");
                    return;
                }
            }
        }
        navigateAfterBind();
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        // Returning true marks the back press as consumed.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A null root from the base class aborts all setup below, leaving the fields unset.
        if (rootView == null) {
            return null;
        }
        // Fallback used only when the fragment has no arguments.
        bindType = 2;
        Bundle bundle = getArguments();
        if (bundle != null) {
            bindType = bundle.getInt("bind_type");
            ticket = bundle.getString("ticket");
        }
        initContentView(rootView, -1);
        setInputCount(2);
        initViews();
        TitleBarView titleBarView = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from closeWithCheckPayStatus stops the close. Otherwise bind types
                // 1 and 4 report a login cancel before the activity finishes.
                if (closeWithCheckPayStatus()) return;
                if (bindType == 1 || bindType == 4) {
                    retLoginCancel(getString(ResourceHelper.getId("string", "mumu_sdk_login_cancel")));
                }
                mAc.finish();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        int titleText;
        // Stays -1 whenever no case assigns it, which happens for bind type 3.
        int tipText = -1;
        switch (bindType) {
            case 2:
                // Type 2 picks change-phone or bind-phone text from the stored bind flag, the same
                // check submitBindPhone uses to choose rebind.
                UserInfo currentUser = UserManager.getInstance().getUserInfo(UserManager.getInstance().getCurrentUid());
                if (currentUser != null && currentUser.isBindMobile()) {
                    titleText = ResourceHelper.getId("string", "mumu_sdk_user_center_change_bind_phone");
                    tipText = ResourceHelper.getId("string", "mumu_sdk_user_center_after_identify_change_phone_hint");
                } else {
                    titleText = ResourceHelper.getId("string", "mumu_sdk_user_center_input_bind_phone");
                    tipText = ResourceHelper.getId("string", "mumu_sdk_user_center_after_identify_bind_phone_hint");
                }
                break;
            case 3:
                titleText = ResourceHelper.getId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety");
                break;
            default:
                titleText = ResourceHelper.getId("string", "mumu_sdk_user_center_input_bind_phone");
                tipText = ResourceHelper.getId("string", "mumu_sdk_user_center_input_bind_phone_hint");
                break;
        }
        rootView.findViewById(ResourceHelper.getId("id", "mumu_sdk_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        setTitleText(titleText);
        showTip();
        setTipText(tipText);
        //phone
        final MuMuEditTextLayout phoneLayout = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_edittext_layout_1"));
        phoneEdit = phoneLayout.findViewById(ResourceHelper.getId("id", "mumu_sdk_input_edittext"));
        phoneEdit.setHint(ResourceHelper.getId("string", "mumu_sdk_user_center_input_phone"));
        phoneLayout.setPhoneMode();
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence characters, int start, int before, int count) {
                updateSubmitEnabled();
            }
        });
        // On Samsung devices, each field requests a new layout whenever its focus changes.
        boolean isSamsungDevice = DeviceUtils.isSamsung();
        if (isSamsungDevice) {
            phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    phoneEdit.requestLayout();
                }
            });
        }
        //captcha
        final MuMuEditTextLayout captchaLayout = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_edittext_layout_2"));
        captchaEdit = captchaLayout.findViewById(ResourceHelper.getId("id", "mumu_sdk_input_edittext"));
        captchaEdit.setHint(ResourceHelper.getId("string", "mumu_sdk_login_captcha_hint"));
        captchaLayout.setCaptchaMode();
        captchaEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence characters, int start, int before, int count) {
                updateSubmitEnabled();
            }
        });
        if (isSamsungDevice) {
            captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaEdit.requestLayout();
                }
            });
        }
        MuMuCaptchaButton mSmsBtn = captchaLayout.findViewById(ResourceHelper.getId("id", "mumu_sdk_input_sms_btn"));
        // The SMS button is tied to phoneEdit and given the mobi_change string.
        mSmsBtn.attachPhoneInput(phoneEdit, "mobi_change");
        submitButton = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getId("string", "mumu_sdk_user_center_bind"));
        // Bind type 2 hides the skip option entirely.
        boolean hideSkipButton = bindType == 2;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        //change option
        TextView optionTextView = rootView.findViewById(ResourceHelper.getId("id", "mumu_sdk_sign_option"));
        optionTextView.setText(ResourceHelper.getId("string", "mumu_sdk_login_bind_withhold"));
        if (hideSkipButton) {
            optionTextView.setVisibility(View.GONE);
        } else {
            optionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 4 asks for confirmation before skipping and does nothing when no
                    // activity is available. Type 1 skips directly, type 3 closes, and any other
                    // value ignores the click.
                    if (bindType == 4) {
                        Activity topActivity = getActivityContext();
                        if (topActivity != null) {
                            DialogHelper.showConfirm(topActivity, ResourceHelper.getId("string", "mumu_sdk_wechat_skip_bind_mobile_warn"), new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    skipBindMobile();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    } else if (bindType == 1) {
                        skipBindMobile();
                    } else if (bindType == 3) {
                        close();
                    }
                }
            });
        }
        // Sets the initial enabled state, since no text change has fired yet.
        updateSubmitEnabled();
        // Tracks a page event each time the view is created.
        PageStats.track("手机号码", "手机号码-完成身份认证");
        return rootView;
    }
}
