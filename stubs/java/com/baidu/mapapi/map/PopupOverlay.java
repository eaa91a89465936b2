// Stand-in for the Baidu map SDK's PopupOverlay: one popup over a point of the map. A View popup keeps its own click
// listeners; a Bitmap popup, when clicked, calls PopupClickListener.onClickedPopup(0).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private View shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		shown = view;
		mapView.showPopup(view, pt, yOffset);
	}

	public void showPopup(Bitmap bitmap, GeoPoint pt, int yOffset) {
		ImageView image = new ImageView(mapView.getContext());
		image.setImageBitmap(bitmap);
		image.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClickedPopup(0);
			}
		});
		showPopup(image, pt, yOffset);
	}

	public void hidePop() {
		mapView.hidePopup(shown);
		shown = null;
	}
}
