// Stand-in for the Baidu map SDK's MKTransitRouteResult: a result type the search listeners name; the stand-in never produces one.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
