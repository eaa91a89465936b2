/*
 * Shows a map that follows the device's position, paints crosshair lines and the map-centre
 * coordinates behind it, and toasts the street address once the centre has stayed still for over a
 * second. Fixes arrive in MyLocationListenner, which updates the shared locData read by the
 * location overlay and its popup, and recentres the map when a request, the first fix, a forced
 * move or the follow checkbox asks for it. The map listener and the 2D/satellite toggle redraw the
 * crosshair through showLineTextToMap. onResume starts a timer whose ticks reach showCurPos on the
 * main thread, and onPause, onStop and onDestroy stop it. The gather button starts Input_Damage
 * with extras chosen by the TitleType extra and closes this screen.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import baidumap.util.BMapUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import yys.dlpp.R;
import yys.dlpp.business.Input_Damage;
import yys.dlpp.tools.MessageManager;

public class GatherMapAct_bak extends Activity {
	ProApplication app;
	LocationClient mLocClient;
	/**
	 * Holds the latest fix in degrees; the same instance is mutated by the listener, handed to the
	 * overlay and read by its tap popup.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null; //弹出泡泡图层，浏览节点时使用
	private TextView popupText = null; //泡泡view

	
	MapView mMapView = null;	
	private MapController 	mMapController = null;
	Button requestLocButton = null;
	/**
	 * Set by requestLocClick and cleared once the map has animated to the next fix, so one request
	 * recentres exactly once.
	 */
	boolean isRequest = false;//是否发起了定位
	boolean isFirstLoc = true;// 是否首次定位
	private MyOverlay mOverlay = null;
	private Button button = null;
	/**
	 * The last tapped marker; onTap(int) highlights it and onTap(GeoPoint) puts its default marker
	 * back.
	 */
	public OverlayItem mCurItem = null;
	/**
	 * Either "2D" or "3D"; the toggle flips it, and showLineTextToMap uses it to pick a text
	 * colour readable on the street or satellite map.
	 */
	public String g_curMap = "2D";
	MKMapViewListener mMapListener = null;
	MKSearch mSearch = null;
	int gi = 0;
	/**
	 * lastLat and lastLon are the map centre in microdegrees from the previous tick, lastTime is
	 * when the centre was first seen still, and the two flags below drive the still-for-a-second
	 * check in showCurPos.
	 */
	int lastLon = 0;
	int lastLat = 0;
	String LastPos = "";
	long lastTime = 0;
	boolean needCalTime = true;
	boolean needSearch = true;
	boolean isFllowChecked = false;
	/**
	 * Both are nulled on stop so startTimer builds fresh ones, since a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private Timer gtimer;
	private TimerTask gtask;
	private String g_TitleType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ProApplication)this.getApplication();     
		// The manager is a shared static and is created only once, before the layout holding the
		// MapView is inflated.
		if (ProApplication.mBMapManager == null) {
			ProApplication.mBMapManager = new BMapManager(getApplicationContext());
			ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
		}
		setContentView(R.layout.gathermap);
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(18);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
	    // Relies on the built-in zoom controls being the third child of the MapView once enabled;
	    // the padding lifts them 70 pixels off the bottom edge.
	    ZoomControls zoomControls=(ZoomControls)mMapView.getChildAt(2);//获得mapview的子控件  
	    //参数0表示内容与左上边界无边距,参数70表示内容与下边界相距70像素  
	    zoomControls.setPadding(0, 0, 0, 70);
		initOverlay();
		button = new Button(this);
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);

		// Asks for GPS, degree coordinates in bd09ll, and a fix every 1000 ms; the listener is
		// registered before start so the first fix reaches it.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);//每隔多久定位一次
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		
		new Thread(new ShowDamagesThread()).start();
		
		// Each finished move, animation or load redraws the crosshair text for the new centre; a
		// finished move also clears app.g_forceMove, so a forced recentre lasts only until the
		// next completed move.
		mMapListener = new MKMapViewListener() {			
			@Override
			public void onMapMoveFinish() {
				showLineTextToMap();
				app.g_forceMove = false;
			}
			
			@Override
			public void onMapAnimationFinish() {
				showLineTextToMap();
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapLoadFinish() {				
				showLineTextToMap();//加载完成时初始化界面显示地图中心点坐标
			}
		};
		mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);
		mMapView.refresh();
		
		final RelativeLayout layout_mapChange =  (RelativeLayout) findViewById(R.id.layout_mapChange);
		final RelativeLayout layout_gather =  (RelativeLayout) findViewById(R.id.layout_gather);
		final ImageView imgMapChange = (ImageView) findViewById(R.id.imgmapchange);
		final ImageView imgGather = (ImageView) findViewById(R.id.imggather);
		final TextView txtMapChange = (TextView) findViewById(R.id.txtmapchange);
		final TextView txtGather = (TextView) findViewById(R.id.txtgather);
		final CheckBox chkFollow = (CheckBox) findViewById(R.id.chkFollow);
		// 2D/3D切换
		layout_mapChange.setOnClickListener(new View.OnClickListener(){             
			@Override  
		    public void onClick(View v) {  
				// Alpha 238 marks the pressed tab as selected and 204 dims the other; the gather
				// handler uses the same pair in reverse.
				layout_mapChange.setBackgroundColor(Color.argb(238,17, 17, 17));
				layout_gather.setBackgroundColor(Color.argb(204,17, 17, 17));
				imgMapChange.setImageResource(R.drawable.map45color);
				imgGather.setImageResource(R.drawable.gather45);
				// Switches between street and satellite tiles and flips the checkbox text between
				// white and black to stay readable on each.
				if(g_curMap.equals("2D")){
					mMapView.setSatellite(true);//卫星视图图层添加  
					g_curMap = "3D";
					showLineTextToMap();
					chkFollow.setTextColor(0xFFFFFFFF);
					txtMapChange.setText("三维");
				}else{
					mMapView.setSatellite(false);
					g_curMap = "2D";
					showLineTextToMap();
					chkFollow.setTextColor(0xFF000000);
					txtMapChange.setText("二维");
				}
	        } 
		});
		
		chkFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Read on every fix; while checked, each fix recentres the map.
				isFllowChecked = isChecked;
			}
		});
		
		// 采集
		layout_gather.setOnClickListener(new View.OnClickListener(){             
			@Override  
		    public void onClick(View v) {  
				
				layout_gather.setBackgroundColor(Color.argb(238,17, 17, 17));//238
				layout_mapChange.setBackgroundColor(Color.argb(204,17, 17, 17));
				imgMapChange.setImageResource(R.drawable.map45);
				imgGather.setImageResource(R.drawable.gather45color);
				
				getIntentParameter();
			} 
		});
		
		// 地址查询
		mSearch = new MKSearch();
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {		
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {

			}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
			}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result,
					int error) {
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
			}	
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}
			/**
			 * 地址反解析，根据经纬度搜索地址信息结果
			 * 
			 * @param res
			 *            搜索结果
			 * @param error
			 *            错误号（0表示正确返回）
			 */
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Only a successful address result of type 1 is shown; other types and any
				// non-zero error are ignored.
				if (error != 0 || res.type != 1) {
					return;
				}
				String strInfo = res.strAddr;
				Toast.makeText(GatherMapAct_bak.this, strInfo, Toast.LENGTH_LONG).show();
			}

		});
	}
	
	/**
	 * Builds a red 2-pixel polyline through the map centre spanning 1,000,000 microdegrees of
	 * longitude either side; for a centre longitude of 121,290,420 the ends are at 122,290,420 and
	 * 120,290,420. The graphic is returned, not added to any overlay.
	 */
	public Graphic drawLine(){
		GeoPoint  centerPoint=  mMapView.getMapCenter();
		GeoPoint geoPoint1=new GeoPoint(centerPoint.getLatitudeE6(),centerPoint.getLongitudeE6()+1000000); //定义线的起点坐标  
		GeoPoint geoPoint2=new GeoPoint(centerPoint.getLatitudeE6(),centerPoint.getLongitudeE6()-1000000); //定义线的终点坐标   
		Geometry lineGeometry = new Geometry();  
		GeoPoint arrayGeoPoint[] = {geoPoint1,geoPoint2};  
		lineGeometry.setPolyLine(arrayGeoPoint);//设置线的坐标数组          

		Symbol lineSymbol = new Symbol();  
		Symbol.Color lineColor = lineSymbol.new Color();  
		lineColor.red = 255;//设置颜色  
		lineColor.green = 0;  
		lineColor.blue = 0;  
		lineColor.alpha = 255;  
		lineSymbol.setLineSymbol(lineColor, 2);  

		Graphic lineGraphic = new Graphic(lineGeometry,lineSymbol);  
		return lineGraphic;
	}
	
	// GPS定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			
			// The fix comes back in degrees because the client was set to bd09ll; radius becomes
			// the accuracy circle.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();

			myLocationOverlay.setData(locData);
			// Refresh only if the view still exists, and log rather than crash if it throws a
			// NullPointerException while the overlays are read.
			try{
				if(mMapView != null){
					mMapView.refresh();
				}
				
			}catch(NullPointerException e){
				Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
			}
			
			// Degrees are scaled to truncated microdegrees, e.g. 31.073702 becomes 31073702.
			// isFirstLoc is cleared after any fix, so only the first one recentres
			// unconditionally.
			if (isRequest || isFirstLoc || app.g_forceMove || isFllowChecked) {
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	}
	
	/**
	 * Forces a fresh fix; isRequest makes the next fix the listener receives recentre the map.
	 */
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(GatherMapAct_bak.this, "正在定位……", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The item overlay uses icon_marka as its default marker; the popup overlay and popupText
	 * created here are shared by both tap handlers.
	 */
	public void initOverlay(){	
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka),mMapView);
		mMapView.getOverlays().add(mOverlay);	
		mMapView.refresh();
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}		
		};
		pop = new PopupOverlay(mMapView,popListener);
		popupText = new TextView(this);
	}
	
	@Override
	protected void onPause() {
		// The timer is stopped before the map pauses so no tick reads a paused map.
		stopTimer();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		startTimer();
		super.onResume();
	}

	@Override
	protected void onStop() {
		stopTimer();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mMapView.getOverlays().clear();
		Log.i("xccj","onDestroy is running");
		stopTimer();
		if (mLocClient != null) {
			mLocClient.stop();
			Log.i("xccj","mLocClient is stopping");
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves and restores its own state alongside the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Paints a full-screen transparent bitmap with a red horizontal and vertical line through the
	 * middle and writes the centre latitude beside the horizontal line and the longitude beside
	 * the vertical one, then sets it as the main layout's background. On a 1080x1920 screen the
	 * lines sit at y=960 and x=540, latitude is drawn at (964, 955) and longitude at (545, 24). A
	 * new bitmap is allocated on every call.
	 */
	public void showLineTextToMap(){//显示文字和线段到地图界面
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setColor(Color.RED);
		 
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int width = dm.widthPixels; // 得到屏幕的宽     
        int height = dm.heightPixels; //得到屏幕的高
        
        //创建一个和屏幕一样大小的位图
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawColor(0,PorterDuff.Mode.CLEAR);//设置画布背景透明
        cv.drawLine(0, height/2, width, height/2, p);               //绘制直线 
        cv.drawLine(width/2, 0, width/2, height, p);               //绘制直线
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(23);
        // The colour is changed after both lines are drawn, so the lines stay red and only the
        // text takes dark grey or yellow.
        if (g_curMap.equals("2D")==true){
        	p.setColor(Color.DKGRAY);
		}else{
			p.setColor(Color.YELLOW);
		}
        // Refreshes before reading the centre so the text reflects the map's current position.
        mMapView.refresh();
        GeoPoint centerPoint = mMapView.getMapCenter();
        // Microdegrees divided by 1e6 give degrees, e.g. 31073702 becomes 31.073702.
        String ls_lat =  String.valueOf(centerPoint.getLatitudeE6()/1e6);
    	String ls_lon =  String.valueOf(centerPoint.getLongitudeE6()/1e6);
    	cv.drawText(ls_lat, 0, ls_lat.length(), width-116, height/2-5, p);//绘制文字
    	cv.drawText(ls_lon, 0, ls_lon.length(), width/2+5, 24, p);        //绘制文字
    	Drawable drawable = new BitmapDrawable(newbmp);                   //将位图转换为图片
		mainlayout.setBackgroundDrawable(drawable);                       //线段和文字作为背景显示
	}
	
	private void startTimer(){
		if(gtimer == null){
			gtimer = new Timer();
		}
		// Created on the main thread by onResume, so handleMessage runs showCurPos there; the
		// timer thread only sends messages.
		Handler handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg)
		    {
		        super.handleMessage(msg);
		        showCurPos();
		    }
		    
		};
		
		if(gtask == null){
			gtask = new TimerTask()
			{
				public void run()
				{            
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}
		
		if(gtimer != null && gtask != null){
			// First tick after 1000 ms, then every 500 ms.
			gtimer.schedule(gtask, 1000,500);
		}
		
	}
	
	private void stopTimer(){
		if(gtimer != null){
			gtimer.cancel();
			gtimer = null;
		}
		if(gtask != null){
			gtask.cancel();
			gtask = null;
		}
	}
	
	/**
	 * Triggers one reverse geocode per still period. Trace at 500 ms ticks: a moved centre at t=0
	 * is stored and both flags set; at t=500 it matches, so lastTime=500 and needCalTime turns
	 * false; at t=1000 and t=1500 the elapsed 500 and 1000 ms are not over 1000; at t=2000 the
	 * 1500 ms triggers reverseGeocode and needSearch turns false. Nothing more happens until the
	 * centre moves again.
	 */
	public void showCurPos(){//地图中心停止移动超过1秒后反查该处地址   	
        GeoPoint centerPoint = mMapView.getMapCenter();
        int li_curLat = centerPoint.getLatitudeE6();
        int li_curLon = centerPoint.getLongitudeE6();
        long long_curTime = new Date().getTime();

        if(mSearch != null){

        	if(needCalTime == true && li_curLat == lastLat&&li_curLon== lastLon){
        		lastTime = long_curTime;
        		needSearch = true;
        		needCalTime = false;
        	}
	        if (needSearch == true&&li_curLat == lastLat&&li_curLon== lastLon&&long_curTime - lastTime > 1000){
	        	Log.i("xccj","开始重算位置...");
				mSearch.reverseGeocode(centerPoint);
        		needSearch = false;
        		needCalTime = false;
			}
	        // Any movement re-arms both flags and records the new centre for the next tick's
	        // comparison.
	        if (!(li_curLat == lastLat&&li_curLon== lastLon)){
	        	needCalTime = true;
	        	needSearch = true;
	        	lastLat = li_curLat;
	        	lastLon = li_curLon;
	        }
        }

	}
	
	/**
	 * Adds 999 markers (i runs 1 to 999) around a fixed point, each shifted south by k1*10 and
	 * east by k2*10 microdegrees with k1 and k2 in 0..999, so all lie within 9,990 microdegrees
	 * south and east of it. The title carries the index and the snippet is non-empty, so each one
	 * opens the popup on tap.
	 */
	public void addDamages(JSONArray paJsonArray){
    	float lat=31.073702F;
        float lon=121.290420F;
		
		for (int i=1;i<1000;i++)
		{
		    Random ra =new Random();
		    int k1=ra.nextInt(1000);
		    int k2=ra.nextInt(1000);
		    
		    Log.i("xccj","i="+i+",k1="+k1+",k2="+k2);
		    GeoPoint p1 = new GeoPoint((int)(lat*1e6)-k1*10,(int)(lon*1e6)+k2*10);   
		    OverlayItem item1 = new OverlayItem(p1,"测试的桥"+i,"ddd");  
		    item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
		    mOverlay.addItem(item1);   
		}
		
		mMapView.refresh();	
	}
	
	
	class ShowDamagesThread implements Runnable{
		@Override
		public void run() {
		}
	}
	
	/**
	 * Tapping the location marker shows a "my position" bubble at the current fix in locData,
	 * rendered from popupText and offset 8 pixels.
	 */
	public class locationOverlay extends MyLocationOverlay{  
        public locationOverlay(MapView mapView) {  
             super(mapView);   
        }          		      
        @Override  
        protected boolean dispatchTap() {
         	popupText.setBackgroundResource(R.drawable.popup);
         	popupText.setText("我的位置");
         	pop.showPopup(BMapUtil.getBitmapFromView(popupText),                 
                     new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude* 1e6)),                 
                      8);

			return true;
		}              
	} 
	
	public class MyOverlay extends ItemizedOverlay{

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * A popup appears only when the item has both a non-empty title and a non-empty snippet;
		 * the button is styled, shown 60 pixels above the item, and the item's marker is swapped
		 * for a highlight and pushed back with updateItem before refreshing. Returning true
		 * consumes the tap.
		 */
		@Override
		public boolean onTap(int i) {//点击气泡显示					
			final OverlayItem item = getItem(i);
			mCurItem = item;
			if  (!mCurItem.getTitle().equals("")){
				if  (!mCurItem.getSnippet().equals("")){
					button.setGravity(Gravity.CENTER_VERTICAL);
					Drawable img = getBaseContext().getResources().getDrawable(R.drawable.chevron_default);
					img.setBounds(0, 0, 25, 25);
					button.setCompoundDrawables(null, null, img, null);
					button.setBackgroundResource(R.drawable.popupnew);
					button.setTextSize(18);
					button.setText("查看"+item.getTitle()+"信息");						
					// Reads mCurItem when clicked rather than the captured item, putting the
					// snippet in an Intent as BridgeInfoID and the title as BridgeName.
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)	{							
							 String ls_BridgeID = mCurItem.getSnippet();							 
							 String ls_BridgeName=mCurItem.getTitle();
							 Intent intent = new Intent();   
							 Bundle args = new Bundle();   
							 args.putString("BridgeInfoID",ls_BridgeID);
							 args.putString("BridgeName",ls_BridgeName);
							 intent.putExtras(args);		
						}
					});
					pop.showPopup(button,item.getPoint(),60);					
					mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			}
			return true;
		}
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView){
			if (pop != null){
				if  (mCurItem!=  null){
					mCurItem.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
				pop.hidePop();
			}
			return false;
		}
		}
	
	//根据Intent传递的TitleType打开对应的采集界面
	private void getIntentParameter(){
		g_TitleType = getIntent().getExtras().getString("TitleType");
		
		if (g_TitleType.equals("1")){//损伤
			Intent intent_dl = new Intent();
			Bundle bundle_dl = new Bundle();
			bundle_dl.putString("TitleType", g_TitleType);
			bundle_dl.putString("RoadName", "北新华街西长安");
			bundle_dl.putString("RoadID", "110");
			bundle_dl.putString("DamageLocation","建国门大街112305号");
			bundle_dl.putString("ID", "039E2D8E-6FB8-4E8C-8BB0-E3163BD8E78A");
			bundle_dl.putString("X","116.1");
			bundle_dl.putString("Y","45.1");
			
			intent_dl.putExtras(bundle_dl);
		    intent_dl.setClass(GatherMapAct_bak.this, Input_Damage.class);
			startActivityForResult(intent_dl, 1);
			// The map screen closes as soon as the input screen is started.
			finish();
		}else if (g_TitleType.equals("2")){//桥梁
			
			MessageManager.showMsg(GatherMapAct_bak.this,"桥梁"+ g_TitleType);
			Intent intent_dl = new Intent();
			Bundle bundle_dl = new Bundle();
			bundle_dl.putString("TitleType", g_TitleType);
			// The type 2 case adds a BridgeTypeCode and sends an empty ID, where type 1 sends a
			// fixed one.
			bundle_dl.putString("BridgeTypeCode", "02");
			bundle_dl.putString("RoadName", "建国门大街1");
			bundle_dl.putString("RoadID", "110");
			bundle_dl.putString("DamageLocation", "建国门大街112305号");
			bundle_dl.putString("ID", "");
			bundle_dl.putString("X","116.1");
			bundle_dl.putString("Y","45.1");
			
			intent_dl.putExtras(bundle_dl);
		    intent_dl.setClass(GatherMapAct_bak.this, Input_Damage.class);
			startActivityForResult(intent_dl, 2);
			finish();
		}else if (g_TitleType.equals("3")){//隧道
			MessageManager.showMsg(GatherMapAct_bak.this,"隧道"+ g_TitleType);
			Intent intent_dl = new Intent();
			Bundle bundle_dl = new Bundle();
			bundle_dl.putString("TitleType", g_TitleType);
			bundle_dl.putString("RoadName", "建国门大街1");
			bundle_dl.putString("RoadID", "110");
			bundle_dl.putString("DamageLocation", "建国门大街112305号");
			bundle_dl.putString("ID", "");
			bundle_dl.putString("X","116.1");
			bundle_dl.putString("Y","45.1");
			
			intent_dl.putExtras(bundle_dl);
		    intent_dl.setClass(GatherMapAct_bak.this, Input_Damage.class);
			startActivityForResult(intent_dl, 3);
			finish();
		}
	}
}
