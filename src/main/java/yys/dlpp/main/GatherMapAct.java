/*
 * Shows a Baidu map centred on the device's position, plots damage records fetched from the
 * server, and starts a new report for the map centre under the red crosshair. A LocationClient
 * feeds fixes into the location overlay. A 500 ms timer watches the map centre and, once it has
 * stayed still for more than a second, reverse-geocodes it into LastPos. Tapping the gather panel
 * sends lastLon, lastLat and LastPos to the server, which returns nearby objects; one match opens
 * Input_DamageMC directly, while several go through Search_Road first. The shared fields handler,
 * dialog, bundle and intent are reused across these steps, so each step must assign them before
 * the next one reads them.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.business.Input_DamageMC;
import yys.dlpp.business.PPDeteiledInfo;
import yys.dlpp.business.Search_Road;
import yys.dlpp.business.ServiceInteractions;
import yys.dlpp.tools.GPSPositioning;
import yys.dlpp.tools.MessageManager;

public class GatherMapAct extends Activity {

	ProApplication app;

	/**
	 * Shared by both showLoading overloads; whichever ran last owns it, and its handler cancels it
	 * when the server answers.
	 */
	private ProgressDialog dialog; // 等待信息框
	/**
	 * Reassigned by each showLoading overload before its worker starts; Threading and Threading1
	 * copy it when constructed, so a running worker keeps posting to the handler that was current
	 * at that moment.
	 */
	private Handler handler; // 处理返回信息
	/**
	 * Last server result: nearby-object rows after a gather request, or damage rows after the
	 * initial load, overwritten by whichever answer arrives last.
	 */
	private JSONArray g_jsonArray;// 返回数据
	private String g_MsgInfo;
	/**
	 * These g_Obj_ arrays are parallel, one slot per server row, so the single index Search_Road
	 * returns picks the matching entry from each.
	 */
	private String[] g_Obj_Name; // 道路名称 (桥梁名/隧道名)
	private String[] g_Obj_ShowName; // 道路名称 (桥梁名/隧道名)
	private String[] g_Obj_ID; // 道路ID(桥梁ID/隧道ID)
	private String[] g_Obj_Lat; // Lat
	private String[] g_Obj_Lon; // Lon
	private String[] g_Obj_Code; // 编码
	private String[] g_Obj_RSMeasure; // 起始桩号
	private String[] g_Obj_REMeasure; // 结束桩号
	private String[] g_Obj_BTypeCode; // 桥梁类型

	/**
	 * Details of the chosen object, copied from the g_Obj_ arrays by the handler or
	 * onActivityResult and packed into the bundle by setIntentParameter.
	 */
	private String g_Name = "";// 名称 (道路/桥梁/隧道)
	private String g_Code = "";// 编码 (道路/桥梁/隧道)
	private String g_ID = ""; // ID
	private String g_RSMeasure = "";// 起始桩号
	private String g_REMeasure = "";// 结束桩号
	/**
	 * getListData sets this to the NUM of the last row parsed, not of the chosen row.
	 */
	private String g_NUM = "";// 编号

	/**
	 * Copied from app.g_DamType; the values "1" to "4" choose the infotype sent to the server, the
	 * JSON keys getListData reads and the bundle keys setIntentParameter sets.
	 */
	private String g_TitleType;
	private String ls_TitleType;

	private boolean handlerIsTrue;

	/**
	 * Marker drawable resource id, 0 until first set. addDamages writes it for each row and stores
	 * it as the fourth snippet field; onTap(int) reads it back so that onTap(GeoPoint) can restore
	 * the tapped item's marker.
	 */
	private Integer g_id = 0;

	ConnectivityManager mConnectivity;

	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;

	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用
	private TextView popupText = null;// 泡泡view

	MapView mMapView = null;
	private MapController mMapController = null;
	LocationClient mLocClient;

	// UI相关
	Button requestLocButton = null;
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	private MyOverlay mOverlay = null;// 覆盖物
	private Button button = null;// 点击气泡pop显示的按钮
	public OverlayItem mCurItem = null;// 点击获得的item
	/**
	 * Either "2D" or "3D"; the map-change panel toggles it and showLineTextToMap reads it to pick
	 * the text colour.
	 */
	public String g_curMap = "2D";// 当前地图类型

	MKMapViewListener mMapListener = null;
	MKSearch mSearch = null;// 搜索模块，也可去掉地图模块独立使用

	int gi = 0;// 计数器

	/**
	 * Map centre in E6 microdegrees as last seen by showCurPos; the gather request, the bundle's X
	 * and Y, and POI distances all use these rather than the GPS fix.
	 */
	int lastLon = 0;
	int lastLat = 0;
	/**
	 * Address from the last successful reverse geocode, or empty after a failed one; it becomes
	 * DamageLocation and the bdaddress request parameter.
	 */
	String LastPos = "";
	String miaoshu = "";

	/**
	 * Debounce state for showCurPos: needCalTime asks for the time the centre stopped moving to be
	 * stamped, and needSearch allows one reverse geocode per resting position.
	 */
	long lastTime = 0l;
	boolean needCalTime = true;
	boolean needSearch = true;
	/**
	 * Mirrors the follow checkbox; while true, every location fix recenters the map.
	 */
	boolean isFllowChecked = true;

	PoiOverlay poiOverlay = null;
	private Timer gtimer;// 系统时钟控制对象
	private TimerTask gtask;// 系统时钟响应 任务

	Bundle bundle = new Bundle();
	Intent intent = new Intent();
	/**
	 * One map per POI search result, holding distance, end_point and mkpInfo, with li_count
	 * counting them; setIntentParameter clears both.
	 */
	List ll_roundInfo = new ArrayList();// 附近标注物的数据信息
	int li_count = 0;
	int distance = 0;
	public GPSPositioning g_gps_positioning = null;// GPS定位
	public LocationManager g_locationmanager;// 位置管理服务
	/**
	 * Cleared when a key dismisses the gather progress dialog, so that dialog's handler ignores a
	 * server answer that arrives later.
	 */
	boolean lb_TrueThread = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK manager is kept on the application object, so it is created only on the first
		// launch, before setContentView inflates the MapView, and reused on later launches.
		app = (ProApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new ProApplication.MyGeneralListener());
		}

		// getIntentParameter, called next, reads app, so app must already be assigned; it fills
		// g_TitleType, which every later gather step tests.
		setContentView(R.layout.gathermap);
		// 获取接受信息
		getIntentParameter();

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();

		mMapView.getController().setZoom(18);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// Relies on the built-in zoom controls being the map view's third child; the cast throws
		// if that child is something else. The padding lifts the controls 70 pixels from the
		// bottom.
		ZoomControls zoomControls = (ZoomControls) mMapView.getChildAt(2);
		zoomControls.setPadding(0, 0, 0, 70);

		initOverlay();

		// One button is reused as the popup content for every marker tap.
		button = new Button(this);

		/* 初始化百度定位 */
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		// Requests a fix about every 1000 ms, in BD09 latitude and longitude, the coordinate type
		// set just above.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// The listener updates this same locData object on every fix and passes it to setData
		// again.
		myLocationOverlay = new locationOverlay(mMapView);

		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();

		Thread showDamagesThread = new Thread(new ShowDamagesThread());
		showDamagesThread.start();

		// The end of every move, animation or load redraws the crosshair and its coordinate text;
		// a finished move also clears app.g_forceMove, so later fixes recenter only when another
		// flag asks for it.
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

			/**
			 * 地图加载完成回调函数
			 */
			@Override
			public void onMapLoadFinish() {
				showLineTextToMap();
			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}
		};
		// 注册地图移动时间监听事件
		mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);
		mMapView.refresh();

		// 2D/3D地图
		final RelativeLayout layout_mapChange = (RelativeLayout) findViewById(R.id.layout_mapChange);
		// 采集上报
		final RelativeLayout layout_gather = (RelativeLayout) findViewById(R.id.layout_gather);

		// 2D/3D地图按钮
		final ImageView imgMapChange = (ImageView) findViewById(R.id.imgmapchange);
		// 采集上报按钮
		final ImageView imgGather = (ImageView) findViewById(R.id.imggather);
		final TextView txtMapChange = (TextView) findViewById(R.id.txtmapchange);
		final TextView view = (TextView) findViewById(R.id.txtgather);
		final CheckBox chkFollow = (CheckBox) findViewById(R.id.chkFollow);

		// Toggles between the normal and the satellite map; the checkbox text turns white over
		// satellite imagery and black over the normal map, and the crosshair is redrawn with the
		// matching text colour.
		layout_mapChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_mapChange.setBackgroundColor(Color.argb(238, 17, 17, 17));
				layout_gather.setBackgroundColor(Color.argb(204, 17, 17, 17));
				imgMapChange.setImageResource(R.drawable.map45color);
				imgGather.setImageResource(R.drawable.gather45);
				if (g_curMap.equals("2D")) {
					mMapView.setSatellite(true);
					g_curMap = "3D";
					showLineTextToMap();
					chkFollow.setTextColor(Color.WHITE);
					txtMapChange.setText("航片");
				} else {
					mMapView.setSatellite(false);
					g_curMap = "2D";
					showLineTextToMap();
					chkFollow.setTextColor(Color.BLACK);
					txtMapChange.setText("二维");
				}
			}
		});

		chkFollow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				isFllowChecked = isChecked;
			}
		});

		// Highlights the gather panel and starts the nearby-object request; the server's answer
		// decides whether Input_DamageMC opens directly or Search_Road is shown first.
		layout_gather.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 参数选择框
				layout_gather.setBackgroundColor(Color.argb(238, 17, 17, 17));
				layout_mapChange.setBackgroundColor(Color.argb(204, 17, 17, 17));
				imgMapChange.setImageResource(R.drawable.map45);
				imgGather.setImageResource(R.drawable.gather45color);

				showLoading();
			}
		});

		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			// 在此处理详情页结果
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			// 在此处理百度反编码的结果
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Result of the reverseGeocode call in showCurPos. An error clears LastPos so the
				// previous address is not reused; only results of type 1 update LastPos and are
				// shown as a toast.
				if (error != 0) {
					MessageManager.showMsg(GatherMapAct.this, "地理位置获取失败!");
					System.out.println("onGetAddrResult=========");
					LastPos = "";
				} else {
					if (res.type == 1) {
						String strInfo = res.strAddr;
						Toast.makeText(GatherMapAct.this, strInfo,
								Toast.LENGTH_LONG).show();
						LastPos = strInfo;
					}
				}
			}

			// 在此处理公交换乘页结果
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				System.out.println("onGetBusDetailResult=========");
			}

			// 在此处理驾车结果
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				System.out.println("onGetDrivingRouteResult=========");
			}

			// 在此处理POI搜索结果
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

				// An address containing 号, the house-number marker, is treated as precise enough,
				// so the landmark search is skipped and the report form opens with the address
				// alone.
				if (LastPos.lastIndexOf("号") > -1) {
					// 具体位置
					openInputDamageMC(LastPos);
				} else {
					MessageManager.showMsg(GatherMapAct.this,
							"正在获取附近标注物信息.....");
					// A search error, a null result or an empty result ends the chain and opens
					// the form with the bare address, without using any landmarks collected so
					// far.
					if (error == 0 && res != null) {
						if (res.getCurrentNumPois() > 0) {

							poiOverlay = new MyPoiOverlay(GatherMapAct.this,
									mMapView, mSearch);
							poiOverlay.setData(res.getAllPoi());
							// *********第一步********/
							// 获取当前的百度地图坐标
							GeoPoint start_point = new GeoPoint(lastLat,
									lastLon);

							// 获取标注物体的百度地图坐标，这里以第一个标注物为例
							MKPoiInfo mkpInfo = res.getAllPoi()
									.get(0);
							GeoPoint end_point = mkpInfo.pt;

							// Straight-line distance in metres from the map centre to the first
							// POI of this result, truncated to int; only that first POI is kept
							// for each keyword.
							int distance = (int) DistanceUtil.getDistance(
									start_point, end_point);

							// 把扑捉到的标注物信息放入集合里
							Map lm_roundPoint = new HashMap();
							lm_roundPoint.put("distance", distance);
							lm_roundPoint.put("end_point", end_point);
							lm_roundPoint.put("mkpInfo", mkpInfo);
							ll_roundInfo.add(lm_roundPoint);

							li_count++;
							// ************第二步***********/

							// 达到了最大扑捉次数，找出最合适的标注物
							if (li_count >= ProApplication.g_arr_roundDiBiao.length) {
								MessageManager.showMsg(GatherMapAct.this,
										"正在获取附近标注物信息.....");
								System.out.println(li_count + "次33333");

								GeoPoint gp = null;
								MKPoiInfo mkPinInfo = null;

								// 第一步，比较这些距离，找出最短距离的标注物，
								List ll_tem = new ArrayList();
								Map lm_tem = new HashMap();

								for (int i = 0; i < ll_roundInfo.size(); i++) {
									lm_tem = (Map) ll_roundInfo.get(i);
									ll_tem.add(Integer.parseInt(lm_tem.get(
											"distance").toString()));
								}

								Collections.sort(ll_tem); // 按从小到大排序
								int li_distance = Integer.parseInt(ll_tem.get(0)
										.toString());

								// 在集合中找出最短距离的那个中图
								for (int i = 0; i < ll_roundInfo.size(); i++) {

									int li_dstans = Integer
											.parseInt(((Map) ll_roundInfo
													.get(i)).get("distance")
													.toString());

									if (li_distance == li_dstans) {

										gp = (GeoPoint) (((Map) ll_roundInfo
												.get(i)).get("end_point"));

										mkPinInfo = (MKPoiInfo) (((Map) ll_roundInfo
												.get(i)).get("mkpInfo"));

									}

								}

								String ls_name = mkPinInfo.name;

								// b and c are longitude and latitude differences, current point
								// minus landmark, in degrees. A positive b places
								// the current point east of the landmark and a positive c places
								// it north, so the label reads as a direction from the landmark.
								double b = (lastLon - gp.getLongitudeE6()) / 1e6;
								double c = (lastLat - gp.getLatitudeE6()) / 1e6;
								String fangxiang = "";

								// Example: centre 31.075000, 121.292000 and landmark 31.074000,
								// 121.291000 give b = 0.001 and c = 0.001, so the first branch
								// yields 东北方向; when both are zero no branch matches and fangxiang
								// stays empty.
								if (((b > 0 && b < 180) && (c > 0 && c < 180))
										|| (b > 0 && b < 180)
										&& (c > -360 && c < -180)) {
									fangxiang = "东北方向";
								} else if (((b < 0 && b > -180) && (c > 0 && c < 180))
										|| (b > 180 && b < 360)
										&& (c > 0 && c < 180)) {
									fangxiang = "西北方向";
								} else if (((b > 0 && b < 180) && (c > -180 && c < 0))
										|| ((b > -360 && b < -180) && (c > -180
												&& c < 0))) {
									fangxiang = "东南方向";
								} else if (((b > -180 && b < 0) && (c > -180 && c < 0))
										|| (b > 180 && b < 360)
										&& (c > -180 && c < 0)) {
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

								// With landmark name X, direction 东北方向 and 45 m this reads
								// (X东北方向45米处), which is appended to LastPos.
								miaoshu = "(" + ls_name + fangxiang
										+ String.valueOf(li_distance) + "米处)";

								// 弹出输入框
								openInputDamageMC(LastPos + miaoshu);
								return;

							}

							if (LastPos.lastIndexOf("号") > -1) {
								// 具体位置
								openInputDamageMC(LastPos);
							} else {
								// 扑捉下一次

								MessageManager.showMsg(GatherMapAct.this,
										"正在获取附近标注物信息.....");
								// Fewer results than keywords so far, so the next keyword is
								// searched around the same centre; li_count doubles as that
								// keyword's index.
								searchPio(
										ProApplication.g_arr_roundDiBiao[li_count],
										new GeoPoint(lastLat, lastLon)
												, ProApplication.g_distance);
							}
						} else {// 百度地图没有搜索结果

							// 采集
							openInputDamageMC(LastPos);
						}
					} else {

						System.out.println("LastPos========");
						// 采集
						openInputDamageMC(LastPos);
					}
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				System.out.println("onGetShareUrlResult=========");
			}

			// 在此处理联想结果
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				System.out.println("onGetSuggestionResult=========");
			}

			// 在此处理换乘路线
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				System.out.println("onGetTransitRouteResult=========");
			}

			// 在此处理步行路线
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				System.out.println("onGetWalkingRouteResult=========");
			}
		});

		// 加载信息
		initDamages();

		// GPSP定位初始化
		initGPSP();
		// Must follow initGPSP, which creates the g_gps_positioning that openGPS,
		// onActivityResult, onBackPressed and ExitInputDamage dereference.
		openGPS();
	}

	/**
	 * 打开GPS定位
	 */
	public void openGPS() {
		// With GPS off, the settings screen opens under request code 0 and onActivityResult checks
		// again on return, reopening settings until GPS is on.
		if (!g_gps_positioning.getGPSState()) {
			Toast.makeText(this, "请开启GPS导航...", 1000).show();
			openGPSParameterSettings();
		} else {
			g_gps_positioning.StartGPSPositioning();
		}
	}

	/**
	 * 初始化获取定位数据
	 */
	public void initGPSP() {
		g_locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		g_gps_positioning = new GPSPositioning(g_locationmanager);
	}

	/**
	 * GPS参数设置
	 */
	public void openGPSParameterSettings() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	/**
	 * 划直线
	 */
	public Graphic drawLine() {
		// 先获得地图中间位置，以中间位置点为起始点划线
		GeoPoint centerPoint = mMapView.getMapCenter();
		// Endpoints are the centre moved 1000000 E6 units, one degree of longitude, east and west:
		// a centre at longitude 121290420 gives 122290420 and 120290420 at the same latitude.
		GeoPoint point1 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() + 1000000);
		GeoPoint point2 = new GeoPoint(centerPoint.getLatitudeE6(),
				centerPoint.getLongitudeE6() - 1000000);
		// 构建线
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = new GeoPoint[2];
		linePoints[0] = point1;
		linePoints[1] = point2;
		lineGeometry.setPolyLine(linePoints);
		// 设定样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0; // 设定颜色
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
		// Makes the next fix recenter the map once even when follow is off; the listener clears
		// the flag after animating.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化标注图层
	 */
	public void initOverlay() {

		// Markers added later by addDamages go into this overlay; the popup is created here once
		// and reused by MyOverlay's tap handlers.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		mMapView.getOverlays().add(mOverlay); // 将图层添加到地图控件中
		mMapView.refresh();

		// 创建popupclick监听对象 给弹出图层设置点击监听事件
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {

			}
		};
		pop = new PopupOverlay(mMapView, popListener);

	}

	@Override
	protected void onPause() {
		// Stopping the timer here and restarting it in onResume limits reverse geocoding to while
		// the screen is visible; stopTimer nulls both objects because a cancelled Timer cannot be
		// scheduled again.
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
		mMapView.getOverlays().clear();
		Log.i("xccj", "onDestroy is running");
		// After onPause and onStop this does nothing, since stopTimer nulls whatever it cancels.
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
		return true;
	}

	public class locationOverlay extends MyLocationOverlay { // 继承自MyLocationOverlay

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true consumes taps on the own-location marker.
		 */
		@Override
		protected boolean dispatchTap() { // 这里监听点击事件

			return true; // 结束
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// These are BD09 degrees because of the coordinate type set in onCreate; further down
			// they are scaled by 1e6 and truncated into a GeoPoint.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 刷新显示当前位置
			myLocationOverlay.setData(locData);

			try {

				if (mMapView != null) {
					mMapView.refresh();
				}
			} catch (NullPointerException e) {
				Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
			}

			// 移动到当前位置
			if (isRequest || isFirstLoc || app.g_forceMove || isFllowChecked) {
				// 移动地图到当前地点
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
				isRequest = false;

			}
			// Cleared after every fix, so only the first fix recenters on its own; isRequest is
			// cleared after one animation, while app.g_forceMove stays set until onMapMoveFinish
			// clears it.
			isFirstLoc = false;

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * 在地图上绘制中心十字线及中心点经纬度
	 */
	public void showLineTextToMap() {
		// Draws a screen-sized transparent bitmap with a red crosshair through the display centre
		// plus the map centre's coordinates, and sets it as the background of mainLinearLayout. A
		// new bitmap is built on every call.
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		Paint paint = new Paint();
		paint.setStrokeWidth(2);// 线宽
		paint.setColor(Color.RED);// 画笔颜色
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawLine(0, height / 2, width, height / 2, paint);
		canvas.drawLine(width / 2, 0, width / 2, height, paint);

		paint.setTextAlign(Align.LEFT);// 设置文字布局
		paint.setTextSize(23);// 字体大小
		if (g_curMap.equals("2D")) {
			paint.setColor(Color.DKGRAY);// 字颜色
		} else {
			paint.setColor(Color.YELLOW);// 字颜色
		}
		// 绘制字符串 y轴 显示上边不全
		mMapView.refresh();
		GeoPoint centerPoint = mMapView.getMapCenter();
		// Latitude is drawn just above the horizontal line near the right edge and longitude just
		// right of the vertical line near the top; a centre latitude of 31073702 E6 becomes the
		// text 31.073702.
		String ls_lat = String.valueOf(centerPoint.getLatitudeE6() / 1e6);
		String ls_lon = String.valueOf(centerPoint.getLongitudeE6() / 1e6);
		canvas.drawText(ls_lat, 0, ls_lat.length(), width - 116, height / 2
				- 5, paint);
		canvas.drawText(ls_lon, 0, ls_lon.length(), width / 2 + 5, 24, paint);
		Drawable drawable = new BitmapDrawable(bitmap);
		mainlayout.setBackgroundDrawable(drawable);

	}

	/**
	 * 在地图上搜索指定位置附近的东西
	 * 
	 * @param searchKey
	 *            关键字
	 * @param pt
	 *            中心点
	 * @param distance
	 *            搜索半径
	 */
	public void searchPio(String searchKey, GeoPoint pt, int distance) {
		MessageManager.showMsg(this, "正在获取附近标注物信息.....");

		// The previous POI overlay is removed and its reference dropped before searching; with no
		// active network the search is skipped with a toast, so onGetPoiResult is not called and
		// the landmark chain stops.
		mConnectivity = (ConnectivityManager) this
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoinfo = mConnectivity.getActiveNetworkInfo();
		// 在搜索之前把老图层消除
		mMapView.getOverlays().remove(poiOverlay);
		poiOverlay = null;

		if (networkInfoinfo != null) {
			MessageManager.showMsg(GatherMapAct.this, "正在获取附近标注物信息.....");

			mSearch.poiSearchNearBy(searchKey, pt, distance);
		} else {
			Toast.makeText(GatherMapAct.this, "无法连接网络,请确保网络畅通！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The Handler is created on the calling thread, the UI thread when called from onResume, so
	 * showCurPos runs there even though the TimerTask runs on the timer's own thread. The first
	 * tick comes after 1 s, then one every 500 ms.
	 */
	private void startTimer() {
		if (gtimer == null) {
			gtimer = new Timer();
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) { // process incoming messages here
				super.handleMessage(msg);
				// 显示当前位置
				showCurPos();
			}
		};

		// A TimerTask can be scheduled only once, so a new one is created only after stopTimer has
		// discarded the old one.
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

		if ((gtimer != null) && (gtask != null))
			gtimer.schedule(gtask, 1000, 500);
	}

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
	 * Debounces the reverse geocode. A tick that sees a new centre stores it and sets both flags;
	 * the next unchanged tick stamps lastTime; later unchanged ticks geocode once more than 1000
	 * ms have passed. With 500 ms ticks: change seen at t=0, stamp at 500, differences of 500 and
	 * 1000 fail, geocode at 2000. Any further move starts this over.
	 */
	public void showCurPos() {
		GeoPoint centerPoint = mMapView.getMapCenter();
		int li_curLat = centerPoint.getLatitudeE6();
		int li_curLon = centerPoint.getLongitudeE6();
		long long_curTime = new Date().getTime();

		if (mSearch != null) {
			if (needCalTime && (li_curLat == lastLat) && (li_curLon == lastLon)) {
				lastTime = long_curTime;
				needSearch = true;
				needCalTime = false;
			}
			if (needSearch && (li_curLat == lastLat) && (li_curLon == lastLon)
					&& ((long_curTime - lastTime) > 1000)) {
				Log.i("xccj", "开始重算位置...");
				mSearch.reverseGeocode(centerPoint);
				needSearch = false;
				needCalTime = false;
			}
			if ((li_curLat != lastLat) || (li_curLon != lastLon)) {
				needCalTime = true;
				needSearch = true;
				lastLat = li_curLat;
				lastLon = li_curLon;
			}
		}
	}

	public void addDamages(JSONArray paJsonArray) {
		float lat = 31.073702f;// 31.073702,121.290420
		float lon = 121.290420f;
		for (int i = 1; i < 1000; i++) {
			Random ra = new Random();
			int k1 = ra.nextInt(1000);
			int k2 = ra.nextInt(1000);
			Log.i("xccj", "i=" + i + ",k1=" + k1 + ",k2=" + k2);
			GeoPoint p1 = new GeoPoint((int) (lat * 1e6) - k1 * 10,
					(int) (lon * 1e6) + k2 * 10);
			OverlayItem item1 = new OverlayItem(p1, "测试的桥" + i, "ddd");
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1);
		}
		mMapView.refresh();
	}

	class ShowDamagesThread implements Runnable {
		public void run() {
		}

	}

	// 获取页面传递过来的参数
	private void getIntentParameter() {
		// 接收 (采集-主界面)传递参数
		g_TitleType = app.g_DamType;
	}

	// 跳转时传递参数
	private void setIntentParameter() {

		// Converts the E6 centre to degree strings for X and Y, so lastLon 121290420 becomes
		// "121.29042", resets the landmark state, fills the bundle for the current type and opens
		// the form. bundle and intent are fields, so keys put for an earlier report stay in them
		// unless overwritten.
		double tempLon = (double) lastLon / 1e6;
		double tempLat = (double) lastLat / 1e6;
		li_count = 0;
		ll_roundInfo.clear(); // 圈圈数据
		// 道路
		if (g_TitleType.equals("1")) {
			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("RSMeasure", g_RSMeasure);
			bundle.putString("REMeasure", g_REMeasure);
			bundle.putString("DamageLocation", LastPos);
			bundle.putString("ID", "");
			bundle.putString("X", String.valueOf(tempLon));
			bundle.putString("Y", String.valueOf(tempLat));
		} else if (g_TitleType.equals("2")) {
			bundle.putString("TitleType", g_TitleType);
			// Bridges send a fixed BridgeTypeCode of 02.
			bundle.putString("BridgeTypeCode", "02");
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("DamageLocation", LastPos);
			bundle.putString("ID", "");
			bundle.putString("X", String.valueOf(tempLon));
			bundle.putString("Y", String.valueOf(tempLat));

		} else if (g_TitleType.equals("3")) {
			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("DamageLocation", LastPos);
			bundle.putString("ID", "");
			bundle.putString("X", String.valueOf(tempLon));
			bundle.putString("Y", String.valueOf(tempLat));
		} else if (g_TitleType.equals("4")) {
			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("RSMeasure", g_RSMeasure);
			bundle.putString("REMeasure", g_REMeasure);
			bundle.putString("DamageLocation", LastPos);
			bundle.putString("ID", "");
			bundle.putString("X", String.valueOf(tempLon));
			bundle.putString("Y", String.valueOf(tempLat));

		}
		openInputDamageMC(LastPos);
	}

	/********************* Map Povit Start ***************************************/
	// 主界面
	public void showLoading() {
		// The dialog cannot be cancelled, but any key press dismisses it and clears lb_TrueThread,
		// which makes the handler below drop the server's answer.
		dialog = ProgressDialog.show(this, "   信息提示...", "正在为您匹配最新数据 ......",
				true, false);// 可以点类似返回键之类取消菊花转圈
		lb_TrueThread = true;

		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				lb_TrueThread = false;

				return false;
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (lb_TrueThread == true) {
					switch (msg.what) {
					case 0:

						// Exactly one real row reports directly with that row. The placeholder row
						// from an empty answer fails the ID check and, having length 1, reaches
						// the not-found message. Two or more rows go to Search_Road.
						g_jsonArray = (JSONArray) msg.obj;
						getListData();// 获取单位长度数据

						if (!g_Obj_ID[0].equals("0") && g_Obj_Name.length == 1) {
							// 直接上报
							g_Name = g_Obj_ShowName[0];
							g_ID = g_Obj_ID[0];
							g_Code = g_Obj_Code[0];

							setIntentParameter();
						} else if (g_Obj_Name.length > 1) {// 无法确定附近道路信息显示选择框
							showSelectForm();
						} else
							// 未找到信息
						{
							if (g_TitleType.equals("1"))
								MessageManager.showMsg(GatherMapAct.this,
										"未获取到采集道路信息");
							if (g_TitleType.equals("2"))
								MessageManager.showMsg(GatherMapAct.this,
										"未找到采集桥梁信息");
							if (g_TitleType.equals("3"))
								MessageManager.showMsg(GatherMapAct.this,
										"未找到采集涵洞信息");
							if (g_TitleType.equals("4"))
								MessageManager.showMsg(GatherMapAct.this,
										"未获取到采集道路信息");
						}
						dialog.cancel();
						break;
					case 100:
						MessageManager.showMsg(GatherMapAct.this,
								"数据更新失败，请确保网络正常！");
						dialog.cancel();
						break;
					// The server succeeded but returned a message; the worker stored it in
					// g_MsgInfo before posting, so it is ready to show here.
					case 101:
						dialog.cancel();
						// 提示框
						new AlertDialog.Builder(GatherMapAct.this)
								.setTitle("数据提示信息")//
								.setMessage(g_MsgInfo)//
								.setPositiveButton("确定", null).show();
						break;
					}
				}
			}
		};

		new Thread(new Threading() {
		}).start();
	}

	// 显示搜索结果
	public void showSelectForm() {
		if (g_Obj_Name.length > 0) {
			openSearchRoad();
		} else {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}

	// 跳转到道路选择页面
	public void openSearchRoad() {
		// Passes the names and measures; Search_Road answers under request code 2 with the chosen
		// index as RoadNum, which onActivityResult uses to index the g_Obj_ arrays.
		Bundle bundle = new Bundle();
		bundle.putStringArray("RoadName", g_Obj_Name);
		bundle.putStringArray("RoadSM", g_Obj_RSMeasure);
		bundle.putStringArray("RoadEM", g_Obj_REMeasure);

		Intent intent_SearchRoadInfo = new Intent(this, Search_Road.class);
		intent_SearchRoadInfo.putExtras(bundle);
		startActivityForResult(intent_SearchRoadInfo, 2);
	}

	// 返回结果
	class Threading implements Runnable {
		/**
		 * Copied when the object is constructed, so showLoading must assign handler before
		 * creating this worker; this fixes which handler the worker reports to.
		 */
		private final Handler lHandler = handler;

		public Threading() {
		}

		public void run() {
			// Runs on a worker thread and only posts results; the UI changes happen in the
			// handler. If encoding fails, ls_bdaddress stays null and the literal text null is
			// sent.
			String ls_bdaddress = null;
			try {
				ls_bdaddress = URLEncoder.encode(LastPos, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// x and y carry the raw E6 integers of the map centre, such as x=121290420, not
			// degrees.
			String ls_params = "action=nearinfo&infotype=" + g_TitleType
					+ "&userid=" + ProApplication.getUserID() + "&officeid="
					+ ProApplication.getOfficeID()
					+ "&x=" + lastLon + "&y=" +lastLat+"&bdaddress="+ls_bdaddress;

			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			// Success with an empty message posts the rows as what 0; success with a message posts
			// 101; failure posts 100.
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

	// 解析返回的数据
	public boolean getListData() {
		// Fills the parallel arrays from g_jsonArray. An empty array yields a single placeholder
		// with ID "0", and only the ID and Name arrays are allocated then. A missing key raises a
		// JSON error, which is shown as a message and makes this return false with the arrays
		// partly filled.
		boolean lb_true = true;
		JSONObject jso = new JSONObject();
		try {
			if (g_jsonArray.length() < 1) {
				g_Obj_ID = new String[1];
				g_Obj_Name = new String[1];
				g_Obj_ID[0] = "0";
				g_Obj_Name[0] = "未找到相关数据";
			} else {
				g_Obj_ID = new String[g_jsonArray.length()];
				g_Obj_Name = new String[g_jsonArray.length()];
				g_Obj_ShowName = new String[g_jsonArray.length()];
				g_Obj_Code = new String[g_jsonArray.length()];
				g_Obj_RSMeasure = new String[g_jsonArray.length()];
				g_Obj_REMeasure = new String[g_jsonArray.length()];
				g_Obj_BTypeCode = new String[g_jsonArray.length()];

				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					g_Obj_ID[i] = jso.getString("ID");
					g_Obj_Code[i] = jso.getString("CODE");
					g_NUM = (jso.getString("NUM"));

					// 道路
					if (g_TitleType.equals("1")) {
						/* 地级判断分为两种 一种是显示道路名其他信息，一种是只显示道路名 */
						if (ProApplication.getCityAreaType().equals("S")) {
							// For area type S the name carries the start and end measures, as in
							// Road(0,1200), and the measure arrays are filled; for other area
							// types they stay null for type 1.
							g_Obj_Name[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_ShowName[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_RSMeasure[i] = (jso.getString("RSMeasure"));
							g_Obj_REMeasure[i] = (jso.getString("REMeasure"));
						} else {
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName");
						}
					}
					// 桥梁
					if (g_TitleType.equals("2")) {
						g_Obj_Name[i] = jso.getString("BridgeName");
						g_Obj_ShowName[i] = jso.getString("BridgeName");
						g_Obj_BTypeCode[i] = jso.getString("BridgeTypeCode");
					}
					// 涵洞
					if (g_TitleType.equals("3")) {
						g_Obj_Name[i] = jso.getString("TunnelName");
						g_Obj_ShowName[i] = jso.getString("TunnelName");
					}
					// Type 4 reads its measures from RSName and REName rather than RSMeasure and
					// REMeasure, in both area types.
					if (g_TitleType.equals("4")) {

						/* 地级判断分为两种 一种是显示道路名其他信息，一种是只显示道路名 */
						if (ProApplication.getCityAreaType().equals("S")) {
							g_Obj_Name[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_ShowName[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_RSMeasure[i] = (jso.getString("RSName"));
							g_Obj_REMeasure[i] = (jso.getString("REName"));
						} else {
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName");
							g_Obj_RSMeasure[i] = (jso.getString("RSName"));
							g_Obj_REMeasure[i] = (jso.getString("REName"));
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in showSelectForm:" + ex.toString());
			MessageManager.showMsg(this, "数据加载失败!" + ex.toString());
			lb_true = false;
		}
		return lb_true;
	}

	// Activity 回调
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request 0 returns from GPS settings, 1 from Input_DamageMC or PPDeteiledInfo, and 2 from
		// Search_Road. Any exception, such as an out-of-range RoadNum or a missing Refresh extra,
		// is caught and ignored.
		try {
			switch (requestCode) {
			case 0:
				if (!g_gps_positioning.getGPSState()) {
					Toast.makeText(this, "请开启GPS导航...", 1000).show();
					openGPSParameterSettings();
				} else {
					g_gps_positioning.StartGPSPositioning();
					Toast.makeText(this, "打开GPS...", 1000).show();
				}
				break;
			case 1:
				if (data != null) {
					String ls_Refresh = data.getExtras().getString("Refresh");
					if (ls_Refresh.equals("true")) {
						// A report or detail screen that answers Refresh "true" closes this screen
						// too, passing "true" on to the caller.
						ExitInputDamage(ls_Refresh);
					}
				}
				break;
			case 2:
				if (data != null) {
					String ls_Refresh = data.getExtras().getString("Refresh");
					int li_RoadNum = data.getExtras().getInt("RoadNum");
					if (ls_Refresh.equals("true")) {
						// 赋值推荐道路信息
						g_Name = g_Obj_ShowName[li_RoadNum];
						g_ID = g_Obj_ID[li_RoadNum];
						g_Code = g_Obj_Code[li_RoadNum];
						g_RSMeasure = g_Obj_RSMeasure[li_RoadNum];
						g_REMeasure = g_Obj_REMeasure[li_RoadNum];
						setIntentParameter();
					}
				}
				break;
			}
		} catch (Exception ex) {
		}

	}

	// 事件处理
	private void ExitInputDamage(String _IsTrue) {
		// Stops GPS positioning before finishing, as onBackPressed does; the caller gets RESULT_OK
		// in both cases, and Refresh says whether to reload.
		g_gps_positioning.CloseGPSPositioning();
		Intent intent = new Intent();
		intent.putExtra("Refresh", _IsTrue);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Back always returns Refresh "false".
	 */
	public void onBackPressed() {
		g_gps_positioning.CloseGPSPositioning();
		Intent intent = new Intent();
		intent.putExtra("Refresh", "false");
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/********************* Map Povit End ***************************************/

	/********************* 点(标注点、气泡) Povit Start ***************************************/
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);

		}

		// 处理图层点击事件
		@Override
		public boolean onTap(int index) {
			// Snippets built by addDamages have the form ID;NAME;STATUS;markerId. Items with an
			// empty title or snippet are consumed without a popup. The fourth field goes into g_id
			// so that onTap(GeoPoint) can later restore this item's normal marker after it is
			// swapped for the highlighted one.
			OverlayItem item = getItem(index);
			mCurItem = item;
			if (mCurItem.getTitle().equals("")
					| mCurItem.getSnippet().equals("")) {
				return true;
			}

			String resInfo = mCurItem.getSnippet();
			String facType = resInfo.split(";")[3];
			g_id = Integer.parseInt(facType);// 赋值

			button.setGravity(Gravity.CENTER_VERTICAL);
			Drawable img = getBaseContext().getResources().getDrawable(
					R.drawable.chevron_default);
			img.setBounds(0, 0, 25, 25);
			button.setCompoundDrawables(null, null, img, null);
			button.setBackgroundResource(R.drawable.popupnew);
			button.setTextSize(18);
			button.setText("查看" + item.getTitle() + "信息");

			// Opens PPDeteiledInfo with the first three snippet fields under request code 1, so a
			// Refresh "true" answer finishes this screen through ExitInputDamage.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String resInfo = mCurItem.getSnippet();
					Log.e("xccj", "resInfo=" + resInfo);
					String ls_damageID = resInfo.split(";")[0];
					String ls_Name = resInfo.split(";")[1];
					String ls_damStatus = resInfo.split(";")[2];

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("DamageID", ls_damageID);
					bundle.putString("DamageName", ls_Name);
					bundle.putString("DamageState", ls_damStatus);
					bundle.putString("Type", "tab4");
					intent.putExtras(bundle);
					intent.setClass(GatherMapAct.this, PPDeteiledInfo.class);

					startActivityForResult(intent, 1);
				}
			});
			// The popup is anchored 60 pixels above the item's point.
			pop.showPopup(button, item.getPoint(), 60);
			mCurItem.setMarker(getResources().getDrawable(
					R.drawable.nav_turn_via_1));
			mOverlay.updateItem(mCurItem);
			mMapView.refresh();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map outside a marker gives the last tapped item the marker whose id is
			// in g_id and hides the popup; returning false leaves the tap unconsumed.
			try {
				if (pop != null) {
					if (mCurItem != null) {
						mCurItem.setMarker(getResources().getDrawable(
								g_id.intValue()));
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
	 * Starts the damage load; when the gather flow calls showLoading() later, it replaces this
	 * handler.
	 */
	public void initDamages() {
		showLoading("loadDamages");
	}

	// 最新数据显示
	class Threading1 implements Runnable {
		public String lMenuType;
		private final Handler lHandler = handler;

		public Threading1(String _MenuType) {
			lMenuType = _MenuType;
		}

		public void run() {

			// 更新视图 数据量小直接获取最新数据
			if (lMenuType.equals("loadDamages")) {
				// Only the loadDamages menu type sends a request; it fetches all damage records
				// for the user's office.
				String ls_params = "action=getPPDamage&officeId="
						+ ProApplication.getOfficeID();
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {
					lHandler.obtainMessage(0, si1.getJsonArray()).sendToTarget();
				} else {
					Log.i("xccj", "no data return !");
					lHandler.sendEmptyMessage(100);
				}
			}

		}

	}

	public void showLoading(String MenuType) {
		// Any key press dismisses this dialog, but unlike showLoading() there is no flag here, so
		// an answer that arrives later is still drawn.
		dialog = ProgressDialog.show(this, "   信息提示...", "数据加载中，请稍后......",
				true, false);// 可以点类似返回键之类取消菊花转圈

		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				return false;
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					g_jsonArray = (JSONArray) msg.obj;
					LoadDamage();
					dialog.cancel();
					break;
				case 100:
					dialog.cancel();
					MessageManager.showMsg(GatherMapAct.this,
							"网络获取失败,正在重新获取...");
					break;
				}
			}
		};
		new Thread(new Threading1(MenuType) {
		}).start();
	}

	// 在页面上显示已上报的数据
	public void LoadDamage() {
		if (g_jsonArray != null) {
			addDamages();
		} else {
			MessageManager.showMsg(this, "未查询到任何数据！");
		}
	}

	// 添加所有采集点信息
	public void addDamages() {

		// Each row's LAT and LON in degrees are scaled to E6 by truncation, so 31.073702 becomes
		// 31073702. A bad row stops the loop with a message and keeps the markers already added;
		// the refresh has its own try so those markers still draw.
		try {
			if (g_jsonArray != null) {
				JSONObject jso = new JSONObject();
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					double lon = jso.getDouble("LON");
					double lat = jso.getDouble("LAT");

					String facType = jso.getString("DAMAGETYPE");// 设施类型

					// Only types 10, 20 and 30 pick a marker. Any other type reuses g_id from the
					// previous row, or from an earlier tap, else the overlay's default marker.
					if (facType.equals("10")) {
						g_id = R.drawable.icon_gcodingd;
					}
					if (facType.equals("20")) {
						g_id = R.drawable.icon_gcodingq;
					}
					if (facType.equals("30")) {
						g_id = R.drawable.icon_gcodingt;
					}
					if (g_id.intValue() == 0) {
						g_id = R.drawable.icon_marka;
					}

					String DamageID = jso.getString("ID") + ";"
							+ jso.getString("NAME") + ";"
							+ jso.getString("STATUS") + ";" + g_id;
					GeoPoint p1 = new GeoPoint((int) (lat * 1e6),
							(int) (lon * 1e6));
					OverlayItem item1 = new OverlayItem(p1,
							jso.getString("DAMAGEINFO"), DamageID);
					item1.setMarker(getResources().getDrawable(g_id));
					mOverlay.addItem(item1);
				}
			} else {
				MessageManager.showMsg(this, "数据获取失败！");
			}
		} catch (Exception e) {
			MessageManager.showMsg(this, "数据获取失败！" + e.toString());
		}
		try {
			mMapView.refresh();
		} catch (Exception e) {
			Log.w("xccj", "addDamages error!");
		}
	}

	/********************* 点(标注点、气泡) Povit END ***************************************/

	/********************* 页面调转后的操作 Povit Start ***************************************/

	private void openInputDamageMC(String _LastPos) {
		// Reuses the bundle and intent fields, so keys put by setIntentParameter are sent along;
		// when called from onGetPoiResult, only DamageLocation is new. Request code 1 sends the
		// answer through onActivityResult to ExitInputDamage.
		bundle.putString("DamageLocation", _LastPos);
		intent.putExtras(bundle);

		intent.setClass(this, Input_DamageMC.class);
		startActivityForResult(intent, 1);
	}

}
