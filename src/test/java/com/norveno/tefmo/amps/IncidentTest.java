package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NavBarAdapter;

import com.norveno.tefmo.amps.HelpdeskActivity.DeskFragment;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMUpdateFeedback;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.IncidentActivity.AddNewIncident;
import com.norveno.tefmo.amps.IncidentActivity.IncidentCallCategorySelection;
import com.norveno.tefmo.amps.IncidentActivity.IncidentCallLog;
import com.norveno.tefmo.amps.IncidentActivity.IncidentViewCalls;
import com.norveno.tefmo.amps.IncidentActivity.NewIncidentChangeLocation;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Incidents, from the home page's incident tile: category, new call, location, call log and call view.
 * A tall screen keeps every card of the call log laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class IncidentTest {

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
        // Granted up front so camera and gallery open without a permission prompt; one test later
        // denies storage to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void categoryIsPickedByServiceGroupServiceAndSearch() {
        AppDriver app = toCategory();
        ListView list = (ListView) app.view(R.id.categoryList);
        assertEquals(List.of("Water leakage", "Tap replacement"), items(list));
        app.type(R.id.search, "tap");
        // Filtering does not finish at once, so wait for the narrowed list.
        app.waitUntil(() -> list.getCount() == 1, "the search result");
        assertEquals("Tap replacement", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        app.settle();
        app.current(AddNewIncident.class);
        assertEquals("Tap replacement", app.text(R.id.callCategory));
    }

    @Test
    public void newIncidentWithCameraAndGalleryPhotosIsStoredPostedAndListed() throws Exception {
        AppDriver app = toNewIncident();
        app.click(R.id.takepic);
        app.answer(outside(app, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", picture(Color.GREEN)));
        // Of the three photos added, close1 drops one, so two images are expected on the server
        // below.
        app.click(R.id.close1);
        app.click(R.id.takepic);
        app.answer(outside(app, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", picture(Color.RED)));
        app.click(R.id.pickpic);
        app.answer(outside(app, Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(Gallery.picture()));
        app.settle();
        // Devanagari text checks that non-ASCII details survive both the post and the local
        // database.
        save(app, "Kitchen tap drips, रसोई का नल");

        JSONObject call = stub.store.find("calls", "vcCallDetails", "Kitchen tap drips, रसोई का नल");
        // 1001 is E1001's employee key, and 104 the category key expected for Tap replacement.
        assertEquals(1001, call.getInt("iEmpKey"));
        assertEquals(104, call.getInt("iCallCategorykey"));
        assertEquals(2, stub.store.where("callImages", "iKey", call.getInt("iKey")).size());
        Map<String, String> row = localCall(call.getInt("iKey"));
        assertEquals(call.getString("vcCallNo"), row.get("vcCallNo"));
        assertEquals(call.getString("vcImagePath"), row.get("vcImagePath"));
        assertEquals("Tap replacement", row.get("vcCallCatName"));
        View card = card(app, call.getString("vcCallNo"));
        assertEquals("Kitchen tap drips, रसोई का नल", ((TextView) card.findViewById(R.id.calllogtitle)).getText().toString());
        assertEquals("Open", ((TextView) card.findViewById(R.id.callstatus)).getText().toString());
    }

    @Test
    public void changedLocationKeepsFloorWingAndFlat() throws Exception {
        // Flat 608 under wing 503 gives the location spinner its entry "A", making the three items
        // waited for below.
        stub.store.add("flats", new JSONObject().put("iKey", 608).put("iWingKey", 503).put("vcFlatName", "A"));
        AppDriver app = toNewIncident();
        app.click(R.id.changeEmpLocation);
        app.current(NewIncidentChangeLocation.class);
        select(app, R.id.site, "Chennai Head Office", 4);
        select(app, R.id.building, "Tower A", 3);
        select(app, R.id.floor, "First Floor", 3);
        select(app, R.id.wing, "West Wing", 3);
        select(app, R.id.location, "A", 3);
        app.click(R.id.setLocation);
        app.current(AddNewIncident.class);
        assertEquals("Chennai Head Office, Tower A, First Floor, West Wing, A", app.text(R.id.empLocation));
        save(app, "Projector cable missing");

        JSONObject call = stub.store.find("calls", "vcCallDetails", "Projector cable missing");
        // 608 is the flat added above; the other keys come with the chosen site, building and
        // floor.
        assertEquals(List.of(201, 301, 402, 608), locationKeys(call));
        Map<String, String> row = localCall(call.getInt("iKey"));
        assertEquals("First Floor|West Wing|A", row.get("vcFloorName") + "|" + row.get("vcWingName")
                + "|" + row.get("vcFlatName"));
    }

    @Test
    public void incidentIsFirstSavedLocallyAndNeedsItsDetails() {
        AppDriver app = toNewIncident();
        app.click(R.id.save);
        // Empty details are refused with a toast before any confirm dialog opens.
        assertEquals("Enter call detail", ShadowToast.getTextOfLatestToast());
        assertNull(app.dialog());

        // A null active network makes the app save the incident without posting it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save(app, "Basin blocked");
        assertEquals("Saved locally", ShadowToast.getTextOfLatestToast());
        card(app, "Sync Pending");
        // Until synced, the local row holds "------" as its call number, and the card shows "Sync
        // Pending".
        assertEquals("------", localRows("vcCallDetail = ?", "Basin blocked").get(0).get("vcCallNo"));
        assertNull(stub.store.find("calls", "vcCallDetails", "Basin blocked"));
    }

    @Test
    public void callLogAsksForTheEmployeesLocationForOfflineAndLaterIncidents() throws Exception {
        AppDriver app = toNewIncident();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so it can be restored for the refresh.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        save(app, "Basin blocked");
        card(app, "Sync Pending");
        shadowOf(cm).setActiveNetworkInfo(network);

        app.click(R.id.refresh);
        app.waitUntil(() -> stub.store.find("calls", "vcCallDetails", "Basin blocked") != null, "the offline incident");
        JSONObject offline = stub.store.find("calls", "vcCallDetails", "Basin blocked");
        // An incident saved offline gets the same location keys on sync as the later online one
        // below.
        assertEquals(List.of(201, 301, 402, 602), locationKeys(offline));
        card(app, offline.getString("vcCallNo"));

        app.click(R.id.asset_add);
        app.current(AddNewIncident.class);
        app.click(R.id.callCategory);
        app.current(IncidentCallCategorySelection.class);
        ListView list = (ListView) app.view(R.id.categoryList);
        // Index 0 is Water leakage; a new incident needs a category again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        app.settle();
        app.current(AddNewIncident.class);
        save(app, "Drain smells");
        assertEquals(List.of(201, 301, 402, 602), locationKeys(stub.store.find("calls", "vcCallDetails", "Drain smells")));
    }

    private static List<Integer> locationKeys(JSONObject call) throws Exception {
        return List.of(call.getInt("iSiteKey"), call.getInt("iBuildingKey"), call.getInt("iFloorKey"), call.getInt("iFlatKey"));
    }

    @Test
    public void callLogShowsTabsRefreshesFromServerDialsEngineerAndOpensDesk() throws Exception {
        AppDriver app = logIncident("Light flickers");
        assertTrue(app.view(R.id.mycalls).isShown() && app.view(R.id.mydesk).isShown() && app.view(R.id.myops).isShown());
        JSONObject call = stub.store.find("calls", "vcCallDetails", "Light flickers");
        // The server-side status 3 and engineer 2001 are set on the stored call; the refresh below
        // is expected to show them as Allocated.
        call.put("iStatus", 3).put("iAssignEmpKey", 2001);

        app.click(R.id.refresh);
        // optString, not getString, because the lambda cannot throw the checked JSONException.
        app.waitUntil(() -> status(app, call.optString("vcCallNo")).equals("Allocated"), "the allocated call");
        assertEquals("Suresh Babu - 9840011111", text(card(app, call.getString("vcCallNo")), R.id.clientname));
        Map<String, String> row = localCall(call.getInt("iKey"));
        // The local row keeps the status label itself, and the test expects iCallMode 4 after the
        // refresh.
        assertEquals("Allocated|4", row.get("vcStatusFlg") + "|" + row.get("iCallMode"));

        card(app, call.getString("vcCallNo")).findViewById(R.id.clientno).performClick();
        app.settle();
        Intent dial = outside(app, Intent.ACTION_DIAL);
        assertEquals("tel:9840011111", dial.getDataString());

        app.click(R.id.myops);
        // The ops tab is found by its fragment tag, MY_OPS.
        assertEquals("MY_OPS", app.current().getFragmentManager().findFragmentById(R.id.frame_mycallog).getTag());
        app.click(R.id.mydesk);
        assertTrue(app.current().getFragmentManager().findFragmentById(R.id.frame_mycallog) instanceof DeskFragment);
        popupItem(app, "Home");
        app.current(AmpsHomePage.class);
    }

    @Test
    public void cardActionsActOnTheCallTapped() throws Exception {
        // Three calls already on the server: 7101 and 7104 at status 9, 7102 at status 0, so each
        // card action can be checked against one of them.
        stub.store.add("calls", serverCall(7101, 9, "Window latch loose"));
        stub.store.add("calls", serverCall(7102, 0, "Door squeaks"));
        stub.store.add("calls", serverCall(7104, 9, "Fan noisy"));
        AppDriver app = logIncident("Mirror cracked");
        app.click(R.id.refresh);
        card(app, "HD007101").findViewById(R.id.reopencall).performClick();
        app.settle();
        answerReason(app, "Latch still loose");
        app.waitUntil(() -> status(app, "HD007101").equals("Reopened"), "the reopened call");
        assertEquals(7, stub.store.find("calls", "iKey", 7101).getInt("iStatus"));
        assertEquals("Latch still loose", stub.store.find("calls", "iKey", 7101).getString("vcReOpenRem"));

        // The same confirm button is expected to cancel a status-0 call with a reason, and to open
        // feedback for a status-9 call (HD007104 below).
        card(app, "HD007102").findViewById(R.id.confirm).performClick();
        app.settle();
        answerReason(app, "Fixed it myself");
        // A cancelled call leaves the current list and shows up again under CALL HISTORY.
        app.waitUntil(() -> findCard(app, "HD007102") == null, "the cancelled call to leave the list");
        assertEquals(11, stub.store.find("calls", "iKey", 7102).getInt("iStatus"));
        assertEquals("Fixed it myself", stub.store.find("calls", "iKey", 7102).getString("vcCancelRem"));
        // Only the tapped calls may change: the logged call stays at 0 and 7104 stays at 9 until
        // its own feedback.
        assertEquals(0, stub.store.find("calls", "vcCallDetails", "Mirror cracked").getInt("iStatus"));
        assertEquals(9, stub.store.find("calls", "iKey", 7104).getInt("iStatus"));
        drawerItem(app, "CALL HISTORY");
        app.waitUntil(() -> status(app, "HD007102").equals("User Cancelled"), "the call history");

        card(app, "HD007104").findViewById(R.id.confirm).performClick();
        app.settle();
        app.current(SFMUpdateFeedback.class);
        ListView questions = (ListView) app.view(R.id.feedList);
        app.waitUntil(() -> questions.getCount() == 3, "the feedback questions");
        for (int i = 0; i < questions.getCount(); i++) {
            questions.getAdapter().getView(i, null, questions).findViewById(R.id.good).performClick();
        }
        app.click(R.id.btn_updatefeed);
        app.waitUntil(() -> stub.store.where("feedback", "iTransKey", 7104).size() == 3, "the feedback");
        assertEquals(10, stub.store.find("calls", "iKey", 7104).getInt("iStatus"));
        // The number of screens between feedback and the call log is not fixed, so go back until
        // it shows.
        while (!(app.current() instanceof IncidentCallLog)) {
            app.back();
        }
        // The local row must take the server's closed status, not keep the card's earlier one.
        app.waitUntil(() -> localRows("iKey = 7104 AND vcStatusFlg = 'Confirmation Closed'").size() == 1,
                "the server's status");
    }

    @Test
    public void callViewEditsAnOpenCall() throws Exception {
        stub.store.add("calls", serverCall(7101, 0, "Window latch loose"));
        AppDriver app = logIncident("Socket sparks");
        JSONObject call = stub.store.find("calls", "vcCallDetails", "Socket sparks");
        // The server copy gets flat 601; after the refresh the local row is expected to read
        // Ground Floor for it.
        call.put("iFlatKey", 601);
        app.click(R.id.refresh);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openCallView(app, "HD007101");
        app.click(R.id.call_edit);
        save(app, "Latch loose again");
        // Network is restored so the edit below is posted and the row marked synced.
        shadowOf(cm).setActiveNetworkInfo(network);
        openCallView(app, call.getString("vcCallNo"));
        assertEquals(call.getString("vcCallNo"), app.text(R.id.call_no));
        assertEquals("Socket sparks", app.text(R.id.call_detail));

        app.click(R.id.call_edit);
        app.current(AddNewIncident.class);
        assertEquals("Update Call", app.text(R.id.newCall));
        assertEquals("Socket sparks", app.text(R.id.Call_details));
        app.type(R.id.Call_details, "Socket sparks and smells");
        app.click(R.id.save);
        // An update, like a new call, needs the confirm dialog before it is posted.
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.current(IncidentCallLog.class);
        assertEquals("Socket sparks and smells", call.getString("vcCallDetails"));
        assertEquals(104, call.getInt("iCallCategorykey"));
        Map<String, String> row = localCall(call.getInt("iKey"));
        // After an online update the row is marked synced with 1 and keeps the floor taken from
        // flat 601.
        assertEquals("Socket sparks and smells|1|Ground Floor", row.get("vcCallDetail") + "|" + row.get("is_synced_to_server")
                + "|" + row.get("vcFloorName"));
    }

    @Test
    public void callViewChangesShowsPhotoAndCancelsTheCall() throws Exception {
        AppDriver app = logIncident("Ceiling leaks");
        JSONObject call = stub.store.find("calls", "vcCallDetails", "Ceiling leaks");
        String callNo = call.getString("vcCallNo");
        // With storage denied, picking a photo has to ask first, and the request code 2 is
        // expected.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openCallView(app, callNo);
        app.click(R.id.call_changephoto);
        app.click(R.id.pickpic);
        assertEquals(2, shadowOf(app.current()).getLastRequestedPermission().requestCode);
        app.click(R.id.takepic);
        app.answer(outside(app, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", picture(Color.BLUE)));
        // Waits until the local path matches the server's; the "-" default keeps a path still
        // missing on the server from matching.
        app.waitUntil(() -> localCall(call.optInt("iKey")).get("vcImagePath").equals(call.optString("vcImagePath", "-")),
                "the uploaded photo");
        // Changing the photo leaves one image on the server for this call.
        assertEquals(1, stub.store.where("callImages", "iKey", call.getInt("iKey")).size());

        app.back();
        openCallView(app, callNo);
        app.click(R.id.assertImage);
        ImageView photo = (ImageView) shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.popupImage);
        app.waitUntil(() -> photo.getDrawable() != null, "the call's photo");
        app.back();
        // With the image key set to 0 the load is expected to fail, and the loading dialog must
        // still close.
        stub.store.where("callImages", "iKey", call.getInt("iKey")).get(0).put("iImageKey", 0);
        app.click(R.id.assertImage);
        app.waitUntil(() -> app.dialog() == null, "the failed photo load to end");
        app.back();

        app.click(R.id.call_cancel);
        answerReason(app, "Raised by mistake");
        app.current(IncidentCallLog.class);
        app.waitUntil(() -> call.optInt("iStatus") == 11, "the cancelled call");
        assertEquals("Raised by mistake", call.getString("vcCancelRem"));
        assertEquals("User Cancelled", localCall(call.getInt("iKey")).get("vcStatusFlg"));
    }

    @Test
    public void drawerAndPopupShowEmployeeRefreshProfileHomeAndLogOut() throws Exception {
        AppDriver app = logIncident("Chair broken");
        assertEquals("Asha Menon", app.text(R.id.nav_item_clientname));
        assertEquals("9840012345", app.text(R.id.nav_item_clientmobile));
        JSONObject call = stub.store.find("calls", "vcCallDetails", "Chair broken");
        call.put("iStatus", 5);
        popupItem(app, "Refresh");
        app.waitUntil(() -> status(app, call.optString("vcCallNo")).equals("In Process"), "the refreshed status");

        drawerItem(app, "MY PROFILE");
        app.current(ISSPersonalInfo.class);
        app.waitUntil(() -> app.text(R.id.personname).equals("Asha Menon"), "the profile");
        app.back();
        app.current(IncidentCallLog.class);

        drawerItem(app, "LOG OUT");
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.current(AmpsLoginScreen.class);
        // Signing in as E1002 in the same app; the knowledge bank tile is expected hidden for that
        // employee.
        SignIn.home(app, stub, "E1002");
        assertFalse(app.view(R.id.knowledge_bank_layout).isShown());
    }

    // ---- helpers ----

    /** Signed in as E1001, from the home tile: service group Facilities, service Plumbing. */
    private AppDriver toCategory() {
        AppDriver app = SignIn.home(stub, "E1001");
        app.click(R.id.menu_incident);
        app.current(IncidentCallCategorySelection.class);
        select(app, R.id.spin_servgrp, "Facilities", 3);
        select(app, R.id.spin_servcat, "Plumbing", 3);
        ListView list = (ListView) app.view(R.id.categoryList);
        app.waitUntil(() -> list.getCount() == 2, "Plumbing's categories");
        return app;
    }

    /** The new incident screen with the category "Tap replacement". */
    private AppDriver toNewIncident() {
        AppDriver app = toCategory();
        ListView list = (ListView) app.view(R.id.categoryList);
        // Index 1 is Tap replacement, the order the first test checks.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        app.current(AddNewIncident.class);
        return app;
    }

    /** Logs an incident with these details and lands on the incident call log. */
    private AppDriver logIncident(String details) {
        AppDriver app = toNewIncident();
        save(app, details);
        return app;
    }

    private static void save(AppDriver app, String details) {
        app.type(R.id.Call_details, details);
        app.click(R.id.save);
        // Saving asks for confirmation; the positive button posts or stores the call.
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.current(IncidentCallLog.class);
    }

    private static void select(AppDriver app, int spinnerId, String item, int count) {
        Spinner spinner = (Spinner) app.view(spinnerId);
        // Spinners fill late; both size and item must match, so a list still holding another
        // selection's items is not used.
        app.waitUntil(() -> spinner.getCount() == count && items(spinner).contains(item), "the list with " + item);
        spinner.setSelection(items(spinner).indexOf(item));
        app.settle();
    }


    private static List<Object> items(android.widget.AdapterView<?> view) {
        List<Object> out = new ArrayList<>();
        // The adapter can still be null before the list loads; that reads as empty.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            out.add(view.getAdapter().getItem(i));
        }
        return out;
    }

    /** The last intent for an outside app with that action. */
    private static Intent outside(AppDriver app, String action) {
        // Scanning from the end gives the latest intent for that action when several were sent.
        for (int i = app.outside.size() - 1; i >= 0; i--) {
            if (action.equals(app.outside.get(i).getAction())) {
                return app.outside.get(i);
            }
        }
        // No intent with that action means the app never left for an outside app.
        throw new AssertionError("no " + action);
    }

    private static Bitmap picture(int color) {
        // A small bitmap stands in for the camera's "data" extra; the colour tells the pictures
        // apart.
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The card showing that call number (or "Sync Pending"). */
    private static View card(AppDriver app, String callNo) {
        // A one-slot array lets the lambda hand out the card it found.
        View[] found = new View[1];
        app.waitUntil(() -> (found[0] = findCard(app, callNo)) != null, "the card of " + callNo);
        return found[0];
    }

    private static View findCard(AppDriver app, String callNo) {
        RecyclerView list = (RecyclerView) app.current().findViewById(R.id.callloglist);
        // Only children the RecyclerView has laid out are searched, so a card below the fold would
        // not be found; the tall screen in the class's Config keeps every card laid out.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.calllogid).equals(callNo)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(AppDriver app, String callNo) {
        View card = findCard(app, callNo);
        // An empty string while the card is missing lets waitUntil keep polling.
        return card == null ? "" : text(card, R.id.callstatus);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void openCallView(AppDriver app, String callNo) {
        card(app, callNo).findViewById(R.id.callview).performClick();
        app.settle();
        app.current(IncidentViewCalls.class);
    }

    /** Types the reason into the status dialog and confirms it. */
    private static void answerReason(AppDriver app, String reason) {
        ((EditText) app.dialog().findViewById(R.id.reason)).setText(reason);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void drawerItem(AppDriver app, String label) {
        app.click(R.id.nav_menu);
        ListView drawer = (ListView) app.view(R.id.nav_item);
        int i = 0;
        while (!((NavBarAdapter) drawer.getAdapter()).getMenuItem(i).equals(label)) {
            i++;
        }
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        app.settle();
    }

    private static void popupItem(AppDriver app, String title) {
        app.click(R.id.menu);
        // The popup's content view may wrap the list, so it is searched for.
        ListView menu = listIn(shadowOf((Application) RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search; returns null when no ListView is inside.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** A call of E1001 that the server already holds. */
    private static JSONObject serverCall(int key, int status, String details) throws Exception {
        // The call number is "HD" and the key padded to six digits, so 7101 gives "HD007101", the
        // label the card lookups use.
        return new JSONObject().put("iKey", key).put("vcCallNo", String.format("HD%06d", key)).put("iEmpKey", 1001)
                .put("iUserKey", 501).put("iSoftType", 1).put("vcClientCode", "CLIENT_CODE").put("iCallCategorykey", 101)
                .put("iFlatKey", 602).put("iRoomKey", 0).put("iStatus", status).put("vcCallDetails", details)
                .put("dtCallDttm", "05/01/2024 10:00").put("dtExpDttm", "05/01/2024 14:00").put("iAssignEmpKey", 2001);
    }

    private static Map<String, String> localCall(int key) {
        List<Map<String, String>> rows = localRows("iKey = ?", String.valueOf(key));
        // Exactly one local row per key; a duplicate or missing row fails here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static List<Map<String, String>> localRows(String where, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Reads the app's own database file, with every column as a string.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("amps.db", 0, null);
        // The where clause is pasted in as is; args only fill its "?" marks.
        try (Cursor c = db.rawQuery("SELECT * FROM sfm_call_log_master WHERE " + where, args)) {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void cardsShowNoonTimesAsPm() throws Exception {
        stub.store.add("calls", serverCall(7105, 0, "Bulb out").put("dtCallDttm", "05/01/2024 12:10"));
        AppDriver app = logIncident("Mirror cracked");
        app.click(R.id.refresh);
        // The day comes first: "05/01/2024 12:10" is expected as "05 Jan 2024 12:10 PM", so 12:10
        // counts as after noon, not as 12:10 AM.
        assertEquals("05 Jan 2024 12:10 PM", text(card(app, "HD007105"), R.id.date));
    }
}
