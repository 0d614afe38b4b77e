/*
 * Robolectric tests that drive the bind mobile screen end to end against an in-process
 * AccountServer over real HTTP. Each test opens BindMobileActivity with an intent carrying
 * bind_type, ticket and user_id, points ApiClient at the server, types and clicks, then checks the
 * toast, the result, or the page left on top. ApiClient answers on its own threads and posts to
 * the main looper, so await idles that looper in a loop until its condition holds.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.bean.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class BindMobileFragmentTest {
    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the server starts with one account, uid 1,
        // whose phone is 13900000001 and which has a password.
        server = new AccountServer(0, "13900000001:secret");
        // Makes uid 0 current and not bound before each test.
        UserManager.getInstance().setUserInfo(new UserInfo(0, false));
    }

    @After
    public void tearDown() {
        server.http.stop(0);
    }

    private static Intent intent(int bindType, String ticket, int userId) {
        // BindMobileActivity passes these extras on as the fragment's arguments.
        return new Intent().putExtra("bind_type", bindType).putExtra("ticket", ticket).putExtra("user_id", userId);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        // Set only after the activity is built, since ApiClient reads ResourceHelper.context,
        // which onCreate sets; the trailing slash lets it append paths such as bind.
        ApiClient.getInstance().host = "http://localhost:" + server.http.getAddress().getPort() + "/";
    }

    private <T extends View> T view(String name) {
        return activity.findViewById(ResourceHelper.getId("id", name));
    }

    private EditText input(int number) {
        // Each numbered row holds its own mumu_sdk_input_edittext, so the row is found first and
        // then the field inside it.
        return view("mumu_sdk_edittext_layout_" + number).findViewById(ResourceHelper.getId("id", "mumu_sdk_input_edittext"));
    }

    private View titleBar(int child) {
        // Children 0, 1 and 2 are back, title and close, in the order TitleBarView adds them.
        return this.<ViewGroup>view("mumu_sdk_feedback_title_bar_view").getChildAt(child);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String string(String name) {
        return activity.getString(ResourceHelper.getId("string", name));
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, before
     * failing; idling runs the callbacks posted by ApiClient and LoginThread.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail();
    }

    private String clickForToast(View view) throws InterruptedException {
        // Cleared first so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        view.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String submit(String phone, String captcha) throws InterruptedException {
        input(1).setText(phone);
        input(2).setText(captcha);
        // Fills phone and captcha, presses submit and returns the toast that follows.
        return clickForToast(view("mumu_sdk_input_button"));
    }

    @Test
    public void opensWithTitleHintAndSkipByBindType() {
        // Bind type 3 is expected to show the account safety title, an empty tip and the skip
        // option.
        open(intent(3, "t", 0));
        assertEquals(string("mumu_sdk_user_center_bind_mobile_for_account_safety"), text(titleBar(1)));
        assertEquals("", text(view("mumu_sdk_tip")));
        assertEquals(View.VISIBLE, view("mumu_sdk_sign_option").getVisibility());
        // Type 2 with the current user not bound expects the bind title, its hint and no skip
        // option.
        open(intent(2, "t", 0));
        assertEquals(string("mumu_sdk_user_center_input_bind_phone"), text(titleBar(1)));
        assertEquals(string("mumu_sdk_user_center_after_identify_bind_phone_hint"), text(view("mumu_sdk_tip")));
        assertEquals(View.GONE, view("mumu_sdk_sign_option").getVisibility());
        // Once the current user has a bound mobile, type 2 is expected to switch to the change
        // phone title and hint.
        UserManager.getInstance().setUserInfo(new UserInfo(5, true));
        open(intent(2, "t", 0));
        assertEquals(string("mumu_sdk_user_center_change_bind_phone"), text(titleBar(1)));
        assertEquals(string("mumu_sdk_user_center_after_identify_change_phone_hint"), text(view("mumu_sdk_tip")));
    }

    @Test
    public void submitIsEnabledOnlyWithBothInputs() {
        // Submit is expected to stay disabled until both phone and captcha have text.
        open(intent(1, "t", 0));
        assertEquals(string("mumu_sdk_user_center_input_bind_phone_hint"), text(view("mumu_sdk_tip")));
        View submit = view("mumu_sdk_input_button");
        assertFalse(submit.isEnabled());
        input(1).setText("13800000000");
        assertFalse(submit.isEnabled());
        input(2).setText("1234");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void emptyInputsShowTipsAndSendNothing() throws Exception {
        open(intent(1, "t", 0));
        // Empty phone, then empty captcha, each stop before any request, with their own tips.
        assertEquals(string("mumu_sdk_user_center_input_phone"), submit("", ""));
        assertEquals(string("mumu_sdk_login_error_captcha_null"), submit("13800000000", ""));
        // Gives any stray request time to toast; the count is 1 because clickForToast reset the
        // record before the second click, leaving only the captcha tip.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void captchaIsSentToTypedPhone() throws Exception {
        open(intent(1, "t", 0));
        // The SMS button sits in row 2, the captcha row.
        View sms = view("mumu_sdk_edittext_layout_2").findViewById(ResourceHelper.getId("id", "mumu_sdk_input_sms_btn"));
        // With no phone typed, the button's own empty check toasts and nothing is sent.
        assertEquals(string("mumu_sdk_user_center_input_phone"), clickForToast(sms));
        input(1).setText("13800000000");
        assertEquals(string("mumu_sdk_captcha_sent"), clickForToast(sms));
        // The server makes codes from 100000 to 999999, so each code has six digits.
        assertEquals(6, server.captchas.get("13800000000").length());
    }

    @Test
    public void loginBindShowsUserIdWithTipBySetPassword() throws Exception {
        open(intent(1, "t", 0));
        // Putting the code straight into the map skips the SMS step; the server compares the typed
        // code with this entry.
        server.captchas.put("13800000000", "1234");
        assertEquals("wrong captcha", submit("13800000000", "9999"));
        // Ticket t is new to the server and becomes account 2, without a password; the wrong-code
        // call above already created it, so the expected page shows uid 2 with the set password
        // tip.
        assertEquals(string("mumu_sdk_login_bind_psw_tips_after_bind_phone"), submit("13800000000", "1234"));
        assertEquals("2", text(top().getView()));
        assertEquals(1, top().getArguments().getInt("bind_type"));
        // Ticket u gets account 3, but phone 13900000001 already belongs to account 1, which has a
        // password, so the expected page shows uid 1 with the plain success tip.
        open(intent(4, "u", 1));
        server.captchas.put("13900000001", "1234");
        assertEquals(string("mumu_sdk_login_bind_success"), submit("13900000001", "1234"));
        assertEquals("1", text(top().getView()));
    }

    @Test
    public void wechatBindToAnotherAccountStartsFreshLogin() throws Exception {
        // user_id 9 differs from uid 1, which owns the phone; the flow is expected to end in that
        // login, as LoginThread does it.
        open(intent(4, "t", 9));
        server.captchas.put("13900000001", "1234");
        submit("13900000001", "1234");
        // LoginThread finishes the activity in a task it posts to the main looper, so the wait
        // idles until then.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, UserManager.getInstance().getCurrentUid());
        assertEquals("13900000001", UserManager.getInstance().getLoginInfo().getMobile());
    }

    @Test
    public void signedInBindThenRebindRefreshesUser() throws Exception {
        // Seeds a saved LoginInfo, whose mobile the rebind below is expected to update.
        UserManager.getInstance().saveLoginInfo(new LoginInfo());
        // Bind type 0 with ticket t is expected to bind 13800000000 to the new account 2, toast
        // success and finish.
        open(intent(0, "t", 0));
        server.captchas.put("13800000000", "1234");
        assertEquals(string("mumu_sdk_login_bind_success"), submit("13800000000", "1234"));
        assertTrue(activity.isFinishing());
        open(intent(2, "t", 0));
        // As in the first test, this title needs a current user with a bound mobile, so the bind
        // above is expected to have updated UserManager.
        assertEquals(string("mumu_sdk_user_center_change_bind_phone"), text(titleBar(1)));
        // A rebind needs a phone already bound on the server, which the bind above gave ticket t's
        // account.
        server.captchas.put("13800000002", "5678");
        assertEquals(string("mumu_sdk_login_bind_success"), submit("13800000002", "5678"));
        assertEquals("13800000002", UserManager.getInstance().getLoginInfo().getMobile());
    }

    @Test
    public void signedInBindErrorsStopLoadingAndToast() throws Exception {
        // A null ticket is expected to end in the generic unknown error tip, not a server message.
        open(intent(0, null, 0));
        assertEquals(string("mumu_sdk_upgrade_err_unknow_error"), submit("13800000000", "1234"));
        open(intent(0, "t", 0));
        server.captchas.put("13800000000", "1234");
        assertEquals("wrong captcha", submit("13800000000", "9999"));
        // After a failed reply the submit button is expected to be enabled again.
        assertTrue(view("mumu_sdk_input_button").isEnabled());
        // With the server stopped the connection is refused, and ApiClient reports the exception
        // text, which names ConnectException.
        server.http.stop(0);
        assertTrue(submit("13800000000", "1234").contains("ConnectException"));
        // The button is expected to show its bind label again, not the loading text.
        assertEquals(string("mumu_sdk_user_center_bind"), text(view("mumu_sdk_input_button")));
    }

    @Test
    public void skipByBindType() throws Exception {
        // Type 4 is expected to ask first; after OK, the skip reply for new ticket t, account 2
        // without a password, shows uid 2 and the bind phone and password tip.
        open(intent(4, "t", 0));
        view("mumu_sdk_sign_option").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("mumu_sdk_login_bind_phone_and_psw_tips"), clickForToast(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("2", text(top().getView()));
        // Type 1 is expected to skip without a dialog; ticket u becomes account 3.
        open(intent(1, "u", 0));
        assertEquals(string("mumu_sdk_login_bind_phone_and_psw_tips"), clickForToast(view("mumu_sdk_sign_option")));
        assertEquals("3", text(top().getView()));
        // Type 3 is expected to finish the activity on skip.
        open(intent(3, "t", 0));
        view("mumu_sdk_sign_option").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsByFlow() {
        open(intent(0, "t", 0));
        FragmentManager manager = activity.getFragmentManager();
        // Pushes a plain Fragment tagged AccountMobileFragment so the bind page has a page to
        // return to.
        manager.beginTransaction().replace(android.R.id.content, new Fragment(), "AccountMobileFragment")
                .addToBackStack("AccountMobileFragment").commit();
        Fragment bind = new BindMobileFragment();
        // FROM_TAG names the page this bind screen came from; the title bar's back button is
        // expected to return there.
        bind.setArguments(intent(2, "t", 0).putExtra(BaseFragment.FROM_TAG, "AccountMobileFragment").getExtras());
        manager.beginTransaction().replace(android.R.id.content, bind, "BindPhoneFragment").addToBackStack("BindPhoneFragment").commit();
        // Commits run later, so pending transactions are run before clicking.
        manager.executePendingTransactions();
        titleBar(0).performClick();
        manager.executePendingTransactions();
        assertEquals("AccountMobileFragment", top().getTag());
        // Pops back to the bind page so its layout back control can be tried.
        manager.popBackStackImmediate();
        // Unlike the title bar's back button, this control is expected to end the flow and finish
        // the activity.
        view("mumu_sdk_layout_back").performClick();
        manager.executePendingTransactions();
        assertTrue(activity.isFinishing());
        open(intent(1, "t", 0));
        // With bind type 1 the fragment is expected to handle back itself, so the activity stays
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeReportsCancelledLoginForLoginFlows() {
        open(intent(4, "t", 0));
        // Close in a login flow, type 4, is expected to finish with a result carrying the login
        // cancel message, as retLoginCancel sets it.
        titleBar(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(string("mumu_sdk_login_cancel"), shadowOf(activity).getResultIntent().getStringExtra("message"));
        // Type 3 is expected to finish without setting any result intent.
        open(intent(3, "t", 0));
        titleBar(2).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
