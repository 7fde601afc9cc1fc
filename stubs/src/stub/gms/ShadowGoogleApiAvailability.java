// Stand-in for Google Play services (not rebuilt here): reports the services as available, or the
// state that the run sets.
package stub.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int state = ConnectionResult.SUCCESS;

    /** A ConnectionResult code: SUCCESS, or why the services can't be used. */
    public static void setState(int code) {
        state = code;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Fixed answer; the library checks the installed app.
        return state;
    }
}
