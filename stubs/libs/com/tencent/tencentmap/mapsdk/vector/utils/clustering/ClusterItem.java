// Stand-in for the Tencent map SDK's clustering utilities (no registry serves them): an item that
// can be clustered (the app adds none).
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

public interface ClusterItem {
}
