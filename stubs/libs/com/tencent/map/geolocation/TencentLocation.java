// Stand-in for the Tencent location SDK (no registry serves it): one location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    String getProvider();

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    /** The place's name; null unless the request level asks for names (3 or more) and one is known. */
    String getName();

    /** The province; null unless the request level asks for names (3 or more) and one is known. */
    String getProvince();
}
