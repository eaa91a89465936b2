/*
 * Shows the detail screen for one record, with a single tab and a title button whose label,
 * visibility and action depend on the state code passed in the launching intent. A state-button
 * click, or a menu choice returned through onActivityResult, calls showLoading. showLoading opens
 * a blocking progress dialog, installs a fresh Handler and starts a Threading worker. The worker
 * submits or fetches data, or just waits, and then posts a numeric result code that the Handler
 * turns into a message, a dismissal, finish() or an exit with a refresh flag. The fields g_SMInfo,
 * g_SubmitDamageState, g_TitleMenuType and g_DamageState must be set on the UI thread before the
 * worker starts, because the worker reads them when it builds its request.
 */
package yys.dlpp.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class PPDeteiledInfo extends TabActivity {
	
	/**
	 * Holds a single tab, added by creatTab, whose tag is the state code.
	 */
	private TabHost mTabhost;
	private TextView g_title_text;
	public Button g_btn_bridgeinfo_title_back; 
	public Button g_btn_bridgeinfo_title_state; 
	private String g_DamageName;
	/**
	 * Record id sent as PID and used for the damage-unit query; getIntentParameter sets it to "1".
	 */
	private String g_DamageInfoID;
	/**
	 * State code such as "tab0".."tab6", taken from the "Type" extra; it drives the tab tag, the
	 * button and CurStatus.
	 */
	private String g_DamageState;
	String g_SubmitType;
	private String g_SubmitDamageState;//病害提交状态
	Map<String,String> g_map;
	private String  g_ShowTitle="数据处理中,请稍后.....";
	/**
	 * Menu key handed to showLoading from the note dialog; only the fb, js and sb branches of
	 * onActivityResult assign it.
	 */
	private String g_TitleMenuType;
	/**
	 * Sent back as the "Refresh" extra on exit: "true" after a successful fb/js submit or a
	 * refresh request, otherwise "".
	 */
	private String g_strRefresh="";
	/**
	 * Free-text note typed in the dialog, sent as REMARK.
	 */
	private String g_SMInfo;
	private JSONArray g_jsonArray;
	private ProgressDialog dialog;//进度条
	private EditText editText_SM;
	private Handler handler;
	/**
	 * getIntentParameter must run after setContentView, because it looks up the title view that is
	 * filled in at the end of this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.pp_detailedinfo);
		
		//获取传入参数
		getIntentParameter();
		
		//设置返回按钮.
		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View arg0) {
				PPDeteiledInfo.this.finish();
			}
		});  
		
		//设置状态按钮.
		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		// Each branch maps a state to a worker key; for example, state "tab3" runs PPStateList_WX,
		// whose worker posts code 8.
		g_btn_bridgeinfo_title_state.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View arg0) {
				// Only tab0, tab3, tab4 and tab5 start a submission here; in any other state a
				// click does nothing.
				if (g_DamageState.equals("tab0")){
					showLoading("PPStateList_DTJ","拍拍提交，数据提交请稍后。。。。");
				}else if(g_DamageState.equals("tab3")){
					showLoading("PPStateList_WX", "拍拍申诉，数据提交请稍后。。。。");
				}else if(g_DamageState.equals("tab4")||g_DamageState.equals("tab5")){
					showLoading("PPStateList_WYFX","拍拍发现，数据提交请稍后。。。。");
				}
				
			}
		});
		
		//创建tabhost
		mTabhost = (TabHost) findViewById(android.R.id.tabhost);
		//根据状态来创建tabhost
		creatTab(g_DamageState,"基本信息");
		
		// State codes outside tab0..tab6 leave g_DamageName null and the button in its layout
		// default.
		if(g_DamageState.equals("tab0")){
			g_btn_bridgeinfo_title_state.setVisibility(View.VISIBLE);
			g_btn_bridgeinfo_title_state.setText("提交");
			g_DamageName="待提交信息";
		}else if(g_DamageState.equals("tab1")){
			g_btn_bridgeinfo_title_state.setVisibility(View.GONE);
			g_btn_bridgeinfo_title_state.setText("提交");
			g_DamageName="待审核信息";
		}else if(g_DamageState.equals("tab2")){
			g_btn_bridgeinfo_title_state.setVisibility(View.GONE);
			g_btn_bridgeinfo_title_state.setText("提交");
			g_DamageName="有效信息";
		}else if(g_DamageState.equals("tab3")){
			g_btn_bridgeinfo_title_state.setVisibility(View.VISIBLE);
			g_btn_bridgeinfo_title_state.setText("申诉");
			g_DamageName="无效信息";
		}else if(g_DamageState.equals("tab4")){
			g_btn_bridgeinfo_title_state.setVisibility(View.VISIBLE);
			g_btn_bridgeinfo_title_state.setText("我也发现");
			g_DamageName="拍拍信息";
		}else if(g_DamageState.equals("tab5")){
			g_btn_bridgeinfo_title_state.setVisibility(View.VISIBLE);
			g_btn_bridgeinfo_title_state.setText("我也发现");
			g_DamageName="发现拍拍信息";
		}else if(g_DamageState.equals("tab6")){
			g_btn_bridgeinfo_title_state.setVisibility(View.GONE);
			g_btn_bridgeinfo_title_state.setText("我也发现");
			g_DamageName="重大事故信息";
		}
		
		g_title_text.setText(g_DamageName);
    }
	
	//获取传入参数
	public void getIntentParameter(){
		//获取传入的Intent数据
		Bundle bundle = this.getIntent().getExtras();
		
		g_DamageInfoID="1";
		// Bundle.getString returns null when "Type" is absent; g_DamageState must be non-null,
		// because onCreate and the button click call equals on it.
		g_DamageState=bundle.getString("Type");
		// Assigned here because setContentView has already run, so the view exists.
		g_title_text = (TextView) findViewById(R.id.title_text);
    }
	
	/**
	 * Builds a tab indicator from the tabwidget layout and hosts a TabContentDamageInfo activity,
	 * passing the tab tag as "TabTag". Any exception is caught, shown as a message and logged, so
	 * the screen may open with no tab.
	 */
	public void creatTab(String _strTabTag,String _strTabName){
		try{
			LayoutInflater mInflater = LayoutInflater.from(this);
			TabHost.TabSpec ts = mTabhost.newTabSpec(_strTabTag);// 设置tab的标识
			//获得自定义tab对象
			LinearLayout g_linearLayout = (LinearLayout) mInflater.inflate(R.layout.tabwidget, null);
			//自定义tab显示内容
	        TextView tab_tv = (TextView) g_linearLayout.findViewById(R.id.tab_name);
			tab_tv.setText(_strTabName);//设置tab显示文本
			ts.setIndicator(g_linearLayout); // 设置tab
			//创建内容切换的intent
			Intent intent = new Intent(this, TabContentDamageInfo.class);
			Log.v("---whty---", ts.getTag());
			Bundle buddle = new Bundle();
			buddle.putString("TabTag", _strTabTag);
			intent.putExtras(buddle);
			// 设置内容
			ts.setContent(intent);
			// 添加tab
			mTabhost.addTab(ts);
	        
		}catch(Exception e){
			MessageManager.showMsg(PPDeteiledInfo.this, "网络异常");
			System.out.println("creatTab ERR === "+e.toString());
			Log.i("sysout",e.toString());
		}
	}
	
	/**
	 * Request 1 carries a menu choice in "MenuState"; request 2 carries a "Refresh" flag. Any
	 * exception, such as a missing extra, is caught and ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
        	switch (requestCode) {
            case 1:
            	if(data!=null){
            		String ls_MenuState=data.getExtras().getString("MenuState");
            		
            		// fb and js record a SubmitType ("2" or "5") and a progress title, then ask
            		// for a note; the note dialog starts the worker.
            		if(ls_MenuState.equals("title_menu_layout_fb"))
            		{
            			g_SubmitDamageState="2";
            			g_TitleMenuType=ls_MenuState;
            			g_ShowTitle="数据发布中,请稍后.....";
            			showEditTextSM("请录入发布说明");
            		}else if(ls_MenuState.equals("title_menu_layout_zj"))
            		{
            			// Sets no menu type, so the worker receives whatever g_TitleMenuType last
            			// held; while it is still null, Threading turns it into "" and posts 99.
            			showEditTextSM("请录入追加说明");
            		}else if(ls_MenuState.equals("title_menu_layout_js"))
            		{
            			g_SubmitDamageState="5";
            			g_TitleMenuType=ls_MenuState;
            			g_ShowTitle="数据接收中,请稍后.....";
            			showEditTextSM("请录入接收说明");
            		}else if(ls_MenuState.equals("title_menu_layout_sb"))
            		{
            			// sb skips the note dialog and goes straight to the damage-unit query.
            			g_SubmitDamageState="6";
            			g_TitleMenuType=ls_MenuState;
            			g_ShowTitle="数据上报中,请稍后.....";
            			showLoading(ls_MenuState, g_ShowTitle);
            		}else if(ls_MenuState.equals("title_menu_layout_ys"))
            		{
            			//不做处理
            		}else if(ls_MenuState.equals("title_menu_layout_th"))
            		{
            			// th and zxx only record the SubmitType and menu type; no worker starts.
            			g_SubmitDamageState="8";
            			g_TitleMenuType=ls_MenuState;
            		}else if(ls_MenuState.equals("title_menu_layout_zxx"))
            		{
            			g_SubmitDamageState="20";
            			g_TitleMenuType=ls_MenuState;
            		}
                }
            	break;
              case 2:
            	  	if(data!=null){
	            		// Only the exact string "true" triggers the exit; it passes the refresh
	            		// flag on to this screen's caller.
	            		if(data.getExtras().getString("Refresh").equals("true")){
	            			g_strRefresh="true";
	            			DamageDeteiledInfoExit();
	            		}
            	  	}
            	  	break;
              default:
            	  	break;
			}
        } catch (Exception e) {
        } 
        
    }
	
	private void showEditTextSM(String _showTitle){
		
		// Cleared first, so a previous note is never resent.
		g_SMInfo="";
		editText_SM = new EditText(this);
		new AlertDialog.Builder(this) 
		.setTitle(_showTitle) 
		.setIcon(android.R.drawable.ic_dialog_info) 
		.setView(editText_SM) 
		.setPositiveButton("确定", 
		new DialogInterface.OnClickListener() { 
		@Override 
		public void onClick(DialogInterface arg0, int arg1) { 
			g_SMInfo=editText_SM.getText().toString(); 
            showLoading(g_TitleMenuType, g_ShowTitle);
		}
		}
		)
		.setNegativeButton("取消", 
		 new DialogInterface.OnClickListener() { 
				@Override 
			public void onClick(DialogInterface arg0, int arg1) { 
					// Cancel still submits, with an empty note.
					g_SMInfo=""; 
		            showLoading(g_TitleMenuType, g_ShowTitle);
			}
		}

		).show();
	}
	
	//获取数据源
	private Map<String, String> getFormData_FB() {
		// Builds the POST fields; CurStatus is the screen state and SubmitType comes from
		// onActivityResult, for example "2" for fb.
		Map<String, String> map = null;
		try {
			map=new HashMap<String, String>();
			
			map.put("ID", "");
			map.put("PID", g_DamageInfoID);
			map.put("TIME", "");
			map.put("REMARK", g_SMInfo);
			map.put("PERSON", ProApplication.getUserID());
			map.put("OFFICEID", ProApplication.getOfficeID());
			map.put("Action", "C_Damage_CJ");
			map.put("CurStatus", g_DamageState);
			//设置提交Type
			map.put("SubmitType", g_SubmitDamageState);
			
		} catch (Exception e) {
			Log.e("xccj", "ERROR in getFormData_FB:" + e.toString());
			MessageManager.showMsg(PPDeteiledInfo.this, "数据发布失败!");
			map = null;
		}
		return map;
	}
		
		//获取数据源
	private Map<String, String> getFormData_JS() {
			// Produces the same keys as getFormData_FB; only the SubmitType set earlier ("5" for
			// js) tells the requests apart.
			Map<String, String> map = null;
		try {
			map=new HashMap<String, String>();
			
			map.put("ID", "");
			map.put("PID", g_DamageInfoID);
			map.put("TIME", "");
			map.put("REMARK", g_SMInfo);
			map.put("PERSON", ProApplication.getUserID());
			map.put("OFFICEID", ProApplication.getOfficeID());
			map.put("Action", "C_Damage_CJ");
			map.put("CurStatus", g_DamageState);
			//设置提交Type
			map.put("SubmitType", g_SubmitDamageState);
			
		} catch (Exception e) {
			Log.e("xccj", "ERROR in getFormData_FB:" + e.toString());
			MessageManager.showMsg(PPDeteiledInfo.this, "数据发布失败!");
			map = null;
		}
		return map;
	}
	
	//上报界面
	private void showSBFrom(){
	}
	
	//进度条加载:异步加载，更新画面
	public void showLoading(String MenuType,String _strTitleInfo){
		
		// The dialog is indeterminate and not cancelable, so it stays until a Handler branch
		// cancels it.
		dialog = ProgressDialog.show(
				PPDeteiledInfo.this,
				"   信息提示...",
				_strTitleInfo,
				true,false);
		
		// Reset so that only a later success, code 1, reports a refresh.
		g_strRefresh="";
		
		// Created here, on the UI thread, so handleMessage runs on the main thread even though the
		// worker posts from a background thread.
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				// Code 1 follows a successful fb/js POST; the screen closes with Refresh "true".
				case 1:
					//加载完成之后的操作!
					MessageManager.showMsg(PPDeteiledInfo.this, "操作成功！");
					g_strRefresh="true";//设置为true,执行刷新
					dialog.cancel();
					DamageDeteiledInfoExit();
		    	  break;
				// Code 6 follows a successful damage-unit query, after g_jsonArray has been
				// stored.
				case 6:
			    	  showSBFrom();
			    	  dialog.cancel();
			    	  break;
				// Codes 7, 8 and 9 match the three PPStateList keys and close the screen without
				// setting a result.
				case 7:
					dialog.cancel();
					Toast.makeText(PPDeteiledInfo.this,"  提交成功 ！     +5 ↑  ",1000).show();
					finish();
					break;
				case 8:
					dialog.cancel();
					Toast.makeText(PPDeteiledInfo.this,"  申诉成功，请等待处理！",1000).show();
					finish();
					break;
				case 9:
					dialog.cancel();
					Toast.makeText(PPDeteiledInfo.this,"  发现成功！     +5 ↑",1000).show();
					finish();
					break;
				// Code 100 is any failed POST or query; the dialog closes and the screen stays
				// open.
				case 100:
		                    MessageManager.showMsg(PPDeteiledInfo.this,"数据更新失败，请确保网络正常！");
		                    dialog.cancel();
		    	            break;
				
				// Code 99 is an unrecognised menu key.
				case 99:
					MessageManager.showMsg(PPDeteiledInfo.this, "不存在线程类型！");
		    	    dialog.cancel();
		    	    break;
				
				default:
					break;
				}
			}	
		};
		
		// 创建线程提交数据
		new Thread(new Threading(MenuType){}).start();
	}
	
    /**
     * Runs on a background thread, picks a branch by menu key and reports back only through
     * handler codes.
     */
    class Threading implements Runnable {
	    	public String lMenuType;
			public Threading(String _MenuType){
	    		lMenuType=_MenuType;
			}
			

			@Override
			public void run() {
					// A null key becomes "", which falls through every branch to code 99.
					final String ls_MenuType=lMenuType==null?"":lMenuType;
					// The fb and js branches differ only in which form builder they call; both
					// post code 1 on success and 100 on failure.
					if("title_menu_layout_fb".equals(ls_MenuType)){
						g_map = getFormData_FB();
						SubmitService submitService = new SubmitService();
						boolean lb_True = submitService.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm", g_map);
						
						if (lb_True) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(100);
						}
					}else if(ls_MenuType.equals("title_menu_layout_js")){
						
						g_map = getFormData_JS();
						SubmitService submitService = new SubmitService();
						boolean lb_True = submitService.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm", g_map);
						
						if (lb_True) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(100);
						}
					}else if(ls_MenuType.equals("title_menu_layout_sb")){
						
						// Queries with an action and a DamID derived from g_DamageInfoID;
						// ServiceInteractions is given the parameter string.
						String ls_params="action=damageunit&DamID="+ProApplication.getID(g_DamageInfoID);
						ServiceInteractions si=new ServiceInteractions(ls_params);
						
           		 	if (si.getSuccess() == true) {
           		 		g_jsonArray=si.getJsonArray();
           		 		handler.sendEmptyMessage(6);
           		 	}else{
           		 	handler.sendEmptyMessage(100);
           		 	}
					}else if(ls_MenuType.equals("PPStateList_DTJ")){
						// These three branches send nothing and only wait 2000 ms before posting
						// 7, 8 or 9.
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						handler.sendEmptyMessage(7);
						
					}else if(ls_MenuType.equals("PPStateList_WX")){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						handler.sendEmptyMessage(8);
					}else if(ls_MenuType.equals("PPStateList_WYFX")){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						handler.sendEmptyMessage(9);
					}else{
						handler.sendEmptyMessage(99);
					}
			}
	    
	    }
	    	    
	    //退出界面
		private void DamageDeteiledInfoExit(){
			// Returns RESULT_OK with the current refresh flag, then closes; for example, after
			// code 1 the caller receives Refresh="true".
			Intent intent=new Intent();
			intent.putExtra("Refresh", g_strRefresh);
			setResult(RESULT_OK, intent);
			finish();
			
		}
		
}
