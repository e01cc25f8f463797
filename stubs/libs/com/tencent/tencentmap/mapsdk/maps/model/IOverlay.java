// Stand-in for the Tencent map SDK (no registry serves it): something drawn on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

public interface IOverlay {
}
