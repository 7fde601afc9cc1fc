package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.norveno.tefmo.amps.AttendanceActivity.AttendanceMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.SFMCallLogOPS;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSMyISS;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.ISSPersonalInfo;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.notification.ISSNotification;
import com.norveno.tefmo.amps.IncidentActivity.IncidentCallCategorySelection;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.norveno.tefmo.amps.LauncherActivity.AmpsOTPLogin;
import com.norveno.tefmo.amps.TnE.TnEMainPage;
import com.rebha.nestien.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
    }

    private static String alertMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void signedInSessionStartsTowardsHome() {
        // A second launch after sign-in skips login and lands on home, so the session outlives the
        // first launch.
        SignIn.home(stub, "E1001");
        AppDriver again = AppDriver.launch();
        again.current(AmpsHomePage.class);
    }

    @Test
    public void knownEmployeeIdLeadsToTheOtpScreen() {
        AppDriver app = AppDriver.launch();
        SignIn.enterEmployeeId(app, "E1002");
        // The welcome text, number and mail arrive with the employee lookup, hence the wait before
        // the first check.
        app.waitUntil(() -> app.text(R.id.clinetname).equals("Welcome Ravi Kumar"), "the welcome text");
        assertEquals("9840054321", app.text(R.id.clientnumber));
        assertEquals("ravi.kumar@example.com", app.text(R.id.clienmail));
    }

    @Test
    public void companyEmailAloneLeadsToTheOtpScreen() {
        AppDriver app = AppDriver.launch();
        // Only the email field is filled and the employee ID stays empty.
        app.type(R.id.et_client_code, "meera.nair@example.com");
        app.click(R.id.btnRegister);
        app.current(AmpsOTPLogin.class);
        app.waitUntil(() -> app.text(R.id.clinetname).equals("Welcome Meera Nair"), "the welcome text");
    }

    @Test
    public void unknownEmployeeIdIsRefused() {
        AppDriver app = AppDriver.launch();
        // An ID with an inner space is refused like an unknown one. The alert shadow is reset each
        // round so the wait sees this round's alert.
        for (String id : new String[] {"E9999", "E 1001"}) {
            ShadowAlertDialog.reset();
            app.type(R.id.et_client_name, id);
            app.click(R.id.btnRegister);
            app.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null, "the alert");
            assertEquals("Enter a valid Employee ID or Company Email ID", alertMessage());
            assertTrue(app.current() instanceof AmpsLoginScreen);
        }
    }

    @Test
    public void emptyFormIsRefused() {
        AppDriver app = AppDriver.launch();
        // No wait here: the empty form is refused before any request, so the alert is already
        // shown.
        app.click(R.id.btnRegister);
        assertEquals("Enter a valid Employee ID", alertMessage());
        assertTrue(app.current() instanceof AmpsLoginScreen);
    }

    @Test
    public void wrongOtpIsRefusedAndBackReturnsToLogin() {
        AppDriver app = AppDriver.launch();
        SignIn.enterEmployeeId(app, "E1001");
        String otp = SignIn.issuedOtp(app, stub, "E1001");
        // Any six digits other than the issued OTP will do.
        app.type(R.id.otppassword, otp.equals("111111") ? "222222" : "111111");
        app.click(R.id.proceed);
        assertEquals("Invalid OTP Please try again", alertMessage());
        assertTrue(app.current() instanceof AmpsOTPLogin);
        app.back();
        app.current(AmpsLoginScreen.class);

        // No OTP is issued for this employee: the one issued before it no longer passes.
        stub.store.find("employees", "vcEmpID", "E1003").remove("iEmpStaffKey");
        SignIn.enterEmployeeId(app, "E1003");
        app.waitUntil(() -> alertMessage().equals("OTP is not generated please contact admin"), "the OTP alert");
        // The OTP issued to E1001 is typed for E1003 and must fail.
        app.type(R.id.otppassword, otp);
        app.click(R.id.proceed);
        assertEquals("Invalid OTP Please try again", alertMessage());
        assertTrue(app.current() instanceof AmpsOTPLogin);
    }

    @Test
    public void homeShowsTheSectionsOfTheEmployeesMenuRights() {
        AppDriver app = SignIn.home(stub, "E1002");
        assertEquals("Welcome Ravi Kumar", app.text(R.id.clinetname));
        assertTrue(app.view(R.id.helpdesk_layout).isShown());
        assertFalse(app.view(R.id.my_hr_layout).isShown());
        assertFalse(app.view(R.id.tne_layout).isShown());
        assertFalse(app.view(R.id.knowledge_bank_layout).isShown());
        assertFalse(app.view(R.id.notification_layout).isShown());
        assertTrue(app.view(R.id.incident_layout).isShown());

        // Recreating the screen checks that the welcome text and sections are rebuilt, not lost.
        app.current().recreate();
        app.settle();
        assertEquals("Welcome Ravi Kumar", app.text(R.id.clinetname));
        assertTrue(app.view(R.id.helpdesk_layout).isShown());
    }

    @Test
    public void failedMenuRightsAreToldAndAskedForAgainOnReturn() throws Exception {
        // The row stays linked to the store. Removing iSoftKey makes the menu rights request fail
        // until the key is put back below.
        JSONObject right = stub.store.find("menuRights", "iUserKey", 502);
        right.remove("iSoftKey");
        AppDriver app = AppDriver.launch();
        SignIn.enterEmployeeId(app, "E1002");
        app.type(R.id.otppassword, SignIn.issuedOtp(app, stub, "E1002"));
        app.click(R.id.proceed);
        app.current(AmpsHomePage.class);
        assertEquals("Request Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(app.view(R.id.helpdesk_layout).isShown());

        right.put("iSoftKey", 1);
        // Leaving home for a module and returning makes it ask for the menu rights again, and this
        // time they are answered.
        app.click(R.id.menu_incident);
        app.back();
        app.waitUntil(() -> app.view(R.id.helpdesk_layout).isShown(), "the helpdesk section");
    }

    @Test
    public void eachHomeTileOpensItsModule() {
        AppDriver app = SignIn.home(stub, "E1001");
        // Each pair is a home tile and the screen it opens. Back must return to home before the
        // next tile is clicked.
        Object[][] tiles = {
                {R.id.attendance, AttendanceMainPage.class}, {R.id.menu_helpdesk, SFMCallLogOPS.class},
                {R.id.menu_knowled, ISSKnowledgeMainPage.class}, {R.id.menu_tne, TnEMainPage.class},
                {R.id.menu_incident, IncidentCallCategorySelection.class}, {R.id.menu_notifi, ISSNotification.class},
                {R.id.menu_myiss, ISSMyISS.class}};
        for (Object[] tile : tiles) {
            app.click((Integer) tile[0]);
            app.current((Class<? extends android.app.Activity>) tile[1]);
            app.back();
            app.current(AmpsHomePage.class);
        }
    }

    @Test
    public void drawerOpensProfileAndLogsOutForTheNextEmployee() {
        AppDriver app = SignIn.home(stub, "E1001");
        // E1001 sees the knowledge bank section and E1002 below does not, which shows the rights
        // follow the new employee.
        assertTrue(app.view(R.id.knowledge_bank_layout).isShown());
        ListView drawer = (ListView) app.view(R.id.nav_item);
        app.click(R.id.nav_menu);
        // In the home drawer, row 0 opens the profile and row 1 logs out.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        app.settle();
        app.current(ISSPersonalInfo.class);
        app.back();
        app.current(AmpsHomePage.class);

        // Kept so the test can check that logout finishes this screen instead of leaving it under
        // the login screen.
        AmpsHomePage home = app.current(AmpsHomePage.class);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("Are you sure to Log out?", alertMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.current(AmpsLoginScreen.class);
        assertTrue(home.isDestroyed());

        // Signs in again on the same driver, from the login screen that logout left.
        SignIn.home(app, stub, "E1002");
        assertEquals("Welcome Ravi Kumar", app.text(R.id.clinetname));
        assertFalse(app.view(R.id.knowledge_bank_layout).isShown());
        assertTrue(app.view(R.id.helpdesk_layout).isShown());
    }
}
