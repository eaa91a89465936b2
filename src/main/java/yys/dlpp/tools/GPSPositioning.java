/*
 * Reads the position and satellite count from the GPS provider of a LocationManager supplied by
 * the caller. StartGPSPositioning seeds the public GPS_* fields and registers a location listener
 * and a GPS status listener, and CloseGPSPositioning removes both. Every update passes through
 * updateView, which either copies a location into the fields and sets the success flag or zeroes
 * them and clears it. The listeners also keep ProApplication.g_lb_GPSState in step with the
 * provider being enabled or disabled.
 */
package yys.dlpp.tools;

import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Iterator;

import yys.dlpp.main.ProApplication;

public class GPSPositioning
{
	private LocationManager locationManager = null;
	/**
	 * Callers read these directly. They are 0.0 both before a reading and after one is lost, so
	 * check isGPSPositioningSucces to tell that apart from a real zero.
	 */
	public double GPS_Lon;
	public double GPS_Lat;
	public double GPS_Alt;
	public int GPS_Satellite_Num;
	private boolean GPSPositioningSucces=false;

	public GPSPositioning(LocationManager _locationmanager)
	{
		locationManager = _locationmanager;
	}

	public boolean isGPSPositioningSucces()
	{
		return GPSPositioningSucces ;
	}

	/**
	 * True only while the GPS provider is enabled.
	 */
	public boolean getGPSState()
	{
		boolean lb_GPSState = true;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			lb_GPSState = true;
		} else {
			lb_GPSState = false;
		}
		return lb_GPSState;
	}

	public void StartGPSPositioning()
	{
		// Seeds the fields from the best enabled provider's last known location (GPS's when none is enabled), then
		// listens to GPS only, every 5000 ms or 1 m.
		String provider = locationManager.getBestProvider(getCriteria(), true);
		if (provider == null) provider = LocationManager.GPS_PROVIDER;
		Location location = locationManager.getLastKnownLocation(provider);
		updateView(location);
		locationManager.addGpsStatusListener(listener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, locationListener);
	}

	public void CloseGPSPositioning()
	{
		locationManager.removeUpdates(locationListener);
		locationManager.removeGpsStatusListener(listener);
		ProApplication.g_lb_GPSState = false;
	}

	/**
	 * Callbacks arrive on the Looper of the thread that called StartGPSPositioning.
	 */
	private LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			updateView(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status)
			{
				case LocationProvider.AVAILABLE:
				{
					break;
				}
				case LocationProvider.OUT_OF_SERVICE:
				{
					break;
				}
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
				{
					break;
				}
			}
		}

		public void onProviderEnabled(String provider)
		{
			// getLastKnownLocation can return null here, and updateView turns that into zeroed
			// fields.
			Location location = locationManager.getLastKnownLocation(provider);

			updateView(location);
			ProApplication.g_lb_GPSState = true;
		}

		public void onProviderDisabled(String provider)
		{
			updateView(null);
			ProApplication.g_lb_GPSState = false;
		}
	};

	GpsStatus.Listener listener = new GpsStatus.Listener()
	{
		public void onGpsStatusChanged(int event)
		{
			
			switch (event)
			{
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// The list covers every satellite in the latest status, whether used for the
					// position or not. The loop stops once count passes maxSatellites, which caps
					// the result at maxSatellites + 1.
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					int maxSatellites = gpsStatus.getMaxSatellites();
					Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
					int count = 0;
					while (iters.hasNext() && count <= maxSatellites)
					{
						iters.next();
						count++;
					}
					GPS_Satellite_Num = count;
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
			}
		}
	};

	/**
	 * Only sets the fields and prints a status line; a null location zeroes all three coordinates.
	 */
	private void updateView(Location location)
	{
		if (location != null)
		{
			
			GPS_Lon = location.getLongitude();
			GPS_Lat = location.getLatitude();
			GPS_Alt = location.getAltitude();
			GPSPositioningSucces=true;
			System.out.println("定位成功............");
		}
		else
		{
			GPS_Lon = 0.0d;
			GPS_Lat = 0.0d;
			GPS_Alt = 0.0d;
			GPSPositioningSucces=false;
			System.out.println("定位失败............");
		}
	}

	private void updateProApplicationInfo()
	{

	}

	/**
	 * Used only to choose the provider that seeds the first reading; later updates always come
	 * from GPS.
	 */
	private Criteria getCriteria()
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

}
