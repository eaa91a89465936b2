/*
 * Runs the account registration screen: phone number, nickname, verification code and a password
 * entered twice, with submit enabled by ticking the agreement box. Requesting a code needs an
 * 11-character phone number; it then starts GetVerifyCodeThread and a three-minute countdown that
 * locks the request link. Submitting runs checkSubmitFrom, then showLoading opens a dialog and
 * starts Threading. Threading posts the form map through SubmitService, reads "result" and "msg"
 * from the JSON reply into fields, and signals the handler. When the result is "true", the handler
 * saves the phone and password to default shared preferences, sets the ProApplication user id, and
 * finishes with RESULT_OK.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.AgreementActivity;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;
import soja.base.StringUtils;

public class PPRegistered extends Activity {
	private SharedPreferences spf = null;
	private Button g_btn_back,g_btn_right,g_btn_TJ;
	private TextView g_text_title,g_btn_HQYZM,g_btn_YHXY;
	private CheckBox g_ck_YHXY;
	private EditText g_et_SJHM,g_et_NC,g_et_YZM,g_et_Password1,g_et_Password2;
    private ProgressDialog dialog ;
	private Handler handler,handler_getVerify ; 
	/**
	 * Both strings are filled by the Threading worker and read by the handler when message 1
	 * arrives.
	 */
	private String g_msg = "";
	private String g_result = "";
	private JSONArray g_jsonArray;
	Map<String,String> g_map;
	JSONObject jsonObject = null;
	/**
	 * Reset to "" on each submit; it becomes "true" only after a successful registration and is
	 * then handed to Dialog_Exit.
	 */
	private String g_strRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_registered);
		init();
    	g_btn_HQYZM.setOnClickListener(new View.OnClickListener() { 
        	@Override   
            public void onClick(View v) {  
        		getYZM();
        		setTextViewJB(g_btn_HQYZM);
            } 
        }); 
    	
    	//用户协议
    	g_btn_YHXY.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 Intent intent = new Intent();   
			     Bundle bundle = new Bundle(); 
			     bundle.putString("btnHide","false");
			     intent.putExtras(bundle); 
			     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     intent.setClass(PPRegistered.this, AgreementActivity.class);  
			     startActivity(intent);
				}
		});
    	
    	//是否同意用户协议
    	g_ck_YHXY.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Submit is clickable only while the agreement box is ticked; the background swap
				// is the visual cue.
				g_btn_TJ.setClickable(isChecked);
				if(isChecked){
					g_btn_TJ.setBackgroundResource(R.drawable.custom_button);
				}else{
					g_btn_TJ.setBackgroundResource(R.drawable.custom_button1);
				}
			}
    	});
    	
    	//提交注册信息
    	g_btn_TJ.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					if(checkSubmitFrom()){
						SubmitRegistered();
					}
				}
		});
    	
    	//返回个人登陆界面
    	g_btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					finish();
				}
		});
	}
	
	private void init(){
		g_text_title = (TextView)findViewById(R.id.title_text);
		g_text_title.setText("用户注册");
		g_btn_right = (Button)findViewById(R.id.btn_bridgeinfo_title_state);
		g_btn_right.setVisibility(View.INVISIBLE);
		spf = PreferenceManager.getDefaultSharedPreferences(this); 

		g_btn_HQYZM = (TextView)findViewById(R.id.btn_HQYZM);
		g_btn_YHXY = (TextView)findViewById(R.id.btn_YHXY);
		g_ck_YHXY = (CheckBox)findViewById(R.id.ck_YHXY);
		g_btn_TJ = (Button)findViewById(R.id.btn_Submit);
		g_et_SJHM = (EditText)findViewById(R.id.input_SJHM);
		g_et_NC = (EditText)findViewById(R.id.input_NC);
		g_et_YZM = (EditText)findViewById(R.id.input_YZM);
		g_et_Password1 = (EditText)findViewById(R.id.input_Password1);
		g_et_Password2 = (EditText)findViewById(R.id.input_Password2);
		g_btn_back = (Button)findViewById(R.id.btn_bridgeinfo_title_back);
		
	}

	//获取验证码
	private void getYZM(){
		// The code request and the countdown both start only after the phone check passes. onTick
		// then disables the link until onFinish.
		if(checkInputSJHM()){
			GetVerifyCode();
			timer.start();
		}
	}
	
	//用户注册提交
	private void SubmitRegistered(){
		showLoading("user_registered","数据正在保存中...");
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update the link after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	//打开协议
	private void openYHXY(){
		
	}
	
	//检查手机号码输入
	private boolean checkInputSJHM(){
		boolean lb_True = true ;
		// 表单数据获取 
		String SJHM = g_et_SJHM.getText().toString();
		if(StringUtils.isEmpty(SJHM)){
			MessageManager.showMsg(this,"请先输入注册手机号码！");
			g_et_SJHM.requestFocus();
			lb_True = false ;
		}else if(SJHM.length()!=11){
			MessageManager.showMsg(this,"请输入正确电话号码！");
			g_et_SJHM.requestFocus();
			lb_True = false ;
		}
		return lb_True ;
	}
	
	public void GetVerifyCode(){
		MessageManager.showMsg(this,"正在发送验证码...");
		// A new handler is built for each request. A value of 1 only reports that the service
		// answered; the reply stored in g_jsonArray is not inspected.
		handler_getVerify = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: //提交成功
						MessageManager.showMsg(PPRegistered.this,"验证码已发送！");
						break;
					case -1: //网络不顺畅
						MessageManager.showMsg(PPRegistered.this,"请确保网络正常！");
						break;
				}
			}
		};
		new Thread(new GetVerifyCodeThread(){
		}).start();
	}
	
	//验证表单数据
	private boolean checkSubmitFrom(){
		// The first failing rule shows its message and stops. The nickname is never checked, so it
		// may be empty.
		boolean lb_True = false ;
		
		String SJHM = g_et_SJHM.getText().toString().trim();
		String YZM = g_et_YZM.getText().toString().trim();
		String Password1 = g_et_Password1.getText().toString().trim();
		String Password2 = g_et_Password2.getText().toString().trim();
		
		if(StringUtils.isEmpty(SJHM)){
			MessageManager.showMsg(this,"您必须输入手机号码!");
		}else if(StringUtils.isEmpty(YZM)){
			MessageManager.showMsg(this,"您必须输入验证码!");
		}else if(StringUtils.isEmpty(Password1)){
			MessageManager.showMsg(this,"您必须输入密码!");
		}else if(StringUtils.isEmpty(Password2)){
			MessageManager.showMsg(this,"您必须再次输入密码!");
		}else if(!Password1.equals(Password2)){
			MessageManager.showMsg(this,"您两次输入的密码不一致!");	
		}else if(!SJHM.matches("[0-9]{11}+")){
			MessageManager.showMsg(this,"您输入的手机号码不正确!");
		}else if(!Password1.matches("[a-zA-Z0-9]{4,16}+")){
			MessageManager.showMsg(this,"密码只能为4-16位字母或数字组合!");
		}else{
			lb_True = true;
		}		
		
		return lb_True ;
	}
	
	//返回表单数据
	private Map<String,String> getFormData_registered(){
		Map<String,String> map = null ;
		
		try {
			//表单数据获取
			map = new HashMap<String,String>();		
			
			map.put("Action", "User_registered");
			map.put("NICKNAME", g_et_NC.getText().toString().trim());// 昵称
			map.put("USERNAME", g_et_SJHM.getText().toString().trim());// 手机号码
			map.put("VerifyCode", g_et_YZM.getText().toString().trim());// 验证码
			map.put("PASSWORD", g_et_Password1.getText().toString().trim());// 密码
			
		}catch (Exception error) {
			Log.e("xccj","ERROR in getFormData_registered:"+error.toString());
			MessageManager.showMsg(this,"数据发送失败!");
			map = null;
		}
		return map ;
	}
	
	//输入框点亮效果
	public static void setTextViewJB(TextView _TextView){
		AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);
		alp.setDuration( 600 );
		_TextView.startAnimation(alp);
	}
	
	//加载进度框
	public void showLoading(final String MenuType,String _strTitleInfo){
		// Each submit replaces the dialog and handler fields and clears the refresh flag.
		dialog = ProgressDialog.show(this,"   信息提示...",_strTitleInfo, true,false); // 显示进度框
		g_strRefresh = "";
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Message 1 means the POST went through. The server's message is always
						// shown, but only a result of "true" saves the user and closes the screen.
						dialog.dismiss();
						MessageManager.showMsg(PPRegistered.this,g_msg);
						if(g_result.equals("true"))
						{
							g_strRefresh = "true";
							saveLocalUser();
							Dialog_Exit(g_strRefresh);
						}
						break; 
					// 100 is sent when the POST fails; 99 is sent when Threading receives a type
					// other than "user_registered".
					case 100: //服务器连接错误
						MessageManager.showMsg(PPRegistered.this,"数据更新失败，请确保网络正常！");
						dialog.dismiss();
						break;
					case 99: //选择进程不存在
						MessageManager.showMsg(PPRegistered.this,"该进程不存在！");
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						break;
				}
			};
		}; 
		new Thread(new Threading(MenuType){
		}).start();
	}
	
	//线程处理
	class Threading implements Runnable {
		public String lMenuType;
		public Threading(String _MenuType)
		 { 
			 lMenuType = _MenuType ; 
         } 
		@Override   
	    public void run() {  
			if(lMenuType.equals("user_registered")){ 
				boolean lb_True = false ;
				g_map = getFormData_registered();
				SubmitService submitService = new SubmitService();
				// 发送请求
				lb_True = submitService.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm",g_map); 
				if(lb_True)
				{
					//解析返回值
					try
					{
						// If parsing fails, the result becomes "" and a generic network message is
						// stored. Message 1 is still sent, so the dialog closes and the screen
						// stays open.
						jsonObject = new JSONObject(submitService.getResponseResult());
						g_result  = jsonObject.getString("result");
						g_msg = jsonObject.getString("msg");
					}
					catch (JSONException err)
					{
						Log.i("error in run = ",err.toString());
						System.out.println("error in run = "+err.toString());
						g_result = "";
						g_msg = "数据更新失败，请确保网络正常！";
					}
					handler.sendEmptyMessage(1);
				}
				else
				{
					handler.sendEmptyMessage(100);
				}
			}
			else
			{
				handler.sendEmptyMessage(99);
			}
		}  
	}
	
	//保存到本地
	public void saveLocalUser(){
		SharedPreferences.Editor edit = spf.edit();
		// Saves the phone number as the login id together with the password. commit writes
		// synchronously before the user id is set.
		edit.putString("LOGIN_USERID",g_et_SJHM.getText().toString().trim());
		edit.putString("LOGIN_PASSWORDID",g_et_Password1.getText().toString().trim());
		edit.commit(); 
		
		ProApplication.setUserID(g_et_SJHM.getText().toString().trim());
	}
	
	public void Dialog_Exit(String _strRefresh){ 
		   // An empty value finishes without a result. Otherwise the caller receives RESULT_OK
		   // with the Refresh extra; in the shown flow this value is always "true".
		   if(_strRefresh.equals(""))
		   {
			   finish();
		   }
		   else
		   {
			  Intent intent = new Intent() ;
			  intent.putExtra("Refresh", _strRefresh);
			  setResult(RESULT_OK,intent); 
			  finish();
		   }
	      
		}
	
	
	//线程处理
	class GetVerifyCodeThread implements Runnable {
		public GetVerifyCodeThread() {
         } 
		@Override   
	    public void run() {  
			String ls_params = "action=getVerifycode&"+"phoneNum="+g_et_SJHM.getText().toString();
			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			if(si1.getSuccess()){
				g_jsonArray=si1.getJsonArray();
				handler_getVerify.sendEmptyMessage(1);
			}
			else
			{
				handler_getVerify.sendEmptyMessage(-1);
			}
		}  
	}
		//计时器
	CountDownTimer timer = new CountDownTimer(180000,500){
			@Override
			public void onTick(long millisUntilFinished) {
				g_btn_HQYZM.setClickable(false);
				g_btn_HQYZM.setTextColor(0xffff0000);
				// For example, 125000 ms left gives 2 minutes and 5 seconds, so the label reads
				// "2分5秒". Below one minute, only the seconds are shown.
				int remain_mi = (int)(millisUntilFinished/1000/60);
				int remain_se = (int)(millisUntilFinished/1000%60);
				String ls_temp = remain_se+"秒";
				if(remain_mi>0){
					ls_temp = remain_mi+"分"+ls_temp;
				}
				g_btn_HQYZM.setText("重新获取 "+ls_temp);
			}

			@Override
			public void onFinish() {
				// Makes the link clickable again and restores its plain label so a new code can be
				// requested.
				g_btn_HQYZM.setClickable(true);
				g_btn_HQYZM.setTextColor(0xffff0000);
				g_btn_HQYZM.setText("重新获取");
			}
		};
}
