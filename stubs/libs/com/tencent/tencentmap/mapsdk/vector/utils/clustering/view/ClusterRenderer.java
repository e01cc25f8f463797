// Stand-in for the Tencent map SDK's clustering utilities (no registry serves them): draws clusters.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;

public interface ClusterRenderer<T extends ClusterItem> {
}
