/*
 * Form activity that records one road. A new GUID is made on start, the fields are checked in
 * screen order, and after the user confirms, the values are posted on a worker thread. The
 * ownership button loads code/name pairs on a worker thread, then shows them for choice and stores
 * the chosen code in the button's tag. showLoading opens a progress dialog, creates a Handler and
 * starts a Threading run, and the run reports back only through message codes that the Handler
 * turns into notices, the picker or the activity result.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.tools.MessageManager;

public class Input_RoadAccount extends Activity {
	
	private EditText g_txt_RoadName;
	private EditText g_txt_RoadCode;
	private EditText g_txt_RoadStart;
	private EditText g_txt_RoadEnd;
	private EditText g_txt_RoadRegion;
	private Button g_txt_RoadQS;
	private EditText g_txt_BZ;
	
	private TextView g_title_text;
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
	
	private ProgressDialog dialog;
	private Handler handler;
	
	/**
	 * Filled with a fresh GUID in onCreate. It is both the ID sent with the form and the ID
	 * returned to the caller.
	 */
	private String g_ID="";
	/**
	 * Parallel arrays filled by getListData: index i of each holds the name and the code of the
	 * same JSON entry.
	 */
	private String[] g_Obj_CodeName;
	private String[] g_Obj_Code;
	private String g_tablename;
	private String g_code;
	/**
	 * Set on the worker thread before message 0 is posted, and read on the UI thread by
	 * getListData.
	 */
	private JSONArray g_jsonArray;
	/**
	 * Set on the worker thread from getFormData just before the POST.
	 */
	Map<String, String> g_map;
	String g_SubmitType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.input_roadaccount);
		g_ID=RandomStrg.getGUID();
		initTextObj();
		setTextView();
		
		//返回按钮
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so this button and the back key give the same
				// result.
				onBackPressed();
				finish();					
			}
		});
		
		//上报按钮
		g_btn_bridgeinfo_title_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a form that passes every check reaches the confirm dialog, and the upload
				// starts only from its positive button.
				if (checkedForm()){
					new AlertDialog.Builder(Input_RoadAccount.this)  
				    .setTitle("数据提示信息")  
				    .setMessage("确定【上报】该条数据？")  
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				        @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				        	showLoading("SubmitFrom","采集数据上传中，请稍后......");
				        }  
				    })  
				    .setNegativeButton("取消", null)  
				    .show();  						
				}
			}
		});
		
		//选择道路权属
		g_txt_RoadQS.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// These two values form the query built in Threading.run for the RoadQS case.
				g_tablename="dfccode";
				g_code="2006";
				showLoading("RoadQS","正在获取道路权属，请稍后......");
			}
		});

	}
	
	
	/**
	 * Builds the POST body from the fields. RoadQS comes from the button tag, not its text. Any
	 * exception, such as a null tag, shows a notice and returns null.
	 */
	private Map<String, String> getFormData() {
		Map<String, String> map=null;
		try {
			map  = new HashMap<String, String>(); 
			map.put("ID",g_ID);
			map.put("RoadName", g_txt_RoadName.getText().toString());
			map.put("RoadCode",  g_txt_RoadCode.getText().toString());
			map.put("RoadStart", g_txt_RoadStart.getText().toString());
			map.put("RoadEnd",  g_txt_RoadEnd.getText().toString());
			map.put("RoadRegion", g_txt_RoadRegion.getText().toString());
			map.put("RoadQS",  g_txt_RoadQS.getTag().toString());
			map.put("BZ", g_txt_BZ.getText().toString());
			map.put("Action", "RoadAccount_CJ");
			map.put("SubmitType","0");
	    } catch (Exception e) { 
	      Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
	      MessageManager.showMsg(this,"数据发送失败!");
	      map=null;
	    }
		return map;
	}

	private void setTextView() {
		g_btn_bridgeinfo_title_state.setText("上报");
		g_title_text.setText("道路台帐采集");
	}

	private void initTextObj() {	
		g_btn_bridgeinfo_title_back=(Button)findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_state=(Button)findViewById(R.id.btn_bridgeinfo_title_state);
		g_title_text=(TextView)findViewById(R.id.title_text);
		g_txt_RoadName=(EditText)findViewById(R.id.txt_RoadName);
		g_txt_RoadCode=(EditText)findViewById(R.id.txt_RoadCode);
		g_txt_RoadStart=(EditText)findViewById(R.id.txt_RoadStart);
		g_txt_RoadEnd=(EditText)findViewById(R.id.txt_RoadEnd);
		g_txt_RoadRegion=(EditText)findViewById(R.id.txt_RoadRegion);
		g_txt_RoadQS=(Button)findViewById(R.id.txt_RoadQS);
		g_txt_BZ=(EditText)findViewById(R.id.txt_BZ);
	}	
	
	/**
	 * Stops at the first empty field in screen order, shows its notice and moves focus there.
	 * Returns true only when all six fields are filled. Any exception, such as the ownership tag
	 * being null, gives false.
	 */
	public boolean checkedForm(){
		try {
			boolean ls_b = false;
			
			if (g_txt_RoadName.getText().toString().equals("")){
				MessageManager.showMsg(this, "道路名称不能为空！");
				g_txt_RoadName.requestFocus();	
			} else {
				if (g_txt_RoadCode.getText().toString().equals("")) {
					MessageManager.showMsg(this, "道路代码不能为空！");
					g_txt_RoadCode.requestFocus();
				} else {
					if (g_txt_RoadStart.getText().toString().equals("")) {
						MessageManager.showMsg(this, "道路起点不能为空！");
						g_txt_RoadStart.requestFocus();
					} else {
						if (g_txt_RoadEnd.getText().toString().equals("")) {
							MessageManager.showMsg(this, "道路终点不能为空！");
							g_txt_RoadEnd.requestFocus();
						} else {
							if (g_txt_RoadRegion.getText().toString().equals("")) {
								MessageManager.showMsg(this, "道路区属不能为空！");
								g_txt_RoadRegion.requestFocus();
							} else {
								if (g_txt_RoadQS.getTag().toString().equals("")) {
									MessageManager.showMsg(this, "道路权属不能为空！");
									// Instead of taking focus, this opens the ownership lookup so
									// the user can pick a value at once.
									g_txt_RoadQS.performClick();
								} else {
									ls_b=true;
								}
							}
						}
					}					
				}	
			}
			return ls_b;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public void showLoading(String MenuType, String _strTitleInfo) {
		// The dialog is indeterminate and cannot be cancelled by the user, so only a handled
		// message code closes it.
		dialog = ProgressDialog.show(this, "   信息提示...", _strTitleInfo,true, false);
		// Each call replaces dialog and handler, so the thread started below posts to the Handler
		// made in the same call.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes: 0 list loaded, 3 submit done, 100 list load failed, 101 submit failed, 99
				// unknown run type.
				switch (msg.what) {
				case 100:
					MessageManager.showMsg(Input_RoadAccount.this, "数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(Input_RoadAccount.this,"数据上报失败！");
					dialog.cancel();
					break;
				case 0:
					// The picker opens only when the list parses. For an empty list getListData
					// still returns true, and showSelectForm then uses whatever arrays an earlier
					// load left.
					if (getListData()) {
						showSelectForm();
					}
					dialog.cancel();
					break;
				case 3:
					dialog.cancel();
					MessageManager.showMsg(Input_RoadAccount.this,"上报成功！");
					// Hands the new ID and road name back to the caller with Refresh "true".
					ExitInputRoadAccount("true");
					break;
				case 99:
					MessageManager.showMsg(Input_RoadAccount.this,"不存在线程类型！");
					dialog.cancel();
					break;
				}
			}
		};
		new Thread(new Threading(MenuType) {
		}).start();
	}

	/**
	 * Runs off the UI thread and chooses its work by the type string given to showLoading. Results
	 * reach the UI only as handler message codes plus the shared g_map and g_jsonArray fields.
	 */
	class Threading implements Runnable {
		public String lMenuType;

		public Threading(String _MenuType) {
			this.lMenuType = _MenuType;
		}

		public void run() {
			String ls_MenuType = this.lMenuType;
			if (ls_MenuType.equals("SubmitFrom")) {			
				
				g_map= getFormData();
				SubmitService submitService = new SubmitService();
				boolean lb_True=submitService.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm", g_map);
				// Message 3 is sent only when the POST call returns true, and 101 otherwise.
				if (lb_True==true){
					//上报成功
					handler.sendEmptyMessage(3);
				}else{
					//上报失败
					handler.sendEmptyMessage(101);				
				}				
			} else if (ls_MenuType.equals("RoadQS")) {
				// Example: with tablename dfccode and code 2006 this gives
				// action=damagetype&code=2006&tablename=dfccode.
				String ls_params = "action=damagetype&code="+g_code+"&tablename="+g_tablename;
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				boolean flag = si1.getSuccess();
				// The array is read only when getSuccess reports true, and message 0 follows only
				// after it is stored.
				if (flag == true) {
					g_jsonArray = si1.getJsonArray();				
					handler.sendEmptyMessage(0);					
				} else {
					handler.sendEmptyMessage(100);
				}				
			} else {
				handler.sendEmptyMessage(99);
			}
		}
	}	
	
	/**
	 * Copies the CODE and NAME of each JSON object into the two arrays, in array order. An empty
	 * list shows a notice and still returns true. A missing key or a bad entry shows the error
	 * text and returns false.
	 */
	public boolean getListData(){
		try {
			JSONObject jso = new JSONObject();
			
			if (g_jsonArray.length() < 1) {
				MessageManager.showMsg(this, "未获取到道路权属信息");
			} else {
				g_Obj_CodeName = new String[g_jsonArray.length()];
				g_Obj_Code = new String[g_jsonArray.length()];
				
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					
					g_Obj_Code[i] = jso.getString("CODE");
					g_Obj_CodeName[i] = jso.getString("NAME");
 				}

			}
			return true;
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in getListData:" + ex.toString());
			MessageManager.showMsg(Input_RoadAccount.this,"数据加载失败!" + ex.toString());
            return false;
		}
	}
	
	/**
	 * Lists the names. A choice stores the matching code in the button tag, which getFormData and
	 * checkedForm read, and shows the name as the button text.
	 */
	public void showSelectForm(){
		 if (g_Obj_CodeName != null && g_Obj_CodeName.length > 0) {
		new AlertDialog.Builder(this)
				.setTitle("请选择道路权属信息")
				.setItems(g_Obj_CodeName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MessageManager.showMsg(Input_RoadAccount.this, g_Obj_CodeName[which]);	
						g_txt_RoadQS.setTag(g_Obj_Code[which]);
						g_txt_RoadQS.setText(g_Obj_CodeName[which]);
						
					}
				}).show();}
	}	
	
	public static void setImageViewJB(ImageView _ImageView) {
		// Fades the view from 20% to full opacity over 600 ms.
		AlphaAnimation AA = new AlphaAnimation(0.2F, 1.0F);
		AA.setDuration(600L);
		_ImageView.startAnimation(AA);
	}
	
	/**
	 * Reached only after message 3, that is after a successful submit.
	 */
	private void ExitInputRoadAccount(String _IsTrue){
		Intent intent = new Intent();
		intent.putExtra("Refresh", "true");
		intent.putExtra("ID", g_ID);
		intent.putExtra("RoadName", g_txt_RoadName.getText().toString());
		setResult(RESULT_OK, intent);
		finish();	
	}
	
    /**
     * The back key and the title back button both return RESULT_OK with Refresh "false" and no
     * record data.
     */
    @Override
    public void onBackPressed() 
    {
    	Intent intent = new Intent();
		intent.putExtra("Refresh", "false");
		setResult(RESULT_OK, intent);
		finish();
    }	
}
