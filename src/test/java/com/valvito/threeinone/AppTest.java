package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import android.util.Base64;

import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.HeatBeatService;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.acp.AcpActivity;
import com.valvito.threeinone.activity.EnterAddHomeActivity;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.WelcomeActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLooked;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run: the stand-in cloud on a free port (one per class loader), the app started the
 * way Android starts it, and what a user does on its screens. The app's own code does the rest.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
    protected static final String server = "http://" + System.getProperty("syrora.server");
    private static final AtomicInteger accounts = new AtomicInteger((int) (System.currentTimeMillis() % 1000) * 1000);
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** A new process: the app's tap guard (GeneralTool.allowTouch) has seen no tap yet. */
    @Before
    public void newProcess() throws Exception {
        Field lastTouch = GeneralTool.class.getDeclaredField("lastTouch");
        lastTouch.setAccessible(true);
        lastTouch.setLong(null, -1);
    }

    @After
    public void stopApp() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        controllers.clear();
        // the process ends, and its heartbeat timer with it (else it keeps feeding the shared send queue)
        ServiceApi.getInstance().getService(HeatBeatService.class).stopHeatBeat();
        ServiceApi.getInstance().destroy();
        DataLooked.getDataLooked().deleteObservers();
        SyroraInfo.userId = 0;
        SyroraInfo.userNa = "";
        SyroraInfo.userPsd = "";
        SyroraInfo.homeId = 0;
        SyroraInfo.loginOutNor = false;
    }

    /** A new phone number for an account of this run. */
    protected static String newPhone() {
        return "139" + String.format("%08d", accounts.incrementAndGet());
    }

    /**
     * The launcher as Android starts it; the permission prompt, when the app shows one, answered as the
     * user answers it.
     */
    protected Activity launch(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        Intent ask = shadowOf(app).getNextStartedActivity();
        if (ask != null) {
            assertEquals(AcpActivity.class.getName(), ask.getComponent().getClassName());
            AcpActivity prompt = start(AcpActivity.class, ask);
            // the system's permission dialog
            shadowOf(app).getNextStartedActivity();
            String[] permissions = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
            if (grant) {
                shadowOf(app).grantPermissions(permissions);
            }
            int[] results = new int[permissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, permissions, results);
        }
        // the splash waits three seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }

    /** The app's process ends and starts again: its screens and services go, the Application starts anew. */
    protected void restart() {
        stopApp();
        // the old process's receivers end with it (Application.onCreate registers its own again)
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The app from its start to the login screen. */
    protected LoginMainActivity startToLogin() {
        launch(true);
        return next(LoginMainActivity.class);
    }

    /** Types the account on the login screen, ticks the agreement and taps "log in". */
    protected static void logIn(LoginMainActivity login, String user, String password) {
        type(login, R.id.login_et_user, user);
        type(login, R.id.login_et_psd, password);
        if (!((CheckBox) login.findViewById(R.id.user_agreement)).isChecked()) {
            click(login, R.id.user_agreement);
        }
        click(login, R.id.login_in);
    }

    /** Whether the app's next screen is of this type (not yet shown). */
    protected static boolean started(Class<?> type) {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** From the app's start to its main screen: log in, then the "enter" card. */
    protected MainActivity toMain(String phone, String password) {
        logIn(startToLogin(), phone, password);
        await("the home entry screen", () -> started(EnterAddHomeActivity.class));
        EnterAddHomeActivity enter = next(EnterAddHomeActivity.class);
        RecyclerView cards = enter.findViewById(R.id.enter_and_add);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guide_add_h_the_key).performClick();
        MainActivity main = next(MainActivity.class);
        // the home list arrives and the pages are set up for the current home
        await("the current home", () -> SyroraInfo.homeId != 0);
        return main;
    }

    /** Builds and shows an activity as Android would for this intent. */
    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        // screens the app has finished go, as Android destroys them
        for (ActivityController<?> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The activity as Android builds it again after a change such as the phone's turning. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A recreate(A activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                return (A) c.recreate().get();
            }
        }
        throw new AssertionError("not started: " + activity);
    }

    /** The activity the app started last, shown as Android would show it. */
    protected <A extends Activity> A next(Class<A> type) {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void await(String what, Callable<Boolean> condition) {
        await(what, 15, condition);
    }

    protected static void await(String what, int seconds, Callable<Boolean> condition) {
        await(what, seconds, Duration.ZERO, condition);
    }

    /** As await, with the app's clock moved on by step each round (its delayed steps happen meanwhile). */
    protected static void await(String what, int seconds, Duration step, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The text of the toast shown last (the app's toasts carry their own view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(toast()));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment now shown in the container of a fragment host. */
    protected static Fragment shown(FragmentActivity activity, int containerId) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The texts the screen shows, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A request as the app's library sends it, for setting up what a job needs before it starts. */
    protected static JSONObject post(String path, JSONObject data) throws Exception {
        Request request = new Request.Builder().url(server + path)
                .post(new FormBody.Builder().add("data", data.toString()).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** One of the stand-in's hooks for what a run can't do physically (see the README). */
    protected static JSONObject hook(String pathAndQuery) throws Exception {
        return new JSONObject(get(server + "/standin/" + pathAndQuery));
    }

    /** The stand-in's devices (hook "devices"): serial, type, home, state. */
    protected static JSONArray devices() throws Exception {
        return new JSONArray(get(server + "/standin/devices"));
    }

    /** What a GET of url answers. */
    protected static String get(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The stand-in's record of one device. */
    protected static JSONObject standInDevice(String sn) throws Exception {
        JSONArray all = devices();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("iSn").equals(sn)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no device " + sn);
    }

    /**
     * An IR hub of type 6 to 9 brought online in the current home and this room, for jobs that start with
     * one: the stand-in hub hears the provisioning payload laid out as AddIirTipDevFragment lays it out.
     * Returns its serial number.
     */
    protected static String provisionHub(int type, int roomId) throws Exception {
        int count = devices().length();
        String[] ip = SyroraInfo.ip.split("\\.");
        ByteBuffer payload = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        payload.put((byte) 0xaa).put((byte) 0);
        for (String part : ip) {
            payload.put((byte) Integer.parseInt(part));
        }
        payload.put((byte) type).put((byte) 0).putInt(SyroraInfo.homeId).putInt(SyroraInfo.userId)
                .putInt(SyroraInfo.port).putInt(roomId);
        new JniLoader().StartSmartConnection("home", "password1", Base64.encodeToString(payload.array(), Base64.DEFAULT));
        await("the hub online", () -> devices().length() > count);
        return devices().getJSONObject(count).getString("iSn");
    }

    /** A Wi-Fi plug (0x21) or air cleaner (0x22) paired (hook "pairing") and registered (5571) in this room. */
    protected static String provisionPlug(int type, int roomId, String name) throws Exception {
        String bssid = String.format("5c:cf:7f:%02x:%02x:%02x", accounts.get() % 256, type, roomId % 256);
        String sn = hook("pairing?bssid=" + bssid + "&type=" + type).getString("iSn");
        post("/standin/esptouch", new JSONObject().put("ssid", "home"));
        JSONObject added = post("/device/adv", new JSONObject().put("cmd", 5571).put("modeID", 5)
                .put("uId", SyroraInfo.userId).put("iSn", sn).put("homeId", SyroraInfo.homeId).put("roomId", roomId)
                .put("deviceName", name));
        assertEquals(added.toString(), 0, added.getInt("result"));
        return sn;
    }

    /** An account made on the stand-in the way registration makes it (1511, then 1512 with the code). */
    protected static String register(String phone, String password) throws Exception {
        post("/user/identifycode", new JSONObject().put("cmd", 1511).put("modeID", 21).put("uName", phone)
                .put("uCodeType", 0).put("uRegType", 3).put("uType", 0));
        JSONObject made = post("/user/resigste", new JSONObject().put("cmd", 1512).put("modeID", 21)
                .put("uName", phone).put("uPassword", password).put("uRegType", 3)
                .put("checkCode", hook("code?account=" + phone).getInt("code")).put("uType", 0));
        assertTrue(made.toString(), made.getInt("result") == 0);
        return phone;
    }
}
