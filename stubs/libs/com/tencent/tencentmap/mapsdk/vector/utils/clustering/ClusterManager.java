// Stand-in for the Tencent map SDK's clustering utilities (no registry serves them): the app sets
// one up with a renderer but never gives it items, so it draws nothing.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.ClusterRenderer;

public class ClusterManager<T extends ClusterItem> {

    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, TencentMap map) {
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }
}
