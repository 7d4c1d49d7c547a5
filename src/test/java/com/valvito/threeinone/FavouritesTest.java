/*
 * Robolectric tests for the main screen's favourites page and the "me" page. Each test registers
 * and logs in a fresh account, creates rooms, plugs and scenes through `post` and `hook` calls to
 * `server`, and then drives the screens by taps, touches and lifecycle steps while checking what
 * the lists, grids, dialogs and toasts show. Every MainActivity is built from its own
 * ActivityController, kept in `mainScreens`. `away` and `back` pause and resume the latest one,
 * the way a user leaves it and returns, and `closeMain` tears all of them down after each test.
 * Views are found by the text they show, and each step waits with `await` until the screen catches
 * up.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.activity.EnterAddHomeActivity;
import com.valvito.threeinone.activity.GeneralAddDevWithActivity;
import com.valvito.threeinone.activity.GeneralAddQjWithActivity;
import com.valvito.threeinone.activity.GuideActivity;
import com.valvito.threeinone.activity.GuideLightActivity;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.ProblemReportActivity;
import com.valvito.threeinone.activity.control.EspControlActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.fragment.HomeFragment;
import com.valvito.threeinone.fragment.HomeWidgetGeneralTheFragment;
import com.valvito.threeinone.fragment.OurFragment;
import com.valvito.threeinone.model.HomeInfoModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs E1 to E7 (favourites, the first page of the main screen) and G1 to G4 (the "me" page). */
public class FavouritesTest extends AppTest {
    /**
     * Holds every main screen that `enter` builds, in order. `mainScreen` moves only the last one,
     * and `closeMainScreens` destroys and forgets all of them.
     */
    private final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();
    /**
     * Set by `longPress` and reused by `touch`, so the moves and the lift in `drag` carry the same
     * down time as the press and count as one gesture.
     */
    private long downTime;

    /**
     * Runs after each test. It undoes the system properties that g3 sets and sends the same
     * `notice` hook that e6 uses to hide the maintenance notice, so neither leaks into the next
     * test.
     */
    @After
    public void closeMain() throws Exception {
        closeMainScreens();
        System.clearProperty("standin.store.versionCode");
        System.clearProperty("standin.store.versionName");
        hook("notice");
    }

    /**
     * Destroys the kept main screens, oldest first, and empties the list.
     */
    private void closeMainScreens() {
        for (ActivityController<MainActivity> c : mainScreens) {
            try {
                // A screen that `logOutAndEnter` has already destroyed can throw here. That
                // exception is swallowed so the remaining screens still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        // Emptied so that `mainScreen` cannot hand an old controller to a test that runs after a
        // restart.
        mainScreens.clear();
    }

    // ---------------------------------------------------------------- E: favourites

    @Test
    public void e1FavouritesOfTheHomeAreShownOnTheirTabsAfterTheNextStart() throws Exception {
        String phone = register(newPhone(), "abc123");
        MainActivity main = enter(phone);
        provisionPlug(0x21, firstRoom(), "Desk lamp");
        scene("Good night", new JSONArray());
        refreshed(main);
        addFavourites(main, GeneralAddDevWithActivity.class, "Desk lamp");
        addFavourites(main, GeneralAddQjWithActivity.class, "Good night");

        // `restart` closes the main screens before the app restarts. The login screen is then
        // passed to `enter` with no credentials typed, so the test expects the app to get past
        // login on its own.
        restart();
        main = enter(startToLogin());
        assertShows(main, R.id.general_addagain_gv, "Desk lamp");
        // Choosing the second tab must hide the device grid and show the scenes list.
        tap(page(main), R.id.intelligent_title_rl2);
        assertFalse(page(main).findViewById(R.id.general_addagain_gv).isShown());
        assertShows(main, R.id.general_addqj_rv, "Good night");
    }

    @Test
    public void e2AddAndRemoveFavouriteDevicesRoomByRoom() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        int room = firstRoom();
        JSONObject study = post("/room/add", new JSONObject().put("cmd", 3551).put("modeID", 3)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId).put("roomName", "Study").put("roomType", 3));
        provisionPlug(0x21, room, "Desk lamp");
        provisionPlug(0x22, room, "Air cleaner");
        provisionPlug(0x21, study.getInt("roomId"), "Study lamp");
        refreshed(main);

        GeneralAddDevWithActivity add = (GeneralAddDevWithActivity) openAdder(main, true);
        ListView list = awaitValue("the first room's devices", () -> deviceList(add));
        // Desk lamp is ticked once and Air cleaner twice. The second tap unticks it, which is why
        // the final check expects only Desk lamp and Study lamp.
        tap(row(list, "Desk lamp"));
        tap(row(list, "Air cleaner"));
        tap(row(list, "Air cleaner"));
        // Opens the room picker. Clicking the Study cell at its child index switches the page to
        // that room's devices.
        click(add, R.id.general_arrow_ll);
        AdapterView<?> rooms = add.findViewById(R.id.h_editor_r_with_add_gv);
        View studyRoom = row(rooms, "Study");
        rooms.performItemClick(studyRoom, rooms.indexOfChild(studyRoom), 0);
        ListView studyList = awaitValue("the study's devices", () -> deviceList(add));
        // Waits for exactly "Study lamp", so a list still showing the first room's devices does
        // not pass.
        await("the study's devices", () -> texts(studyList).equals(List.of("Study lamp")));
        tap(row(studyList, "Study lamp"));
        // the screen as the system builds it again (the phone turned): the pages it restores keep their rooms
        GeneralAddDevWithActivity turned = recreate(add);
        await("the shown pages' devices", () -> turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getUserVisibleHint() && f.getView() != null)
                .allMatch(f -> ((ListView) f.getView().findViewById(R.id.r_d_editor_page_lv)).getCount() > 0));
        click(turned, R.id.layout_left_ll);
        back();
        assertShows(main, R.id.general_addagain_gv, "Desk lamp", "Study lamp");
    }

    @Test
    public void e3AddAndRemoveFavouriteScenes() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        scene("Good night", new JSONArray());
        scene("Cinema", new JSONArray());
        provisionPlug(0x21, firstRoom(), "Desk lamp");
        refreshed(main);

        View page = page(main);
        tap(page, R.id.intelligent_title_rl2);
        tap(page, R.id.layout_right_ll_with_add_general);
        // The main screen is paused and stopped before the scene picker is taken, matching how it
        // leaves the screen in `openAdder`.
        away();
        GeneralAddQjWithActivity add = next(GeneralAddQjWithActivity.class);
        RecyclerView scenes = add.findViewById(R.id.rv);
        await("the home's scenes", () -> texts(scenes).contains("Cinema"));
        // Same toggle as in e2: "Cinema" is ticked and then unticked, so only "Good night" should
        // come back.
        tap(row(scenes, "Good night"));
        tap(row(scenes, "Cinema"));
        tap(row(scenes, "Cinema"));
        click(add, R.id.layout_return_ll);
        back();
        assertShows(main, R.id.general_addqj_rv, "Good night");
    }

    @Test
    public void e4LongPressDragAndDeleteFavourites() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        int room = firstRoom();
        provisionPlug(0x21, room, "Desk lamp");
        provisionPlug(0x22, room, "Air cleaner");
        scene("Good night", new JSONArray());
        refreshed(main);
        addFavourites(main, GeneralAddDevWithActivity.class, "Desk lamp", "Air cleaner");
        addFavourites(main, GeneralAddQjWithActivity.class, "Good night");

        assertShows(main, R.id.general_addagain_gv, "Desk lamp", "Air cleaner");
        RecyclerView grid = page(main).findViewById(R.id.general_addagain_gv);
        View lamp = row(grid, "Desk lamp");
        // The cell's delete marker stays hidden until the cell is long-pressed.
        assertFalse(lamp.findViewById(R.id.general_dev_del).isShown());
        longPress(grid, lamp);
        assertTrue(lamp.findViewById(R.id.general_dev_del).isShown());
        // The drag goes 1.25 times the gap between the two cells. For example, with Desk lamp at
        // left 0 and Air cleaner at 200 the finger moves 250, past the cleaner's centre, so the
        // two swap.
        drag(grid, lamp, (row(grid, "Air cleaner").getLeft() - lamp.getLeft()) * 1.25f);
        // Leaving and returning shows whether the new order outlasts the page being shown again.
        away();
        back();
        assertShows(main, R.id.general_addagain_gv, "Air cleaner", "Desk lamp");
        grid = page(main).findViewById(R.id.general_addagain_gv);

        View cleaner = row(grid, "Air cleaner");
        longPress(grid, cleaner);
        // A 10-pixel drag is far less than one cell, so the held gesture ends in place before the
        // delete marker is tapped.
        drag(grid, cleaner, 10);
        tap(cleaner, R.id.general_dev_del);
        assertEquals(List.of("Desk lamp"), texts(grid));

        View page = page(main);
        tap(page, R.id.intelligent_title_rl2);
        RecyclerView scenes = page.findViewById(R.id.general_addqj_rv);
        // Scene rows are long-clicked directly rather than through touch events. Idling the main
        // looper lets the row show its remove control.
        assertTrue(row(scenes, "Good night").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        tap(row(scenes, "Good night"), R.id.general_qj_add);
        assertEquals(List.of(), texts(scenes));
        away();
        back();
        // Once the page shows its devices section again, the scenes list must still be empty and
        // the device tab must still hold Desk lamp.
        await("the page", () -> page(main).findViewById(R.id.have_dev_in_the_h).isShown());
        assertEquals(List.of(), texts(page(main).findViewById(R.id.general_addqj_rv)));
        tap(page(main), R.id.intelligent_title_rl1);
        assertShows(main, R.id.general_addagain_gv, "Desk lamp");
    }

    @Test
    public void e5OpenAFavouriteDeviceAndRunAFavouriteScene() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        String sn = provisionPlug(0x21, firstRoom(), "Desk lamp");
        // The scene action needs the device's `iId` and serial number, which are read back from
        // the server.
        int iId = standInDevice(sn).getInt("iId");
        scene("Lamp on", new JSONArray().put(new JSONObject().put("deviceId", iId).put("sn", sn).put("deviceType", 0x21)
                .put("remoteType", 0x21).put("iName", "Desk lamp").put("interval", 0)
                .put("actionContent", new JSONObject().put("conoff", 0))));
        refreshed(main);
        addFavourites(main, GeneralAddDevWithActivity.class, "Desk lamp");
        addFavourites(main, GeneralAddQjWithActivity.class, "Lamp on");

        assertShows(main, R.id.general_addagain_gv, "Desk lamp");
        View page = page(main);
        // Tapping the favourite's cell must start the device control screen.
        tap(row(page.findViewById(R.id.general_addagain_gv), "Desk lamp"), R.id.general_dev_fl);
        assertTrue(started(EspControlActivity.class));
        // Takes that start off Robolectric's queue of started activities, so it does not sit in
        // front of later starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();

        tap(page, R.id.intelligent_title_rl2);
        // The plug starts "off". Running the favourite scene must turn it "on".
        assertEquals("off", state(sn));
        tap(row(page.findViewById(R.id.general_addqj_rv), "Lamp on"));
        await("the lamp switched on", () -> "on".equals(state(sn)));
    }

    @Test
    public void e6MaintenanceNoticeShownForTheWindowTheServerHolds() throws Exception {
        // The window is 4 March 2031, 22:30 to 01:30 the next day, built in the default time zone.
        // The notice text must show the year and both times with the full-width colon.
        Calendar start = Calendar.getInstance();
        start.set(2031, Calendar.MARCH, 4, 22, 30);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 3);
        MainActivity main = enter(register(newPhone(), "abc123"));
        assertFalse(page(main).findViewById(R.id.attention_server_update).isShown());
        // Sends the window as epoch milliseconds. Switching to the "me" page and back makes the
        // favourites page show again and pick up the notice.
        hook("notice?start=" + start.getTimeInMillis() + "&end=" + end.getTimeInMillis());
        click(main, R.id.ll_page_our);
        click(main, R.id.ll_page_general);
        await("the notice", () -> page(main).findViewById(R.id.attention_server_update).isShown());
        String text = ((TextView) page(main).findViewById(R.id.attention_tv)).getText().toString();
        assertTrue(text, text.contains("2031") && text.contains("22：30") && text.contains("1：30"));

        // The `notice` hook without a window must hide the notice on the next return to the page.
        hook("notice");
        click(main, R.id.ll_page_our);
        click(main, R.id.ll_page_general);
        await("the notice hidden", () -> !page(main).findViewById(R.id.attention_server_update).isShown());
    }

    @Test
    public void e7AddADeviceShortcutOpensTheAddDeviceFlowInTheFirstRoom() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        View page = page(main);
        // The new account's home has no devices, and the rooms page must already list "Default"
        // before its first room is read.
        await("the home without devices", () -> page.findViewById(R.id.have_no_dev_the_h).isShown());
        await("the rooms", () -> texts(fragment(main, HomeFragment.class).getView()).contains("Default"));
        int room = firstRoom();
        tap(page, R.id.general_add_dev_with_ll);
        assertTrue(started(AddDeviceActivity.class));
        Intent add = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The add-device screen must receive the first room's id. A missing extra reads as 0 and
        // fails the check.
        assertEquals(room, add.getIntExtra("room_id", 0));
        // After the shortcut, the main screen's pager must be on its second page, index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    // ---------------------------------------------------------------- G: the "me" page

    @Test
    public void g1UserGuideOpensTheChosenPage() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        tap(me(main), R.id.do_guide);
        GuideActivity guide = next(GuideActivity.class);
        RecyclerView list = guide.findViewById(R.id.guide_re);
        await("the guide", () -> texts(list).contains("How to add a Wi-Fi plug"));
        // The guide must show exactly these entries, in this order.
        assertEquals(List.of("Adding devices", "How to add an IR hub", "How to add a Wi-Fi plug", "Remotes",
                "How to learn a key"), texts(list));
        tap(row(list, "How to add a Wi-Fi plug"));
        GuideLightActivity page = next(GuideLightActivity.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains("How to add a Wi-Fi plug"));
        WebView web = page.findViewById(R.id.guide_wv);
        // The chosen guide page must load the document with id 2 in English from `server`.
        assertEquals(server + "/document/page?id=2&lang=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void g2ReportAProblemRefusesAnEmptyTextAndSendsTheReport() throws Exception {
        String phone = register(newPhone(), "abc123");
        MainActivity main = enter(phone);
        tap(me(main), R.id.rl_problem_report);
        ProblemReportActivity report = next(ProblemReportActivity.class);
        // An empty report is refused with the `report_input_p` toast.
        click(report, R.id.btn_submit);
        assertEquals(string(R.string.report_input_p), toast());
        type(report, R.id.ed_report_content, "The lamp does not switch off");
        // An invalid contact is refused with `lookup_input_p`. The feedback the server has
        // received must not contain this account's phone, which shows that nothing was sent.
        type(report, R.id.ed_contacts, "not a contact");
        click(report, R.id.btn_submit);
        assertEquals(string(R.string.lookup_input_p), toast());
        assertFalse(feedback().contains(phone));

        type(report, R.id.ed_contacts, "me@example.com");
        click(report, R.id.btn_submit);
        awaitToast(string(R.string.submit_success));
        assertTrue(report.isFinishing());
        // The feedback is a JSON array. Its last element is taken as the report just sent.
        JSONArray sent = new JSONArray(feedback());
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        assertEquals(phone, last.getString("uName"));
        assertEquals("The lamp does not switch off", last.getString("content"));
        assertEquals("me@example.com", last.getString("contactInformation"));
    }

    @Test
    public void g3NewerVersionInTheStoreShowsTheUpdateDialogOnWifi() throws Exception {
        // The update dialog is expected on Wi-Fi. These properties make the store report version
        // code 2 with the name 1.1, and `closeMain` clears them.
        onWifi(true);
        System.setProperty("standin.store.versionCode", "2");
        System.setProperty("standin.store.versionName", "1.1");
        MainActivity main = enter(register(newPhone(), "abc123"));
        Dialog dialog = awaitValue("the update dialog", FavouritesTest::updateDialog);
        // The dialog's text must name version 1.1.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("可更新至V1.1"));
        tap(dialog.findViewById(R.id.update_version));
        assertFalse(dialog.isShowing());
        Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        View me = me(main);
        // The "me" page then marks a new version. Tapping the version row opens the dialog again,
        // which is closed with its close button.
        assertEquals(string(R.string.have_new_verion), ((TextView) me.findViewById(R.id.tv_version_status)).getText().toString());
        tap(me, R.id.rl_version);
        tap(updateDialog().findViewById(R.id.dialog_close));
    }

    @Test
    public void g4AccountNameAndAppVersion() throws Exception {
        String phone = register(newPhone(), "abc123");
        View me = me(enter(phone));
        assertEquals(phone, ((TextView) me.findViewById(R.id.tv_account)).getText().toString());
        // The "me" page must show the account's phone and the version name "v1.0".
        assertEquals("v1.0", ((TextView) me.findViewById(R.id.ver)).getText().toString());
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void atMostTwentyFavouriteDevices() throws Exception {
        MainActivity main = enter(register(newPhone(), "abc123"));
        int room = firstRoom();
        // Creates 21 plugs, one more than the favourites limit this test checks.
        for (int i = 1; i <= 21; i++) {
            plug(room, i);
        }
        refreshed(main);
        GeneralAddDevWithActivity add = (GeneralAddDevWithActivity) openAdder(main, true);
        ListView list = awaitValue("the room's devices", () -> deviceList(add));
        await("all devices", () -> list.getAdapter().getCount() == 21);
        // All 21 are tapped. Plugs 1 to 20 are accepted, and the 21st is refused with the
        // `general_lit` toast.
        for (int i = 1; i <= 21; i++) {
            tap(scrollTo(list, "Plug " + i));
        }
        assertEquals(string(R.string.general_lit), toast());
        // Unticking Plug 3 drops the count to 19, and ticking Plug 21 brings it back to 20. The
        // grid then holds 20 plugs in the order 1, 2, 4, and so on up to 21.
        tap(scrollTo(list, "Plug 3"));
        tap(scrollTo(list, "Plug 21"));
        click(add, R.id.layout_left_ll);
        back();
        await("the favourites", () -> page(main).findViewById(R.id.general_addagain_gv).isShown());
        RecyclerView grid = page(main).findViewById(R.id.general_addagain_gv);
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(List.of("Plug 1", "Plug 2", "Plug 4"), texts(grid).subList(0, 3));
    }

    @Test
    public void favouritesAreKeptPerUserAndPerHome() throws Exception {
        String first = register(newPhone(), "abc123");
        String second = register(newPhone(), "abc123");
        MainActivity main = enter(first);
        // The first user's id and home are saved before the second user logs in and changes
        // `SyroraInfo`.
        int owner = SyroraInfo.userId;
        int home = SyroraInfo.homeId;
        provisionPlug(0x21, firstRoom(), "Desk lamp");
        refreshed(main);
        addFavourites(main, GeneralAddDevWithActivity.class, "Desk lamp");
        // Gives the first user a second home with no rooms in the request. Leaving and returning
        // lets the main screen see it.
        post("/home/addList", new JSONObject().put("cmd", 2539).put("modeID", 2).put("uId", owner)
                .put("homeName", "Holiday flat").put("homeAddr", "").put("rooms", "[]"));
        away();
        back();

        switchHome(main, "Holiday flat");
        await("the home without devices", () -> page(main).findViewById(R.id.have_no_dev_the_h).isShown());
        // The new home gets its own plug but no favourites, so the page must show its "no
        // favourites" section.
        provisionPlug(0x21, firstRoom(), "Kettle");
        refreshed(main);
        await("no favourites in that home", () -> page(main).findViewById(R.id.general_nodev_ll).isShown());
        // Passing the saved id (an Integer, not a name) picks the home by `getHomeId`. The first
        // home's favourite must show again.
        switchHome(main, home);
        assertShows(main, R.id.general_addagain_gv, "Desk lamp");

        // the second user joins the first one's home and looks at it on the same phone
        MainActivity visitor = logOutAndEnter(main, second);
        // The server's QR time is needed to add the second user to the first user's home.
        JSONObject qr = post("/user/qrcodeTime", new JSONObject().put("cmd", 1516).put("modeID", 21));
        post("/home/addUserToHome", new JSONObject().put("cmd", 2536).put("modeID", 2).put("creatorId", owner)
                .put("uId", SyroraInfo.userId).put("homeId", home).put("uName", second).put("qrcodeTime", qr.getLong("time")));
        away();
        back();
        switchHome(visitor, home);
        // The second user sees the shared home, but the first user's favourites are not shown to
        // them.
        await("no favourites", () -> page(visitor).findViewById(R.id.general_nodev_ll).isShown());

        MainActivity again = logOutAndEnter(visitor, first);
        // After the first user logs back in, the page must return to the home they left, still
        // with their favourite.
        await("the first user's home", () -> SyroraInfo.homeId == home);
        assertShows(again, R.id.general_addagain_gv, "Desk lamp");
    }

    @Test
    public void noUpdateDialogWhenTheStoreHasNothingNewer() throws Exception {
        onWifi(true);
        MainActivity main = enter(register(newPhone(), "abc123"));
        View me = me(main);
        // With the store properties unset, no upgrade is flagged, and no dialog opens at start or
        // from the version row.
        assertFalse(SyroraInfo.needUpgrade);
        assertEquals(null, updateDialog());
        tap(me, R.id.rl_version);
        assertEquals(null, updateDialog());
    }

    // ---------------------------------------------------------------- helpers

    /** toMain, with the main screen's controller kept so that it pauses and resumes as a user leaves and returns. */
    private MainActivity enter(String phone) {
        // Logs in with the password that every `register` call in these tests uses.
        LoginMainActivity login = startToLogin();
        logIn(login, phone, "abc123");
        return enter(login);
    }

    /**
     * Waits for the home entry screen and presses the key on its first card. It then builds the
     * MainActivity from the intent that press starts, so its lifecycle is driven through the kept
     * controller.
     */
    private MainActivity enter(LoginMainActivity loggingIn) {
        await("the home entry screen", () -> started(EnterAddHomeActivity.class));
        EnterAddHomeActivity enter = next(EnterAddHomeActivity.class);
        RecyclerView cards = enter.findViewById(R.id.enter_and_add);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guide_add_h_the_key).performClick();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mainScreens.add(c);
        // Later helpers such as `firstRoom` and `scene` read `SyroraInfo.homeId`, so it must be
        // set before the screen is returned.
        await("the current home", () -> SyroraInfo.homeId != 0);
        return c.get();
    }

    /**
     * The most recently entered main screen. This throws if no screen has been entered yet.
     */
    private ActivityController<MainActivity> mainScreen() {
        return mainScreens.get(mainScreens.size() - 1);
    }

    private void away() {
        // Pauses and stops without destroying. `back` must follow before the screen is used again.
        mainScreen().pause().stop();
    }

    /** The user leaves the main screen and comes back to it once the home has devices. */
    private void refreshed(MainActivity main) {
        // The wait passes only once the page shows its devices section, so callers must have added
        // a device first.
        away();
        back();
        await("the home's devices", () -> page(main).findViewById(R.id.have_dev_in_the_h).isShown());
    }

    /** Waits for the page's list or grid to show these names, in this order. */
    private static void assertShows(MainActivity main, int id, String... names) {
        // Polls for up to 5 while the lists differ. On a timeout, `assertEquals` runs again so the
        // failure shows the expected and the shown names.
        try {
            await("the names", 5, () -> List.of(names).equals(texts(page(main).findViewById(id))));
        } catch (AssertionError e) {
            assertEquals(List.of(names), texts(page(main).findViewById(id)));
        }
    }

    /** Back on the main screen. */
    private void back() {
        // Restart and resume follow the stop in `away`. Idling runs the work the screen posts as
        // it comes back.
        mainScreen().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Me ▸ log out, and the other account logs in. */
    private MainActivity logOutAndEnter(MainActivity main, String phone) {
        // The logout leaves the main screen behind, so it is destroyed here. The new account's
        // main screen becomes the latest one in `mainScreens`.
        tap(me(main), R.id.btn_exit_logon);
        mainScreen().pause().stop().destroy();
        LoginMainActivity login = next(LoginMainActivity.class);
        logIn(login, phone, "abc123");
        return enter(login);
    }

    /** Picks a home (its id, or its name) in the title's home switcher, once the page has the home. */
    private void switchHome(MainActivity main, Object home) {
        // Each try opens the switcher and looks for the home. If the home is missing, the try
        // closes the dialog and returns false, so `await` tries again later.
        await("the home in the switcher", () -> {
            tap(page(main), R.id.layout_zhu_ll);
            Dialog dialog = ShadowDialog.getLatestDialog();
            AdapterView<?> homes = dialog.findViewById(R.id.gv);
            // Child index i is used as the adapter position, which holds only while the grid is
            // not scrolled.
            for (int i = 0; i < homes.getChildCount(); i++) {
                HomeInfoModel h = (HomeInfoModel) homes.getAdapter().getItem(i);
                // An id is matched by `equals` against `getHomeId`, and a name against the cell's
                // shown text.
                if (home.equals(h.getHomeId()) || texts(homes.getChildAt(i)).contains(home)) {
                    homes.performItemClick(homes.getChildAt(i), i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
            dialog.dismiss();
            return false;
        });
    }

    @Override
    protected void restart() {
        // The kept controllers belong to the app as it was, so they are destroyed and dropped
        // before it starts again.
        closeMainScreens();
        super.restart();
    }

    /** The page's "+" and the chooser's "device" or "scene": the screen for adding favourites. */
    private Activity openAdder(MainActivity main, boolean devices) {
        // The "+" opens a chooser dialog. The main screen is stopped before the chosen screen is
        // taken, as when the user leaves it.
        tap(page(main), R.id.page_general_add);
        tap(ShadowDialog.getLatestDialog().findViewById(devices ? R.id.add_general_dev : R.id.add_general_qj));
        away();
        return devices ? next(GeneralAddDevWithActivity.class) : next(GeneralAddQjWithActivity.class);
    }

    /** Ticks these favourites on the screen the page's "+" opens, then goes back. */
    private void addFavourites(MainActivity main, Class<? extends Activity> screen, String... names) {
        // The last name showing up is taken as the sign that the choices have loaded, so `names`
        // must not be empty.
        boolean devices = screen == GeneralAddDevWithActivity.class;
        Activity add = openAdder(main, devices);
        ViewGroup list = devices ? awaitValue("the devices", () -> deviceList((GeneralAddDevWithActivity) add))
                : add.findViewById(R.id.rv);
        await("the choices", () -> texts(list).contains(names[names.length - 1]));
        for (String name : names) {
            tap(row(list, name));
        }
        // Leaves the adder with system back and returns to the main screen, which picks up the new
        // favourites.
        add.onBackPressed();
        back();
    }

    private static View page(MainActivity main) {
        // The view of the favourites page fragment. `fragment` throws if the main screen has none.
        return fragment(main, GeneralFragment.class).getView();
    }

    /** The "me" page, from the bottom bar. */
    private static View me(MainActivity main) {
        // The bottom bar is clicked first, so the "me" page is the one shown when its view is
        // read.
        click(main, R.id.ll_page_our);
        return fragment(main, OurFragment.class).getView();
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of that type, or fails the test if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView deviceList(GeneralAddDevWithActivity add) {
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // Only the first visible room page that has a view is checked. Its list counts only
            // while it is shown and has rows, so `null` keeps `awaitValue` waiting.
            if (f instanceof HomeWidgetGeneralTheFragment && f.getUserVisibleHint() && f.getView() != null) {
                ListView list = f.getView().findViewById(R.id.r_d_editor_page_lv);
                return list.isShown() && list.getChildCount() > 0 ? list : null;
            }
        }
        return null;
    }

    private static <T> T awaitValue(String what, Callable<T> value) {
        // The one-element array lets the lambda keep the value it found. The result is the first
        // non-null value `value` returns.
        Object[] found = new Object[1];
        await(what, () -> (found[0] = value.call()) != null);
        return (T) found[0];
    }

    /** The child of a list or grid that shows this text. */
    private static View row(ViewGroup list, String text) {
        // Only rows laid out on screen are searched. Rows scrolled out of view are not found, so
        // long lists go through `scrollTo`.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Scrolls a list until the row with this text is on screen. */
    private static View scrollTo(ListView list, String text) {
        // Steps the selection down one row at a time, idling 20 ms so each step is laid out. It
        // checks at most as many times as the list has entries, and the last `row` call fails if
        // the text never appeared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list).contains(text)) {
                return row(list, text);
            }
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return row(list, text);
    }

    /** A finger held on a cell of the grid past the long-press time. */
    private void longPress(View grid, View cell) {
        // Presses at the cell's centre in the grid's coordinates. The one-second wait is longer
        // than Android's default long-press timeout.
        downTime = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The held finger moves dx to the side in four steps and lifts. */
    private void drag(View grid, View cell, float dx) {
        // The four moves go a quarter of dx each. With dx 100 the finger passes x+25, x+50, x+75
        // and x+100, then lifts at x+100.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        for (int i = 1; i <= 4; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x + dx, y);
    }

    private void touch(View grid, int action, float x, float y) {
        // Every event reuses `downTime`, so `longPress` must run before `drag` in the same
        // gesture. Each event is recycled after dispatch, and 50 ms of idling gives the grid time
        // to react.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    private static void tap(View view) {
        // Fails the test instead of clicking a view the user could not see.
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DialogUtil's update dialog, when it shows. */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The update dialog is recognised by its update button, among the dialogs that are
            // still showing.
            if (d.isShowing() && d.findViewById(R.id.update_version) != null) {
                return d;
            }
        }
        return null;
    }

    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi or mobile one for the code that checks it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static int firstRoom() throws Exception {
        JSONObject rooms = post("/home/queryRoomByHomeId", new JSONObject().put("cmd", 2537).put("modeID", 2)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId));
        // The reply's `roomes` field holds the rooms as a JSON string, which is parsed again. The
        // first entry is the home's first room.
        return new JSONArray(rooms.getString("roomes")).getJSONObject(0).getInt("roomId");
    }

    /** A Wi-Fi plug named "Plug n" (its own BSSID), registered as provisionPlug does. */
    private static void plug(int room, int n) throws Exception {
        // The BSSID ends in the user id and the room, each taken modulo 256, and then n, all as
        // two hex digits. For example, user 300, room 5 and plug 12 give 5c:cf:7e:2c:05:0c, so
        // each plug in a room gets its own BSSID.
        String sn = hook("pairing?bssid=" + String.format("5c:cf:7e:%02x:%02x:%02x", SyroraInfo.userId % 256, room % 256, n)
                + "&type=33").getString("iSn");
        post("/standin/esptouch", new JSONObject().put("ssid", "home"));
        // Registers the paired serial number in the room with the name "Plug n", which `scrollTo`
        // and the grid checks look for.
        post("/device/adv", new JSONObject().put("cmd", 5571).put("modeID", 5).put("uId", SyroraInfo.userId)
                .put("iSn", sn).put("homeId", SyroraInfo.homeId).put("roomId", room).put("deviceName", "Plug " + n));
    }

    /** A manual scene of the current home, as AddPlayActivity and EditSceneActivity add one (4551). */
    private static void scene(String name, JSONArray actions) throws Exception {
        JSONObject added = post("/scene/add", new JSONObject().put("cmd", 4551).put("modeID", 4)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId).put("sceneName", name).put("sceneType", 1)
                .put("sceneControlType", 0).put("sceneConditionType", 0).put("sceneSwitch", 0)
                .put("sceneActions", actions.toString()).put("sceneConditions", "[]").put("version", 1));
        // Any result other than 0 fails the test, with the whole reply as the message.
        assertEquals(added.toString(), 0, added.getInt("result"));
    }

    private static String state(String sn) throws Exception {
        // The device's `iState` is itself a JSON string. Its `state` field holds values such as
        // "off" and "on".
        return new JSONObject(standInDevice(sn).getString("iState")).getString("state");
    }

    private static String feedback() throws Exception {
        // Fetches everything the server has received as feedback, as raw text. g2 searches it for
        // text and also parses it as a JSON array.
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server + "/standin/feedback").build())
                .execute().body().string();
    }
}
