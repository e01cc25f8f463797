// Stand-in for the Tencent location SDK (no registry serves it): what a location request asks for.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

    long interval = 10000;
    int requestLevel;
    boolean allowGps = true;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** 3 or more also asks for the place's name and province. */
    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allow) {
        allowGps = allow;
        return this;
    }
}
