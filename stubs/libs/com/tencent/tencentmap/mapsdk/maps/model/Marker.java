// Stand-in for the Tencent map SDK (no registry serves it): the handle TencentMap.addMarker returns.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker {
}
