// Stand-in for the Tencent map SDK (no registry serves it): where the camera looks and how close.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {

    /** The point at the centre of the view. */
    public final LatLng target;
    /** Web-mercator zoom: the world is 256 dp wide at zoom 0 and twice as wide at each level. */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
