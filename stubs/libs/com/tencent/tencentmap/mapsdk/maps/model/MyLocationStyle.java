// Stand-in for the Tencent map SDK (no registry serves it): how the my-location point is drawn.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {

    private BitmapDescriptor icon;

    public MyLocationStyle icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
