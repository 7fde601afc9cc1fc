package com.norveno.tefmo.amps.LauncherActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norveno.tefmo.amps.App.SFMApp;

/**
 * Launcher. It only routes: a signed-in session goes to AmpsOTPLogin, whose onResume sends a
 * logged-in user on to AmpsHomePage; otherwise the login screen opens.
 */
public class AmpsSplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLoggedIn only picks the first screen. The splash finishes, so back never returns to
        // it.
        Class<?> next = SFMApp.sessionManager.isLoggedIn() ? AmpsOTPLogin.class : AmpsLoginScreen.class;
        startActivity(new Intent(this, next).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
}
