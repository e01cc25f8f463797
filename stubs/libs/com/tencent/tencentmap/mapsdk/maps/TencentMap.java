// Stand-in for the Tencent map SDK (no registry serves it): keeps the markers, the camera and the
// my-location layer of a MapView, and projects points to the view (web mercator).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.IOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    /** Width of the world at zoom 0, in dp. */
    private static final double TILE_DP = 256;
    private static final float MIN_ZOOM = 3;
    /** Street level: the zoom for a single point, and the closest the fit goes. */
    private static final float MAX_ZOOM = 18;
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private volatile Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.postInvalidate();
                }
            };

    TencentMap(MapView view) {
        this.view = view;
        dotPaint.setColor(0xFF2F80ED);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.postInvalidate();
        return new Marker();
    }

    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.postInvalidate();
    }

    /**
     * The camera that shows every point inside the view less the paddings (in pixels): the zoom is
     * the largest that fits the points' span, at most MAX_ZOOM (so a single point gets MAX_ZOOM).
     * The overlays are not fitted.
     */
    public CameraPosition calculateZoomToSpanLevel(List<? extends IOverlay> overlays, List<LatLng> points,
                                                   int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
        if (points == null || points.isEmpty()) {
            return camera;
        }
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LatLng point : points) {
            double x = worldX(point.longitude);
            double y = worldY(point.latitude);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double width = Math.max(1, viewWidth() - leftPadding - rightPadding);
        double height = Math.max(1, viewHeight() - topPadding - bottomPadding);
        double tile = tilePx();
        double zoom = MAX_ZOOM;
        if (maxX > minX) {
            zoom = Math.min(zoom, log2(width / ((maxX - minX) * tile)));
        }
        if (maxY > minY) {
            zoom = Math.min(zoom, log2(height / ((maxY - minY) * tile)));
        }
        zoom = Math.max(MIN_ZOOM, zoom);
        // The centre of the points goes to the centre of the padded area, not of the view.
        double world = tile * Math.pow(2, zoom);
        double centreX = (minX + maxX) / 2 - (leftPadding - rightPadding) / 2.0 / world;
        double centreY = (minY + maxY) / 2 - (topPadding - bottomPadding) / 2.0 / world;
        return new CameraPosition(new LatLng(latitude(centreY), longitude(centreX)), (float) zoom);
    }

    /**
     * The source must be set before the layer is enabled: enabling it activates the source.
     */
    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        view.postInvalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.postInvalidate();
    }

    void draw(Canvas canvas) {
        for (MarkerOptions marker : markers) {
            LatLng position = marker.getPosition();
            // A marker's icon stands on its point.
            drawIcon(canvas, marker.getIcon(), screenX(position.longitude), screenY(position.latitude), true);
        }
        Location location = myLocation;
        if (myLocationEnabled && location != null) {
            BitmapDescriptor icon = myLocationStyle == null ? null : myLocationStyle.getIcon();
            drawIcon(canvas, icon, screenX(location.getLongitude()), screenY(location.getLatitude()), false);
        }
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, float x, float y, boolean standing) {
        Drawable drawable = icon == null ? null : icon.getDrawable(view.getContext());
        if (drawable == null) {
            canvas.drawCircle(x, y, 8 * view.getResources().getDisplayMetrics().density, dotPaint);
            return;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        int left = Math.round(x - w / 2f);
        int top = Math.round(standing ? y - h : y - h / 2f);
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
    }

    private float screenX(double longitude) {
        double world = tilePx() * Math.pow(2, camera.zoom);
        return (float) ((worldX(longitude) - worldX(camera.target.longitude)) * world + view.getWidth() / 2.0);
    }

    private float screenY(double latitude) {
        double world = tilePx() * Math.pow(2, camera.zoom);
        return (float) ((worldY(latitude) - worldY(camera.target.latitude)) * world + view.getHeight() / 2.0);
    }

    /** Before the view is laid out, the screen's size stands in for the view's. */
    private int viewWidth() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    private double tilePx() {
        return TILE_DP * view.getResources().getDisplayMetrics().density;
    }

    /** Web mercator, with the world as the unit square: x grows east, y grows south. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
