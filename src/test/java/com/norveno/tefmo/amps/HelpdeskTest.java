package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMAddNewCalls;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMCallCategorySelection;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMCallChangeLocation;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMCallLogOPS;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMUpdateFeedback;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMViewCalls;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import stub.StubServer;

/**
 * The helpdesk calls, from the home page's helpdesk tile. E1002 has four calls in the stub's seed:
 * HD007001 Allocated (with a photo), HD007002 Finished, HD007003 Confirmation Closed and HD007004
 * Open; E1001 has none.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {

    /**
     * The positive button answers yes in every confirmation here.
     */
    private static final int YES = DialogInterface.BUTTON_POSITIVE;

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
        // Camera permission is granted up front. Storage permission is asked for and granted
        // inside the photo test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void myCallsShowTheEmployeesLocationAndCalls() throws Exception {
        AppDriver app = helpdesk("E1002");
        assertTrue(app.view(R.id.mycalls).isShown());
        // Sign-in stores the employee's locations in the session as JSON.
        JSONObject place = new JSONArray(SFMApp.sessionManager.getLocationJson()).getJSONObject(0);
        assertEquals("Conference Room", place.getString("vcLocName"));
        // Nothing shows before the first refresh.
        assertEquals(List.of(), callNos(app));

        click(app, R.id.refresh);
        // Newest first, with the closed call HD007003 left out.
        assertEquals(List.of("HD007004", "HD007002", "HD007001"), callNos(app));
        // The refresh writes each call to the local table, marked as synced.
        assertEquals("1", local("iKey = ?", "7004").get("is_synced_to_server"));

        app.back();
        click(app, R.id.menu_helpdesk);
        app.current(SFMCallLogOPS.class);
        // Reopened from the home page, the same three calls show.
        assertEquals(List.of("HD007004", "HD007002", "HD007001"), callNos(app));

        // Turned twice while the location request waits: each screen shows its own progress.
        CountDownLatch request = new CountDownLatch(1);
        // A task on the serial executor that holds until it is released. AsyncTasks queued behind
        // it cannot run, so the location request stays pending.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                request.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        app.current().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog of the first recreated screen.
        Dialog loading = app.dialog();
        app.current().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = app.dialog();
        request.countDown();
        // The replaced screen's dialog must be gone, while the newest screen shows its own.
        assertFalse(loading.isShowing());
        assertNotNull(shown);
        app.settle();
        // Once the request completes, no progress dialog is left.
        assertNull(app.dialog());
    }

    @Test
    public void refreshPostsOfflineCallsAndChangesThenReadsTheServer() throws Exception {
        AppDriver app = synced("E1002");
        click(app, R.id.asset_add);
        app.current(SFMAddNewCalls.class);
        click(app, R.id.callCategory);
        pickCategory(app, "Water leakage");
        app.type(R.id.Call_details, "Tap drips all night");
        // Offline, the new call is saved only locally and shows as Sync Pending.
        online(false);
        click(app, R.id.save);
        yes(app);
        app.current(SFMCallLogOPS.class);
        assertTrue(callNos(app).contains("Sync Pending"));

        tap(app, "HD007001", R.id.callview);
        app.current(SFMViewCalls.class);
        click(app, R.id.call_edit);
        app.type(R.id.call_detail, "Leak under the sink, now worse");
        click(app, R.id.call_edit);
        yes(app);
        app.current(SFMCallLogOPS.class);
        // An offline edit clears the synced flag on the local row.
        assertEquals("0", local("iKey = ?", "7001").get("is_synced_to_server"));

        // Back online, an edit to another call is saved straight to the server.
        online(true);
        tap(app, "HD007004", R.id.callview);
        click(app, R.id.call_edit);
        click(app, R.id.save);
        yes(app);
        app.current(SFMCallLogOPS.class);
        assertEquals(604, call(7001).getInt("iFlatKey"));

        online(true);
        // Refresh posts what is pending first and then reads the server's list back.
        click(app, R.id.refresh);
        assertEquals(606, call(7004).getInt("iFlatKey"));
        JSONObject added = stub.store.find("calls", "vcCallDetails", "Tap drips all night");
        assertEquals(1002, added.getInt("iEmpKey"));
        assertEquals(103, added.getInt("iCallCategorykey"));
        assertEquals("Leak under the sink, now worse", call(7001).getString("vcCallDetails"));
        Map<String, String> row = local("vcCallDetail = ?", "Tap drips all night");
        // The local row takes the key and number that the server assigned.
        assertEquals(added.getString("iKey"), row.get("iKey"));
        assertEquals(added.getString("vcCallNo"), row.get("vcCallNo"));
        assertEquals("1", local("iKey = ?", "7001").get("is_synced_to_server"));
        assertEquals(List.of(added.getString("vcCallNo"), "HD007004", "HD007002", "HD007001"), callNos(app));
    }

    @Test
    public void callHistoryFromTheDrawerShowsClosedCallsToo() {
        AppDriver app = synced("E1002");
        drawer(app, "CALL HISTORY");
        // Call history also includes the closed call HD007003.
        assertEquals(List.of("HD007004", "HD007003", "HD007002", "HD007001"), callNos(app));

        tap(app, "HD007003", R.id.callview);
        app.current(SFMViewCalls.class);
        app.back();
        app.current(SFMCallLogOPS.class);
        // Back from a detail opened in history, the plain list shows again, without the closed
        // call.
        assertEquals(List.of("HD007004", "HD007002", "HD007001"), callNos(app));
    }

    @Test
    public void cardsDialCancelAndReopenTheCallTapped() throws Exception {
        AppDriver app = synced("E1002");
        tap(app, "HD007001", R.id.clientno);
        // Dialing goes out as an implicit intent, so AppDriver records it in outside instead of
        // starting it.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9840011111", dial.getDataString());

        tap(app, "HD007001", R.id.confirm);
        yes(app);
        // The first confirm sets status 3. The second, given a reason, sets 11 and stores the
        // reason on the server and locally.
        assertEquals(3, call(7001).getInt("iStatus"));

        tap(app, "HD007001", R.id.confirm);
        ((EditText) app.dialog().findViewById(R.id.reason)).setText("Fixed it myself");
        yes(app);
        assertEquals(11, call(7001).getInt("iStatus"));
        assertEquals("Fixed it myself", call(7001).getString("vcCancelRem"));
        assertEquals("11", local("iKey = ?", "7001").get("iStatus"));
        assertEquals(0, call(7004).getInt("iStatus"));
        // The cancelled call leaves the list; the other calls keep their status.
        assertEquals(List.of("HD007004", "HD007002"), callNos(app));

        tap(app, "HD007002", R.id.reopencall);
        ((EditText) app.dialog().findViewById(R.id.reason)).setText("Jams again");
        yes(app);
        assertEquals(7, call(7002).getInt("iStatus"));
        assertEquals("Jams again", call(7002).getString("vcReOpenRem"));
        // Reopen sends the reason to the server and writes the new status text to the local row.
        assertEquals("Reopened", local("iKey = ?", "7002").get("vcStatusFlg"));
    }

    @Test
    public void newCallIsStoredPostedAndItsPhotoUploaded() throws Exception {
        AppDriver app = helpdesk("E1001");
        click(app, R.id.asset_add);
        app.current(SFMAddNewCalls.class);
        assertEquals("Chennai Head Office Tower A", app.text(R.id.empLocation));
        click(app, R.id.callCategory);
        pickCategory(app, "Light not working");
        app.type(R.id.Call_details, "Corridor light is out");
        // Two photos are taken. The one removed with close2 is not uploaded, so only one image
        // arrives.
        for (int i = 0; i < 2; i++) {
            click(app, R.id.takepic);
            Intent camera = app.outside.get(app.outside.size() - 1);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera's answer carries a small bitmap in the data extra, as a thumbnail capture
            // does.
            app.answer(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        }
        click(app, R.id.close2);
        assertFalse(app.view(R.id.close2).isShown());
        click(app, R.id.save);
        yes(app);
        app.current(SFMCallLogOPS.class);

        JSONObject added = stub.store.find("calls", "vcCallDetails", "Corridor light is out");
        assertEquals(1001, added.getInt("iEmpKey"));
        assertEquals(101, added.getInt("iCallCategorykey"));
        // No location was picked, so the employee's own flat is sent.
        assertEquals(602, added.getInt("iFlatKey"));
        assertEquals(1, stub.store.where("callImages", "iKey", added.getInt("iKey")).size());
        Map<String, String> row = local("iKey = ?", added.getString("iKey"));
        assertEquals(added.getString("vcCallNo"), row.get("vcCallNo"));
        assertEquals("Open", row.get("vcStatusFlg"));
        // The local row keeps the image path that the server set.
        assertEquals(added.getString("vcImagePath"), row.get("vcImagePath"));
        assertEquals(List.of(added.getString("vcCallNo")), callNos(app));
    }

    @Test
    public void openCallIsEditedFromItsViewScreen() throws Exception {
        AppDriver app = synced("E1002");
        tap(app, "HD007004", R.id.callview);
        app.current(SFMViewCalls.class);
        assertEquals("Light flickers at the bay", app.text(R.id.call_detail));
        click(app, R.id.call_edit);
        app.current(SFMAddNewCalls.class);
        // The add screen is reused for editing, with its title and fields filled from the call.
        assertEquals("Update Call", app.text(R.id.newCall));
        assertEquals("Light not working", app.text(R.id.callCategory));
        assertEquals("Chennai,Chennai Warehouse,Store Block,Loading Bay,Main Wing", app.text(R.id.empLocation));
        app.type(R.id.Call_details, "Light flickers and buzzes");
        click(app, R.id.save);
        yes(app);
        app.current(SFMCallLogOPS.class);

        assertEquals("Light flickers and buzzes", call(7004).getString("vcCallDetails"));
        // The flat is sent unchanged when only the details are edited.
        assertEquals(606, call(7004).getInt("iFlatKey"));
        Map<String, String> row = local("iKey = ?", "7004");
        assertEquals("Light flickers and buzzes", row.get("vcCallDetail"));
        assertEquals("Ground Floor", row.get("vcFloorName"));
        // Saved while online, the local row is marked synced at once.
        assertEquals("1", row.get("is_synced_to_server"));
    }

    @Test
    public void categoryIsPickedByGroupServiceAndSearch() {
        AppDriver app = helpdesk("E1001");
        click(app, R.id.asset_add);
        click(app, R.id.callCategory);
        app.current(SFMCallCategorySelection.class);
        // All eight categories show before any filter is applied.
        app.waitUntil(() -> categories(app).size() == 8, "every category");
        select(app, R.id.spin_servgrp, "IT Support");
        // The first entry is the placeholder, which select() refuses.
        assertEquals(List.of("--Select service--", "Hardware", "Network"), items(app, R.id.spin_servcat));
        select(app, R.id.spin_servcat, "Network");
        assertEquals(List.of("No internet", "WiFi access request"), categories(app));
        app.type(R.id.search, "wifi");
        // The search filters as the text changes, ignoring case, so "wifi" finds "WiFi".
        app.waitUntil(() -> categories(app).equals(List.of("WiFi access request")), "the search result");
        pickCategory(app, "WiFi access request");
        assertEquals("WiFi access request", app.text(R.id.callCategory));
        // The chosen key is kept in a static field of the add screen.
        assertEquals(108, SFMAddNewCalls.callCategoryKey);
    }

    @Test
    public void locationIsPickedSiteToFlat() {
        AppDriver app = helpdesk("E1001");
        // userLevel 1 is set in the session before the location screen opens. With it, the site is
        // fixed and the building can be changed.
        RuntimeEnvironment.getApplication().getSharedPreferences("amps_session", 0).edit().putString("userLevel", "1").commit();
        click(app, R.id.asset_add);
        click(app, R.id.changeEmpLocation);
        app.current(SFMCallChangeLocation.class);
        // The spinners start at the employee's own flat and fill one level after another.
        app.waitUntil(() -> "Room 101".equals(selected(app, R.id.location)), "the employee's own flat");
        assertFalse(app.view(R.id.site).isEnabled());
        assertTrue(app.view(R.id.building).isEnabled());
        assertEquals(List.of("-- Select Site --", "Chennai Head Office", "Chennai Warehouse"), items(app, R.id.site));
        assertEquals("Tower A", selected(app, R.id.building));
        select(app, R.id.floor, "Ground Floor");
        // The flats load only after the floor is picked.
        app.waitUntil(() -> items(app, R.id.location).contains("Reception"), "the flats of the wing");
        select(app, R.id.location, "Reception");
        click(app, R.id.setLocation);
        app.current(SFMAddNewCalls.class);
        // The shown place joins site, building, floor, wing and flat, and the floor and flat keys
        // are kept in static fields.
        assertEquals("Chennai Head Office, Tower A, Ground Floor, East Wing, Reception", app.text(R.id.empLocation));
        assertEquals(401, SFMAddNewCalls.floorKey);
        assertEquals(601, SFMAddNewCalls.flatKey);
    }

    @Test
    public void viewedCallShowsItsPhotoAndTakesANewOne() throws Exception {
        AppDriver app = synced("E1002");
        tap(app, "HD007001", R.id.callview);
        app.current(SFMViewCalls.class);
        assertEquals("HD007001", app.text(R.id.call_no));
        assertEquals("Water leakage", app.text(R.id.call_category));
        assertEquals("Allocated", app.text(R.id.current_status));
        assertEquals("Suresh Babu", app.text(R.id.allocate_to));

        click(app, R.id.assertImage);
        // The photo shows in a popup window, not a dialog, so dialog() would not find it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView photo = popup.getContentView().findViewById(R.id.popupImage);
        // The photo is loaded from the server after the popup opens.
        app.waitUntil(() -> photo.getDrawable() != null, "the photo from the server");
        app.back();
        // Back must close the popup.
        assertFalse(popup.isShowing());

        click(app, R.id.call_changephoto);
        click(app, R.id.pickpic);
        // Picking from the gallery asks for storage permission first; the pick intent comes only
        // after the grant.
        ShadowActivity.PermissionsRequest ask = shadowOf(app.current()).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(ask.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        app.current().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        app.settle();
        Intent pick = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery.picture() serves a real file path through the DATA column.
        app.answer(pick, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        // The upload runs in the background, so the test waits for a second image for the call.
        app.waitUntil(() -> stub.store.where("callImages", "iKey", 7001).size() == 2, "the uploaded photo");
        String path = call(7001).getString("vcImagePath");
        assertNotEquals("https://mobile.helpdesk.example/api/CallImage?iImageKey=1", path);
        // After the upload, the call's image path differs from the seed's path, both on the server
        // and locally.
        assertEquals(path, local("iKey = ?", "7001").get("vcImagePath"));
    }

    @Test
    public void feedbackOnAFinishedCallClosesItAndSyncsOnReturn() throws Exception {
        AppDriver app = synced("E1002");
        tap(app, "HD007002", R.id.confirm);
        app.current(SFMUpdateFeedback.class);
        ListView questions = (ListView) app.view(R.id.feedList);
        app.waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3, "the questions");
        // One icon per question, in question order.
        int[] icons = {R.id.good, R.id.excellent, R.id.average};
        for (int i = 0; i < 3; i++) {
            View question = questions.getAdapter().getView(i, null, questions);
            assertEquals(List.of("Response time", "Quality of work", "Courtesy").get(i),
                    ((TextView) question.findViewById(R.id.fbk_title)).getText().toString());
            question.findViewById(icons[i]).performClick();
        }
        app.type(R.id.feedback_suggest, "Quick fix");
        // The answers must survive a pause and a resume.
        new Instrumentation().callActivityOnPause(app.current());
        new Instrumentation().callActivityOnResume(app.current());
        app.settle();
        click(app, R.id.btn_updatefeed);
        app.current(SFMCallLogOPS.class);

        List<JSONObject> ratings = stub.store.where("feedback", "iTransKey", 7002);
        assertEquals(3, ratings.size());
        // The first question's icon gives value 4, and the remark is sent with the ratings.
        assertEquals(4, ratings.get(0).getInt("iValue"));
        assertEquals("Quick fix", ratings.get(0).getString("vcRemarks"));
        assertEquals(10, call(7002).getInt("iStatus"));
        // After feedback the list syncs again and drops the closed call.
        app.waitUntil(() -> callNos(app).equals(List.of("HD007004", "HD007001")), "the remaining calls synced after feedback");
        assertEquals("Confirmation Closed", local("iKey = ?", "7002").get("vcStatusFlg"));
    }

    @Test
    public void drawerAndPopupMenuLeadOnAndLogOutForTheNextEmployee() {
        AppDriver app = helpdesk("E1002");
        // Refresh from the popup menu works like the refresh button.
        popupMenu(app, R.id.refresh);
        assertEquals(List.of("HD007004", "HD007002", "HD007001"), callNos(app));

        drawer(app, "LOG A CALL");
        app.current(SFMAddNewCalls.class);
        app.back();
        drawer(app, "MY PROFILE");
        app.current(ISSPersonalInfo.class);
        app.waitUntil(() -> "Ravi Kumar".equals(app.text(R.id.personname)), "the profile");
        app.back();
        popupMenu(app, R.id.home);
        app.current(AmpsHomePage.class);

        click(app, R.id.menu_helpdesk);
        // Logging out must leave the app ready for the next employee to sign in.
        drawer(app, "LOG OUT");
        yes(app);
        app.current(AmpsLoginScreen.class);
        // Signs in again on the same driver, without a new process.
        SignIn.home(app, stub, "E1001");
        assertTrue(app.view(R.id.knowledge_bank_layout).isShown());
    }

    /** Signs the employee in and opens the helpdesk tile. */
    private AppDriver helpdesk(String empId) {
        AppDriver app = SignIn.home(stub, empId);
        click(app, R.id.menu_helpdesk);
        app.current(SFMCallLogOPS.class);
        return app;
    }

    /** The helpdesk screen after its refresh button has synced the calls with the server. */
    private AppDriver synced(String empId) {
        AppDriver app = helpdesk(empId);
        click(app, R.id.refresh);
        return app;
    }

    private static void click(AppDriver app, int id) {
        app.click(id);
        // AppDriver.click settles already. A second settle waits out work that began after the
        // first one went quiet.
        app.settle();
    }

    /** Answers the alert on top with its positive button. */
    private static void yes(AppDriver app) {
        app.clickDialogButton(YES);
        // As in click, a second settle catches work that started late.
        app.settle();
    }


    private JSONObject call(int key) {
        return stub.store.find("calls", "iKey", key);
    }

    /** The cards of the call list, laid out. */
    private static List<View> cards(AppDriver app) {
        RecyclerView list = (RecyclerView) app.view(R.id.callloglist);
        // RecyclerView creates children only during layout, and only as many as fit. A 20000 px
        // height makes room for every card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static List<String> callNos(AppDriver app) {
        List<String> numbers = new ArrayList<>();
        // A hidden list counts as having no calls.
        if (app.view(R.id.list_layout).getVisibility() == View.VISIBLE) {
            for (View card : cards(app)) {
                numbers.add(((TextView) card.findViewById(R.id.calllogid)).getText().toString());
            }
        }
        return numbers;
    }

    /** Clicks a view of the card that shows the call number. */
    private static void tap(AppDriver app, String callNo, int id) {
        for (View card : cards(app)) {
            if (callNo.equals(((TextView) card.findViewById(R.id.calllogid)).getText().toString())) {
                // Clicks the view inside the card directly, with no check that a listener handled
                // it.
                card.findViewById(id).performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no card " + callNo);
    }

    private static void drawer(AppDriver app, String item) {
        ListView items = (ListView) app.view(R.id.nav_item);
        app.click(R.id.nav_menu);
        // The position is looked up in the menu's string array, so it follows that array's order.
        int i = Arrays.asList(app.current().getResources().getStringArray(R.array.nav_menu_item)).indexOf(item);
        // Uses the child at that position, so the drawer must show every item without scrolling.
        items.performItemClick(items.getChildAt(i), i, i);
        app.settle();
    }

    private static void popupMenu(AppDriver app, int item) {
        app.click(R.id.menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not shown here; its item listener is called directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        app.settle();
    }

    private static List<String> items(AppDriver app, int spinnerId) {
        Spinner spinner = (Spinner) app.view(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    private static String selected(AppDriver app, int spinnerId) {
        return String.valueOf(((Spinner) app.view(spinnerId)).getSelectedItem());
    }

    private static void select(AppDriver app, int spinnerId, String item) {
        int i = items(app, spinnerId).indexOf(item);
        // Index 0 is each spinner's placeholder, and a missing item gives -1: both fail here.
        assertTrue(item, i > 0);
        ((Spinner) app.view(spinnerId)).setSelection(i);
        app.settle();
    }

    private static List<String> categories(AppDriver app) {
        ListAdapter adapter = ((ListView) app.view(R.id.categoryList)).getAdapter();
        List<String> names = new ArrayList<>();
        // A list that has no adapter yet counts as empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        return names;
    }

    /** On the category screen: taps the category, which goes back to the new-call screen. */
    private static void pickCategory(AppDriver app, String name) {
        app.current(SFMCallCategorySelection.class);
        app.waitUntil(() -> categories(app).contains(name), "category " + name);
        int i = categories(app).indexOf(name);
        ((ListView) app.view(R.id.categoryList)).performItemClick(null, i, i);
        app.settle();
        app.current(SFMAddNewCalls.class);
    }

    /** The first row of the local call table that matches, column by column as text. */
    private static Map<String, String> local(String where, String... args) {
        // Opens the app's own database file from the test. The where text goes into the SQL as
        // given, and the values are bound from args.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("amps.db", 0, null);
        try (Cursor c = db.rawQuery("SELECT * FROM sfm_call_log_master WHERE " + where, args)) {
            // Fails when no row matches; only the first match is returned.
            assertTrue("no local call where " + where, c.moveToFirst());
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
            return row;
        } finally {
            db.close();
        }
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise the network is a connected WiFi
        // network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void cardsShowNoonTimesAsPmAndRecycledDrawerRowsTheirOwnItem() {
        AppDriver app = synced("E1002");
        View card = cards(app).stream().filter(c -> "HD007004".equals(
                ((TextView) c.findViewById(R.id.calllogid)).getText().toString())).findFirst().get();
        // A time at 12:45 must show as PM.
        assertEquals("04 Jan 2024 12:45 PM", ((TextView) card.findViewById(R.id.expecteddate)).getText().toString());

        ListView items = (ListView) app.view(R.id.nav_item);
        // getView given a row recycled from another position must still show the item at its own
        // position.
        View recycled = items.getAdapter().getView(0, null, items);
        View row = items.getAdapter().getView(3, recycled, items);
        assertEquals("LOG OUT", ((TextView) row.findViewById(R.id.menuitem)).getText().toString());
    }
}
