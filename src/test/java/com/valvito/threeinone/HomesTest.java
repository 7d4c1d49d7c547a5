/*
 * Robolectric tests that drive the app's home screens from login onward and then check both what
 * the screens show and what the backend reached through post() returns. Each test registers fresh
 * accounts and logs in through the real screens. Navigation helpers then lead from the main
 * screen's home chooser dialog to home management, then to a home's editor or the new-home page.
 * The JSON helpers at the end read or seed homes, rooms and members directly. Those helpers use
 * SyroraInfo.userId, which the app sets at login, so they act for whoever logged in last;
 * otherPhone() and relaunch() differ only in whether the ACache files survive the restart.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.activity.EnterAddHomeActivity;
import com.valvito.threeinone.activity.HomeAddHAndRActivity;
import com.valvito.threeinone.activity.HomeEditorActivity;
import com.valvito.threeinone.activity.HomeManageActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.fragment.HomeAddRoomFragment;
import com.valvito.threeinone.fragment.HomeEditorFragment;
import com.valvito.threeinone.fragment.HomeFragment;
import com.valvito.threeinone.fragment.HomeWithRoomFragment;
import com.valvito.threeinone.widget.zxing.activity.CaptureActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs B1 to B12: homes, their rooms and their members. */
public class HomesTest extends AppTest {
    /**
     * The password every account here is registered with; login() and toMain() always pass it.
     */
    private static final String PW = "abc123";
    /** The name the cloud gives a new account's home; the app shows it as "MyHome". */
    private static final String DEFAULT_HOME = "我的家庭";

    @Test
    public void b1JoinAHomeByScanningItsQrCode() throws Exception {
        String owner = register(newPhone(), PW);
        String guest = register(newPhone(), PW);
        Bitmap qr = invitation(editor(manage(toMain(owner, PW)), "MyHome"));
        // Looked up while SyroraInfo.userId still belongs to the owner, because homeId() searches
        // the logged-in user's homes.
        int home = homeId("MyHome");
        // Wiping the kept data makes the next login a fresh one for the guest instead of restoring
        // the owner's session.
        otherPhone();
        scanFromCards(login(guest), qr);
        awaitToast(string(R.string.h_add_user_with_ok));
        next(MainActivity.class);
        // After the guest's login SyroraInfo.userId is the guest's, so this reads the guest's own
        // home list.
        assertTrue(homeIds(SyroraInfo.userId).contains(home));
        // the same code once more, on the next start: already a member
        scanFromCards(relaunch(), qr);
        awaitToast(string(R.string.h_added));
    }

    @Test
    public void b1JoinAHomeFromHomeManagement() throws Exception {
        String owner = register(newPhone(), PW);
        String guest = register(newPhone(), PW);
        Bitmap qr = invitation(editor(manage(toMain(owner, PW)), "MyHome"));
        otherPhone();
        HomeManageActivity manage = manage(toMain(guest, PW));
        AdapterView<?> list = manage.findViewById(R.id.home_info_lv);
        // Waiting for exactly the guest's own home first means a later count of 2 can only come
        // from the joined home.
        await("the own home", () -> list.getAdapter().getCount() == 1);
        scan(manage, addMenu(manage, R.id.h_add_enter_with_enter), qr);
        await("the joined home listed", () -> {
            // Fails at once if the list ever empties while it reloads, rather than only timing
            // out.
            assertTrue("the own home stays listed", list.getAdapter().getCount() > 0);
            return list.getAdapter().getCount() == 2;
        });
        assertEquals(2, homeIds(SyroraInfo.userId).size());
    }

    @Test
    public void b2ThePickedHomeIsShownAndKeptForTheUser() throws Exception {
        // login() stops at the entry screen, so homes added now exist before the main screen first
        // loads the list.
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int lake = addHome("Lake House", "Study");
        MainActivity main = enter(enter);
        // With no kept choice for this user, the first home the backend lists is picked.
        await("the first home picked", () -> SyroraInfo.homeId == homeId("MyHome"));
        assertEquals("MyHome", title(main));

        Dialog dialog = homeDialog(main);
        AdapterView<?> homes = dialog.findViewById(R.id.gv);
        // The home made at registration comes first; the chooser keeps the backend's order.
        assertEquals(Arrays.asList("MyHome", "Lake House"), rows(homes));
        tapRow(homes, "Lake House");
        assertFalse(dialog.isShowing());
        assertEquals(lake, SyroraInfo.homeId);
        assertEquals("Lake House", title(main));
        click(main, R.id.ll_page_home);
        await("the rooms of the home", () -> texts(page(main, HomeFragment.class).getView()).contains("Study"));
        // The chosen home is kept under key "h_id" as a list of maps holding hId and uId; the
        // latest choice is expected as the last entry.
        LinkedList<HashMap<String, Object>> kept = (LinkedList<HashMap<String, Object>>) ACache.get(main).getAsObject("h_id");
        assertEquals(lake, kept.getLast().get("hId"));
        assertEquals(SyroraInfo.userId, kept.getLast().get("uId"));

        // relaunch() keeps ACache, so the kept choice is restored rather than the first home being
        // picked again.
        MainActivity again = enter(relaunch());
        assertEquals(lake, SyroraInfo.homeId);
        await("the kept home's title", () -> "Lake House".equals(title(again)));
    }

    @Test
    public void b3HomeManagementListsTheHomes() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        // Created before entering, so management's first load already includes it.
        addHome("Lake House");
        HomeManageActivity manage = manage(enter(enter));
        AdapterView<?> list = manage.findViewById(R.id.home_info_lv);
        await("the homes", () -> rows(list).contains("Lake House"));
        assertTrue(rows(list).contains("MyHome"));
        // The add button stays visible while the user has fewer homes than the limit that
        // limitsOfRoomsAndHomes reaches.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_right_ll).getVisibility());
    }

    @Test
    public void b4CreateAHomeWithItsRooms() throws Exception {
        MainActivity main = toMain(register(newPhone(), PW), PW);
        HomeAddHAndRActivity add = newHome(manage(main));
        type(add, R.id.h_add_r_et, "Beach Hut");
        // Picks the type tile at adapter position 3 and keeps its own label, which the later
        // expectation shows is "Study".
        addLocalRoom(add, 3, null);
        addLocalRoom(add, 2, "Galley");
        // Tapping a room already added reopens it in the name form, prefilled, so saving renames
        // it instead of adding one.
        tapRow(add.findViewById(R.id.h_editor_r_with_add_gv), "Galley");
        assertEquals("Galley", text(add, R.id.h_add_r_et));
        type(add, R.id.h_add_r_et, "Boot Room");
        click(add, R.id.layout_right_ll);
        // Only two rooms remain: "Galley" was renamed to "Boot Room", not added a second time.
        assertEquals(Arrays.asList("Study", "Boot Room"), rows(add.findViewById(R.id.h_editor_r_with_add_gv)));
        click(add, R.id.add_h_r_with_keep);
        await("the page closed", add::isFinishing);
        // The backend puts the default room first, ahead of the rooms sent with the new home.
        assertEquals(Arrays.asList("Default", "Study", "Boot Room"), roomNames(homeId("Beach Hut")));
    }

    @Test
    public void b5RenameAHome() throws Exception {
        MainActivity main = toMain(register(newPhone(), PW), PW);
        HomeEditorActivity editor = editor(manage(main), "MyHome");
        int home = homeId("MyHome");
        click(editor, R.id.heditor_na_ll);
        type(editor, R.id.editor_h_na_et, "Town Flat");
        click(editor, R.id.layout_right_ll);
        // Saving the new name returns the container to the editor fragment, whose name field must
        // then show the new name.
        await("back on the editor", () -> shown(editor, R.id.inflater_id_fl) instanceof HomeEditorFragment);
        assertEquals("Town Flat", text(editor, R.id.h_editor_h_na));
        // The id is unchanged under the new name, so the home was renamed, not replaced.
        assertEquals(home, homeId("Town Flat"));
    }

    @Test
    public void b6AHomeShowsItsRoomsAndOtherMembers() throws Exception {
        String guest = register(newPhone(), PW);
        // idOf() logs in as the guest and wipes the kept data, so it runs before the owner logs
        // in, leaving SyroraInfo.userId as the owner's.
        int guestId = idOf(guest);
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int home = homeId("MyHome");
        List<String> rooms = new ArrayList<>(Arrays.asList("Default", "Study", "Roof Terrace", "Pottery Shed", "Hall", "Attic", "Cellar",
                "Larder", "Porch", "Loft", "Nursery"));
        // Index 0 is skipped because the backend creates the default room itself; the other ten
        // make 11 with it.
        for (String room : rooms.subList(1, rooms.size())) {
            addRoom(home, room, 3);
        }
        // Must run while the owner is logged in, since join() sends SyroraInfo.userId as the
        // creator.
        join(guestId, guest, home);
        HomeEditorActivity editor = editor(manage(enter(enter)), "MyHome");
        AdapterView<?> members = editor.findViewById(R.id.h_editor_lv);
        await("the members", () -> rows(members).contains(guest));
        // The owner is not a row: the list holds the guest, then a row with the add-member text.
        assertEquals(Arrays.asList(guest, string(R.string.h_editor_add_user_one)), rows(members));
        assertEquals(rooms, rows((AdapterView<?>) editor.findViewById(R.id.h_editor_gv)));
        // The count label is the number followed by the unit string, for example "11" plus
        // h_editor_r_with_unit.
        assertEquals("11" + string(R.string.h_editor_r_with_unit), text(editor, R.id.h_editor_ro));
        // with many rooms the page still shows the member and the way to leave, inside its window
        shadowOf(Looper.getMainLooper()).idle();
        View leave = editor.findViewById(R.id.h_editor_keep);
        int[] at = new int[2];
        leave.getLocationInWindow(at);
        // The leave button's bottom edge must lie within the window's decor view even with 11 room
        // tiles above it.
        assertTrue(at[1] + leave.getHeight() <= editor.getWindow().getDecorView().getHeight());
        assertTrue(members.getChildCount() > 0 && members.getChildAt(0).getBottom() <= members.getHeight());
    }

    @Test
    public void b7AddARoom() throws Exception {
        MainActivity main = toMain(register(newPhone(), PW), PW);
        HomeEditorActivity editor = editor(manage(main), "MyHome");
        click(editor, R.id.h_editor_add_with_r);
        Fragment page = shown(editor, R.id.inflater_id_fl);
        assertTrue(page instanceof HomeAddRoomFragment);
        // Tapping a type tile in the add-room page fills the name field with the tile's label.
        tapRow(page.getView().findViewById(R.id.h_editor_r_with_add_gv), "Kitchen");
        assertEquals("Kitchen", text(editor, R.id.h_add_r_et));
        click(editor, R.id.layout_right_ll);
        AdapterView<?> rooms = awaitRooms(editor, "Kitchen");
        assertEquals(Arrays.asList("Default", "Kitchen"), rows(rooms));
    }

    @Test
    public void b8EditARoom() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        addRoom(homeId("MyHome"), "Study", 3);
        HomeEditorActivity editor = editor(manage(enter(enter)), "MyHome");
        // An existing room opens in the same name form, prefilled with its name.
        tapRow(awaitRooms(editor, "Study"), "Study");
        assertEquals("Study", text(editor, R.id.h_add_r_et));
        type(editor, R.id.h_add_r_et, "Library");
        click(editor, R.id.layout_right_ll);
        assertEquals(Arrays.asList("Default", "Library"), rows(awaitRooms(editor, "Library")));
    }

    @Test
    public void b9DeleteARoom() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int home = homeId("MyHome");
        addRoom(home, "Study", 3);
        HomeEditorActivity editor = editor(manage(enter(enter)), "MyHome");
        tapRow(awaitRooms(editor, "Study"), "Study");
        // On an existing room's form this button removes the room, as the checks below show.
        click(editor, R.id.add_h_r_with_keep);
        AdapterView<?> rooms = awaitRooms(editor, "Default");
        await("the room gone", () -> !rows(rooms).contains("Study"));
        assertEquals(Arrays.asList("Default"), roomNames(home));
    }

    @Test
    public void b10InviteAMemberWithAQrCode() throws Exception {
        MainActivity main = toMain(register(newPhone(), PW), PW);
        HomeEditorActivity editor = editor(manage(main), "MyHome");
        Bitmap qr = invitation(editor);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the picture back: the luminance source takes ARGB pixels, the hybrid
        // binarizer turns them into black and white, and the text is the JSON payload.
        JSONObject code = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals(SyroraInfo.userId, code.getInt("uId"));
        assertEquals(homeId("MyHome"), code.getInt("homeId"));
        // "tag" is a millisecond time that must lie within a minute of now, so the code is
        // generated when the page opens.
        assertTrue(Math.abs(System.currentTimeMillis() - code.getLong("tag")) < 60_000);
    }

    @Test
    public void b11RemoveAMember() throws Exception {
        String guest = register(newPhone(), PW);
        int guestId = idOf(guest);
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int home = homeId("MyHome");
        join(guestId, guest, home);
        HomeEditorActivity editor = editor(manage(enter(enter)), "MyHome");
        AdapterView<?> members = editor.findViewById(R.id.h_editor_lv);
        await("the member", () -> rows(members).contains(guest));
        // swiped open, the row shows its delete button right of the row
        ViewGroup row = (ViewGroup) members.getAdapter().getView(0, null, members);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        await("the member gone", () -> rows(members).isEmpty());
        // Checked on the backend for the guest's own list, not just the owner's screen.
        assertFalse(homeIds(guestId).contains(home));
    }

    @Test
    public void b12DeleteTheCurrentHome() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int lake = addHome("Lake House");
        MainActivity main = enter(enter);
        // Waiting on the title ensures MyHome is the current home, so deleting it forces a switch.
        await("the first home picked", () -> "MyHome".equals(title(main)));
        HomeEditorActivity editor = editor(manage(main), "MyHome");
        click(editor, R.id.h_editor_keep);
        await("the editor closed", editor::isFinishing);
        // Lets the main screen handle the deletion before its current home and title are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lake, SyroraInfo.homeId);
        assertEquals("Lake House", title(main));
        // Only the second home remains on the backend.
        assertEquals(Arrays.asList(lake), homeIds(SyroraInfo.userId));
    }

    @Test
    public void limitsOfRoomsAndHomes() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int home = homeId("MyHome");
        // with the default room, a home takes 50 rooms
        for (int i = 1; i < 50; i++) {
            addRoom(home, "Room " + i, 1);
        }
        // Homes 2 to 20 plus MyHome make 20.
        for (int i = 2; i <= 20; i++) {
            addHome("Home " + i);
        }
        HomeManageActivity manage = manage(enter(enter));
        AdapterView<?> list = manage.findViewById(R.id.home_info_lv);
        await("20 homes", () -> list.getAdapter().getCount() == 20);
        // At 20 homes the add button is hidden, though still taking its space.
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.layout_right_ll).getVisibility());
        HomeEditorActivity editor = editor(manage, "MyHome");
        awaitRooms(editor, "Room 49");
        click(editor, R.id.h_editor_add_with_r);
        // A 51st room is refused with a toast, and the editor stays on its own fragment.
        awaitToast(string(R.string.add_r_lit));
        assertTrue(shown(editor, R.id.inflater_id_fl) instanceof HomeEditorFragment);
    }

    @Test
    public void namesInUseAreRefused() throws Exception {
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int lake = addHome("Lake House");
        addRoom(homeId("MyHome"), "Study", 3);
        HomeManageActivity manage = manage(enter(enter));
        // a room twice on a new home's page
        HomeAddHAndRActivity add = newHome(manage);
        addLocalRoom(add, 3, null);
        // Opens the room form a second time and picks the Study tile again, so the new home would
        // hold two rooms named Study.
        click(add, R.id.editor_r_ll);
        tapRow(shown(add, R.id.inflater_id_fl).getView().findViewById(R.id.h_editor_r_with_add_gv), "Study");
        // Clears recorded toasts so only a toast raised by the following click can satisfy the
        // wait.
        ShadowToast.reset();
        click(add, R.id.layout_right_ll);
        awaitToast(string(R.string.add_na_repeat));
        // the name of another home (62)
        click(add, R.id.layout_return_ll);
        type(add, R.id.h_add_r_et, "Lake House");
        ShadowToast.reset();
        click(add, R.id.add_h_r_with_keep);
        awaitToast(string(R.string.add_na_repeat));
        // A refused home name keeps the page open instead of finishing it.
        assertFalse(add.isFinishing());

        HomeEditorActivity editor = editor(manage, "MyHome");
        click(editor, R.id.heditor_na_ll);
        type(editor, R.id.editor_h_na_et, "Lake House");
        ShadowToast.reset();
        click(editor, R.id.layout_right_ll);
        awaitToast(string(R.string.add_na_repeat));
        click(editor, R.id.layout_return_ll);
        // a room of the same home (62)
        click(editor, R.id.h_editor_add_with_r);
        type(editor, R.id.h_add_r_et, "Study");
        ShadowToast.reset();
        click(editor, R.id.layout_right_ll);
        awaitToast(string(R.string.add_na_repeat));
        assertTrue(shown(editor, R.id.inflater_id_fl) instanceof HomeAddRoomFragment);
        // None of the refused attempts changed anything on the backend.
        assertEquals(2, homeIds(SyroraInfo.userId).size());
        assertEquals(lake, homeId("Lake House"));
        assertEquals(Arrays.asList("Default", "Study"), roomNames(homeId("MyHome")));
    }

    @Test
    public void deletingARoomWithDevicesAsksFirst() throws Exception {
        MainActivity main = toMain(register(newPhone(), PW), PW);
        // addRoom() needs the current home's id, which the app sets only after loading the homes.
        await("the current home", () -> SyroraInfo.homeId != 0);
        int room = addRoom(SyroraInfo.homeId, "Study", 3);
        // A device in the room is what makes deleting it ask for confirmation.
        provisionPlug(0x21, room, "Lamp");
        HomeEditorActivity editor = editor(manage(main), "MyHome");
        tapRow(awaitRooms(editor, "Study"), "Study");
        click(editor, R.id.add_h_r_with_keep);
        Dialog ask = awaitDialog();
        assertEquals(string(R.string.r_del_alert), ((TextView) ask.findViewById(R.id.the_word)).getText().toString());
        // Declining leaves the room on the backend; the second attempt confirms.
        ask.findViewById(R.id.no).performClick();
        assertTrue(roomNames(SyroraInfo.homeId).contains("Study"));
        click(editor, R.id.add_h_r_with_keep);
        awaitDialog().findViewById(R.id.ok).performClick();
        await("the room gone", () -> !rows(awaitRooms(editor, "Default")).contains("Study"));
        assertEquals(Arrays.asList("Default"), roomNames(SyroraInfo.homeId));
    }

    @Test
    public void deletingASharedHomeAsksFirst() throws Exception {
        String guest = register(newPhone(), PW);
        int guestId = idOf(guest);
        EnterAddHomeActivity enter = login(register(newPhone(), PW));
        int lake = addHome("Lake House");
        // A member in the home is what makes its deletion ask for confirmation.
        join(guestId, guest, lake);
        HomeEditorActivity editor = editor(manage(enter(enter)), "Lake House");
        click(editor, R.id.h_editor_keep);
        Dialog ask = awaitDialog();
        assertEquals(string(R.string.word_are_you_sure), ((TextView) ask.findViewById(R.id.the_word)).getText().toString());
        ask.findViewById(R.id.no).performClick();
        // Declining leaves the editor open and the guest still a member.
        assertFalse(editor.isFinishing());
        assertTrue(homeIds(guestId).contains(lake));
        click(editor, R.id.h_editor_keep);
        awaitDialog().findViewById(R.id.ok).performClick();
        await("the editor closed", editor::isFinishing);
        assertFalse(homeIds(guestId).contains(lake));
        assertFalse(homeIds(SyroraInfo.userId).contains(lake));
    }

    // ---- the user's way through the screens


    /** Logs in from the app's start up to the home entry screen. */
    private EnterAddHomeActivity login(String phone) {
        logIn(startToLogin(), phone, PW);
        // Login runs asynchronously, so the entry screen must have started before next() takes it.
        await("the home entry screen", () -> started(EnterAddHomeActivity.class));
        return next(EnterAddHomeActivity.class);
    }

    /** The "enter" card. */
    private MainActivity enter(EnterAddHomeActivity enter) {
        // Position 0 holds the enter card; its key button opens the main screen.
        cardKey(enter, 0).performClick();
        return next(MainActivity.class);
    }

    /**
     * The key button inside the card at this adapter position; the card must already be laid out
     * to have a view holder.
     */
    private static View cardKey(EnterAddHomeActivity enter, int position) {
        RecyclerView cards = enter.findViewById(R.id.enter_and_add);
        return cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.guide_add_h_the_key);
    }

    /** The "enter" card swiped away to the left; then the "scan" card under it. */
    private void scanFromCards(EnterAddHomeActivity enter, Bitmap qr) {
        RecyclerView cards = enter.findViewById(R.id.enter_and_add);
        View top = cards.findViewHolderForAdapterPosition(0).itemView;
        // Touches start at the card's centre in the list's coordinates.
        float x = top.getX() + top.getWidth() / 2f;
        float y = top.getY() + top.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the list's width further left, 10 ms apart; for a 1080 px
            // list each step is 108 px.
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * cards.getWidth() / 10f, y, 0));
        }
        // Releases a full width left of the start at 110 ms, past the last move.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - cards.getWidth(), y, 0));
        // A second of looper time lets the card's removal animation finish before the list is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View key = cardKey(enter, 0);
        // After the swipe the card now at position 0 must be the one labelled with the scan text.
        assertEquals(string(R.string.h_add_enter_with_enter), ((TextView) key.findViewById(R.id.guide_widget_tv)).getText().toString());
        scan(enter, key, qr);
    }

    /** The app started anew on this phone; it logs the kept account in by itself. */
    private EnterAddHomeActivity relaunch() {
        restart();
        startToLogin();
        // The app restores the kept account from ACache without the login form.
        await("logged in by itself", () -> started(EnterAddHomeActivity.class));
        return next(EnterAddHomeActivity.class);
    }

    /** The app on another phone: started anew, without this phone's kept data. */
    private void otherPhone() {
        restart();
        // listFiles() returns null when the ACache directory does not exist, which counts as
        // nothing to delete.
        File[] kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache").listFiles();
        for (File f : kept == null ? new File[0] : kept) {
            assertTrue(f.delete());
        }
    }

    /** An account's id, as its own phone learns it at login (set-up). */
    private int idOf(String phone) {
        login(phone);
        // Read after login() returns, by which time the app has set SyroraInfo.userId.
        int id = SyroraInfo.userId;
        otherPhone();
        return id;
    }

    private static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        // Returns the first attached fragment of the type, or fails the test with its simple name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String title(MainActivity main) {
        // The title shown on the general page, which names the current home.
        return ((TextView) page(main, GeneralFragment.class).getView().findViewById(R.id.layout_title)).getText().toString();
    }

    /** The general page's title opens the home chooser. */
    private static Dialog homeDialog(MainActivity main) {
        page(main, GeneralFragment.class).getView().findViewById(R.id.layout_zhu_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows its dialog through the looper, so the latest dialog is read only after
        // idling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private HomeManageActivity manage(MainActivity main) {
        // The management entry of the home chooser dialog.
        homeDialog(main).findViewById(R.id.general_enter_ll).performClick();
        return next(HomeManageActivity.class);
    }

    private HomeEditorActivity editor(HomeManageActivity manage, String home) {
        AdapterView<?> list = manage.findViewById(R.id.home_info_lv);
        // The home list loads asynchronously, so the wait comes before the tap.
        await("the home " + home, () -> rows(list).contains(home));
        tapRow(list, home);
        return next(HomeEditorActivity.class);
    }

    /** An item of the pop-up that home management's add button opens. */
    private static View addMenu(HomeManageActivity manage, int item) {
        click(manage, R.id.layout_right_ll);
        // The add button shows a PopupWindow, found as the application's latest one.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(item);
    }

    private HomeAddHAndRActivity newHome(HomeManageActivity manage) {
        addMenu(manage, R.id.h_add_enter_with_add).performClick();
        return next(HomeAddHAndRActivity.class);
    }

    /** A room added on the new home's page: its type's tile, and a name of its own if given. */
    private static void addLocalRoom(HomeAddHAndRActivity add, int roomType, String name) {
        click(add, R.id.editor_r_ll);
        Fragment page = shown(add, R.id.inflater_id_fl);
        assertTrue(page instanceof HomeAddRoomFragment);
        AdapterView<?> types = page.getView().findViewById(R.id.h_editor_r_with_add_gv);
        // Passes the position as the id as well; the tile is a fresh view from the adapter.
        types.performItemClick(types.getAdapter().getView(roomType, null, types), roomType, roomType);
        if (name != null) {
            type(add, R.id.h_add_r_et, name);
        }
        click(add, R.id.layout_right_ll);
        // Saving returns the container to the new home's room list.
        assertTrue(shown(add, R.id.inflater_id_fl) instanceof HomeWithRoomFragment);
    }

    /** The editor's room grid once it shows this room. */
    private static AdapterView<?> awaitRooms(HomeEditorActivity editor, String room) {
        // Both must hold: the editor fragment shown and the room among its grid's tiles.
        await("the room " + room, () -> shown(editor, R.id.inflater_id_fl) instanceof HomeEditorFragment
                && rows((AdapterView<?>) editor.findViewById(R.id.h_editor_gv)).contains(room));
        return editor.findViewById(R.id.h_editor_gv);
    }

    /** The invitation page of a home's editor, once it shows its code. */
    private static Bitmap invitation(HomeEditorActivity editor) {
        click(editor, R.id.h_editor_add_with_u);
        ImageView code = editor.findViewById(R.id.add_h_qr_iv);
        // The code is drawn asynchronously; until then the image view has no bitmap drawable.
        await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    /** Opens the scanner from this key, holds the code before the camera and hands the result back. */
    private void scan(Activity screen, View key, Bitmap qr) {
        key.performClick();
        // Takes the intent the key started, which must target the scanner.
        Intent ask = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), ask.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, ask);
        // The scanner's private camera field, read so the frame can match the preview size it set.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Feeds one frame through the preview callback; the scanner must decode it and finish at
        // once with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(qr, size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Hands the scanner's result intent to the screen that asked, as a returning activity
        // would.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** A camera frame (NV21) of this size showing the picture in its middle. */
    private static byte[] frame(Bitmap picture, int width, int height) {
        // NV21 holds width×height luma bytes, then half as many interleaved chroma bytes; 640×480
        // gives 307200 plus 153600.
        byte[] yuv = new byte[width * height * 3 / 2];
        // White luma for the whole frame, leaving a light margin around the code.
        Arrays.fill(yuv, 0, width * height, (byte) 255);
        // 128 in both chroma channels means no colour, so the frame is greyscale.
        Arrays.fill(yuv, width * height, yuv.length, (byte) 128);
        // The picture fills 90% of the shorter side, centred; for 640×480 that is 432 px, from x
        // 104 and y 24.
        int side = Math.min(width, height) * 9 / 10;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int c = picture.getPixel(x * picture.getWidth() / side, y * picture.getHeight() / side);
                // Nearest-neighbour sampling, with luma from the BT.601 weights 0.299, 0.587 and
                // 0.114 in thousandths.
                yuv[(top + y) * width + left + x] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
            }
        }
        return yuv;
    }

    /** The confirmation the app asks with, once it shows. */
    private static Dialog awaitDialog() {
        // Requiring an ok button tells the confirmation apart from other dialogs, such as the home
        // chooser.
        await("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a list's or grid's rows, as its adapter draws them. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh and contributes every text texts() finds, so one row can add
            // several entries.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Taps the first row whose texts include the text, using the adapter's own id for
                // it.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // Runs work the tap posted, such as starting a screen or swapping a fragment.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the rows seen, to show what the list held.
        fail("no row " + text + " in " + rows(list));
    }

    // ---- the stand-in's state, and set-up as the app's library sends it

    private static JSONArray homes(int uId) throws Exception {
        // The "homes" field arrives as a JSON string, so it is parsed a second time.
        return new JSONArray(post("/home/list", new JSONObject().put("cmd", 2534).put("modeID", 2).put("uId", uId)).getString("homes"));
    }

    private static List<Integer> homeIds(int uId) throws Exception {
        List<Integer> out = new ArrayList<>();
        JSONArray list = homes(uId);
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getInt("homeId"));
        }
        return out;
    }

    /** A home of the logged-in user by the name the app shows. */
    private static int homeId(String name) throws Exception {
        JSONArray list = homes(SyroraInfo.userId);
        for (int i = 0; i < list.length(); i++) {
            // Maps the backend's default name to the shown one, so tests use "MyHome" for both.
            if (list.getJSONObject(i).getString("homeName").replace(DEFAULT_HOME, "MyHome").equals(name)) {
                return list.getJSONObject(i).getInt("homeId");
            }
        }
        // A missing name fails the test instead of returning a made-up id.
        throw new AssertionError("no home " + name);
    }

    /** The rooms of a home of the logged-in user, the default one as the app names it. */
    private static List<String> roomNames(int homeId) throws Exception {
        JSONArray list = new JSONArray(post("/home/queryRoomByHomeId", new JSONObject().put("cmd", 2537).put("modeID", 2)
                .put("uId", SyroraInfo.userId).put("homeId", homeId)).getString("roomes"));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // The default room's backend name is replaced by "Default", so only its type decides
            // it.
            out.add(list.getJSONObject(i).getInt("roomDefaultType") == 0 ? "Default" : list.getJSONObject(i).getString("roomName"));
        }
        return out;
    }

    /** A home of the logged-in user with these rooms; returns its id. */
    private static int addHome(String name, String... rooms) throws Exception {
        JSONArray list = new JSONArray();
        for (String room : rooms) {
            // Every seeded room gets type 3.
            list.put(new JSONObject().put("roomName", room).put("roomType", 3));
        }
        JSONObject r = post("/home/addList", new JSONObject().put("cmd", 2539).put("modeID", 2).put("uId", SyroraInfo.userId)
                .put("homeName", name).put("homeAddr", "").put("rooms", list.toString()));
        // A result other than 0 fails with the whole response as the message.
        assertEquals(r.toString(), 0, r.getInt("result"));
        // The id is found by name, so names must be unique among the user's homes.
        return homeId(name);
    }

    private static int addRoom(int homeId, String name, int type) throws Exception {
        JSONObject r = post("/room/add", new JSONObject().put("cmd", 3551).put("modeID", 3).put("uId", SyroraInfo.userId)
                .put("homeId", homeId).put("roomName", name).put("roomType", type));
        assertEquals(r.toString(), 0, r.getInt("result"));
        // The new room's id, used for devices and for checks.
        return r.getInt("roomId");
    }

    /** A member joins a home of the logged-in user with a code of his (1516, then 2536). */
    private static void join(int uId, String uName, int homeId) throws Exception {
        // The time fetched first is sent as qrcodeTime, as a scanned code would carry it.
        long time = post("/user/qrcodeTime", new JSONObject().put("cmd", 1516).put("modeID", 21)).getLong("time");
        JSONObject r = post("/home/addUserToHome", new JSONObject().put("cmd", 2536).put("modeID", 2).put("creatorId", SyroraInfo.userId)
                .put("uId", uId).put("uName", uName).put("homeId", homeId).put("qrcodeTime", time));
        assertEquals(r.toString(), 0, r.getInt("result"));
    }
}
