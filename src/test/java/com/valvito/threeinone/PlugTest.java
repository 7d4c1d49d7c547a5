/*
 * Drives the app under Robolectric through the Wi-Fi plug and air-cleaner screens and through the
 * firmware-update dialogs of plugs, cleaners and IR hubs, then checks each outcome both on screen
 * and in the device records read back with standInDevice. Each test first logs a fresh user in
 * through toHome, which fills the main and roomId fields that open, reopen and items rely on, and
 * then provisions its devices into that first room. open taps a row of the room list and pauses
 * the main screen; reopen resumes it and waits for the list to be fetched again before tapping.
 * Changes from outside the phone are injected with post and hook, and their effects are polled for
 * with await.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.control.EspControlActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirControlLiteActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C6, C9, C10, C11: the Wi-Fi plug and the air cleaner, and firmware updates. */
public class PlugTest extends AppTest {
    /**
     * Set by toHome; open, reopen and items search this screen's views, so toHome (or plugAtHome)
     * must run before them.
     */
    private MainActivity main;
    /**
     * Id of the home's first room as the server lists it; each test provisions its devices into
     * this room.
     */
    private int roomId;

    @Test
    public void c9PlugSwitchesAndKeepsItsCountdown() throws Exception {
        String sn = plugAtHome(0x21, "Desk plug");
        // One row proves the plug is listed before anything else talks to it.
        await("the row", () -> items().size() == 1);
        // another phone of the home switches it on: the screen asks for the plug's state (6563)
        post("/host/control", new JSONObject().put("cmd", 1166).put("modeID", 11).put("deviceType", 0x21)
                .put("deviceAction", "on").put("countdown", 0).put("sn", sn));
        // Waiting on the device record first keeps the screen check below from racing the state
        // change.
        await("the plug on", () -> "on".equals(state(sn).getString("state")));
        EspControlActivity plug = open("Desk plug", EspControlActivity.class);
        View screen = plug.getWindow().getDecorView();
        await("the screen on", () -> texts(screen).contains(string(R.string.to_do_on)));

        // The same button toggles the plug, so with the plug on, this tap turns it off.
        click(plug, R.id.add_iir_ok);
        await("the plug off", () -> "off".equals(state(sn).getString("state")));
        await("the screen off", () -> texts(screen).contains(string(R.string.to_do_off)));

        // Three seconds of countdown: the wheels are set to hours, minutes and seconds, and the
        // delay row then reads Delay 00:00:03.
        setCountdown(plug, "00", "00", "03");
        assertTrue(texts(screen).contains("Delay 00:00:03"));
        // With a countdown set, the tap is scheduled rather than applied: the screen flips to on
        // at once, while the record stays off until the three seconds pass.
        click(plug, R.id.add_iir_ok);
        await("the switch on", () -> texts(screen).contains(string(R.string.to_do_on)));
        assertEquals("the plug waits out the countdown", "off", state(sn).getString("state"));
        await("the plug on", () -> "on".equals(state(sn).getString("state")));

        // The title's left button leaves the screen; reopening it shows the countdown outlives the
        // screen that set it.
        click(plug, R.id.layout_left_ll);
        EspControlActivity again = reopen("Desk plug", EspControlActivity.class);
        assertTrue(texts(again.getWindow().getDecorView()).contains("Delay 00:00:03"));
    }

    @Test
    public void c10AirCleanerFollowsTapsAndPushes() throws Exception {
        String sn = plugAtHome(0x22, "Air cleaner");
        EspControlActivity acl = open("Air cleaner", EspControlActivity.class);
        View screen = acl.getWindow().getDecorView();
        // A reading of 35 on screen is the sign that the cleaner's state has arrived.
        await("online", () -> texts(screen).contains("35"));

        // Power first, then one step up the fan; the record must show speed 1 before the mode is
        // changed.
        click(acl, R.id.acl_do_power_ig);
        click(acl, R.id.acl_wind_vol_up);
        await("the fan at speed 1", () -> state(sn).getInt("speed") == 1);
        // The mode button moves the record to mode 1, the saving mode that the screen then names.
        click(acl, R.id.acl_do_mode_ig);
        await("saving mode", () -> state(sn).getInt("mode") == 1);
        assertEquals("on", state(sn).getString("state"));
        // the screen follows the cleaner's own report, which comes after the stand-in's state
        await("the screen updated", () -> texts(screen).contains(string(R.string.tv_wind_speed) + " 2")
                && texts(screen).contains(string(R.string.saving_mode)));

        // the cleaner reports new air readings by itself
        hook("air?sn=" + sn + "&pm25=80&co2=900&methanal=300&airQuality=2");
        // Both pushed values must appear without any tap, so the screen has to follow the
        // cleaner's own reports.
        await("the pushed readings", () -> texts(screen).contains("80") && texts(screen).contains("900"));

        // 01:02:05 is 3600 + 120 + 5 = 3725 seconds, the delay that the device record's iExtend
        // must hold.
        setCountdown(acl, "01", "02", "05");
        // the countdown is stored by a request of its own (5562): the list is fetched again once it is kept
        await("the countdown kept", () -> new JSONObject(standInDevice(sn).getString("iExtend")).getInt("delay") == 3725);
        click(acl, R.id.layout_left_ll);
        EspControlActivity again = reopen("Air cleaner", EspControlActivity.class);
        assertTrue(texts(again.getWindow().getDecorView()).contains("Delay 01:02:05"));
    }

    @Test
    public void c11PlugFirmwareUpdateIsHandedToThePlug() throws Exception {
        String sn = plugAtHome(0x21, "Desk plug");
        // The update server is made to offer a version one above the plug's own before the screen
        // opens, so the dialog comes up by itself.
        String version = newer(sn, "wifiplug");
        EspControlActivity plug = open("Desk plug", EspControlActivity.class);
        Dialog update = awaitDialog();
        List<String> shown = texts(update.getWindow().getDecorView());
        // The dialog's line is word11, then the new version, then word12, joined without spaces;
        // if the check fails, the shown texts are printed.
        assertTrue(shown.toString(), shown.contains(string(R.string.dev_editor_word11) + version + string(R.string.dev_editor_word12)));
        assertTrue(shown.contains(string(R.string.dev_editor_upgrade)));

        update.findViewById(R.id.dev_iir_editor_with_dialog_ok).performClick();
        // Confirming hands the update to the device, whose record then reports the new version.
        await("the plug on the new version", () -> version.equals(standInDevice(sn).getString("iVersion")));
        // the dialog gives the plug 30 s, then the screen closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(plug.isFinishing());
    }

    @Test
    public void c6HubFirmwareUpdateIsSentToTheHub() throws Exception {
        toHome();
        // An IR hub of type 7 in the first room; its row name comes from hubName.
        String sn = provisionHub(7, roomId);
        String version = newer(sn, "irplug");
        click(main, R.id.ll_page_home);
        open(hubName(sn), IirControlActivity.class);
        Dialog update = awaitDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains(
                string(R.string.dev_editor_word11) + version + string(R.string.dev_editor_word12)));
        update.findViewById(R.id.dev_iir_editor_with_dialog_ok).performClick();
        await("the hub on the new version", () -> version.equals(standInDevice(sn).getString("iVersion")));
        // Unlike the plug's screen, the hub's screen stays open: after 20 s of looper time, the
        // same dialog shows the success text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(texts(update.getWindow().getDecorView()).contains(string(R.string.dev_upgrade_ok)));
    }

    // ---------------------------------------------------------------- firmware versions

    @Test
    public void equalVersionsOfferNoUpgrade() throws Exception {
        toHome();
        String sn = provisionPlug(0x21, roomId, "Desk plug");
        String hub = provisionHub(8, roomId);
        click(main, R.id.ll_page_home);

        EspControlActivity plug = open("Desk plug", EspControlActivity.class);
        // settle gives any version reply a second to arrive, so the missing dialog below is not
        // just a reply still on its way.
        settle();
        assertFalse("no dialog on opening", versionDialogShown());
        Dialog menu = menu(plug);
        // With equal versions, the menu's update row shows no red dot.
        assertFalse(menu.findViewById(R.id.iir_dev_updata_with_reddot).isShown());
        Dialog update = updateRow(menu);
        List<String> shown = texts(update.getWindow().getDecorView());
        // With nothing newer, the row opens a dialog reading word2, the device's current version
        // and ver, and its OK button only closes it.
        assertTrue(shown.toString(), shown.contains(string(R.string.dev_editor_word2)
                + standInDevice(sn).getString("iVersion") + string(R.string.dev_editor_ver)));
        update.findViewById(R.id.dev_iir_editor_with_dialog_ok).performClick();
        assertFalse(update.isShowing());

        click(plug, R.id.layout_left_ll);
        // A type 8 hub opens a lighter page than the type 7 hub of c6.
        IirControlLiteActivity lite = reopen(hubName(hub), IirControlLiteActivity.class);
        click(lite, R.id.layout_right_ll);
        settle();
        assertFalse("no dialog on opening", versionDialogShown());
        // On the hub's page, the menu is the card in front of the stack, not a dialog, so front
        // finds its views.
        assertFalse(front(lite).findViewById(R.id.iir_dev_updata_with_reddot).isShown());
        front(lite).findViewById(R.id.dev_iir_editor_with_updata).performClick();
        shown = texts(awaitDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(string(R.string.dev_editor_word2)
                + standInDevice(hub).getString("iVersion") + string(R.string.dev_editor_ver)));
    }

    @Test
    public void newerVersionsMarkTheMenusAndUpgrade() throws Exception {
        toHome();
        String acl = provisionPlug(0x22, roomId, "Air cleaner");
        String hub = provisionHub(8, roomId);
        String version = newer(acl, "acl");
        click(main, R.id.ll_page_home);

        EspControlActivity cleaner = open("Air cleaner", EspControlActivity.class);
        // Because the version is newer, the upgrade dialog shows on opening; its return button
        // dismisses it so the menu can be reached.
        awaitDialog().findViewById(R.id.dev_iir_editor_with_return).performClick();
        Dialog menu = menu(cleaner);
        // The red dot stays on the update row after the dialog was dismissed.
        assertTrue(menu.findViewById(R.id.iir_dev_updata_with_reddot).isShown());
        Dialog update = updateRow(menu);
        assertTrue(texts(update.getWindow().getDecorView()).contains(string(R.string.dev_editor_upgrade)));
        update.findViewById(R.id.dev_iir_editor_with_dialog_ok).performClick();
        await("the cleaner on the new version", () -> version.equals(standInDevice(acl).getString("iVersion")));

        click(cleaner, R.id.layout_left_ll);
        IirControlLiteActivity lite = reopen(hubName(hub), IirControlLiteActivity.class);
        settle();
        // The newer hub version is offered only after the page has opened and settled, so the red
        // dot below must come from a check made after that.
        String hubVersion = newer(hub, "irplugLite");
        click(lite, R.id.layout_right_ll);
        View editor = front(lite);
        await("the red dot", () -> editor.findViewById(R.id.iir_dev_updata_with_reddot).isShown());
        editor.findViewById(R.id.dev_iir_editor_with_updata).performClick();
        update = awaitDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains(
                string(R.string.dev_editor_word11) + hubVersion + string(R.string.dev_editor_word12)));
        update.findViewById(R.id.dev_iir_editor_with_dialog_ok).performClick();
        await("the hub on the new version", () -> hubVersion.equals(standInDevice(hub).getString("iVersion")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Once the upgrade ends, the card in front is the hub page again, recognised by its
        // iir_link view.
        assertTrue("back on the hub's page", front(lite).findViewById(R.id.iir_link) != null);
    }

    // ---------------------------------------------------------------- offline

    @Test
    public void offlineDevicesRefuseControl() throws Exception {
        toHome();
        String plugSn = provisionPlug(0x21, roomId, "Desk plug");
        String aclSn = provisionPlug(0x22, roomId, "Air cleaner");
        // Both devices are reported offline before the rooms' page is shown, so their screens open
        // offline.
        hook("online?sn=" + plugSn + "&online=0");
        hook("online?sn=" + aclSn + "&online=0");
        click(main, R.id.ll_page_home);

        EspControlActivity plug = open("Desk plug", EspControlActivity.class);
        settle();
        click(plug, R.id.add_iir_ok);
        // A tap on an offline plug gives the dev_offline toast and leaves the switch showing off.
        awaitToast(string(R.string.dev_offline));
        assertTrue(texts(plug.getWindow().getDecorView()).contains(string(R.string.to_do_off)));

        click(plug, R.id.layout_left_ll);
        EspControlActivity acl = reopen("Air cleaner", EspControlActivity.class);
        settle();
        // Clears the plug's earlier toast, so awaitToast has to see a new one from the cleaner.
        ShadowToast.reset();
        click(acl, R.id.acl_do_power_ig);
        awaitToast(string(R.string.dev_offline));
        // The refused tap changes nothing in the record.
        assertEquals("off", state(aclSn).getString("state"));
        // back online, the cleaner reports its state and takes commands again
        hook("online?sn=" + aclSn + "&online=1");
        await("the readings", () -> texts(acl.getWindow().getDecorView()).contains("35"));
        click(acl, R.id.acl_do_power_ig);
        await("the cleaner on", () -> "on".equals(state(aclSn).getString("state")));
    }

    // ---------------------------------------------------------------- helpers

    /** The edit menu (the title's right button). */
    private static Dialog menu(Activity screen) {
        // The menu opens as a dialog; awaitDialog skips any loading dialog shown meanwhile.
        click(screen, R.id.layout_right_ll);
        return awaitDialog();
    }

    /** The menu's "Firmware update" row; returns the dialog it opens. */
    private static Dialog updateRow(Dialog menu) {
        menu.findViewById(R.id.dev_iir_editor_with_updata).performClick();
        // Right after the click, the menu may still be the latest dialog; the wait ends only once
        // a different dialog is showing.
        await("the version dialog", () -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Lets replies on their way arrive (a second). */
    private static void settle() {
        // The deadline is fixed on the wall clock before polling starts, so the call returns once
        // a second has passed, whatever the app does.
        long end = System.currentTimeMillis() + 1000;
        await("a second", () -> System.currentTimeMillis() > end);
    }

    /** Logs in to the main screen and finds the home's first room. */
    private void toHome() throws Exception {
        // A new phone number is registered with this password and then logged in with it to reach
        // the main screen.
        main = toMain(register(newPhone(), "abc123"), "abc123");
        // homeId stays 0 until the app has loaded the current home, and the room query below needs
        // it.
        await("the current home", () -> SyroraInfo.homeId != 0);
        JSONObject r = post("/home/queryRoomByHomeId", new JSONObject().put("cmd", 2537).put("modeID", 2)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId));
        // roomes comes back as a JSON string that holds an array, so it is parsed a second time;
        // index 0 is the first room.
        roomId = new JSONArray(r.getString("roomes")).getJSONObject(0).getInt("roomId");
    }

    /** A Wi-Fi device of this type in the first room, and the rooms' page shown. */
    private String plugAtHome(int type, String name) throws Exception {
        toHome();
        // The rooms' page tab is tapped only after provisioning.
        String sn = provisionPlug(type, roomId, name);
        click(main, R.id.ll_page_home);
        return sn;
    }

    /** Taps the row of the room's device list that shows this name; the main screen goes behind. */
    private <A extends Activity> A open(String name, Class<A> type) {
        // One-element arrays carry the found list and row out of the lambda, since the locals it
        // captures must be effectively final.
        ListView[] list = new ListView[1];
        int[] row = new int[1];
        await("the row " + name, () -> {
            for (ListView lv : lists(main.getWindow().getDecorView())) {
                // Only lists that are shown, and only rows already laid out as child views, are
                // searched; the child index is then used as the click position.
                for (int i = 0; lv.isShown() && i < lv.getChildCount(); i++) {
                    if (texts(lv.getChildAt(i)).contains(name)) {
                        list[0] = lv;
                        row[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        list[0].performItemClick(list[0].getChildAt(row[0]), row[0], 0);
        // Pausing main mirrors it going behind the new screen; reopen resumes it later.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return next(type);
    }

    /** Back on the main screen once the list has been fetched again, then the row tapped. */
    private <A extends Activity> A reopen(String name, Class<A> type) {
        // Snapshot of the adapter items before resuming; the wait below ends only when the items
        // no longer equal this list.
        List<Object> before = items();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        await("the list fetched again", () -> !items().equals(before));
        return open(name, type);
    }

    /**
     * Collects the adapter items of every list on the main screen, shown or not and laid out or
     * not, in tree order.
     */
    private List<Object> items() {
        List<Object> out = new ArrayList<>();
        for (ListView lv : lists(main.getWindow().getDecorView())) {
            for (int i = 0; i < lv.getCount(); i++) {
                out.add(lv.getItemAtPosition(i));
            }
        }
        return out;
    }

    /**
     * Depth-first search; a ListView is taken whole and not searched inside, so lists within its
     * rows are not collected.
     */
    private static List<ListView> lists(View v) {
        List<ListView> out = new ArrayList<>();
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The delay row, the wheels turned to this time and "OK". */
    private static void setCountdown(Activity screen, String h, String m, String s) {
        click(screen, R.id.delay_linearlayout);
        // The wheels are on the card that the delay row brings to the front.
        View page = front(screen);
        ((WheelView) page.findViewById(R.id.wheel1)).setCenterItem(h);
        ((WheelView) page.findViewById(R.id.wheel2)).setCenterItem(m);
        ((WheelView) page.findViewById(R.id.wheel3)).setCenterItem(s);
        page.findViewById(R.id.add_iir_ok).performClick();
        // A second of looper time lets the work posted by OK run before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The card in front on a card-stack screen. */
    private static View front(Activity screen) {
        ViewGroup cards = screen.findViewById(R.id.iir_kp_fl);
        // The last child is the card drawn on top; with no children, getChildAt(-1) gives null.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private static Dialog awaitDialog() {
        // Loading dialogs are skipped, so callers get the dialog with content rather than a
        // spinner over it.
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof DialogLoading));
        return ShadowDialog.getLatestDialog();
    }

    /** The update server's version of the product set one above the device's; returns it. */
    private static String newer(String sn, String product) throws Exception {
        // Raises the last dot-separated number: 1.0.7 gives 1.0.8 and 1.0.9 gives 1.0.10; with no
        // dot, the whole string is the number, so 7 gives 8.
        String v = standInDevice(sn).getString("iVersion");
        int dot = v.lastIndexOf('.') + 1;
        String next = v.substring(0, dot) + (Integer.parseInt(v.substring(dot)) + 1);
        // Offers next as the version for this product name; each test passes the name for its kind
        // of device.
        hook("update?product=" + product + "&version=" + next);
        return next;
    }

    private static String hubName(String sn) {
        // A hub's row name is IR hub plus the serial's last four characters, so a serial ending
        // 1234 shows as IR hub 1234; a serial shorter than four characters throws.
        return "IR hub " + sn.substring(sn.length() - 4);
    }

    private static boolean versionDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A version dialog is recognised by its OK button, so a dialog without that button counts
        // as none.
        return d != null && d.isShowing() && d.findViewById(R.id.dev_iir_editor_with_dialog_ok) != null;
    }

    private static JSONObject state(String sn) throws Exception {
        // iState is stored as a JSON string inside the device record, so it is parsed again.
        return new JSONObject(standInDevice(sn).getString("iState"));
    }
}
