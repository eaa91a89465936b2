/*
 * Shows a Baidu map of damage points fetched from a web service, with live device tracking, a
 * radius picker, a satellite toggle and tappable markers. onCreate builds the map, its overlays
 * and the location client, then starts a worker thread through showLoading; Threading1 stores the
 * JSON result in g_jsonArray and posts to the handler, which runs addDamages on the main thread to
 * add one marker per record. While the activity is resumed, a Timer ticks showCurPos, which
 * reverse-geocodes the map centre once it has stopped moving. Tapping a marker opens a popup
 * button that leads to the detail page or to login; g_id and mCurItem carry the tapped marker
 * between the two onTap methods.
 */
package yys.dlpp.business;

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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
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
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class NearBy_Damage extends Activity {
	/**
	 * Main-thread handler created in showLoading; the worker thread sends 0 on success and 100 on
	 * failure.
	 */
	private Handler handler;
	/**
	 * The Timer and its task are cancelled and set to null in stopTimer, so each startTimer builds
	 * new ones; a cancelled java.util.Timer or TimerTask cannot be scheduled again.
	 */
	private Timer gtimer;
	private TimerTask gtask;
	private Spinner g_Spinner = null;
	
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Drawable resource id of a marker icon: set per record in addDamages, then on tap from the
	 * snippet's fourth field, and used by the map tap to put the normal icon back.
	 */
	private Integer g_id = 0;
	ProApplication app;

	locationOverlay myLocationOverlay = null;
	
	private PopupOverlay pop = null;//弹出泡泡图层，浏览节点时使用
	private TextView  popupText = null;//泡泡view
	
	MapView mMapView=null;
	private MapController mMapController = null;
	public Button g_btn_bridgeinfo_title_back;
	
	Button  requestLocButton = null;
	boolean isRequest = false;//是否手动触发请求定位
	boolean isFirstLoc = true;//是否首次定位
	private MyOverlay mOverlay = null;
	private GraphicsOverlay graphicsOverlay = null;
	private Button button = null;
	/**
	 * Last tapped marker; the popup button reads its snippet and point, and the map tap restores
	 * its icon.
	 */
	public OverlayItem mCurItem = null; 
	/**
	 * Either "2D" or "3D", following the satellite checkbox.
	 */
	public String g_curMap = "2D";
	
	MKMapViewListener mMapListener = null;
	MKSearch mSearch = null;
	
	int gi = 0;
	/**
	 * Map centre seen on the previous timer tick, in E6 units, compared in showCurPos to detect
	 * stillness.
	 */
	int lastLon = 0;
	int lastLat = 0;
	
	/**
	 * Device position from the latest location fix, in degrees, passed to the detail page.
	 */
	Double startLon = 0.0;
    Double startLat = 0.0;
	/**
	 * Address from the latest reverse-geocode result.
	 */
	String LastPos = "";

	Float g_Radius =100.0f;  //与Acccuracy关联的半径默认100米
	long  lastTime = 0;
	/**
	 * needCalTime and needSearch drive the stillness check in showCurPos; both become true
	 * whenever the centre moves.
	 */
	boolean needCalTime = true;
	boolean needSearch = true;
	LocationClient mLocClient;
	/**
	 * When true, every location fix recentres the map.
	 */
	boolean isFllowChecked = false;
	
	/**
	 * Written by the worker thread before it posts message 0; read by addDamages on the main
	 * thread.
	 */
	private JSONArray g_jsonArray;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ProApplication)this.getApplication();
        // The shared map manager is initialised before setContentView, so the MapView in the
        // layout finds a ready manager.
        if (ProApplication.mBMapManager == null) {
        	ProApplication.mBMapManager = new BMapManager(getApplicationContext());
        	ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
    	}
        setContentView(R.layout.nearby_damage);
        
        //返回按钮
        g_btn_bridgeinfo_title_back = (Button)findViewById(R.id.btn_bridgeinfo_title_back);
        g_btn_bridgeinfo_title_back.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			}	
		);
        
        
        g_Spinner = (Spinner) findViewById(R.id.spinnerDis);
        // Restores the distance index chosen on an earlier visit.
        g_Spinner.setSelection(ProApplication.getG_Dis());
        g_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
        	   @Override
        	   public void onItemSelected(AdapterView<?> arg0, View view,
        	     int position, long arg3) {
        	    TextView tv = (TextView)view;
        	    tv.setTextColor(getResources().getColor(R.color.white));
        	    
        	    // The chosen entry minus its last two characters must parse as a float; for
        	    // example, "200" followed by a two-character unit gives 200.0. An entry shorter
        	    // than two characters throws. The value becomes the accuracy radius on the next
        	    // location fix.
        	    String ls_Radius =  app.getResources().getStringArray(R.array.dis_fj)[position];
        	    g_Radius = Float.parseFloat(ls_Radius.substring(0, ls_Radius.length() - 2));
        	    // Stored globally so the spinner reopens on the same position.
        	    ProApplication.g_Dis = position;
        	   }
    	   
    	   public void onNothingSelected(AdapterView<?> arg0) {
    	      
        	 }
        });
        
        // 地图初始化
        mMapView = (MapView)findViewById(R.id.mapView);
        mMapController = mMapView.getController();
         mMapView.getController().setZoom(16);
         mMapView.getController().enableClick(true);
         mMapView.setBuiltInZoomControls(false);
		  
        //初始化地图覆盖物
        initOverlay();
        
        // One button is reused as the popup view for every marker tap.
        button = new Button(this);
        mLocClient = new LocationClient( 
				     getApplicationContext( ));
        locData = new LocationData();
        mLocClient.registerLocationListener( myListener );
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps 
        option.setCoorType("bd09ll");     // 设置坐标类型
        // Asks for a fix about every 1000 ms, so onReceiveLocation runs roughly once per second.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
		
        // 定位图层初始化
        myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
    	
		// Called after initOverlay, because addDamages adds items to mOverlay.
		showLoading("getPPDamage");
		
		//地图事件监听
		mMapListener = new MKMapViewListener() {
		    @Override
		    public void onMapMoveFinish() {
		    	   // Clears the forced-follow flag once the map stops moving, so later fixes
		    	   // recentre only for the other reasons.
		    	   app.g_forceMove = false;
		    }
		    @Override
			public void onMapAnimationFinish() {
				// In inspector mode the crosshair and its labels are redrawn whenever the map
				// settles.
				if (ProApplication.getInspector()){
					showLineTextToMap(); 
				}
			}
			@Override
			public void onMapLoadFinish() {
				Log.i("dlpp" , "onMapLoadFinish");
				if (ProApplication.getInspector()){
					showLineTextToMap(); 
				}
			}
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				Log.i("dlpp" , " onClickMapPoi:" + mapPoiInfo.geoPt.getLongitudeE6() 
				+","+mapPoiInfo.geoPt.getLatitudeE6());
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
		};
		
        mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);

		
	    mMapView.refresh();
	    
		//地图切换
		final CheckBox chk3D = (CheckBox)findViewById(R.id.chk3D);
		chk3D.setOnCheckedChangeListener(
		   new CompoundButton.OnCheckedChangeListener() {
		         @Override
		         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		             if(isChecked){
		            	 mMapView.setSatellite(true);
		            	 g_curMap = "3D";
		            	 chk3D.setTextColor(0xFFFFFFFF);
		            }
		            else{ 
		            	 mMapView.setSatellite(false);
		            	 g_curMap = "2D";
		            	 chk3D.setTextColor(0xFF000000);
		            }
		       }
		   }
	   );
		
		
		//搜索服务
		mSearch = new MKSearch();
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener(){
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Any non-zero error is ignored, so LastPos keeps its previous address.
			if (error != 0) {
				return;
			}
			//逆地址解析返回结果
			if (res.type == 1) {
				String strInfo = res.strAddr;
				LastPos = strInfo;
				Toast.makeText(NearBy_Damage.this, strInfo, Toast.LENGTH_LONG).show();
				return;
			} 
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}
		});

    }
    
    /**
	 * 画含中心点的线
	 * 
	 * */
	public Graphic drawLine(){
		// Builds a horizontal red line, 2 wide, through the map centre; ±1000000 in E6 units spans
		// one degree of longitude on each side.
		GeoPoint p1 = mMapView.getMapCenter();
		GeoPoint p2 = new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6() + 1000000);
		GeoPoint p3 = new GeoPoint(p1.getLatitudeE6(), p1.getLongitudeE6() - 1000000);
		Geometry lineGeometry = new Geometry();
		// 设置坐标
		GeoPoint[] linePoint = new GeoPoint[2];
		linePoint[0] = p2;
		linePoint[1] = p3;
		lineGeometry.setPolyLine(linePoint);
		// 设置样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();  
        lineColor.red = 255;  
        lineColor.green = 0;  
        lineColor.blue = 0;  
        lineColor.alpha = 255;  
		lineSymbol.setLineSymbol(lineColor, 2);  
		//生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}
	
	//绘制静态的十字架与中心点
	public void showLineTextToMap(){
		LinearLayout mainlayout = (LinearLayout)findViewById(R.id.inputlayout);

		Paint pnt = new Paint();
        pnt.setStrokeWidth(2);
        pnt.setColor(Color.RED);
        // The bitmap matches the map view's size; Bitmap.createBitmap throws if either size is 0,
        // as it is before layout.
        int width = mMapView.getWidth(); 
        int height = mMapView.getHeight();

        Log.e("dlpp", "width=" + width + ",height=" + height+",top:"+mainlayout.getTop()
        		+"mMapView.getWidth():"+mMapView.getWidth()+",height:"+mMapView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cavas = new Canvas(bitmap);  
        cavas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        // For a 480x800 view, the lines run along y=400 and x=240; the latitude label is drawn at
        // x=364, y=395 and the longitude label at x=245, y=24.
        cavas.drawLine(0, height/2,width, height/2, pnt); //两条中心线
        cavas.drawLine(width/2,0, width/2, height, pnt);
        
        pnt.setTextAlign(Paint.Align.LEFT);  
        pnt.setTextSize(23);
        pnt.setColor(Color.YELLOW);
        mMapView.refresh();
        //得到准确的百度坐标
        GeoPoint paCenterPoint = mMapView.getMapCenter();  
        // E6 integers become degrees, e.g. 39915000 / 1E6 gives "39.915".
        String ls_lat = String.valueOf(paCenterPoint.getLatitudeE6() / 1E6); 
        String ls_lon = String.valueOf(paCenterPoint.getLongitudeE6() / 1E6); 
        
        cavas.drawText(ls_lat, 0, ls_lat.length(),width - 116, height/2 - 5, pnt);//十字架上的中心纬度
        cavas.drawText(ls_lon, 0, ls_lon.length(),width/2 + 5, 24, pnt);//顶部的中心经度
        
        Drawable d = new BitmapDrawable(bitmap);   
        
        // Every call replaces the layout's background with a newly drawn bitmap.
        mainlayout.setBackgroundDrawable(d);	
		}
	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick(){
		// isRequest makes the next fix recentre the map once; the listener then clears it.
		isRequest = true;
		 mLocClient.requestLocation();
		 Toast.makeText(NearBy_Damage.this, "正在定位……", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return ;
			
			// locData is the one object shared with the location overlay; it is changed here and
			// handed back through setData.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			
			startLon = location.getLongitude();
	        startLat = location.getLatitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = g_Radius;
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			try { 
	            if (mMapView != null) { 
	            	mMapView.refresh(); 
	            } 
	        } catch (NullPointerException e) { 
	            //要捕获的异常 
	            Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
	        } 
			
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc || app.g_forceMove || isFllowChecked){
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude*1e6)));
				isRequest = false;
			}
			// 首次定位完成
			isFirstLoc = false;
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 *	初始化定位图层
	 */
	public class locationOverlay extends MyLocationOverlay{

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Reports a tap on the own-location icon as handled, with no further action.
			return true;
		}
	}

	/**
	 * 初始化地图覆盖物
	 */
	public void initOverlay() { 
	    
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
        graphicsOverlay = new GraphicsOverlay(mMapView);
        // graphicsOverlay is added before mOverlay, so the radius circle sits beneath the markers.
        mMapView.getOverlays().add(graphicsOverlay);
        mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();  
          
        //弹出泡泡处理
        PopupClickListener popListener = new PopupClickListener(){
			// Left empty; the popup button's own click listener handles taps.
			public void onClickedPopup(int index) { 
			} 
		};
        
        pop = new PopupOverlay(mMapView,popListener);

	} 
	
	
	@Override
	protected void onPause() {
		// The centre-polling timer runs only while the activity is in the foreground.
		stopTimer();
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
    	// Restarts polling with a new Timer, since stopTimer discarded the old one.
    	startTimer();
		super.onResume();
	}
	@Override
	protected void onStop() { 
    	// stopTimer checks for null, so calling it from onPause, onStop and onDestroy in turn is
    	// harmless.
    	stopTimer();
		super.onStop();
	}
	
	 @Override
	 protected void onDestroy() {
		 //记得清除overlay，否则mMapView.destroy不会销毁overlay所占用的内存空间
		 mMapView.getOverlays().clear();
		 
		 Log.i("xccj" , "onDestroy is running");
		 stopTimer();
		if (mLocClient != null) {
			// Stops the location updates that the listener would otherwise keep receiving.
			mLocClient.stop();  
			Log.i("xccj" , "mLocClient is stopping");
		}
		mMapView.destroy();
		 
		 super.onDestroy();
	 }
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	  
	  super.onSaveInstanceState(outState);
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
	
	
	/*
	 * 
	 * 开启后定时检测地图中心位置，停止移动后进行逆地址解析
	 * */
	
	private void startTimer(){
	      if(gtimer == null){ 
	    	  gtimer = new Timer(); 
	      }       
	      
			// Created on the main thread, so showCurPos touches the map view on the UI thread; the
			// timer thread only sends a message.
			final Handler handler=new Handler(){  
	          public void handleMessage(android.os.Message msg){
	            super.handleMessage(msg);
	            showCurPos();
	          }          
	      };
	      
          if (gtask == null){
        	  gtask = new TimerTask(){
	              @Override
	              public void run(){
	                 Message message = new Message();
	                 message.what = 1;
	                 handler.sendMessage(message);
	              }
	         };
          }
	     if(gtimer != null && gtask != null){
	    	  // First tick after 1000 ms, then one every 500 ms.
	    	  gtimer.schedule(gtask,1000, 500);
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
	public void showCurPos(){
		// 设置采用Geo搜索
		
		GeoPoint paCenterPoint = mMapView.getMapCenter();
		
		int li_curLat = paCenterPoint.getLatitudeE6(); 
        int li_curLon = paCenterPoint.getLongitudeE6(); 
        long long_curTime  = new Date().getTime();
        if (mSearch != null){
        	//地图停止移动1秒后才进行逆地址解析
        	if (needCalTime && li_curLat == lastLat && li_curLon == lastLon){
        		lastTime = long_curTime;
        		needSearch = true;
        		needCalTime = false;
        	}
        	// Example: the centre settles at a tick at t=0; the clock starts at t=500; the
        	// differences at t=1000 (500) and t=1500 (1000) are not above 1000; at t=2000 (1500)
        	// one reverse geocode runs. Clearing both flags keeps it from repeating until the
        	// centre moves.
        	if (needSearch &&  li_curLat == lastLat && li_curLon == lastLon  && long_curTime - lastTime > 1000){
            	  Log.i("xccj" , "开始重算位置...");
            	  mSearch.reverseGeocode(paCenterPoint);
            	  needSearch = false;
            	  needCalTime = false;
        	  }
        	
        	// Any movement records the new centre and rearms both flags, so a moving map never
        	// triggers a search.
        	if ( li_curLat != lastLat || li_curLon != lastLon ){
        		needCalTime = true;
        		needSearch = true;
        		lastLat = li_curLat;
        		lastLon = li_curLon;
        	}
        }
	    
	}
	
	/**
	 * 启动线程获取数据
	 * */
	public void showLoading(String MenuType){
		// Assigned before the thread starts, because the worker posts through this field.
		handler =  new Handler(){ 
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 0:
						// Runs on the main thread, so markers are added to the map from the UI
						// thread.
						addDamages(); //添加病害信息
						break;
					
					case 100:
					     MessageManager.showMsg(NearBy_Damage.this, "获取附近病害点失败");
						 break;
				}
			} 
		};	
		// Network work runs off the main thread; results come back only through the handler.
		new Thread(new Threading1(MenuType){}).start();//获取网络数据线程
	}
	
	/**
	 * 基于病害服务名称
	 * */
	class Threading1 implements Runnable {
		 public String lMenuType ; //当前选中的菜单
	
		 //构造函数
		 public Threading1(String paMenuType){
			 lMenuType = paMenuType;
		 }
		 
		 //重写线程方法
		@Override
		public void run() {
			//病害信息
			if (lMenuType.equals("getPPDamage")){
				String ls_params= "action=getPPDamage";
				ServiceInteractions si = new ServiceInteractions(ls_params);
				//请求操作
				if(si.getSuccess()){
					// The array is stored before the message is sent, so addDamages sees it when
					// case 0 runs.
					g_jsonArray = si.getJsonArray();
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(100);
				}
			}
		}
	}
	
	
	
	public void addDamages(){
		try{
			// A null array shows a failure message and adds no markers.
			if (g_jsonArray != null){
				JSONObject jso = new JSONObject();
				for (int loop = 0; loop < g_jsonArray.length(); loop = loop + 1) {
			    	jso = g_jsonArray.getJSONObject(loop);
			    	double lon = jso.getDouble("LON");
			    	double lat = jso.getDouble("LAT");
			    	// IsRed equal to "True" selects the red icon; any other value selects the
			    	// alternate icon.
			    	String facType = jso.getString("IsRed");
			    	
			    	if ("True".equals(facType)){
			    		g_id = R.drawable.icon_gcoding;
					}else{
						g_id = R.drawable.icon_gcoding01;
					}
			    	
			    	String ls_ID = jso.getString("ID");
			    	String ls_BHZT =  jso.getString("BHZT"); //病害状态
			    	String ls_XFZT =  jso.getString("XFZT");
			    	
			    	// The snippet packs ID;BHZT;XFZT;resourceId. The tap handler reads field 3 for
			    	// the icon and the button reads fields 0 to 2, so a semicolon inside a value
			    	// would shift those fields.
			    	String DamageID = ls_ID + ";" + ls_BHZT + ";" + ls_XFZT + ";" + g_id;
			    	
			    	// Latitude comes first in GeoPoint; e.g. lat 31.2 becomes 31200000.
			    	GeoPoint p1 = new GeoPoint((int)(lat*1E6) , (int)(lon*1E6));
				    // The title, DAMADDRESS, appears in the popup text and is passed on as
				    // DamagePos.
				    OverlayItem item1 = new OverlayItem(p1,  jso.getString("DAMADDRESS"), DamageID);
					item1.setMarker(getResources().getDrawable(g_id));
					mOverlay.addItem(item1);
			    }
			}else{
				MessageManager.showMsg(NearBy_Damage.this, "数据获取失败！");
			}
		}catch(Exception ex){
			MessageManager.showMsg(NearBy_Damage.this, "数据获取失败！" + ex.toString());
		}
		try {
			// Refreshes even after a failure, so markers added up to that point are drawn.
			mMapView.refresh(); 
		} catch (Exception e) {
			Log.w("xccj" , "addDamages error!");
		}
	}
	
	public void addDamages(double paLon,double paLat){
		// Draws the 400 m circle at the point, then scatters random markers around it.
		addCircle(paLon,paLat);
		// i runs from 1 to 19, giving 19 markers. Latitude offsets reach ±12990 and longitude
		// offsets ±22990 in E6 units (about 0.013° and 0.023°), with each sign chosen by a coin
		// flip.
		for (int i = 1; i < 20; i++) {
			Random ra = new Random();  
			int a0 = ra.nextInt(2);
			int a1 = ra.nextInt(2);
			int k0 = ra.nextInt(1300);
			int k1 = ra.nextInt(2300);
			if (a0 > 0){
				k0 = -1 * k0;
			}
			if (a1 > 0){
				k1 = -1 * k1;
			}
			GeoPoint p1 = new GeoPoint((int)(paLat*1E6) - k0 * 10 , (int)(paLon*1E6) + k1 * 10);
		    OverlayItem item1 = new OverlayItem(p1, "路面塌陷", "key" + i);
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		// Three more markers within ±2990 E6 units; their keys "key1" to "key3" repeat keys from
		// the first loop.
		for (int i = 1; i < 4; i++) {
			Random ra = new Random();  
			int a0 = ra.nextInt(2);
			int a1 = ra.nextInt(2);
			int k0 = ra.nextInt(300);
			int k1 = ra.nextInt(300);
			if (a0 > 0){
				k0 = -1 * k0;
			}
			if (a1 > 0){
				k1 = -1 * k1;
			}
			GeoPoint p1 = new GeoPoint((int)(paLat*1E6) - k0 * 10 , (int)(paLon*1E6) + k1 * 10);
		    OverlayItem item1 = new OverlayItem(p1, "路面塌陷", "key" + i);
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		
		mMapView.refresh(); 
	
	}
	
	public void addCircle(double paLon,double paLat) {
		graphicsOverlay.setData(drawCircle(paLon,paLat));
	}
	
	/*
	 * 定义圆形
	 * */
	public Graphic drawCircle(double paLon,double paLat) {
		double mLat = paLat;
		double mLon = paLon;
		                
		int lat = (int) (mLat * 1E6);
		int lon = (int) (mLon * 1E6);
		//初始化中心点
		GeoPoint pt1 = new GeoPoint(lat, lon);
		Geometry circleGeometry = new Geometry();
		// 设置位置
		circleGeometry.setCircle(pt1, 400);
		//设置样式
		Symbol circleSymbol = new Symbol();
		//定义颜色
		Symbol.Color circleColor = circleSymbol.new Color();    
        
		circleColor.red = 0;
        circleColor.green = 0;
        circleColor.blue = 255;
        // An alpha of 20 out of 255 keeps the blue fill mostly transparent, while the 2-wide blue
        // outline is opaque.
        circleColor.alpha = 20;
        circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(2, circleSymbol.new Color(0xFF0000FF)));
		Graphic circleGraphic = new Graphic(circleGeometry, circleSymbol);
		
		return circleGraphic;
	}
	
	/**
	 * 闪烁效果
	 * */
	public static void setImageViewJB(ImageView v) { 
	    // Fades the view from 20% to full opacity once, over 600 ms.
	    AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f); 
	    anim.setDuration(600); 
	    v.startAnimation(anim);
	}
	
	/**
	 * 继承ItemizedOverlay重写功能
	 */
	public class MyOverlay extends ItemizedOverlay{
		 boolean bl_clickOnMap = false;
		 
	     public MyOverlay(Drawable defaultMarker, MapView mapView) {
	    	 super(defaultMarker, mapView);	        
	     }
	     //重写Item点击事件，显示泡泡  
	     @Override  
	     public boolean onTap(int index) {
	    	 OverlayItem item = getItem(index);
	    	 mCurItem = item;
	    	 // A marker with an empty title or snippet shows no popup and counts the tap as
	    	 // handled.
	    	 if(mCurItem.getTitle().equals("") || mCurItem.getSnippet().equals("")){
	    		 return true;
	    	 }
	    	 // The fourth snippet field is kept in g_id so the map tap can restore this marker's
	    	 // normal icon after the highlight.
	    	 String facType = mCurItem.getSnippet().split(";")[3];
	    	 g_id = Integer.parseInt(facType);
	    	 button.setGravity(Gravity.CENTER_VERTICAL);
	    	 Drawable img = getBaseContext().getResources().getDrawable(R.drawable.chevron_default);
	    	 // setCompoundDrawables draws using the drawable's bounds, so a 25x25 size must be set
	    	 // first.
	    	 img.setBounds(0, 0, 25, 25);
	    	 button.setCompoundDrawables(null, null, img, null);//画一个右箭头
	    	 button.setBackgroundResource(R.drawable.popupnew);//设置背景图片
	    	 button.setTextSize(18);
	         button.setText("查看" + item.getTitle() + "信息");
	         button.setOnClickListener(new View.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				// A logged-in user goes to the detail page; anyone else is sent to the login
	 				// page with Type "tab6".
	 				if(ProApplication.CheckUserLoginState(NearBy_Damage.this)){	
	 					String resInfo = mCurItem.getSnippet();
	 					Log.e("dlpp", "resInfo=" + resInfo);
	 					String ls_damageID = resInfo.split(";")[0];
	 					String s = resInfo.split(";")[1];
	 					String s1 = resInfo.split(";")[2];
	 					//跳转到病害详细信息页面
	 					Intent intent = new Intent(); 
	 					//传入病害所需参数
	 					Bundle bundle=new Bundle();
	 					bundle.putString("DamageID",ls_damageID);
	 					// Concatenating a Double gives its decimal text, e.g. "116.404".
	 					bundle.putString("UserBDLon",startLon+"");// 定位经纬度
	 					bundle.putString("UserBDLat",startLat+"");// 定位经纬度
	 					// The marker's E6 coordinates are turned back into degrees for the detail
	 					// page.
	 					bundle.putString("DamageBDLon",mCurItem.getPoint().getLongitudeE6()/1E6 + "");// 地图病害经纬度
	 					bundle.putString("DamageBDLat",mCurItem.getPoint().getLatitudeE6()/1E6 + "");// 地图病害经纬度
	 					bundle.putString("DamagePos",mCurItem.getTitle());// 病害描述位置
					    intent.putExtras(bundle);
					   
	 					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 					intent.setClass(NearBy_Damage.this, PPGRDeteiledInfo.class);
	 					startActivityForResult(intent,1);
	 				}else{
	 					//跳转到登录页面
	 					Intent resultIntent = new Intent(); 
	 					Bundle bundle=new Bundle();
	 					bundle.putString("Type","tab6");
	 					resultIntent.putExtras(bundle);
	 					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 					resultIntent.setClass(NearBy_Damage.this, PPLogin.class);
	 					startActivity(resultIntent);
	 				}
	 			}
	 		});
	         // The popup is anchored at the marker's point with a vertical offset of 60.
	         pop.showPopup(button, item.getPoint(), 60);
	         //高亮显示
	         mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
	         mOverlay.updateItem(mCurItem);
	         mMapView.refresh();
			 // Returns false after showing the popup and highlighting the marker.
			 return false;
	     }  
	      
//      重写地图点击事件，如果已弹出泡泡，则供隐藏使用 
	     @Override  
	     public boolean onTap(GeoPoint pt, MapView mMapView) {
	         // Any tap on the map restores the last tapped marker's icon and hides the popup, even
	         // when nothing is open.
	         if(pop != null){  
	        	 if(mCurItem != null){
	        		 mCurItem.setMarker(getResources().getDrawable(g_id));
		        	 mOverlay.updateItem(mCurItem);
		        	 mMapView.refresh();	 
	        	 }
	             pop.hidePop();  
	         }   
	         // Returns false after hiding the popup and restoring the icon.
	         return false;  
	     } 
	}

}
