// Stand-in for Google Play services (not rebuilt here): the fused location provider gives out the
// position that the run sets.
package stub.gms;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadows LocationServices.FusedLocationApi (zzq in play-services-location 17.0.0). Like a device
 * that has had no fix yet, it knows no last location until it has sent the position to a listener.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

    private static Location position;
    private static Location last;

    /** The device's position from now on (null: none); no fix has been given out yet. */
    public static void setPosition(Location location) {
        position = location;
        last = null;
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        return last;
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        if (position != null) {
            // Sends one fix and ignores the request's interval; Play services keeps sending until
            // updates are removed.
            new Handler(Looper.getMainLooper()).post(() -> {
                last = position;
                listener.onLocationChanged(position);
            });
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
