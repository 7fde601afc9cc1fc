package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CallLogRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.norveno.tefmo.amps.TnE.AddBill;
import com.norveno.tefmo.amps.TnE.AddBilllList;
import com.norveno.tefmo.amps.TnE.ExpenseGroupSelection;
import com.norveno.tefmo.amps.TnE.ExpenseHeadSelection;
import com.norveno.tefmo.amps.TnE.TnELogMainPage;
import com.norveno.tefmo.amps.TnE.TnEMainPage;
import com.rebha.nestien.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner.class)
public class TnETest {

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
    }

    /** Signed in as E1001, through the home tile and Travel Expense, up to the loaded travel log. */
    private AppDriver travelLog() {
        // The seed data holds two travel entries for E1001.
        AppDriver app = SignIn.home(stub, "E1001");
        app.click(R.id.menu_tne);
        app.current(TnEMainPage.class);
        app.click(R.id.travel_exp);
        app.current(TnELogMainPage.class);
        app.waitUntil(() -> rows(app, R.id.callloglist) == 2, "the travel entries");
        return app;
    }

    private static int rows(AppDriver app, int list) {
        RecyclerView r = (RecyclerView) app.view(list);
        // No adapter is set until data arrives; returning zero keeps the waits from throwing.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static View row(AppDriver app, int list, int i) {
        // Settles first so the rows are laid out. A row that is not laid out has no view holder
        // and this throws, hence the tall screen.
        app.settle();
        return ((RecyclerView) app.view(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> rowTexts(AppDriver app, int list, int i) {
        return AppDriver.texts(row(app, list, i));
    }

    private static void clickIn(AppDriver app, View row, int id) {
        // performClick returns true only if a click listener handled the click.
        assertTrue(row.findViewById(id).performClick());
        app.settle();
    }

    private void addTravelEntry(int travelKey, String teCode) throws Exception {
        // Copies seed entry 7002 through its text form, so the added entry is a separate object
        // that differs only in key and code. Entry 7002 must exist in the seed.
        JSONObject entry = new JSONObject(stub.store.where("travelEntries", "iTravelKey", 7002).get(0).toString());
        stub.store.add("travelEntries", entry.put("iTravelKey", travelKey).put("vcTECode", teCode));
    }

    @Test
    public void travelExpenseListsTheEmployeesTravelEntries() {
        AppDriver app = travelLog();
        assertEquals("My Travel Exp(2)", app.text(R.id.my_travel));
        // The day count includes both ends: 12 to 14 March is 3 Days, and a single day reads 1
        // Day. Only the entry in status ENTRY gets Open Bills and Confirm.
        assertEquals(List.of("TE/2024/0101", "Client audit, Mumbai", "12/03/2024 to 14/03/2024 (3 Days)", "14/03/2024",
                "7450.00", "ENTRY", "Travel", "Open Bills", "Confirm"), rowTexts(app, R.id.callloglist, 0));
        assertEquals(List.of("TE/2024/0102", "Site visit, Bengaluru", "05/04/2024 to 05/04/2024 (1 Day)", "05/04/2024",
                "1200.00", "Pending Approval", "Travel"), rowTexts(app, R.id.callloglist, 1));

        app.back();
        app.current(TnEMainPage.class);
        List<Runnable> held = new ArrayList<>(); // the requests wait while the screen is turned
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        app.click(R.id.travel_exp);
        // Copied before recreating, since the list of shown dialogs changes with the new screen.
        List<Dialog> loaders = new ArrayList<>(ShadowDialog.getShownDialogs());
        app.current(TnELogMainPage.class).recreate();
        app.settle();
        loaders.forEach(d -> assertFalse("the turned screen's loader is closed", d.isShowing()));
        assertNotNull("the new screen shows its own loader", app.dialog());
        // Tasks queued from here on are no longer held. The held requests then run on the platform
        // pool, so they answer the recreated screen.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        app.waitUntil(() -> rows(app, R.id.callloglist) == 2 && app.dialog() == null, "the list on the turned screen");
        app.back();
        app.current(TnEMainPage.class);
        app.click(R.id.btn_back);
        app.current(AmpsHomePage.class);
    }

    private static void popupItem(AppDriver app, int item) {
        app.click(R.id.menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Popup items are not views, so the item is chosen through the popup's click listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        app.settle();
    }

    @Test
    public void drawerOpensProfileAndLogsOutForTheNextEmployee() throws Exception {
        AppDriver app = travelLog();
        // The drawer is opened by calling the screen's handler directly.
        ListView drawer = (ListView) app.view(R.id.nav_item);
        ((TnELogMainPage) app.current()).onOpenLeftDrawer(null);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        app.settle();
        ISSPersonalInfo profile = app.current(ISSPersonalInfo.class);
        // Reads the private field by name, so renaming profileUrl breaks this check. The URL must
        // carry the signed-in employee's key.
        java.lang.reflect.Field url = ISSPersonalInfo.class.getDeclaredField("profileUrl");
        url.setAccessible(true);
        assertTrue("the profile is fetched", String.valueOf(url.get(profile)).contains("iEmpKey=1001"));
        app.back();
        app.current(TnELogMainPage.class);

        // In this screen's drawer, logout is row 3, not row 1 as on home.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        app.settle();
        assertEquals("Are you sure to Log out?",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.current(AmpsLoginScreen.class);

        SignIn.home(app, stub, "E1002");
        assertTrue(app.view(R.id.helpdesk_layout).isShown());
        // E1002 has no travel expense section, which shows the session now belongs to E1002.
        assertFalse(app.view(R.id.tne_layout).isShown());
    }

    @Test
    public void openBillsOrARowListsThatEntrysBills() {
        AppDriver app = travelLog();
        // Both Open Bills and a tap on the row open the entry's bills.
        clickIn(app, row(app, R.id.callloglist, 0), R.id.reopencall);
        app.current(AddBilllList.class);
        app.waitUntil(() -> rows(app, R.id.recycle) == 2, "the bills");
        assertEquals("TE/2024/0101", app.text(R.id.call_no));
        // The entry's month reads Mar/2024 here and 03/2024 on the add bill screen.
        assertEquals("Mar/2024", app.text(R.id.month_et));
        assertEquals("Example Facilities Ltd", app.text(R.id.company_name_et));
        assertEquals("CC-Chennai-Ops", app.text(R.id.cost_center_et));
        assertEquals(List.of("BL-0101-1", "6200.00", "Air fare", "12/03/2024"), rowTexts(app, R.id.recycle, 0));
        assertEquals(List.of("BL-0101-2", "1250.00", "Hotel stay", "13/03/2024"), rowTexts(app, R.id.recycle, 1));

        app.back();
        app.current(TnELogMainPage.class);
        clickIn(app, row(app, R.id.callloglist, 1), R.id.callview);
        app.current(AddBilllList.class);
        // An entry without bills shows the empty layout in place of the list.
        app.waitUntil(() -> app.view(R.id.empty_layout).isShown(), "no bills");
        assertEquals("TE/2024/0102", app.text(R.id.call_no));
        assertEquals("Apr/2024", app.text(R.id.month_et));
        assertFalse(app.view(R.id.list_layout).isShown());
    }

    @Test
    public void addBillTakesGroupHeadDateAndAmountAndListsTheSavedBill() throws Exception {
        AppDriver app = travelLog();
        clickIn(app, row(app, R.id.callloglist, 0), R.id.callview);
        app.current(AddBilllList.class);
        app.click(R.id.add_bill_btn);
        app.current(AddBill.class);
        assertEquals("TE/2024/0101", app.text(R.id.bill_te_code));
        assertEquals("03/2024", app.text(R.id.bill_month));

        app.click(R.id.expense_group_tv);
        app.current(ExpenseGroupSelection.class);
        app.waitUntil(() -> rows(app, R.id.recycler) == 3, "the expense groups");
        // The search matches part of the name regardless of case: "lod" leaves only LODGING of the
        // three groups.
        app.type(R.id.searchEt, "lod");
        app.waitUntil(() -> rows(app, R.id.recycler) == 1, "the search result");
        assertEquals(List.of("LODGING"), rowTexts(app, R.id.recycler, 0));
        assertTrue(row(app, R.id.recycler, 0).performClick());
        app.settle();
        app.current(AddBill.class);
        assertEquals("LODGING", app.text(R.id.expense_group_tv));

        synchronized (stub.store) { // the server does not answer: the heads request times out
            app.click(R.id.expense_head_tv);
            // The wait stays inside the block, because once the lock is released the stub answers
            // again.
            app.waitUntil(() -> "Request Failed".equals(ShadowToast.getTextOfLatestToast()), "the failure notice");
        }
        // Returns to the add bill screen, then asks for the heads again now that the stub answers.
        app.click(R.id.btn_back);
        app.click(R.id.expense_head_tv);
        app.current(ExpenseHeadSelection.class);
        app.waitUntil(() -> rows(app, R.id.recycler) == 1, "the heads of the group");
        assertEquals(List.of("HOTEL"), rowTexts(app, R.id.recycler, 0));
        assertTrue(row(app, R.id.recycler, 0).performClick());
        app.settle();
        app.current(AddBill.class);
        // The list shows the head code, while the chosen field shows its description.
        assertEquals("Hotel stay", app.text(R.id.expense_head_tv));

        // Leaving group selection without a choice keeps both the group and the head.
        app.click(R.id.expense_group_tv);
        app.current(ExpenseGroupSelection.class);
        app.click(R.id.btn_back);
        app.current(AddBill.class);
        assertEquals("LODGING", app.text(R.id.expense_group_tv));
        assertEquals("Hotel stay", app.text(R.id.expense_head_tv));

        // Months in updateDate start at zero, and March is shown as 03.
        app.click(R.id.bill_date_tv);
        ((DatePickerDialog) app.dialog()).updateDate(2024, Calendar.MARCH, 13);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("13/03/2024", app.text(R.id.bill_date_tv));
        app.click(R.id.save_btn);
        // Saving without an amount stays on the screen and shows this toast.
        assertEquals("Enter the Amount", ShadowToast.getTextOfLatestToast());
        app.type(R.id.amount_et, "2400.50");
        app.click(R.id.save_btn);
        app.current(AddBilllList.class);
        app.waitUntil(() -> rows(app, R.id.recycle) == 3, "the saved bill");
        // The new bill takes the next code after the two seed bills and is listed third.
        assertEquals(List.of("BL-0101-3", "2400.50", "Hotel stay", "13/03/2024"), rowTexts(app, R.id.recycle, 2));
        JSONObject bill = stub.store.find("travelBills", "vcCode", "BL-0101-3");
        // The stored bill holds the group key and head code, not the names shown on screen.
        assertEquals("2|HOTEL", bill.getInt("iExpGrpKey") + "|" + bill.getString("vcExpHeadCode"));
    }

    @Test
    public void refreshSyncsTheCallsAndReloadsTheListOnlyWhenOnline() throws Exception {
        AppDriver app = travelLog();
        CallLogRecord call = new CallLogRecord();
        call.setCallCategoryKey(101);
        call.setCallDetail("Projector not working");
        call.setCallDateTime("10/06/2024 10:30");
        // A call that exists only locally and is unsynced, which refresh must send.
        SFMApp.localDbStorage.insertUnsyncedCallLog(app.current(), call);
        addTravelEntry(7010, "TE/2024/0110");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored. A null active network reads as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.click(R.id.refresh);
        assertEquals("No connectivity to refresh data", ShadowToast.getTextOfLatestToast());
        // An offline refresh neither syncs nor reloads, so the count stays at 2.
        assertEquals("My Travel Exp(2)", app.text(R.id.my_travel));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.click(R.id.refresh);
        app.waitUntil(() -> app.text(R.id.my_travel).equals("My Travel Exp(3)"), "the refreshed list");
        JSONObject stored = stub.store.find("calls", "vcCallDetails", "Projector not working");
        assertEquals(1001, stored.getInt("iEmpKey"));
        assertEquals(602, stored.getInt("iFlatKey"));
        // The app's own database, used to check the local row after sync.
        SQLiteDatabase db = app.current().openOrCreateDatabase("amps.db", 0, null);
        String[] key = {String.valueOf(stored.getInt("iKey"))};
        // A single joined value checks call number, detail and sync flag in one query.
        String row = "select vcCallNo || '|' || vcCallDetail || '|' || is_synced_to_server from sfm_call_log_master where iKey = ?";
        // After sync the local row carries the server's call number and flag 1.
        assertEquals(stored.getString("vcCallNo") + "|Projector not working|1", DatabaseUtils.stringForQuery(db, row, key));

        // The local edit is marked unsynced again. The refresh from the menu must push it to the
        // server's stored call and set the flag back to 1.
        db.execSQL("update sfm_call_log_master set vcCallDetail = 'Projector flickers', is_synced_to_server = 0 where iKey = ?", key);
        addTravelEntry(7011, "TE/2024/0111");
        popupItem(app, R.id.refresh);
        app.waitUntil(() -> app.text(R.id.my_travel).equals("My Travel Exp(4)"), "the list refreshed from the menu");
        assertEquals("TE/2024/0111", rowTexts(app, R.id.callloglist, 3).get(0));
        assertEquals("Projector flickers", stored.getString("vcCallDetails"));
        assertTrue(DatabaseUtils.stringForQuery(db, row, key).endsWith("flickers|1"));

        popupItem(app, R.id.home);
        app.current(AmpsHomePage.class);
    }
}
