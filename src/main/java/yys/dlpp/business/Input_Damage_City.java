/*
 * Runs a damage-record entry screen: it fills its form from the launching intent, lets the user
 * pick a facility, code-list values and two photos, validates the form and posts it to a web
 * service. Every network call runs on a background Runnable, and the work is split by
 * `showLoading`. `showLoading(String, String)` drives `Threading` for code lists and submission.
 * `showLoading()` drives `Threading1` for the facility lookup. Each overload installs a fresh
 * `handler`, which the worker uses to post a result code back to the UI thread. The shared fields
 * `g_tablename` and `g_code` choose which code list the next request fetches, and `g_jsonArray`
 * carries each response from the worker to the list parsers.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import yys.dlpp.tools.MessageManager;

public class Input_Damage_City extends Activity {

	/**
	 * Selects the code table for the next "damagetype" request. `showSelectForm` moves it from "1"
	 * to "2", "3" and "4" as each pick narrows the list; "dfccode" marks a one-step position or
	 * type list.
	 */
	private String g_tablename;
	/**
	 * Code sent with `g_tablename`: either a fixed list code set by a button or the code of the
	 * item just picked in the previous level.
	 */
	private String g_code;
	
	/**
	 * `onActivityResult` reads this to decide whether a returned photo path goes to
	 * `g_strImagePath_jj` or `g_strImagePath_yj`.
	 */
	private String g_imgPath;			//照片标识："1"近景，"2"远景
	/**
	 * Written by the worker threads and read on the UI thread by `getListData` or `getListData1`.
	 * The read happens only after message 0 arrives, so it always sees the latest response.
	 */
	private JSONArray g_jsonArray;		// Json对象
	
	private EditText g_txt_BZ;
	private EditText g_txt_CJR;
	
	private Button g_txt_RoadName;  //采集道路名称
	private EditText g_txt_DamageLocation;
	private EditText g_txt_DamageNum;
	private EditText g_txt_ID;
	private EditText g_txt_X;
	private EditText g_txt_Y;
	
	
	private Button g_txt_RoadDirection;
	private Button g_txt_RoadType;
	private Button g_txt_DamageType;
	private TextView g_txt_dw;
	
	
	/**
	 * Not a view of its own. It points to whichever photo view was tapped last, so the returned
	 * bitmap lands in that view.
	 */
	private ImageView g_img_damage;		//采集照片
	private ImageView g_img_damage_jj;	//采集近景照片
	private ImageView g_img_damage_yj;	//采集远景照片
	/**
	 * Parallel arrays filled by `getListData`. Index i of each holds the code, display name and
	 * unit of the i-th list item.
	 */
	private String[] g_Obj_Code;
	private String[] g_Obj_CodeName;
	private String[] g_Obj_UNNAME;
	private String[] g_Obj_Name;  //采集名称
	private ProgressDialog dialog;
	private Handler handler;
	private TextView g_title_text;
	private String g_strImagePath_jj="";
	private TextView g_title_RoadName;
	private TextView g_title_RoadDirection;
	private TextView g_title_RoadType;
	
	String g_SubmitType;
	
	/**
	 * These three values come from the launching intent and are only passed through into the
	 * submitted form.
	 */
	private String g_CB_Number="";
	private String g_ORI_FacCode="";
	private String g_HC_DamageID="";
	private String strPhoto1="";
	private String strPhoto2="";
	/**
	 * Facility kind from the intent extra "TitleType": "1", "2" or "3". It picks labels, code
	 * lists, the lookup query and the `FacType` field.
	 */
	private String g_DamageType="";
	private String g_DamageName="";
	/**
	 * Only set when `g_DamageType` is "2". It picks between the "B02" and "B03" damage-type lists.
	 */
	private String g_BridgeTypeCode = "";
	Map<String, String> g_map;
	private String g_MsgInfo = "";
	private String g_strImagePath_yj="";
	private String g_Name="";
	private String g_ID ="" ; // 采集对象ID
	private String[] g_Obj_Lon;			//对象经度
	private String[] g_Obj_Lat;			//对象纬度
	private String[] g_Obj_ShowName;			//对象显示名称
	private String[] g_Obj_ID;			//对象ID
	private String[] g_Obj_BTypeCode;   //桥梁类型代码
	/**
	 * Cleared when the user presses a key on the lookup progress dialog. The lookup handler then
	 * ignores any reply that arrives later.
	 */
	boolean lb_TrueThread=true;
	
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.input_damage_city);
		
		// The views must be looked up before `getIntentParameter`, which writes into them, and
		// before the listeners below dereference them.
		initTextObj();
		
		getIntentParameter();
		
		g_btn_bridgeinfo_title_back = (Button)findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// `onBackPressed` already sets the "Refresh"="false" result and finishes.
				onBackPressed();
				finish();
			}
        });
        
        g_btn_bridgeinfo_title_state = (Button)findViewById(R.id.btn_bridgeinfo_title_state);	
        g_btn_bridgeinfo_title_state.setText("上报");
        g_btn_bridgeinfo_title_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				
					
				// Submission only starts after every required field and both photos pass
				// `checkedForm`; the confirmation dialog then starts the upload worker.
				if (checkedForm(g_DamageName)) {
					new AlertDialog.Builder(Input_Damage_City.this)
							.setTitle("数据提示信息")
							.setMessage("确定【上报】该条数据？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											showLoading("SubmitFrom", "采集数据上传中，请稍后......");
										}

									}).setNegativeButton("取消", null).show();
				}
			}
        });
		
        g_txt_RoadDirection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Position list: a single-level "dfccode" request. `showSelectForm` writes the
				// pick into `g_txt_RoadDirection`.
				g_tablename = "dfccode";
				g_code = "2005";
				showLoading("DamageType", "正在获取道路方位，请稍后......");
			}
        });
        
        g_txt_RoadType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				g_tablename = "dfccode";
				// If `g_DamageType` matches none of these, `g_code` keeps whatever value the last
				// request left in it.
				if (g_DamageType.equals("1")) 
					g_code = "2004";					
				else if (g_DamageType.equals("2"))
					g_code = "2009";	
				else if (g_DamageType.equals("3"))
					g_code = "2010";
				showLoading("DamageType", "正在获取道路形式，请稍后......");
			}
        });
        
        g_txt_DamageType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Damage type starts at table level "3". The first pick moves the cascade to level
				// "4", which fetches again, and the second pick fills the field with its unit.
				g_tablename = "3";
				if (g_DamageType.equals("1")) 
					g_code = "B01";					
				else if (g_DamageType.equals("2"))
				{
					// For kind "2" the list depends on the bridge type code. "02" and "03" both
					// map to "B03", and any other value leaves `g_code` unchanged.
					if (g_BridgeTypeCode.equals("01"))
					{
						g_code = "B02";	
					}
					else if (g_BridgeTypeCode.equals("02"))
					{
						g_code = "B03";	
					}
					else if (g_BridgeTypeCode.equals("03"))
					{
						g_code = "B03";	
					}
				}
				else if (g_DamageType.equals("3"))
				{
					g_code = "B04";
				}
				showLoading("DamageType", "正在获取病害类型，请稍后......");
			}
        });
        
        g_img_damage_jj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {								 
				setImageViewJB(g_img_damage_jj);											 							
				// Remembers the target view and slot before leaving the screen, because the result
				// callback has no other way to know which photo was requested.
				g_img_damage = g_img_damage_jj;				
				g_imgPath = "1";
				
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(Input_Damage_City.this, Photo_PopupWindows.class);
				startActivityForResult(intent, 1);
				return;				
			}
        });
		
		g_img_damage_yj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
								 	
				 setImageViewJB(g_img_damage_yj);
			
				 g_img_damage = g_img_damage_yj;			
				 g_imgPath = "2";
				 Intent intent = new Intent();
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 intent.setClass(Input_Damage_City.this, Photo_PopupWindows.class); 
				
				 // Request code 2 marks the second photo, but both branches in `onActivityResult`
				 // still consult `g_imgPath`.
				 startActivityForResult(intent,2);
				 return;				
			}
        });
		
		g_txt_DamageNum.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Switches the quantity field to the phone keypad on any focus change, gained or
				// lost.
				g_txt_DamageNum.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码键盘
			}			 
        });
		
		g_txt_RoadName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				// The no-argument overload runs the facility lookup, not a code-list fetch.
				showLoading();
			}
		});
	}
	
	/**
	 * Builds the POST body from the form. Tag values hold the chosen codes and the text fields
	 * hold free input. It returns null if any step throws, for example when a tag was never set.
	 */
	private Map<String, String> getFormData() {
		Map<String, String> params = null;
		try {
			params = new HashMap<String, String>();
			// A new GUID per call, so each submission is sent as a new record id.
			params.put("ID", RandomStrg.getGUID());
			params.put("RoadID", g_txt_RoadName.getTag().toString()); //采集对象ID.
			params.put("RoadDirection", g_txt_RoadDirection.getTag().toString());
			params.put("RoadType", g_txt_RoadType.getTag().toString());
			params.put("DamageLocation", g_txt_DamageLocation.getText().toString());//采集位置
			params.put("DamageType", g_txt_DamageType.getTag().toString()); //病害类型代码.
			params.put("DamageNum", g_txt_DamageNum.getText().toString()); //采集数值
			params.put("BZ", g_txt_BZ.getText().toString());
			params.put("CJR", g_txt_CJR.getText().toString());
			params.put("OfficeID", ProApplication.getOfficeID());
			params.put("X", g_txt_X.getText().toString());
			params.put("Y", g_txt_Y.getText().toString());
			// Appends "0" to the kind, e.g. kind "2" becomes "20".
			params.put("FacType", g_DamageType + "0");			
			// The Base64 photo strings must already be filled by `getStringPicture`, which the
			// submit worker runs just before calling this method.
			params.put("PIC1", strPhoto1);
			params.put("PIC2", strPhoto2);
			params.put("CB_Number", g_CB_Number);	
			params.put("ORI_FacCode", g_ORI_FacCode);
			params.put("DamSources", "路拍宝"+ProApplication.getInstance().getVersionName());
			params.put("DLPPType", "HC_Damage");
			params.put("HC_DamageID", g_HC_DamageID);
			params.put("Action", "C_Damage_CJ");
			params.put("SubmitType", "0");			
		} catch (Exception ex) {
			String err = ex.toString();
			Log.e("xccj", "ERROR in showSelectForm:" + err);
			MessageManager.showMsg(this, "数据发送失败!");
			params = null;
		}
		return params;
	}
	
	private void getIntentParameter(){
		
		// Requires extras with "TitleType". If they are missing, `bundle` or `g_DamageType` is
		// null and the `equals` call below throws.
		Bundle bundle = this.getIntent().getExtras();
		g_DamageType = bundle.getString("TitleType");
		g_CB_Number = bundle.getString("CB_Number");
		g_ORI_FacCode = bundle.getString("ORI_FacCode");	
		g_HC_DamageID = bundle.getString("HC_DamageID");
		
		// All three kinds prefill the same fields. Only the label word differs, and kind "2" also
		// keeps the bridge type code.
		if(g_DamageType.equals("1")){
			
			  g_txt_RoadName.setText(bundle.getString("RoadName"));
		      g_txt_RoadName.setTag(bundle.getString("RoadID"));
		      g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));    
		      g_txt_ID.setText(bundle.getString("ID"));
		      g_txt_X.setText(bundle.getString("X"));
		      g_txt_Y.setText(bundle.getString("Y"));
		      g_txt_CJR.setText(ProApplication.getUserID());
		      g_DamageName = "道路";
		      setTextView(g_DamageName);
		}else if(g_DamageType.equals("2")){
			  
			  g_txt_RoadName.setText(bundle.getString("RoadName"));
		      g_txt_RoadName.setTag(bundle.getString("RoadID"));
		      g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));    
		      g_txt_ID.setText(bundle.getString("ID"));
		      g_txt_X.setText(bundle.getString("X"));
		      g_txt_Y.setText(bundle.getString("Y"));
		      g_txt_CJR.setText(ProApplication.getUserID());
		      g_BridgeTypeCode = bundle.getString("BridgeTypeCode");
		      g_DamageName = "桥梁";
		      setTextView(g_DamageName);
			
		}else if(g_DamageType.equals("3")){
			 g_txt_RoadName.setText(bundle.getString("RoadName"));
		     g_txt_RoadName.setTag(bundle.getString("RoadID"));
		     g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));    
		     g_txt_ID.setText(bundle.getString("ID"));
		     g_txt_X.setText(bundle.getString("X"));
		     g_txt_Y.setText(bundle.getString("Y"));
		     g_txt_CJR.setText(ProApplication.getUserID());
		     g_DamageName = "通道";
		     setTextView(g_DamageName);
		}
		      
	}
	
	private void setTextView(String _strName)
	{
		// Inserts the kind word into each label, e.g. "桥梁" gives the title "桥梁病害采集" and the label
		// "  桥梁名称：".
		g_title_text.setText(_strName + "病害采集");
		g_title_RoadName.setText("  " + _strName + "名称：");
		g_title_RoadDirection.setText("  " + _strName + "位置："); 
		g_title_RoadType.setText("  " + _strName + "形式："); 
		g_txt_RoadDirection.setText("请选择" + _strName + "位置");
		g_txt_RoadType.setText("请选择" + _strName + "形式");
		g_txt_dw.setText("");
		
	}
	
	/**
	 * Binds every form view by id. It runs once, right after `setContentView`, since later code
	 * assumes these fields are non-null.
	 */
	private void initTextObj()
	{
		g_title_text = (TextView)findViewById(R.id.title_text);
		g_txt_RoadName = (Button) findViewById(R.id.txt_RoadName); //采集对象名称
		g_txt_RoadDirection = (Button) findViewById(R.id.txt_RoadDirection);
		g_txt_RoadType =   (Button) findViewById(R.id.txt_RoadType);
		g_txt_DamageLocation =  (EditText) findViewById(R.id.txt_DamageLocation);
		g_txt_DamageType = (Button) findViewById(R.id.txt_DamageType);
		g_txt_DamageNum =  (EditText) findViewById(R.id.txt_DamageNum);
		g_txt_dw = (TextView) findViewById(R.id.txt_dw);
		
		g_txt_ID = (EditText) findViewById(R.id.txt_ID);
		g_txt_X = (EditText)findViewById(R.id.txt_X);
		g_txt_Y = (EditText)findViewById(R.id.txt_Y);
		g_txt_CJR = (EditText)findViewById(R.id.txt_CJR);
		g_txt_BZ =  (EditText)findViewById(R.id.txt_BZ);
		
		g_img_damage_jj = (ImageView)findViewById(R.id.img_damage_jj);
		g_img_damage_yj = (ImageView)findViewById(R.id.img_damage_yj);
		g_title_RoadName = (TextView)findViewById(R.id.title_RoadName);
		g_title_RoadDirection = (TextView)findViewById(R.id.title_RoadDirection);
		g_title_RoadType = (TextView)findViewById(R.id.title_RoadType);
	}	
	

	
	/**
	 * Checks required fields in a fixed order and stops at the first gap. It shows a message and,
	 * where a picker or photo is missing, reopens it via `performClick`, so the user lands on the
	 * missing input.
	 */
	public boolean checkedForm(String _strName){
		
		boolean lb_Bool = false;	
		try
		{
		    // Picker fields store their chosen code as the view tag. If a tag is null, the
		    // `equals` call throws, and the catch returns false without a message.
		    if (g_txt_RoadName.getTag().equals("")) {
			      MessageManager.showMsg(this, _strName + "名称不能为空！");
			    } else if (g_txt_RoadDirection.getTag().equals("")) {
			      MessageManager.showMsg(this, _strName + "位置不能为空！");
			      g_txt_RoadDirection.performClick();
			    } else if (g_txt_RoadType.getTag().equals("")) {
			      MessageManager.showMsg(this, _strName + "形式不能为空！");
			      g_txt_RoadType.performClick();
			    } else if (g_txt_DamageLocation.getText().toString().equals("")) {
			      MessageManager.showMsg(this, "病害位置不能为空！");
			      g_txt_DamageLocation.requestFocus();
			    } else if (g_txt_DamageType.getTag().equals("")) {
			      MessageManager.showMsg(this, "病害类型不能为空！");
			      g_txt_DamageType.performClick();
			    } else if (g_txt_DamageNum.getText().toString().equals("")) {
			      MessageManager.showMsg(this, "病害量化不能为空！");
			      g_txt_DamageNum.requestFocus();
			    } else if (g_txt_X.getText().toString().equals("")) {
			      MessageManager.showMsg(this, "采集坐标获取失败,请在地图上重新选择！");
			    } else if (g_txt_Y.getText().toString().equals("")) {
			      MessageManager.showMsg(this, "采集坐标获取失败,请在地图上重新选择！");
			    } else if (g_strImagePath_jj.equals("")) {
			      MessageManager.showMsg(this, "请添加近景采集照片！");
			      g_img_damage_jj.performClick();
			    } else if (g_strImagePath_yj.equals("")) {
			      MessageManager.showMsg(this, "请添加远景采集照片！");
			      g_img_damage_yj.performClick();
			    }else{
			      lb_Bool = true;
			    }
		}
		catch (Exception ey)
		{
			lb_Bool = false;
		}	
		
		return lb_Bool;		
	}
	
	/**
	 * Shows the fetched code list as a chooser. `g_tablename` is read when an item is picked to
	 * decide the next step: levels "1" to "3" refetch with the picked code as the parent, level
	 * "4" fills the damage-type field, and "dfccode" fills position or type.
	 */
	public void showSelectForm()
	{
		if (getListData())
		{
			new AlertDialog.Builder(Input_Damage_City.this)
			.setTitle("请选择采集类型")
			.setItems(g_Obj_CodeName,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					MessageManager.showMsg(Input_Damage_City.this, g_Obj_CodeName[arg1]);
					
					// Each branch advances `g_tablename` before calling `showLoading`, so the next
					// response is parsed as the deeper level. For example, level "3" with pick
					// code C requests tablename "4" and code C.
					if(g_tablename.equals("1"))
					{
						g_tablename = "2";
						g_code = g_Obj_Code[arg1];
						showLoading("DamageType", "正在获取采集类型，请稍后......");
					}
				    else if(g_tablename.equals("2"))
				    {
				    	g_tablename = "3";
				    	g_code = g_Obj_Code[arg1];
				    	showLoading("DamageType", "正在获取采集类型，请稍后......");
				    }
				    else if(g_tablename.equals("3")){
				    	g_tablename = "4";
				    	g_code = g_Obj_Code[arg1];
				    	showLoading("DamageType", "正在获取采集类型，请稍后......");
				    }
					else if(g_tablename.equals("4"))
					{
						// Display text shows the name, the tag keeps the code for `checkedForm`
						// and `getFormData`, and the unit goes next to the quantity field.
						g_txt_DamageType.setText(g_Obj_CodeName[arg1]);
						g_txt_DamageType.setTag(g_Obj_Code[arg1]);
						g_txt_dw.setText(g_Obj_UNNAME[arg1]);
					}
					else if(g_tablename.equals("dfccode"))
					{
						// The list code set by the clicked button decides which field this pick
						// belongs to.
						if (g_code.equals("2004") || g_code.equals("2009") || g_code.equals("2010"))
						{
							g_txt_RoadType.setText(g_Obj_CodeName[arg1]);
							g_txt_RoadType.setTag(g_Obj_Code[arg1]);
						}
						else if (g_code.equals("2005"))
						{
							g_txt_RoadDirection.setText(g_Obj_CodeName[arg1]);
							g_txt_RoadDirection.setTag(g_Obj_Code[arg1]);
						}
					}
				}
			}).show();
		}
        else
        {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}	
	
	/**
	 * Parses `g_jsonArray` into the three parallel arrays. An empty array gives zero-length arrays
	 * and an empty chooser. A missing "CODE" or "NAME" key throws, shows a message and returns
	 * false.
	 */
	public boolean getListData()
	{
		boolean lb_Bool = false;	
        JSONObject jso = new JSONObject();
		try
		{
			g_Obj_Code = new String[g_jsonArray.length()];
			g_Obj_CodeName = new String[g_jsonArray.length()];	
			g_Obj_UNNAME = new String[g_jsonArray.length()];	

	        for (int i=0; i<g_jsonArray.length(); i++)
	        {  	        	 
	            jso = g_jsonArray.getJSONObject(i);

	            g_Obj_Code[i] = jso.getString("CODE");
	            g_Obj_CodeName[i] = jso.getString("NAME");	
	            // Only level-"4" rows carry a unit, so the UNNAME slots stay null for other
	            // levels.
	            if(g_tablename.equals("4"))
	            	g_Obj_UNNAME[i] = jso.getString("UNNAME");
	            
	        }
	        
	        lb_Bool = true;	
	        jso = null;	        
		}
		catch (Exception ex) {
			String err = ex.toString();
			Log.e("xccj", "ERROR in showSelectForm:" + err);
			MessageManager.showMsg(this, "数据加载失败!" + err);
			lb_Bool = false;
		}
		return lb_Bool;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try
		{
			switch (requestCode) {
				case 1:
					/**
					 * 当选择的图片不为空的话，在获取到图片的途径
					 */
					if(data != null){
						String ls_picPath = data.getExtras().getString("pic");
						if (! ls_picPath.equals("")){
							BitmapFactory.Options options = new BitmapFactory.Options();  
							options.inJustDecodeBounds = false;  
							// RGB_565 uses 2 bytes per pixel instead of 4, so a 3000×4000 photo
							// takes about 24 MB instead of 48 MB; dithering smooths the reduced
							// colour depth.
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							Bitmap bitmap = BitmapFactory.decodeFile(ls_picPath,options);
		
							g_img_damage.setImageBitmap(bitmap);
	
							if(g_imgPath.equals("1")) {
								g_strImagePath_jj = ls_picPath;
							}else {
								g_strImagePath_yj = ls_picPath;
							}
						}
					}
					break;
		
				case 2:
		
					if(data != null){
						String ls_picPath = data.getExtras().getString("pic");
						if (! ls_picPath.equals("")){
							BitmapFactory.Options options = new BitmapFactory.Options();  
							options.inJustDecodeBounds = false;  
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = true;
							Bitmap bitmap = BitmapFactory.decodeFile(ls_picPath,options);
		
							g_img_damage.setImageBitmap(bitmap);
		
							g_strImagePath_yj = ls_picPath;
							if(g_imgPath.equals("1")) {
								g_strImagePath_jj = ls_picPath;
							}else {
								g_strImagePath_yj = ls_picPath;
							}
						}
					}
		
					break;
			
				default:
					break;
			}			
		}catch (Exception ex) {
			String err = ex.toString();
			Log.e("xccj", "ERROR in onActivityResult:" + err);
			MessageManager.showMsg(this, "加载照片失败!");
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog, installs a handler bound to the UI thread and starts
	 * `Threading` with `MenuType`. The handler cancels the dialog for every result code it
	 * handles.
	 */
	public void showLoading(final String MenuType, String _strTitleInfo){

		dialog = ProgressDialog.show(Input_Damage_City.this,
				"   信息提示...", _strTitleInfo, true, false);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
					// Code 0 means `g_jsonArray` is ready. The chooser is built before the dialog
					// closes.
					case 0:
						//加载查询列表
						showSelectForm();
						dialog.cancel();
						break;
					case 1:
						dialog.cancel();
						break;
					case 2:
						dialog.cancel();
						break;
					// Code 3 is sent only after a successful POST. It returns "Refresh"="true" to
					// the caller.
					case 3:
						dialog.cancel();
						MessageManager.showMsg(Input_Damage_City.this, "上报成功！");
						ExitInputDamage("true");
						break;
					case 99:
						MessageManager.showMsg(Input_Damage_City.this, "不存在线程类型！");
						dialog.cancel();
						break;
					case 100:
						MessageManager.showMsg(Input_Damage_City.this, "数据更新失败，请确保网络正常！");
						dialog.cancel();
						break;
					case 101:
						MessageManager.showMsg(Input_Damage_City.this, "图片上报失败！");
						dialog.cancel();
						break;
				}
			}
		};
		// The worker reads the `handler` field when it sends, so it uses whatever handler the
		// latest `showLoading` call installed.
		new Thread(new Threading(MenuType){

		}).start();
	}
	
	/**
	 * Background worker for `showLoading(String, String)`. "DamageType" fetches a code list,
	 * "SubmitFrom" encodes photos and posts the form, and any other type replies 99.
	 */
	class Threading implements Runnable {
		public String lMenuType;
		public Threading(String _MenuType){
			lMenuType = _MenuType;
		}
		
		@Override
		public void run() {
			String ls_MenuType = lMenuType;			
			if(ls_MenuType.equals("DamageType"))    //采集类型
			{
				// For example, tablename "dfccode" and code "2005" give
				// "action=damagetype&code=2005&tablename=dfccode".
				String ls_params = "action=damagetype&code="+g_code+"&tablename="+g_tablename;
				final ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if(si1.getSuccess())
				{
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(100);
				}
			}
			else if (ls_MenuType.equals("SubmitFrom"))  //上传数据
			{    		
				// Photos are encoded here, on the worker thread. A path that cannot be read yields
				// "", so its field is sent empty.
				strPhoto1 = getStringPicture(g_strImagePath_jj);
				System.out.println("strPhoto1:===" + strPhoto1.length());
				Log.w("xxcj", "strPhoto1:===" + strPhoto1.length());
				strPhoto2 = getStringPicture(g_strImagePath_yj);
				System.out.println("strPhoto2:===" + strPhoto2.length()); 
				Log.w("xxcj", "strPhoto2:===" + strPhoto2.length());
				// Must follow the encoding above, because `getFormData` copies `strPhoto1` and
				// `strPhoto2` into the map.
				g_map = getFormData(); // 得到上报数据
				
				SubmitService submitService = new SubmitService();
				boolean lb_True = submitService.sendHttpClientPOSTRequest("http://service.example:81/RTYH3/MainProcessForm", g_map);
				// Any failed POST is reported to the user as a photo upload failure (code 101).
				if (lb_True) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(101);  //图片上报失败
				}
			}else {
				handler.sendEmptyMessage(99);
			}
		}
	}
	
	//添加采集点查询对话框
	public void showLoading(){
        // 显示进度条 
        dialog = ProgressDialog.show(Input_Damage_City.this, 
			"   信息提示...", "正在为您匹配最新数据......", true, false); 
        
        // Reset before each lookup so a dialog dismissed in an earlier lookup does not mute this
        // one.
        lb_TrueThread = true;
        // Any key event on the dialog, including Back, dismisses it and mutes the pending reply.
        // Returning false leaves the key unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				lb_TrueThread = false;
				return false;
			}        	
        });
			
		handler = new Handler() { 
	            @Override 
	            public void handleMessage(Message msg) { 
	            	// Replies arriving after the user dismissed the dialog are dropped, and the
	            	// dialog is not cancelled twice.
	            	if(lb_TrueThread){
	            		switch (msg.what) {
		    				case 0:
		    					//加载数据到列表
		    					getListData1();
		    					
		    					// The single-result case only fills the name when the result is
		    					// real. The "0" sentinel from an empty response has length 1 too,
		    					// so it falls to the not-found branch.
		    					if (!g_Obj_ID[0].equals("0") && g_Obj_Name.length==1)
		    					{
		    						g_Name = g_Obj_ShowName[0];
									g_ID = g_Obj_ID[0];
									if (g_DamageType.equals("2"))
										g_BridgeTypeCode = g_Obj_BTypeCode[0];
									setIntentParameter();
		    					}
		    					else if (g_Obj_Name.length>1)
		    					{
		    						//弹出选项对话框
		    						showSelectForm1();
		    					}	    					
		    					else
		    					{	
									// Reached for an empty response or for a parse failure that
									// left the previous arrays in place.
									if (g_DamageType.equals("1"))
										MessageManager.showMsg(Input_Damage_City.this, "未获取到采集道路信息");
									if (g_DamageType.equals("2"))
										MessageManager.showMsg(Input_Damage_City.this, "未找到采集桥梁信息");
									if (g_DamageType.equals("3"))
										MessageManager.showMsg(Input_Damage_City.this, "未找到采集涵洞信息");
		    					}
								dialog.cancel();
		    					break;
		    					    					
		    				case 100:
		    					MessageManager.showMsg(Input_Damage_City.this, "数据更新失败，请确保网络正常！");
		    					dialog.cancel();
		    					break;
		    				case 101:
		    					dialog.cancel();
		    					new AlertDialog.Builder(Input_Damage_City.this)
		    						.setTitle("数据提示信息")
		    						.setMessage(g_MsgInfo)
		    						.setPositiveButton("确定",null)
		    						.show();
		    					break;
		    			}
	            	}
	            } 
	        }; 	
		// Starts the lookup worker. It reports 0 with data, 101 with a server message, or 100 on a
		// failed request.
		new Thread(new Threading1(){
			
		}).start();
	}
	
	/**
	 * Background worker for the facility lookup started by `showLoading()`.
	 */
	class Threading1 implements Runnable {
		@Override
		public void run() {
				// Coordinates are always sent as 0.0, e.g.
				// "action=nearinfo&infotype=2&userid=…&officeid=…&x=0.0&y=0.0".
				String ls_params = "action=nearinfo&infotype=" + g_DamageType
						+ "&userid=" + ProApplication.getUserID() + "&officeid="
						+ ProApplication.getOfficeID() + "&x=" + 0.0 + "&y=" + 0.0;

				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				System.out.println(ls_params);
				if (si1.getSuccess()) {
					// A non-empty server message takes the place of data. It is shown as an alert
					// through code 101 instead of the list.
					if (si1.getMsgInfo().equals("")) {
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
					} else {
						g_MsgInfo = si1.getMsgInfo();
						handler.sendEmptyMessage(101);
					}
				} else {
					handler.sendEmptyMessage(100);
				}
			}
	}

	/**
	 * Lets the user pick one of several lookup results. The pick writes name and id into the name
	 * button, and for kind "2" it also sets the bridge type code that later selects the
	 * damage-type list.
	 */
	public void showSelectForm1() {
		if (g_Obj_Name.length > 0) {
			new AlertDialog.Builder(Input_Damage_City.this)
					.setTitle("请选择采集位置")
					.setItems(g_Obj_Name, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							MessageManager.showMsg(Input_Damage_City.this,
									g_Obj_Name[arg1]);
							g_Name = g_Obj_ShowName[arg1];
							g_ID = g_Obj_ID[arg1];
							if (g_DamageType.equals("2"))
								g_BridgeTypeCode = g_Obj_BTypeCode[arg1];
							// Checks only the first id against the "0" sentinel that
							// `getListData1` writes for an empty response.
							if (!g_Obj_ID[0].equals("0"))
								setIntentParameter();
						}
					}).show();
		} else {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}
	
	/**
	 * The name button shows the display name and carries the facility id as its tag, which
	 * `getFormData` sends as "RoadID".
	 */
	private void setIntentParameter(){
		g_txt_RoadName.setText(g_Name);
		g_txt_RoadName.setTag(g_ID);
	}
	
	/**
	 * Parses lookup results into the id, name, display-name and bridge-type arrays. An empty
	 * response becomes a one-element sentinel with id "0" and a not-found label. Any missing key
	 * aborts with a message and returns false.
	 */
	public boolean getListData1()
	{
		boolean lb_Bool = false;
		JSONObject jso = new JSONObject();
		try
		{
			// The sentinel branch does not allocate `g_Obj_ShowName` or `g_Obj_BTypeCode`.
			if (g_jsonArray.length() < 1)
			{
				g_Obj_ID = new String[1];		
		        g_Obj_Name = new String[1];
		        g_Obj_ID[0] = "0";
		        g_Obj_Name[0] = "未找到相关数据";
			}
			else
			{
				g_Obj_ID = new String[g_jsonArray.length()];		
		        g_Obj_Name = new String[g_jsonArray.length()];
		        g_Obj_ShowName = new String[g_jsonArray.length()];
		        g_Obj_BTypeCode = new String[g_jsonArray.length()];
		        for (int i=0; i<g_jsonArray.length(); i++)
				{  	        	 
		            jso = g_jsonArray.getJSONObject(i);
		            
		            g_Obj_ID[i] = jso.getString("ID");
		            
		            // The name key depends on kind: "RoadName", "BridgeName" or "TunnelName". For
		            // any other kind the name slots stay null.
		            if(g_DamageType.equals("1"))
		            {
		            	g_Obj_Name[i] = jso.getString("RoadName");	
		            	g_Obj_ShowName[i] = jso.getString("RoadName");
		            }
		            if(g_DamageType.equals("2"))
		            {
		            	g_Obj_Name[i] = jso.getString("BridgeName");
		            	g_Obj_ShowName[i] = jso.getString("BridgeName");
		            	g_Obj_BTypeCode[i] = jso.getString("BridgeTypeCode");
		            }
		            if(g_DamageType.equals("3"))
		            {
		            	g_Obj_Name[i] = jso.getString("TunnelName");
		            	g_Obj_ShowName[i] = jso.getString("TunnelName");
		            }
		        }
			}
	        
	        jso = null;
	        lb_Bool = true;	
		}
		catch (Exception ex) {
			String err = ex.toString();
			Log.e("xccj", "ERROR in showSelectForm:" + err);
			MessageManager.showMsg(this, "数据加载失败!" + err);
		}
		return lb_Bool;
	}
	
	/**
	 * A 600 ms fade from 20% to full opacity, used as tap feedback on the photo views.
	 */
	public static void setImageViewJB(ImageView _ImageView){		
		AlphaAnimation AA=new AlphaAnimation(0.2f,1.0f);		
		AA.setDuration(600);		
		_ImageView.startAnimation(AA);		
	}
	
	/**
	 * 图片文件转Base64字符串
	 * 
	 * @param _strFilePath
	 * @return
	 */
	public String getStringPicture(String _strFilePath) {
		// Reads the whole file into memory in 1024-byte chunks and Base64-encodes the bytes. A
		// 3000-byte file takes reads of 1024, 1024 and 952 bytes and encodes to 4000 characters.
		String ls_uploadBuffer = "";
		try {
			FileInputStream fis = new FileInputStream(_strFilePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// `read` returns -1 at end of file, and that ends the loop.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			// Any error, such as an empty or missing path, goes to the catch and returns ""
			// instead of throwing. In that case the stream is left for garbage collection.
			ls_uploadBuffer = new String(Base64.encode(baos.toByteArray()));
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ls_uploadBuffer;
	}
	
	/**
	 * Called only after a successful submit. It always returns "Refresh"="true", whatever the
	 * argument.
	 */
	private void ExitInputDamage(String _IsTrue) {
		Intent intent = new Intent();
		intent.putExtra("Refresh", "true");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving without submitting still returns RESULT_OK, but with "Refresh"="false", so the
		// caller can skip reloading.
		Intent intent = new Intent();
		intent.putExtra("Refresh", "false");
		setResult(Activity.RESULT_OK, intent);
		finish();		
	}
	
}
