/*
 * Shows a full-screen map centred on the coordinates passed in. It first creates the shared map
 * manager if the application has not, and it forwards pause, resume and destroy to the MapView.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import yys.dlpp.main.ProApplication;

/**
 * 查看离线地图：地图中心为 extras x（经度E6）、y（纬度E6）
 */
public class ShowOfflineMapActivity extends Activity {
	private MapView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager lives on ProApplication and is created here only when absent. It is
		// initialised before the MapView is built.
		if (ProApplication.mBMapManager == null) {
			ProApplication.mBMapManager = new BMapManager(getApplicationContext());
			ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
		}
		mMapView = new MapView(this);
		setContentView(mMapView);
		MapController mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(12);
		mMapView.setBuiltInZoomControls(true);
		int li_lon = getIntent().getIntExtra("x", 0);
		int li_lat = getIntent().getIntExtra("y", 0);
		// GeoPoint takes latitude first, so y goes before x; missing extras default to 0.
		mMapController.setCenter(new GeoPoint(li_lat, li_lon));
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
