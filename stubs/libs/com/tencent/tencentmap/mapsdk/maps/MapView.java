// Stand-in for the Tencent map SDK (no registry serves it): a plain map view that draws the markers'
// icons and the my-location point at their places over a plain background, with no map tiles.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private static final int BACKGROUND = 0xFFEDEAE2;

    private final TencentMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Stops the my-location layer, so its location source is deactivated.
     */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        map.draw(canvas);
    }
}
