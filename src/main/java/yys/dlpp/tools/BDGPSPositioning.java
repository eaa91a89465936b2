/*
 * Tracks the device position from two sources at once: the platform LocationManager and the
 * com.baidu.location LocationClient. Construction makes sure the shared
 * ProApplication.mBMapManager exists, starts the SDK client with a 1000 ms scan span, and
 * registers for platform updates every 1000 ms or 1 m. Each source has its own listener and
 * fields: ld_lat/ld_lon for the platform, and ld_BDLat/ld_BDLon, exposed by the getters, for the
 * SDK. closBDGPSPositioning stops both.
 */
package yys.dlpp.tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;

import yys.dlpp.main.ProApplication;

public class BDGPSPositioning {
	
	private Context g_context;
	private LocationManager mLocationManager;  
	private Location mLocation ;  
	private Point[] points = new Point[100];
	ProApplication app ;
	
	
	double ld_lat = 0.0;
	double ld_lon = 0.0;
	double ld_PreLat=0.0;
	double ld_PreLon=0.0;
	double ld_BDLat=0.0;
	double ld_BDLon=0.0;
	int gLineCount=1;
	int mCount = 0;
	int nCount = 0;
	
	/**
	 * Returns 0.0 until the SDK reports a location.
	 */
	public double getBDLon()
	{
		return ld_BDLon;
	}
	
	public double getBDLat()
	{
		return ld_BDLat;
	}
	
	
	
	public BDGPSPositioning(Context _context)
	{

		g_context = _context;
		// The map manager is created and initialised once per process and shared through
		// ProApplication.
		if (ProApplication.mBMapManager == null) {
			ProApplication.mBMapManager = new BMapManager(_context);
			ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
		}

		
		initLocationClient();
		// getLocation also registers locationListener, so this constructor must run on a thread
		// with a Looper, as requestLocationUpdates needs one.
		mLocation = getLocation();
		
	}
	
	private Location getLocation(){  
        mLocationManager = (LocationManager) g_context.getSystemService(Context.LOCATION_SERVICE);  
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

        // Picks the best enabled provider for fine accuracy and falls back to GPS when none
        // qualifies; the last known location may be null.
        String provider = mLocationManager.getBestProvider(criteria,true);
        if (provider == null) provider = LocationManager.GPS_PROVIDER;
        Location location = mLocationManager.getLastKnownLocation(provider); 
        mLocationManager.requestLocationUpdates( provider, 1000, 1 ,
    			locationListener);
            return location;
         
    }
	
	private final LocationListener locationListener = new LocationListener(){
		@Override
		public void onLocationChanged( Location location ){
			nCount++;
			ld_lat = location.getLatitude();
			ld_lon = location.getLongitude();
			// Platform readings are rounded half-up to 6 decimals, so 39.9087654 becomes
			// 39.908765.
			ld_lat = Point.formatDecimalScale(ld_lat,6);
			ld_lon = Point.formatDecimalScale(ld_lon,6);
		}
		@Override
		public void onProviderDisabled( String provider ){
		}
		@Override
		public void onProviderEnabled( String provider ){
		}
		@Override
		public void onStatusChanged( String provider , int status , Bundle extras )
		{
		}
	};
	
	
	
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	private LocationClientOption setLocationOption() {
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    // Results come in the "bd09ll" coordinate type, so ld_BDLat/ld_BDLon need not match
	    // ld_lat/ld_lon.
	    option.setCoorType("bd09ll");
	    option.setScanSpan(1000);
	    option.setProdName("com.lbs.lbspos");
	    return option;
	    }
	
	private void initLocationClient() {
		mLocationClient = new LocationClient(g_context);
		mLocationClient.registerLocationListener( myListener );
	    if (mLocationClient != null) {
	    	mLocationClient.setLocOption(setLocationOption());
	    	mLocationClient.start();}
	}
	
	/**
	 * Requires a finished constructor, since mLocationManager and mLocationClient are both set
	 * there.
	 */
	public void closBDGPSPositioning() {
		mLocationManager.removeUpdates(locationListener);
		mLocationClient.stop();
		}
	
	
	 public class MyLocationListenner implements BDLocationListener {

	        @Override
	        public void onReceiveLocation(BDLocation location) {
	        	// Counts every callback, null results included; on null the fields keep their
	        	// previous values.
	        	mCount++;
	            if (location == null)
	                return;
	            double lon = location.getLongitude();
		   	    double lat = location.getLatitude();
		   	    ld_BDLat = lat;
		        ld_BDLon = lon;
	        }

	        @Override
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
}
