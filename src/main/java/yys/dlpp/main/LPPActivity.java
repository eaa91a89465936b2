/*
 * Runs the main map screen. It shows the device position from periodic location fixes, markers for
 * damage points fetched from a server, an optional crosshair labelled with the map-centre
 * coordinates, and menu icons that open collection, nearby-damage or login screens. A 500 ms timer
 * polls the map centre and asks for a reverse geocode once the centre has held still, storing the
 * address in LastPos for later requests. Server calls run on worker threads (Threading,
 * Threading1) that post to whichever handler field was current when they were built, so each
 * showLoading variant assigns handler before starting its thread. onResume starts the timer;
 * onPause, onStop and onDestroy cancel it.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import haiqi.util.Params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.ddpush.client.demo.udp.service.OnlineService;
import org.ddpush.im.v1.client.appserver.Pusher;
import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.business.Input_Damage;
import yys.dlpp.business.Input_Damage_City;
import yys.dlpp.business.Input_Damage_Suburb;
import yys.dlpp.business.NearBy_Damage;
import yys.dlpp.business.PPCitizenFeedBack;
import yys.dlpp.business.PPGRDeteiledInfo;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.PPStateInfo;
import yys.dlpp.business.ServiceInteractions;
import yys.dlpp.tools.MessageManager;

/**
 * The g_ string fields hold the currently chosen road, bridge or tunnel, which the two input-form
 * launchers copy into Intent extras.
 */
public class LPPActivity extends Activity {
	ProApplication app;
	// 定位相关
	LocationClient mLocClient;
	private String g_Name = "";
	private String g_Code = "";
	private String g_ID = "";
	private String g_RSMeasure = "";
	private String g_REMeasure = "";
	/**
	 * Overwritten for every JSON row in getListData, so it ends up holding the NUM of the last
	 * row.
	 */
	private String g_NUM = "";
	/**
	 * "1", "2" or "3" (dialog index plus one). It chooses which name keys getListData reads, and
	 * Threading sends it as infotype.
	 */
	private String g_TitleType;
	/**
	 * Written by the worker thread just before it sends message 101, then read by the handler when
	 * it builds the alert.
	 */
	private String g_MsgInfo;
	/**
	 * A drawable resource id. addDamages leaves it at the last row's icon, and the item onTap
	 * overwrites it from the tapped snippet so the map-tap handler can restore that marker's
	 * normal icon.
	 */
	private Integer g_id = 0;
	/**
	 * Set from msg.obj by either handler, then read by getListData or addDamages. Null when the
	 * server call produced no array.
	 */
	private JSONArray g_jsonArray;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	locationOverlay myLocationOverlay = null;

	// 弹出泡泡图层
	private PopupOverlay pop = null;
	private TextView popupText = null;

	// 地图相关
	MapView mMapView = null; // 地图View
	private MapController mMapController = null;

	Button requestLocButton = null;
	/**
	 * Set by requestLocClick and cleared by the next fix that recentres the map.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位

	private MyOverlay mOverlay = null;
	
	// 绘线图层
	private GraphicsOverlay graphicsOverlay = null;
	
	private ImageView SysSloganInitID;
	private WebView SysSloganWebView;

	private Button button = null;
	/**
	 * 当前地点击点
	 */
	public OverlayItem mCurItem = null;
	public String g_curMap = "2D";

	/**
	 * Set when a marker popup opens. The next map tap only closes the popup and clears this flag,
	 * so that tap does not also open the nearby-damage screen.
	 */
	public boolean bl_PopupShow = false;
	MKMapViewListener mMapListener = null;
	/**
	 * 对地图事件的消息响应
	 */
	View.OnClickListener mMapClickListener = null;

	MKSearch mSearch = null; // 搜索模块
	int gi = 0;
	/**
	 * Last polled map centre, in degrees times 1e6. showCurPos updates it, and it is sent as x/y
	 * (integers) to the server and as degrees to the input forms.
	 */
	int lastLon = 0;
	int lastLat = 0;
	/**
	 * Latest fix in degrees, passed to the detail screen as the user position.
	 */
	Double startLon = 0.0,startLat=0.0;
	/**
	 * Address from the last successful reverse geocode. It is an empty string until the first
	 * result arrives.
	 */
	String LastPos = "";
	long lastTime = 0L;
	/**
	 * needCalTime and needSearch form showCurPos's still-centre state. Together with lastTime they
	 * ensure one reverse geocode per stop.
	 */
	boolean needCalTime = true;
	boolean needSearch = true;
	boolean isFllowChecked = false;	
	private ImageView img_Menu_ZDSG;// 井盖重点盯消
	private ImageView img_Menu_BHHS;// 周边灾害
	private ImageView img_Menu_TJYY;// 添加应用
	private ImageView img_Menu_SMJ;// 市民件
	private ImageView imageView_Damage_Acquisite;// 道路病害采集
	/**
	 * Cleared when a key is pressed on the progress dialog, so showLoading's handler ignores any
	 * result that arrives afterwards.
	 */
	boolean lb_TrueThread = true;
	private ProgressDialog dialog;
	/**
	 * Reset to 1 on a successful damage fetch and increased by one on each failed one.
	 */
	int ThreadSleepNum = 1;
	private String ls_TitleType;
	private TimerTask gtask;
	private Timer gtimer;
	private Handler handler;
	private boolean handlerIsTrue;

	// 道路对象属性列表
	private String[] g_Obj_Name;
	/**
	 * Parallel arrays indexed like g_jsonArray rows. For an empty result, only g_Obj_ID and
	 * g_Obj_Name are rebuilt, with one placeholder entry.
	 */
	private String[] g_Obj_ShowName;
	private String[] g_Obj_ID;
	private String[] g_Obj_Code;
	private String[] g_Obj_Lon;
	private String[] g_Obj_Lat;
	private String[] g_Obj_RSMeasure;
	private String[] g_Obj_REMeasure;
	private String[] g_Obj_BTypeCode;
	
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ProApplication) this.getApplication();
		// The map manager is created and initialised once per process, before setContentView
		// inflates the MapView in the layout.
		if (ProApplication.mBMapManager == null) {
			ProApplication.mBMapManager = new BMapManager(getApplicationContext());
			// 如果使用地图SDK，请初始化地图Activity
			ProApplication.mBMapManager.init( new ProApplication.MyGeneralListener());
		}		
		setContentView(R.layout.lppmain);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		// Starts at zoom level 18 and hides the built-in zoom buttons.
		mMapView.getController().setZoom(18);		
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);

		// 初始化图层
		initOverlay();

		// A single button reused as the content of every marker popup built in MyOverlay.onTap.
		button = new Button(this);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		// Fixes use bd09ll coordinates in degrees with GPS enabled. A scan span of 1000 ms asks
		// for about one fix per second, each delivered to MyLocationListenner.onReceiveLocation.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new locationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				
				// Clears the app-wide force-move flag once the map stops, so later fixes stop
				// pulling the map back to the user.
				app.g_forceMove=false;
				// The crosshair is redrawn after a move, an animation or the first load, and only
				// for inspector users.
				if (ProApplication.getInspector()) {
					showLineTextToMap();
				}

			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {								
				Log.i("dlpp", " onClickMapPoi:" +arg0.geoPt.getLongitudeE6()+","+arg0.geoPt.getLatitudeE6());				
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				
			}

			@Override
			public void onMapAnimationFinish() {
				if (ProApplication.getInspector()) {
					showLineTextToMap();
				}				
			}

			@Override
			public void onMapLoadFinish() {
				Log.i("dlpp", "onMapLoadFinish");
				if (ProApplication.getInspector()) {
					showLineTextToMap();
				}
			}
			
		};
		mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);
		
		mMapClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("dlpp", "onClick on map");				
			}
		};		
		
		mMapView.setOnClickListener(mMapClickListener);
		mMapView.refresh();		
		
		CheckBox chk3D = (CheckBox) findViewById(R.id.chk3D);
		chk3D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked switches to satellite imagery and records "3D" in g_curMap; unchecked
				// returns to the plain map and "2D".
				if (arg1) {
					mMapView.setSatellite(true);
					g_curMap = "3D";
					chk3D.setTextColor(Color.WHITE);
				} else {
					mMapView.setSatellite(false);
					g_curMap = "2D";
					chk3D.setTextColor(Color.BLACK);
				}
			}
		});
		// 初始化搜索模块，注册搜索事件监听
		mSearch = new MKSearch();
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			public void onGetAddrResult(MKAddrInfo res, int error) {
				// 只处理反地理编码结果（type为1）
				if (error != 0 || res.type != 1) {
					return;
				}
				// Only successful reverse-geocode results (type 1) reach here. The address is kept
				// in LastPos for Threading's bdaddress parameter and the input forms'
				// DamageLocation.
				String strInfo = res.strAddr;
				LastPos = strInfo;
				Toast.makeText(LPPActivity.this, strInfo, Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}
		});
		SysSloganInitID = (ImageView) this.findViewById(R.id.SysSloganInitID);
		SysSloganWebView = (WebView) this.findViewById(R.id.SysSloganID);
		
		// 道路病害采集
		this.imageView_Damage_Acquisite = (ImageView) findViewById(R.id.img_Road_Damage_Acquisite);
		this.imageView_Damage_Acquisite
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Each menu icon flashes via setImageViewJB. Login is checked before permission; a
				// user who is not logged in is sent to PPLogin with Type "tab6".
				LPPActivity.setImageViewJB(imageView_Damage_Acquisite);
				if (ProApplication.CheckUserLoginState(LPPActivity.this)) {
					if(ProApplication.CheckUserPermissions("路害拍拍","采集类型")){
					ProApplication.g_DamType="1";
					Intent intent_dl = new Intent();
					Bundle bundle = new Bundle();
					// Request code 1 means a returned Refresh of "true" reloads the damage markers
					// in onActivityResult.
					bundle.putString("DamageType", "0");
					intent_dl.putExtras(bundle);
					intent_dl.setClass(LPPActivity.this,
							Input_Damage.class);
					LPPActivity.this.startActivityForResult(
							intent_dl, 1);
					}else{
						MessageManager.showMsg(LPPActivity.this, "您暂户无权限拍拍,可联系管理员！");
					}
				} else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");					
					resultIntent.putExtras(bundle);
					resultIntent.setClass(LPPActivity.this, PPLogin.class);
					LPPActivity.this
							.startActivity(resultIntent);
				}
			}
		});
		// 井盖重点盯梢跳转
		this.img_Menu_ZDSG = (ImageView) findViewById(R.id.img_Menu_ZDSG);
		this.img_Menu_ZDSG
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				LPPActivity.setImageViewJB(img_Menu_ZDSG);
				if (ProApplication.CheckUserLoginState(LPPActivity.this)) {
					if(ProApplication.CheckUserPermissions("井盖采集","采集类型")){
						// Only records collection type "4" in the app state; this branch starts no
						// screen.
						ProApplication.g_DamType="4";
					}else{
						MessageManager.showMsg(LPPActivity.this, "您暂无井盖采集权限,可联系管理员！");
					}
					
				} else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");					
					resultIntent.putExtras(bundle);
					resultIntent.setClass(LPPActivity.this, PPLogin.class);
					LPPActivity.this
							.startActivity(resultIntent);
				}
			}
		});
		// 周边灾害搜索
		this.img_Menu_BHHS = (ImageView) findViewById(R.id.img_Menu_BHHS);
		this.img_Menu_BHHS
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (ProApplication.CheckUserLoginState(LPPActivity.this)) {
					Intent intent_dl = new Intent();
					intent_dl.setClass(LPPActivity.this,
							NearBy_Damage.class);
					LPPActivity.this.startActivityForResult(
							intent_dl, 1);
					// Here the flash runs after the nearby-damage screen has been started.
					LPPActivity.setImageViewJB(img_Menu_BHHS);
				} else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");					
					resultIntent.putExtras(bundle);
					resultIntent.setClass(LPPActivity.this, PPLogin.class);
					LPPActivity.this
							.startActivity(resultIntent);
				}
			}
		});
		// 添加应用
		this.img_Menu_TJYY = (ImageView) findViewById(R.id.img_Menu_TJYY);
		this.img_Menu_TJYY
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				LPPActivity.setImageViewJB(img_Menu_TJYY);
				MessageManager.showMsg(LPPActivity.this,"暂无应用添加，敬请期待！");
			}
		});
		// 市民件
		this.img_Menu_SMJ = (ImageView) findViewById(R.id.img_Menu_SMJ);
		this.img_Menu_SMJ
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				LPPActivity.setImageViewJB(img_Menu_SMJ);
				if (ProApplication.CheckUserLoginState(LPPActivity.this)) {
					if(ProApplication.CheckUserPermissions("市民件","采集类型")){
                       ProApplication.g_DamType="1";
					   Intent intent_dl = new Intent();
					   Bundle bundle = new Bundle();
					   bundle.putString("DamageType", "0");
					   intent_dl.putExtras(bundle);
					   intent_dl.setClass(LPPActivity.this,
							PPCitizenFeedBack.class);
					   LPPActivity.this.startActivityForResult(intent_dl, 1);
					}else{
					    MessageManager.showMsg(LPPActivity.this, "您暂无市民件的权限,可联系管理员！");
					}	
				 } else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");					
					resultIntent.putExtras(bundle);
					resultIntent.setClass(LPPActivity.this, PPLogin.class);
					LPPActivity.this
							.startActivity(resultIntent);
				}
			}
		});
		// Runs last, once img_Menu_BHHS has been looked up.
		initActivity();
	}
	/**
	 * 初始化应用显示
	 */
	private void initActivity() {
		// Inspectors get one icon for the nearby menu and other users get another. The bitmap is
		// decoded from resources on each call.
		Resources rs = img_Menu_BHHS.getResources();
		Bitmap bm;
		if(ProApplication.getInspector()){
			bm = BitmapFactory.decodeResource(rs, R.drawable.lhhs);			  			
		}else{
			bm = BitmapFactory.decodeResource(rs, R.drawable.fjpp);			
		}
		img_Menu_BHHS.setImageBitmap(bm);		
	}
	/**
	 * 显示中心点
	 */
	public void showLineTextToMap(){
		// Paints a transparent bitmap the size of the map with a red cross through its centre and
		// yellow labels for the centre latitude and longitude, then uses it as the background of
		// inputlayout. For example, a centre latitude of 31230416 in E6 units is labelled
		// "31.230416". The map must already be laid out, because Bitmap.createBitmap rejects a
		// zero width or height.
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.inputlayout);
		
		Paint paint =new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
		
		int width=mMapView.getWidth();
		int height=mMapView.getHeight();
		
		Log.e("dlpp","width=" + width + ",height="+ height+",top:"+mainlayout.getTop()+"mMapView.getWidth():"+mMapView.getWidth()+",height:"+mMapView.getHeight());
	    Bitmap bitmap =Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
				
		// Clears every pixel to transparent so that only the lines and labels are opaque.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	    canvas.drawLine(0, height/2, width, height/2, paint);
	    canvas.drawLine(width/2, 0, width/2, height, paint);
	    
	    paint.setTextAlign(Paint.Align.LEFT); 
	    paint.setTextSize(23);	    
	    paint.setColor(Color.YELLOW);
	    // Refreshes the map before its centre is read.
	    mMapView.refresh();
	    GeoPoint centerPoint=mMapView.getMapCenter();	
	    String ls_lat=String.valueOf(centerPoint.getLatitudeE6()/1E6);
	    String ls_lon=String.valueOf(centerPoint.getLongitudeE6()/1E6);
	    
	    // The latitude is drawn 116 px from the right edge just above the horizontal line; the
	    // longitude is drawn just right of the vertical line near the top.
	    canvas.drawText(ls_lat, 0,ls_lat.length(), width-116,height/2-5, paint);
	    canvas.drawText(ls_lon, 0,ls_lon.length(), width/2+5,24, paint);
	    Drawable drawable=new BitmapDrawable(bitmap);
	    mainlayout.setBackgroundDrawable(drawable);
	}

	
	/**
	 * Sends the current selection to the city form. X and Y are the polled map centre converted to
	 * degrees, e.g. lastLon 121473701 becomes "121.473701". The suburb launcher below builds the
	 * same extras and differs only in the target class.
	 */
	private void showCityInputActivity() {
		Intent intent_dl = new Intent();
		Bundle bundle_dl = new Bundle();
		bundle_dl.putString("TitleType", g_TitleType);
		bundle_dl.putString("RoadName", g_Name);
		bundle_dl.putString("RoadID", g_ID);
		bundle_dl.putString("CB_Number", g_NUM);
		bundle_dl.putString("ORI_FacCode", g_Code);
		bundle_dl.putString("RSMeasure", g_RSMeasure);
		bundle_dl.putString("REMeasure", g_REMeasure);		
		bundle_dl.putString("DamageLocation", this.LastPos);
		bundle_dl.putString("ID", "");
		bundle_dl.putString("X", (lastLon/1E6)+"");
		bundle_dl.putString("Y", (lastLat/1E6)+"");

		intent_dl.putExtras(bundle_dl);
		intent_dl.setClass(LPPActivity.this, Input_Damage_City.class);
		LPPActivity.this.startActivityForResult(intent_dl, 1);
	}

	private void showSuburInputActivity() {
		Intent intent_dl = new Intent();
		Bundle bundle_dl = new Bundle();
		bundle_dl.putString("TitleType", g_TitleType);
		bundle_dl.putString("RoadName", g_Name);
		bundle_dl.putString("RoadID", g_ID);
		bundle_dl.putString("CB_Number", g_NUM);
		bundle_dl.putString("ORI_FacCode", g_Code);
		bundle_dl.putString("RSMeasure", g_RSMeasure);
		bundle_dl.putString("REMeasure", g_REMeasure);
		bundle_dl.putString("DamageLocation", this.LastPos);
		bundle_dl.putString("ID", "");
		bundle_dl.putString("X", (lastLon/1E6)+"");  
		bundle_dl.putString("Y", (lastLat/1E6)+"");

		intent_dl.putExtras(bundle_dl);
		intent_dl.setClass(LPPActivity.this, Input_Damage_Suburb.class);
		LPPActivity.this.startActivityForResult(intent_dl, 1);
	}

	private void showInputDamageType() {
		// The three choices map to TitleType "1" to "3" through arg1 + 1. The array is also stored
		// as g_Obj_Name until getListData replaces it.
		String g_Obj_JTZK[] = new String[] { "道路病害采集", "桥梁病害采集",
				"通道病害采集" };
		g_Obj_Name = g_Obj_JTZK;
		new AlertDialog.Builder(this).setTitle("请选择病害类型")
				.setIcon(R.drawable.icon_ok)
				.setItems(g_Obj_Name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						g_TitleType = (arg1 + 1) + "";
						// Starts the nearby-object request for the chosen type.
						showLoading();
					}

				}).show();
	}

	/**
	 * Shows g_Obj_Name as a list. A choice copies the same index from the parallel arrays into the
	 * g_ selection fields and then opens the area-specific input form.
	 */
	public void showSelectForm() {	
		if (g_Obj_Name.length > 0) {
			new AlertDialog.Builder(this).setTitle("请选择采集位置")
					.setItems(g_Obj_Name, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							MessageManager.showMsg(LPPActivity.this,
									g_Obj_Name[arg1]);
							g_Name = g_Obj_ShowName[arg1];
							g_ID = g_Obj_ID[arg1];
							g_Code = g_Obj_Code[arg1];
							g_RSMeasure = g_Obj_RSMeasure[arg1];
							g_REMeasure = g_Obj_REMeasure[arg1];

							// A first ID of "0" is the placeholder getListData writes for an empty
							// result; in that case no form is opened.
							if (!g_Obj_ID[0].equals("0")) {
								OpenInputActivity();
							}
						}

					}).show();
		} else {
			MessageManager.showMsg(LPPActivity.this, "数据加载失败！");
		}
	}

	/**
	 * Rebuilds the parallel g_Obj_ arrays from g_jsonArray and returns false if any step throws. A
	 * null array or a missing key is caught by the catch block, which shows a message, and the
	 * arrays may then be partly filled.
	 */
	public boolean getListData() {
		boolean bl_GetListData = true;
		JSONObject jso = new JSONObject();
		try {
			// For an empty result, only the ID and name arrays get a single placeholder entry,
			// with ID "0" and a not-found name.
			if (this.g_jsonArray.length() < 1) {
				g_Obj_ID = new String[1];
				g_Obj_Name = new String[1];
				g_Obj_ID[0] = "0";
				g_Obj_Name[0] = "未找到相关数据";
			} else {
				g_Obj_ID = new String[this.g_jsonArray.length()];
				g_Obj_Name = new String[this.g_jsonArray.length()];
				g_Obj_ShowName = new String[this.g_jsonArray.length()];
				g_Obj_Code = new String[this.g_jsonArray.length()];
				g_Obj_RSMeasure = new String[this.g_jsonArray.length()];
				g_Obj_REMeasure = new String[this.g_jsonArray.length()];
				g_Obj_BTypeCode = new String[this.g_jsonArray.length()];
				
				for (int i = 0; i < this.g_jsonArray.length(); i++) {
					jso = this.g_jsonArray.getJSONObject(i);
					g_Obj_ID[i] = jso.getString("ID");
					g_Obj_Code[i] = jso.getString("CODE");
					g_NUM = jso.getString("NUM");
					if (g_TitleType.equals("1")) {
						// For roads in area type "S", the label appends the measure range:
						// RoadName X with RSMeasure 0.5 and REMeasure 1.2 becomes "X(0.5,1.2)".
						// Measures are only stored in this case.
						if (ProApplication.getCityAreaType().equals("S")) {
							g_Obj_Name[i] = (jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")");
							g_Obj_ShowName[i] = (jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")");
							g_Obj_RSMeasure[i] = jso.getString("RSMeasure");
							g_Obj_REMeasure[i] = jso.getString("REMeasure");
						} else {
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName");
						}
						
					}
					if (g_TitleType.equals("2")) {
						g_Obj_Name[i] = jso.getString("BridgeName");
						g_Obj_ShowName[i] = jso.getString("BridgeName");
						// Bridges also record their type code.
						g_Obj_BTypeCode[i]=jso.getString("BridgeTypeCode");
					}
					if (g_TitleType.equals("3")) {
						g_Obj_Name[i] = jso.getString("TunnelName");
						g_Obj_ShowName[i] = jso.getString("TunnelName");
					}
				}
			}
		} catch (Exception e) {
			Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
			MessageManager.showMsg(LPPActivity.this, "数据加载失败!" + e.toString());
			bl_GetListData = false;
		}
		return bl_GetListData;
	}

	private void OpenInputActivity() {
		// Area type "C" selects the city form; any other value selects the suburb form.
		if (ProApplication.getCityAreaType().equals("C")) {
			showCityInputActivity();
		} else {
			showSuburInputActivity();
		}
	}

	/**
	 * Shows a modal progress dialog, installs the result handler, and then starts Threading. That
	 * order is required, because Threading copies the handler field when it is constructed.
	 */
	public void showLoading() {
		dialog = ProgressDialog.show(this, "   信息提示...",
				"正在获取道路信息 ......", true, false);
		lb_TrueThread = true;
		// Any key press closes the dialog and clears lb_TrueThread, so a late reply is dropped
		// without touching the UI.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				lb_TrueThread = false;
				return false;
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (lb_TrueThread) {
					// Message 0 carries the JSONArray, 100 means the call failed, and 101 means
					// the server returned a message now held in g_MsgInfo.
					switch (msg.what) {
					case 0:
						g_jsonArray = (JSONArray) msg.obj;
						getListData();
						// A placeholder or several rows lead to the pick list (when there is more
						// than one) or a type-specific not-found message. A single real row is
						// used directly: one row with ID "57" skips the list and opens the input
						// form.
						if (g_Obj_ID[0].equals("0")
								|| g_Obj_Name.length != 1) {
							if (g_Obj_Name.length > 1) {
								showSelectForm();
							} else {
								if (g_TitleType.equals("1")) {
									MessageManager
											.showMsg(LPPActivity.this,
													"未获取到采集道路信息");
								}
								if (g_TitleType.equals("2")) {
									MessageManager.showMsg(
											LPPActivity.this, "未找到采集桥梁信息");
								}
								if (g_TitleType.equals("3")) {
									MessageManager.showMsg(
											LPPActivity.this, "未找到采集涵洞信息");
								}
							}
						} else {
							g_Name = g_Obj_ShowName[0];
							g_ID = g_Obj_ID[0];
							g_Code = g_Obj_Code[0];
							OpenInputActivity();
						}
						dialog.cancel();
						break;
					case 100:
						MessageManager.showMsg(LPPActivity.this,
								"数据更新失败，请确保网络正常！");
						dialog.cancel();
						break;
					case 101:
						dialog.cancel();
						new AlertDialog.Builder(LPPActivity.this)
								.setTitle("数据提示信息").setMessage(g_MsgInfo)
								.setPositiveButton("确定", null).show();
						break;
					default:
						break;
					}
				}
			}
		};
		new Thread(new Threading() {

		}).start();
	}

	/**
	 * 画线
	 */
	public Graphic drawLine() {
		// Builds a red polyline of width 2 spanning one degree (1,000,000 E6 units) east and west
		// of the map centre. It returns the Graphic without adding it to any overlay.
		GeoPoint centerPoint=mMapView.getMapCenter();
		// 构建线
		GeoPoint pt1 = new GeoPoint(centerPoint.getLatitudeE6(),centerPoint.getLongitudeE6()+ 1 * 1000000);
		GeoPoint pt2 = new GeoPoint(centerPoint.getLatitudeE6(),centerPoint.getLongitudeE6() - 1 * 1000000);
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = { pt1, pt2 };
		lineGeometry.setPolyLine(linePoints);

		// 设定样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 2);
		// 生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;	
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// Makes the next fix recentre the map even after the first fix has passed.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(LPPActivity.this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 图层初始化
	 */
	public void initOverlay() {
		// Marker overlay for damage points, with icon_marka as the default marker. The popup
		// overlay is bound to the same map and ignores clicks on the popup itself.
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_marka), mMapView);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				
			}
		};

		pop = new PopupOverlay(this.mMapView, popListener);
	}

	@Override
	protected void onPause() {
		// The timer stops before the map pauses, so no centre poll runs against a paused map.
		stopTimer();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Each resume builds a fresh timer and task, because stopTimer nulled the cancelled ones.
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
		// Overlays are cleared, polling and location updates are stopped, and only then is the map
		// destroyed.
		mMapView.getOverlays().clear();
		Log.i("xccj", "onDestroy is running");		
        stopTimer();		
		if (mLocClient != null) {
			mLocClient.stop();
			Log.i("xccj", "mLocClient is stopping");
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
		// Returns true without adding any items.
		return true;		
	}
	/**
	 * 定时器启动
	 */
	private void startTimer() {
		// A cancelled java.util.Timer cannot be scheduled again, which is why stopTimer nulls it
		// and this method creates a new one.
		if (gtimer == null) {
			gtimer = new Timer();
		}
		// The handler is created on the UI thread, so showCurPos runs there even though
		// TimerTask.run executes on the timer's own thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showCurPos();
			}
		};
		if (gtask == null) {
			gtask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}

		// The first tick comes after 1000 ms, then one every 500 ms.
		if ((gtimer != null) && (gtask != null))
			gtimer.schedule(gtask, 1000, 500);
	}

	/**
	 * Cancels and drops both the timer and its task. It is safe to call repeatedly, because each
	 * field is only touched when non-null.
	 */
	private void stopTimer() {
		if (gtimer != null) {
			gtimer.cancel();
			gtimer = null;
		}
		if (gtask != null) {
			gtask.cancel();
			gtask = null;
		}
	}

	/**
	 * Detects when the map centre has stopped moving and geocodes it once. Trace: at the tick
	 * where a move is seen, the last block stores the new centre. At +500 ms the centre is
	 * unchanged, so lastTime is set. At +1000 and +1500 ms the elapsed time is 500 and 1000, which
	 * is not over 1000. At +2000 ms it is 1500, so reverseGeocode fires and needSearch is cleared.
	 * Any further movement resets both flags.
	 */
	public void showCurPos() {
		GeoPoint centerPoint=mMapView.getMapCenter();	
		
		int li_curLat = centerPoint.getLatitudeE6();
		int li_curLon = centerPoint.getLongitudeE6();
		long long_curTime = (new Date()).getTime();

		if (mSearch != null) {
			if (needCalTime == true && li_curLat == lastLat
					&& li_curLon == lastLon) {
				lastTime = long_curTime;
				needSearch = true;
				needCalTime = false;
			}
			if (needSearch == true && li_curLat == lastLat
					&& li_curLon == lastLon
					&& (long_curTime - lastTime) > 1000) {
				Log.i("xccj", "开始重算位置...");
				mSearch.reverseGeocode(centerPoint);
				needSearch = false;
				needCalTime = false;
			}
			// Runs after the two checks above, so on a moving tick neither check can fire on the
			// same tick.
			if (li_curLat != lastLat || li_curLon != lastLon) {
				needCalTime = true;
				needSearch = true;
				lastLat = li_curLat;
				lastLon = li_curLon;
			}
		}
	}
	
	/**
	 * Starts Threading1 for the given menu type. Only "getPPDamage" is handled; any other value
	 * sends no message at all.
	 */
	public void showLoading(final String MenuType) {
		// Each call replaces the shared handler field. The worker thread keeps the handler that
		// was current when it was made.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Success redraws every damage marker. A failure issues the same request again at
				// once and increases ThreadSleepNum by one per failure.
				switch (msg.what) {
				case 0:
					g_jsonArray = (JSONArray) msg.obj;
					addDamages();//在地图上添加病害
					ThreadSleepNum = 1;//线程循环时长休眠时间
					break;
				case 100:
					//如果通信失败，继续链接服务器
					showLoading("getPPDamage");
					ThreadSleepNum = ThreadSleepNum + 1;
					break;
				default:
					break;
				}
			}
		};
		new Thread(new Threading1(MenuType) {

		}).start();
	}

	/**
	 * 向地图添加测试数据，完全本地的Overlay图层，3个随机点
	 */
	public void addDamages(double lon,double lat) {
		// Adds three markers at random offsets around the given point, without removing earlier
		// ones. The latitude shift is 200 - k1*10 and the longitude shift is k2*10 - 500 E6 units,
		// e.g. k1=30 and k2=80 give -100 and +300.
		for (int i = 1; i < 4; i++) {
			Random ra = new Random();
			int k1 = ra.nextInt(100);
			int k2 = ra.nextInt(100);			
			Log.i("xccj","i=" + i + ",k1=" + k1+ ",k2="+k2);
			
			GeoPoint p1 = new GeoPoint((int) (lat * 1e6)-k1*10+200,	(int) (lon * 1e6)+k2*10-500);
			OverlayItem item1 = new OverlayItem(p1, "路面塌陷","key" + i);
			// 给item设置图标
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			// 添加 ItemizedOverlay实现类 到 MapView
			mOverlay.addItem(item1);
		}
		mMapView.refresh();
	}
	
	/**
	 * 把服务端获取的病害点添加到地图
	 */
	public void addDamages() {
		// Replaces all markers with the server's damage points. A row with IsRed exactly "True"
		// gets one icon, and any other value gets the alternate icon. A null array shows a message
		// and requests the data again.
		try{
			String DamageID;
			if(g_jsonArray!=null){
				// The selected item is dropped with the old markers, so a later map tap cannot
				// restore an icon on a removed item.
				mOverlay.removeAll();
				mCurItem = null;
				JSONObject jso = new JSONObject();				
				for (int i = 0; i < this.g_jsonArray.length(); i++) {
					jso = this.g_jsonArray.getJSONObject(i);
					double lon = jso.getDouble("LON");
					double lat = jso.getDouble("LAT");					
					String facType=jso.getString("IsRed");
					if("True".equals(facType)){
						g_id = R.drawable.icon_gcoding;
					}else{
						g_id = R.drawable.icon_gcoding01;
					}
					
					// The snippet format is "ID;BHZT;XFZT;iconResId". MyOverlay.onTap reads field
					// 3 to restore the icon, and the detail button sends field 0 as DamageID.
					DamageID=jso.getString("ID")+";"+jso.getString("BHZT")+";"
					+jso.getString("XFZT")+";"+g_id;
					
					// Degrees become E6 integers by truncation, e.g. 31.2304167 becomes 31230416.
					GeoPoint p1 = new GeoPoint((int) (lat * 1e6),(int) (lon * 1e6));
					OverlayItem item1 = new OverlayItem(p1, jso.getString("DAMADDRESS"),DamageID);
					// 给item设置图标
					item1.setMarker(getResources().getDrawable(g_id));
					// 添加 ItemizedOverlay实现类 到 MapView
					mOverlay.addItem(item1);
				}				
			}
			else{
				MessageManager.showMsg(this, "数据获取失败！");
				showLoading("getPPDamage");
			}
			
		}catch (Exception e){
			MessageManager.showMsg(this, "数据获取失败！"+e.toString());
		}
		
		// Refreshes in its own try, so the map is redrawn even if parsing stopped partway.
		try{
			mMapView.refresh();
		}catch (Exception e){
			Log.w("xccj", "addDamages error!");
		}
		
			
	}
	
	
	public void addCircle(double lon, double lat) {
		graphicsOverlay.setData(drawCircle(lon, lat));

	}
	/**
	 * 画圆
	 */
	public Graphic drawCircle(double paLon,double paLat) {
		// Converts degrees to E6 units and builds a circle of radius 100 at that point. It has a
		// blue fill at alpha 20 out of 255, so it is mostly see-through, and a blue outline of
		// width 2.
		double mLat = paLat;
		double mLon = paLon;
		int lat = (int)(mLat* 1e6);
		int lon = (int)(mLon* 1e6);		
		// 构建圆
		GeoPoint pt1 = new GeoPoint(lat, lon);
		Geometry circle = new Geometry();
		circle.setCircle(pt1, 100);

		// 设置样式
		Symbol symbol = new Symbol();
		Symbol.Color color = symbol.new Color();
		color.red = 0;
		color.green = 0;
		color.blue = 255;
		color.alpha = 20;
		symbol.setSurface(color, 1, 3, new Symbol.Stroke(2,symbol.new Color(Color.BLUE)));

		// 生成Graphic对象
		Graphic mGraphic = new Graphic(circle, symbol);
		return mGraphic;

	}

	public static void setImageViewJB(ImageView _ImageView) {
		// Tap feedback: the view fades from 20% to full opacity over 600 ms.
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}
	
	/**
	 * Enables zoom, wide viewport and JavaScript, and exposes getHtmlObject to page scripts as
	 * Obj_AndroidAPP. If setup throws, a message is shown and nothing is loaded.
	 */
	public void init(String _strURL) {
		SysSloganWebView.getSettings().setBuiltInZoomControls(true);
		SysSloganWebView.getSettings().setUseWideViewPort(true);
		SysSloganWebView.getSettings().setJavaScriptEnabled(true);// 与js交互
		try {
			SysSloganWebView.addJavascriptInterface(getHtmlObject(),
					"Obj_AndroidAPP");
			SysSloganWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					setProgress(progress);
				}
			});
		} catch (Exception e1) {
			MessageManager.showMsg(this, "网络异常");
			return;
		}
		loaddingURL(_strURL);
	}

	public void loaddingURL(String _strURL) {
		try {
			if (SysSloganWebView != null) {
				SysSloganWebView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						if (SysSloganWebView.getTitle() != null) {
							// After the page loads, the notice view is shown and the placeholder
							// image hidden only if the title contains the notice keyword;
							// otherwise the web view is hidden. A null title leaves both views
							// unchanged.
							if (SysSloganWebView.getTitle().indexOf("公告") >= 0) {
								
								SysSloganInitID.setVisibility(View.GONE);
								SysSloganWebView.setVisibility(View.VISIBLE);
							} else {
								SysSloganWebView.setVisibility(View.GONE);
							}
						}
					}
				});
				loadUrl(_strURL);
			}
		} catch (Exception e1) {
		}
	}

	public void loadUrl(String url) {
		try {
			if (SysSloganWebView != null) {
				SysSloganWebView.requestFocus();
				// Loads the URL and then reloads it.
				SysSloganWebView.loadUrl(url);
				SysSloganWebView.reload();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the object that page scripts call. WebView invokes these bridge methods on a
	 * background thread, which is why showMultimedia posts its activity start to the UI thread.
	 */
	private Object getHtmlObject() {
		Object insertObj = null;
		try {
			insertObj = new Object() {
				public void showMultimedia() {
					LPPActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(LPPActivity.this,
									PPStateInfo.class);
							LPPActivity.this.startActivity(intent);
						}
					});
				}

				// Opens the agreement screen for the given id and title with its button shown
				// ("btnHide" false), using request code 1.
				public void ShowRule(String _strID, String _strTitle) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("btnHide", "false");
					bundle.putString("keyValue", _strID);
					bundle.putString("keyTitle", _strTitle);
					intent.putExtras(bundle);
					intent.setClass(LPPActivity.this, AgreementActivity.class);
					LPPActivity.this.startActivityForResult(intent, 1);
				}
			};
		} catch (Exception e1) {
			MessageManager.showMsg(this, "网络异常");
		}
		return insertObj;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// Request code 1 with Refresh "true" reloads the damage markers. A result
					// without extras or without Refresh throws, and the empty catch swallows it.
					// Code 2 has no effect.
					if (data.getExtras().getString("Refresh").equals("true")) {
						showLoading("getPPDamage");
					}
				}
				break;
			case 2:
				if (data != null) {
					if (data.getExtras().getString("Refresh").equals("true")) {
					}
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
	}

	protected void saveAccountInfo() {// 通过sharedpreferences保存Xml
		// Writes push-service connection settings and the current user id to private shared
		// preferences under Params keys, resetting both packet counters to "0". commit writes
		// synchronously.
		SharedPreferences account = getSharedPreferences(Params.DEFAULT_PRE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = account.edit();
		editor.putString(Params.SERVER_IP, "203.0.113.10");
		editor.putString(Params.SERVER_PORT, "96");
		editor.putString(Params.PUSH_PORT, "97");
		editor.putString(Params.USER_NAME, ProApplication.getUserID().toString());
		System.out.println("UserID:=" +ProApplication.getUserID());
		editor.putString(Params.SENT_PKGS, "0");
		editor.putString(Params.RECEIVE_PKGS, "0");
		editor.commit();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Ignores null fixes. Otherwise it updates the location overlay and the saved user
		 * position, then animates the map to the fix on the first fix, after a manual request,
		 * while the app forces a move, or while follow is on.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// Kept separately from locData so the detail screen receives the latest user position.
			startLon = location.getLongitude();
			startLat = location.getLatitude();
			
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = 100;
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			try {
				if (mMapView != null)
					mMapView.refresh();
			} catch (NullPointerException e) {
				Log.e("xccj","mMapView.getOverlays (Unknown Source)");
			}
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc || app.g_forceMove || isFllowChecked) {					
					// 移动地图到定位点				
					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1E6),
							(int) (locData.longitude * 1E6)));				
				// 清除手动请求标记
				isRequest = false;
				
			}			
			// Cleared after every fix, so later fixes recentre the map only when one of the other
			// conditions holds.
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}	

	// 覆盖物接口
	public class MyOverlay extends ItemizedOverlay {
		/**
		 * Set by a map tap and cleared by an item tap; the delayed timer in the map-tap handler
		 * reads it to tell the two apart.
		 */
		boolean bl_clickOnMap = false;
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		/**
		 * For an item with a non-empty title and snippet, it keeps the item, records its normal
		 * icon from snippet field 3, shows a popup button 60 px above the point, and swaps in a
		 * highlight icon. Items with an empty title or snippet return true and nothing else
		 * happens.
		 */
		@Override
		public boolean onTap(int index) {
			bl_clickOnMap = false;
			Log.i("dlpp", "onTap ，一个参数,点击了第" + index+ "个："+bl_clickOnMap);
			OverlayItem item = getItem(index);
			mCurItem = item;
			if(!mCurItem.getTitle().equals("")&&!mCurItem.getSnippet().equals("")){
				// The markers from the random-point helper have no fourth snippet field.
				String facType=mCurItem.getSnippet().split(";")[3];
				g_id = Integer.parseInt(facType);
				 button.setGravity(Gravity.CENTER_VERTICAL);
				 Drawable img = getBaseContext().getResources().getDrawable(R.drawable.chevron_default);				
				 img.setBounds(0, 0, 25, 25);
				 button.setCompoundDrawables(null, null, img, null);
				 button.setBackgroundResource(R.drawable.popupnew);
				 button.setTextSize(18);
				 button.setText("查看" + item.getTitle() + "信息");
				 button.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 if (ProApplication.CheckUserLoginState(LPPActivity.this)) {							 
							 // The click re-reads mCurItem at click time and sends damage field 0,
							 // both positions in degrees, and the last geocoded address to the
							 // detail screen.
							 String resInfo=mCurItem.getSnippet();
							 Log.e("xccj", "resInfo="+resInfo);
							 String ls_damageID=resInfo.split(";")[0];
							 Intent intent = new Intent();
							 Bundle bundle = new Bundle();
							 bundle.putString("DamageID", ls_damageID);
							 bundle.putString("UserBDLon",startLon+"");
							 bundle.putString("UserBDLat",startLat+"");
							 bundle.putString("DamageBDLon", mCurItem.getPoint().getLongitudeE6()/1E6+"");
							 bundle.putString("DamageBDLat", mCurItem.getPoint().getLatitudeE6()/1E6+"");
							 bundle.putString("DamagePos", LastPos);							 
							 intent.putExtras(bundle);
							 intent.setClass(LPPActivity.this,PPGRDeteiledInfo.class);
							 LPPActivity.this.startActivityForResult(intent,1);
						 } else {
							 Intent resultIntent = new Intent();
							 Bundle bundle = new Bundle();
							 bundle.putString("Type", "tab6");							
							 resultIntent.putExtras(bundle);
							 resultIntent.setClass(LPPActivity.this,PPLogin.class);
							 LPPActivity.this.startActivity(resultIntent);
						 }
					 }
				 });
				 pop.showPopup(button, item.getPoint(), 60);
				 // Makes the next map tap only close this popup.
				 bl_PopupShow=true;
				 mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));	        
				 mOverlay.updateItem(mCurItem);
				 mMapView.refresh();
			 }
			else{
				return true;
			}			
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			bl_clickOnMap = true;
			Log.i("dlpp", "onTap：两个参数"+bl_clickOnMap+",pop="+(pop==null));
			if (pop != null && pop != null) {					
				if (mCurItem != null) {					
					mCurItem.setMarker(getResources().getDrawable(g_id));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
				pop.hidePop();
				
			}
			// If no popup was open, it waits 100 ms and opens the nearby-damage screen only if no
			// item tap has cleared bl_clickOnMap in the meantime. The one-shot timer then cancels
			// itself.
			if(!bl_PopupShow){				
				// 延迟处理单击，确认是点在地图上而非弹出框
				final Timer tapTimer = new Timer();
				tapTimer.schedule(new TimerTask(){
  				  @Override
  				  public void run() {
  					if(bl_clickOnMap){
  						Intent intent_dl = new Intent();
						intent_dl.setClass(LPPActivity.this,
								NearBy_Damage.class);
						LPPActivity.this.startActivityForResult(
								intent_dl, 1);
  					}
  					this.cancel();
  					tapTimer.cancel();
  					}
  				    }, 100);
			}else{
				// This tap only closed the popup, so the flag is reset and nothing is opened.
				bl_PopupShow=false;
			}			
			return false;
		}
	}
	class Threading implements Runnable {
		/**
		 * Captures the handler field when the object is constructed on the UI thread, so a later
		 * showLoading call does not redirect this thread's replies.
		 */
		private final Handler lHandler = handler;

		public Threading() {
		}

		public void run() {
			String ls_bdaddress=null;
			try {
				// The address is URL-encoded as UTF-8. If encoding fails, the parameter becomes
				// the text "null".
				ls_bdaddress=URLEncoder.encode(LastPos, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			// x and y are sent as E6 integers (e.g. 121473701), not as degrees.
			String ls_params = "action=nearinfo&infotype=" + g_TitleType+ "&userid=" + ProApplication.getUserID() 
			        + "&officeid="+ProApplication.getOfficeID()+"&x="+lastLon+"&y="+lastLat+"&bdaddress="+ls_bdaddress;

			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			// An empty server message sends the array with code 0. A non-empty message is stored
			// and signalled with 101. A failed call sends 100.
			if (si1.getSuccess()) {
				if (si1.getMsgInfo().equals("")) {
					lHandler.obtainMessage(0, si1.getJsonArray()).sendToTarget();
				} else {
					g_MsgInfo = si1.getMsgInfo();
					lHandler.sendEmptyMessage(101);
				}
			} else {
				lHandler.sendEmptyMessage(100);
			}
		}
	}	
	
	//多点图
	class Threading1 implements Runnable {
		/**
		 * Runs the damage-point query off the UI thread and reports to the handler captured at
		 * construction, with code 0 and the array on success or 100 on failure.
		 */
		public String lMenuType;
		private final Handler lHandler = handler;

		public Threading1(String _MenuType) {			
			lMenuType = _MenuType;
		}

		public void run() {
			if (lMenuType.equals("getPPDamage")) {//请求同步多点图
				String ls_params = "action=getPPDamage";
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {					
					lHandler.obtainMessage(0, si1.getJsonArray()).sendToTarget();
				} else {
					lHandler.sendEmptyMessage(100);
				}
			}
		}		
	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);

		}

		/**
		 * Reports taps on the location marker as handled without doing anything.
		 */
		@Override
		protected boolean dispatchTap() {			
		  return true;
		}
	}
	/**
	 * 发送同步（0x10）多点信息		
	 */
	class send0x10Task implements Runnable {
		/**
		 * Sends a 0x10 push message for a uuid through Pusher, then starts OnlineService with CMD
		 * "TOAST" and a result text.
		 */
		private Context context;
		private String serverIp;
		private int port;
		private byte[] uuid;
		public send0x10Task(Context context, String serverIp, int port, byte[] uuid) {
			this.context = context;
			this.serverIp = serverIp;
			this.port = port;
			this.uuid = uuid;
		}
		
		/**
		 * 方法描述：发送同步（0x10）多点信息			
		 */
		public void run() {
			Pusher p = null;
			Intent srvIntent = new Intent(context,OnlineService.class);
			srvIntent.putExtra("CMD", "TOAST");
			try {
				// The third argument is the 5000 value passed to Pusher. Any exception is turned
				// into a failure text, and close errors are ignored.
				p = new Pusher(serverIp, port,5000);//发送同步（0x10）多点信息
				System.out.println(this.serverIp + "====pusher === " + this.port + "====" + this.uuid);
				boolean result = p.push0x10Message(this.uuid);
				if (result) {
					srvIntent.putExtra("TEXT", "通用信息发送成功");					
				} else {
					srvIntent.putExtra("TEXT", "发送失败！格式有误");
				}
			} catch (Exception e) {
				e.printStackTrace();
				srvIntent.putExtra("TEXT", "发送失败！" + e.getMessage());
			}finally{
				if(p != null){
					try{
						p.close();
					}catch(Exception e){}			
				}
			}
			// The service is started on success, on format failure and on exception alike, each
			// time with its own text.
			context.startService(srvIntent);
		}
	}
}
