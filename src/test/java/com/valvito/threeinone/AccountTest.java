package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.activity.EnterAddHomeActivity;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.UserInfoModel;

import java.security.Permission;
import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs A1 to A8: the start, the account and the session. */
public class AccountTest extends AppTest {

    @Test
    public void a1GrantedPermissionsLeadToTheLoginScreen() {
        LoginMainActivity login = startToLogin();
        assertTrue(login.findViewById(R.id.login_in).isShown());
    }

    @Test
    public void a1DeniedPermissionsEndTheApp() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            launch(false);
            throw new AssertionError("the app went on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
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
        LinkedList<UserInfoModel> kept = (LinkedList<UserInfoModel>) ACache.get(login).getAsObject("use_info");
        assertEquals(phone, kept.getLast().getUser());
        assertEquals("abc123", kept.getLast().getUserPsd());
        // the heartbeat's first reply carries the server's time
        String before = SyroraInfo.timeInternet;
        await("the heartbeat's reply", 20, () -> !SyroraInfo.timeInternet.equals(before));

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
        click(main, R.id.ll_page_our);
        assertEquals(3, pages.getCurrentItem());
        await("the current home", () -> SyroraInfo.homeId != 0);
    }

    @Test
    public void a2RefusedLoginsStayOnTheScreen() throws Exception {
        String phone = register(newPhone(), "abc123");
        LoginMainActivity login = startToLogin();

        logIn(login, newPhone(), "abc123");
        awaitToast(string(R.string.unregister));
        logIn(login, phone, "wrong99");
        awaitToast(string(R.string.login_error));

        type(login, R.id.login_et_user, "");
        click(login, R.id.login_in);
        awaitToast(string(R.string.login_user_input));

        type(login, R.id.login_et_user, phone);
        type(login, R.id.login_et_psd, "abc123");
        click(login, R.id.user_agreement);
        click(login, R.id.login_in);
        awaitToast(string(R.string.agree_privacy_hit));
        assertFalse(login.isFinishing());
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
