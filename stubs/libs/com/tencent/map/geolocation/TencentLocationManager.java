// Stand-in for the Tencent location SDK (no registry serves it): fixes come from the device's
// android.location.LocationManager, names from android.location.Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    public static final int COORDINATE_TYPE_GCJ02 = 1;

    /** requestLocationUpdates: the device has no location provider to use. */
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int LEVEL_NAMES = 3;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, Registration> registrations = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    /**
     * One manager per application (a new application, as in each Robolectric test, gets a new one).
     */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /**
     * The geocoder that names the fixes (and that com.tencent.lbssearch.TencentSearch searches with).
     */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    /**
     * Fixes are passed on in the coordinates the device gives.
     */
    public void setCoordinateType(int type) {
    }

    /**
     * Fixes arrive on the calling thread's looper, or on the main looper if it has none.
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        Looper looper = Looper.myLooper();
        return requestLocationUpdates(request, listener, looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Listens on the GPS (if the request allows it) and network providers that exist, at the request's
     * interval, and hands on the newest last known fix at once. Returns 0, or 1 when there is no provider
     * or no permission to use one.
     */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener,
                                                   Looper looper) {
        removeUpdates(listener);
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (request.allowGps && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            return ERROR_NO_PROVIDER;
        }
        final Registration registration = new Registration(request.requestLevel, listener, new Handler(looper));
        Location last = null;
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, request.interval, 0f, registration, looper);
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(registration);
            return ERROR_NO_PROVIDER;
        }
        registrations.put(listener, registration);
        if (last != null) {
            final Location fix = last;
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    registration.onLocationChanged(fix);
                }
            });
        }
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.active = false;
            registration.handler.removeCallbacksAndMessages(null);
            locationManager.removeUpdates(registration);
        }
    }

    private class Registration implements LocationListener {

        final int level;
        final TencentLocationListener listener;
        final Handler handler;
        volatile boolean active = true;

        Registration(int level, TencentLocationListener listener, Handler handler) {
            this.level = level;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onLocationChanged(final Location location) {
            if (level < LEVEL_NAMES || !Geocoder.isPresent()) {
                deliver(location, null);
                return;
            }
            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            deliver(location, addresses.isEmpty() ? null : addresses.get(0));
                        }

                        @Override
                        public void onError(String message) {
                            deliver(location, null);
                        }
                    });
        }

        /** On the looper the updates were asked for, unless the updates have been removed by then. */
        private void deliver(final Location location, final Address address) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        // The error is always ERROR_OK here, and onStatusUpdate is never called;
                        // the Tencent SDK also reports failed fixes through onLocationChanged with
                        // a non-zero error, and provider state through onStatusUpdate.
                        listener.onLocationChanged(new Fix(location, address), TencentLocation.ERROR_OK, "OK");
                    }
                }
            });
        }
    }

    private static class Fix implements TencentLocation {

        private final Location location;
        private final String name;
        private final String province;

        Fix(Location location, Address address) {
            this.location = location;
            if (address == null) {
                name = null;
                province = null;
            } else {
                String feature = address.getFeatureName();
                name = feature != null ? feature
                        : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                province = address.getAdminArea();
            }
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getProvince() {
            return province;
        }
    }
}
