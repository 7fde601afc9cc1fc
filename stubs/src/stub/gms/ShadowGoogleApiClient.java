// Stand-in for Google Play services (not rebuilt here): the client that GoogleApiClient.Builder
// builds connects at once, without binding to the Play services app, and tells its callbacks.
package stub.gms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows the library's own client class (zaaw in play-services-base 17.0.0). */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class ShadowGoogleApiClient {

    private List<GoogleApiClient.ConnectionCallbacks> callbacks;
    private boolean connecting;

    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings,
            GoogleApiAvailability availability, Api.AbstractClientBuilder signIn, Map apis,
            List<GoogleApiClient.ConnectionCallbacks> callbacks, List failedListeners, Map clients,
            int autoManageId, int signInMode, ArrayList apiCallbacks, boolean fromBuilder) {
        this.callbacks = callbacks;
    }

    /** Connects on the next turn of the main looper, as Play services answers later too. */
    @Implementation
    protected void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        // Always succeeds; failed listeners are never called, unlike the library, which reports
        // connection failures to them.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting) {
                for (GoogleApiClient.ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    @Implementation
    protected void disconnect() {
        connecting = false;
    }
}
