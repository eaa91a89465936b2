// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of markers. A tap reaches onTap(GeoPoint, MapView) first,
// then onTap(index) of the item whose marker (anchored bottom-centre at its point) lies under it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int MARKER_SIZE = 32;

	private final Drawable defaultMarker;
	final MapView mapView;
	final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		mapView.refresh();
	}

	public void removeAll() {
		items.clear();
		mapView.refresh();
	}

	/** Markers are read when drawing, so a changed item only needs redrawing. */
	public void updateItem(OverlayItem item) {
		mapView.refresh();
	}

	@SuppressWarnings("unchecked")
	public Item getItem(int index) {
		return (Item) items.get(index);
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	private static int width(Drawable marker) {
		return marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : MARKER_SIZE;
	}

	private static int height(Drawable marker) {
		return marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : MARKER_SIZE;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Paint paint) {
		for (OverlayItem item : items) {
			Drawable marker = markerOf(item);
			float[] p = mapView.toPixels(item.getPoint());
			int w = width(marker);
			int h = height(marker);
			if (marker != null) {
				marker.setBounds((int) p[0] - w / 2, (int) p[1] - h, (int) p[0] + w / 2, (int) p[1]);
				marker.draw(canvas);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffe53935);
				canvas.drawCircle(p[0], p[1] - h / 2f, w / 4f, paint);
			}
		}
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		onTap(pt, mapView);
		float[] t = mapView.toPixels(pt);
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			float[] p = mapView.toPixels(items.get(i).getPoint());
			if (Math.abs(t[0] - p[0]) <= width(marker) / 2f && t[1] <= p[1] && t[1] >= p[1] - height(marker)) {
				return onTap(i);
			}
		}
		return false;
	}
}
