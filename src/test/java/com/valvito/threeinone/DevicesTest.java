/*
 * Drives the app through its device screens as a user would. Each test registers a fresh account
 * and sets up rooms and devices directly on the server over HTTP. It then taps through
 * MainActivity's home page, the add-device flow and the device pages, and checks what the screens
 * list against what the server records. Screens are reached through next() on the intent the app
 * started, and waits go through await because replies arrive on other threads. Server hooks set
 * what a run can't do physically, such as hub pairing, sensor readings or online state, and
 * favourites are read and written through the app's own cache.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.activity.AddEspPrivateActivity;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.activity.AddIirTipDevAgainActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.control.EspControlActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirControlLiteActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.AddDevFragment;
import com.valvito.threeinone.fragment.AddEspFragment;
import com.valvito.threeinone.fragment.HomeFragment;
import com.valvito.threeinone.fragment.HomeWidgetFragment;
import com.valvito.threeinone.fragment.esp.AddEspTipOneFragment;
import com.valvito.threeinone.fragment.iir.AddIirTipDevFragment;
import com.valvito.threeinone.fragment.iir.AddIirTipOneFragment;
import com.valvito.threeinone.fragment.iir.AddIirTipTwoFragment;
import com.valvito.threeinone.model.DeviceInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs C1 to C5, C7, C8 and C12: devices room by room, adding hubs, plugs and air cleaners, the hub's page. */
public class DevicesTest extends AppTest {
    /** Rows of the add-device list (AddDeviceFragment): an IR hub, the same kind for the telecom operator, an air cleaner. */
    private static final int ROW_ACL = 0, ROW_HUB = 1, ROW_HUB_TELECOM = 3;

    @Test
    public void c1RoomsListTheirDevicesAndOpenThemByType() throws Exception {
        // Each test starts from a newly registered account, so its home has one room until addRoom
        // adds more.
        MainActivity main = signedIn();
        int kitchen = addRoom("Kitchen");
        // The lite hub (type 8) sits in the default room and the plug in the kitchen, so each room
        // has one device to open.
        String lite = provisionHub(8, defaultRoom());
        provisionPlug(0x21, kitchen, "Kettle");
        // Two tabs, the default room and the kitchen; homePage leaves the first one picked.
        HomeFragment home = homePage(main, 2);

        open(main, lite);
        // started only peeks, so the control page is checked by type without being built.
        assertTrue(started(IirControlLiteActivity.class));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.moretab_indicator)).getChildAt(0);
        // Index 1 of the tab strip is the kitchen, the room added after the default one, as the
        // title check confirms.
        click(tabs.getChildAt(1));
        assertEquals("Kitchen", ((TextView) home.getView().findViewById(R.id.layout_title)).getText().toString());
        // The list reloads for the new room on its own, hence the wait.
        await("the kitchen's plug", () -> names(roomList(main)).equals(List.of("Kettle")));
        tapRow(roomList(main), 0);
        assertTrue(started(EspControlActivity.class));
    }

    @Test
    public void c2c4AnIrHubIsProvisionedNamedAndShownInItsRoom() throws Exception {
        MainActivity main = signedIn();
        int kitchen = addRoom("Kitchen");
        HomeFragment home = homePage(main, 2);
        // The kitchen is picked before "+", so the new hub is registered in it, as the roomId
        // check at the end shows.
        pickRoom(home, 1);
        AddDeviceActivity add = wifiStep(home, ROW_HUB);
        // A valid password moves on to the search screen; the hub that comes online for this row
        // is type 6.
        join(add, "password1");
        AddIirTipDevActivity found = next(AddIirTipDevActivity.class);
        assertTrue(shown(found, R.id.inflater_id_fl) instanceof AddIirTipDevFragment);

        ListView hubs = found.findViewById(R.id.r_d_editor_page_lv);
        await("the hub found", () -> names(hubs).size() == 1);
        JSONObject hub = standInDevice(((DeviceInfoModel) hubs.getAdapter().getItem(0)).getiSn());
        assertEquals(6, hub.getInt("iType"));
        assertEquals(SyroraInfo.homeId, hub.getInt("homeId"));
        tapRow(hubs, 0);
        assertTrue(shown(found, R.id.inflater_id_fl) instanceof AddDevFragment);
        // Two entries in the room grid: the default room and the kitchen.
        await("the rooms", () -> ((AdapterView<?>) found.findViewById(R.id.adddev_rna_gv)).getCount() == 2);
        type(found, R.id.adddev_na_et, "Living hub");
        // The title bar's right button saves the name.
        click(found, R.id.layout_right_ll);
        await("the hub saved", found::isFinishing);
        // The search screen has finished; its result is handed to the add screen, which then
        // finishes too.
        returnResult(found, add);
        assertTrue(add.isFinishing());

        // Resuming the main screen makes the room list reload from the server.
        backTo(main);
        await("the hub in the kitchen", () -> names(roomList(main)).equals(List.of("Living hub")));
        assertEquals(kitchen, ((DeviceInfoModel) roomList(main).getAdapter().getItem(0)).getRoomId());
    }

    @Test
    public void c2WhenNoHubComesOnlineTheRetryScreenStartsAnother() throws Exception {
        MainActivity main = signedIn();
        HomeFragment home = homePage(main, 1);
        // With pairing off on the server no hub comes online, so the app's own search runs out.
        hook("hubs?pairing=0");
        try {
            join(wifiStep(home, ROW_HUB), "password1");
            AddIirTipDevActivity looking = next(AddIirTipDevActivity.class);
            // the app's own 90 s countdown runs on a timer thread
            await("the retry screen", 100, () -> started(AddIirTipDevAgainActivity.class));
            AddIirTipDevAgainActivity again = next(AddIirTipDevAgainActivity.class);
            click(again, R.id.again_tv);
            // Again finishes the retry screen, and its result reaches the search screen as the
            // second attempt.
            returnResult(again, looking);
            // the results of later retry screens, each after its own 90 s, as the page is handed them:
            // the fourth attempt asks for the other pairing mode, and the attempt after it keeps its countdown
            Fragment page = shown(looking, R.id.inflater_id_fl);
            // Attempts three and four are fed straight to the page with request code 1 instead of
            // waiting 90 s each.
            for (int attempt = 3; attempt <= 4; attempt++) {
                page.onActivityResult(1, Activity.RESULT_OK, new Intent());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After the fourth attempt a dialog offers the other pairing mode, and OK accepts it.
            tapDialog(R.id.ok);
            page.onActivityResult(1, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            // The fifth attempt's countdown dialog is up, and the info panel shows while it runs.
            assertTrue("the countdown", ShadowDialog.getLatestDialog().isShowing());
            assertTrue(looking.findViewById(R.id.info_ll).isShown());
            // With pairing back on, one more result starts a search that does find the hub.
            hook("hubs?pairing=1");
            page.onActivityResult(1, Activity.RESULT_OK, new Intent());
            ListView hubs = looking.findViewById(R.id.r_d_editor_page_lv);
            await("the hub found", () -> names(hubs).size() == 1);
        } finally {
            // AppRunner starts the server once for the whole run, so pairing is turned back on
            // here even when the test fails.
            hook("hubs?pairing=1");
        }
    }

    @Test
    public void c3c4AnAirCleanerIsPairedRegisteredNamedAndPutInARoom() throws Exception {
        MainActivity main = signedIn();
        addRoom("Bedroom");
        HomeFragment home = homePage(main, 2);
        // The bssid ends in 22 and is built from the user id so each account pairs its own
        // cleaner; for user 1000 it is 5c:cf:7f:03:e8:22, since 1000/256 is 3 and 1000%256 is 232
        // (e8). Type 34 is 0x22.
        String sn = hook("pairing?bssid=5c:cf:7f:" + String.format("%02x:%02x:22", SyroraInfo.userId / 256 % 256, SyroraInfo.userId % 256)
                + "&type=34").getString("iSn");
        join(wifiStep(home, ROW_ACL), "password1");
        AddEspPrivateActivity found = next(AddEspPrivateActivity.class);

        ListView list = found.findViewById(R.id.r_d_editor_page_lv);
        // Pairing and registering take longer than the default 15 s wait.
        await("the air cleaner registered", 40, () -> names(list).size() == 1);
        assertEquals(sn, ((DeviceInfoModel) list.getAdapter().getItem(0)).getiSn());
        tapRow(list, 0);
        assertTrue(shown(found, R.id.inflater_id_fl) instanceof AddEspFragment);
        AdapterView<?> rooms = found.findViewById(R.id.adddev_rna_gv);
        await("the rooms", () -> rooms.getCount() == 2);
        // Row 1 of the room grid is the bedroom.
        tapRow(rooms, 1);
        type(found, R.id.adddev_na_et, "Bedroom air");
        click(found, R.id.layout_right_ll);
        await("the air cleaner saved", found::isFinishing);

        backTo(main);
        // The cleaner went into the bedroom, not the room shown, so that room is picked to see it.
        pickRoom(home, 1);
        await("the air cleaner in the bedroom", () -> names(roomList(main)).equals(List.of("Bedroom air")));
    }

    @Test
    public void c5TheHubPageShowsItsClimateAndItsRemotes() throws Exception {
        MainActivity main = signedIn();
        String sn = provisionHub(7, defaultRoom());
        // The hub's climate is set on the server before the page opens.
        hook("sensor?sn=" + sn + "&temperature=21.6&humidity=38");
        addRemote(sn, "Bedroom TV");
        homePage(main, 1);
        open(main, sn);
        IirControlActivity page = next(IirControlActivity.class);
        // 21.6 degrees shows as "21": the page drops the fraction rather than rounding it.
        await("the climate", () -> text(page, R.id.iir_tp_tv).equals("21") && text(page, R.id.iir_hy_tv).equals("38"));
        await("one remote", () -> text(page, R.id.iir_dev).equals("1"));
        click(page, R.id.iir_telecontroller);
        assertEquals(List.of("Bedroom TV"), texts(page.findViewById(R.id.iir_telecontroller_ll)));

        // A new reading while the page is open reaches it without reopening.
        hook("sensor?sn=" + sn + "&temperature=27.2&humidity=55");
        await("the hub's report", () -> text(page, R.id.iir_tp_tv).equals("27"));
        assertEquals("55", text(page, R.id.iir_hy_tv));
        // online: remotes can be added
        click(page, R.id.iir_search);
        // Online, getLlData holds five entries; where the hub is offline in
        // deletedAndOfflineHubsBehaveAsTheirPagesSay it holds four.
        assertEquals(5, page.getLlData().size());
    }

    @Test
    public void c7AHubIsRenamedAndMovedAndItsFavouriteFollows() throws Exception {
        MainActivity main = signedIn();
        addRoom("Den");
        String sn = provisionHub(6, defaultRoom());
        HomeFragment home = homePage(main, 2);
        // The hub is made a favourite through the app's cache, so the rename can be seen to reach
        // it.
        favourite(listed(main, sn));
        open(main, sn);
        IirControlActivity page = next(IirControlActivity.class);
        // The right button opens the editor, and its edit entry opens the name and room form.
        click(page, R.id.layout_right_ll);
        click(page, R.id.dev_iir_editor_with_editor_dev);
        AdapterView<?> rooms = page.findViewById(R.id.dev_iir_editor_with_gv);
        await("the rooms", () -> rooms.getCount() == 2);
        type(page, R.id.adddev_na_et, "Den hub");
        // Row 1 is the den.
        tapRow(rooms, 1);
        click(page, R.id.layout_right_ll);
        // moving a hub asks first
        tapDialog(R.id.ok);
        await("the hub saved", page::isFinishing);
        // The favourite kept in the cache carries the new name.
        assertEquals("Den hub", favourites().get(0).getiName());

        backTo(main);
        await("the first room without it", () -> names(roomList(main)).isEmpty());
        pickRoom(home, 1);
        await("the den with it", () -> names(roomList(main)).equals(List.of("Den hub")));
    }

    @Test
    public void c8AHubIsDeletedWithItsFavourite() throws Exception {
        MainActivity main = signedIn();
        String sn = provisionHub(7, defaultRoom());
        homePage(main, 1);
        favourite(listed(main, sn));
        open(main, sn);
        IirControlActivity page = next(IirControlActivity.class);
        click(page, R.id.layout_right_ll);
        click(page, R.id.dev_iir_editor_with_del_dev);
        // The delete confirmation has its own OK button id.
        tapDialog(R.id.dev_iir_editor_with_dialog_ok);
        await("the hub deleted", page::isFinishing);
        assertTrue(favourites().isEmpty());
        // The server still knows the hub but gives it no home (homeId 0).
        assertEquals(0, standInDevice(sn).getInt("homeId"));

        backTo(main);
        await("the room without it", () -> names(roomList(main)).isEmpty());
    }

    @Test
    public void c12APlugIsRenamedAndMovedAndAnAirCleanerDeleted() throws Exception {
        MainActivity main = signedIn();
        addRoom("Study");
        String plug = provisionPlug(0x21, defaultRoom(), "Lamp");
        // Both devices start in the default room; the plug is moved and the cleaner deleted.
        String cleaner = provisionPlug(0x22, defaultRoom(), "Purifier");
        HomeFragment home = homePage(main, 2);
        // Both become favourites, so the deletion can be seen to drop one and keep the other.
        favourite(listed(main, plug), listed(main, cleaner));

        open(main, plug);
        EspControlActivity page = next(EspControlActivity.class);
        click(page, R.id.layout_right_ll);
        // A plug's editor is a dialog, so its edit entry is tapped through tapDialog.
        tapDialog(R.id.dev_iir_editor_with_editor_dev1);
        AdapterView<?> rooms = page.findViewById(R.id.dev_iir_editor_with_gv);
        await("the rooms", () -> rooms.getCount() == 2);
        type(page, R.id.adddev_na_et, "Desk lamp");
        tapRow(rooms, 1);
        click(page, R.id.layout_right_ll);
        await("the plug saved", page::isFinishing);

        backTo(main);
        open(main, cleaner);
        EspControlActivity cleanerPage = next(EspControlActivity.class);
        click(cleanerPage, R.id.layout_right_ll);
        // Delete is another entry of the same dialog, with no confirmation after it.
        tapDialog(R.id.dev_iir_editor_with_del_dev);
        await("the air cleaner deleted", cleanerPage::isFinishing);
        // The renamed plug's favourite stays, with its new name.
        assertEquals(1, favourites().size());
        assertEquals("Desk lamp", favourites().get(0).getiName());

        backTo(main);
        await("the first room empty", () -> names(roomList(main)).isEmpty());
        pickRoom(home, 1);
        await("the study with the plug", () -> names(roomList(main)).equals(List.of("Desk lamp")));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aRoomListsAllItsDevicesPageByPageInOrder() throws Exception {
        MainActivity main = signedIn();
        List<Integer> ids = new ArrayList<>();
        // 21 plugs named Plug 01 to Plug 21; ids keeps their iId values in the same order.
        List<String> plugs = addPlugs(defaultRoom(), 21, ids);
        homePage(main, 1);
        // All 21 must show in name order, so every page the app loads has to be joined on.
        await("21 devices in order", () -> names(roomList(main)).equals(plugs));

        // ids.get(4) is Plug 05, deleted on the server directly as another member would delete it.
        JSONObject deleted = post("/irPlug/delete", new JSONObject().put("cmd", 5563).put("modeID", 5)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId).put("iId", ids.get(4)));
        assertEquals(0, deleted.getInt("result"));
        plugs.remove(4);
        // Back on the main screen the room reloads and must show the other 20 in order.
        backTo(main);
        await("20 devices", () -> names(roomList(main)).equals(plugs));
    }

    @Test
    public void theWifiStepChecksItsFieldsAndATelecomRowBringsItsHubOnline() throws Exception {
        MainActivity main = signedIn();
        HomeFragment home = homePage(main, 1);
        AddDeviceActivity add = wifiStep(home, ROW_HUB_TELECOM);
        // An empty password is refused with its own message.
        refused(add, "", R.string.p_input_pd);
        // Seven characters are too few.
        refused(add, "seven77", R.string.iir_add_psd);
        // %064d of 8 gives 64 characters (63 zeros and an 8), one too many.
        refused(add, String.format("%064d", 8), R.string.iir_add_psd);
        // A blank network name with a good password is refused with the input message.
        type(add, R.id.addiir_two_wifi, " ");
        refused(add, "password1", R.string.p_input);

        type(add, R.id.addiir_two_wifi, "home");
        // 63 characters pass.
        join(add, String.format("%063d", 8));
        AddIirTipDevActivity looking = next(AddIirTipDevActivity.class);
        // the operator's server is this machine's too when the setting is set
        ListView hubs = looking.findViewById(R.id.r_d_editor_page_lv);
        await("the hub found", () -> names(hubs).size() == 1);
        // A hub found from the telecom row is of type 7.
        assertEquals(7, standInDevice(((DeviceInfoModel) hubs.getAdapter().getItem(0)).getiSn()).getInt("iType"));
    }

    @Test
    public void deletedAndOfflineHubsBehaveAsTheirPagesSay() throws Exception {
        MainActivity main = signedIn();
        // Three hubs of types 6, 7 and 8, all in the default room.
        String gone = provisionHub(6, defaultRoom());
        String offline = provisionHub(7, defaultRoom());
        String lite = provisionHub(8, defaultRoom());
        homePage(main, 1);

        // deleted by another member while listed here: the page closes and the favourite goes
        favourite(listed(main, gone));
        // The delete goes to the server directly, so the app still lists the hub and holds its
        // favourite.
        assertEquals(0, post("/irPlug/delete", new JSONObject().put("cmd", 5563).put("modeID", 5).put("uId", SyroraInfo.userId)
                .put("homeId", SyroraInfo.homeId).put("iId", standInDevice(gone).getInt("iId"))).getInt("result"));
        open(main, gone);
        IirControlActivity gonePage = next(IirControlActivity.class);
        // On opening, the page learns the hub is gone, shows dev_del, finishes and drops the
        // favourite.
        awaitToast(string(R.string.dev_del));
        assertTrue(gonePage.isFinishing());
        assertTrue(favourites().isEmpty());

        // offline: the forwarded query says so, and no remote can be added
        hook("online?sn=" + offline + "&online=0");
        // Clears the earlier toast so the wait below matches the new one.
        ShadowToast.reset();
        open(main, offline);
        IirControlActivity page = next(IirControlActivity.class);
        awaitToast(string(R.string.dev_offline));
        ShadowToast.reset();
        click(page, R.id.iir_learn);
        // Learning on an offline hub is refused with the same toast.
        assertEquals(string(R.string.dev_offline), toast());
        assertEquals(4, page.getLlData().size());

        // the lite hub's online flag comes with its details (6563)
        hook("online?sn=" + lite + "&online=0");
        open(main, lite);
        IirControlLiteActivity litePage = next(IirControlLiteActivity.class);
        // The lite page has loaded once its remote count shows 0.
        await("its remotes", () -> text(litePage, R.id.iir_dev).equals("0"));
        ShadowToast.reset();
        click(litePage, R.id.iir_link);
        assertEquals(string(R.string.dev_offline), toast());
        assertEquals(4, litePage.getLlData().size());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity signedIn() throws Exception {
        // A new phone number with password abc123 is registered, then signed in through the
        // screens up to MainActivity.
        MainActivity main = toMain(register(newPhone(), "abc123"), "abc123");
        await("the current home", () -> SyroraInfo.homeId != 0);
        return main;
    }

    private static JSONArray rooms() throws Exception {
        JSONObject r = post("/home/queryRoomByHomeId", new JSONObject().put("cmd", 2537).put("modeID", 2)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId));
        // The server returns the rooms as a JSON string under "roomes", which is parsed again into
        // an array.
        return new JSONArray(r.getString("roomes"));
    }

    private static int defaultRoom() throws Exception {
        // The default room is the first one the server lists.
        return rooms().getJSONObject(0).getInt("roomId");
    }

    private static int addRoom(String name) throws Exception {
        // The app sees the new room only when it next loads its rooms.
        return post("/room/add", new JSONObject().put("cmd", 3551).put("modeID", 3).put("uId", SyroraInfo.userId)
                .put("homeId", SyroraInfo.homeId).put("roomName", name).put("roomType", 1)).getInt("roomId");
    }

    /** The bottom bar's "home" page, once it shows this many room tabs, at its first room. */
    private static HomeFragment homePage(MainActivity main, int rooms) {
        click(main, R.id.ll_page_home);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                // The tab strip shows one text per room, so this waits until the server's rooms
                // have arrived.
                await("the room tabs", () -> texts(f.getView().findViewById(R.id.moretab_indicator)).size() == rooms);
                // Room 0 is picked, so callers start from the default room.
                pickRoom((HomeFragment) f, 0);
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Opens the room grid from the title and picks a room. */
    private static void pickRoom(HomeFragment home, int index) {
        // The title opens the room grid.
        click(home.getView().findViewById(R.id.layout_title_ll));
        tapRow(home.getView().findViewById(R.id.h_editor_r_with_add_gv), index);
    }

    /** The device list of the room page now shown. */
    private static ListView roomList(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            // Room pages are child fragments of HomeFragment; other top-level fragments contribute
            // none.
            for (Fragment f : home instanceof HomeFragment ? home.getChildFragmentManager().getFragments() : List.<Fragment>of()) {
                // The page shown is the one whose user-visible hint is set and whose view exists.
                if (f instanceof HomeWidgetFragment && f.getUserVisibleHint() && f.getView() != null) {
                    return f.getView().findViewById(R.id.r_d_editor_page_lv);
                }
            }
        }
        throw new AssertionError("no room page shown");
    }

    /** The names a device list shows (none while it is hidden). */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A hidden list, or one without an adapter, gives no names, so a wait on names holds off
        // until it shows.
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((DeviceInfoModel) list.getAdapter().getItem(i)).getiName());
        }
        return out;
    }

    /** Taps the device with this serial number in the room shown. */
    private static void open(MainActivity main, String sn) {
        // once listed, the row is found in the list as it is now (a reload may have changed it meanwhile)
        String name = listed(main, sn).getiName();
        // The row is looked up by name in the current list.
        ListView list = roomList(main);
        tapRow(list, names(list).indexOf(name));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // The row is built from the adapter rather than taken from the list, so the tap does not
        // depend on which rows the list has laid out; the looper runs after so the click's work is
        // done.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button of the dialog shown last. */
    private static void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog is up, instead of tapping a closed one.
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(id));
    }

    /**
     * From the room shown, "+", a kind of device and its instructions to the Wi-Fi step, with the phone on
     * the network "home".
     */
    private AddDeviceActivity wifiStep(HomeFragment home, int row) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports the SSID in double quotes; the form must show it bare, as checked below.
        shadowOf(info).setSSID("\"home\"");
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The Wi-Fi connection and the GPS provider are set before the flow starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        click(home.getView().findViewById(R.id.layout_right_ll));
        AddDeviceActivity add = next(AddDeviceActivity.class);
        tapRow(add.findViewById(R.id.add_dev_lv), row);
        Fragment one = shown(add, R.id.inflater_id_fl);
        // The air cleaner row leads to the ESP instructions, the hub rows to the IR ones.
        assertEquals(row == ROW_ACL ? AddEspTipOneFragment.class : AddIirTipOneFragment.class, one.getClass());
        click(one.getView().findViewById(R.id.add_iir_ok));
        Fragment two = shown(add, R.id.inflater_id_fl);
        assertTrue(two instanceof AddIirTipTwoFragment);
        assertEquals("home", ((TextView) add.findViewById(R.id.addiir_two_wifi)).getText().toString());
        return add;
    }

    private static void refused(AddDeviceActivity add, String password, int message) {
        // Toasts are reset so an earlier identical toast cannot satisfy the wait.
        ShadowToast.reset();
        join(add, password);
        awaitToast(string(message));
        // No search screen was started.
        assertFalse(started(AddIirTipDevActivity.class));
    }

    /** The Wi-Fi step's password, and "next". */
    private static void join(AddDeviceActivity add, String password) {
        type(add, R.id.addiir_two_psd, password);
        click(shown(add, R.id.inflater_id_fl).getView().findViewById(R.id.add_iir_ok));
    }

    /** A finished activity's result reaches the activity that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        // Screens built by start() are not linked, so the finished one's result is delivered by
        // hand, with its intent as the request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The favourites of this home hold these devices. */
    private static void favourite(DeviceInfoModel... devices) {
        // The varargs go into an ArrayList, the type the cache call takes.
        ArrayList<DeviceInfoModel> list = new ArrayList<>(List.of(devices));
        new GeneralDevCache(ACache.get(RuntimeEnvironment.getApplication())).generalDevCache(list);
    }

    private static List<DeviceInfoModel> favourites() {
        GeneralDevCache cache = new GeneralDevCache(ACache.get(RuntimeEnvironment.getApplication()));
        cache.generalDevCache(new DeviceInfoModel(), 10);
        // The favourites are read back through the same cache class the app uses.
        return cache.getData();
    }

    /** A TV remote on the hub, as adding one (jobs D1 to D3) leaves it. */
    private static void addRemote(String sn, String name) throws Exception {
        // The remote is added on the server in the default room, against the hub's iId.
        JSONObject added = post("/irDevice/add", new JSONObject().put("cmd", 5565).put("modeID", 5).put("uId", SyroraInfo.userId)
                .put("homeId", SyroraInfo.homeId).put("roomId", defaultRoom()).put("iId", standInDevice(sn).getInt("iId"))
                .put("irDeviceName", name).put("irDeviceType", 0xFF3).put("irDeviceExtend", "{\"m_keyfile\":\"1\",\"device_id\":2}")
                .put("iSn", sn));
        assertEquals(0, added.getInt("result"));
    }

    /** n Wi-Fi plugs paired and registered in the room, named "Plug 01" on; returns their names and puts their ids in ids. */
    private static List<String> addPlugs(int roomId, int n, List<Integer> ids) throws Exception {
        List<String> names = new ArrayList<>();
        // The prefix is 5c, the user id in six hex digits, then 21; for user 1000 it is
        // 5c0003e821, so plug 1 pairs as 5c:00:03:e8:21:01, because the regex puts a colon after
        // each pair but the last.
        String prefix = String.format("5c%06x21", SyroraInfo.userId % 0x1000000);
        for (int i = 1; i <= n; i++) {
            hook("pairing?bssid=" + String.format("%s%02x", prefix, i).replaceAll("(..)(?!$)", "$1:") + "&type=33");
        }
        // One esptouch call covers every plug paired above.
        post("/standin/esptouch", new JSONObject().put("ssid", "home"));
        for (int i = 1; i <= n; i++) {
            names.add(String.format("Plug %02d", i));
            JSONObject added = post("/device/adv", new JSONObject().put("cmd", 5571).put("modeID", 5).put("uId", SyroraInfo.userId)
                    .put("iSn", String.format("%s%02x", prefix, i)).put("homeId", SyroraInfo.homeId).put("roomId", roomId)
                    .put("deviceName", names.get(i - 1)));
            assertEquals(0, added.getInt("result"));
            ids.add(added.getInt("iId"));
        }
        return names;
    }

    /** The device with this serial number as the room shown lists it. */
    private static DeviceInfoModel listed(MainActivity main, String sn) {
        // A one-slot array lets the lambda hand out the match.
        DeviceInfoModel[] found = new DeviceInfoModel[1];
        await("the device " + sn, () -> {
            ListView list = roomList(main);
            // A hidden list is skipped until a later round.
            for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
                if (((DeviceInfoModel) list.getAdapter().getItem(i)).getiSn().equals(sn)) {
                    found[0] = (DeviceInfoModel) list.getAdapter().getItem(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user comes back to an activity that another one covered. */
    private static void backTo(Activity activity) {
        // Pause then resume, as when a covering screen finishes; the resume makes the main screen
        // reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
