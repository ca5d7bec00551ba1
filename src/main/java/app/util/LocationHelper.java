/*
 * Turns GPS fixes into MapModel values for a caller. start removes any earlier request, records
 * the callback and mode, and registers the one shared listener on the main looper. The listener
 * copies each Location into a MapModel and hands it on. In one-shot mode the listener unregisters
 * itself before doing so. stop removes the listener and can be called at any time.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quanetra.model.MapModel;

/**
 * Location fixes from Android's LocationManager: one fix, or one every interval milliseconds.
 */
public class LocationHelper {

    public interface Callback {
        void onLocation(MapModel location);

        void onFailure();
    }

    public final LocationManager locationManager;
    public Callback callback;
    public boolean continuous;

    public final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering before the callback means a callback that calls start again keeps its
            // new request.
            if (!continuous) {
                stop();
            }
            MapModel model = new MapModel();
            model.longitude = location.getLongitude();
            model.latitude = location.getLatitude();
            model.accuracy = location.getAccuracy();
            model.altitude = (float) location.getAltitude();
            model.time = location.getTime();
            callback.onLocation(model);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(int interval, Callback callback) {
        stop();
        this.callback = callback;
        // With interval 5000, a fix is requested every 5 s with a minimum distance of 0, so fixes
        // arrive even when standing still. An interval of 0 or less asks for a single fix.
        continuous = interval > 0;
        try {
            // With GPS switched off, the callback fails at once and nothing is registered.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                callback.onFailure();
            } else if (continuous) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, listener, Looper.getMainLooper());
            } else {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            callback.onFailure();
        }
    }

    public void stop() {
        locationManager.removeUpdates(listener);
    }
}
