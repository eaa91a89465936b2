// Stand-in for the Baidu map SDK's Symbol: line and surface style of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {
	Color lineColor;
	int lineWidth;
	Color surfaceColor;
	int surfaceStatus;
	Stroke stroke;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = (argb >>> 24) & 0xff;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}
	}

	public static class Stroke {
		int width;
		Color color;

		public Stroke(int width, Color color) {
			this.width = width;
			this.color = color;
		}
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}

	/**
	 * The lineWidth argument is not stored in this stub, unlike the SDK, which uses it as the
	 * width of the surface's outline.
	 */
	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		surfaceColor = color;
		surfaceStatus = status;
		this.stroke = stroke;
	}
}
