/*
 * Shows a Baidu map with the device's position, loads damage markers fetched from a service onto
 * it, and opens capture or detail screens from it. The location client feeds MyLocationListenner,
 * which updates the position overlay and keeps the map on it while following is on. A Threading
 * worker fetches the damage list, and the handler from showLoading turns it into markers through
 * addDamages. While the screen is resumed, a 200 ms timer drives showCurPos, which
 * reverse-geocodes the map center once it has rested; the address in LastPos then seeds a
 * keyword-by-keyword nearby POI search whose callback appends the closest landmark and its
 * direction to ProApplication.g_lastPos. Marker taps open a popup button built from the marker's
 * semicolon-separated snippet, and the capture icons pass the map center and address to the input
 * screens through the shared bundle.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.KeyEvent;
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
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.business.Input_Damage;
import yys.dlpp.business.Input_DamageMC;
import yys.dlpp.business.PPDeteiledInfo;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.ServiceInteractions;
import yys.dlpp.tools.GPSPositioning;
import yys.dlpp.tools.MessageManager;

public class GatherMainMap extends Activity
{
	ProApplication app;//声明一个全局APP类对象
	/**
	 * Replaced on each showLoading call; Threading reads this field at the moment it posts, so a
	 * result always reaches the handler from the newest call.
	 */
	private Handler handler;
	/**
	 * Created by startTimer and cancelled and nulled by stopTimer, because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private Timer gtimer;
	private TimerTask gtask;
	private ProgressDialog dialog;
	/**
	 * Written by the getPPDamage worker thread before it posts message 0, then read on the main
	 * thread by addDamages.
	 */
	private JSONArray g_jsonArray;
	private LinearLayout buttonLinearLayout;
	private RelativeLayout chkLinearLayout;
	private RelativeLayout chk3dLinearLayout;
    private ImageView imageView_Damage_Acquisite;//路害拍拍
    private ImageView img_Menu_ZDSG;//井盖采集
	private CheckBox chkFollow;
	private String g_MsgInfo;
	private String g_TitleType;
	/**
	 * These start as empty strings and are copied into the capture bundle by setIntentParameter.
	 */
	private String g_Name = "";
	private String g_Code = "";
	private String g_ID = "";
	private String g_RSMeasure = "";
	private String g_REMeasure = "";
	private String g_NUM = "";
	/**
	 * Drawable resource id of a marker icon: addDamages sets it for each item it adds, onTap(int)
	 * resets it from the tapped item's snippet, and onTap(GeoPoint, MapView) uses it to put that
	 * item's icon back.
	 */
	private Integer g_id = 0;
	private boolean handlerIsTrue;
    
    ConnectivityManager mConnectivity;
    LocationClient mLocClient;
	/**
	 * Created in loadPositionToMap; the listener changes this one object in place and hands it
	 * back to the overlay on each fix.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;

	// 弹出泡泡图层
	private PopupOverlay pop = null;// 弹出泡泡图层
	private TextView popupText = null;// 泡泡view

	MapView mMapView = null;
	private MapController mMapController = null;
	// 定位相关
	Button requestLocButton = null;
	boolean isRequest = false;//是否手动触发请求定位
	boolean isFirstLoc = true;//是否首次定位

	// 覆盖物相关
	private MyOverlay mOverlay = null;// 自定义的图层
	private Button button = null;
	/**
	 * Set on each marker tap and read later by the popup button's click, so a click always acts on
	 * the most recently tapped item.
	 */
	public OverlayItem mCurItem = null;// 被点击的项
	public String g_curMap = "2D";//当前地图的显示模式
	
	MKMapViewListener mMapListener = null; // 地图MapView回调监听
	MKSearch mSearch = null;// 搜索模块
	
	int gi = 0;
	/**
	 * Map center in microdegrees as last seen by showCurPos; it is also the origin of the nearby
	 * search, the start point for landmark distances and the X/Y sent to capture screens.
	 */
	int lastLon = 0;
	int lastLat = 0;
	/**
	 * Address from the latest reverse geocode, cleared on failure; a value containing 号 is treated
	 * as precise enough that no landmark suffix is added.
	 */
	String LastPos = "";
	/**
	 * Landmark suffix built by the POI callback from the landmark's name, direction and distance
	 * in metres.
	 */
	String miaoshu = "";
	long lastTime = 0;
	/**
	 * With lastLat, lastLon and lastTime these form a small state machine in showCurPos:
	 * needCalTime waits for the first unchanged tick to start the clock, and needSearch allows one
	 * reverse geocode per resting position.
	 */
	boolean needCalTime = true;
	boolean needSearch = true;
	boolean isFllowChecked = true; //跟随按钮，初始化为true开启跟随
			
	PoiOverlay poiOverlay = null; //周围查询的兴趣点
	/**
	 * One instance for the whole activity, so keys written by earlier setIntentParameter calls
	 * stay in it.
	 */
	Bundle bundle = new Bundle();
	Intent intent = new Intent();
	
	/**
	 * Each entry is a map with the keys distance (Integer metres), end_point and mkpInfo, one per
	 * keyword searched.
	 */
	List ll_roundInfo = new ArrayList();//保存周边兴趣点（距离，终点，兴趣点信息）
	/**
	 * Also the index of the next keyword in ProApplication.g_arr_roundDiBiao; it is reset to 0
	 * together with ll_roundInfo before each chain.
	 */
	int li_count = 0;//已完成的周边搜索次数
	int distance = 0; //搜索的最短距离
	
	// GPS定位模块
	public GPSPositioning g_gps_positioning = null;
	public LocationManager g_locationmanager;
	
    
	private boolean lineVisibility = false;//Line是否可见
	private boolean ButtonVisibility = false;//底层按钮是否可见
	private boolean checkBoxVisibility = false;//checkBox是否可见
	private boolean check3DVisibility = false;//check3D是否可见

	/**
	 * Set true by showLoading and false when Back dismisses its dialog; the handler drops messages
	 * while it is false.
	 */
	boolean lb_TrueThread = true;//线程启停
	int ThreadSleepNum = 1;//线程延迟系数
    
    // 定位监听
    public class MyLocationListenner implements BDLocationListener
    {
        /**
         * Receives fixes from mLocClient about once a second and is the only code here that moves
         * the map to the device position.
         */
        @Override
        public void onReceiveLocation(BDLocation location)
        {
        	
            if (location == null)
            {
            	return;
            }
            else
            {
                // Copies the fix into the shared locData and gives it to the overlay, which draws
                // the position, accuracy radius and heading.
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                // 如果不显示定位精度圈，将accuracy赋值为0即可
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                myLocationOverlay.setData(locData);
            	// A refresh can throw NullPointerException from inside the map view; it is logged
            	// so that the follow step below still runs.
            	try
            	{
                if (mMapView != null)
                {
                	mMapView.refresh();
                }
            	}
            	catch (NullPointerException e)
            	{
            		Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
             	}
                // 手动请求、首次定位、强制移动或跟随时，移动到定位点
                if (isRequest|| isFirstLoc|| app.g_forceMove|| isFllowChecked)	                {
	                // 移动地图到定位点
	                mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),(int) (locData.longitude * 1e6)));
	                // 清除isRequest标志
	                isRequest = false;
                }
                isFirstLoc = false;// 首次定位完成
            }
        }

        public void onReceivePoi(BDLocation poiLocation)
        {
            if (poiLocation == null)
            {
                return ;
            }
        }
    }
    
    /**
     * 我的位置图层
     */
    public class locationOverlay extends MyLocationOverlay
    {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true marks a tap on the position marker as handled while doing nothing with
		 * it.
		 */
		@Override
		protected boolean dispatchTap()
		{
			return true;
		}
    }
    
    // 用户继承ItemizedOverlay时，自己添加的一些自定义方法
	public class MyOverlay extends ItemizedOverlay
	{
		// 用MapView构造ItemizedOverlay
		public MyOverlay(Drawable defaultMarker, MapView mapView)
		{
			super(defaultMarker, mapView);
		}

		/**
		 * A tap on a marker is ignored when its title or snippet is empty. Otherwise the single
		 * popup Button is reused and pointed at the detail screen, shown 60 px above the point,
		 * and the marker is swapped to a highlighted icon.
		 */
		@Override
		public boolean onTap(int index)
		{
			OverlayItem item = getItem(index);
			mCurItem = item;
			if (mCurItem.getTitle().equals("") || mCurItem.getSnippet().equals(""))
			{
			}
	        else
	        {
				// Field 3 of the snippet is the icon id, kept in g_id so that the map-tap handler
				// can restore the original icon; a snippet with fewer than four fields throws
				// here.
				String facType = mCurItem.getSnippet().split(";")[3];
				g_id = Integer.parseInt(facType);
				
				
				button.setGravity(Gravity.CENTER_VERTICAL); //设置Button内的文字在垂直方向居中
				Drawable img = getBaseContext().getResources().getDrawable(R.drawable.chevron_default); //设置Button图片
				img.setBounds(0, 0, 25, 25);
				button.setCompoundDrawables(null, null, img, null);    //设置当按钮中实际上有内容时向右方向的图片
				
				button.setBackgroundResource(R.drawable.popupnew);
				button.setTextSize(18);
				button.setText("查看" + item.getTitle() + "信息");
				// A new listener replaces the previous one on each tap; it reads mCurItem when
				// clicked, not when it was set.
				button.setOnClickListener(new OnClickListener() { // 点击查看详情
									@Override
					public void onClick(View v) {
						
						String resInfo = mCurItem.getSnippet();
										Log.e("xccj","resInfo=" + resInfo);
										
						// Fields 0 to 2 of the snippet become DamageID, DamageName and
						// DamageState; for "a;b;c;7" they are a, b and c.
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
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(GatherMainMap.this, PPDeteiledInfo.class);
										// Request code 1 routes the returned Refresh extra through
										// onActivityResult.
										startActivityForResult(intent,1);
									}
								});
							
				pop.showPopup(button, item.getPoint(), 60); // 显示弹出窗口

				// 更改OverlayItem的Marker来显示点击效果
				mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
							// updateItem makes the overlay take the new marker before refresh
							// redraws it.
							mOverlay.updateItem(mCurItem);
				mMapView.refresh();
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView)
		{
			try
			{
				if (pop != null)
				{
					if(mCurItem!=null)
					{
						mCurItem.setMarker(getResources().getDrawable(g_id));
						mOverlay.updateItem(mCurItem);
						mMapView.refresh();
					}
					pop.hidePop();
				}
			}
			catch (Exception ex)
			{
				Log.w("xccj", "error in onTap" + ex.toString());
			}
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters here: the visibility flags must be set before initObj reads them, initMap
		// must create mMapView before loadPositionToMap adds the location overlay, and initObj
		// must find the two image views before listeners are attached to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gathermainmap);
		
		setLineVisibility(true);
		setCheckBoxVisibility(true);
		
		initMap();

		loadPositionToMap();
		getIntentParameter();
		initObj();

        imageView_Damage_Acquisite.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0) {//入口跳转到Input_Damage界面（调用新的activity）
				setImageViewJB(imageView_Damage_Acquisite);
				// A user who is not logged in goes to the login screen, and a logged-in user
				// without the 路害拍拍 capture permission gets a message. Otherwise the road-damage
				// screen opens for a result, with DamageType 0 and g_DamType set to 1.
				if(ProApplication.CheckUserLoginState(GatherMainMap.this))
				{
					if(ProApplication.CheckUserPermissions("路害拍拍","采集类型"))
					{
						//登陆状态 && 有采集权限
						ProApplication.g_DamType ="1";
						Intent intent_dl = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("DamageType", "0");
						intent_dl.putExtras(bundle);
						intent_dl.setClass(GatherMainMap.this,Input_Damage.class);
						intent_dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent_dl, 1);
					}
					else
					{
						MessageManager.showMsg(GatherMainMap.this,"您暂户无权限拍拍,可联系管理员！");
					}
				}
				else//未登陆
				{//跳转登录界面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(GatherMainMap.this, PPLogin.class);
					startActivity(intent);
				}
			}
        });
      //点击检查按钮（井盖）
        img_Menu_ZDSG.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0) {//跳转到拍摄界面，并可采集
		        setImageViewJB(img_Menu_ZDSG);
				if(ProApplication.CheckUserLoginState(GatherMainMap.this))
				{
					if(ProApplication.CheckUserPermissions("井盖采集","采集类型"))
					{
						// The network is checked first because this capture flow starts a nearby
						// POI search.
						mConnectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfoinfo = mConnectivity.getActiveNetworkInfo();
						if(networkInfoinfo!=null)
						{

							//登陆状态 && 有检测权限
							ProApplication.g_DamType ="4";
							// The search runs asynchronously, so the bundle below carries LastPos
							// as it is now; the landmark suffix reaches ProApplication.g_lastPos
							// only later, when the callback chain finishes.
							searchPioByLonLat();
							setIntentParameter();
							Intent mcIntent = new Intent(GatherMainMap.this, Input_DamageMC.class);
							mcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							setIntentParameter();
							// mcIntent carries the activity-wide bundle, including any keys left
							// from earlier captures.
							mcIntent.putExtras(bundle);
							startActivity(mcIntent);
						}
						else
						{
							MessageManager.showMsg(GatherMainMap.this,"网络连接失败，请检查您的网络连接！");
						}
					}
					else
					{
						MessageManager.showMsg(GatherMainMap.this,"您暂无井盖采集权限,可联系管理员！");
					}
				}
				else//未登陆
				{//跳转登录界面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Type", "tab6");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(GatherMainMap.this, PPLogin.class);
					startActivity(intent);
				}
			}
        });
        // 加载拍拍病害标注
        showLoading("getPPDamage");
	}
	
	/**
	 * Hides each optional bar whose flag is false; with the flags set in onCreate, only the follow
	 * check box bar stays. It also wires the map-mode toggle and the two check boxes.
	 */
	public void initObj()
	{
		chkLinearLayout = (RelativeLayout) findViewById(R.id.chkLinearLayout);
		if(!getCheckBoxVisibility())
		{
			chkLinearLayout.setVisibility(View.GONE);
		}
		
		chk3dLinearLayout = (RelativeLayout) findViewById(R.id.chk3dLinearLayout);
		if(!getCheck3DVisibility())
		{
			chk3dLinearLayout.setVisibility(View.GONE);
		}
		
		buttonLinearLayout = (LinearLayout) findViewById(R.id.buttonLinearLayout);
		if(!getButtonVisibility())
		{
			buttonLinearLayout.setVisibility(View.GONE);
		}

		final RelativeLayout layout_mapChange = (RelativeLayout) findViewById(R.id.layout_mapChange);
		final RelativeLayout layout_gather = (RelativeLayout) findViewById(R.id.layout_gather);
		
		final ImageView imgMapChange = (ImageView) findViewById(R.id.imgmapchange);
		final ImageView imgGather = (ImageView) findViewById(R.id.imggather);
		
		final TextView txtMapChange = (TextView) findViewById(R.id.txtmapchange);
		final TextView view = (TextView) findViewById(R.id.txtgather);
	
		chkFollow = (CheckBox) findViewById(R.id.chkFollow);
		final CheckBox chk3d = (CheckBox) findViewById(R.id.chk_3D);

	    imageView_Damage_Acquisite = (ImageView) findViewById(R.id.img_Road_Damage_Acquisite);
	    img_Menu_ZDSG = (ImageView) findViewById(R.id.img_Menu_ZDSG);
	    
	    layout_mapChange.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				layout_mapChange.setBackgroundColor(Color.argb(238, 17, 17, 17));
				layout_gather.setBackgroundColor(Color.argb(204, 17, 17, 17));
				imgMapChange.setImageResource(R.drawable.map45color);
				imgGather.setImageResource(R.drawable.gather45);
				// Switches between street map and satellite, and redraws the crosshair because its
				// text colour depends on g_curMap.
				if(g_curMap.equals("2D"))
				{
					mMapView.setSatellite(true);
					g_curMap = "3D";
					showLineTextToMap();//显示经纬度
					chkFollow.setTextColor(Color.WHITE);
					txtMapChange.setText("航片");
				}
				else
				{
					mMapView.setSatellite(false);
					g_curMap = "2D";
					showLineTextToMap();//显示经纬度
					chkFollow.setTextColor(Color.BLACK);
					txtMapChange.setText("二维");
				}
			}
	    });
	    
		chkFollow.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) //arg0 按钮本身，isChecked 按钮开关是否开启
			{
				// Unchecking stops the listener from following fixes; onMapMoveFinish also
				// unchecks the box when the user drags the map.
				isFllowChecked = isChecked;
			}
		});

		chk3d.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				// Same satellite switch as the map-change button, driven by the check state.
				if(isChecked)
				{
					mMapView.setSatellite(true);
					g_curMap = "3D";
					chk3d.setTextColor(Color.WHITE);
				}
				else
				{
					mMapView.setSatellite(false);
					g_curMap = "2D";
					chk3d.setTextColor(Color.BLACK);
				}
			}

		});
	}
	
	public void loadPositionToMap()
	{
		// Starts location updates in bd09ll coordinates every 1000 ms with GPS enabled, and adds
		// the overlay that draws them; mMapView must already exist.
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);//1秒更新一个位置
		mLocClient.setLocOption(option);//把当前设置好的参数传入定位服务客户端
		mLocClient.start();//开启定位服务监听

		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);//把刚刚获取的位置信息传入
		// The overlay shares locData with the listener, so new fixes appear after each refresh.
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
	}
	
	public void zoomControls()
	{
		// Shows the built-in zoom buttons and raises them by padding the map view's third child by
		// 70 px at the bottom, taking that child to be the zoom control.
		mMapView.setBuiltInZoomControls(true);//显示内置缩放控件
		ZoomControls zoomControls = (ZoomControls) mMapView.getChildAt(2);
		zoomControls.setPadding(0, 0, 0, 70);
	}
	
	// 初始化地图
	public void initMap()
	{
		
		
		app = (ProApplication) this.getApplication();
		// The BMapManager lives in a static on ProApplication and is created only once; the
		// listener registration and MKSearch.init below both need it.
		if (ProApplication.mBMapManager == null)
		{
			ProApplication.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
		}

		mMapView = (MapView) findViewById(R.id.mapView);
		// 获取地图控制器
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(18);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);//不显示内置缩放控件
		// 初始化覆盖物图层
		initOverlay();

		button = new Button(this);
		mMapListener = new MKMapViewListener()
		{

			public void onMapMoveFinish()
			{
					// A finished drag clears the forced move and following, so location fixes stop
					// pulling the map back, and unchecks the box to match.
					showLineTextToMap();//显示经纬度
					app.g_forceMove = false;
					isFllowChecked = false;
					chkFollow.setChecked(isFllowChecked);
			}
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo)
			{
				
			}

			@Override
			public void onGetCurrentMap(Bitmap b)
			{
			}

			@Override
			public void onMapAnimationFinish()// 移动动画完成后回调
			{
				showLineTextToMap();//显示经纬度
			}

			@Override
			public void onMapLoadFinish()// 加载地图完成后回调
			{
				showLineTextToMap();//显示经纬度
			}

		};
		mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);
		mMapView.refresh();
		// 初始化搜索模块，注册搜索事件监听
		mSearch = new MKSearch();
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener()
		{
			// Called for each keyword in the nearby-search chain. Each successful result adds its
			// first POI and distance to ll_roundInfo and searches the next keyword; after the last
			// keyword, the closest entry becomes a suffix to LastPos. An error, an empty result or
			// an address containing 号 ends the chain with ProApplication.g_lastPos set to LastPos
			// alone.
			public void onGetPoiResult(MKPoiResult res, int type, int error)
			{
				if (LastPos.lastIndexOf("号") > -1)//如果获取到了地址中有号的地址，那直接返回该地址
				{
					ProApplication.g_lastPos = LastPos;
					return;
				}
				if(error == 0 && res!=null)
				{
					if(res.getCurrentNumPois()>0)
					{
						// 获取附近兴趣点成功
						poiOverlay = new MyPoiOverlay(GatherMainMap.this,mMapView, mSearch);
						poiOverlay.setData(res.getAllPoi());
						
						//下面这个if代码块是用来求最短距离作用的
						GeoPoint start_point = new GeoPoint(lastLat, lastLon);// 起点
						// The first POI of each result stands for that keyword, and its distance
						// is measured in metres from the last map center.
						MKPoiInfo mkpInfo = res.getAllPoi().get(0);
						GeoPoint end_point = mkpInfo.pt;// 终点
						// This local int hides the distance field; the double is truncated, so
						// 37.9 m becomes 37.
						int distance = (int) DistanceUtil.getDistance(start_point, end_point);//点到点之间的距离
						
						Map lm_roundPoint =  new HashMap();
						lm_roundPoint.put("distance", distance);
						lm_roundPoint.put("end_point", end_point);
						lm_roundPoint.put("mkpInfo", mkpInfo);
						ll_roundInfo.add(lm_roundPoint);
						
						li_count++;
						// With three keywords, for example, this branch runs on the third
						// successful result.
						if(li_count>=ProApplication.g_arr_roundDiBiao.length)//所有关键字都已搜索完
						{
							System.out.println(li_count +"次33333");
							int li_distance ;
							GeoPoint gp = null;
							MKPoiInfo mkPinInfo = null;
							Map lm_tem = new HashMap();
							List ll_tem = new ArrayList();
							
							for(int i=0;i<ll_roundInfo.size();i++)
							{
								lm_tem = (Map) ll_roundInfo.get(i);
								ll_tem.add(Integer.parseInt(lm_tem.get("distance").toString()));
							}
							
							// 升序排序
					        Collections.sort(ll_tem);
					        // After sorting, element 0 is the smallest distance; distances of 120,
					        // 45 and 80 give 45.
					        li_distance = Integer.parseInt(ll_tem.get(0).toString()) ;
					        
					        int li_dstans = 0;
					        // The loop overwrites on every match, so when distances tie the last
					        // entry with that distance wins.
					        for(int i=0;i<ll_roundInfo.size();i++)
							{
								li_dstans = Integer.parseInt(((Map) ll_roundInfo.get(i)).get("distance").toString());
								if(li_distance==li_dstans)
								{//同步一致
									gp = (GeoPoint) ((Map) ll_roundInfo.get(i)).get("end_point");
									mkPinInfo = (MKPoiInfo) ((Map) ll_roundInfo.get(i)).get("mkpInfo");
								}
							}
					        String ls_name = mkPinInfo.name;
                            String fangxiang = "";
                            // b and c are the map center minus the landmark, in degrees, and the
                            // label says which way the center lies from the landmark; b = 0.002
                            // and c = -0.001 give 东南方向.
                            double b = (lastLon - gp.getLongitudeE6()) / 1e6;
                            double c = (lastLat - gp.getLatitudeE6()) / 1e6;
                            if(b>0 && b<180 && c>0 && c<180)
                            {
                                fangxiang = "东北方向";
                            } 
                            else if(b>0 && b<180 && c>-360 && c<-180)
                            {
                                fangxiang = "东北方向";
                            }
                            else if(b<0 && b>-180 && c>0 && c<180)
                            {
                                fangxiang = "西北方向";
                            }
                            else if(b>180 && b<360 && c>0 && c<180)
                            {
                                fangxiang = "西北方向";
                            }
                            else if(b>0 && b<180 && c>-180 && c<0)
                            {
                                fangxiang = "东南方向";
                            }
                            else if(b>-360 && b<-180 && c>-180 && c<0)
                            {
                                fangxiang = "东南方向";
                            }
                            else if(b>-180 && b<0 && c>-180 && c<0)
                            {
                                fangxiang = "西南方向";
                            }
                            else if(b>180 && b<360 && c>-180 && c<0)
                            {
                                fangxiang = "西南方向";
                            }
                            else if(b==0 && c>0)
                            {
                                fangxiang = "正北方向";
                            }
                            else if(b==0 && c<0)
                            {
                                fangxiang = "正南方向";
                            }
                            else if(c==0 && b>0)
                            {
                                fangxiang = "正东方向";
                            }
                            else if(c==0 && b<0)
                            {
                                fangxiang = "正西方向";
                            }
							// A name A, 东南方向 and 45 give (A东南方向45米处); when b and c are both zero
							// no branch matches and the direction is left out.
							miaoshu = "(" + ls_name + fangxiang+ String.valueOf(li_distance) + "米处)" ;
							LastPos.lastIndexOf("号");
							// This concatenation is the final location text, and the chain stops
							// here.
							ProApplication.g_lastPos = LastPos + miaoshu;
							return;
						}
						if(LastPos.lastIndexOf("号") > -1)
						{
							ProApplication.g_lastPos = LastPos;
						}
						else
						{
							// Otherwise the next keyword is searched around the same start point
							// and radius.
							searchPio(ProApplication.g_arr_roundDiBiao[li_count],new GeoPoint(lastLat,lastLon),ProApplication.g_distance);
						}
					}
					else
					{
						ProApplication.g_lastPos = LastPos;
					}
				}
				else
				{
					System.out.println("LastPos========");
					ProApplication.g_lastPos = LastPos;
				}
			}

			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// Result of the reverse geocode started by showCurPos. An error clears LastPos; a
				// type 1 result sets LastPos and shows the address as a long toast.
				if (error != 0)
				{
					MessageManager.showMsg(GatherMainMap.this,"地理位置获取失败!");
					System.out.println("onGetAddrResult=========");
					LastPos = "";
				}
				else if (res.type == 1)//反地理编码结果
				{
					String strInfo = res.strAddr;
					Toast.makeText(GatherMainMap.this, strInfo, Toast.LENGTH_LONG).show();
					LastPos = strInfo ;
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1){System.out.println("onGetBusDetailResult=========");}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,int arg1){System.out.println("onGetDrivingRouteResult=========");}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1){}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,int arg2){System.out.println("onGetShareUrlResult=========");}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1){System.out.println("onGetSuggestionResult=========");}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1){System.out.println("onGetTransitRouteResult=========");}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1){System.out.println("onGetWalkingRouteResult=========");}
		});
	}
    
	public void openGPS()
	{
		// Needs g_gps_positioning from initGPSP or load. With GPS off it opens the location
		// settings with request code 0, and onActivityResult checks again on return.
		if (!g_gps_positioning.getGPSState())
		{
			Toast.makeText(this, "请开启GPS导航...", 1000).show();
			openGPSParameterSettings();
		}
		else
		{
			g_gps_positioning.StartGPSPositioning();
		}
		return;
	}

	public void initGPSP()
	{
        
        g_locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);// 获取LocationManager对象
		g_gps_positioning = new GPSPositioning(g_locationmanager);// 注册GPSPositioning对象；
		                                                          
	}

	public void openGPSParameterSettings()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	public void load()
	{
		// Same setup as initGPSP.
		g_locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);// 获取LocationManager对象
		g_gps_positioning = new GPSPositioning(g_locationmanager);// 注册GPSPositioning对象；
	}
    
	public Graphic drawLine()
	{

		// Builds, without adding it to the map, a 2-wide opaque red line through the map center
		// from 1 degree west to 1 degree east (1,000,000 microdegrees either way).
		GeoPoint centerPoint = mMapView.getMapCenter();
		GeoPoint point1 = new GeoPoint(centerPoint.getLatitudeE6(), centerPoint.getLongitudeE6() + 1000000);
		GeoPoint point2 = new GeoPoint(centerPoint.getLatitudeE6(), centerPoint.getLongitudeE6() - 1000000);
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints =
		{ point1, point2 };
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
	public void requestLocClick()
	{
		// isRequest makes the next fix move the map even when following is off.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 覆盖物初始化，设置覆盖物
	 */
	public void initOverlay()
	{
		// 添加自定义图层
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// 设置泡泡点击监听
		PopupClickListener popListener = new PopupClickListener()
		{
			@Override
			public void onClickedPopup(int index)
			{

			}
		};
		// pop is the one popup reused by both MyOverlay.onTap methods; taps on the popup itself
		// reach the empty listener above.
		pop = new PopupOverlay(mMapView, popListener);
	}

	@Override
    protected void onPause()
    {
		// Stopping the timer ends showCurPos polling while the screen is not in front; onResume
		// builds a new timer.
		stopTimer();
    	mMapView.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	mMapView.onResume();
		startTimer();
        super.onResume();
    }
    
    @Override
    protected void onStop() 
	{
		// onPause has normally stopped the timer already, in which case both fields are null and
		// nothing happens.
		stopTimer();		
	    super.onStop();
	}
    
    @Override
    protected void onDestroy()
    {
    	// Clears the overlays and stops the timer and the location client before destroying the
    	// map view, which the earlier steps still use.
    	mMapView.getOverlays().clear();
    	Log.i("xccj", "onDestroy is running");
		stopTimer();
		
        // 退出时销毁定位
        if (mLocClient != null)
        {
            mLocClient.stop();
            Log.i("xccj", "mLocClient is stopping");
        }
        // 销毁地图
        mMapView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);
      // The map view keeps its own state alongside the activity's.
      mMapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
      super.onRestoreInstanceState(savedInstanceState);
      mMapView.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		// Returns true with no items added.
		return true;
	}
	
	public void showLineTextToMap()//显示经纬度
	{
	    // Draws a red crosshair through the screen middle on a full-screen bitmap, prints the
	    // map-center latitude beside the horizontal line and the longitude beside the vertical
	    // line, and sets the bitmap as the background of mainLinearLayout. It runs after map
	    // loads, moves and animations and on mode switches.
	    if(getLineVisibility())
	    {
			LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
	//创建一个画笔
	    	final Paint paint = new Paint();  
	    	paint.setStrokeWidth(2);
			paint.setColor(Color.RED); 
			
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; 
			int height = dm.heightPixels;
			
			// An ARGB_8888 bitmap uses 4 bytes per pixel, so a 1080 by 1920 screen takes about 8.3
			// MB, allocated on each call.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			//创建一个画布并且指定了画布的大小，这样画布上面画的东西都在Bitmap上面。
			Canvas canvas = new Canvas(bitmap); 
			//清理画布
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawLine(0,height / 2 ,width,height / 2 ,paint);
			canvas.drawLine(width / 2,0,width / 2,height,paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(23);
			
			if(g_curMap.equals("2D"))
			{
			   // Text is dark grey on the street map and yellow on satellite imagery; the lines
			   // are already drawn in red.
			   paint.setColor(Color.DKGRAY);
			}
			else
			{
				paint.setColor(Color.YELLOW);
			}
			mMapView.refresh(); 
			GeoPoint centerPoint = mMapView.getMapCenter();
			// Microdegrees become degrees, so 30123456 becomes 30.123456.
			String ls_lat = String.valueOf(centerPoint.getLatitudeE6()/1e6);
			String ls_lon = String.valueOf(centerPoint.getLongitudeE6()/1e6);
			// Latitude text starts 116 px from the right edge, 5 px above the horizontal line;
			// longitude starts 5 px right of the vertical line with its baseline 24 px from the
			// top.
			canvas.drawText(ls_lat, 0,ls_lat.length(), width-116,height/2-5, paint);
			canvas.drawText(ls_lon, 0,ls_lon.length(), width/2+5,24, paint);
			
			//将画好的bitmap转换成Drawable，设置为布局背景
			Drawable drawable = new BitmapDrawable(bitmap);
			mainlayout.setBackgroundDrawable(drawable);
	    }
	}

	//周边搜索函数
	public void searchPio(String searchKey,GeoPoint pt,int distance)
	{
		// Called from the worker thread for the first keyword and from the POI callback for the
		// rest. The previous POI overlay is removed first; without a network no search starts, so
		// no callback follows and the chain ends there.
		mConnectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoinfo = mConnectivity.getActiveNetworkInfo();
		
		mMapView.getOverlays().remove(poiOverlay);//地图覆盖的观察兴趣点，移动后清空这些而兴趣点
		poiOverlay = null;
		if(networkInfoinfo!=null)
		{
			mSearch.poiSearchNearBy(searchKey,pt, distance);
		}
		else
		{
			Toast.makeText(this, "无法连接网络,请确保网络畅通！", Toast.LENGTH_LONG).show();
		}
	}
	
	private void startTimer() {
		// After 1000 ms, then every 200 ms, the task posts message 1, and the handler calls
		// showCurPos on the thread that ran startTimer, which is the main thread when called from
		// onResume.
		if (gtimer == null) {
			gtimer = new Timer();
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showCurPos();
			}
		};

		// The task captures the handler made in the same call; stopTimer nulls both, so each
		// onResume builds a fresh pair.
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
			gtimer.schedule(gtask, 1000, 200);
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
	 * Runs on every timer tick. A moved center resets the state; the first tick that sees the same
	 * center starts the clock, and once more than 1000 ms have passed at that spot one reverse
	 * geocode is sent. With ticks every 200 ms, a move seen at 0 starts the clock at 200, and the
	 * search fires at about 1400.
	 */
	public void showCurPos() {
		GeoPoint centerPoint = mMapView.getMapCenter();//当前地图中心点
		int li_curLat = centerPoint.getLatitudeE6();
		int li_curLon = centerPoint.getLongitudeE6();
		long long_curTime = (new Date()).getTime();//ms秒
		// Does nothing until initMap has created mSearch.
		if (mSearch != null) {
			if (needCalTime) {
				if (li_curLat == lastLat && li_curLon == lastLon) {
					lastTime = long_curTime;
					needSearch = true;
					needCalTime = false;
				}
			}
			//中心点停留超过1s后重新计算位置
			if (needSearch && li_curLat == lastLat && li_curLon == lastLon && (long_curTime - lastTime) > 1000) {
				Log.i("xccj", "开始重算位置...");
				mSearch.reverseGeocode(centerPoint);
				needSearch = false;
				needCalTime = false;
			}
			//中心点坐标改变时标记，重新计时
			if (li_curLat != lastLat || li_curLon != lastLon) {
				needCalTime = true;
				needSearch = true;
				// Storing the new center here is what lets the next tick see no change.
				lastLat = li_curLat;
				lastLon = li_curLon;
			}

		}
	}
	public void addDamages(JSONArray paJsonArray)
	{
		float lat = (float) 31.073702;
		float lon = (float) 121.290420;
		
		for(int i=1; i< 1000; i++)	
		{
			Random ra =new Random();  
	        int k1=ra.nextInt(1000);  
	        int k2=ra.nextInt(1000);
	        Log.i("xccj", "i="+ i +",k1=" + k1 +",k2=" + k2);
			GeoPoint p1 = new GeoPoint((int) (lat * 1E6 - k1*10), (int) (lon * 1E6 + k2*10));
			OverlayItem item1 = new OverlayItem(p1,"测试的桥"+ i , "ddd");
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item1); // 将item 添加到overlay中
		}
		// 执行此方法就会把所有的Overlay绘制到Mapview上
		mMapView.refresh();
	}
	
	public static void setImageViewJB(ImageView _ImageView)
	{
		// Fades the view from 20% to full opacity over 600 ms as tap feedback.
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}
	
	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	      // Request 0 comes back from the GPS settings screen and repeats the prompt until GPS is
	      // on; request 1 comes back from the capture and detail screens. Any exception in either
	      // branch is discarded.
	      try
	      {
	          switch (requestCode)
	          {
	              case 0://打开GPS

	                 if (!g_gps_positioning.getGPSState())
	  	          	{
	  	  			   Toast.makeText(this, "请开启GPS导航...", 1000).show();
	  	  			   openGPSParameterSettings();
	  	          	}
	  	  	      else
	  	  	      {
	  	  		   g_gps_positioning.StartGPSPositioning();
	  	  		   Toast.makeText(this, "打开GPS...", 1000).show();
	  	  	      }
                    break;
	  	      case 1:
				  if(data!=null){
						// A result without a Refresh extra leaves ls_Refresh null, and the equals
						// call then throws into the catch below.
						String ls_Refresh = data.getExtras().getString("Refresh");
						if(ls_Refresh.equals("true"))
						{
							ExitInputDamage(ls_Refresh);
						}
	  	      	  }
	  	  	     break;
	          }
	     }
	     catch (Exception e){}
	}
	 
	 private void getIntentParameter()
  	{//赋值到全局变量
  		// Copies the current damage type, set by the capture icons, into g_TitleType.
  		g_TitleType = ProApplication.g_DamType;

  	}
  	
  	private void setIntentParameter()
  	{
  		// Fills the shared bundle for the type in ProApplication.g_DamType. Types 1 to 4 carry the
  		// road fields, location text and X/Y; types 1 and 4 add the measure fields, and type 2
  		// adds BridgeTypeCode 02. Any other type leaves the bundle as it was, and LastPos is
  		// always published as g_lastPos. X and Y come from the last map center, not the GPS fix,
  		// so 121500000 is sent as 121.5.
  		double tempLon=lastLon/1e6 ;
  		double tempLat=lastLat/1e6;
  		
		g_TitleType = ProApplication.g_DamType;
		
		if (g_TitleType.equals("1"))//路面病害
		{
			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("RSMeasure", g_RSMeasure);
			bundle.putString("REMeasure", g_REMeasure);
			bundle.putString("DamageLocation", LastPos);
	
			bundle.putString("ID", "");
			bundle.putString("X", tempLon+"");
			bundle.putString("Y", tempLat+"");
			
		}
		
		if (g_TitleType.equals("2"))//桥梁病害
		{
			bundle.putString("TitleType", g_TitleType);
			bundle.putString("BridgeTypeCode", "02");
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("DamageLocation", LastPos);
			
			bundle.putString("ID", "");
			bundle.putString("X", tempLon+"");
			bundle.putString("Y", tempLat+"");
		}
		
		if (g_TitleType.equals("3"))//危及灾害
		{

			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("DamageLocation", LastPos);
		
			bundle.putString("ID", "");
			bundle.putString("X", tempLon+"");
			bundle.putString("Y", tempLat+"");
		}
		
		if (g_TitleType.equals("4"))//井盖采集
		{

			bundle.putString("TitleType", g_TitleType);
			bundle.putString("RoadName", g_Name);
			bundle.putString("RoadID", g_ID);
			bundle.putString("CB_Number", g_NUM);
			bundle.putString("ORI_FacCode", g_Code);
			bundle.putString("RSMeasure", g_RSMeasure);
			bundle.putString("REMeasure", g_REMeasure);
			bundle.putString("DamageLocation", LastPos);
	
			bundle.putString("ID", "");
			bundle.putString("X", tempLon+"");
			bundle.putString("Y", tempLat+"");
			
		}
		ProApplication.g_lastPos = LastPos;
  	}
  	
	public void searchPioByLonLat()//结合搜索经纬度的
	{
		// Starts the keyword chain on a new thread; the Threading branch resets the counters
		// before the first search.
		new Thread(new Threading("searchPio")
		{
		}).start();
	}
    
	/**
	 * Shows a blocking dialog and fetches the damage list on a background thread. Back in the
	 * dialog dismisses it and clears lb_TrueThread, after which late results are ignored. A
	 * failed fetch (message 100) calls this method again, opening a new dialog and thread.
	 * ThreadSleepNum counts these retries and is reset to 1 on success.
	 */
	public void showLoading(String __MenuType)
	{
		// The dialog is indeterminate and not cancelable, so only the Back handling below closes
		// it.
		dialog = ProgressDialog.show(this, "   信息提示...","正在获拍拍病害信息 ......", true,false);
		lb_TrueThread = true;
		dialog.setOnKeyListener(new OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				{
					dialog.dismiss();
					lb_TrueThread = false;
					return false;
				}
			}
		});
		
		// Each call installs a new handler. A failure (100) calls showLoading again, which opens
		// another dialog and starts another thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages are dropped after Back, so a fetch that finishes later neither adds
				// markers nor retries.
				if(lb_TrueThread)
				{
					dialog.cancel();
					switch (msg.what)
					{             
					case 0:
						
						addDamages();
						ThreadSleepNum = 1;//初始化ThreadSleepNum参数
				  	    break;
					case 100:
				        showLoading("getPPDamage");//再次调用本函数 showLoading
				  	    ThreadSleepNum = ThreadSleepNum + 1;
						break;
					}
				}
			}
		};
		
		new Thread(new Threading(__MenuType){}).start();
	}
	
	/**
	 * Turns g_jsonArray into markers. Each item needs LON, LAT, IsRed, ID, BHZT, XFZT and
	 * DAMADDRESS. A missing key throws and shows the error, keeping the markers already added;
	 * fetching the same rows again would fail the same way.
	 */
	public void addDamages()
	{
		try
		{
			if (g_jsonArray!=null)
			{
				JSONObject jso = new JSONObject();
				for (int i=0; i<g_jsonArray.length(); i++)
				{
					jso = g_jsonArray.getJSONObject(i);
					double lon = jso.getDouble("LON");
					double lat = jso.getDouble("LAT");
					String facType = jso.getString("IsRed");
					// IsRed must equal True exactly, case included, to get icon_gcoding; any other
					// value gets icon_gcoding01.
					if("True".equals(facType))
					{
						g_id = R.drawable.icon_gcoding;
					}
					else
					{
						g_id = R.drawable.icon_gcoding01;
					}

					// The snippet joins ID, BHZT, XFZT and the icon id with semicolons, the layout
					// that MyOverlay.onTap splits.
					String DamageID = jso.getString("ID") + ";"
							+  jso.getString("BHZT") + ";"
							+  jso.getString("XFZT") + ";"
							+  g_id;
					
					// LAT and LON in degrees become truncated microdegrees.
					GeoPoint p1 = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					OverlayItem item1 = new OverlayItem(p1,jso.getString("DAMADDRESS"), DamageID);
						
					item1.setMarker(getResources().getDrawable(g_id));
					// 将item 添加到overlay中
					mOverlay.addItem(item1);
				}
			}
			else
			{
				// A null array shows the error and starts a new fetch behind a new dialog.
				MessageManager.showMsg(this,"数据获取失败！");
				showLoading("getPPDamage");
			}
		}
		catch(Exception e)
		{
			MessageManager.showMsg(this,"数据获取失败！"+e.toString());
		}
			
		// The refresh runs even after a parse error, so markers added before the failure are
		// drawn.
		try
		{
			// 执行此方法就会把所有的Overlay绘制到Mapview上
			mMapView.refresh();
		}
        catch (Exception e)
		{
			Log.w("xccj", "addDamages error!");
		}
	}
	
	
     /**
      * Runs on a plain thread, and the menu type picks the work. getPPDamage reports by posting 0
      * or 100 to the current handler, and searchPio starts the keyword chain.
      */
     class Threading implements Runnable
    {
        public String lMenuType;
        
        public Threading(String _MenuType)
        {
        	lMenuType = _MenuType;
        }

    	public void run()
        {
    		String ls_MenuType = lMenuType;
			if(ls_MenuType.equals("getPPDamage"))
			{
				String ls_params ="action=getPPDamage";
			    
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				
				if(si1.getSuccess())
				{
					// The array is stored before message 0 is posted, so addDamages sees it.
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(100);
				}
			}
			if(ls_MenuType.equals("searchPio"))
			{
				// Resetting before the first search keeps results from an earlier chain from
				// counting toward this one.
				li_count = 0;//ll_roundInfo & li_count 很重要
				ll_roundInfo.clear();
				searchPio(ProApplication.g_arr_roundDiBiao[li_count],new GeoPoint(lastLat,lastLon),ProApplication.g_distance);
			}
        }
    }
    
	private void ExitInputDamage(String _IsTrue)
	{
	}
	
	
	/**
	 * The empty override keeps Back from closing this screen.
	 */
	@Override
	public void onBackPressed()
	{
		
	}

	/**
	 * Plain flags read by initObj and showLineTextToMap; they must be set before initObj runs to
	 * affect the bars.
	 */
	public boolean getLineVisibility() {
		return lineVisibility;
	}

	public void setLineVisibility(boolean lineVisibility)
	{
		this.lineVisibility = lineVisibility;
	}
	
	public boolean getButtonVisibility()
	{
		return ButtonVisibility;
	}

	public void setButtonVisibility(boolean buttonVisibility) 
	{
		ButtonVisibility = buttonVisibility;
	}
	
	public boolean getCheckBoxVisibility()
	{
		return checkBoxVisibility;
	}

	public void setCheckBoxVisibility(boolean checkBoxVisibility)
	{
		this.checkBoxVisibility = checkBoxVisibility;
	}
	
	public boolean getCheck3DVisibility()
	{
		return check3DVisibility;
	}

	public void setCheck3DVisibility(boolean checkBoxVisibility) 
	{
		check3DVisibility = checkBoxVisibility;
	}
}
