package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceChangeLocation;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceMainPage;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceSummary;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceView;
import com.norveno.tefmo.amps.AttendanceActivity.AttendanceViewDetail;
import com.norveno.tefmo.amps.AttendanceActivity.MarkAttendance;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import stub.gms.ShadowFusedLocationApi;
import stub.gms.ShadowGoogleApiAvailability;
import stub.gms.ShadowPlaceGeocoder;

/**
 * The attendance screens, run against the stub server. Every test signs in again, with the
 * location, the Play services state and the geocoder's answer fixed in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Fixed once, when the class loads, in the format the stub's vcDate values are matched
     * against.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(13.0604);
        here.setLongitude(80.2496);
        // The position the fused location shadow reports. The first marking test expects these
        // coordinates back as strings.
        ShadowFusedLocationApi.setPosition(here);
        ShadowGoogleApiAvailability.setState(ConnectionResult.SUCCESS);
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, "12 Anna Salai");
        place.setAddressLine(1, "Chennai 600002");
        // The geocoder's answer. Its two address lines come back joined by a newline in vcLocName.
        ShadowPlaceGeocoder.setFromLocation(List.of(place));
        // MarkAttendance keeps the chosen place in static fields. They are cleared so that one
        // test's pick does not carry into the next.
        MarkAttendance.selectedLocation = null;
        MarkAttendance.branchKey = null;
        MarkAttendance.locationName = null;
    }

    /** From the home page through the attendance tile and the menu item. */
    private static void open(AppDriver app, int menuItem) {
        app.current(AmpsHomePage.class);
        app.click(R.id.attendance);
        app.current(AttendanceMainPage.class);
        app.click(menuItem);
    }

    /** Opens the mark screen and waits for the step it offers (or its message). */
    private static void openMark(AppDriver app, int step) {
        open(app, R.id.mark_att);
        app.current(MarkAttendance.class);
        // The step offered depends on today's marks in the stub: mark present, check in, check
        // out, or only the message.
        app.waitUntil(() -> app.view(step).isShown(), "the step offered");
        // The step can show before locationName is set, so both are waited for.
        app.waitUntil(() -> MarkAttendance.locationName != null, "the place name");
    }

    private List<JSONObject> todaysMarks() {
        return stub.store.where("attendanceMarks", "vcDate", TODAY);
    }

    /** Takes the step, waits for the server's answer and leaves the screen. */
    private static void markStep(AppDriver app, int step, String answer) {
        app.click(step);
        // The toast is the only sign that the server answered. Waiting on it keeps the next
        // openMark from starting before the post is done.
        app.waitUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()), answer);
        // Leaves the screen so that the next openMark opens a new one.
        app.click(R.id.btn_back);
    }

    /** Clicks a view that handles the click through another listener (a radio button). */
    private static void tap(AppDriver app, int id) {
        // Radio buttons react through a change listener, so performClick may return false, and
        // AppDriver.click would then fail.
        app.view(id).performClick();
        app.settle();
    }

    private static void pickDate(AppDriver app, int field, int year, int month, int day) {
        app.click(field);
        ((DatePickerDialog) app.dialog()).updateDate(year, month, day);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String row(ListView list, int position) {
        // Builds the row through the adapter with no recycled view, so rows not on screen can be
        // read too.
        return String.join("|", AppDriver.texts(list.getAdapter().getView(position, null, list)));
    }

    @Test
    public void menuOpensTheSummaryAndGoesBack() {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.summ_att);
        app.current(AttendanceSummary.class);
        app.click(R.id.btn_back);
        app.current(AttendanceMainPage.class);
        app.click(R.id.btn_back);
        app.current(AmpsHomePage.class);
    }

    @Test
    public void markPresentThenCheckInThenCheckOut() throws Exception {
        AppDriver app = SignIn.home(stub, "E1001");
        openMark(app, R.id.mark_present);
        assertEquals("Example Facilities Ltd,Chennai Head Office", app.text(R.id.locTv));
        markStep(app, R.id.mark_present, "Attendance marked");
        // The first mark of the day holds the employee, branch, place text and coordinates as they
        // were sent.
        JSONObject present = todaysMarks().get(0);
        assertEquals(1001, present.getInt("iEmpKey"));
        assertEquals(31, present.getInt("iBrnKey"));
        assertEquals("12 Anna Salai\nChennai 600002", present.getString("vcLocName"));
        assertEquals("13.0604", present.getString("vcLatCoordinate"));
        assertEquals("80.2496", present.getString("vcLonCoordinate"));

        openMark(app, R.id.check_in);
        // After marking present, both check in and end of day are offered.
        assertTrue(app.view(R.id.mark_eod_present).isShown());
        markStep(app, R.id.check_in, "Checked in");
        // Check in adds a second mark; it does not change the first.
        assertEquals(1, todaysMarks().get(1).getInt("iAttFlg"));

        openMark(app, R.id.check_out);
        markStep(app, R.id.check_out, "Checked out");
        // Check out updates the check-in mark: there are still two marks, and the second now has
        // an out time.
        assertEquals(2, todaysMarks().size());
        assertTrue(todaysMarks().get(1).has("vcOutTime"));

        // Once the day is done, only the message is offered.
        openMark(app, R.id.msg);
        assertEquals("Attendance already marked for The Day", app.text(R.id.msg));
        assertTrue(!app.view(R.id.check_out).isShown() && !app.view(R.id.mark_present).isShown());
    }

    @Test
    public void endOfDayClosesTheDay() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The permissions start out denied, so the screen has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.mark_att);
        // the location request dismissed, then granted
        MarkAttendance mark = app.current(MarkAttendance.class);
        // Empty arrays are what a dismissed permission request delivers, and the screen must carry
        // on after them.
        mark.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The grant is made before it is reported, in case the screen checks the permission again.
        mark.onRequestPermissionsResult(1, location, new int[] {0, 0});
        app.waitUntil(() -> app.view(R.id.mark_present).isShown() && MarkAttendance.locationName != null, "the place name");
        markStep(app, R.id.mark_present, "Attendance marked");
        openMark(app, R.id.mark_eod_present);
        markStep(app, R.id.mark_eod_present, "Day ended");
        // End of day closes the present mark itself: still one mark, now with an out time.
        assertEquals(1, todaysMarks().size());
        assertTrue(todaysMarks().get(0).has("vcOutTime"));
        openMark(app, R.id.msg);
    }

    @Test
    public void markScreenWorksWithoutPlayServices() {
        // Play services reported as unusable; marking must still work.
        ShadowGoogleApiAvailability.setState(ConnectionResult.SERVICE_INVALID);
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.mark_att);
        app.current(MarkAttendance.class);
        app.waitUntil(() -> app.view(R.id.mark_present).isShown(), "Mark Present");
        markStep(app, R.id.mark_present, "Attendance marked");
        assertEquals(1, todaysMarks().size());
    }

    @Test
    public void chosenClientOrOtherIsShownAndSent() throws Exception {
        AppDriver app = SignIn.home(stub, "E1001");
        openMark(app, R.id.mark_present);
        app.click(R.id.loc);
        app.current(AttendanceChangeLocation.class);
        RecyclerView list = (RecyclerView) app.view(R.id.recycler);
        // The city's branches load first; the stub has two.
        app.waitUntil(() -> list.getAdapter().getItemCount() == 2, "the city's branches");
        tap(app, R.id.client_rb);
        // Both the count and the laid-out children are checked, so that the rows exist to be
        // clicked.
        app.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, "the clients");
        app.type(R.id.searchEt, "mall");
        // The search filters as the text changes; settle lets the filter run.
        app.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        app.settle();
        app.current(MarkAttendance.class);
        // No dialog may be left open over the mark screen after the pick.
        assertEquals(null, app.dialog());
        assertEquals("Bluebay Mall,Main Block", app.text(R.id.locTv));
        app.waitUntil(() -> app.view(R.id.mark_present).isShown(), "Mark Present");
        markStep(app, R.id.mark_present, "Attendance marked");
        // The picked client's branch key is the one sent.
        assertEquals(42, todaysMarks().get(0).getInt("iBrnKey"));

        openMark(app, R.id.check_in);
        app.click(R.id.loc);
        app.current(AttendanceChangeLocation.class);
        // Choosing Other returns at once, with no list pick, and sends branch key 0.
        tap(app, R.id.other_rb);
        app.current(MarkAttendance.class);
        assertEquals("Other", app.text(R.id.locTv));
        app.waitUntil(() -> app.view(R.id.check_in).isShown(), "Check In");
        markStep(app, R.id.check_in, "Checked in");
        assertEquals(0, todaysMarks().get(1).getInt("iBrnKey"));
    }

    @Test
    public void monthListShowsThatMonthsDays() {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.view_att);
        app.current(AttendanceView.class);
        // Any day picks the month; the field then shows only the month and year.
        pickDate(app, R.id.Att_frmdate, 2025, Calendar.MARCH, 3);
        assertEquals("Mar 2025", app.text(R.id.Att_frmdate));
        ListView list = (ListView) app.view(R.id.AttendanceList);
        // Twelve rows, all from the chosen month.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("03/03/2025|09:05|Present|03/03/2025|17:30|On Time", row(list, 0));
        assertEquals("04/03/2025|09:45|Present|04/03/2025|18:00|Late", row(list, 1));
        assertEquals("18/03/2025|09:00|Half Day|18/03/2025|12:30|On Time", row(list, 11));

        // scrolled to the end, the list stays
        list.setSelection(11);
        app.settle();
        ((AbsListView.OnScrollListener) app.current()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Scrolling to the end must neither load nor clear rows, so the count stays the same.
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void dayDetailShowsOnlyThatDaysRows() {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.view_att);
        app.current(AttendanceView.class);
        pickDate(app, R.id.Att_frmdate, 2025, Calendar.MARCH, 4);
        ListView days = (ListView) app.view(R.id.AttendanceList);
        // Clicked with a null view, so the screen has to work from the position alone.
        days.performItemClick(null, 0, 0);
        app.settle();
        app.current(AttendanceViewDetail.class);
        ListView rows = (ListView) app.view(R.id.AttListDetail);
        app.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, "the day's rows");
        // The detail shows the day of the row opened, not the day picked.
        assertEquals("03/03/2025", app.text(R.id.Att_frmdate));
        assertEquals("03/03/2025|03/03/2025|11:00|17:30|Tower A|Tower A|Acme Towers|Acme Towers"
                + "|Tower A, Teynampet, Chennai|Tower A, Teynampet, Chennai", row(rows, 1));
        // Back returns to the month list, where the header then opens the day that was picked.
        app.back();

        // the header opens the day picked
        app.current(AttendanceView.class).findViewById(R.id.layout_Attendance).performClick();
        app.settle();
        ListView other = (ListView) app.current(AttendanceViewDetail.class).findViewById(R.id.AttListDetail);
        app.waitUntil(() -> other.getAdapter() != null && other.getAdapter().getCount() == 1, "the other day's rows");
        assertEquals("04/03/2025", app.text(R.id.Att_frmdate));
        assertTrue(row(other, 0).startsWith("04/03/2025|04/03/2025|09:45|18:00|Chennai Head Office"));
    }

    @Test
    public void teamMemberPickedAndOwnSummary() {
        // E1003 has a team of two in the stub.
        AppDriver app = SignIn.home(stub, "E1003");
        open(app, R.id.summ_att);
        app.current(AttendanceSummary.class);
        tap(app, R.id.my_teamleave);
        Spinner team = (Spinner) app.view(R.id.spin_year);
        // The team loads after the radio tap. Waiting on the count avoids selecting from an empty
        // spinner.
        app.waitUntil(() -> team.getCount() == 2, "the team");
        assertEquals("Asha Menon", team.getItemAtPosition(0));
        team.setSelection(0);
        pickDate(app, R.id.atten_month, 2025, Calendar.MARCH, 1);
        // The summary field shows only the month and year.
        assertEquals("03/2025", app.text(R.id.atten_month));
        app.click(R.id.btn_viewdetail);
        app.waitUntil(() -> app.text(R.id.present_appr).equals("11"), "Asha's counts");
        assertEquals("12", app.text(R.id.abs_appr));
        assertEquals("1", app.text(R.id.hd_appr));
        assertEquals("2", app.text(R.id.l_appr));
        assertEquals("5", app.text(R.id.dh_appr));

        // Back to the employee's own summary, where the month has to be picked again.
        tap(app, R.id.my_attleave);
        pickDate(app, R.id.atten_month, 2025, Calendar.MARCH, 1);
        app.click(R.id.btn_viewdetail);
        app.waitUntil(() -> app.text(R.id.present_appr).equals("2"), "own counts");
        assertEquals("24", app.text(R.id.abs_appr));
    }

    @Test
    public void currentMonthIsRefused() {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, R.id.summ_att);
        app.current(AttendanceSummary.class);
        Calendar now = Calendar.getInstance();
        // The current month is refused: the field is cleared, and the view button then asks for a
        // month.
        pickDate(app, R.id.atten_month, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        assertEquals("Enter the Previous Month", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.text(R.id.atten_month));
        app.click(R.id.btn_viewdetail);
        assertEquals("Select Month", ShadowToast.getTextOfLatestToast());
    }
}
