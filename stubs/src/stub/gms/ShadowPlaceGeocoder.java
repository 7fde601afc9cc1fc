// Stand-in for the platform's geocoding back end (not rebuilt here): gives the place that the run
// sets for any position. Robolectric's own ShadowGeocoder keeps its answer per Geocoder object, and
// the app makes a new Geocoder for each look-up, so the answer is kept for all of them here.
package stub.gms;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

    private static List<Address> places = new ArrayList<>();

    /** The addresses every look-up gives from now on. */
    public static void setFromLocation(List<Address> addresses) {
        places = new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates ignored; Geocoder rejects out-of-range latitude or longitude.
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }
}
