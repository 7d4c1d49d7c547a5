/*
 * Drives the app's account screens under Robolectric as a user would: starting and permissions,
 * login and automatic re-login, registration, password reset and change, logout, the policy pages
 * and leaving with back. Most tests register a fresh account first, move between screens by
 * clicking views and following started activities, and check the toasts, fields, cached user data
 * and the shared state in SyroraInfo and NetService. The private helpers at the end fetch a
 * verification code through hook and type it into the six code boxes, replay refused codes, and
 * turn the app's System.exit(0) into a SecurityException the test can catch.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.netservice.NetService;

import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.activity.EnterAddHomeActivity;
import com.valvito.threeinone.activity.GuideLightActivity;
import com.valvito.threeinone.activity.LoginForgetActivity2;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.RegisterActivity;
import com.valvito.threeinone.activity.ResetPasswordActivity;
import com.valvito.threeinone.activity.WelcomeActivity;
import com.valvito.threeinone.broadcast.ConnectBroadCast;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.LoginEvaluateFragment;
import com.valvito.threeinone.fragment.LoginEvaluateFragment1;
import com.valvito.threeinone.fragment.LoginForgetResetPsdFragment1;
import com.valvito.threeinone.fragment.RegisterFragment;
import com.valvito.threeinone.model.UserInfoModel;

import java.security.Permission;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs A1 to A8: the start, the account and the session. */
public class AccountTest extends AppTest {
    /**
     * The six code boxes in left-to-right order; enterCode writes the i-th character of a code
     * into the i-th box.
     */
    private static final int[] CODE_BOXES = {R.id.login_evaluate_et_zero, R.id.login_evaluate_et_one,
            R.id.login_evaluate_et_two, R.id.login_evaluate_et_three, R.id.login_evaluate_et_four, R.id.login_evaluate_et_five};

    @Test
    public void a1GrantedPermissionsLeadToTheLoginScreen() {
        LoginMainActivity login = startToLogin();
        assertTrue(login.findViewById(R.id.login_in).isShown());
    }

    @Test
    public void a1LeavingTheSplashStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // All six permissions are granted first, so the splash is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is torn down through its whole lifecycle right after back is pressed.
        splash.pause().stop().destroy();
        // Moves the main looper 3 seconds ahead so that anything the splash had posted would run;
        // nothing may be started after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void a1DeniedPermissionsEndTheApp() {
        // The start with false passed to launch must end in System.exit(0).
        assertEndsTheApp(() -> launch(false));
    }

    @Test
    public void a2LogInKeepsTheUserAndLogsInAgainOnTheNextStart() throws Exception {
        String phone = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();
        logIn(login, phone, "abc123");
        await("the home entry screen", () -> started(EnterAddHomeActivity.class));
        next(EnterAddHomeActivity.class);
        assertEquals(phone, SyroraInfo.userNa);
        assertNotEquals(0, SyroraInfo.userId);
        // The cache keeps a LinkedList of past logins under "use_info"; the last entry must be
        // this account, with its password.
        LinkedList<UserInfoModel> kept = (LinkedList<UserInfoModel>) ACache.get(login).getAsObject("use_info");
        assertEquals(phone, kept.getLast().getUser());
        assertEquals("abc123", kept.getLast().getUserPsd());
        // the heartbeat's first reply carries the server's time
        String before = SyroraInfo.timeInternet;
        await("the heartbeat's reply", 20, () -> !SyroraInfo.timeInternet.equals(before));

        // After the restart no credentials are typed; reaching the home entry screen shows the
        // kept login was used.
        restart();
        startToLogin();
        await("logged in by itself", () -> started(EnterAddHomeActivity.class));
        assertEquals(phone, SyroraInfo.userNa);
    }

    @Test
    public void mainScreenOpensWithItsFourPages() throws Exception {
        MainActivity main = toMain(register(newPhone(), "abc123"), "abc123");
        ViewPager pages = main.findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        // The ll_page_our tab selects index 3, the last of the four pages.
        click(main, R.id.ll_page_our);
        assertEquals(3, pages.getCurrentItem());
    }

    @Test
    public void a2RefusedLoginsStayOnTheScreen() throws Exception {
        String phone = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();

        // An unregistered number gets the unregister toast, then the registered number with a
        // wrong password gets login_error.
        logIn(login, newPhone(), "abc123");
        awaitToast(string(R.string.unregister));
        logIn(login, phone, "wrong99");
        awaitToast(string(R.string.login_error));

        type(login, R.id.login_et_user, "");
        click(login, R.id.login_in);
        awaitToast(string(R.string.login_user_input));

        type(login, R.id.login_et_user, phone);
        type(login, R.id.login_et_psd, "abc123");
        // This click leaves the agreement unaccepted, as the agree_privacy_hit toast then shows,
        // even though both fields are filled.
        click(login, R.id.user_agreement);
        click(login, R.id.login_in);
        awaitToast(string(R.string.agree_privacy_hit));
        assertFalse(login.isFinishing());
        // Peek rather than take, so nothing that was started is consumed; it must be null, as no
        // refused login may open a screen.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void a3RegisterHandsTheNewAccountToTheLoginScreen() throws Exception {
        LoginMainActivity login = startToLogin();
        click(login, R.id.user_agreement);
        click(login, R.id.login_register);
        RegisterActivity register = next(RegisterActivity.class);
        // outside mainland China an e-mail address is the account
        click(register, R.id.loginarea_na_ll);
        ListView areas = register.findViewById(R.id.login_area_lv);
        areas.performItemClick(areas.getChildAt(1), 1, 1);
        await("the register form", () -> shown(register, R.id.inflater_id_fl) instanceof RegisterFragment);
        assertEquals("Other countries and regions", text(register, R.id.login_area_na));
        // An e-mail account built from a fresh newPhone() value.
        String mail = "m" + newPhone() + "@example.com";
        type(register, R.id.login_register_user, mail);
        type(register, R.id.login_register_psd, "abc123");
        click(register, R.id.login_register_in);
        await("the code screen", () -> shown(register, R.id.inflater_id_fl) instanceof LoginEvaluateFragment);
        enterCode(register, code(mail));
        click(register, R.id.login_evaluate_ok);
        await("registered", register::isFinishing);

        // Robolectric does not deliver activity results by itself, so register's result code and
        // intent are handed to the login screen here; the login screen must then fill in both
        // fields from it.
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(mail, text(login, R.id.login_et_user));
        assertEquals("abc123", text(login, R.id.login_et_psd));
        click(login, R.id.login_in);
        await("logged in", () -> started(EnterAddHomeActivity.class));
    }

    @Test
    public void a3RefusedRegistrations() throws Exception {
        String taken = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();
        click(login, R.id.user_agreement);
        click(login, R.id.login_register);
        RegisterActivity register = next(RegisterActivity.class);
        // An account that is already registered must be refused with the hava_register toast.
        type(register, R.id.login_register_user, taken);
        type(register, R.id.login_register_psd, "abc123");
        click(register, R.id.login_register_in);
        awaitToast(string(R.string.hava_register));

        String phone = newPhone();
        type(register, R.id.login_register_user, phone);
        // Without this the second tap on login_register_in would come too soon after the first and
        // be dropped.
        waitASecond();
        click(register, R.id.login_register_in);
        await("the code screen", () -> shown(register, R.id.inflater_id_fl) instanceof LoginEvaluateFragment);
        refusedCodes(register, phone);
        assertFalse(register.isFinishing());
    }

    @Test
    public void a4ForgottenPasswordIsReplaced() throws Exception {
        String phone = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();
        click(login, R.id.login_forget_psd);
        LoginForgetActivity2 forget = next(LoginForgetActivity2.class);
        type(forget, R.id.login_forget_phonevalue, phone);
        click(forget, R.id.login_forget_tv);
        await("the code screen", () -> shown(forget, R.id.inflater_id_fl) instanceof LoginEvaluateFragment1);
        enterCode(forget, code(phone));
        click(forget, R.id.login_evaluate_ok);
        await("the new password screen", () -> shown(forget, R.id.inflater_id_fl) instanceof LoginForgetResetPsdFragment1);
        type(forget, R.id.login_forget_input, "new456");
        type(forget, R.id.login_forget_again, "new456");
        click(forget, R.id.login_forget_get);
        await("reset", forget::isFinishing);

        shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(phone, text(login, R.id.login_et_user));
        assertEquals("new456", text(login, R.id.login_et_psd));
        // After the reset the old password must be refused and only the new one accepted.
        logIn(login, phone, "abc123");
        awaitToast(string(R.string.login_error));
        logIn(login, phone, "new456");
        await("logged in", () -> started(EnterAddHomeActivity.class));
    }

    @Test
    public void a4RefusedResets() throws Exception {
        String phone = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();
        click(login, R.id.login_forget_psd);
        LoginForgetActivity2 forget = next(LoginForgetActivity2.class);
        type(forget, R.id.login_forget_phonevalue, newPhone());
        click(forget, R.id.login_forget_tv);
        awaitToast(string(R.string.unregister));

        type(forget, R.id.login_forget_phonevalue, phone);
        waitASecond();
        click(forget, R.id.login_forget_tv);
        await("the code screen", () -> shown(forget, R.id.inflater_id_fl) instanceof LoginEvaluateFragment1);
        refusedCodes(forget, phone);
        // After both refused codes the code screen is still the one shown.
        assertTrue(shown(forget, R.id.inflater_id_fl) instanceof LoginEvaluateFragment1);
    }

    @Test
    public void a5ChangePassword() throws Exception {
        String phone = register(newPhone(), "abc123");
        MainActivity main = toMain(phone, "abc123");
        click(main, R.id.ll_page_our);
        click(main, R.id.rl_revise_password);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        // A wrong old password must be refused with opsd_error and leave the screen open.
        type(reset, R.id.olde_password, "wrong99");
        type(reset, R.id.new_password, "new456");
        type(reset, R.id.new_agin_password, "new456");
        click(reset, R.id.btn_confirm);
        awaitToast(string(R.string.opsd_error));
        assertFalse(reset.isFinishing());

        type(reset, R.id.olde_password, "abc123");
        click(reset, R.id.btn_confirm);
        // Once the change is accepted the login screen opens with the new password filled in, and
        // that password alone logs in.
        await("the login screen", () -> started(LoginMainActivity.class));
        LoginMainActivity login = next(LoginMainActivity.class);
        assertEquals("new456", text(login, R.id.login_et_psd));
        click(login, R.id.login_in);
        await("logged in with the new password", () -> started(EnterAddHomeActivity.class));
    }

    @Test
    public void a6LogOutLeavesTheUserLoggedOut() throws Exception {
        String phone = register(newPhone(), "abc123");
        MainActivity main = toMain(phone, "abc123");
        click(main, R.id.ll_page_our);
        // The broadcast count before logout, so that only broadcasts sent after it are searched
        // for the disconnect.
        int before = broadcasts().size();
        click(main, R.id.btn_exit_logon);
        assertTrue(main.isFinishing());
        LoginMainActivity login = next(LoginMainActivity.class);
        assertEquals(phone, text(login, R.id.login_et_user));
        // the closed connection is reported, which stops the heartbeat
        await("the disconnect reported", () -> broadcasts().subList(before, broadcasts().size()).stream()
                .anyMatch(i -> ConnectBroadCast.TCP_DISCONNECT_ACTION.equals(i.getAction())));
        // the reconnect after a dropped connection is 3 s away; after logging out none comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A real-time wait as well, since idleFor only moves the main looper's clock, while
        // network threads run on wall-clock time.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(EnterAddHomeActivity.class));
        // After logout the connection stays closed and the user id is reset to 0.
        assertFalse(net().isAlive());
        assertEquals(0, SyroraInfo.userId);
    }

    @Test
    public void a7PrivacyPolicyAndUserAgreement() throws Exception {
        LoginMainActivity login = startToLogin();
        click(login, R.id.privacy_policy);
        GuideLightActivity policy = next(GuideLightActivity.class);
        String policyUrl = shadowOf((WebView) policy.findViewById(R.id.guide_wv)).getLastLoadedUrl();
        // Each page's URL must be the server address plus the page path, and fetching it must
        // return the page with the expected title.
        assertEquals(server + "/user/privacyPolicy_en", policyUrl);
        assertTrue(get(policyUrl).contains("<title>Privacy Policy</title>"));
        // The return button must finish the policy screen before the agreement is opened.
        click(policy, R.id.layout_return_ll);
        assertTrue(policy.isFinishing());
        click(login, R.id.user_potocol);
        GuideLightActivity agreement = next(GuideLightActivity.class);
        String agreementUrl = shadowOf((WebView) agreement.findViewById(R.id.guide_wv)).getLastLoadedUrl();
        assertEquals(server + "/user/userPotocol_en", agreementUrl);
        assertTrue(get(agreementUrl).contains("<title>User Agreement</title>"));
    }

    @Test
    public void a8BackTwiceLeavesTheApp() throws Exception {
        MainActivity main = toMain(register(newPhone(), "abc123"), "abc123");
        assertTrue(net().isAlive());
        // The first back only shows the return_app toast and keeps the main screen; the second
        // must call System.exit(0) and close the connection.
        back(main);
        awaitToast(string(R.string.return_app));
        assertFalse(main.isFinishing());
        assertEndsTheApp(() -> back(main));
        await("the connection closed", () -> !net().isAlive());
    }

    /** A wrong code (51), then the right one after it expired (52), each refused with its message. */
    private static void refusedCodes(Activity host, String phone) throws Exception {
        String code = code(phone);
        // Picks a code that surely differs from the real one: if the real code is 123456, 654321
        // is entered, otherwise 123456.
        enterCode(host, code.equals("123456") ? "654321" : "123456");
        click(host, R.id.login_evaluate_ok);
        awaitToast(string(R.string.evaluate_error));
        // Expires the real code, so entering it now must give evaluate_out instead of success.
        hook("expireCode?account=" + phone);
        enterCode(host, code);
        click(host, R.id.login_evaluate_ok);
        awaitToast(string(R.string.evaluate_out));
    }

    private static List<Intent> broadcasts() {
        // Every broadcast intent the application has sent so far, in order; the list only grows,
        // which lets callers slice off what came before.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** The step ends the app (System.exit(0)), caught here instead of ending the run. */
    private static void assertEndsTheApp(Runnable step) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so that only exit is blocked while the step runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns an exit into an exception whose message carries the status, e.g. "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // Reached only if the step returns normally; an AssertionError is not a
            // SecurityException, so it escapes the catch and fails the test.
            throw new AssertionError("the app went on");
        } catch (SecurityException e) {
            // A nonzero exit status fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the earlier manager even when the step fails, so later tests can exit and
            // use permissions as before.
            System.setSecurityManager(before);
        }
    }

    private static NetService net() {
        return ServiceApi.getInstance().getService(NetService.class);
    }

    private static void back(Activity activity) {
        // A down and an up event make a full key press, as the activity receives it from a real
        // key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs whatever the key handling posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the stand-in "sent" to this account. */
    private static String code(String account) throws Exception {
        // Asks hook for the code it holds for this account; the reply's "code" field is returned.
        return hook("code?account=" + account).getString("code");
    }

    /** Types a code into the six boxes of the code screen. */
    private static void enterCode(Activity activity, String code) {
        for (int i = 0; i < CODE_BOXES.length; i++) {
            // The code needs at least six characters, or substring throws for the missing
            // position.
            type(activity, CODE_BOXES[i], code.substring(i, i + 1));
        }
    }

    /** The user waits a second before tapping again (the app drops taps closer than that). */
    private static void waitASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or a subclass such as EditText, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
