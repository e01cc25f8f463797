// Stand-in for the Tencent place search SDK (no registry serves it): a place search by keyword
// within a region.
package com.tencent.lbssearch.object.param;

public class SearchParam {

    private final String keyword;
    private final Region region;

    public SearchParam(String keyword, Region region) {
        this.keyword = keyword;
        this.region = region;
    }

    public String getKeyword() {
        return keyword;
    }

    public Region getRegion() {
        return region;
    }

    public static class Region {

        private final String name;
        private boolean autoExtend;

        /** A city or province; null means no region. */
        public Region(String name) {
            this.name = name;
        }

        /** True: when the region has no match, search everywhere. */
        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }

        public String getName() {
            return name;
        }

        public boolean isAutoExtend() {
            return autoExtend;
        }
    }
}
