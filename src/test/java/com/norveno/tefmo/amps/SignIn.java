package com.norveno.tefmo.amps;

import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.norveno.tefmo.amps.LauncherActivity.AmpsOTPLogin;
import com.rebha.nestien.R;

import stub.CoreRoutes;
import stub.StubServer;

/** The sign-in steps the tests share: the stub backend, then login and OTP up to the home page. */
public final class SignIn {

    /**
     * Holds only static steps and is never instantiated.
     */
    private SignIn() {
    }

    /** The stub backend, started once for the run and put back to its seed data. */
    public static StubServer stub() {
        try {
            StubServer s = StubServer.start();
            // The reset restores the seed data, so one test's changes to the store never reach the
            // next.
            s.store.reset();
            return s;
        } catch (Exception e) {
            // Rethrown unchecked, so callers need no throws clause and a failed start fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** From the login screen: types the employee ID and asks for the OTP screen. */
    public static void enterEmployeeId(AppDriver app, String empId) {
        app.current(AmpsLoginScreen.class);
        app.type(R.id.et_client_name, empId);
        app.click(R.id.btnRegister);
        app.current(AmpsOTPLogin.class);
    }

    /** The OTP that the stub issued to the employee, once the OTP screen holds it. */
    public static String issuedOtp(AppDriver app, StubServer stub, String empId) {
        // Zero means no OTP has been issued yet. Settling afterwards lets the OTP screen finish
        // before the code is typed.
        app.waitUntil(() -> otp(stub, empId) > 0, "the OTP of " + empId);
        app.settle();
        return String.valueOf(otp(stub, empId));
    }

    private static int otp(StubServer stub, String empId) {
        try {
            return CoreRoutes.lastOtp(stub, empId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app and signs the employee in up to the home page with its sections shown. */
    public static AppDriver home(StubServer stub, String empId) {
        AppDriver app = AppDriver.launch();
        return home(app, stub, empId);
    }

    /** Signs the employee in from the login screen the app shows now. */
    public static AppDriver home(AppDriver app, StubServer stub, String empId) {
        enterEmployeeId(app, empId);
        app.type(R.id.otppassword, issuedOtp(app, stub, empId));
        app.click(R.id.proceed);
        app.current(AmpsHomePage.class);
        // The sections show only after the menu rights have loaded, so later checks see them.
        app.waitUntil(() -> app.view(R.id.attendance_layout).isShown(), "the home sections");
        return app;
    }
}
