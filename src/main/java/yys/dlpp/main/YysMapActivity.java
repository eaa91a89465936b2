/*
 * Shows a Baidu map centred on the lon and lat extras of the starting intent and marks that point
 * with an overlay item. The application's BMapManager is created and initialized on first use,
 * before the layout containing the MapView is inflated. The MapView receives the activity's pause,
 * resume, destroy and instance-state calls. A map listener toasts the name of a tapped point of
 * interest and animates to it, and toasts when the map finishes loading; the touch and popup
 * listeners are set up with empty bodies.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import yys.dlpp.R;

public class YysMapActivity extends Activity{
	static final String TAG = "MainActivity";
	private MapView mMapView  	= null;
	private MapController mMapController	= null;
	MKMapViewListener mMapListener		= null;
	MKMapTouchListener mapTouchListener	= null;
	private GeoPoint currentPt = null;
	String bridgeName="";
	double bridgeLon=0;
	double bridgeLat=0;
	
	ItemizedOverlay mOverlay 			= null;
	private Button button 				= null;
	private PopupOverlay	pop  		= null;
	OverlayItem longClickItem 			= null;
	
    CustomToast loginToast=null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProApplication app = (ProApplication) this.getApplication();
		// The manager is kept on the application object, so it is created only when that field is
		// still null, and it is ready before setContentView inflates the map.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new ProApplication.MyGeneralListener());
		}		
		setContentView(R.layout.yysmap);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		mMapView.setBuiltInZoomControls(true);	
		
		    //接受桥梁经纬度，设置 地图中心点
			Intent intent= getIntent();
			// Without both extras the map keeps its default centre, no marker overlay is made, and
			// mOverlay stays null.
			if((intent.hasExtra("lon")&& intent.hasExtra("lat")))
			{
				Bundle b = intent.getExtras();
				// Degrees are converted to the integer microdegrees that GeoPoint takes, so
				// 116.404 becomes 116404000; the cast truncates any further digits, and the
				// constructor takes latitude first.
				int li_lon=(int) (b.getDouble("lon")*1e6);
				int li_lat=(int)(b.getDouble("lat")*1e6);
				GeoPoint p = new GeoPoint(li_lat,li_lon);
				mMapController.setCenter(p);
				// 在给定的经纬度处添加标注
				mOverlay = new ItemizedOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);				
				OverlayItem	item1 = new OverlayItem(p, "", "");	
				item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
				mOverlay.addItem(item1);
				
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
	
			}
						
			mMapListener = new MKMapViewListener(){

				@Override
				public void onMapMoveFinish() {
				}

				@Override
				public void onClickMapPoi(MapPoi mapPoiInfo) {
					if(mapPoiInfo != null){
			           String title = "";
			           title = mapPoiInfo.strText;
			            Toast.makeText(YysMapActivity.this,title, Toast.LENGTH_SHORT).show();
						mMapController.animateTo(mapPoiInfo.geoPt);
					}
				}

				@Override
				public void onGetCurrentMap(Bitmap b) {
				
				}

				@Override
				public void onMapAnimationFinish() {

				}

				@Override
				public void onMapLoadFinish() {
					Toast.makeText(YysMapActivity.this,"地图加载完成", Toast.LENGTH_SHORT).show();
				}
				
			};
			mMapView.regMapViewListener(ProApplication.getInstance().mBMapManager, mMapListener);
			initListener();				
			
			PopupClickListener popListener = new PopupClickListener(){
				@Override
				public void onClickedPopup(int index) {
						
				}					  
			};				
			
			pop = new PopupOverlay(mMapView,popListener);
			button = new Button(this);
			// The long-click marker starts at (0, 0) and is added only when a centre marker
			// overlay exists.
			GeoPoint geoPoint = new GeoPoint(0, 0);
			longClickItem = new OverlayItem(geoPoint,"","");
			longClickItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
			if (mOverlay != null)
				mOverlay.addItem(longClickItem);		
		}
		
		private void initListener(){
			mapTouchListener = new MKMapTouchListener(){

				@Override
				public void onMapClick(GeoPoint point) {
				}

				@Override
				public void onMapDoubleClick(GeoPoint point) {
				}

				@Override
				public void onMapLongClick(GeoPoint geoPoint) {
				}
			};
			mMapView.regMapTouchListner(mapTouchListener);				
		}
		
		/**
		 * Each lifecycle callback is forwarded to the MapView; on destroy the map is released
		 * before super.onDestroy runs.
		 */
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
		
		/**
		 * Creates a new CustomToast on every call and shows the message with a duration argument
		 * of 1000.
		 */
		public void showMsg(String msg){
			loginToast=new CustomToast();
			loginToast.showToast(this,msg,1000);
		}
        

		@Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The map saves and restores its own state in the same bundle the activity uses.
            mMapView.onSaveInstanceState(outState);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState)
        {
            super.onRestoreInstanceState(savedInstanceState);
            mMapView.onRestoreInstanceState(savedInstanceState);
        }		
		
}
