/*
 * Hosts a full-screen map on which the user pans to pick a point and confirms or cancels,
 * returning the chosen coordinates to the calling activity as a result. A location client feeds
 * device fixes into a location overlay, which can recenter the map. A 200 ms timer samples the map
 * center, and once the center has stayed still for over a second it requests a reverse geocode
 * whose address lands in LastPos. Nearby-POI results, fed back through the same search listener,
 * walk the keyword array ProApplication.g_arr_roundDiBiao one entry per result. The nearest hit is
 * then turned into a distance-and-direction note appended to the address in
 * ProApplication.g_lastPos.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import yys.dlpp.R;
import yys.dlpp.main.MyPoiOverlay;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.GPSPositioning;
import yys.dlpp.tools.MessageManager;

/**
 * Always finishes through setResult(RESULT_OK) with a "Refresh" extra; only the confirm and cancel
 * buttons also add "lon" and "lat" strings in degrees.
 */
public class MapCustom extends Activity {

	ProApplication app;

	// ***自定义地图定位
	// 定位相关
	LocationClient mLocClient;
	/**
	 * A single LocationData instance is overwritten by every fix and handed to the location
	 * overlay again each time.
	 */
	LocationData locData = null;// 定位数据

	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;// 定位图层

	private PopupOverlay pop = null;// 弹出泡泡图层，点击图标使用
	private TextView popupText = null;// 泡泡view

	// ****
	MapView mMapView = null; // 百度地图视图
	private MapController mMapController = null; // 百度地图控制器

	Button requestLocButton = null;// 定位请求按钮
	/**
	 * Set by requestLocClick and cleared after the next fix has moved the map once.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * The first fix always recenters the map, whatever the follow checkbox says.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MyOverlay mOverlay = null;// 自定义Overlay
	private Button button = null;

	/**
	 * Holds the last tapped marker so the map-tap handler can update it when the popup is hidden.
	 */
	public OverlayItem mCurItem = null; // 当前点击到的覆盖物
	/**
	 * Holds "2D" or "3D"; showLineTextToMap uses it to choose the coordinate text colour.
	 */
	public String g_curMap = "2D"; // 当前地图版本

	MKMapViewListener mMapListener = null;// 地图事件监听

	// 搜索
	MKSearch mSearch = null;

	// 上次经纬度计算次数
	int gi = 0;

	// 经纬度
	int lastLon = 0, lastLat = 0;

	// 上次经纬度所对应地理位置
	String LastPos = "";

	// 描述
	String miaoshu = "";

	// 上次操作时间
	long lastTime = 0;

	// 是否需要计算上次操作时间
	boolean needCalTime = true;
	// 是否需要再次搜索
	boolean needSearch = true;

	// 是否跟踪当前设备位置
	boolean isFllowChecked = false;
	/**
	 * Mirrors isFllowChecked; the map listener unticks it whenever the user finishes moving the
	 * map.
	 */
	CheckBox chkFollow;

	// 地址列表自定义mark
	PoiOverlay poiOverlay = null;
	// 传递值
	Bundle bundle = new Bundle();
	Intent intent = new Intent();

	// 存list 里面将存的是Map类型的量
	List ll_roundInfo = new ArrayList();
	/**
	 * Number of nearby-POI results received so far, used both as the count of finished keyword
	 * searches and as the index of the next keyword.
	 */
	int li_count = 0;
	/**
	 * onGetPoiResult declares its own local distance, so this field is not written there.
	 */
	int distance = 0; // 距离=地图经纬度到查询的经纬度的距离

	// GPS 定位
	public LocationManager g_locationmanager;
	/**
	 * Created in initGPSP; the confirm, cancel and back paths call CloseGPSPositioning on it, so
	 * initGPSP must have run before them.
	 */
	public GPSPositioning g_gps_positioning = null;

	private LinearLayout buttonLinearLayout;
	private RelativeLayout chkLinearLayout;
	private RelativeLayout chk3dLinearLayout;

	private ImageView imageView_Damage_Acquisite;
	/**
	 * Timer and task are recreated after each stopTimer, because a cancelled Timer cannot schedule
	 * again.
	 */
	private TimerTask gtask;
	private Timer gtimer;

	ConnectivityManager mConnectivity;

	private String g_TitleType;

	private ImageView img_Menu_ZDSG;

	// 线条是否显示
	private boolean lineVisibility = false;
	/**
	 * The visibility flags must be set before initObj runs, because initObj reads them once to
	 * hide layout rows.
	 */
	private boolean ButtonVisibility = false;
	private boolean checkBoxVisibility = false;
	private boolean check3DVisibility = false;

	// 判断线程
	boolean lb_TrueThread = true;

	/**
	 * The order matters: the flags come first, initMap creates mMapView before loadPositionToMap
	 * adds the location overlay to it, and initObj binds chkFollow, which the map listener later
	 * writes to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.gathermainmap);
		// 线条设置为显示
		setLineVisibility(true);
		setButtonVisibility(true);
		setCheckBoxVisibility(true);
		// 初始化地图
		initMap();
		// 加载百度地图定位
		loadPositionToMap();

		// 初始化对象
		initObj();
		// 初始化GPS配置
		initGPSP();

	}

	// 初始化对象
	public void initObj() {

		// 跟踪当前位置
		chkLinearLayout = (RelativeLayout) this
				.findViewById(R.id.chkLinearLayout);
		// onCreate sets the checkbox flag to true but leaves the 3D flag false, so with this
		// onCreate the follow row stays visible and the 3D row is set to GONE.
		if (!getCheckBoxVisibility()) {
			chkLinearLayout.setVisibility(View.GONE);
		}

		// 二,三维地图切换
		chk3dLinearLayout = (RelativeLayout) this
				.findViewById(R.id.chk3dLinearLayout);
		if (!getCheck3DVisibility()) {
			chk3dLinearLayout.setVisibility(View.GONE);
		}
		// 改为布局
		buttonLinearLayout = (LinearLayout) this
				.findViewById(R.id.buttonLinearLayout);
		if (!getButtonVisibility()) {
			buttonLinearLayout.setVisibility(View.GONE);
		}
		// 改为布局
		final RelativeLayout layout_mapChange = (RelativeLayout) this
				.findViewById(R.id.layout_mapChange);
		final RelativeLayout layout_gather = (RelativeLayout) this
				.findViewById(R.id.layout_gather);
		
		LinearLayout content1row = (LinearLayout) this
				.findViewById(R.id.content1row); 
		LinearLayout content2row = (LinearLayout) this
				.findViewById(R.id.content2row); 
		
		ImageView imgMapChange = (ImageView) this.findViewById(R.id.imgmapchange); 
		ImageView imgGather = (ImageView) this.findViewById(R.id.imggather); 
		TextView txtMapChange = (TextView) this.findViewById(R.id.txtmapchange); 
		TextView txtGather = (TextView) this.findViewById(R.id.txtgather); 

		chkFollow = (CheckBox) this.findViewById(R.id.chkFollow);
		// Starts the checkbox from the field so the UI and the tracking flag agree from the start.
		chkFollow.setChecked(isFllowChecked);

		final CheckBox chk3d = (CheckBox) this.findViewById(R.id.chk_3D);
		imageView_Damage_Acquisite = (ImageView) this
				.findViewById(R.id.img_Road_Damage_Acquisite);
		img_Menu_ZDSG = (ImageView) this.findViewById(R.id.img_Menu_ZDSG);
		
		// Two content rows are hidden and the remaining two entries are relabelled as confirm
		// ("确定") and cancel ("取消").
		content1row.setVisibility(View.GONE);
		content2row.setVisibility(View.GONE);
		imgMapChange.setImageResource(R.drawable.icon_ok1);
		txtMapChange.setText("确定");
		imgGather.setImageResource(R.drawable.title_menu_bhg1);
		txtGather.setText("取消");
		
		// Confirm highlights its own row and copies LastPos into the shared address only when that
		// is still empty. This keeps any longer text already built by the POI chain, then returns
		// with Refresh "true".
		layout_mapChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_gather.setBackgroundColor(Color.argb(238,17,17,17));
				layout_mapChange.setBackgroundColor(Color.argb(204,17,17,17));
				
				if (ProApplication.g_lastPos.equals(""))
					ProApplication.g_lastPos = LastPos;
				ExitInputDamage("true");
			}
		});

		// The cancel handler is attached to the text label rather than the whole row, so only taps
		// on the label close the screen.
		txtGather.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_mapChange.setBackgroundColor(Color.argb(238,17,17,17));
				layout_gather.setBackgroundColor(Color.argb(204,17,17,17));
				
				ExitInputDamage("false");
			}
		});

		chkFollow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The location listener reads this flag on every fix; while it is true, each new
				// fix pulls the map to the device.
				isFllowChecked = isChecked;
			}
		});
		// 二,三维地图切换
		chk3d.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

				// Checked switches to satellite imagery and sets g_curMap to "3D", so the next
				// crosshair redraw uses yellow text; the checkbox text colour is flipped to stay
				// readable.
				if (isChecked) {
					mMapView.setSatellite(true);
					g_curMap = "3D";
					chk3d.setTextColor(Color.WHITE);

				} else {
					mMapView.setSatellite(false);
					g_curMap = "2D";
					chk3d.setTextColor(Color.BLACK);
				}

			}
		});
	}

	// 加载地图
	public void loadPositionToMap() {

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start() so that no fix is delivered without a handler.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span asks the client for a fix roughly every second rather than a single
		// one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// Adds the compass to the location overlay that was just attached to the map.
		myLocationOverlay.enableCompass();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves both the overlay and the map position untouched.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);

			// The refresh is guarded because fixes can arrive while the map view is unavailable; a
			// NullPointerException is only logged.
			try {
				// 更新图层数据执行刷新后生效
				if (mMapView != null)
					mMapView.refresh();

			} catch (NullPointerException e) {
				Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
			}

			// Recenters on a manual request, the first fix, a forced move or follow mode. Degrees
			// become microdegrees, e.g. latitude 31.2304 gives 31230400.
			if (isRequest || isFirstLoc || app.g_forceMove
					|| isFllowChecked) {
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
			}

			// Cleared after every fix, so only the very first one recenters unconditionally.
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 定位点样式
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);

		}

		/**
		 * Returning true consumes taps on the location marker with no other action.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * Relies on the built-in ZoomControls being child 2 of the map view; the cast fails if the
	 * child order differs.
	 */
	public void zoomControls() {
		mMapView.setBuiltInZoomControls(true);
		// 实现自己的思路的就是获得它默认的那个ZoomControls,然后修改它的布局参数
		ZoomControls mZoomControls = (ZoomControls) mMapView.getChildAt(2);
		// Adds 70 px of bottom padding to lift the controls away from the bottom edge.
		mZoomControls.setPadding(0, 0, 0, 70);
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		// The BMapManager lives on the application object and is created only once, then reused by
		// later instances of this screen.
		app = (ProApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new ProApplication.MyGeneralListener());
		}

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapView.getController().setZoom(18);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);
		// 初始化图层管理器
		initOverlay();
		// One button is created here and reused as the popup view for every marker tap.
		button = new Button(this);
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				// 地图移动完成时触发
				showLineTextToMap();
				// A finished user move clears the forced-move and follow flags and unticks the
				// checkbox, so tracking stops until the user ticks it again.
				app.g_forceMove = false; // 标识地图移动是自动跟踪，还是拖动进行跟踪
				isFllowChecked = false;
				chkFollow.setChecked(isFllowChecked);
			}

			@Override
			public void onMapAnimationFinish() {
				// 地图完成带动画的操作（如: animationTo()）后，此回调被触发
				showLineTextToMap();
			}

			@Override
			public void onClickMapPoi(MapPoi poi) {

			}

			@Override
			public void onMapLoadFinish() {
				showLineTextToMap();
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
		};
		mMapView.regMapViewListener(app.mBMapManager, mMapListener);

		mMapView.refresh();

		// 搜索地址
		mSearch = new MKSearch();
		// The same listener serves both the reverse geocode started by showCurPos and the nearby
		// searches started by searchPio.
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A failed lookup clears LastPos, so confirming afterwards has no address to fall
				// back on.
				if (error != 0) {
					MessageManager.showMsg(MapCustom.this,"地理位置获取失败!");
					System.out.println("onGetAddrResult=========");
					LastPos = "";
				} else if (res.type == 1) { // 经纬度转换成地址
					// Only results of type 1 update LastPos, and the address is also shown in a
					// toast.
					String strInfo = res.strAddr;
					Toast.makeText(MapCustom.this, strInfo, Toast.LENGTH_LONG)
							.show();
					LastPos = strInfo;
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
				System.out.println("onGetBusDetailResult=========");
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
				System.out.println("onGetDrivingRouteResult=========");
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// When LastPos contains the character 号, it is published as-is and no nearby
				// landmark is looked up or appended.
				if (LastPos.lastIndexOf("号") > -1) {
					ProApplication.g_lastPos =LastPos;
				} else {
					MessageManager.showMsg(MapCustom.this,"正在获取附近标注物信息.....");
					// 错误号可参考MKEvent中的定义
					if (error != 0 || res == null) {
						// An error or a null result ends the chain with the bare address.
						System.out.println("LastPos========");
						ProApplication.g_lastPos =LastPos;

					} else {
						// 保证res有数据

						if (res.getCurrentNumPois() > 0) {
							poiOverlay = new MyPoiOverlay(MapCustom.this,
									mMapView, mSearch);
							poiOverlay.setData(res.getAllPoi());
							
							// Distance in metres from the last sampled map center to the first POI
							// of this result; GeoPoint takes latitude first.
							GeoPoint start_point = new GeoPoint(lastLat,	lastLon);
							MKPoiInfo mkpInfo =  res.getAllPoi().get(0);
							GeoPoint end_point = mkpInfo.pt;
							int distance = (int) DistanceUtil.getDistance(
										start_point,end_point);
							
							// One entry per keyword result holds the distance, the point and the
							// POI, to be compared once every keyword has answered.
							Map lm_roundPoint = new HashMap();
							lm_roundPoint.put("distance", distance);
							lm_roundPoint.put("end_point", end_point);
							lm_roundPoint.put("mkpInfo", mkpInfo);
							
							ll_roundInfo.add(lm_roundPoint);
							
							// Once li_count reaches the keyword array length, e.g. the third
							// result with three keywords, the collected entries are compared.
							li_count++;
							if (li_count >= ProApplication.g_arr_roundDiBiao.length) {
								MessageManager.showMsg(MapCustom.this,"正在获取附近标注物信息.....");
								System.out.println(String.valueOf(li_count) + "次33333");
							
									GeoPoint gp = null;
									MKPoiInfo mkPinInfo = null;// 结束点的名称
									// Collects every stored distance and sorts it ascending, so
									// element 0 is the smallest; e.g. 120, 45, 300 sorts to 45,
									// 120, 300.
									List ll_tem = new ArrayList();	
									String ls_name;
									String fangxiang = "";
									int li_distance = 0;
									Map lm_tem = new HashMap();
									for (int i = 0; i < ll_roundInfo.size(); i++) {
										lm_tem = (Map) ll_roundInfo.get(i);
										ll_tem.add(Integer.parseInt(lm_tem.get("distance").toString()));
									}
									
									Collections.sort(ll_tem);
									
									// 取距离最近的标注物
									li_distance = Integer.parseInt(ll_tem.get(0).toString());
									// Every entry matching the minimum overwrites gp and
									// mkPinInfo, so on a tie the last matching entry wins.
									for (int i = 0; i < ll_roundInfo.size(); i++) {
										int li_dstans = Integer.parseInt(((Map) ll_roundInfo
												.get(i))
												.get("distance").toString());
										if (li_distance == li_dstans) {
											gp = (GeoPoint) ((Map) ll_roundInfo
													.get(i)).get("end_point");
											mkPinInfo = (MKPoiInfo) ((Map) ll_roundInfo
													.get(i)).get("mkpInfo");
										}

									}
									ls_name = mkPinInfo.name;
									fangxiang = "";
									// b and c are the center's offsets from the POI in degrees:
									// positive b means the center lies east of it, positive c
									// means north.
									double b = (lastLon
											- gp.getLongitudeE6()) / 1e6;
									double c = (lastLat
											- gp.getLatitudeE6()) / 1e6;
									// Example: center 121.2910/31.0740 and POI 121.2900/31.0737
									// give b=0.001 and c=0.0003, which picks "东北方向" (northeast).
									// Exact-axis cases are tested only after every quadrant range,
									// and if nothing matches the direction stays empty.
									if (b > 0 && b < 180 && c > 0 && c < 180) {
										fangxiang = "东北方向";
									} else if (b > 0 && b < 180 && c > -360
											&& c < -180) {
										fangxiang = "东北方向";
									} else if (b < 0 && b > -180 && c > 0
											&& c < 180) {
										fangxiang = "西北方向";
									} else if (b > 180 && b < 360 && c > 0
											&& c < 180) {
										fangxiang = "西北方向";
									} else if (b > 0 && b < 180 && c > -180
											&& c < 0) {
										fangxiang = "东南方向";
									} else if (b > -360 && b < -180 && c > -180
											&& c < 0) {
										fangxiang = "东南方向";
									} else if (b > -180 && b < 0 && c > -180
											&& c < 0) {
										fangxiang = "西南方向";
									} else if (b > 180 && b < 360 && c > -180
											&& c < 0) {
										fangxiang = "西南方向";
									} else if (b == 0 && c > 0) {
										fangxiang = "正北方向";
									} else if (b == 0 && c < 0) {
										fangxiang = "正南方向";
									} else if (c == 0 && b > 0) {
										fangxiang = "正东方向";
									} else if (c == 0 && b < 0) {
										fangxiang = "正西方向";
									}
									// Builds a suffix "(" + POI name + direction + distance +
									// "米处)", which is appended to the address.
									miaoshu = "(" + ls_name + fangxiang
											+ String.valueOf(li_distance) + "米处)";
									LastPos.lastIndexOf("号");
									ProApplication.g_lastPos =LastPos + miaoshu;
																										
							}else {
							
							// Before every keyword has answered, an address already containing 号
							// ends the chain; otherwise the next keyword, indexed by li_count, is
							// searched around the last center within ProApplication.g_distance.
							if(LastPos.lastIndexOf("号") > -1)
							{
								ProApplication.g_lastPos =LastPos;
								
							}else
							{
								MessageManager.showMsg(MapCustom.this,"正在获取附近标注物信息.....");
								//根据经纬度进行查找
								searchPio(
										ProApplication.g_arr_roundDiBiao[li_count],
										new GeoPoint(lastLat, lastLon),ProApplication.g_distance);
							}
							}

						} else {
							// A result with no POIs ends the chain with the bare address.
							ProApplication.g_lastPos =LastPos;
						}
					}
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				System.out.println("onGetShareUrlResult=========");
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				System.out.println("onGetSuggestionResult=========");
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {
				System.out.println("onGetTransitRouteResult=========");
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
				System.out.println("onGetWalkingRouteResult=========");
			}
		});

	}

	// 检查GPS状态
	public void openGPS() {
		// 判断GPS模块是否开启，如果没有则开启
		if (!g_gps_positioning.getGPSState()) {
			// When GPS is off the user is sent to the system location settings; otherwise
			// positioning starts directly.
			Toast toast = Toast.makeText(this, "请开启GPS导航...",
					1000);
			toast.show();

			// 转到手机设置界面，用户设置GPS
			openGPSParameterSettings();
		} else {
			// 开启GPS
			g_gps_positioning.StartGPSPositioning();
		}
	}

	// 获取位置管理器
	public void initGPSP() {
		// 获取位置管理器
		g_locationmanager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 实例化GPS定位对象
		g_gps_positioning = new GPSPositioning(g_locationmanager);
	}

	// 转到GPS配置界面
	public void openGPSParameterSettings() {
		// Opens the system location-source settings screen with request code 0.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	/**
	 * Repeats initGPSP and replaces g_gps_positioning with a new instance over the same location
	 * service.
	 */
	public void load() {
		// 获取位置管理
		g_locationmanager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 实例化GPS定位对象
		g_gps_positioning = new GPSPositioning(g_locationmanager);
	}

	/**
	 * 在地图上画一条线
	 */
	public Graphic drawLine() {
		GeoPoint centerPoint = mMapView.getMapCenter();

		GeoPoint point1 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() + 1000000);
		GeoPoint point2 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() - 1000000);

		Geometry lineGeometry = new Geometry();

		GeoPoint[] linePoints = new GeoPoint[2];
		linePoints[0] = point1;
		linePoints[1] = point2;

		lineGeometry.setPolyLine(linePoints);

		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 2);

		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// The flag makes the next fix recenter the map even when follow mode is off.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(MapCustom.this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 图层事件响应类
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// Shows a popup button titled after the tapped item, 60 units above its point, and
			// swaps the item's marker for a highlight icon.
			OverlayItem item = getItem(index);
			mCurItem = item;
			button.setGravity(Gravity.CENTER_VERTICAL);
			Drawable img = getBaseContext().getResources().getDrawable(
					R.drawable.chevron_default);// 获得图片文件
			img.setBounds(0, 0, 25, 25);// 为图片文件设置位置和大小
			button.setCompoundDrawables(null, null, img, null);// 设置文字右边图片
			button.setBackgroundResource(R.drawable.popupnew);
			button.setTextSize(18);
			button.setText("查看" + item.getTitle() + "信息");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			pop.showPopup(button, item.getPoint(), 60);
			// updateItem and refresh are both needed before the new marker shows on the map.
			mCurItem.setMarker(getResources().getDrawable(
					R.drawable.nav_turn_via_1));
			mOverlay.updateItem(mCurItem);
			mMapView.refresh();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// 点击地图时隐藏泡泡
			try {
				// A tap on empty map hides the popup and returns false, leaving the tap
				// unconsumed; the highlighted marker itself is not swapped back here.
				if (pop != null) {
					if (mCurItem != null) {
						mOverlay.updateItem(mCurItem);
						mMapView.refresh();
					}
					pop.hidePop();
				}
			} catch (Exception ex) {
				Log.w("xccj", "error in onTap" + ex.toString());
			}
			return false;
		}
	}

	/**
	 * 添加图标到地图上
	 */
	public void initOverlay() {

		// Every added item uses this default marker unless it sets its own.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		
		mMapView.getOverlays().add(mOverlay);
		// 执行刷新使生效
		mMapView.refresh();
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {

			}
		};
		// The popup overlay is bound to this map view and used by onTap to show the marker button.
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * 地图生命周期相关事件 开始
	 */

	protected void onPause() {
		// The center-polling timer is stopped before the map view is paused, so no tick reads a
		// paused map.
		this.stopTimer();
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mMapView.onPause();
		super.onPause();
	}

	protected void onResume() {
		/**
		 * MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		mMapView.onResume();
		// onResume also follows onCreate, so polling starts every time the screen becomes visible
		// and stops in onPause.
		this.startTimer();
		super.onResume();
	}

	protected void onStop() {
		this.stopTimer();
		super.onStop();
	}

	protected void onDestroy() {
		// Teardown order: remove overlays, stop polling, stop the location client, then destroy
		// the map view last, after everything that still uses it.
		mMapView.getOverlays().clear();// 去掉屏幕上增加的所有标签
		Log.i("xccj", "onDestroy is running");
		this.stopTimer();
		if (mLocClient != null) {
			mLocClient.stop();
			Log.i("xccj", "mLocClient is stopping");
		}
		/**
		 * MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves its own state alongside the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 地图生命周期相关事件 结束
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true with no items added.
		return true;
	}

	/**
	 * Draws a screen-sized transparent bitmap holding a red crosshair and the center coordinates,
	 * then sets it as the background of mainLinearLayout. It is redrawn after every map move,
	 * animation and load, and does nothing when the line flag is false.
	 */
	public void showLineTextToMap() {
		if (getLineVisibility()) {
			LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
			Paint paint = new Paint();
			paint.setStrokeWidth(2); // 线的宽度
			paint.setColor(Color.RED); // 线的颜色
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; // 屏幕的宽高
			int height = dm.heightPixels;
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Clears the new bitmap to fully transparent so only the crosshair and text cover the
			// map.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 背景色透明
			canvas.drawLine(0, height / 2, width, height / 2, paint);
			canvas.drawLine(width / 2, 0, width / 2, height, paint);

			paint.setTextAlign(Align.LEFT);
			paint.setTextSize(23);

			// 2维地图 深灰色字体
			if (g_curMap.equals("2D")) {
				paint.setColor(Color.DKGRAY);
			} else {
				paint.setColor(Color.YELLOW);
			}

			// Refreshes first so getMapCenter reflects the latest move; e.g. latitudeE6 31073702
			// is drawn as "31.073702".
			mMapView.refresh();
			GeoPoint centerPoint = mMapView.getMapCenter();
			String ls_lat = String.valueOf(centerPoint.getLatitudeE6() / 1e6);
			String ls_lon = String.valueOf(centerPoint.getLongitudeE6() / 1e6);

			// Latitude is drawn 116 px from the right edge just above the horizontal line, and
			// longitude just right of the vertical line near the top.
			canvas.drawText(ls_lat, 0, ls_lat.length(), width - 116,
					(height / 2) - 5, paint);
			canvas.drawText(ls_lon, 0, ls_lon.length(), (width / 2) + 5, 24,
					paint);
			Drawable drawable = new BitmapDrawable(bitmap);
			mainlayout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 启动地址搜索相关功能
	 * 
	 * @param searchKey
	 * @param pt
	 * @param distance
	 */

	public void searchPio(String searchKey, GeoPoint pt, int distance) {
		// The previous POI overlay is removed before each search, which only starts when an active
		// network is reported; otherwise a toast is shown.
		MessageManager.showMsg(MapCustom.this,"正在获取附近标注物信息.....");
		mConnectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoinfo = mConnectivity.getActiveNetworkInfo();
		mMapView.getOverlays().remove(poiOverlay);
		poiOverlay = null;

		// 网络是否打开
		if (networkInfoinfo != null) {

			MessageManager.showMsg(MapCustom.this,"正在获取附近标注物信息.....");
			mSearch.poiSearchNearBy(searchKey, pt, distance);

		} else {
			Toast.makeText(this, "无法连接网络,请确保网络畅通！",
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 每200毫秒得到地图的经纬度
	 */
	private void startTimer() {

		// The Handler is created here on the calling thread, so each timer tick posts to it and
		// showCurPos runs on the UI thread rather than the timer thread.
		if (gtimer == null) {
			gtimer = new Timer();
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showCurPos();
			}
		};

		if (gtask == null) {
			gtask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}

		// The first tick comes after 1000 ms, then one every 200 ms.
		if (gtimer != null && gtask != null)
			gtimer.schedule(gtask, 1000, 200);

	}

	/**
	 * Both are cancelled and nulled so the next startTimer builds fresh ones.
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
	 * 显示当前位置
	 */
	public void showCurPos() {
		// Samples the map center each tick. The first unchanged tick records the time, and a later
		// unchanged tick more than 1000 ms after that starts one reverse geocode. E.g. with a stop
		// at t=0, the time is recorded at t=200 and the geocode fires around t=1400.
		GeoPoint centerPoint = mMapView.getMapCenter();
		final int li_curLat = centerPoint.getLatitudeE6();
		final int li_curLon = centerPoint.getLongitudeE6();
		long long_curTime = (new Date()).getTime();

		if (mSearch != null) {

			// 地图停止移动时记录时间
			if (needCalTime && li_curLat == lastLat && li_curLon == lastLon) {
				lastTime = long_curTime;
				needSearch = true;
				needCalTime = false;
			}

			// 停止超过1秒钟后再次更新地理位置
			if (needSearch && li_curLat == lastLat && li_curLon == lastLon
					&& (long_curTime - lastTime > 1000)) {
				Log.i("xccj", "开始重算位置...");
				mSearch.reverseGeocode(centerPoint); // 根据经纬度得到地理名称
				needSearch = false;
				needCalTime = false;
			}

			// Any movement resets both flags and stores the new center, so a geocode waits until
			// the map is still again.
			if (li_curLat != lastLat || li_curLon != lastLon) {
				needCalTime = true;
				needSearch = true;
				lastLat = li_curLat;
				lastLon = li_curLon;
			}
		}
	}

	/**
	 * 在地图上添加随机的测试标注
	 */
	public void addDamages(JSONArray paJsonArray) {
		// Scatters 999 markers south-east of a fixed base point, each offset by 0 to 9990
		// microdegrees (under 0.01 degree) in each axis, then refreshes once after all are added.
		float lat = 31.073702f;
		float lon = 121.290420f;

		for (int i = 1; i < 1000; i++) {
			Random ra = new Random();
			int k1 = ra.nextInt(1000);
			int k2 = ra.nextInt(1000);
			Log.i("xccj", "i=" + i + ",k1=" + k1 + ",k2=" + k2);
			GeoPoint p1 = new GeoPoint((int) (lat * 1e6) - k1 * 10,(int) (lon * 1e6) + k2 * 10);
			OverlayItem item1 = new OverlayItem(p1, "测试的桥" + i, "ddd");
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		mMapView.refresh();
	}

	public static void setImageViewJB(ImageView _ImageView) {

		// Fades the image from 20% to full opacity over 600 ms.
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}

	/**
	 * 关闭相关页面之后，并把给予需要填写的信息
	 * */
	private void ExitInputDamage(String _IsTrue) {
		
		
		// Returns the last sampled center, not a fresh read; e.g. lastLon 121290420 becomes
		// "121.29042" in the lon extra.
		double tempLon = lastLon / 1e6;
		double tempLat = lastLat / 1e6;
		g_gps_positioning.CloseGPSPositioning();
		Intent intent = new Intent();
		intent.putExtra("Refresh", _IsTrue);
		intent.putExtra("lon", tempLon + "");
		intent.putExtra("lat", tempLat + "");
		setResult(RESULT_OK, intent);
		finish();

	}

	// 点击返回按钮
	public void onBackPressed() {
		// Back closes GPS and returns Refresh "false" with no coordinates.
		g_gps_positioning.CloseGPSPositioning();
		Intent intent = new Intent();
		intent.putExtra("Refresh", "false");
		setResult(RESULT_OK, intent);
		finish();

	}

	// 经纬度在屏幕中心点位置显示与否，true 为显示，false为不显示
	public boolean getLineVisibility() {
		// When false, showLineTextToMap draws nothing.
		return lineVisibility;
	}

	public void setLineVisibility(boolean lineVisibility) {
		this.lineVisibility = lineVisibility;
	}

	// 标记显示与否，true 为显示，false为不显示
	public boolean getButtonVisibility() {
		return ButtonVisibility;
	}

	public void setButtonVisibility(boolean buttonVisibility) {
		ButtonVisibility = buttonVisibility;
	}

	// checkBox 是否跟踪位置 是否显示
	public boolean getCheckBoxVisibility() {
		return checkBoxVisibility;
	}

	public void setCheckBoxVisibility(boolean checkBoxVisibility) {
		this.checkBoxVisibility = checkBoxVisibility;
	}

	// checkBox 3D 切换
	public boolean getCheck3DVisibility() {
		return check3DVisibility;
	}

	public void setCheck3DVisibility(boolean checkBoxVisibility) {
		this.check3DVisibility = checkBoxVisibility;
	}

}
