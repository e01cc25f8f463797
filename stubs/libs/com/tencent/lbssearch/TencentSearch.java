// Stand-in for the Tencent place search SDK (no registry serves it): the search is handed on to the
// device's android.location.Geocoder (the one TencentLocationManager names its fixes with).
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs keyword searches on the device Geocoder, unlike the real SDK, which asks Tencent's web
 * service. The region name goes before the keyword, and with autoExtend an empty answer leads to
 * one more search on the bare keyword.
 */
public class TencentSearch {

    private static final int MAX_RESULTS = 10;

    private final Context context;

    public TencentSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Looks the keyword up within the region (everywhere too when the region finds nothing and
     * autoExtends) without blocking; the listener is answered on the main thread.
     */
    public void search(SearchParam param, HttpResponseListener<BaseObject> listener) {
        Geocoder geocoder = TencentLocationManager.getInstance(context).getGeocoder();
        String keyword = param.getKeyword();
        SearchParam.Region region = param.getRegion();
        if (region == null || region.getName() == null) {
            geocoder.getFromLocationName(keyword, MAX_RESULTS, new Answer(geocoder, null, listener));
        } else {
            String widened = region.isAutoExtend() ? keyword : null;
            geocoder.getFromLocationName(region.getName() + " " + keyword, MAX_RESULTS,
                    new Answer(geocoder, widened, listener));
        }
    }

    private static class Answer implements Geocoder.GeocodeListener {

        private final Geocoder geocoder;
        /** Searched next when this search finds nothing; null for none. */
        private final String widened;
        private final HttpResponseListener<BaseObject> listener;
        private final Handler main = new Handler(Looper.getMainLooper());

        Answer(Geocoder geocoder, String widened, HttpResponseListener<BaseObject> listener) {
            this.geocoder = geocoder;
            this.widened = widened;
            this.listener = listener;
        }

        @Override
        public void onGeocode(List<Address> addresses) {
            if (addresses.isEmpty() && widened != null) {
                geocoder.getFromLocationName(widened, MAX_RESULTS, new Answer(geocoder, null, listener));
                return;
            }
            final SearchResultObject result = new SearchResultObject();
            result.data = new ArrayList<>();
            for (Address address : addresses) {
                SearchResultObject.SearchResultData row = new SearchResultObject.SearchResultData();
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                row.title = address.getFeatureName() != null ? address.getFeatureName() : line;
                row.address = line;
                row.latLng = new LatLng(address.getLatitude(), address.getLongitude());
                result.data.add(row);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    // The status here is always 200, not one read from a response.
                    listener.onSuccess(200, result);
                }
            });
        }

        @Override
        public void onError(final String message) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // The code is fixed at -1, and the Geocoder's message serves as both the text
                    // and the exception.
                    listener.onFailure(-1, message, new IOException(message));
                }
            });
        }
    }
}
