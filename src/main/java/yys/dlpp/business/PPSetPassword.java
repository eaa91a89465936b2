/*
 * Resets a password for a phone number in two steps. The verification-code button validates the
 * number, starts GetVerifyCodeThread and a three-minute countdown that blocks a new request.
 * Submit validates the whole form, opens a non-cancellable dialog and runs SetPasswordThread. That
 * thread stores the server's array in g_jsonArray and posts to handler_setPassword, which parses
 * the reply on the UI thread. Both threads report to Handlers that are created just before the
 * thread starts, so those Handlers must exist before run() sends to them.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.tools.MessageManager;
import soja.base.StringUtils;

public class PPSetPassword   extends Activity
{
	private ProgressDialog g_ProDialog;   /**初始化进度条**/
    private TextView g_btn_HQYZM;
    public  Button g_btn_bridgeinfo_title_back,g_btn_bridgeinfo_title_state;
    private Button g_btn_Submit;     /**提交按钮**/
    private TextView g_title_text; 
    private EditText g_input_SJHM, /**注册手机号码**/
                     g_input_YZM,  /**注册验证码**/
                     g_input_Password1,
                     g_input_Password2;
    
	
    /** 实例化Handler对象 **/
    private Handler handler_setPassword;  /**设定用户密码**/
    /**
     * Reassigned on each code request; the thread started with it sends to whichever Handler is
     * current when it finishes.
     */
    private Handler handler_getVerify;    /**获取验证吗**/
    /**
     * Written only by SetPasswordThread and read only by ParsingSubmitRegisteredInfo.
     */
    private JSONArray g_jsonArray;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        setContentView(R.layout.pp_setpassword);
        
        init();
        g_btn_bridgeinfo_title_state.setVisibility(View.INVISIBLE);
        g_title_text.setText("密码找回");
        
        g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PPSetPasswordExit();
			}
		});  
        
        g_btn_HQYZM.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setTextViewJB(g_btn_HQYZM);
				// The countdown starts only when the number passes validation, so an invalid entry
				// leaves the button clickable.
				if(checkInputSJHM()){   //获取手机验证码	
					getYZM();
					timer.start();
				}
			}
		});
        
        
        g_btn_Submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if(checkSubmitFrom())			//检查表单数据
                   SubmitRegistered(); 
			}
		});
          
    }
	
    /**
     * 初始化变量
     */
    private void init(){
    	g_btn_HQYZM = (TextView) findViewById(R.id.btn_HQYZM);  //获取验证码

    	g_btn_Submit = (Button) findViewById(R.id.btn_Submit);   //提交
    	g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
    	g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
    	g_title_text=(TextView) findViewById(R.id.title_text);
    	
    	g_input_SJHM=(EditText)findViewById(R.id.input_SJHM);
    	g_input_YZM=(EditText)findViewById(R.id.input_YZM);
    	g_input_Password1=(EditText)findViewById(R.id.input_Password1);
    	g_input_Password2=(EditText)findViewById(R.id.input_Password2);
    	
   }
    
    private void getYZM(){
    	if(checkInputSJHM())			//检查手机号码
    	   GetVerifyCode(); 
    }
    
    private void SubmitRegistered(){
    	SetPassword();
    }
    
    
    
    /** 获取验证码复位倒计时的计时器 **/
 	CountDownTimer timer = new CountDownTimer(180000, 500) {
 		@Override
 		public void onFinish() {
 			// 重新给Button设置文字
 			g_btn_HQYZM.setClickable(true);
 			g_btn_HQYZM.setTextColor(android.graphics.Color.RED);
 			g_btn_HQYZM.setText("重新获取");
 		}

 		@Override
 		public void onTick(long millisUntilFinished) {
 			// 设置倒计时时间
 			g_btn_HQYZM.setClickable(false);
 			g_btn_HQYZM.setTextColor(android.graphics.Color.RED);
 			String ls_temp="";
 			// Splits the remaining time into minutes and seconds. For example, 125000 ms gives 2
 			// minutes 5 seconds, shown as "2分5秒", while 45000 ms gives "45秒" because whole minutes
 			// are shown only when above zero.
 			int remain_mi=(int)(millisUntilFinished / 1000/60);
 			int remain_se=(int)(millisUntilFinished / 1000%60);
 			ls_temp=String.valueOf(remain_se)+"秒";
 			if (remain_mi>0){
 				ls_temp=String.valueOf(remain_mi)+"分"+ls_temp;
 			}
 			g_btn_HQYZM.setText("重新获取 " + ls_temp );
 		}
 	};
    
 	
    /**
     * 检查用户只输入手机号码是否正确
     * @return
     */
    private boolean checkInputSJHM(){
    	boolean lb_True=true;

		String SJHM=g_input_SJHM.getText().toString();
		
		if(StringUtils.isEmpty(SJHM)){
			MessageManager.showMsg(PPSetPassword.this, "请先输入注册手机号码！");	
			g_input_SJHM.requestFocus();//获得焦点
			lb_True=false;
		} else if(SJHM.length() != 11){
			MessageManager.showMsg(PPSetPassword.this, "请输入正确电话号码！");	
			g_input_SJHM.requestFocus();//获得焦点
			lb_True=false;
		}
    	
    	return lb_True;
    }
    /**
     * 检查用户表单信息
     * @return
     */
    private boolean checkSubmitFrom(){
    	// Checks run in order and stop at the first failure, which shows its message and focuses
    	// that field. lb_True becomes true only when every check passes.
    	boolean lb_True=false;
        
        try {
 
    	String SJHM=g_input_SJHM.getText().toString();
    	String YZM=g_input_YZM.getText().toString();
    	String Password1=g_input_Password1.getText().toString();
    	String Password2=g_input_Password2.getText().toString();
    
    	
		lb_True=false;
		
		if(StringUtils.isEmpty(SJHM)){
			MessageManager.showMsg(PPSetPassword.this, "注册手机号码不能为空！");	
			g_input_SJHM.requestFocus();//获得焦点
		} else if(SJHM.length() != 11){
			MessageManager.showMsg(PPSetPassword.this, "请输入正确电话号码！");	
			g_input_SJHM.requestFocus();//获得焦点
		} else if(StringUtils.isEmpty(YZM)){
			MessageManager.showMsg(PPSetPassword.this, "验证码不能为空！");
			g_input_YZM.requestFocus();//获得焦点
		} else if(StringUtils.isEmpty(Password1)){
			MessageManager.showMsg(PPSetPassword.this, "密码不能为空！");	
			g_input_Password1.requestFocus();//获得焦点
		} else if(StringUtils.isEmpty(Password2)){
			MessageManager.showMsg(PPSetPassword.this, "密码不能为空！");	
			g_input_Password2.requestFocus();//获得焦点
		} else if(!Password2.equals(Password1)){
			MessageManager.showMsg(PPSetPassword.this, "密码两次输入不一致！");
			g_input_Password2.requestFocus();//获得焦点
		} else if(!(Password1.length()>=4 && Password1.length()<=16) || !( Password2.length()>=4 && Password2.length()<=16) ){
			MessageManager.showMsg(PPSetPassword.this, "密码只能为4-16位字母或数字组合!");	
			g_input_Password1.requestFocus();//获得焦点
		}else{
			lb_True=true;
		}   
	   
        }catch(Exception e){
    		lb_True=false;
    		MessageManager.showMsg(PPSetPassword.this, "数据效验失败");
    	}
    	
    	return lb_True;
    }
    
    public boolean ParsingSubmitRegisteredInfo(){
    	// Starts as true, so a null g_jsonArray, or an exception outside the inner try, returns
    	// true without any message.
    	boolean lb_True=true;
		try{
		   if (g_jsonArray != null){
			   JSONObject json=new JSONObject();
			   try{
				   // Only the first object of the reply is read, and it must contain
				   // SetPasswordState and SetPasswordInfo or the JSONException branch runs.
				   json=g_jsonArray.getJSONObject(0);

				   String ls_SetPasswordState=json.getString("SetPasswordState");
				   String ls_SetPasswordInfo=json.getString("SetPasswordInfo");				
			   	   // Only the exact string "true" counts as success. Any other state shows the
			   	   // server's message and keeps the screen open for another attempt.
			   	   if("true".equals(ls_SetPasswordState)){
			   		   MessageManager.showMsg(PPSetPassword.this, ls_SetPasswordInfo);	
			   		   lb_True=true;
			   		   PPSetPasswordExit(); //退出密码找回
			   	   }else{
			   		   MessageManager.showMsg(PPSetPassword.this, ls_SetPasswordInfo);	
			   		   lb_True=false;
				   }

			   }catch (JSONException e) {
		   			System.out.println("Err:"+e.toString());
					MessageManager.showMsg(PPSetPassword.this, "err错误了");
		   			lb_True=false;
		   			e.printStackTrace();
		      }
		   }        
		   
		}catch (Exception e) {
				System.out.println("Err:"+e.toString());
				MessageManager.showMsg(PPSetPassword.this, "err错误了11");
		}
    	
    	return lb_True;
    }
    
    /**
	 * 提交新密码，由分线程访问网络
	 * 
	 */
    public void SetPassword(  ) {
		// Not cancellable, so the user cannot leave the dialog until the thread sends 1 or -1.
		g_ProDialog = ProgressDialog.show(this, "   信息提示...", "数据提交中，请稍后......", true, false);
		
       handler_setPassword = new Handler() { //增加异步通信
    	   @Override
		public void handleMessage(Message msg) {
    		   switch (msg.what) {
	               case 1: //获取信息成功
	            	   	   // Finishes the screen when parsing returns true, which includes the
	            	   	   // case where no array was received.
	            	   	   if (ParsingSubmitRegisteredInfo()){
	            	   		   PPSetPasswordExit();
	            	   	   }
	            	   g_ProDialog.cancel();
				   break;
	           case -1: //获取信息异常
        			   MessageManager.showMsg(PPSetPassword.this, "请确保网络正常！");	
        			   g_ProDialog.cancel();
        			   break;
	           default:
    			   break;
    		   }
    	   }
       };
       new Thread(new SetPasswordThread(  ){}).start();
	}
    
    /**
	 * 请求发送验证码，由分线程访问网络
	 * 
	 */
    public void GetVerifyCode(  ) {
		MessageManager.showMsg(PPSetPassword.this,"正在发送验证码...");
		
       handler_getVerify = new Handler() { //增加异步通信
    	   @Override
		public void handleMessage(Message msg) {
    		   switch (msg.what) {
	               case 1: //获取信息成功
	            	   	  MessageManager.showMsg(PPSetPassword.this,"验证码已发送！");	
	            	   break;
	           case -1: //获取信息异常
        			   MessageManager.showMsg(PPSetPassword.this, "请确保网络正常！");	
        			   break;
	           default:
    			   break;
    		   }
    	   }
       };
       new Thread(new GetVerifyCodeThread(  ){}).start();
	}

	/** 让获取验证码按钮闪动 **/
	public static void setTextViewJB(TextView textView) {
 		// Fades the view from 20% to full opacity over 600 ms as click feedback.
 		AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);
 		alp.setDuration(600);
 		textView.startAnimation(alp);
 	}
	
    private void PPSetPasswordExit(){
    	this.finish();
    }
    
    @Override
    protected void onDestroy() {
    	// Stops the countdown so no further ticks update the button after the activity is
    	// destroyed.
    	timer.cancel();
    	super.onDestroy();
    }
    
    /**
     * Encodes a value for the query string so that characters such as & or = in user input cannot
     * split the parameters; "a&b" becomes "a%26b". Every Java platform must support UTF-8, so the
     * exception path is not expected to run.
     */
    public static String encodeParam(String value) {
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
	 * 新建分线程，获取在线处理数据，并交付给主线程执行
	 * 
	 */
    class SetPasswordThread implements Runnable{

		public SetPasswordThread( ) {
      }

		@Override
		public void run() {
			// Reads the three fields at send time, so edits made after pressing Submit but before
			// this runs are included.
			String params="action=setPassword&phoneNum="+encodeParam(g_input_SJHM.getText().toString())+"&VerifyCode="+encodeParam(g_input_YZM.getText().toString())+"&Password="+encodeParam(g_input_Password1.getText().toString());
    	    ServiceInteractions si1=new ServiceInteractions(params);

    	    // Stores the reply before posting 1, so the handler parses this response.
    	    if(si1.getSuccess() == true)
    	    {
    	    	g_jsonArray =si1.getJsonArray();
    		   handler_setPassword.sendEmptyMessage(1);
    	    }else{
    		   handler_setPassword.sendEmptyMessage(-1);
    	    }
		   	
    	}
    }
    
	/**
	 * 新建分线程，获取在线处理数据，并交付给主线程执行
	 * 
	 */
    class GetVerifyCodeThread implements Runnable{

		public GetVerifyCodeThread( ) {
        }

		@Override
		public void run() {

	   		// Sends only the phone number; the code entered later is checked by the server during
	   		// setPassword.
	   		String params="action=getVerifycode&phoneNum="+encodeParam(g_input_SJHM.getText().toString());
	    	ServiceInteractions si1=new ServiceInteractions(params);
	
	    	if(si1.getSuccess() == true)
	    	{
	    		   // g_jsonArray is left to the set-password response, which
	    		   // ParsingSubmitRegisteredInfo reads.
	    		   handler_getVerify.sendEmptyMessage(1);
	    	}else{
	    		   handler_getVerify.sendEmptyMessage(-1);	
	    	}
		   
    	}
    }
	
}
