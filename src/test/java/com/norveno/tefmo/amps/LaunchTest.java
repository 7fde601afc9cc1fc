package com.norveno.tefmo.amps;

import static org.junit.Assert.assertTrue;

import com.norveno.tefmo.amps.LauncherActivity.AmpsLoginScreen;
import com.rebha.nestien.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLeadsToTheLoginScreen() {
        // A fresh launch has to show the login screen with client name, client code and register
        // visible.
        AppDriver app = AppDriver.launch();
        app.current(AmpsLoginScreen.class);
        assertTrue(app.view(R.id.et_client_name).isShown());
        assertTrue(app.view(R.id.et_client_code).isShown());
        assertTrue(app.view(R.id.btnRegister).isShown());
    }
}
