/*
 * Runs the IR hub's remote-control flows under Robolectric: adding remotes by matching, by area
 * search and by learning, then using, renaming and deleting them, plus the ranking of code files
 * and the failure paths of learning and downloading. Every test starts with openHub, which sets
 * the main, sn and roomId fields that the other helpers read. The hub's pages are cards stacked in
 * one frame, so top, tap, tapRow and tapItem act on the card in front, and until waits with the
 * app's clock running. Hub behaviour is driven with hook, server records are read with post, and
 * addRemote and learnedRemote build remotes through requests before the UI opens them.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syrora.message.XhcMessage;
import com.valvito.threeinone.Tool.AutoLinkIirDataTool;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirDevDoWithActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.widget.contactListView.SideBarView;
import com.valvito.threeinone.widget.linearlayout.AreaInfoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.DevIirEditorWithIirRNLinearLayout;
import com.valvito.threeinone.widget.linearlayout.EventLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirControlLinearLayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToAclLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToAudLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToDIYLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLinkWaittingLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLinkWaittingWithLinkDevLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLookDefineLinearlayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs D1 to D8: the virtual IR remotes of a hub, from the hub's page and the room's list. */
public class RemotesTest extends AppTest {
    /**
     * Set by openHub; openFromRoom pauses and resumes it and reads its room list.
     */
    private MainActivity main;
    /**
     * Serial of the hub that openHub provisions; hubState, keys, forward and every hook address
     * it.
     */
    private String sn;
    /**
     * Room in which the hub and every added remote are placed.
     */
    private int roomId;

    // ---------------------------------------------------------------- the jobs

    @Test
    public void d1AddByMatching() throws Exception {
        IirControlActivity hub = openHub();
        tap(hub, R.id.iir_link);
        tapRow(hub, R.id.iir_link_wait_lv, "TV");
        // a remote of Xinghe's model 204 is pointed at the hub and its power key pressed: that model comes first
        hook("pick?sn=" + sn + "&deviceId=2&mKeyfile=204&key=1");
        tapRow(hub, R.id.listview, "Xinghe");
        untilTop(hub, IirLinkWaittingWithLinkDevLinearlayout.class);
        // Row 0 of the model list must be the model whose key the hub heard.
        assertEquals(0, row(top(hub).findViewById(R.id.iir_link_wait_with_dev), "TV-204 Xinghe 204"));
        // the user's own remote, of model 203 (of lower rank), pointed at the hub on linking again
        hook("pick?sn=" + sn + "&deviceId=2&mKeyfile=203&key=1");
        tap(hub, R.id.again_link_ll);
        // The wait checks both that the pairing card is back in front and that model 203 now heads
        // its list.
        until("model 203 first", () -> top(hub) instanceof IirLinkWaittingWithLinkDevLinearlayout
                && row(top(hub).findViewById(R.id.iir_link_wait_with_dev), "TV-203 Xinghe 203") == 0);
        tapRow(hub, R.id.iir_link_wait_with_dev, "TV-203 Xinghe 203");
        // Choosing a model opens a test dialog: its test button only raises a hint toast, and its
        // loading button downloads the code and opens the naming card.
        View test = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickIn(test, R.id.ir_lookfor_dialog_with_tt);
        untilToast(string(R.string.iir_tt_alert1));
        clickIn(test, R.id.ir_lookfor_dialog_with_loading);
        untilTop(hub, DevIirEditorWithIirRNLinearLayout.class);
        type(hub, R.id.adddev_na_et, "Living TV");
        click(hub, R.id.layout_right_ll);
        untilToast(string(R.string.iir_downloading_ok));
        // irDeviceExtend holds the chosen model's file and the device id, in that key order.
        assertEquals("{\"m_keyfile\":\"203\",\"device_id\":2}", remote("Living TV").getString("irDeviceExtend"));
        // Each entry of the hub's codeFiles reads device id, slash, model file.
        assertEquals("2/203", hubState().getJSONArray("codeFiles").getString(0));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void d2AddBySearchWithTheArea() throws Exception {
        IirControlActivity hub = openHub();
        tap(hub, R.id.iir_search);
        tapRow(hub, R.id.iir_link_wait_lv, "Set-top box");
        untilTop(hub, AreaInfoLinearlayout.class);
        // Tapping the area name opens the province list, grouped under initial letters.
        clickIn(top(hub), R.id.area_na);
        ListView provinces = top(hub).findViewById(R.id.listview);
        // Letter headers and provinces share one list, so rows returns the header texts among the
        // province names.
        assertEquals(List.of("B", "北京市", "G", "广东省", "S", "四川省"), rows(provinces));
        SideBarView letters = top(hub).findViewById(R.id.side_v);
        // A single ACTION_DOWN at 18.5/27 of the side bar's height must bring up the tip S, the
        // letter 四川省 is filed under in this list.
        float s = letters.getHeight() * 18.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, s, 0));
        assertEquals("S", ((TextView) top(hub).findViewById(R.id.tip)).getText().toString());
        tapRow(hub, R.id.listview, "四川省");
        tapRow(hub, R.id.listview, "成都市");
        untilTop(hub, AreaInfoLinearlayout.class);
        // The operator row's text is the province followed by the first entry of the operator
        // array.
        tapItem(hub, R.id.operator_lv, "四川省" + hub.getResources().getStringArray(R.array.operator)[0]);
        tapRow(hub, R.id.listview, "远山");
        untilTop(hub, IirLookDefineLinearlayout.class);
        // the brand's defined remote
        tapItem(hub, R.id.rv, 1);
        View test = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickIn(test, R.id.ir_lookfor_dialog_with_tt);
        clickIn(test, R.id.ir_lookfor_dialog_with_loading);
        untilTop(hub, DevIirEditorWithIirRNLinearLayout.class);
        type(hub, R.id.adddev_na_et, "客厅机顶盒");
        click(hub, R.id.layout_right_ll);
        untilToast(string(R.string.iir_downloading_ok));
        // The saved remote keeps the chosen city's area id and the defined remote's id, and the
        // hub lists that id among its customRemotes.
        JSONObject extend = new JSONObject(remote("客厅机顶盒").getString("irDeviceExtend"));
        assertEquals("510100", extend.getString("area_id"));
        assertEquals(0x10300028, extend.getInt("remote_id"));
        assertEquals(0x10300028, hubState().getJSONArray("customRemotes").getInt(0));
    }

    @Test
    public void d3AddByLearningADiyRemote() throws Exception {
        IirControlActivity hub = openHub();
        tap(hub, R.id.iir_learn);
        tapRow(hub, R.id.iir_link_wait_lv, "DIY remote");
        untilTop(hub, IirLearnKeyToDIYLinearlayout.class);
        // The DIY card first offers a key named diy; tapping it leads to naming a new key.
        tapItem(hub, R.id.iir_learn_diy_with_rv, string(R.string.diy));
        type(hub, R.id.editor_h_na_et, "Lamp");
        click(hub, R.id.layout_right_ll);
        // learnTheKey makes the hub hear a key and saves it; the DIY card then returns with the
        // new key listed.
        learnTheKey(hub);
        untilTop(hub, IirLearnKeyToDIYLinearlayout.class);
        until("the key learned", () -> item(top(hub).findViewById(R.id.iir_learn_diy_with_rv), "Lamp") != null);
        click(hub, R.id.layout_right_ll);
        untilTop(hub, DevIirEditorWithIirRNLinearLayout.class);
        type(hub, R.id.adddev_na_et, "Lamps");
        click(hub, R.id.layout_right_ll);
        until("the remote saved", () -> top(hub) instanceof IirControlLinearLayout);
        JSONObject extend = new JSONObject(remote("Lamps").getString("irDeviceExtend"));
        // A learned remote is stored with device_id 0xFFFF.
        assertEquals(0xFFFF, extend.getInt("device_id"));
        // The hub's learned map is keyed by remote id as a string; the entry holds one item per
        // learned key, here only Lamp.
        JSONObject learned = hubState().getJSONObject("learned").getJSONObject(extend.getString("remote_id"));
        assertEquals(1, learned.length());
        assertEquals("Lamp", keys(extend.getInt("remote_id")).getJSONObject(0).getString("keyName"));
    }

    @Test
    public void d4SeeDeleteAndLearnAgainTheKeys() throws Exception {
        openHub();
        // Keys 1 and 2 are learned on the hub before the page opens.
        int remoteId = learnedRemote("Amplifier", 0xFE9, 9, 1, 2);
        IirDevDoWithActivity pad = openRemote("Amplifier");
        // stop_vol is not among the learned keys, so it is greyed once the remote's keys have
        // loaded.
        until("its keys", () -> !top(pad).findViewById(R.id.learn_aud_stop_vol).isEnabled());
        click(pad, R.id.layout_right_ll);
        // The menu's second edit entry leads to the key-learning card.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dev_iir_editor_with_editor_dev2);
        untilTop(pad, IirLearnKeyToAudLinearlayout.class);
        tap(pad, R.id.learn_key_info);
        GridView learned = top(pad).findViewById(R.id.iir_learn_keep_the_key_gv);
        assertEquals(2, learned.getAdapter().getCount());
        View first = learned.getAdapter().getView(0, null, learned);
        // A long press marks the first learned key; the title's right button then deletes it both
        // in the server's key list and on the hub.
        learned.getOnItemLongClickListener().onItemLongClick(learned, first, 0, 0);
        click(pad, R.id.layout_right_ll);
        until("the key deleted", () -> learned.getAdapter().getCount() == 1);
        assertEquals(1, keys(remoteId).length());
        assertEquals(1, hubState().getJSONObject("learned").getJSONObject(String.valueOf(remoteId)).length());
        // Going back returns to the key card, where the greyed stop_vol key can be learned, which
        // brings the count back to two.
        click(pad, R.id.layout_left_ll);
        untilTop(pad, IirLearnKeyToAudLinearlayout.class);
        tap(pad, R.id.learn_aud_stop_vol);
        learnTheKey(pad);
        untilTop(pad, IirLearnKeyToAudLinearlayout.class);
        assertEquals(2, keys(remoteId).length());
    }

    @Test
    public void d5UseTheAirConditioner() throws Exception {
        openHub();
        addRemote("Bedroom AC", 0xFF2, new JSONObject().put("m_keyfile", "101").put("device_id", 1));
        IirDevDoWithActivity pad = openRemote("Bedroom AC");
        TextView temperature = pad.findViewById(R.id.tv_temperature_num);
        // 25 on screen shows that the remote's stored state has loaded.
        until("the state shown", () -> "25".equals(temperature.getText().toString()));
        tap(pad, R.id.dev_iir_air_do_tp_up);
        tap(pad, R.id.dev_iir_air_do_tp_up);
        tap(pad, R.id.dev_iir_air_do_wind_ig);
        // The wind tap is the last one sent, so cwind 1 means all three taps have reached the
        // state; the stored ctemp 11 is what reopening shows as 27.
        until("the state followed", () -> new JSONObject(state("Bedroom AC")).getInt("cwind") == 1);
        assertEquals(11, new JSONObject(state("Bedroom AC")).getInt("ctemp"));
        pad.finish();
        // A new page must show the stored 27 rather than the 25 seen at first.
        IirDevDoWithActivity again = openRemote("Bedroom AC");
        until("the state shown", () -> "27".equals(((TextView) again.findViewById(R.id.tv_temperature_num)).getText().toString()));
    }

    @Test
    public void d5UseALibraryAndADefinedTv() throws Exception {
        openHub();
        addRemote("Library TV", 0xFF3, new JSONObject().put("m_keyfile", "201").put("device_id", 2));
        addRemote("Defined TV", 0xFF3, new JSONObject().put("remote_id", 0x1020001F).put("device_id", 2));
        IirDevDoWithActivity tv = openRemote("Library TV");
        // a code file gives no key list: the keys keep the faces the page gives working keys
        assertNotNull(top(tv).findViewById(R.id.learn_tv_page).getBackground());
        tap(tv, R.id.learn_tv_power);
        // Exactly one code in the hub's sent list, that of the power key.
        until("the power code sent", () -> sent().equals("[\"1CE303FC\"]"));
        // code file 201 has no code for the page key
        tap(tv, R.id.learn_tv_page);
        untilToast(string(R.string.no_key_file));
        tv.finish();
        IirDevDoWithActivity defined = openRemote("Defined TV");
        // Unlike a code file, a defined remote lists its keys, so the keys it lacks are disabled.
        until("the keys it lacks greyed", () -> !top(defined).findViewById(R.id.learn_tv_page).isEnabled());
        tap(defined, R.id.learn_tv_vol_up);
        tap(defined, R.id.learn_tv_stop_vol);
        // The last two sent codes are those of volume up and mute, in tap order.
        until("volume + and mute sent", () -> sent().endsWith("\"1FE018E7\",\"1FE0659A\"]"));
    }

    @Test
    public void d6PickAChannelOfTheArea() throws Exception {
        openHub();
        // A set-top box with an area id and an eight-hex-digit remote id, which addRemote installs
        // on the hub as a custom remote.
        addRemote("Box", 0xFEB, new JSONObject().put("area_id", "510100").put("remote_id", 0x10300028).put("device_id", 3));
        IirDevDoWithActivity pad = openRemote("Box");
        until("the keys it lacks greyed", () -> !top(pad).findViewById(R.id.btn_up).isEnabled());
        assertTrue(top(pad).findViewById(R.id.learn_jidinghe_power).isEnabled());
        // Loading the page must not end in the to_do_fail toast.
        assertNotEquals(string(R.string.to_do_fail), toast());
        tap(pad, R.id.event_info_ll);
        untilTop(pad, EventLinearlayout.class);
        // Clears earlier log lines, so only the line of this pick counts under tag eee.
        ShadowLog.clear();
        tapItem(pad, R.id.event_rv, "体育频道");
        until("the digits sent", () -> ShadowLog.getLogsForTag("eee").size() == 1);
        // The single log line must end with = 17 before the hub's sent list is checked for exactly
        // one code.
        assertTrue(ShadowLog.getLogsForTag("eee").get(0).msg.endsWith("= 17"));
        until("the code of digit 3 sent", () -> sent().equals("[\"28D7A45B\"]"));
    }

    @Test
    public void d7Rename() throws Exception {
        openHub();
        addRemote("Old name", 0xFF3, new JSONObject().put("m_keyfile", "201").put("device_id", 2));
        IirDevDoWithActivity pad = openRemote("Old name");
        click(pad, R.id.layout_right_ll);
        // The menu's first edit entry opens the naming card; saving then closes the whole page.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dev_iir_editor_with_editor_dev1);
        untilTop(pad, DevIirEditorWithIirRNLinearLayout.class);
        type(pad, R.id.adddev_na_et, "New name");
        click(pad, R.id.layout_right_ll);
        until("the page closed", pad::isFinishing);
        // The server now lists the remote under the new name.
        assertNotNull(remote("New name"));
    }

    @Test
    public void d8Delete() throws Exception {
        openHub();
        addRemote("Old DVD", 0xFEE, new JSONObject().put("m_keyfile", "401").put("device_id", 4));
        IirDevDoWithActivity pad = openRemote("Old DVD");
        click(pad, R.id.layout_right_ll);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dev_iir_editor_with_del_dev);
        until("the page closed", pad::isFinishing);
        assertEquals(0, remotes().length());
        // Deleting closes the page and removes the remote from the server, but the hub drops its
        // code file later, hence the wait.
        until("the code file dropped", () -> hubState().getJSONArray("codeFiles").length() == 0);
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void matchingRanksTheCodeFilesByTheirFormatAndRank() {
        // getID takes the brand's model names, a device id and a heard code as comma-separated hex
        // bytes, and returns five model numbers, best first and 0 where unused, or null.
        AutoLinkIirDataTool tool = new AutoLinkIirDataTool();
        String[] beichen = {"AC-101", "AC-102"};
        // the code of the power key of Beichen's model 102 (model 15) a hub heard: its format outweighs model 101's rank
        assertArrayEquals(new int[]{15, 1, 0, 0, 0}, tool.getID(beichen, 1, "52,AD,03,FC"));
        // only the brand's models take part
        assertArrayEquals(new int[]{1, 0, 0, 0, 0}, tool.getID(new String[]{"AC-101"}, 1, "52,AD,03,FC"));
        // a code of an odd number of digits can't be matched
        assertEquals(null, tool.getID(beichen, 1, "13,EC,0"));
    }

    @Test
    public void learningEndsWhenTheHubTimesOutOrIsFull() throws Exception {
        IirControlActivity hub = openHub();
        tap(hub, R.id.iir_learn);
        tapRow(hub, R.id.iir_link_wait_lv, "Air purifier");
        tapRow(hub, R.id.listview, "Hailan");
        untilTop(hub, IirLearnKeyToAclLinearlayout.class);
        // Each result the hub can report for a learning attempt maps to its own toast.
        for (String[] outcome : new String[][]{{"timeout", string(R.string.learn_timeout)},
                {"no_mem", string(R.string.ir_full)}, {"none_hw_code", string(R.string.iir_learnkey_fail)}}) {
            tap(hub, R.id.learn_acl_power);
            untilTop(hub, IirLinkWaittingLinearlayout.class);
            // The result is queued once the waiting card is up, so it answers this tap's learning
            // request.
            hook("capture?sn=" + sn + "&result=" + outcome[0]);
            untilToast(outcome[1]);
            untilTop(hub, IirLearnKeyToAclLinearlayout.class);
            // After each failure nothing is kept: no pending key data on the page and no learned
            // entry on the hub.
            assertTrue(hub.learnKeydata.isEmpty());
            assertEquals(0, hubState().getJSONObject("learned").length());
        }
        // back on the hub's page, a pairing the hub hears nothing for
        for (int i = 0; i < 3; i++) {
            click(hub, R.id.layout_left_ll);
        }
        untilTop(hub, IirControlLinearLayout.class);
        tap(hub, R.id.iir_link);
        tapRow(hub, R.id.iir_link_wait_lv, "TV");
        // The timeout is queued before the brand is picked, so the pairing that starts hears
        // nothing and ends with link_timeout.
        hook("capture?sn=" + sn + "&result=timeout");
        tapRow(hub, R.id.listview, "Xinghe");
        untilToast(string(R.string.link_timeout));
    }

    @Test
    public void aFailedDownloadRemovesTheRemoteAgain() throws Exception {
        IirControlActivity hub = openHub();
        tap(hub, R.id.iir_link);
        tapRow(hub, R.id.iir_link_wait_lv, "Air conditioner");
        hook("pick?sn=" + sn + "&deviceId=1&mKeyfile=101&key=33");
        tapRow(hub, R.id.listview, "Beichen");
        untilTop(hub, IirLinkWaittingWithLinkDevLinearlayout.class);
        tapRow(hub, R.id.iir_link_wait_with_dev, "AC-101 Beichen 101");
        View test = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickIn(test, R.id.ir_lookfor_dialog_with_tt);
        clickIn(test, R.id.ir_lookfor_dialog_with_loading);
        untilTop(hub, DevIirEditorWithIirRNLinearLayout.class);
        // The hub goes offline after the naming card opens, so the download on saving fails.
        hook("online?sn=" + sn + "&online=0");
        click(hub, R.id.layout_right_ll);
        untilToast(string(R.string.dev_offline));
        // On failure, the remote created for the download is deleted again.
        until("the remote removed", () -> remotes().length() == 0);
    }

    @Test
    public void keysBeyondWhatTheRemoteHasSendNothing() throws Exception {
        openHub();
        addRemote("AC", 0xFF2, new JSONObject().put("m_keyfile", "101").put("device_id", 1));
        IirDevDoWithActivity pad = openRemote("AC");
        until("the state shown", () -> "25".equals(((TextView) pad.findViewById(R.id.tv_temperature_num)).getText().toString()));
        // From 25, six taps would reach 31; the page stops at 30, stored as ctemp 14, and shows
        // the too-high tip.
        for (int i = 0; i < 6; i++) {
            tap(pad, R.id.dev_iir_air_do_tp_up);
        }
        untilToast(string(R.string.tip_temp_too_hight));
        until("30 degrees", () -> new JSONObject(state("AC")).getInt("ctemp") == 14);
        pad.finish();
        // a learned remote offers only the keys it learned
        learnedRemote("Fan", 0xFEA, 6, 1);
        IirDevDoWithActivity fan = openRemote("Fan");
        // Only key 1 was learned: the mode key is greyed while power stays enabled.
        until("its other keys greyed", () -> !top(fan).findViewById(R.id.learn_acl_mode).isEnabled());
        assertTrue(top(fan).findViewById(R.id.learn_acl_power).isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * From the app's start to the page of a hub (type 7) online in the home's first room, tapped in the
     * room's list.
     */
    private IirControlActivity openHub() throws Exception {
        // A fresh phone registers and logs in, with the same password for both steps.
        main = toMain(register(newPhone(), "abc123"), "abc123");
        // homeId is 0 until the app loads the current home, and the room query needs it.
        until("the current home", () -> SyroraInfo.homeId != 0);
        JSONObject rooms = post("/home/queryRoomByHomeId", new JSONObject().put("cmd", 2537).put("modeID", 2)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId));
        // roomes is a JSON array sent as a string, so it is parsed again; its first entry is used.
        roomId = new JSONArray(rooms.getString("roomes")).getJSONObject(0).getInt("roomId");
        // A type 7 hub; sn keeps its serial for all later helpers.
        sn = provisionHub(7, roomId);
        click(main, R.id.ll_page_home);
        // The row name is IR hub plus the last four characters of the serial.
        return (IirControlActivity) openFromRoom("IR hub " + sn.substring(sn.length() - 4), IirControlActivity.class);
    }

    /** The user back on the main screen, whose room list loads again, taps the row with this text. */
    private Activity openFromRoom(String text, Class<? extends Activity> page) {
        // Pause and then resume stand for the user coming back to the main screen, so rows added
        // since then can appear.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        until(text + " in the room's list", () -> {
            ListView list = main.findViewById(R.id.r_d_editor_page_lv);
            return list != null && row(list, text) >= 0;
        });
        ListView list = main.findViewById(R.id.r_d_editor_page_lv);
        // The click passes the adapter position found by row, with no view.
        list.performItemClick(null, row(list, text), 0);
        return next(page);
    }

    private IirDevDoWithActivity openRemote(String name) {
        return (IirDevDoWithActivity) openFromRoom(name, IirDevDoWithActivity.class);
    }

    /**
     * Waits for the condition as AppTest.await does, with the app's clock running meanwhile, so its
     * delayed steps (pages that leave after a pause) happen as they do for the user.
     */
    private static void until(String what, Callable<Boolean> condition) {
        await(what, 15, Duration.ofMillis(20), condition);
    }

    private static void untilToast(String text) {
        until("toast " + text, () -> text.equals(toast()));
    }

    /** The card page in front. */
    private static View top(Activity activity) {
        FrameLayout cards = activity.findViewById(R.id.iir_kp_fl);
        // The last child is the card on top; with no cards, getChildAt gives null.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private static void untilTop(Activity activity, Class<?> page) {
        // Matches by isInstance, so a subclass of the page class also counts.
        until(page.getSimpleName(), () -> page.isInstance(top(activity)));
    }

    /** Taps the row of a list on the page in front that shows this text. */
    private static void tapRow(Activity activity, int listId, String text) {
        // Both the list's presence and the row are waited for, since the card in front may change
        // while it loads.
        until("a row " + text, () -> top(activity).findViewById(listId) != null
                && row(top(activity).findViewById(listId), text) >= 0);
        ListView list = top(activity).findViewById(listId);
        list.performItemClick(null, row(list, text), 0);
        // Idling runs what the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int row(ListView list, String text) {
        // Each row is built through getView, so rows not laid out on screen are found too; gives
        // -1 with no adapter or no match.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the item of a recycler view on the page in front that shows this text. */
    private static void tapItem(Activity activity, int listId, String text) {
        until("an item " + text, () -> top(activity).findViewById(listId) != null
                && item(top(activity).findViewById(listId), text) != null);
        // The item is looked up again after the wait rather than reused from the condition.
        item(top(activity).findViewById(listId), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = texts(list.getChildAt(i));
            if (shown.contains(text)) {
                View v = list.getChildAt(i);
                // Only items already attached as children are searched; an item without its own
                // click listener is tapped through its iir_diy_key view.
                return v.hasOnClickListeners() ? v : v.findViewById(R.id.iir_diy_key);
            }
        }
        return null;
    }

    /** Taps a view of the page in front. */
    private static void tap(Activity activity, int id) {
        clickIn(top(activity), id);
    }

    private static List<String> rows(ListView list) {
        List<String> all = new ArrayList<>();
        // Header and entry texts of all rows, flattened in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return all;
    }

    private static void tapItem(Activity activity, int listId, int position) {
        RecyclerView list = top(activity).findViewById(listId);
        // Waits until that adapter position has a bound view holder.
        until("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the waiting page of one key: the remote pressed at the hub, the key saved once heard. */
    private void learnTheKey(Activity host) throws Exception {
        untilTop(host, IirLinkWaittingLinearlayout.class);
        // The capture is queued only once the waiting card is in front, so it answers the key
        // being learned.
        hook("capture?sn=" + sn + "&result=success");
        // iir_learn_tp becomes visible once the hub has heard the key; only then does the right
        // button save it.
        until("the key heard", () -> top(host).findViewById(R.id.iir_learn_tp).getVisibility() == View.VISIBLE);
        click(host, R.id.layout_right_ll);
    }

    private JSONObject hubState() throws Exception {
        JSONArray d = devices();
        for (int i = 0; i < d.length(); i++) {
            // Finds the hub by its serial in the list that devices() returns; if it is missing,
            // the test fails with that serial.
            if (d.getJSONObject(i).getString("iSn").equals(sn)) {
                return d.getJSONObject(i);
            }
        }
        throw new AssertionError(sn);
    }

    /** The hub's remotes (5569). */
    private JSONArray remotes() throws Exception {
        // Asks for the remotes by the hub's iId, read from its record; devices comes back as a
        // JSON string.
        JSONObject r = post("/irDevice/queryDeviceByIrPlugId", new JSONObject().put("cmd", 5569).put("modeID", 5)
                .put("uId", SyroraInfo.userId).put("iId", hubState().getInt("iId")));
        return new JSONArray(r.getString("devices"));
    }

    private JSONObject remote(String name) throws Exception {
        JSONArray all = remotes();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("irDeviceName").equals(name)) {
                return all.getJSONObject(i);
            }
        }
        // Gives null when no remote has that name, so state then fails with a
        // NullPointerException.
        return null;
    }

    private String state(String name) throws Exception {
        JSONObject r = post("/irDevice/queryDeviceState", new JSONObject().put("cmd", 5570).put("modeID", 5)
                .put("deviceId", remote(name).getInt("irDeviceId")));
        // device and its irState are nested JSON strings; irState is returned as text for callers
        // to parse.
        return new JSONObject(r.getString("device")).getString("irState");
    }

    /** The keys of a learned remote (6567). */
    private JSONArray keys(int remoteId) throws Exception {
        JSONObject r = post("/irDeviceKey/queryDeviceKey", new JSONObject().put("cmd", 6567).put("modeID", 22)
                .put("remote_id", remoteId).put("iSn", sn));
        return new JSONArray(r.getString("keys"));
    }

    /** A command forwarded to the hub as the app forwards it (6561). */
    private JSONObject forward(JSONObject data) throws Exception {
        // Addressed from this user's account to the hub's serial; data gains from_role and
        // from_account, which changes the object passed in, and is sent as a string.
        return post("/irDevice/dataForwarding", new JSONObject().put("cmd", 6561).put("modeID", 22)
                .put("from", SyroraInfo.userNa).put("fromRegType", 3).put("uId", SyroraInfo.userId)
                .put("homeId", SyroraInfo.homeId).put("to", sn).put("toRegType", 7)
                .put("data", data.put("from_role", "phone").put("from_account", SyroraInfo.userNa).toString()));
    }

    /** A remote added to the hub as the app adds one (5565), its code file or defined remote (an 8-digit id) on the hub. */
    private void addRemote(String name, int type, JSONObject extend) throws Exception {
        JSONObject added = post("/irDevice/add", new JSONObject().put("cmd", 5565).put("modeID", 5)
                .put("uId", SyroraInfo.userId).put("homeId", SyroraInfo.homeId).put("roomId", roomId)
                .put("iId", hubState().getInt("iId")).put("irDeviceName", name).put("irDeviceType", type)
                .put("irDeviceExtend", extend.toString()).put("iSn", sn));
        // A result other than 0 fails the test and prints the whole reply.
        assertEquals(added.toString(), 0, added.getInt("result"));
        // An m_keyfile means a library code file (add); otherwise a remote id of more than seven
        // hex digits is a defined remote (add_custom): 0x10300028 gives 10300028, eight digits. A
        // shorter or missing id (optInt gives 0, hex 0) sends nothing.
        JSONObject file = extend.has("m_keyfile") ? new JSONObject().put("command", "add")
                .put("device_id", extend.getInt("device_id")).put("m_keyfile", extend.getString("m_keyfile"))
                .put("file_url", IirControlActivity.getFileUrl(extend.getInt("device_id"), extend.getString("m_keyfile")))
                : Integer.toHexString(extend.optInt("remote_id")).length() > 7 ? new JSONObject()
                .put("command", "add_custom").put("remote_id", extend.getInt("remote_id"))
                .put("file_url", IirControlActivity.getDefineUrl(Integer.toHexString(extend.getInt("remote_id")))) : null;
        if (file != null) {
            // the hub's last answer reaches the app before the test goes on, or a page opened next takes it
            AtomicBoolean answered = new AtomicBoolean();
            // compareAndSet from false means that once a success answer has been seen, the flag
            // stays true whatever messages follow.
            Observer answer = (observable, message) -> answered.compareAndSet(false,
                    ((XhcMessage) message).data.contains("irdata_manager") && ((XhcMessage) message).data.contains("success"));
            // Registered before forwarding, so the answer cannot arrive unobserved.
            DataLooked.getDataLooked().addObserver(answer);
            // Counts code files and custom remotes beforehand, so the wait can see the hub's lists
            // grow.
            int before = files();
            forward(file.put("msg_type", "irdata_manager"));
            until("the hub's code file", () -> files() > before && answered.get());
            // Removed so that later messages no longer reach this observer.
            DataLooked.getDataLooked().deleteObserver(answer);
        }
    }

    /** The codes the hub sent for the keys pressed, oldest first. */
    private String sent() throws Exception {
        return hubState().getJSONArray("sent").toString();
    }

    private int files() throws Exception {
        // Sum over both lists, so addRemote's wait ends on growth of either kind.
        return hubState().getJSONArray("codeFiles").length() + hubState().getJSONArray("customRemotes").length();
    }

    /** A remote of these keys learned on the hub (6565, study, test_result, 6566) and added (5565); returns its remote id. */
    private int learnedRemote(String name, int type, int deviceId, int... keyIds) throws Exception {
        // A fresh remote id for the hub is asked from the server.
        JSONObject r = post("/irDeviceKey/getRemoteId", new JSONObject().put("cmd", 6565).put("modeID", 22).put("iSn", sn));
        int remoteId = r.getInt("remote_id");
        for (int key : keyIds) {
            // For each key: the hub is told to study it, the capture is made to succeed, and the
            // test result is reported until the hub's learned map holds the key; only then is the
            // key added on the server.
            forward(new JSONObject().put("msg_type", "irdata_manager").put("command", "study")
                    .put("remote_id", remoteId).put("key_id", key));
            hook("capture?sn=" + sn + "&result=success");
            until("the key learned", () -> {
                // Sent again on every poll, so it may be reported more than once before the hub
                // records the key.
                forward(new JSONObject().put("msg_type", "irdata_manager").put("command", "test_result")
                        .put("test_result", "success").put("remote_id", remoteId).put("key_id", key));
                return hubState().getJSONObject("learned").has(String.valueOf(remoteId))
                        && hubState().getJSONObject("learned").getJSONObject(String.valueOf(remoteId)).has(String.valueOf(key));
            });
            post("/irDeviceKey/addDeviceKey", new JSONObject().put("cmd", 6566).put("modeID", 22).put("key_id", key)
                    .put("remote_id", remoteId).put("iSn", sn));
        }
        // Added with its remote id; addRemote sends the hub a file only if that id has more than
        // seven hex digits.
        addRemote(name, type, new JSONObject().put("remote_id", remoteId).put("device_id", deviceId));
        return remoteId;
    }
}
