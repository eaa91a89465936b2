/*
 * Builds and submits one field-collection record of type "1" to "4" (道路, 桥梁, 通道, 井盖) from a single
 * form. The form is seeded from the launching intent, from ProApplication globals and from a
 * shared-preferences cache of earlier picks. Picker buttons set g_tablename and g_code and call
 * showLoading, whose worker thread queries a service and posts a message; the handler on the UI
 * thread turns that message into a selection dialog or a road list. Photo, status, date, map and
 * new-road screens are started for results and merged back in onActivityResult, which also stamps
 * each photo with GPS and BD coordinates. Submitting runs checkedForm and SaveCacheData, then a
 * worker Base64-encodes the photos and posts the map from getFormData.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevan.OnTouchTime;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import soja.base.RandomStrg;
import soja.tools.Base64;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.BDGPSPositioning;
import yys.dlpp.tools.GPSPositioning;
import yys.dlpp.tools.MessageManager;

public class Input_DamageMC extends Activity {

	/**
	 * Parallel arrays rebuilt by getListData from g_jsonArray. Index i in each array is row i of
	 * the picker dialog, so showSelectForm reads the code and unit of the tapped row with the same
	 * index. g_Obj_UNNAME is filled only when the list was fetched with g_tablename "4"; otherwise
	 * it holds nulls.
	 */
	private String[] g_Obj_Code;
	private String[] g_Obj_CodeName;
	private String[] g_Obj_UNNAME;
	
	/**
	 * g_Obj_ShowName, g_Obj_Name, g_Obj_ID and the three arrays below are parallel arrays rebuilt
	 * by getListData1 from the nearinfo reply. When the reply is empty, only g_Obj_ID and
	 * g_Obj_Name are replaced, each with a single placeholder entry, and the other arrays keep
	 * their previous contents.
	 */
	private String[] g_Obj_ShowName;

	private String[] g_Obj_Name; 
	private String[] g_Obj_ID;  
	
	private String[] g_Obj_RSMeasure;
	private String[] g_Obj_REMeasure;
	private String[] g_Obj_BTypeCode;

	
	
	/**
	 * Written by a worker thread just before it posts message 0, then read on the UI thread by
	 * getListData or getListData1. Each reply replaces the previous one, so the dialog always
	 * reflects the latest fetch.
	 */
	private JSONArray g_jsonArray;
	
	private EditText g_txt_DamageLocation;
	/**
	 * Picker buttons keep the visible name in their text and the chosen code in their tag.
	 * checkedForm, SaveCacheData and getFormData all read the tag, so setting only the text leaves
	 * a field counted as empty.
	 */
	private Button g_txt_DamageType;
	
	private Button g_txt_RoadName; 
	private Button g_txt_DamageQSDW; 
	private Button g_txt_DamageZLFS; 
	private Button g_txt_DamageZK; 
	private Button g_txt_RoadDirection; 
	private Button g_txt_RoadType; 
	
	/**
	 * For type "4", getIntentParameter shows layout_QDDW and layout_ZK and hides layout_BHLH;
	 * otherwise they keep their layout visibility.
	 */
	private LinearLayout layout_QDDW;
	private LinearLayout layout_ZLFS;
	private LinearLayout layout_ZK;
	private LinearLayout layout_BHLH;

	private TextView g_title_RoadName; 
	private TextView g_title_RoadDirection; 
	private TextView g_title_RoadType; 
	private TextView g_title_RoadLocation; 

	
	private EditText g_txt_DamageNum;
	private EditText g_txt_BZ;
	private TextView g_txt_dw;
	private EditText g_txt_ID;
	private EditText g_txt_X;
	private EditText g_txt_Y;
	private EditText g_txt_XFRQ;
	private CheckBox g_cb_BaiDu;

	private EditText g_txt_CJR;
		
	private TextView g_title_text;
	private ImageView g_img_AddRoadAccount;	
	//采集图片
	private ImageView g_img_damage_jj;
	private ImageView g_img_damage_yj;
	private ImageView g_img_damage_yj2;
	/**
	 * Points to whichever photo ImageView was tapped last, so the bitmap returned in
	 * onActivityResult is drawn into that view.
	 */
	private ImageView g_img_damage;

	/**
	 * Local file paths of the near, main-part and environment photos. An empty string means no
	 * photo yet: checkedForm rejects that for the first two, and getStringPicture turns it into an
	 * empty upload string.
	 */
	private String g_strImagePath_jj = "";
	private String g_strImagePath_yj = "";
	private String g_strImagePath_yj2 = "";
	/**
	 * Photo slot that the pending camera result belongs to: "1" near, "2" main part, "3"
	 * environment. The ImageView click handlers set it; onActivityResult and updatePICGps read it
	 * instead of the request code.
	 */
	private String g_imgPath;
	/**
	 * Taken from the intent in getIntentParameter and passed to getFormData unchanged.
	 */
	private String g_CB_Number="";
	private String g_ORI_FacCode="";
	
	/**
	 * Raw GPS longitude, latitude and altitude plus BD longitude and latitude, captured by
	 * updatePICGps when each photo result arrives. A slot with no photo keeps 0 in all five
	 * fields.
	 */
	private double g_img_jj_GPSLon = 0;
	private double g_img_jj_GPSLat = 0;
	private double g_img_jj_GPSAlt = 0;
	private double g_img_jj_BDLon = 0;
	private double g_img_jj_BDLat = 0;
	private double g_img_yj1_GPSLon = 0;
	private double g_img_yj1_GPSLat = 0;
	private double g_img_yj1_GPSAlt = 0;
	private double g_img_yj1_BDLon = 0;
	private double g_img_yj1_BDLat = 0;
	private double g_img_yj2_GPSLon = 0;
	private double g_img_yj2_GPSLat = 0;
	private double g_img_yj2_GPSAlt = 0;
	private double g_img_yj2_BDLon = 0;
	private double g_img_yj2_BDLat = 0;
	/**
	 * Record position sent as GPSLon, GPSLat and GPSAlt. After a near photo, updatePICGps copies
	 * the X and Y boxes into the first two, or sets them to 0 when the custom-coordinate box is
	 * ticked.
	 */
	private double g_dam_GPSLon = 0;
	private double g_dam_GPSLat = 0;
	private double g_dam_GPSAlt = 0;
	
	/**
	 * Base64 text of the three photos. The SubmitFrom worker fills these just before getFormData
	 * copies them into PIC1 to PIC3.
	 */
	private String strPhoto1 = "";
	private String strPhoto2 = "";
	private String strPhoto3 = "";
	
	/**
	 * Besides choosing the action in getFormData, a non-null value drops checkedForm's
	 * requirements for a location and for X and Y.
	 */
	private String g_DamageID = null;
	private String g_DamNum = "";
	
	/**
	 * Record type "1" to "4", taken from ProApplication.g_DamType. It selects which intent fields
	 * are read, which lookup codes are used, the nearinfo infotype and the FacType that is
	 * submitted.
	 */
	private String g_DamageType = "";
	private String g_DamageName = "";
	/**
	 * Set from the intent only for type "2". It picks B02 for "01" and B03 for "02" or "03" when
	 * damage types are fetched.
	 */
	private String g_BridgeTypeCode = "";
	
	/**
	 * Message text returned by the nearinfo service. Threading1 stores it, and handler case 101
	 * shows it in a dialog.
	 */
	private String g_MsgInfo = "";			
			
	/**
	 * Staged road name and ID; setIntentParameter copies them into the road button's text and tag.
	 */
	private String g_Name=""; //地点名称 
	private String g_ID=""; //地点ID 	
	
	/**
	 * GUID created once per onCreate and sent as ID, so a retry from the same screen after a
	 * failed submit sends the same ID.
	 */
	String ls_ID = "";
	
	/**
	 * Set by the SubmitFrom worker before it posts 4 or 102. Only case 4 displays it.
	 */
	String g_responseResultMsg = "";
	
	private ProgressDialog dialog;
	/**
	 * Created on the UI thread inside showLoading, so handleMessage runs there even though the
	 * messages are sent from worker threads.
	 */
	private Handler handler ;
	
	/**
	 * Started in initGPSP and closed in ExitInputDamage and onBackPressed. Request 0 closes
	 * g_gps_positioning and replaces it with a new started instance.
	 */
	public GPSPositioning g_gps_positioning = null;
	public BDGPSPositioning g_bdgps_positioning = null;
	public LocationManager g_locationmanager; 
	
	// 按钮
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
			
	String g_SubmitType;
	
	// 调用接口类型  定义
	private String g_tablename;
	/**
	 * g_tablename and g_code together form the damagetype query. showSelectForm reads them again
	 * when a row is picked, so they must not change while a fetch is in flight.
	 */
	private String g_code;
	
	/**
	 * Map built by the last SubmitFrom worker; null when getFormData failed.
	 */
	Map<String, String> g_map;
	
	/**
	 * Default preferences, assigned in initTextObj. The field is static, so every instance shares
	 * the last assigned reference.
	 */
	public static SharedPreferences sp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_damagemc);
		// The calls below must keep their order. initTextObj binds the views the others write to,
		// and getIntentParameter sets the type, the placeholder texts and the road tag.
		// ReadCacheData runs after that and only overwrites the road when that tag is still empty.
		ls_ID = RandomStrg.getGUID();
		//界面初始化
		initTextObj();
		//获取上一个界面传进来的值
		getIntentParameter();
		//读取快速选择缓存值
		ReadCacheData();
		//初始化GPS
		initGPSP();
		// Its BD coordinates fill the X and Y boxes before a near photo, and the PIC*_BDLon and
		// PIC*_BDLat fields after each photo.
		g_bdgps_positioning = new BDGPSPositioning(this);
		//返回按钮
		g_btn_bridgeinfo_title_back = (Button)findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Going through onBackPressed closes both positioning objects and sets the Refresh
				// "false" result before the activity ends.
				onBackPressed();
				finish();
			}
		});
		
		//上报按钮
		    		
		g_btn_bridgeinfo_title_state = (Button)findViewById(R.id.btn_bridgeinfo_title_state);
		g_btn_bridgeinfo_title_state.setText("上报");
		// Submit order: checkedForm first, then SaveCacheData before the confirmation dialog, so
		// cached picks are stored even if the user cancels. Only the positive button starts the
		// SubmitFrom upload.
		g_btn_bridgeinfo_title_state.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View v){
				// 验证表单字段数据是否Right.
				if(checkedForm(g_DamageName)){
					//保存快速选择缓存值
					SaveCacheData();
					AlertDialog alertDialog = new AlertDialog.Builder(Input_DamageMC.this)
					.setTitle("数据提示信息")
					.setMessage("确定【上报】该条数据？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							showLoading("SubmitFrom", "采集数据上传中，请稍后......");
						}
					}).setNegativeButton("取消", null).show();				
				}			
			}
	    });
		
		
		// 采集方位
		g_txt_RoadDirection.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Direction lookups always use dfccode code 2005; showSelectForm writes the pick
				// into the direction button.
				g_tablename = "dfccode";
				g_code = "2005";
				showLoading("DamageType", "正在获取道路方位，请稍后......");				
			}
		});	
		
		//采集形式
		g_txt_RoadType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				g_tablename = "dfccode";
				// Road-type code depends on the record type: "1" and "4" use 2004, "2" uses 2009
				// and "3" uses 2010. Any other type reuses whatever g_code the last picker left.
				if(g_DamageType.equals("1")){
					g_code = "2004";
				}else if(g_DamageType.equals("2")){				
					g_code = "2009";							
				}else if(g_DamageType.equals("3")){				
					g_code = "2010";
				}else if(g_DamageType.equals("4")){				
					g_code = "2004";				
				}				
				showLoading("DamageType", "正在获取道路形式，请稍后......");	
			}
		});
		
		//病害类型
		g_txt_DamageType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Damage types are fetched in two levels. For example, type "4" starts with code
				// B05 at level "3". Tapping a row sets level "4" with that row's CODE and fetches
				// again. A pick from that second list fills the damage-type button and the unit
				// label.
				g_tablename = "3";				
				if(g_DamageType.equals("1")){
					g_code = "B01";
				}else if(g_DamageType.equals("2")){
					if(g_BridgeTypeCode.equals("01")){
						g_code = "B02";
					}else if(g_BridgeTypeCode.equals("02")){
						g_code = "B03";
					}else if(g_BridgeTypeCode.equals("03")){
						g_code = "B03";						
					}
				}else if(g_DamageType.equals("3")){				
					g_code = "B04";
				}else if(g_DamageType.equals("4")){				
					g_code = "B05";				
				}		
				showLoading("DamageType", "正在获取病害类型，请稍后......");	
			}
		});
		
		//权属单位
		g_txt_DamageQSDW.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Owner-unit lookup: dfccode code 1007, written into g_txt_DamageQSDW by
				// showSelectForm.
				g_tablename = "dfccode";				
				g_code = "1007";		
				showLoading("DamageType", "正在获权属单位，请稍后......");	
			}
		});			

		//治理方式
		g_txt_DamageZLFS.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Treatment-method lookup: dfccode code 1009, written into g_txt_DamageZLFS.
				g_tablename = "dfccode";				
				g_code = "1009";		
				showLoading("DamageType", "正在获治理方式，请稍后......");	
			}
		});	
		
		//井盖状况
		g_txt_DamageZK.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The status comes back in request 3 as ZK (button text) and FacType (button tag).
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(Input_DamageMC.this,StatesBoxActivity.class);	
				startActivityForResult( intent,3);
			}
		});	
					
		
		// 判断用户是否有“台帐新增”的权限 如果有权限的话 则显示 否则 不显示
		if(ProApplication.CheckUserPermissions("台帐新增", "台帐管理")){
			g_img_AddRoadAccount.setVisibility(View.VISIBLE);
		}
		
    	// 新增道路台帐
		g_img_AddRoadAccount.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Request 6 returns the new road's ID and name, which replace the road button's
				// tag and text.
				setImageViewJB(g_img_AddRoadAccount);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(Input_DamageMC.this,Input_RoadAccount.class);							
				startActivityForResult( intent,6);
			}
		});	    	    

		// 近距离采集
	    g_img_damage_jj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				setImageViewJB(g_img_damage_jj);
				g_img_damage = g_img_damage_jj;
				g_imgPath = "1";
				// The near photo needs getGPSState to be true. With the custom-coordinate box
				// ticked, MapCustom (request 7) picks X and Y first. Otherwise a successful fix is
				// required before the camera (request 1) opens; without one, an error dialog is
				// shown.
				if (g_gps_positioning.getGPSState()) {	
					if(g_cb_BaiDu.isChecked()){
						MessageManager.showMsg(Input_DamageMC.this, "自定义坐标,请选择井盖位置");
						Intent intent = new Intent();	
						intent.setClass(Input_DamageMC.this, MapCustom.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 7);	
					}else{
						if (g_gps_positioning.isGPSPositioningSucces() == true) {	
							MessageManager.showMsg(Input_DamageMC.this, "GPS定位成功");	
							// X and Y are filled from the BD positioning object, not from the GPS
							// object that reported success.
							g_txt_X.setText(g_bdgps_positioning.getBDLon() +"");
							g_txt_Y.setText(g_bdgps_positioning.getBDLat() +"");
							
							Intent intent = new Intent();	
							intent.setClass(Input_DamageMC.this, Photo_PopupWindows.class);
							intent.putExtra("imagePath", g_strImagePath_jj);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 1);
						} else{
							showErrInfo("GPS定位中请稍后,若长时间无法定位,请选择使用自定义坐标");
						}
					}						
				} else {						
					Toast.makeText(Input_DamageMC.this, "请开启GPS导航...", 1000)
							.show();
					// 返回GPS设置界面
					openGPSParameterSettings();
				}
			}
		});
	    
	    // 远距离采集  主体部位采集
	    g_img_damage_yj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The main-part photo only needs getGPSState, with no fix check and no coordinate
				// fill. It uses request 2 and slot "2".
				setImageViewJB(g_img_damage_yj);
				g_img_damage = g_img_damage_yj;
				g_imgPath = "2";
				if (g_gps_positioning.getGPSState()) {
					Intent intent = new Intent();	
					intent.setClass(Input_DamageMC.this, Photo_PopupWindows.class);
					intent.putExtra("imagePath", g_strImagePath_yj);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2);
				} else {						
					MessageManager.showMsg(Input_DamageMC.this, "请开启GPS导航...");
					// 返回GPS设置界面
					openGPSParameterSettings();
				}		
			}
		});
	    
	    //远距离采集环境
	    g_img_damage_yj2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				setImageViewJB(g_img_damage_yj2);
				g_img_damage = g_img_damage_yj2;
				g_imgPath = "3";
				if (g_gps_positioning.getGPSState()) {
					Intent intent = new Intent();	
					intent.setClass(Input_DamageMC.this, Photo_PopupWindows.class);
					intent.putExtra("imagePath", g_strImagePath_yj2);				
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Shares request 2 with the main-part photo; onActivityResult tells the two
					// apart by g_imgPath "3".
					startActivityForResult(intent, 2);
				} else {						
					MessageManager.showMsg(Input_DamageMC.this, "请开启GPS导航...");
					// 返回GPS设置界面
					openGPSParameterSettings();
				}		
			}
		});
	    
	    // 时间拾取控件
	    g_txt_XFRQ.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request 5 returns the date and time as six separate strings.
				Intent intent=new Intent(Input_DamageMC.this,OnTouchTime.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 5);
	    	}
		});
	    
	    // 病害数量获取焦点时设置输入类型
	    g_txt_DamageNum.setOnFocusChangeListener(new OnFocusChangeListener(){
	    	public void onFocusChange(View v, boolean hasFocus) {
	    		// Runs on every focus change, gaining or losing, and switches the box to the phone
	    		// keypad.
	    		g_txt_DamageNum.setInputType(InputType.TYPE_CLASS_PHONE);
	    	}
	    });

	    g_txt_RoadName.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
	    		// Uses the parameterless overload, which runs the nearinfo road search instead of
	    		// a code lookup.
	    		showLoading();
	    	}
	    });
	    
	}
	
	//声明GPS定位工具类并开启GPS定位
	public void initGPSP() {
		// Creates a fresh GPSPositioning on each call and starts it. Callers must close the
		// previous instance first, as request 0 does.
		g_locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
		g_gps_positioning = new GPSPositioning(g_locationmanager);
		g_gps_positioning.StartGPSPositioning();
	}

	// 打开GPS设置界面
	public void openGPSParameterSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request 0 re-creates the GPS positioning when the user returns from the settings screen.
		Input_DamageMC.this.startActivityForResult(intent, 0);
	}
	

    /**
     * 提交数据
     */
    private Map<String,String> getFormData() {
	    // Picker tags are read with toString(), so a tag that is still null makes this throw
	    // inside the try. The catch then logs, shows a failure message and returns null.
	    Map<String,String> map;
    	try {
            map = new HashMap<String,String>();		
    		map.put("ID", ls_ID);
    		map.put("RoadID", g_txt_RoadName.getTag().toString());		
    		map.put("RoadName", g_txt_RoadName.getText().toString());
    		map.put("RoadDirection", g_txt_RoadDirection.getTag().toString());
    		map.put("RoadType", g_txt_RoadType.getTag().toString());
    		map.put("DamageLocation", g_txt_DamageLocation.getText().toString());
    		map.put("DamageType", g_txt_DamageType.getTag().toString());
    		map.put("DamageNum", g_txt_DamageNum.getText().toString());
    		map.put("BZ", g_txt_BZ.getText().toString());
    		map.put("CJR", g_txt_CJR.getText().toString());
    		
    		map.put("OfficeID", ProApplication.getOfficeID());
    		map.put("X", g_txt_X.getText().toString());
    		map.put("Y", g_txt_Y.getText().toString());
    		//取井盖图片的GPS坐标 
    		map.put("GPSLon", g_dam_GPSLon+"");
    		map.put("GPSLat", g_dam_GPSLat+"");
    		map.put("GPSAlt", g_dam_GPSAlt+"");
    		// The type gets a "0" appended, so type "4" is sent as "40".
    		map.put("FacType", g_DamageType+"0");
    		
    		map.put("PIC1", strPhoto1); 
    		map.put("PIC2", strPhoto2); 
    		map.put("PIC3", strPhoto3);
    		map.put("CB_Number", g_CB_Number);
    		map.put("ORI_FacCode", g_ORI_FacCode);
    		
    		//井盖图片原始坐标
    		map.put("PIC1_GPSLon", g_img_jj_GPSLon+"");
    		map.put("PIC1_GPSLat", g_img_jj_GPSLat+"");
    		map.put("PIC1_GPSAlt", g_img_jj_GPSAlt+"");
    		map.put("PIC1_BDLon", g_img_jj_BDLon+"");
    		map.put("PIC1_BDLat", g_img_jj_BDLat+"");
    		//主体部位图片原始坐标
    		map.put("PIC2_GPSLon", g_img_yj1_GPSLon+"");
    		map.put("PIC2_GPSLat", g_img_yj1_GPSLat+"");
    		map.put("PIC2_GPSAlt", g_img_yj1_GPSAlt+"");
    		map.put("PIC2_BDLon", g_img_yj1_BDLon+"");
    		map.put("PIC2_BDLat", g_img_yj1_BDLat+"");
    		//环境图片原始坐标
    		map.put("PIC3_GPSLon", g_img_yj2_GPSLon+"");
    		map.put("PIC3_GPSLat", g_img_yj2_GPSLat+"");
    		map.put("PIC3_GPSAlt", g_img_yj2_GPSAlt+"");
    		map.put("PIC3_BDLon", g_img_yj2_BDLon+"");
    		map.put("PIC3_BDLat", g_img_yj2_BDLat+"");
    		// The owner, treatment, status and date fields are sent only for type "4". For the
    		// status, the button text is sent rather than its tag.
    		if("4".equals(g_DamageType)){
    			map.put("JGQSDW", g_txt_DamageQSDW.getTag().toString());
    			map.put("JGZLFS", g_txt_DamageZLFS.getTag().toString());
    			map.put("JGZK", g_txt_DamageZK.getText().toString());
    			map.put("JGXFRQ", g_txt_XFRQ.getText().toString());
    		}		

    		// g_DamageID starts as null and g_DamNum as "", and both are replaced only in the type "4"
    		// branch of getIntentParameter, so the action is Damage_CXCJ only when both are
    		// non-null there.
    		if (g_DamageID != null && g_DamNum != null) {
    			map.put("DamageID", g_DamageID);
    			map.put("DamNum", g_DamNum);
    			map.put("Action", "Damage_CXCJ");
    		} else {
    			map.put("Action", "Damage_CJ");
    		}
    		// Always "0" here.
    		map.put("SubmitType", "0");
    	} catch (Exception e) {
    		Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
    		MessageManager.showMsg(this, "数据发送失败!");
    		map = null;
    	}
        return map;
      }
	

    /**
     * 获得从上一个界面传进来的值
     */
	private void getIntentParameter()
	{		
		// TitleType is read and then immediately replaced by ProApplication.g_DamType, so the
		// global decides the type.
		Bundle bundle = this.getIntent().getExtras();

		g_DamageType = bundle.getString("TitleType");			
		g_DamageType = ProApplication.g_DamType;

		g_CB_Number = bundle.getString("CB_Number");
		g_ORI_FacCode = bundle.getString("ORI_FacCode");
		
		// Types "1" to "3" copy the same road, location, ID and coordinate extras; type "2" also
		// keeps BridgeTypeCode. Each branch calls setTextView after setting g_DamageName.
		if(g_DamageType.equals("1")){ //道路/Route/Road
			g_txt_RoadName.setText(bundle.getString("RoadName")); 
			g_txt_RoadName.setTag(bundle.getString("RoadID")); 
			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID")); 
			g_txt_X.setText(bundle.getString("X")); 
			g_txt_Y.setText(bundle.getString("Y")); 
			g_txt_CJR.setText(ProApplication.getUserID());	
			
			g_DamageName = "道路";
			
			setTextView(g_DamageName);
		}else if(g_DamageType.equals("2")){//桥梁/Bridge
			g_txt_RoadName.setText(bundle.getString("RoadName")); 
			g_txt_RoadName.setTag(bundle.getString("RoadID")); 
			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID")); 
			g_txt_X.setText(bundle.getString("X")); 
			g_txt_Y.setText(bundle.getString("Y")); 
			g_txt_CJR.setText(ProApplication.getUserID());
			g_BridgeTypeCode =  bundle.getString("BridgeTypeCode");
			
			g_DamageName = "桥梁";
			
			setTextView(g_DamageName);

		}else if(g_DamageType.equals("3")){//涵洞/Culvert
			g_txt_RoadName.setText(bundle.getString("RoadName")); 
			g_txt_RoadName.setTag(bundle.getString("RoadID")); 
			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID")); 
			g_txt_X.setText(bundle.getString("X")); 
			g_txt_Y.setText(bundle.getString("Y")); 
			g_txt_CJR.setText(ProApplication.getUserID());
			
			g_DamageName = "通道";
			
			setTextView(g_DamageName);
		}else if(g_DamageType.equals("4")){//井盖/Well/Lid
			g_txt_RoadName.setText(bundle.getString("RoadName")); 
			g_txt_RoadName.setTag(bundle.getString("RoadID")); 
			
			
			// Type "4" takes its location from ProApplication.g_lastPos instead of the intent.
			g_txt_DamageLocation.setText(ProApplication.g_lastPos);
			g_txt_ID.setText(bundle.getString("ID")); 
			g_txt_X.setText(bundle.getString("X")); 
			g_txt_Y.setText(bundle.getString("Y")); 
			g_txt_CJR.setText(ProApplication.getUserID());
			
			g_DamageName = "井盖";
			// The quantity row is hidden for type "4" and fixed at "1", which keeps checkedForm's
			// quantity check satisfied.
			layout_QDDW.setVisibility(View.VISIBLE);
			layout_ZK.setVisibility(View.VISIBLE);
			layout_BHLH.setVisibility(View.GONE);
			g_txt_DamageNum.setText("1");
			g_txt_DamageNum.setTag("1");
			
			setTextView(g_DamageName);
			// getString returns null for a missing key, so g_DamageID stays null unless the caller
			// passed DamageID.
			try {
				g_DamageID = bundle.getString("DamageID");  //修改状态下有值
				g_DamNum = bundle.getString("DamNum");  		
			} catch (Exception e) {
			}			
		}		
	}
	
    /**
     * 设置显示标题
     */
	private void setTextView(String _strName){
		// For example, "井盖" gives the title "井盖采集". The labels and placeholders below are the same
		// for every type.
		g_title_text.setText(_strName+"采集");
		g_title_RoadName.setText("  道路名称：");
		g_title_RoadDirection.setText("  方        向：");
		g_txt_RoadDirection.setText("请选择方向");		
		g_title_RoadType.setText("  道路属性：");
		g_txt_RoadType.setText("请选择道路属性");	
		g_title_RoadLocation.setText("  井盖位置：");
		
		g_txt_dw.setText("");
			
	}
	

	/**
	 * 界面单项对象初始化
	 */
	private void initTextObj()
	{
		// Assigned here so that ReadCacheData, which runs later in onCreate, can read the cache.
		sp = PreferenceManager.getDefaultSharedPreferences(Input_DamageMC.this);
		g_title_text = (TextView) findViewById(R.id.title_text); 
		
		g_txt_RoadName = (Button) findViewById(R.id.txt_RoadName);
		g_txt_RoadDirection = (Button) findViewById(R.id.txt_RoadDirection);
		g_txt_RoadType = (Button) findViewById(R.id.txt_RoadType);
		g_txt_DamageLocation = (EditText) findViewById(R.id.txt_DamageLocation);			
		g_txt_DamageType = (Button) findViewById(R.id.txt_DamageType);
		g_txt_DamageQSDW = (Button) findViewById(R.id.txt_OfficeName);
		g_txt_DamageZLFS = (Button) findViewById(R.id.txt_goverPattern);
		g_txt_DamageZK = (Button) findViewById(R.id.txt_DamageStatus);
		g_txt_DamageNum = (EditText) findViewById(R.id.txt_DamageNum);
		g_txt_dw = (TextView) findViewById(R.id.txt_dw);
		g_txt_ID = (EditText) findViewById(R.id.txt_ID);
		g_txt_X = (EditText) findViewById(R.id.txt_X);
		g_txt_Y = (EditText) findViewById(R.id.txt_Y);
		g_txt_CJR = (EditText) findViewById(R.id.txt_CJR);
		g_txt_XFRQ = (EditText) findViewById(R.id.txt_XFRQ);
		g_txt_BZ = (EditText) findViewById(R.id.txt_BZ);
		
		g_img_damage_jj = (ImageView) findViewById(R.id.img_damage_jj);
		g_img_damage_yj = (ImageView) findViewById(R.id.img_damage_yj1);
		g_img_damage_yj2 = (ImageView) findViewById(R.id.img_damage_yj2);
		g_img_AddRoadAccount = (ImageView) findViewById(R.id.img_AddRoadAccount);
		g_title_RoadName = (TextView) findViewById(R.id.title_RoadName);
		g_title_RoadDirection = (TextView) findViewById(R.id.title_RoadDirection);
		g_title_RoadType = (TextView) findViewById(R.id.title_RoadType);
		g_title_RoadLocation = (TextView) findViewById(R.id.title_RoadLocation);
		
		//权属单位//治理方式
		layout_QDDW = (LinearLayout) findViewById(R.id.layout_OfficeName);
		layout_ZLFS = (LinearLayout) findViewById(R.id.layout_goverPattern);	
		//状况//病害量化
		layout_ZK = (LinearLayout) findViewById(R.id.layout_DamageStatus);
		layout_BHLH = (LinearLayout) findViewById(R.id.layout_DamageNum);
		
		g_cb_BaiDu = (CheckBox)findViewById(R.id.cb_BaiDu);
	}
	
	/**
	 * 读取快速选择缓存值
	 */
	public void ReadCacheData()
	{
		// The road from the intent takes priority; the cached road is used only when no road tag
		// was supplied.
		if (g_txt_RoadName.getTag() == null || g_txt_RoadName.getTag().toString().equals("")) {
			g_txt_RoadName.setTag(sp.getString("Cache_MC_RoadNameID", ""));
		    g_txt_RoadName.setText(sp.getString("Cache_MC_RoadName", ""));
		}
	    
	    // Direction and type tags always come from the cache, with "" when nothing is cached.
	    // Their text is replaced only when a cached ID exists, so the setTextView placeholder
	    // stays otherwise.
	    g_txt_RoadDirection.setTag(sp.getString("Cache_MC_RoadDirectionID", ""));
	    if (!g_txt_RoadDirection.getTag().equals("")) {
	    	g_txt_RoadDirection.setText(sp.getString("Cache_MC_RoadDirection", ""));
	    }
	    
	    g_txt_RoadType.setTag(sp.getString("Cache_MC_RoadTypeID", ""));
	    if (!g_txt_RoadType.getTag().equals("")) {
	    	g_txt_RoadType.setText(sp.getString("Cache_MC_RoadType", ""));
	    }
	    
	    // Owner, treatment and status are always overwritten, possibly with "". After this point
	    // every picker tag except the damage type's is a non-null string.
	    g_txt_DamageQSDW.setTag(sp.getString("Cache_MC_QSDWID", ""));
	    g_txt_DamageQSDW.setText(sp.getString("Cache_MC_QSDW", ""));
	    
	    g_txt_DamageZLFS.setTag(sp.getString("Cache_MC_ZLFSID", ""));
	    g_txt_DamageZLFS.setText(sp.getString("Cache_MC_ZLFS", ""));
	    
	    g_txt_DamageZK.setTag(sp.getString("Cache_MC_ZKID", ""));
	    g_txt_DamageZK.setText(sp.getString("Cache_MC_ZK", ""));	   
	    
	}
	
	/**
	 * 保存缓存值
	 */
	public void SaveCacheData()
	{
		// Stores the text and tag of each cached picker under the same Cache_MC_ keys that
		// ReadCacheData reads. commit writes synchronously before the confirmation dialog appears.
		Editor edit = sp.edit();					
		 
		edit.putString("Cache_MC_RoadNameID", g_txt_RoadName.getTag().toString());
		edit.putString("Cache_MC_RoadName", g_txt_RoadName.getText().toString());
		
		edit.putString("Cache_MC_RoadDirectionID", g_txt_RoadDirection.getTag().toString());
		edit.putString("Cache_MC_RoadDirection", g_txt_RoadDirection.getText().toString());
		
		edit.putString("Cache_MC_RoadTypeID", g_txt_RoadType.getTag().toString());
		edit.putString("Cache_MC_RoadType", g_txt_RoadType.getText().toString());
		
		edit.putString("Cache_MC_QSDWID", g_txt_DamageQSDW.getTag().toString());
		edit.putString("Cache_MC_QSDW", g_txt_DamageQSDW.getText().toString());
		
		edit.putString("Cache_MC_ZLFSID", g_txt_DamageZLFS.getTag().toString());
		edit.putString("Cache_MC_ZLFS", g_txt_DamageZLFS.getText().toString());
		
		edit.putString("Cache_MC_ZKID", g_txt_DamageZK.getTag().toString());
		edit.putString("Cache_MC_ZK", g_txt_DamageZK.getText().toString());
		
		edit.commit();	   
	    
	}
	
	/**
	 * 验证表单字段数据是否Right.
	 * 
	 * @return true if and only if right.
	 */
	public boolean checkedForm(String _strName) {
		// Checks run in a fixed order and stop at the first failure. Each failure shows a message
		// and then either reopens that picker with performClick or focuses the box.
		try {
			
			// A non-empty last position replaces whatever was typed as the location, even in edit
			// mode.
			if(!ProApplication.g_lastPos.equals("")){
				g_txt_DamageLocation.setText(ProApplication.g_lastPos);
			}
			if (g_txt_RoadName.getTag().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "道路名称不能为空！");
				g_txt_RoadName.performClick();			
				return false;
			}else if (g_txt_RoadDirection.getTag().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "方向不能为空！");
				g_txt_RoadDirection.performClick();			
				return false;
			}else if (g_txt_RoadType.getTag().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "道路属性不能为空！");
				g_txt_RoadType.performClick();			
				return false;
			}else if (g_DamageID == null && g_txt_DamageLocation.getText().toString().trim().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "井盖位置不能为空！");
				g_txt_DamageLocation.requestFocus();			
				return false;
			}else if (g_txt_DamageNum.getText().toString().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "病害量化不能为空！");
				g_txt_DamageNum.requestFocus();			
				return false;
			}
			// Type "4" also requires an owner unit and a status. The treatment method is not
			// checked.
			if("4".equals(g_DamageType)){
				if (g_txt_DamageQSDW.getTag().equals("")) {
					MessageManager.showMsg(Input_DamageMC.this, "权属单位不能为空！");
					g_txt_DamageQSDW.performClick();			
					return false;
				}else if (g_txt_DamageZK.getTag().equals("")) {
					MessageManager.showMsg(Input_DamageMC.this, "状况不能为空！");
					g_txt_DamageZK.performClick();			
					return false;
				}
			}
								
			// X and Y are required for new records. A non-empty X that parses to 0 is rejected,
			// e.g. "0.0" fails with the X shown in the message. A non-numeric X throws and ends in
			// the catch below.
			if (g_DamageID == null && g_txt_X.getText().toString().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "采集坐标获取失败,请在地图上重新选择！");
				return false;
			}else if (!g_txt_X.getText().toString().equals("") && Double.parseDouble(g_txt_X.getText().toString()) ==0) {
				MessageManager.showMsg(Input_DamageMC.this, "定位失败，请重新定位采集！X："+ g_txt_X.getText().toString());
				return false;
			}else if (g_DamageID == null && g_txt_Y.getText().toString().equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "采集坐标获取失败,请在地图上重新选择！");
				return false;
			}else if (g_strImagePath_jj.equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "请添加近景采集照片！");
				g_img_damage_jj.performClick();			
				return false;
			}else if (g_strImagePath_yj.equals("")) {
				MessageManager.showMsg(Input_DamageMC.this, "请添加远景采集照片！");
				g_img_damage_yj.performClick();			
				return false;
			}											

			return true;
			
		} catch (Exception e) {
			// Any exception, such as a null tag or an unparsable X, rejects the form without a
			// message.
			return false;
		}	
	}
	
	/** 显示服务返回的选择列表 */
	public void showSelectForm() {
		// getListData runs first, so a malformed reply shows "数据加载失败！" instead of a dialog.
		if (getListData()) {

			new AlertDialog.Builder(this)
					.setTitle("请选择采集类型")
					.setItems(g_Obj_CodeName,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									MessageManager.showMsg(
											Input_DamageMC.this,
											g_Obj_CodeName[which]);
									
									// Levels "1" to "3" move one level deeper and fetch again
									// using the tapped row's code. Only level "4" and dfccode
									// picks write into the form.
									if(g_tablename.equals("1"))
									{
										g_tablename = "2"; 
										g_code = g_Obj_Code[which];
										showLoading("DamageType", "正在获取采集类型，请稍后......");	
									}
									else if(g_tablename.equals("2"))
									{
										g_tablename = "3"; 
										g_code = g_Obj_Code[which];
										showLoading("DamageType", "正在获取采集类型，请稍后......");	
									}
									else if(g_tablename.equals("3"))
									{
										g_tablename ="4"; 
										g_code = g_Obj_Code[which];	
										
										showLoading("DamageType", "正在获取采集类型，请稍后......");	
									}
									else if(g_tablename.equals("4"))
									{
										g_txt_DamageType.setText(g_Obj_CodeName[which]);	
										g_txt_DamageType.setTag(g_Obj_Code[which]);	
										g_txt_dw.setText(g_Obj_UNNAME[which]);
									}
									else if(g_tablename.equals("dfccode")){								
										
										// For dfccode picks, g_code decides the target: 2004, 2009
										// or 2010 goes to road type, 2005 to direction, 1007 to
										// owner and 1009 to treatment.
										if(g_code.equals("2004")||g_code.equals("2009")||g_code.equals("2010")){
											g_txt_RoadType.setText(g_Obj_CodeName[which]);	
											g_txt_RoadType.setTag(g_Obj_Code[which]);												
										}else if(g_code.equals("2005")){
											g_txt_RoadDirection.setText(g_Obj_CodeName[which]);
											g_txt_RoadDirection.setTag(g_Obj_Code[which]);
										}else if(g_code.equals("1007")){
											g_txt_DamageQSDW.setText(g_Obj_CodeName[which]);
											g_txt_DamageQSDW.setTag(g_Obj_Code[which]);				
										}else if(g_code.equals("1009")){
											g_txt_DamageZLFS.setText(g_Obj_CodeName[which]);
											g_txt_DamageZLFS.setTag(g_Obj_Code[which]);
										}
									}						
								}
							}).show();
		} else {
			MessageManager.showMsg(Input_DamageMC.this, "数据加载失败！");
		}
	}
	
	/** 获取服务返回的数据列表 */
	public boolean getListData() {
		// Sizes the three arrays to the reply, so an empty reply produces an empty dialog. A
		// missing CODE or NAME makes it return false after showing the error.
		JSONObject jso = new JSONObject();
		try {
			g_Obj_Code = new String[g_jsonArray.length()];
			g_Obj_CodeName = new String[g_jsonArray.length()];
			g_Obj_UNNAME = new String[g_jsonArray.length()];
			for (int i = 0; i < g_jsonArray.length(); i++) {
				jso = g_jsonArray.getJSONObject(i);
				g_Obj_Code[i] = jso.getString("CODE");	
				g_Obj_CodeName[i] = jso.getString("NAME");				

				// g_tablename has already been moved to "4" before this fetch, so only the second
				// damage-type list must carry UNNAME.
				if(g_tablename.equals("4")){
					g_Obj_UNNAME[i] = jso.getString("UNNAME");	
				}
			}
			return true;

		} catch (Exception e) {
			Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
			MessageManager.showMsg(Input_DamageMC.this, "数据加载失败!" + e.toString());
			
			return false;
		}
	}
	
	/**
	 * Copies the current GPS and BD readings into the fields of slot "1", "2" or "3".
	 */
	private void updatePICGps(String _Type){
		if(_Type.equals("1")){
			g_img_jj_GPSLon = g_gps_positioning.GPS_Lon;
			g_img_jj_GPSLat = g_gps_positioning.GPS_Lat;
			g_img_jj_GPSAlt = g_gps_positioning.GPS_Alt;	
			
			g_img_jj_BDLon = g_bdgps_positioning.getBDLon();
			g_img_jj_BDLat = g_bdgps_positioning.getBDLat();	
			
			// With the custom box unticked, the X and Y texts are parsed. A non-numeric value
			// throws, and onActivityResult catches it and shows the photo-load failure message.
			if(g_cb_BaiDu.isChecked()){
				g_dam_GPSLon = 0;
				g_dam_GPSLat = 0;
			}else{
				g_dam_GPSLon = Double.parseDouble(g_txt_X.getText().toString());
				g_dam_GPSLat = Double.parseDouble(g_txt_Y.getText().toString());
			}			
			
		}else if(_Type.equals("2")){
			g_img_yj1_GPSLon = g_gps_positioning.GPS_Lon;
			g_img_yj1_GPSLat = g_gps_positioning.GPS_Lat;
			g_img_yj1_GPSAlt = g_gps_positioning.GPS_Alt;	
			
			g_img_yj1_BDLon = g_bdgps_positioning.getBDLon();
			g_img_yj1_BDLat = g_bdgps_positioning.getBDLat();	
			
			
		}else if(_Type.equals("3")){
			g_img_yj2_GPSLon = g_gps_positioning.GPS_Lon;
			g_img_yj2_GPSLat = g_gps_positioning.GPS_Lat;
			g_img_yj2_GPSAlt = g_gps_positioning.GPS_Alt;	
			
			g_img_yj2_BDLon = g_bdgps_positioning.getBDLon();
			g_img_yj2_BDLat = g_bdgps_positioning.getBDLat();			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// All request codes share the single catch at the end, so a failure in any branch
			// shows "加载照片失败!".
			switch (requestCode) {
				case 0:
					// Returning from the location settings screen closes the old positioning object,
					// then creates a new one and starts it.
					g_gps_positioning.CloseGPSPositioning();
					initGPSP();//返回后重新开启GPS
					break;				
				case 1:
					if(data != null){//近距离采集照片成功												
				        // An empty pic path leaves the slot unchanged. Decoding at RGB_565 uses 2
				        // bytes per pixel instead of 4, e.g. about 2,000,000 bytes rather than
				        // 4,000,000 for a 1000×1000 image.
				        String ls_picPath=data.getExtras().getString("pic");				      
				        if (!ls_picPath.equals("")) {
				        	BitmapFactory.Options option = new BitmapFactory.Options();
			        		option.inJustDecodeBounds=false;
			        		option.inPreferredConfig = Bitmap.Config.RGB_565;
				        	option.inDither=true;
			        		Bitmap executeBitmap=BitmapFactory.decodeFile(ls_picPath,option);
			        		g_img_damage.setImageBitmap(executeBitmap);
			        		// The slot comes from g_imgPath: "1" is near, "3" is environment, and
			        		// anything else is the main part.
			        		if (g_imgPath.equals("1")){
								g_strImagePath_jj = ls_picPath;//近景路面	
							}else if (g_imgPath.equals("3")){
								g_strImagePath_yj2 = ls_picPath;//远景环境
							}else {
								g_strImagePath_yj = ls_picPath;//远景路面
							}
			        		updatePICGps(g_imgPath);
						}
					}
					break;
				case 2:
					// Handled the same way as request 1; only g_imgPath decides the slot.
					if(data != null){//远距离采集照片成功
				        String ls_picPath=data.getExtras().getString("pic");				      
				        if (!ls_picPath.equals("")) {
				        	BitmapFactory.Options option = new BitmapFactory.Options();
			        		option.inJustDecodeBounds=false;
			        		option.inPreferredConfig = Bitmap.Config.RGB_565;
				        	option.inDither=true;
			        		Bitmap executeBitmap=BitmapFactory.decodeFile(ls_picPath,option);
			        		g_img_damage.setImageBitmap(executeBitmap);
			        		if (g_imgPath.equals("1")){
								g_strImagePath_jj = ls_picPath;//近景路面	
							}else if (g_imgPath.equals("3")){
								g_strImagePath_yj2 = ls_picPath;//远景环境
							}else {
								g_strImagePath_yj = ls_picPath;//远景路面
							}
			        		updatePICGps(g_imgPath);			        		
						}
					}
					break;
				case 3:
					if(data != null){//选择井盖状况
				        // An empty ZK leaves the status unchanged; otherwise FacType becomes the
				        // tag that checkedForm and the cache use.
				        String ls_ZK = data.getExtras().getString("ZK");	
				        String ls_FacType = data.getExtras().getString("FacType");
				        if (!ls_ZK.equals("")) {
				        	g_txt_DamageZK.setText(ls_ZK);	
				        	g_txt_DamageZK.setTag(ls_FacType);
						}
					}
					break;	
				case 4:
					if (data != null) { // 返回成功
						// RoadNum indexes g_Obj_ShowName and g_Obj_ID from the last getListData1,
						// the same arrays whose names were sent to Search_Road.
						String ls_Refresh = data.getExtras().getString("Refresh");
						int li_RoadNum = data.getExtras().getInt("RoadNum");
						if (ls_Refresh.equals("true")) {
							g_Name = g_Obj_ShowName[li_RoadNum]; 
							g_ID = g_Obj_ID[li_RoadNum]; 
							
							//设置联动选项卡参数
							setIntentParameter();
						}
					}
					break;
				case 5:
					if(data != null){//时间拾取控件返回
				        // The six parts are joined as year-month-day hour:minute:second without
				        // padding, so the strings returned decide the format.
				        String result_Resultyear=data.getExtras().getString("Resultyear");	
				        String result_Resultmonthl=data.getExtras().getString("Resultmonthl");
				        String result_Resultday=data.getExtras().getString("Resultday");
				        String result_Resulthour=data.getExtras().getString("Resulthour");
				        String result_Resultminute=data.getExtras().getString("Resultminute");
				        String result_Resulsecond=data.getExtras().getString("Resulsecond");
				        StringBuffer sb =new StringBuffer(); 
				        sb.append(result_Resultyear).append("-").append(result_Resultmonthl).append("-").append(result_Resultday);
				        sb.append(" ");
				        sb.append(result_Resulthour).append(":").append(result_Resultminute).append(":").append(result_Resulsecond);
				        g_txt_XFRQ.setText(sb);
					
					}
					break;
				case 6:
					if (data != null) { // 返回成功
						// A road is taken only when Refresh is "true", as with the custom point
						// below.
						String result_Refresh=data.getExtras().getString("Refresh");
				        if(result_Refresh.equals("true")){
				        	String result_ID = data.getExtras().getString("ID");	
				        	String result_RoadName = data.getExtras().getString("RoadName");	
				        	g_txt_RoadName.setTag(result_ID); 
				        	g_txt_RoadName.setText(result_RoadName); 
				        }														
					}
					break;
				case 7:
					// After a point is picked on the map, X and Y are set and the near-photo
					// camera opens in request 1, completing the near-photo flow started in
					// onCreate.
					if(data != null){//自定义坐标插点返回
						String result_Refresh=data.getExtras().getString("Refresh");
				        if(result_Refresh.equals("true")){
				        	String result_lon = data.getExtras().getString("lon");	
				        	String result_lat = data.getExtras().getString("lat");	
				        	g_txt_X.setText(result_lon);
				        	g_txt_Y.setText(result_lat);
				        	
				        	Intent intent = new Intent();	
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(Input_DamageMC.this, Photo_PopupWindows.class);
							intent.putExtra("imagePath", g_strImagePath_jj);
							startActivityForResult(intent, 1);
				        }														
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.e("xccj", "ERROR in onActivityResult:" + e.toString());
			MessageManager.showMsg(Input_DamageMC.this, "加载照片失败!");
		}
	}
		
	// 显示进度条对话框
	public void showLoading(String MenuType, String _strTitleInfo)
    {
		// The dialog is indeterminate and cannot be cancelled; only a handler message closes it.
		dialog = ProgressDialog.show(
				Input_DamageMC.this, "   信息提示...", _strTitleInfo, true,false);
		
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				// 0 shows the fetched list, 3 and 4 report the submit outcome, 102 reports a
				// failed post and 99 an unknown MenuType. Cases 1 and 2 only close the dialog.
				switch (msg.what)
				{
					case 0:
						showSelectForm();
						dialog.cancel();
						break;
					case 1:
						dialog.cancel();
						break;
					case 2:
						dialog.cancel();						
						break;
					// On success the activity closes through ExitInputDamage, returning Refresh
					// "true".
					case 3: //上报信息成功
						dialog.cancel();
						MessageManager.showMsg(Input_DamageMC.this, "上报成功！");
						ExitInputDamage("true");
						break;
					case 4: //上报信息不成功
						dialog.cancel();
						MessageManager.showMsg(Input_DamageMC.this, "提示："+g_responseResultMsg);
						break;
					case 99:
						MessageManager.showMsg(Input_DamageMC.this, "不存在线程类型！");
						dialog.cancel();
						break;
					case 100:
						MessageManager.showMsg(Input_DamageMC.this, "数据更新失败，请确保网络正常！");
			  			dialog.cancel();
			  			break;
					case 101:
						MessageManager.showMsg(Input_DamageMC.this, "图片上报失败！");
			  			dialog.cancel();
			  			break;
					case 102:
						MessageManager.showMsg(Input_DamageMC.this, "上传失败,网络不稳定！");
						dialog.cancel();
						break;
				}
			}
		};
        // Threading is built after handler is replaced, so the worker posts to this call's
        // handler.
        new Thread(new Threading(MenuType) {
        }).start();
	}
	
	
	
	// 显示进度条对话框 - 道路定位
	boolean lb_TrueThread = true;
	/**
	 * lb_TrueThread is reset for each search and cleared by the key listener. This lets a user who
	 * leaves the dialog discard the late reply.
	 */
	public void showLoading()
    {
		dialog = ProgressDialog.show(
				Input_DamageMC.this, "   信息提示...", "正在为您匹配最新数据......", true,false);
		lb_TrueThread = true;
		// Any key press dismisses the dialog and sets the flag, so the handler below ignores
		// whatever the worker posts afterwards.
		dialog.setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                dialog.dismiss();
                lb_TrueThread = false;
				return false;               
            }
        });
		
        // Both showLoading overloads replace the one handler field; each worker keeps the handler
        // that was current when it was created. Codes 100 and 101 mean different things
        // in the two handlers.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				if(lb_TrueThread)
				{
					switch (msg.what)
					{
						case 0:
							// On a parse failure, getListData1 has already shown the error; only
							// the dialog is closed.
							if(!getListData1()){
								dialog.cancel();
								break;
							}
							// Exactly one real result fills the road directly. The "0" ID is the
							// placeholder for an empty reply, which falls through to the not-found
							// messages.
							if(!g_Obj_ID[0].equals("0") && g_Obj_Name.length==1){								
								g_Name = g_Obj_ShowName[0]; 
								g_ID = g_Obj_ID[0]; 
								
								//设置联动选项卡参数
								setIntentParameter();
							}else if (g_Obj_Name.length > 1){   // 弹出窗口选择多条道路或桥梁
								// Several results open Search_Road, and the choice returns through
								// request 4.
								showSelectForm1();
							}else{
								// The not-found message depends on the type; types "3" and "4"
								// share the same text.
								if(g_DamageType.equals("1")){
									MessageManager.showMsg(Input_DamageMC.this, "未获取到采集道路信息");
								}if(g_DamageType.equals("2")){
									MessageManager.showMsg(Input_DamageMC.this, "未找到采集桥梁信息");
								}if(g_DamageType.equals("3")){
									MessageManager.showMsg(Input_DamageMC.this, "未找到采集涵洞信息");
								}if(g_DamageType.equals("4")){
									MessageManager.showMsg(Input_DamageMC.this, "未找到采集涵洞信息");
								}
							}		
							dialog.cancel();
							break;
						
						case 100:
							MessageManager.showMsg(Input_DamageMC.this, "数据更新失败，请确保网络正常！");
				  			dialog.cancel();
				  			break;
				  			
						case 101:
							dialog.cancel();
							AlertDialog alertDialog = new AlertDialog.Builder(Input_DamageMC.this)
							.setTitle("数据提示信息")
							.setMessage(g_MsgInfo)
							.setPositiveButton("确定", null).show();
							break; 
									  			
					}
				}				
			}
		};
        new Thread(new Threading1() {
        }).start();
	}
	
	/** 显示选择道路列表 - 道路定位  */
	public void showSelectForm1() {

		// Reached only with more than one name, so the else branch does not run from the handler.
		if (g_Obj_Name.length > 0) {
			openSearchRoad();
		} else {
			MessageManager.showMsg(Input_DamageMC.this, "数据加载失败！");
		}
	}
	
	public void openSearchRoad(){
		// RoadSM and RoadEM hold the RSName and REName values filled for type "4"; for other types
		// they hold nulls.
		Bundle bundle = new Bundle();
		bundle.putStringArray("RoadName", g_Obj_Name);
		bundle.putStringArray("RoadSM", g_Obj_RSMeasure);
		bundle.putStringArray("RoadEM", g_Obj_REMeasure);
		Intent intent_SearchRoadInfo = new Intent(Input_DamageMC.this,Search_Road.class);
		intent_SearchRoadInfo.putExtras(bundle);
		intent_SearchRoadInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent_SearchRoadInfo, 4);		
	}
	

	/** 设置单条道路信息 */
	private void setIntentParameter(){
		
		// Road text and tag are set together, so validation and the cache see a matching pair.
		g_txt_RoadName.setText(g_Name); 
		g_txt_RoadName.setTag(g_ID); 

	}
	
	/** 获取服务返回的数据列表  定位查询路面病害/桥梁病害/涵洞病害 */
	public boolean getListData1() {
		// Returns false only on a JSON error. An empty reply returns true with the single
		// placeholder entry.
		JSONObject jso = new JSONObject();
		try {
			if(g_jsonArray.length() < 1){ //判断是否查询到信息	
				g_Obj_ID = new String[1];
				g_Obj_Name = new String[1];

				g_Obj_ID[0] = "0";
				g_Obj_Name[0] = "未找到相关数据";
			}else{				
				g_Obj_ID = new String[g_jsonArray.length()];
				g_Obj_Name = new String[g_jsonArray.length()];	
				g_Obj_ShowName = new String[g_jsonArray.length()];
				g_Obj_RSMeasure = new String[g_jsonArray.length()];
				g_Obj_REMeasure = new String[g_jsonArray.length()];
				g_Obj_BTypeCode = new String[g_jsonArray.length()];
				
				
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);			
					g_Obj_ID[i] = jso.getString("ID");
					if(g_DamageType.equals("1")){
						g_Obj_Name[i] = jso.getString("RoadName");
						g_Obj_ShowName[i] = jso.getString("RoadName");
					}else if(g_DamageType.equals("2")){	
						g_Obj_Name[i] = jso.getString("BridgeName");
						g_Obj_ShowName[i] = jso.getString("BridgeName");
						g_Obj_BTypeCode[i] = jso.getString("BridgeTypeCode");
					}else if(g_DamageType.equals("3")){				
						g_Obj_Name[i] = jso.getString("TunnelName");
						g_Obj_ShowName[i] = jso.getString("TunnelName");
					}else if(g_DamageType.equals("4")){
						// With city area type "S", the name gets the measures appended, e.g. a
						// road A with RSMeasure 1 and REMeasure 5 becomes "A(1,5)".
						if(ProApplication.getCityAreaType().equals("S")){
							g_Obj_Name[i] = jso.getString("RoadName") +"("+ jso.getString("RSMeasure") +","+ jso.getString("REMeasure") +")" ;
							g_Obj_ShowName[i] = jso.getString("RoadName") +"("+ jso.getString("RSMeasure") +","+ jso.getString("REMeasure") +")" ;
							g_Obj_RSMeasure[i] = jso.getString("RSName");
							g_Obj_REMeasure[i] = jso.getString("REName");
						}else{
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName") ;
							g_Obj_RSMeasure[i] = jso.getString("RSName");
							g_Obj_REMeasure[i] = jso.getString("REName");
						}		
					}else{
						// For a type outside "1" to "4", g_Obj_Name is set to null inside the
						// loop.
						g_Obj_Name = null;
					}		
				}
			}
			return true;

		} catch (Exception e) {
			Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
			MessageManager.showMsg(Input_DamageMC.this, "数据加载失败!" + e.toString());
			
			return false;
		}
	}
	
	// 视图对象动画
	public static void setImageViewJB(ImageView _ImageView){		
		// A fade from 20% to full opacity over 600 ms, used as tap feedback on image buttons.
		AlphaAnimation AA = new AlphaAnimation(0.2f,1.0f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);		
	}
	
	/**
	 * 将图片转换为Base64字符串
	 * @param _strFilePath 文件路径	 
	 * @return Base64字符串
	 */
	public String getStringPicture(String _strFilePath) {
		// An empty path returns "" without opening a file; any I/O error prints the trace and also
		// returns "".
		String ls_uploadBuffer = "";
		int length = _strFilePath.length();
		try {
			if(length > 0 )
			{
				FileInputStream fis = new FileInputStream(_strFilePath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				// Reads 1 KB chunks until read returns -1 and collects them in memory before
				// encoding the whole file.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}				
				ls_uploadBuffer = new String(Base64.encode(baos.toByteArray()));			
				fis.close();
			}			
		} catch (Exception e) {
			e.printStackTrace();			
			return "";
		}
		return ls_uploadBuffer;
	}
	
	/**
	 * 采集动态方法
	 * 
	 */
	class Threading implements Runnable {

		public String lMenuType;
		/**
		 * Captured when the worker is built, so a later showLoading call cannot redirect this
		 * worker's replies.
		 */
		private final Handler handler = Input_DamageMC.this.handler;

		public Threading(String _MenuType) {
			lMenuType = _MenuType;
		}

		public void run() {
	        String ls_params ="";
	        String ls_MenuType = lMenuType;
	        if(ls_MenuType.equals("DamageType"))
			{
	        	// Both values come from the fields set by the picker just before showLoading.
	        	ls_params ="action=damagetype&code="+ g_code +"&tablename="+ g_tablename;
	        	ServiceInteractions si1 = new ServiceInteractions(ls_params);
    			if(si1.getSuccess())
    			{   				
    				//获取数据列表
    				g_jsonArray = si1.getJsonArray();
    				
    				handler.sendEmptyMessage(0);
    			}
    			else
    			{
    				handler.sendEmptyMessage(100);
    			}	      
			}
	        else if(ls_MenuType.equals("SubmitFrom"))
	        {	     
	        	//图片上报 
				strPhoto1=getStringPicture(g_strImagePath_jj);   
				System.out.println("strPhoto1:===" + strPhoto1.length());
				Log.w("xxcj", "strPhoto1:===" + strPhoto1.length());
				strPhoto2=getStringPicture(g_strImagePath_yj);   
            	
            	System.out.println("strPhoto2:===" + strPhoto2.length());
            	Log.w("xxcj", "strPhoto2:===" + strPhoto2.length());
            	strPhoto3=getStringPicture(g_strImagePath_yj2);     
            	
            	System.out.println("strPhoto3:===" + strPhoto3.length());	 
            	Log.w("xxcj", "strPhoto3:===" + strPhoto3.length());
            	//执行表单提交			
    			g_map = getFormData();   
    			
    			// strPhoto1 to strPhoto3 are already encoded at this point, and getFormData copies
    			// them into the map; building the map before encoding would send empty PIC fields.
    			SubmitService submitService = new SubmitService();
    			boolean lb_True = submitService.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm",g_map);
    			// A failed post gives 102. A post whose result is not a success gives 4 with the
    			// server message, and success gives 3.
    			if(lb_True)
    			{				
    				if(submitService.getResultSuccess())
        			{		
        				handler.sendEmptyMessage(3);
        			}
        			else
        			{
        				g_responseResultMsg = submitService.getResultMsg();
        				handler.sendEmptyMessage(4);
        			}
    			}	
    			else
    			{	
    				g_responseResultMsg = submitService.getResultMsg();
    				handler.sendEmptyMessage(102);
    			}			
	        	
	        }
	        else
			{
				// Any MenuType other than DamageType or SubmitFrom ends in message 99.
				handler.sendEmptyMessage(99);				
			}
	    }
	}
	
	/**
	 * 采集动态方法- 道路定位
	 * 
	 */
	class Threading1 implements Runnable {

		/**
		 * Captured at construction like in Threading, so replies go to the handler from the
		 * parameterless showLoading.
		 */
		private final Handler handler = Input_DamageMC.this.handler;

		public Threading1() {
		}

		public void run() {
	        // The search always sends x and y as 0.0; only the type, user and office vary.
	        String ls_params ="action=nearinfo" +  
	        		"&infotype="+ g_DamageType +
	        		"&userid="+ ProApplication.getUserID() + 
	        		"&officeid="+ ProApplication.getOfficeID() + 
	        		"&x="+ 0.0 + 
	        		"&y="+ 0.0;

	        ServiceInteractions si1 = new ServiceInteractions(
					ls_params);
	        
	        System.out.println(ls_params);
	        
			if(si1.getSuccess())
			{				
				// A non-empty service message takes priority over any data and is shown through
				// message 101.
				if(!si1.getMsgInfo().equals(""))
            	{
					g_MsgInfo = si1.getMsgInfo();
					handler.sendEmptyMessage(101);
            	}
				else
				{
				
					//获取数据列表
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				}				
			}
			else
			{
				handler.sendEmptyMessage(100);
			}
	      
	    }
	}
	
	//退出采集界面
	private void ExitInputDamage(String _IsTrue){
			
		// Closes both positioning objects before finishing. The result always carries Refresh
		// "true", whatever the argument.
		g_gps_positioning.CloseGPSPositioning();		
		g_bdgps_positioning.closBDGPSPositioning();
		
    	Intent intent = new Intent();
		intent.putExtra("Refresh", "true"); 
		//设置返回数据
    	this.setResult(RESULT_OK, intent);
    	//关闭Activity
    	finish();		
	}
	
	@Override
	public void onBackPressed() {
		
		// Same cleanup as ExitInputDamage, but with Refresh "false" and the same RESULT_OK code,
		// so the caller can tell the two apart only by the extra.
		g_gps_positioning.CloseGPSPositioning();		
		g_bdgps_positioning.closBDGPSPositioning();
		
    	Intent intent = new Intent();
		intent.putExtra("Refresh", "false"); 
		//设置返回数据
    	this.setResult(RESULT_OK, intent);
    	//关闭Activity
    	finish();
	}
	
	/**
	 * 提示错误信息
	 * @param _strInfo 错误信息
	 */
	public void showErrInfo(String _strInfo) {
		// Shows the text with an icon and no buttons.
		new AlertDialog.Builder(this).setMessage(_strInfo).setIcon(R.drawable.icon_ok).show();
	}
}
