// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	/** Whether the GPS provider is used besides the others. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Fixes are handed on in the device's own datum, the one the stand-in MapView uses too. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between two fixes; under 1000, a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
	}
}
