package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ApplyForLeave;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ApproveViewList;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSDownload;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSDownloadDetails;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSLeave;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSMyISS;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPayslip;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPayslipMonth;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.LeaveMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.LeaveTypeSelection;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ViewLeave;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyIssTest {

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
    }

    /** Signed in, from the home page's My ISS tile. */
    private AppDriver hub(String empId) {
        AppDriver app = SignIn.home(stub, empId);
        app.click(R.id.menu_myiss);
        app.current(ISSMyISS.class);
        return app;
    }

    /** The texts of the list's rows on screen once it holds the given count of rows. */
    private static List<String> rows(AppDriver app, int id, int count) {
        RecyclerView list = (RecyclerView) app.view(id);
        // Also waits for pending adapter updates and layout, so the rows on screen match the data
        // before they are read or clicked.
        app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested(), count + " rows");
        return AppDriver.texts(list);
    }

    /** Clicks the view of the list's row at that position (the row itself for 0). */
    private static void clickRow(AppDriver app, int id, int position, int child) {
        // The view holder is null for a row that is not laid out, so call this only after rows()
        // has waited for the list.
        View row = ((RecyclerView) app.view(id)).findViewHolderForAdapterPosition(position).itemView;
        (child == 0 ? row : row.findViewById(child)).performClick();
        // Lets the screen opened by the click start before the caller checks it.
        app.settle();
    }

    @Test
    public void hubTilesOpenTheirScreensAndTheLeaveSummaryOverTheLeaveMenu() {
        AppDriver app = hub("E1001");
        app.click(R.id.myiss_payslip);
        app.current(ISSPayslip.class);
        app.back();
        app.click(R.id.myiss_leave);
        app.current(ISSLeave.class);
        // The heading follows the device clock's current year.
        assertEquals("Leave Pending for " + Calendar.getInstance().get(Calendar.YEAR), app.text(R.id.leave_year));
        assertFalse(ISSLeave.employeeIdMissing);
        // Back from the leave summary goes to the leave menu, and only a second back returns to
        // the hub.
        app.click(R.id.btn_back);
        app.current(LeaveMainPage.class);
        app.click(R.id.btn_back);
        app.current(ISSMyISS.class);
        app.click(R.id.download);
        app.current(ISSDownload.class);
        app.click(R.id.btn_back);
        app.current(ISSMyISS.class);
        app.click(R.id.btn_back);
        app.current(AmpsHomePage.class);
    }

    @Test
    public void profileFromTheHubAndFromTheHomeDrawer() {
        AppDriver app = hub("E1001");
        app.click(R.id.myiss_personal);
        app.current(ISSPersonalInfo.class);
        app.waitUntil(() -> app.text(R.id.personname).equals("Asha Menon"), "the profile");
        assertEquals("E1001", app.text(R.id.empid));
        assertEquals("Facility Executive", app.text(R.id.designation));
        assertEquals("14/02/1994", app.text(R.id.dob));
        app.back();
        app.click(R.id.btn_back);
        app.current(AmpsHomePage.class);

        ListView drawer = (ListView) app.view(R.id.nav_item);
        app.click(R.id.nav_menu);
        // The first drawer entry opens the profile; getChildAt needs the drawer already laid out.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        app.settle();
        app.current(ISSPersonalInfo.class);
        app.waitUntil(() -> app.text(R.id.personname).equals("Asha Menon"), "the profile from the drawer");
        assertEquals("Operations", app.text(R.id.department));
    }

    @Test
    public void payslipsOfAPickedYearAndOneMonthsLines() throws Exception {
        // the picker offers this year and the one before: the seeded 2025 payslips move to the latter
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        for (String table : new String[]{"issPayslips", "issPayslipLines"}) {
            // Both tables move together so payslips and their lines keep the same year. When the
            // current year is 2026 the value does not change.
            for (JSONObject row : stub.store.where(table, "iYear", 2025)) {
                row.put("iYear", year);
            }
        }
        AppDriver app = hub("E1001");
        app.click(R.id.myiss_payslip);
        app.current(ISSPayslip.class);
        app.click(R.id.payslip_year);
        Dialog picker = app.dialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(year);
        picker.findViewById(R.id.button1).performClick();
        app.settle();
        assertEquals(String.valueOf(year), app.text(R.id.payslip_year));
        app.click(R.id.btn_year);
        // Each payslip row yields three texts: month and year with two spaces, the amount with
        // "/-", and the arrow.
        assertEquals(List.of("Nov  " + year, "42820/-", ">", "Dec  " + year, "45780/-", ">"), rows(app, R.id.recycle, 2));

        // Position 1 is December; its arrow opens that month's lines.
        clickRow(app, R.id.recycle, 1, R.id.arrow_tv);
        app.current(ISSPayslipMonth.class);
        app.waitUntil(() -> app.text(R.id.basic_amt_tv).equals("30000"), "the payslip lines");
        assertEquals("12000", app.text(R.id.hra_amt_tv));
        assertEquals("3600", app.text(R.id.pf_amt_tv));
        assertEquals("40", app.text(R.id.emp_lwf_amt_tv));
        assertEquals("29", app.text(R.id.days_pres));
        assertEquals("45780", app.text(R.id.netpayment));
        assertEquals("Asha Menon , Finance and Admin", app.text(R.id.empname));
    }

    @Test
    public void appliedLeaveShowsInOwnListForTheApprover() throws Exception {
        AppDriver app = hub("E1001");
        app.click(R.id.myiss_leave);
        app.current(ISSLeave.class);
        app.back();
        app.click(R.id.apply_for_leaveLt);
        app.current(ApplyForLeave.class);
        app.click(R.id.submit_btn);
        // Submitting without a leave type is refused before anything is sent.
        assertEquals("Select the Leave Type", ShadowToast.getTextOfLatestToast());

        app.click(R.id.leave_type);
        app.current(LeaveTypeSelection.class);
        assertEquals(List.of("Casual Leave", "Sick Leave", "Earned Leave"), rows(app, R.id.recycler, 3));
        clickRow(app, R.id.recycler, 0, 0);
        app.current(ApplyForLeave.class);
        assertEquals("Casual Leave", app.text(R.id.leave_type));
        app.click(R.id.from_date);
        ((DatePickerDialog) app.dialog()).updateDate(2026, 11, 29);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.click(R.id.to_date);
        ((DatePickerDialog) app.dialog()).updateDate(2026, 11, 31);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", app.text(R.id.days_tv));
        app.type(R.id.reason_et, "Year end trip");
        app.click(R.id.submit_btn);
        app.current(LeaveMainPage.class);
        JSONObject stored = stub.store.find("issLeaveRequests", "vcRemark", "Year end trip");
        assertEquals(1001, stored.getInt("iEmpKey"));
        // Key 1003 is the approver, which is why the next test approves while signed in as E1003.
        assertEquals(1003, stored.getInt("iApproverKey"));
        assertEquals("Casual Leave", stored.getString("vcLeaveType"));

        app.click(R.id.view_leaveLt);
        app.current(ViewLeave.class);
        // Waits for all three requests before typing, so the search filters a loaded list.
        rows(app, R.id.recycler, 3);
        app.type(R.id.searchEt, "casual");
        // The date text is "from ,to (days) " and keeps its trailing space.
        assertEquals(List.of("Casual Leave", "29/12/2026 ,31/12/2026 (3) ", "Pending", ">"), rows(app, R.id.recycler, 1));
        clickRow(app, R.id.recycler, 0, 0);
        app.current(ApplyForLeave.class);
        assertEquals("Pending", app.text(R.id.status_tv));
        // The requester sees the status but not the approval controls.
        assertFalse(app.view(R.id.approve_lt).isShown());
    }

    @Test
    public void approverSetsTheStatusThatTheRequesterThenSees() throws Exception {
        AppDriver app = hub("E1003");
        app.click(R.id.myiss_leave);
        // The leave tile opens the summary over the leave menu, so one back reaches the approval
        // entry.
        app.back();
        app.click(R.id.leave_approvalLt);
        app.current(ApproveViewList.class);
        app.type(R.id.searchEt, "earned");
        rows(app, R.id.recycler, 1);
        clickRow(app, R.id.recycler, 0, 0);
        app.current(ApplyForLeave.class);
        assertEquals("Earned Leave", app.text(R.id.leave_type));
        assertTrue(app.view(R.id.approve_lt).isShown());
        app.type(R.id.remarks_et, "Enjoy");
        app.click(R.id.update_btn);
        app.current(LeaveMainPage.class);
        // Request 2 is the seeded earned leave this approver sees.
        assertEquals("Approved", stub.store.find("issLeaveRequests", "iRequestKey", 2).getString("vcStatus"));

        app.click(R.id.btn_back);
        app.click(R.id.btn_back);
        app.current(AmpsHomePage.class);
        ListView drawer = (ListView) app.view(R.id.nav_item);
        app.click(R.id.nav_menu);
        // The second drawer entry asks for confirmation before returning to the login screen.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        app.settle();
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.current(AmpsLoginScreen.class);
        // Signs in again on the same driver so the requester sees the status the approver just
        // set.
        SignIn.home(app, stub, "E1001");
        app.click(R.id.menu_myiss);
        app.click(R.id.myiss_leave);
        app.back();
        app.click(R.id.view_leaveLt);
        app.type(R.id.searchEt, "earned");
        assertEquals(List.of("Earned Leave", "22/12/2026 ,24/12/2026 (3) ", "Approved", ">"), rows(app, R.id.recycler, 1));
    }

    @Test
    public void downloadListSearchAndQueuedFile() throws Exception {
        AppDriver app = hub("E1001");
        app.click(R.id.download);
        app.click(R.id.hr_forms);
        app.current(ISSDownloadDetails.class);
        rows(app, R.id.recycler, 3);
        app.type(R.id.searchEt, "travel");
        assertEquals(List.of("Travel Claim Form.pdf", "Travel_Claim_Form.pdf"), rows(app, R.id.recycler, 1));
        // The click goes to the download control inside the row, not the row itself.
        clickRow(app, R.id.recycler, 0, R.id.download_lt);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        String uri = shadowOf(request).getUri().toString();
        assertEquals("https://demonuts.com/Demonuts/JsonTest/Tennis/files/Travel_Claim_Form.pdf", uri);
        // The source uses underscores while the saved file takes the listed name with spaces.
        assertEquals("Travel Claim Form.pdf", shadowOf(request).getDestination().getLastPathSegment());
        // Opens a real connection, so this check needs network access.
        assertEquals(200, ((HttpURLConnection) new URL(uri).openConnection()).getResponseCode());
    }
}
