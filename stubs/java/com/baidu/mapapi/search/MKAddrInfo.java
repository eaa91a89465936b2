// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public String strAddr;
}
