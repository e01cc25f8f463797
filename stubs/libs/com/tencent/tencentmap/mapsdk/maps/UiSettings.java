// Stand-in for the Tencent map SDK (no registry serves it): the map's gesture and control settings
// (the app only declares a field of this type).
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {

    private UiSettings() {
    }
}
