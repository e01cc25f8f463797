// Stand-in for the Tencent place search SDK (no registry serves it): the places a search found.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class SearchResultObject extends BaseObject {

    public List<SearchResultData> data;

    public static class SearchResultData {

        public String title;
        public String address;
        public LatLng latLng;
    }
}
