/*
 * Tests the scenes feature end to end under Robolectric. Each test makes a fresh account and seeds
 * rooms, devices and scenes by posting the app's own request bodies, built on ids(), to its
 * endpoints. It then works the real screens with taps, wheel turns and dialogs, and reads the
 * stored scene back through the same endpoints to check what the app sent. Every test calls
 * toMain() first, since ids() reads the user and home it waits for and device() searches the room
 * it records. Screens pass results through handBack(), which replays the lifecycle Android runs,
 * and idle() drains the main looper after each step.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.SceneLinearLayoutActivity;
import com.valvito.threeinone.activity.scene.AddActionActivity;
import com.valvito.threeinone.activity.scene.AddConditionActivity;
import com.valvito.threeinone.activity.scene.AddPlayActivity;
import com.valvito.threeinone.activity.scene.AirDeviceActionActivity;
import com.valvito.threeinone.activity.scene.EditPlayActivity;
import com.valvito.threeinone.activity.scene.EditSceneActivity;
import com.valvito.threeinone.activity.scene.EnvironmentConditionActivity;
import com.valvito.threeinone.activity.scene.TimeConditionActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.IntelligentFragment;
import com.valvito.threeinone.fragment.RoomDeviceFragment;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs F1 to F10: manual and automatic scenes, their conditions and actions; then their rules. */
public class ScenesTest extends AppTest {
    /**
     * Shared empty list for scenes seeded with no actions or conditions; addScene only calls
     * toString on it, so it stays empty across tests.
     */
    private static final JSONArray NONE = new JSONArray();
    /**
     * Main screen of the account toMain creates; the scene openers and handBack(main, ...) go
     * through it.
     */
    private MainActivity main;
    /**
     * Id of the home's first room: the only room device() lists, and where the tests put
     * provisioned hubs and plugs.
     */
    private int roomId;

    // ---- set-up through the stand-in's API

    /** A new account at its main screen; roomId is its home's first room. */
    private void toMain() throws Exception {
        // Registers a new phone number and logs in with the same password, so each test starts
        // from an empty account.
        main = toMain(register(newPhone(), "abc123"), "abc123");
        // ids() copies SyroraInfo.homeId into every request, so no request may be built until the
        // login has set it.
        await("the current home", () -> SyroraInfo.homeId != 0);
        JSONObject r = post("/home/queryRoomByHomeId", ids(2537, 2));
        // The reply holds the room list as a JSON string under "roomes", hence the second parse;
        // its first entry is taken.
        roomId = new JSONArray(r.getString("roomes")).getJSONObject(0).getInt("roomId");
    }

    /**
     * Common body of every request: the command number, its mode, and the user and home read from
     * SyroraInfo at call time; callers add the command's own fields with put.
     */
    private static JSONObject ids(int cmd, int modeId) throws Exception {
        return new JSONObject().put("cmd", cmd).put("modeID", modeId).put("uId", SyroraInfo.userId)
                .put("homeId", SyroraInfo.homeId).put("version", 1);
    }

    private static int room(String name) throws Exception {
        // Every test room gets room type 1; the reply's roomId is what remote() takes as the
        // remote's room.
        return post("/room/add", ids(3551, 3).put("roomName", name).put("roomType", 1)).getInt("roomId");
    }

    /** A remote on a hub in a room, added as the app adds one (5565). */
    private void remote(String hubSn, int room, String name, int type, String extend) throws Exception {
        // The remote is filed under the given room but takes the hub's iId and serial.
        // device(hubSn) searches only roomId, so the hub must sit in the first room even when the
        // remote goes elsewhere.
        post("/irDevice/add", ids(5565, 5).put("roomId", room).put("iId", device(hubSn).getInt("iId"))
                .put("irDeviceName", name).put("irDeviceType", type).put("irDeviceExtend", extend).put("iSn", hubSn));
    }

    /** A device of the first room as 5568 lists it, by name or (a hub or plug) by serial. */
    private JSONObject device(String nameOrSn) throws Exception {
        // One page of up to 50 entries is read for the first room only.
        JSONObject r = post("/irDevice/queryDeviceByRoomId", ids(5568, 5).put("roomId", roomId).put("pageSize", 50));
        // deviceList is itself a JSON string inside the reply.
        JSONArray list = new JSONArray(r.getString("deviceList"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            // && binds tighter than ||, so a name match returns at once, while a serial match also
            // needs iType below 256. Remotes share their hub's iSn but are made with types like
            // 0xFF2 (4082), so a lookup by serial returns the hub or plug, not a remote.
            if (d.getString("iName").equals(nameOrSn) || d.getString("iSn").equals(nameOrSn)
                    && d.getInt("iType") < 256) {
                return d;
            }
        }
        // The message is the name or serial searched for, naming what was missing.
        throw new AssertionError(nameOrSn);
    }

    /** An action on a device as the editor sends one (ReqSceneInfoModel.SceneAction). */
    private static JSONObject action(JSONObject dev, int delay, String content) throws Exception {
        // The delay goes into the content as well as into the outer interval below.
        JSONObject c = new JSONObject(content).put("delay", delay);
        // Each control field is written back through optInt, so a key absent from the given
        // content is stored as 0; for "{}" all seven become 0.
        for (String k : new String[]{"conoff", "cmode", "ctemp", "cwind", "cwindaddr", "ckey", "keyId"}) {
            c.put(k, c.optInt(k));
        }
        // iExtend is a JSON string on the device; its device_id falls back to 1.
        JSONObject x = new JSONObject(dev.getString("iExtend"));
        // Only one key reference is written: remote_id when the device's extend has one, otherwise
        // m_keyfile, with "1" when that is absent too. The last test checks that saving keeps just
        // that one.
        c.put("device_id", x.optInt("device_id", 1)).put(x.has("remote_id") ? "remote_id" : "m_keyfile",
                x.has("remote_id") ? x.get("remote_id") : x.optString("m_keyfile", "1"));
        // The outer object copies the device's irType, iId, iSn, iName, iType and iExtend under
        // the names the scene request uses.
        return new JSONObject().put("deviceType", dev.getInt("irType")).put("deviceId", dev.getInt("iId"))
                .put("sn", dev.getString("iSn")).put("iName", dev.getString("iName"))
                .put("remoteType", dev.getInt("iType")).put("iExtend", dev.getString("iExtend"))
                .put("interval", delay).put("actionContent", c);
    }

    private JSONArray plugAction(String sn) throws Exception {
        // A one-element list for a plug found by serial, with no delay and all controls 0. f4
        // appends a second action to it with put.
        return new JSONArray().put(action(device(sn), 0, "{}"));
    }

    /** One condition as AddConditionActivity makes it: a time (no device) or a sensor's. */
    private static JSONArray condition(JSONObject sensor, String content) throws Exception {
        // Without a sensor the device fields are iType 0, iId 0 and an empty serial, the shape of
        // a time condition.
        JSONObject d = sensor == null ? new JSONObject("{iType:0,iId:0,iSn:''}") : sensor;
        // opt gives null for a missing iName, and org.json's put with a null value removes the
        // key, so time conditions carry no iName.
        return new JSONArray().put(new JSONObject().put("deviceType", d.getInt("iType"))
                .put("deviceId", d.getInt("iId")).put("sn", d.get("iSn")).put("iName", d.opt("iName"))
                .put("conditionContent", new JSONObject(content)));
    }

    /**
     * Both bounds are seconds after midnight, e.g. 7 * 3600 + 1800 = 27000 for 07:30. In these
     * tests cycle 31 shows as Mon to Fri, 127 adds Sat and Sun, and the once-only choice stores
     * 128.
     */
    private static JSONArray at(int seconds, int cycle) throws Exception {
        return condition(null, "{conditionType:0,minTime:" + seconds + ",maxTime:" + seconds + ",cycle:" + cycle + "}");
    }

    /** A scene stored as the app stores one (4551); returns its id. */
    private static int addScene(String name, int controlType, JSONArray actions, JSONArray conditions)
            throws Exception {
        // Lists are sent as JSON strings. sceneControlType 0 puts a scene on the manual tab and 1
        // on the automatic tab, as f1 shows; sceneSwitch 0 is switched on, as f8 shows.
        JSONObject r = post("/scene/add", ids(4551, 4).put("sceneName", name).put("sceneType", 0)
                .put("sceneControlType", controlType).put("sceneConditionType", 0).put("sceneSwitch", 0)
                .put("sceneActions", actions.toString()).put("sceneConditions", conditions.toString()));
        // The reply's text is the failure message, so a refused add shows why.
        assertEquals(r.toString(), 0, r.getInt("result"));
        return r.getInt("sceneId");
    }

    /** The scene as the stand-in holds it (4554), or null. */
    private static JSONObject scene(int sceneId) throws Exception {
        // A nonzero result means no such scene; f5 and f9 rely on that null to prove a delete.
        JSONObject r = post("/scene/querySceneBySceneId", ids(4554, 4).put("sceneId", sceneId));
        // The scene comes back as a one-element JSON array inside a string.
        return r.getInt("result") != 0 ? null : new JSONArray(r.getString("scene")).getJSONObject(0);
    }

    /**
     * Finds the first scene of this name in the home's list (under "sences") and reloads it by id
     * to get its action and condition lists.
     */
    private static JSONObject scene(String name) throws Exception {
        JSONArray list = new JSONArray(post("/scene/querySceneByHomeId", ids(4553, 4)).getString("sences"));
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("sceneName").equals(name)) {
                return scene(list.getJSONObject(i).getInt("sceneId"));
            }
        }
        throw new AssertionError(name);
    }

    /** The stored action or condition naming this device, its content parsed under "content". */
    private static JSONObject stored(JSONObject scene, String list, String deviceName) throws Exception {
        // list is "sceneActionList" or "sceneConditionList" of an object from scene().
        JSONArray all = scene.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            // Time conditions are stored with an empty deviceName, which is why the tests pass ""
            // for them.
            if (e.getString("deviceName").equals(deviceName)) {
                // Actions keep their content in actionContent and conditions in conditionConent,
                // both JSON strings. The parsed object is added to the entry under "content",
                // which fields() reads.
                return e.put("content", new JSONObject(e.optString("actionContent", e.optString("conditionConent"))));
            }
        }
        throw new AssertionError(deviceName);
    }

    /** These fields of its content, in this order. */
    private static String fields(JSONObject o, String... keys) throws Exception {
        // Copies only the requested keys, so an assertion ignores the content's other fields.
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, o.getJSONObject("content").get(k));
        }
        // Dropping quotes gives compact strings like {ctemp:8,delay:30} to compare with; a missing
        // key makes get throw, failing the test.
        return out.toString().replace("\"", "");
    }

    // ---- what the user sees and does

    private static void idle() {
        // Runs every task now due on the main looper, so posted callbacks and results land before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntelligentFragment scenesPage() {
        // The bottom tab creates or shows the page, which is then taken from the fragment manager;
        // the first IntelligentFragment found is returned.
        click(main, R.id.ll_page_intelligent);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntelligentFragment) {
                return (IntelligentFragment) f;
            }
        }
        throw new AssertionError("no scenes page");
    }

    /** Taps a view of this part of a screen (the main screen's pages share ids). */
    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        // Fails rather than clicking a view that is not shown, since another page may hold a
        // hidden view with the same id.
        assertTrue("view " + id + " shown", view != null && view.isShown());
        view.performClick();
        idle();
    }

    private static void tap(Dialog dialog, int id) {
        // Searches the dialog's own window, whose views are not under any activity's root.
        tap(dialog.getWindow().getDecorView(), id);
    }

    private static void touch(View view, float x, float y) {
        // Both events use the current uptime as down time; the up event follows 50 ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the main looper clock on 400 ms so the tap's handling and any scroll it starts can
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Turns a wheel to this item, one tap on the row below (or above) the middle at a time. */
    private static void pick(View view, Object item) {
        WheelView wheel = (WheelView) view;
        idle();
        // dir 1 taps a quarter height below the middle, -1 a quarter above.
        int dir = 1;
        for (int i = 0; i < 150 && !item.equals(wheel.getCenterItem()); i++) {
            Object before = wheel.getCenterItem();
            touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + dir * wheel.getHeight() / 4f);
            // An unchanged centre means taps this way went no further, so the next ones go the
            // other way. The cap of 150 taps ends a search for an item the wheel lacks, and the
            // assert below then reports the item reached.
            dir = before.equals(wheel.getCenterItem()) ? -dir : dir;
        }
        assertEquals(item, wheel.getCenterItem());
    }

    private static Dialog dialog() {
        idle();
        // The latest dialog is the one on top. Callers call dialog() again after each step because
        // a tap may replace it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", d != null && d.isShowing());
        return d;
    }

    /** The row (or cell, or tab) of a list that shows this text. */
    private static View row(ViewGroup list, String text) {
        idle();
        // Only current child views are searched, so the row must be laid out; the first child
        // whose texts contain the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text shown, so the missing row is easy to spot.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void tapRow(AbsListView list, String text) {
        View row = row(list, text);
        // performItemClick goes through the list's item click listener with the row's adapter
        // position and id, as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static boolean rowShows(ListView list, String row, String text) {
        // Checks a second text inside the row found by the first, e.g. a device row and its action
        // summary.
        return texts(row(list, row)).contains(text);
    }

    /** A manual scene's cell in the first tab's grid. */
    private static View cell(IntelligentFragment page, String name) {
        // Manual scenes are cells of the RecyclerView on the first tab.
        RecyclerView grid = page.getView().findViewById(R.id.operation_rv);
        // Waits because the grid fills only once the scene list reply arrives.
        await("the scene " + name, () -> texts(grid).contains(name));
        return row(grid, name);
    }

    /** As Android: the caller, paused meanwhile, gets the finished screen's result; that screen goes. */
    private static void handBack(Activity caller, Activity started) {
        // The started screen must already have called finish(); the result code and intent it set
        // are then handed to the caller.
        assertTrue(started + " finished", started.isFinishing());
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Same order as Android: the caller gets the result between its pause and resume, then the
        // finished screen is stopped and destroyed. f3 checks after two such hand-backs that the
        // picker's observers are gone.
        instrumentation.callActivityOnPause(started);
        instrumentation.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        instrumentation.callActivityOnResume(caller);
        instrumentation.callActivityOnStop(started);
        instrumentation.callActivityOnDestroy(started);
        idle();
    }

    /** The device list of the room page on screen in the action picker, once it lists this device. */
    private static ListView devices(AddActionActivity add, String name) {
        // One-element array so the lambda can return the list it finds.
        ListView[] list = new ListView[1];
        await("the room's devices", () -> {
            for (Fragment f : add.getSupportFragmentManager().getFragments()) {
                // Other room pages may be alive but off screen; isShown and getGlobalVisibleRect
                // keep only the visible page, which must also list the device by name.
                if (f instanceof RoomDeviceFragment && f.getView() != null && f.getView().isShown()
                        && f.getView().getGlobalVisibleRect(new Rect()) && texts(f.getView()).contains(name)) {
                    list[0] = f.getView().findViewById(R.id.list_item);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** Adds a plug's action (on or off) through the action picker. */
    private void addPlugAction(Activity editor, String plug, String state) {
        click(editor, R.id.rl_add_action);
        AddActionActivity add = next(AddActionActivity.class);
        tapRow(devices(add, plug), plug);
        SceneLinearLayoutActivity detail = next(SceneLinearLayoutActivity.class);
        // Item 0 of the power wheel is on and item 1 off, so the state text is compared with the
        // on string.
        pick(detail.findViewById(R.id.power_wheel_view), string(R.string.text_on).equals(state) ? 0 : 1);
        // The detail screen's left header button finishes it with its result for the picker; the
        // picker's own left button then returns to the editor.
        click(detail, R.id.layout_left_ll);
        handBack(add, detail);
        click(add, R.id.layout_left_ll);
        handBack(editor, add);
    }

    private EditPlayActivity openManual(String name) {
        // The cell's editor button opens a dialog whose edit button starts the editor.
        tap(cell(scenesPage(), name), R.id.editor);
        tap(dialog(), R.id.btn_edit_scene);
        EditPlayActivity edit = next(EditPlayActivity.class);
        TextView shown = edit.findViewById(R.id.ed_room_name);
        // The editor fills its name field only after loading the scene, so the name showing marks
        // the load as done.
        await("the scene", () -> name.equals(shown.getText().toString()));
        return edit;
    }

    /** The second tab's list of automatic scenes, once it shows this one. */
    private static ListView automatic(IntelligentFragment page, String name) {
        // The second tab holds automatic scenes in a ListView under list_item.
        tap(page.getView(), R.id.intelligent_title_rl2);
        ListView list = page.getView().findViewById(R.id.list_item);
        await("the scene " + name, () -> texts(list).contains(name));
        return list;
    }

    private EditSceneActivity openAutomatic(String name) {
        // Tapping a row opens the same dialog as a manual cell's editor button.
        tapRow(automatic(scenesPage(), name), name);
        tap(dialog(), R.id.btn_edit_scene);
        return next(EditSceneActivity.class);
    }

    private static int actions(Activity editor) {
        // list_item2 is the editor's action list; its count includes the actions loaded with the
        // scene.
        return ((ListView) editor.findViewById(R.id.list_item2)).getCount();
    }

    private static void save(Activity editor) {
        // The right header button saves, and the test waits until the editor finishes.
        click(editor, R.id.layout_right_ll);
        await("saved", editor::isFinishing);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- the jobs

    @Test
    public void f1ListsManualAndAutomaticScenesOnTheirTabs() throws Exception {
        toMain();
        // 49 manual scenes plus one automatic one, leaving the manual tab one short of 50.
        for (int i = 0; i < 49; i++) {
            addScene("Morning " + i, 0, NONE, NONE);
        }
        addScene("Night watch", 1, NONE, NONE);
        IntelligentFragment page = scenesPage();
        View grid = page.getView().findViewById(R.id.operation_rv);
        View add = page.getView().findViewById(R.id.layout_right_ll);
        ListView list = automatic(page, "Night watch");
        // On the automatic tab the grid is hidden and the list holds no manual scene.
        assertFalse(grid.isShown() || texts(list).contains("Morning 0"));

        // the add button goes at 50 scenes of a tab
        addScene("Morning 49", 0, NONE, NONE);
        // Back on the manual tab, 50 scenes now make the add button INVISIBLE.
        tap(page.getView(), R.id.intelligent_title_rl1);
        await("the manual scenes", () -> texts(grid).contains("Morning 0") && add.getVisibility() == View.INVISIBLE);
        assertFalse(list.isShown() || texts(grid).contains("Night watch"));
        // The automatic tab has only one scene, so the add button shows again: the limit is
        // counted per tab.
        tap(page.getView(), R.id.intelligent_title_rl2);
        await("the add button", () -> add.getVisibility() == View.VISIBLE);
    }

    @Test
    public void f2CreatesAManualSceneAndOpensItsEditor() throws Exception {
        toMain();
        // 49 scenes leave room for one more.
        for (int i = 0; i < 49; i++) {
            addScene("Scene " + i, 0, NONE, NONE);
        }
        tap(scenesPage().getView(), R.id.layout_right_ll);
        AddPlayActivity addPlay = next(AddPlayActivity.class);
        ((RecyclerView) addPlay.findViewById(R.id.play_rv)).findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("Reading", text(addPlay, R.id.play_et));

        // A name already in use is refused with the repeat toast.
        type(addPlay, R.id.play_et, "Scene 3");
        click(addPlay, R.id.layout_keep);
        awaitToast(string(R.string.add_na_repeat));
        // another phone of the home takes the last place meanwhile, then gives it back
        int last = addScene("Scene 49", 0, NONE, NONE);
        type(addPlay, R.id.play_et, "Reading nook");
        click(addPlay, R.id.layout_keep);
        awaitToast(string(R.string.add_qingjing_lit));
        post("/scene/delete", ids(4555, 4).put("sceneId", last).put("sceneControlType", 0));
        click(addPlay, R.id.layout_keep);
        // Keeping finishes the add screen and starts the editor on the new scene.
        await("the scene editor", () -> started(EditPlayActivity.class));
        assertTrue(addPlay.isFinishing());
        assertEquals("Reading nook", text(next(EditPlayActivity.class), R.id.ed_room_name));
        assertEquals(6, scene("Reading nook").getInt("sceneType"));
    }

    @Test
    public void f3EditsAManualSceneWithActionsFromTheRoomsAndADelay() throws Exception {
        toMain();
        // A plug in the first room and a hub's air conditioner remote in a new room, so the picker
        // must switch rooms.
        provisionPlug(0x21, roomId, "Desk lamp");
        remote(provisionHub(7, roomId), room("Bedroom"), "Bedroom AC", 0xFF2, "{m_keyfile:'101',device_id:1}");
        int id = addScene("Evening", 0, NONE, NONE);
        EditPlayActivity edit = openManual("Evening");
        // First action: the lamp off, stored later as conoff 1.
        addPlugAction(edit, "Desk lamp", string(R.string.text_off));

        // Observer count before the picker opens again; it must be back to this once the picker
        // and its pages are gone.
        int listening = DataLooked.getDataLooked().countObservers();
        click(edit, R.id.rl_add_action);
        AddActionActivity add = next(AddActionActivity.class);
        devices(add, "Desk lamp");
        // The room drop-down opens a popup window whose grid lists the rooms.
        click(add, R.id.ll_down);
        AbsListView rooms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.grid_view);
        tapRow(rooms, "Bedroom");
        tapRow(devices(add, "Bedroom AC"), "Bedroom AC");
        AirDeviceActionActivity air = next(AirDeviceActionActivity.class);
        click(air, R.id.ll_temperature);
        // The row then shows "Cool 24℃" and the content stores ctemp 8. With f4's ctemp 5 for 21
        // degrees, both are the temperature minus 16.
        pick(air.findViewById(R.id.learn_key_wheel_tp2), "24");
        click(air, R.id.layout_left_ll);
        handBack(add, air);
        click(add, R.id.layout_left_ll);
        handBack(edit, add);
        assertEquals("the action picker's pages stop listening", listening, DataLooked.getDataLooked().countObservers());

        ListView actions = edit.findViewById(R.id.list_item2);
        assertTrue(rowShows(actions, "Bedroom AC", "Cool 24℃"));
        // The row's delay button opens a time dialog. 30 seconds shows as 00:00:30 and is saved as
        // delay 30 and as interval 30, which is 30 after the lamp's 0.
        tap(row(actions, "Bedroom AC"), R.id.ll_right);
        pick(dialog().findViewById(R.id.wheel_second_num), "30");
        tap(dialog(), R.id.btn_ok);
        assertTrue(rowShows(actions, "Bedroom AC", "00:00:30"));
        save(edit);
        assertEquals("{conoff:1}", fields(stored(scene(id), "sceneActionList", "Desk lamp"), "conoff"));
        JSONObject ac = stored(scene(id), "sceneActionList", "Bedroom AC");
        assertEquals("{ctemp:8,delay:30}", fields(ac, "ctemp", "delay"));
        assertEquals(30, ac.getInt("interval"));
    }

    @Test
    public void f4RunsAManualSceneOnTheDevices() throws Exception {
        toMain();
        String plug = provisionPlug(0x21, roomId, "Desk lamp");
        remote(provisionHub(7, roomId), roomId, "AC", 0xFF2, "{m_keyfile:'101',device_id:1}");
        // The lamp action runs at once; the air conditioner's (key 2, ctemp 5, mode 1, wind 3)
        // waits 5 seconds.
        addScene("Cinema", 0, plugAction(plug).put(action(device("AC"), 5, "{ckey:2,ctemp:5,cmode:1,cwind:3}")), NONE);
        IntelligentFragment page = scenesPage();
        cell(page, "Cinema").performClick();
        // iState is a JSON string, so the test looks for the quoted "on" inside it.
        await("the lamp on", () -> device(plug).getString("iState").contains("\"on\""));
        // the hub is still busy with the air conditioner's delayed action when the scene runs again
        cell(page, "Cinema").performClick();
        awaitToast(string(R.string.qj_to_do_with_wait));
        // The delayed action still lands after the refused second run.
        await("the air conditioner at 21 degrees", () -> device("AC").getString("iState").contains("\"ctemp\":5"));
    }

    @Test
    public void f5DeletesAManualScene() throws Exception {
        toMain();
        int id = addScene("Party", 0, NONE, NONE);
        // A second scene, so the test can check the grid keeps it.
        addScene("Relax", 0, NONE, NONE);
        IntelligentFragment page = scenesPage();
        tap(cell(page, "Party"), R.id.editor);
        // The first delete tap turns the dialog into a confirmation showing text_delete; the
        // second tap on the same id deletes.
        tap(dialog(), R.id.delete_scene);
        assertTrue(dialog().findViewById(R.id.text_delete).isShown());
        tap(dialog(), R.id.delete_scene);
        awaitToast(string(R.string.delete_success));
        View grid = page.getView().findViewById(R.id.operation_rv);
        await("the scene gone", () -> !texts(grid).contains("Party") && texts(grid).contains("Relax"));
        assertNull(scene(id));
    }

    @Test
    public void f6CreatesAnAutomaticSceneWithATimeCondition() throws Exception {
        toMain();
        String plug = provisionPlug(0x21, roomId, "Fan plug");
        IntelligentFragment page = scenesPage();
        // The automatic tab's add button opens an empty automatic editor.
        tap(page.getView(), R.id.intelligent_title_rl2);
        tap(page.getView(), R.id.layout_right_ll);
        EditSceneActivity edit = next(EditSceneActivity.class);
        type(edit, R.id.ed_room_name, "Lights out");
        // Saving with no condition is refused with qingjing_add_tj.
        click(edit, R.id.layout_right_ll);
        awaitToast(string(R.string.qingjing_add_tj));
        click(edit, R.id.rl_add_condition);
        AddConditionActivity add = next(AddConditionActivity.class);
        tapRow((ListView) add.findViewById(R.id.list_item), string(R.string.title_condition_scene_text1));
        TimeConditionActivity time = next(TimeConditionActivity.class);
        // 06:15 is 6 * 3600 + 15 * 60 = 22500 seconds, stored as both minTime and maxTime.
        pick(time.findViewById(R.id.wheel_hour), "06" + string(R.string.text_hour));
        pick(time.findViewById(R.id.wheel_min), "15" + string(R.string.text_min));
        click(time, R.id.rl_cycle);
        // The once-only choice is reached by a touch; it shows as tv_only and is stored as cycle
        // 128.
        touch(dialog().findViewById(R.id.btn_only), 1, 1);
        tap(dialog(), R.id.btn_ok);
        click(time, R.id.layout_right_ll);
        // Two hand-backs: the time screen to the condition picker, which has finished in turn,
        // then the picker to the editor.
        handBack(add, time);
        handBack(edit, add);
        assertTrue(rowShows((ListView) edit.findViewById(R.id.list_item), "06:15", string(R.string.tv_only)));
        // one condition a scene
        assertFalse(edit.findViewById(R.id.rl_add_condition).isShown());
        // With a condition but no action, saving is refused with qingjing_add_dz.
        click(edit, R.id.layout_right_ll);
        awaitToast(string(R.string.qingjing_add_dz));

        addPlugAction(edit, "Fan plug", string(R.string.text_on));
        save(edit);
        // The editor was started from main, so main takes its result before the list is checked.
        handBack(main, edit);
        await("the new scene listed", () -> texts(page.getView().findViewById(R.id.list_item)).contains("Lights out"));
        // The time condition is stored with an empty device name and, as asserted below, the
        // plug's serial.
        JSONObject made = stored(scene("Lights out"), "sceneConditionList", "");
        assertEquals(plug, made.getString("iSn"));
        assertEquals("{conditionType:0,minTime:22500,maxTime:22500,cycle:128}",
                fields(made, "conditionType", "minTime", "maxTime", "cycle"));
    }

    @Test
    public void f7EditsAnAutomaticScenesTimeCondition() throws Exception {
        toMain();
        // 7 * 3600 + 1800 = 27000 seconds (07:30) with cycle 31, shown as Mon to Fri.
        int id = addScene("Wake up", 1, plugAction(provisionPlug(0x21, roomId, "Lamp")), at(7 * 3600 + 1800, 31));
        EditSceneActivity edit = openAutomatic("Wake up");
        ListView conditions = edit.findViewById(R.id.list_item);
        await("the condition", () -> texts(conditions).contains("07:30"));
        assertTrue(texts(conditions).contains("Mon、Tue、Wed、Thu、Fri"));
        tapRow(conditions, "07:30");
        TimeConditionActivity time = next(TimeConditionActivity.class);
        // 21:45 is 21 * 3600 + 45 * 60 = 78300 seconds.
        pick(time.findViewById(R.id.wheel_hour), "21" + string(R.string.text_hour));
        pick(time.findViewById(R.id.wheel_min), "45" + string(R.string.text_min));
        click(time, R.id.rl_cycle);
        // Adding Saturday and Sunday to the weekdays turns cycle 31 into 127.
        touch(dialog().findViewById(R.id.tv_saturday), 1, 1);
        touch(dialog().findViewById(R.id.tv_sunday), 1, 1);
        tap(dialog(), R.id.btn_ok);
        click(time, R.id.layout_right_ll);
        // One hand-back only: the time screen was opened straight from the editor's condition row.
        handBack(edit, time);
        assertTrue(texts(conditions).contains("21:45"));
        save(edit);
        handBack(main, edit);
        assertEquals("{minTime:78300,maxTime:78300,cycle:127}",
                fields(stored(scene(id), "sceneConditionList", ""), "minTime", "maxTime", "cycle"));
    }

    @Test
    public void f8SwitchesAnAutomaticSceneOffAndOn() throws Exception {
        toMain();
        // 72000 seconds is 20:00, with cycle 127 for every day.
        int id = addScene("Night light", 1, plugAction(provisionPlug(0x21, roomId, "Lamp")), at(72000, 127));
        ListView list = automatic(scenesPage(), "Night light");
        // The row's switch toggles the stored sceneSwitch, to 1 after the first tap and back to 0
        // after the second.
        tap(row(list, "Night light"), R.id.ll_on_off);
        await("switched off", () -> scene(id).getInt("sceneSwitch") == 1);
        tap(row(list, "Night light"), R.id.ll_on_off);
        await("switched on", () -> scene(id).getInt("sceneSwitch") == 0);
    }

    @Test
    public void f9DeletesAnAutomaticScene() throws Exception {
        toMain();
        // One action list serves both scenes.
        JSONArray actions = plugAction(provisionPlug(0x21, roomId, "Lamp"));
        addScene("Morning", 1, actions, at(6 * 3600, 31));
        int id = addScene("Evening", 1, actions, at(19 * 3600, 31));
        ListView list = automatic(scenesPage(), "Evening");
        // Kept before the delete so the same view can be tapped later.
        View morning = row(list, "Morning");
        tapRow(list, "Evening");
        tap(dialog(), R.id.delete_scene);
        assertTrue(dialog().findViewById(R.id.text_delete).isShown());
        // Clicked without idling, so the delete reply is still pending when the next line taps
        // another row.
        dialog().findViewById(R.id.delete_scene).performClick();
        // another row tapped before the reply comes
        list.performItemClick(morning, list.getPositionForView(morning), 0);
        // Closes the dialog the second tap opened; only Evening must be removed.
        tap(dialog(), R.id.dialog_close);
        awaitToast(string(R.string.delete_success));
        await("the row gone", () -> !texts(list).contains("Evening") && texts(list).contains("Morning"));
        assertNull(scene(id));
    }

    @Test
    public void f10DefinesARemoteKeyAsAnAction() throws Exception {
        toMain();
        // The TV remote goes into the new room Lounge, with code file 201 and device id 2.
        remote(provisionHub(7, roomId), room("Lounge"), "Living TV", 0xFF3, "{m_keyfile:'201',device_id:2}");
        int id = addScene("Movie night", 0, NONE, NONE);
        EditPlayActivity edit = openManual("Movie night");
        click(edit, R.id.rl_add_action);
        AddActionActivity add = next(AddActionActivity.class);
        await("the room tabs", () -> texts(add.findViewById(R.id.moretab_indicator)).contains("Lounge"));
        // The tab strip's first child holds the room tabs; the one showing Lounge is clicked.
        row((ViewGroup) ((ViewGroup) add.findViewById(R.id.moretab_indicator)).getChildAt(0), "Lounge").performClick();
        tapRow(devices(add, "Living TV"), "Living TV");
        SceneLinearLayoutActivity pad = next(SceneLinearLayoutActivity.class);
        // A key tap on the pad defines the action and finishes the pad, which handBack asserts.
        click(pad, R.id.learn_tv_power);
        handBack(add, pad);
        click(add, R.id.layout_left_ll);
        handBack(edit, add);
        ListView actions = edit.findViewById(R.id.list_item2);
        assertTrue(rowShows(actions, "Living TV", "Power"));

        // the action is defined again from its row: another key
        tapRow(actions, "Living TV");
        SceneLinearLayoutActivity again = next(SceneLinearLayoutActivity.class);
        // The pad opened from an existing row shows the dev_to_do view.
        assertTrue(again.findViewById(R.id.dev_to_do).isShown());
        click(again, R.id.learn_tv_vol_up);
        // Straight back to the editor, since no picker stands between them.
        handBack(edit, again);
        assertTrue(rowShows(actions, "Living TV", "Volume +"));
        save(edit);
        // Volume up is stored as keyId 3.
        assertEquals("{keyId:3}", fields(stored(scene(id), "sceneActionList", "Living TV"), "keyId"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void actionLimitsHoldPerSceneAndPerIrDevice() throws Exception {
        toMain();
        // The lamp is found by the serial provisionPlug returns.
        JSONObject lamp = device(provisionPlug(0x21, roomId, "Lamp"));
        provisionPlug(0x22, roomId, "Purifier");
        remote(provisionHub(7, roomId), roomId, "AC", 0xFF2, "{m_keyfile:'101',device_id:1}");
        JSONObject ac = device("AC");
        JSONArray actions = new JSONArray();
        // 19 actions with delays 0 to 18: i from 0 to 9 gives the AC 10, and i from 10 to 18 gives
        // the lamp 9.
        for (int i = 0; i < 19; i++) {
            actions.put(action(i < 10 ? ac : lamp, i, "{}"));
        }
        addScene("Busy day", 0, actions, NONE);
        EditPlayActivity edit = openManual("Busy day");
        await("the actions", () -> actions(edit) == 19);
        click(edit, R.id.rl_add_action);
        AddActionActivity add = next(AddActionActivity.class);
        // 10 actions on the hub's remotes already
        tapRow(devices(add, "AC"), "AC");
        // action_lit_ir refuses an 11th action on the AC.
        awaitToast(string(R.string.action_lit_ir));
        tapRow(devices(add, "Lamp"), "Lamp");
        SceneLinearLayoutActivity lampAction = next(SceneLinearLayoutActivity.class);
        // The left button keeps the lamp action, making 20.
        click(lampAction, R.id.layout_left_ll);
        handBack(add, lampAction);
        // the 21st action
        tapRow(devices(add, "Purifier"), "Purifier");
        awaitToast(string(R.string.action_lit_play));
        // The 21st is refused before its detail screen starts.
        assertFalse(started(SceneLinearLayoutActivity.class));
        click(add, R.id.layout_left_ll);
        handBack(edit, add);
        // Clears earlier toasts so the next await can only pass on a new one.
        ShadowToast.reset();
        click(edit, R.id.rl_add_action);
        // At 20 actions the editor's own add button refuses before starting the picker.
        awaitToast(string(R.string.action_lit_play));
        assertFalse(started(AddActionActivity.class));
    }

    @Test
    public void aSensorConditionTakesItsRangeAndTheScenesTimeWindow() throws Exception {
        toMain();
        // Two hubs give two sensor names: the condition's and another to switch to.
        JSONObject hub = device(provisionHub(7, roomId));
        String sensor = hub.getString("iName");
        String other = device(provisionHub(6, roomId)).getString("iName");
        // A humidity condition (type 2) from 40 to 60 percent, active from 27000 to 79200 seconds,
        // shown as 07:30～22:00.
        int id = addScene("Damp", 1, plugAction(provisionPlug(0x21, roomId, "Dryer")), condition(hub,
                "{conditionType:2,minHum:40,maxHum:60,minTime:27000,maxTime:79200}"));
        EditSceneActivity edit = openAutomatic("Damp");
        ListView conditions = edit.findViewById(R.id.list_item);
        await("the condition", () -> texts(conditions).contains("Humidity:40～60%"));
        assertEquals("07:30～22:00", text(edit, R.id.tv_time));
        tapRow(conditions, "Humidity:40～60%");
        EnvironmentConditionActivity env = next(EnvironmentConditionActivity.class);
        // another sensor starts a temperature condition: the humidity range does not carry over
        await("the other sensor", () -> {
            click(env, R.id.rl_indoor_environment_control);
            pick(dialog().findViewById(R.id.wheel_control), other);
            tap(dialog(), R.id.btn_ok);
            return other.equals(text(env, R.id.tv_device_control));
        });
        // With no range set for the new sensor, saving asks for a value.
        click(env, R.id.layout_right_ll);
        awaitToast(string(R.string.p_input_qingjing_with_tj_value));
        // Deleting the condition returns to the editor with an empty list.
        click(env, R.id.btn_delete);
        handBack(edit, env);
        assertEquals(0, conditions.getCount());

        // a new one from a sensor of the home (6562), with a temperature range
        click(edit, R.id.rl_add_condition);
        AddConditionActivity add = next(AddConditionActivity.class);
        tapRow((ListView) add.findViewById(R.id.list_item), string(R.string.title_condition_scene_text2));
        EnvironmentConditionActivity env2 = next(EnvironmentConditionActivity.class);
        // Confirming without turning the wheel takes its first sensor; retried until that is the
        // first hub's name.
        await("the sensors", () -> {
            click(env2, R.id.rl_indoor_environment_control);
            tap(dialog(), R.id.btn_ok);
            return sensor.equals(text(env2, R.id.tv_device_control));
        });
        click(env2, R.id.layout_right_ll);
        awaitToast(string(R.string.p_input_qingjing_with_tj_value));
        click(env2, R.id.rl_scale_num);
        // -5 to 26 on the scale dialog is stored as minTmp -5 and maxTmp 26 with conditionType 1.
        pick(dialog().findViewById(R.id.wheel_start), "-5");
        pick(dialog().findViewById(R.id.wheel_end), "26");
        tap(dialog(), R.id.btn_ok);
        click(env2, R.id.layout_right_ll);
        handBack(add, env2);
        handBack(edit, add);
        assertTrue(rowShows(conditions, sensor, "Temperature:-5～26℃"));
        // The bottom button edits the scene's time window: hours 08 and 21 become 28800 and 75600
        // seconds.
        click(edit, R.id.btn_bottom);
        pick(dialog().findViewById(R.id.wheel_1), "08");
        pick(dialog().findViewById(R.id.wheel_5), "21");
        tap(dialog(), R.id.btn_ok);
        save(edit);
        handBack(main, edit);
        assertEquals("{conditionType:1,minTmp:-5,maxTmp:26,minTime:28800,maxTime:75600}", fields(stored(
                scene(id), "sceneConditionList", sensor), "conditionType", "minTmp", "maxTmp", "minTime", "maxTime"));
    }

    @Test
    public void savedActionsRunInDelayOrderPerDeviceWithOneKeyReference() throws Exception {
        toMain();
        String hub = provisionHub(7, roomId);
        // Both remotes are on one hub: the AC refers to code file 101, the TV to learned remote 7.
        remote(hub, roomId, "AC", 0xFF2, "{m_keyfile:'101',device_id:1}");
        remote(hub, roomId, "TV", 0xFF3, "{remote_id:7,device_id:2}");
        // The AC, with delay 90, is listed before the TV with delay 30.
        int id = addScene("Evening", 0, new JSONArray().put(action(device("AC"), 90, "{}"))
                .put(action(device("TV"), 30, "{}")), NONE);
        EditPlayActivity edit = openManual("Evening");
        // The editor is saved unchanged, so the checks below see only how saving rewrites the
        // seeded actions.
        await("the actions", () -> actions(edit) == 2);
        save(edit);

        // the editor's delays count from the start; each device gets the gaps between its own
        JSONObject saved = scene(id);
        // Sorted by delay, TV (30) comes first with interval 30; the AC's 90 becomes 60, the gap
        // after the TV.
        assertEquals(30, stored(saved, "sceneActionList", "TV").getInt("interval"));
        assertEquals(60, stored(saved, "sceneActionList", "AC").getInt("interval"));
        // one key reference each: the learned remote's id or the code file
        JSONObject tvContent = stored(saved, "sceneActionList", "TV").getJSONObject("content");
        JSONObject acContent = stored(saved, "sceneActionList", "AC").getJSONObject("content");
        // action() wrote a single reference per device, and saving leaves it single.
        assertTrue(tvContent.getInt("remote_id") == 7 && !tvContent.has("m_keyfile"));
        assertTrue(acContent.getString("m_keyfile").equals("101") && !acContent.has("remote_id"));
    }
}
