/*
 * Geodesic helpers: the spherical distance in metres between two coordinates, and half-up decimal
 * rounding.
 */
package yys.dlpp.tools;

import java.math.BigDecimal;

public class Point {
	int lon ;
	int lat ;

	Point(){
		lon = 0 ;
		lat = 0 ;
	}

	/**
	 * Haversine formula on a sphere of radius 6378.137 km, returned in metres to 3 decimals; two
	 * points one degree of longitude apart on the equator give about 111319 m. Longitudes outside
	 * 0 to 180 and latitudes outside 0 to 90 return 0.0, the same as for identical points.
	 */
	static public Double getDistance(Double lon1,Double lat1,Double lon2,Double lat2){
		Double distance = 0.0;
		
		Double R=6378.137;
		Double PI=3.1415926;
		
		if( lon1  > 180 || 
			lon2  > 180 || 
			lon1  < 0   || 
			lon2  < 0		)
		{
			System.out.println("坐标不是经纬度坐标");
			return distance;
		}
		
		if( lat1  > 90 || 
			lat2  > 90 || 
			lat1  < 0   || 
			lat2  < 0		)
		{
			System.out.println("坐标不是经纬度坐标");
			return distance;
		}
		
		lat1 = lat1 * PI / 180.0;
		lat2 = lat2 * PI / 180.0;
		lon1 = lon1 * PI / 180.0;
		lon2 = lon2 * PI / 180.0;
		
		distance = 2.0 * Math.asin( Math.sqrt( Math.pow( Math.sin( ( lat1 - lat2 ) / 2 ), 2 ) + Math.cos( lat1 ) * Math.cos( lat2 ) * Math.pow( Math.sin( ( lon1 - lon2 ) / 2 ), 2 ) ) ) * R;
		
		return formatDecimalScale(distance * 1000,3);
	};
	
	
	
	/**
	 * new BigDecimal(double) keeps the exact binary value, so 1.005 rounded to 2 places gives 1.0,
	 * because 1.005 is stored just below that value.
	 */
	public static double formatDecimalScale( double number, int decLen) {
		double ld_re = number;
		 int showDeciaml =decLen ;
		 BigDecimal bd2 = new BigDecimal(ld_re).setScale(showDeciaml,
		 BigDecimal.ROUND_HALF_UP);
		 ld_re = bd2.doubleValue();
		return ld_re;
	}

};
