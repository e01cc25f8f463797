// Stand-in for the Tencent map SDK's clustering utilities (no registry serves them): the default
// cluster renderer (its manager is never given items).
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private int minClusterSize;

    public DefaultClusterRenderer(Context context, TencentMap map, ClusterManager<T> manager) {
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }
}
