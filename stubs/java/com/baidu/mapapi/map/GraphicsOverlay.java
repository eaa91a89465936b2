// Stand-in for the Baidu map SDK's GraphicsOverlay: keeps and draws the graphics set on it (circles and polylines);
// setData returns the graphic's id.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GraphicsOverlay extends Overlay {
	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		mapView.refresh();
		return graphics.size();
	}

	private static int argb(Symbol.Color c) {
		return (c.alpha << 24) | (c.red << 16) | (c.green << 8) | c.blue;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Paint paint) {
		for (Graphic graphic : graphics) {
			Geometry shape = graphic.geometry;
			Symbol symbol = graphic.symbol;
			if (shape.points == null) {
				continue;
			}
			if (shape.radius > 0) {
				float[] c = mapView.toPixels(shape.points[0]);
				float r = mapView.metresToPixels(shape.radius, shape.points[0]);
				if (symbol.surfaceStatus == 1 && symbol.surfaceColor != null) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(argb(symbol.surfaceColor));
					canvas.drawCircle(c[0], c[1], r, paint);
				}
				if (symbol.stroke != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(symbol.stroke.width);
					paint.setColor(argb(symbol.stroke.color));
					canvas.drawCircle(c[0], c[1], r, paint);
				}
			} else if (symbol.lineColor != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(symbol.lineWidth);
				paint.setColor(argb(symbol.lineColor));
				for (int i = 1; i < shape.points.length; i++) {
					float[] a = mapView.toPixels(shape.points[i - 1]);
					float[] b = mapView.toPixels(shape.points[i]);
					canvas.drawLine(a[0], a[1], b[0], b[1], paint);
				}
			}
		}
	}
}
