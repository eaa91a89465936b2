// Stand-in for the Baidu map SDK's MapView. There are no map tiles: it is a plain ViewGroup that keeps the overlays,
// the centre and the zoom, and draws markers, graphics and the own position on a blank surface.
//
// - Children: 0 the surface, 1 the popup layer (PopupOverlay), 2 the built-in ZoomControls.
// - Projection: Web Mercator with 256 px per world at zoom 0. GeoPoints are used as given (no datum shift), as are
//   the fixes of LocationClient, so map and position agree.
// - A single tap on the view, or tap(GeoPoint) from code, goes top overlay first: to a MyLocationOverlay whose
//   position is under it (dispatchTap()); to each ItemizedOverlay's onTap(GeoPoint, MapView) and then onTap(index) of
//   the item whose marker (anchored bottom-centre) is under it; then to the View's OnClickListener and the
//   MKMapTouchListener's onMapClick. A drag moves the centre and ends with onMapMoveFinish; a double tap zooms in
//   (onMapDoubleClick); a long press gives onMapLongClick.
// - MapController.setCenter / animateTo, and the first layout, report onMapMoveFinish / onMapAnimationFinish /
//   onMapLoadFinish posted to the main thread (a Handler), as the SDK reports them after the change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends ViewGroup {
	private static final float ZOOM_MIN = 3;
	private static final float ZOOM_MAX = 19;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final View surface;
	private final FrameLayout popupLayer;
	private final ZoomControls zoomControls;
	private final GestureDetector gestures;
	// A map has to start somewhere: central Beijing, where the app's own sample places lie.
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private float zoom = 12;
	private boolean satellite;
	boolean clickEnabled = true;
	private boolean loaded;
	private boolean dragged;
	private MKMapViewListener mapViewListener;
	private MKMapTouchListener touchListener;
	private View popup;
	private GeoPoint popupPoint;
	private int popupOffset;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(satellite ? 0xff33402f : 0xfff2efe9);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				for (Overlay overlay : overlays) {
					overlay.draw(canvas, MapView.this, paint);
				}
			}
		};
		popupLayer = new FrameLayout(context);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoom + 1));
		zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoom - 1));
		addView(surface);
		addView(popupLayer);
		addView(zoomControls);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (clickEnabled) {
					tap(fromPixels(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				GeoPoint pt = fromPixels(e.getX(), e.getY());
				controller.setZoom(zoom + 1);
				if (touchListener != null) {
					touchListener.onMapDoubleClick(pt);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapLongClick(fromPixels(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				center = fromPixels(getWidth() / 2f + dx, getHeight() / 2f + dy);
				dragged = true;
				refresh();
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void refresh() {
		surface.invalidate();
		placePopup();
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		refresh();
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mapViewListener = listener;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/** Nothing runs in the background between onPause and onResume. */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Drops the callbacks still pending, so none reaches a destroyed screen. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		mapViewListener = null;
		touchListener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("mapview.state", new int[] { center.getLatitudeE6(), center.getLongitudeE6(), Math.round(zoom) });
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] state = savedInstanceState.getIntArray("mapview.state");
		if (state != null) {
			center = new GeoPoint(state[0], state[1]);
			zoom = state[2];
			refresh();
		}
	}

	/** What a single tap at pt does (see the top of this file); true if an overlay took it. */
	public boolean tap(GeoPoint pt) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tap(pt, this)) {
				return true;
			}
		}
		performClick();
		if (touchListener != null) {
			touchListener.onMapClick(pt);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && dragged) {
			dragged = false;
			if (mapViewListener != null) {
				mapViewListener.onMapMoveFinish();
			}
		}
		return true;
	}

	void setZoom(float zoom) {
		this.zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom));
		refresh();
	}

	void moveTo(GeoPoint pt, final boolean animated) {
		center = pt;
		refresh();
		handler.post(() -> {
			if (mapViewListener != null) {
				if (animated) {
					mapViewListener.onMapAnimationFinish();
				} else {
					mapViewListener.onMapMoveFinish();
				}
			}
		});
	}

	void showPopup(View view, GeoPoint pt, int yOffset) {
		popupLayer.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		popup = view;
		popupPoint = pt;
		popupOffset = yOffset;
		popupLayer.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hidePopup(View view) {
		if (view != null && view == popup) {
			popupLayer.removeView(view);
			popup = null;
		}
	}

	/** The popup sits centred above its point, its bottom yOffset pixels over it. */
	private void placePopup() {
		if (popup != null) {
			float[] p = toPixels(popupPoint);
			popup.setTranslationX(p[0] - popup.getWidth() / 2f);
			popup.setTranslationY(p[1] - popupOffset - popup.getHeight());
		}
	}

	private double scale() {
		return 256 * Math.pow(2, zoom);
	}

	private static double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360;
	}

	private static double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	float[] toPixels(GeoPoint p) {
		return new float[] { (float) (getWidth() / 2.0 + (worldX(p) - worldX(center)) * scale()),
				(float) (getHeight() / 2.0 + (worldY(p) - worldY(center)) * scale()) };
	}

	GeoPoint fromPixels(float x, float y) {
		double lon = (worldX(center) + (x - getWidth() / 2.0) / scale()) * 360 - 180;
		double wy = worldY(center) + (y - getHeight() / 2.0) / scale();
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	float metresToPixels(double metres, GeoPoint at) {
		double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(at.getLatitudeE6() / 1e6)) / scale();
		return (float) (metres / metresPerPixel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int fullW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int fullH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		surface.measure(fullW, fullH);
		popupLayer.measure(fullW, fullH);
		zoomControls.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		surface.layout(0, 0, w, h);
		popupLayer.layout(0, 0, w, h);
		zoomControls.layout(w - zoomControls.getMeasuredWidth(), h - zoomControls.getMeasuredHeight(), w, h);
		placePopup();
		if (!loaded && w > 0) {
			loaded = true;
			handler.post(() -> {
				if (mapViewListener != null) {
					mapViewListener.onMapLoadFinish();
				}
			});
		}
	}
}
