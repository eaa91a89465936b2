/*
 * Shows a Baidu map centred on the device's location, draws a translucent circle around the first
 * fix, and scatters randomly generated road-damage markers around it; tapping a marker opens a
 * detail screen. onCreate wires up the map, a location client with one-second updates, the
 * overlays and a reverse-geocode search whose address results appear as toasts. Each location fix
 * updates the shared locData and redraws the location overlay. The first fix, or any fix while
 * following, pans the map, and only the first fix calls addDamages. Marker taps go through
 * MyOverlay, which reuses one button and popup; showCurPos, run from a timer through a main-thread
 * Handler, requests reverse geocoding once the map centre has stayed still.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import baidumap.util.BMapUtil;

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

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;

/**
 * 地图打开的页面设置
 */
public class Verify_Damage extends Activity {

	/**
	 * Application object holding the static map manager and the g_forceMove flag read by the
	 * location listener and the map listener.
	 */
	ProApplication app;
	// 定位图层
	locationOverlay myLocationOverlay = null;
	// 弹出泡泡图层
	private PopupOverlay pop = null;
	/**
	 * Single label reused for the "my location" bubble each time the location overlay is tapped.
	 */
	private TextView popupText = null;
	MapView mMapView = null;
	private MapController mMapController = null;
	Button requestLocButton = null;
	/**
	 * Set by requestLocClick and cleared after the next fix has panned the map.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * Cleared at the end of every location callback, so the damage markers are generated exactly
	 * once.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MyOverlay mOverlay = null;
	// 绘制图层
	private GraphicsOverlay graphicsOverlay = null;
	/**
	 * One button reused for every marker popup; each tap replaces its text and click listener.
	 */
	private Button button = null;
	/**
	 * Last tapped marker, read by the popup button and by the map-tap handler that restores its
	 * icon.
	 */
	public OverlayItem mCurItem = null;
	/**
	 * Tracks the map mode ("2D" or "3D") chosen by the satellite checkbox.
	 */
	public String g_curMap = "2D";

	// 第3步： 继承MKMapViewListener类,并实现其接口函数
	MKMapViewListener mMapListener = null;

	// 搜索模块，也可去掉地图模块独立使用
	MKSearch mSearch = null;

	public Button g_btn_bridgeinfo_title_back;

	// ////////////////////////////////////// 集成百度的myLocation 图层
	// ///////////////////////////////////////////////////

	LocationClient mLocClient;
	/**
	 * Latest fix in degrees, shared by the location listener, the location overlay and
	 * dispatchTap.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	// ///////////////////////////////////////

	int gi = 0;
	/**
	 * Map centre from the previous showCurPos tick, in microdegrees; the starting 0,0 makes the
	 * first tick count as a move.
	 */
	int lastLon = 0;
	int lastLat = 0;
	String LastPos = "";
	long lastTime = 0;// 上次显示的时间周期
	boolean needCalTime = true;// 是否需要重新计算时间
	boolean needSearch = true;// 是否需要重新查询当前经度纬度的地址信息
	/**
	 * When true, every location fix recentres the map on the device.
	 */
	boolean isFllowChecked = false;

	/**
	 * The map manager must exist and be initialised before setContentView inflates the MapView; it
	 * is stored statically and created only once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ProApplication) this.getApplication();
		if (ProApplication.mBMapManager == null) {
			ProApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			ProApplication.mBMapManager
					.init(new ProApplication.MyGeneralListener());
		}

		setContentView(R.layout.verify_damage);

		g_btn_bridgeinfo_title_back = (Button) this
				.findViewById(R.id.btn_bridgeinfo_title_back);

		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Verify_Damage.this.finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.mapView);

		mMapController = mMapView.getController();
		// Starts at zoom level 16 with the built-in zoom controls hidden.
		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);

		// 初始化Overlay
		initOverlay();
		// ////////////////////////////////////////////////////////////////////////////////// 以下开始启动定位
		button = new Button(this);
		popupText = new TextView(this);
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll yields latitude/longitude in degrees, which the listener multiplies by 1e6 to
		// build GeoPoints.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, so onReceiveLocation runs roughly once a second while the
		// client is running.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// ////////////////////////////////////////////////////////////////////////////////// 以上定位启动结束

		//创建一个批量处理所有经过区域的所有病害的线程并启动它
		Thread ThdShowDamages = new Thread(new ShowDamagesThread());
		ThdShowDamages.start();//使用start()方法启动线程，将导致线程所代表的内部对象调用 run() 方法

		// 第3-2步：然后在mapview 中添加这个监听器
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				// Ends a forced follow once the map finishes moving; while g_forceMove is true,
				// each fix pans the map.
				if (app.g_forceMove) {
					app.g_forceMove = false;
				}
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);

		mMapView.refresh();

		CheckBox chk3D = (CheckBox) this.findViewById(R.id.chk3D);

		chk3D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checked shows satellite imagery with white text; unchecked returns to the
				// standard map with black text.
				if (isChecked) {
					mMapView.setSatellite(true);
					g_curMap = "3D";
					chk3D.setTextColor(0xffffffff);
				} else {
					mMapView.setSatellite(false);
					g_curMap = "2D";
					chk3D.setTextColor(0xff000000);
				}
			}
		});

		// ///////////////////////////////////////////////////////////////////////////////
		// ///////////////////////////////// 搜索模块，也可去掉地图模块独立使用 ////////////////////////
		// ///////////////////////////////////////////////////////////////////////////////
		mSearch = new MKSearch();
		// Only successful reverse-geocode results (error 0, type 1) are used, shown as a long
		// toast; all other search callbacks do nothing.
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// 反地理编码结果（type 为 1）
				if (error == 0 && res.type == 1) {
					// res.strAddr 返回地址信息
					String strInfo = res.strAddr;
					Toast.makeText(Verify_Damage.this, strInfo,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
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
	}

	// //////////////////////////////////
	// 绘制线的方法
	public Graphic drawLine() {
		// Builds a red, 2-pixel horizontal line through the map centre, 1,000,000 microdegrees
		// (one degree) to each side; for example, a centre longitude of 116,400,000 gives
		// endpoints 117,400,000 and 115,400,000. The graphic is returned without being added to
		// any overlay.
		GeoPoint centerPoint = mMapView.getMapCenter();

		GeoPoint point1 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() + 1000000);
		GeoPoint point2 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() - 1000000);

		Graphic bline = null;
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = new GeoPoint[2];
		linePoints[0] = point1;
		linePoints[1] = point2;
		lineGeometry.setPolyLine(linePoints);
		// 设定样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;// 设置红色
		lineColor.green = 0; // 设置绿色
		lineColor.blue = 0; // 设置蓝色
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 2);
		// 生成Graphic对象
		bline = new Graphic(lineGeometry, lineSymbol);
		return bline;
	}

	// //////////////////////////////////////////////////////// 定位事件 开始
	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// Makes the next fix pan the map even after the first fix has passed.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(Verify_Damage.this, "正在定位……", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 初始化Overlay
	 */
	public void initOverlay() {
		// icon_marka is the overlay's default marker; the damage items set their own icons.
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_marka), mMapView);
		/**
		 * 1、创建GraphicsOverlay 2、向地图添加Overlay
		 */
		graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);

		/**
		 * 向地图添加自定义Overlay
		 */
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		/**
		 * 创建弹出泡泡图层
		 */
		PopupClickListener popListener = new PopupClickListener() {
			// Popup clicks are ignored here; the marker popup handles clicks through its button's
			// own listener.
			@Override
			public void onClickedPopup(int index) {
			}
		};
		pop = new PopupOverlay(mMapView, popListener);

	}

	@Override
	protected void onStop() {
		// Stops the ticks so showCurPos is not called while the activity is not visible.
		stopTimer();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Overlays, the timer and the location client are stopped before the map view is
		// destroyed, so no later callback refreshes a destroyed map.
		mMapView.getOverlays().clear();
		Log.i("xccj", "onDestroy is running");
		stopTimer();// 关闭上传车辆定位定时器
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
		// The map view saves and restores its own state alongside the activity's.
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
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, leaving locData unchanged.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = 0.0f;
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			try {
				// A null pointer from inside the map refresh is logged rather than allowed to end
				// the activity.
				if (mMapView != null)
					mMapView.refresh();
			} catch (NullPointerException e) {
				Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
			}
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			if (isRequest || isFirstLoc||app.g_forceMove||isFllowChecked) {
				// 移动地图到定位点

				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				// Only the manual-request flag is cleared here; g_forceMove and isFllowChecked
				// keep the map following until they are cleared elsewhere. The coordinate cast
				// truncates, so 39.9151234 degrees becomes 39,915,123.
				isRequest = false;
			}
			// 首次定位完成
			if (isFirstLoc) {
				// /////////////////////////////生成随机病害 开始
				addDamages(locData.longitude, locData.latitude);
				// /////////////////////////////生成随机病害 结束
			}
			// Cleared after the check above, so addDamages receives the first fix only.
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// 处理点击事件,弹出泡泡
			popupText.setBackgroundResource(R.drawable.popup);
			popupText.setText("我的位置");
			pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			// Returning true consumes the tap after showing the bubble.
			return true;
		}
	}

	private Timer gtimer;
	private TimerTask gtask;

	/**
	 * Creates the timer and task lazily and schedules the first tick after 1000 ms, then one every
	 * 500 ms. The TimerTask runs on the timer's own thread, so it only posts a message, and the
	 * Handler calls showCurPos on the thread that created it.
	 */
	private void startTimer() {
		if (gtimer == null) {
			gtimer = new Timer();

		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showCurPos();// 定时显示现在地址所处的位置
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
		if (gtimer != null && gtask != null)
			gtimer.schedule(gtask, 1000, 500);// 任务自定义
	}

	/**
	 * Cancels and nulls both objects, because a cancelled Timer or TimerTask cannot be scheduled
	 * again; startTimer then builds fresh ones.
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

	// ///////////////////////////////////////////////////
	/**
	 * 取得现在地图所在位置，并进行封装
	 */
	public void showCurPos() {
		// Runs a small state machine over the map centre. Example with 500 ms ticks: at tick T a
		// move is seen and the centre is stored; at T+500 the centre is unchanged, so lastTime
		// becomes T+500; at T+1500 the gap is 1000, which is not above 1000; at T+2000 the gap is
		// 1500, so reverseGeocode fires once. Any later move resets both flags.
		GeoPoint centerPoint = mMapView.getMapCenter();
		int li_curLat = centerPoint.getLatitudeE6();
		int li_curLon = centerPoint.getLongitudeE6();
		long long_curTime = new Date().getTime();// 返回1970-1-1到现在的毫秒数

		if (mSearch != null) {

			// Records when the centre was first found unchanged; needCalTime keeps this from
			// running again until the next move.
			if (needCalTime && li_curLat == lastLat && li_curLon == lastLon) {
				lastTime = long_curTime;
				needSearch = true;
				needCalTime = false;// 只进入一次
			}
			// Fires at most once per resting position, only after the centre has stayed still for
			// more than 1000 ms.
			if (needSearch && li_curLat == lastLat && li_curLon == lastLon
					&& (long_curTime - lastTime) > 1000) {
				Log.i("xccj", "开始重算位置...");
				mSearch.reverseGeocode(centerPoint);
				needSearch = false;
				needCalTime = false;// 只进入一次
			}
			// A moved centre re-arms both steps and becomes the new reference point.
			if (!(li_curLat == lastLat && li_curLon == lastLon)) {

				needCalTime = true;
				needSearch = true;
				lastLat = li_curLat;
				lastLon = li_curLon;
			}
		}

	}

	// ////////////////////////////////////////////////////////

	public void addCircle(double lon, double lat) {
		// Hands the blue circle for the given position to graphicsOverlay.
		graphicsOverlay.setData(drawCircle(lon, lat));

	}

	/**
	 * 随机生成病害数据的添加方法，其中初始的纬度要减去k0*10，经度要加上k1*10
	 * */
	public void addDamages(double lon, double lat) {
		// Adds 19 markers within about ±12,990 microdegrees of latitude and ±22,990 of longitude,
		// then 3 within ±2,990 of each, all titled "路面塌陷", with snippets key1–key19 and then
		// key1–key3 again. For example, k0 = 500 with a0 = 1 gives k0 = -500, so the marker sits
		// 5,000 microdegrees north of the fix.
		GeoPoint p1;
		OverlayItem item1;
		// 添加中心圆
		addCircle(lon, lat);
		// 第一类集群病害
		for (int i = 1; i < 20; i++) {
			Random ra = new Random();
			int a0 = ra.nextInt(2);
			int a1 = ra.nextInt(2);
			int k0 = ra.nextInt(1300);
			int k1 = ra.nextInt(2300);
			if (a0 > 0) {
				k0 = k0 * (-1);
			}
			if (a1 > 0) {
				k1 = k1 * (-1);
			}
			// The offset is scaled by 10, so nextInt(1300) gives steps of up to 12,990
			// microdegrees.
			p1 = new GeoPoint((int) (lat * 1E6) - k0 * 10, (int) (lon * 1E6)
					+ k1 * 10);
			item1 = new OverlayItem(p1, "路面塌陷", "key" + i);
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		// 第二类集群病害
		for (int i = 1; i < 4; i++) {
			Random ra = new Random();
			int a0 = ra.nextInt(2);
			int a1 = ra.nextInt(2);
			int k0 = ra.nextInt(300);
			int k1 = ra.nextInt(300);
			if (a0 > 0) {
				k0 = k0 * (-1);
			}
			if (a1 > 0) {
				k1 = k1 * (-1);
			}
			p1 = new GeoPoint((int) (lat * 1E6) - k0 * 10, (int) (lon * 1E6)
					+ k1 * 10);
			item1 = new OverlayItem(p1, "路面塌陷", "key" + i);
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		// One refresh after all markers are added draws them together.
		mMapView.refresh();
	}

	/**
	 * 绘制圆
	 */
	public Graphic drawCircle(double paLon, double paLat) {
		// Centres a circle of radius 400 on the given position; lat and lon are truncated to
		// microdegrees.
		double mLat = paLat;
		double mLon = paLon;
		int lat = (int) (mLat * 1e6);
		int lon = (int) (mLon * 1e6);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		// 构建圆形
		Geometry circleGeometry = new Geometry();
		// 设置圆中心点坐标和半径
		circleGeometry.setCircle(pt1, 400);

		// 设置圆形样式
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 0;
		circleColor.green = 0;
		circleColor.blue = 255;
		circleColor.alpha = 20;
		// The fill is blue with alpha 20 out of 255, so it is mostly transparent, and it has an
		// opaque blue outline 2 units wide.
		circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(2,
				circleSymbol.new Color(0XFF0000FF)));
		// 生成Graphic对象
		Graphic bCircle = new Graphic(circleGeometry, circleSymbol);
		return bCircle;
	}

	/**
	 * 定义地图上点的样式
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// A marker gets a popup only when both its title and snippet are non-empty. For
			// example, title "路面塌陷" and snippet "key3" give a button reading "核实 路面塌陷信息".
			OverlayItem item = getItem(index);
			mCurItem = item;
			// 当病害为负责代码的病害时才进行弹出
			if (mCurItem.getTitle().equals("")) {
				// 请写病害点击后的内容
			} else if (mCurItem.getSnippet().equals("")) {
			} else {
				button.setGravity(Gravity.CENTER_VERTICAL);
				Drawable img = getBaseContext().getResources().getDrawable(
						R.drawable.chevron_default);
				// The chevron is drawn 25×25 at the right end of the button.
				img.setBounds(0, 0, 25, 25);
				button.setCompoundDrawables(null, null, img, null);
				button.setBackgroundResource(R.drawable.popupnew);// 设置泡泡的背景
				button.setTextSize(18);
				button.setText("核实 " + item.getTitle() + "信息");
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The snippet and title are only logged; the intent passes just Type=tab5
						// to PPDeteiledInfo.
						String ls_BridgeID = mCurItem.getSnippet();
						String ls_BridgeName = mCurItem.getTitle();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Type", "tab5");
						intent.putExtras(bundle);
							Log.i("dlpp", ls_BridgeID + "," + ls_BridgeName);
							intent.setClass(Verify_Damage.this,
									PPDeteiledInfo.class);
							startActivity(intent);
						}
				});

				// The popup is anchored at the marker's point, offset by 60.
				pop.showPopup(button, item.getPoint(), 60);

				// Swaps in a highlight icon for the selected marker; onTap(GeoPoint, MapView) puts
				// icon_gcoding back.
				mCurItem.setMarker(getResources().getDrawable(
						R.drawable.nav_turn_via_1));
				mOverlay.updateItem(mCurItem);
				mMapView.refresh();
			}
			return true;
		}

		/**
		 * A tap on the map restores the last selected marker's normal icon and hides the popup;
		 * mCurItem keeps its value, and returning false leaves the tap to other handlers.
		 */
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				if (mCurItem != null) {
					// 重新读入原来的数据文件绘制到地图上
					mCurItem.setMarker(getResources().getDrawable(
							R.drawable.icon_gcoding));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
				pop.hidePop();
			}
			return false;
		}
	}


	// 动画加载完毕视图转换处理函数
	public static void setImageViewJB(final ImageView _ImageView) {
		// Fades the image from 20% to full opacity over 600 ms.
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}

	class ShowDamagesThread implements Runnable
	{

		public void run() {
		}

	}

}
