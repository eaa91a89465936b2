/*
 * Login screen that checks the typed account and password, sends them to the server on a worker
 * thread, and acts on the reply on the UI thread. The login button validates the input and calls
 * showLoading, which shows a modal progress dialog, creates the Handler and starts a Threading
 * runnable. run stores the reply's data object in jsonData and posts message 0 for success or 100
 * for failure. For message 0, getUserInfo copies the reply into the g_ fields, and saveLocalUser
 * then stores the user in ProApplication and the preferences, starts the push service, and either
 * closes the screen or, for inspectors, picks a patrol area through setCityArea.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;
import soja.base.StringUtils;

public class PPLogin extends Activity{
	private String userId;
	private String password;
	private Button buttonLogin;
	private Handler handler;
	private ProgressDialog dialog;
	/**
	 * Reply's data object, written by the worker thread before it posts message 0 and read by
	 * getUserInfo on the UI thread.
	 */
	private JSONObject jsonData;
	private JSONArray g_jsonArray;
	private String g_officeID;
	/**
	 * Server's logininfo text, set from every parsed reply whatever its ret code, and shown when
	 * loginState is not "true".
	 */
	private String g_LoginInfo;
	private String g_loginState;
	private String g_userState;
	private EditText editTextUserId;
	private EditText editTextPassword;
	private SharedPreferences spf = null;
	private Animation mAnimationRight;
	private TextView g_txt_LJZC,g_txt_MMZH;
	private String g_isInspector;
	private String g_Rights; //权限信息
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_login);
        
        // Fills the account and password fields from the values saved by the last successful
        // login, so a returning user can press login directly.
        init();
        
        g_txt_LJZC=(TextView)findViewById(R.id.txt_LJZC);
        g_txt_LJZC.setOnClickListener(new Button.OnClickListener(){ 
			public void onClick(View arg0) {
				PPLogin.setTextViewJB(g_txt_LJZC);
				OpenRegistered();//打开用户注册界面
		   }
		});
       
        g_txt_MMZH=(TextView)findViewById(R.id.txt_MMZH);
        g_txt_MMZH.setOnClickListener(new Button.OnClickListener(){ 
			public void onClick(View arg0) {
				PPLogin.setTextViewJB(g_txt_MMZH);
				OpenSetPassword();//打开密码找回页面 ，
		   }
		});
        
        buttonLogin = (Button) findViewById(R.id.login_btn_login);
        buttonLogin.setOnClickListener(new Button.OnClickListener(){ 
			public void onClick(View v) {
				// Only the account is trimmed; the password is sent exactly as typed.
				userId = StringUtils.trim(editTextUserId.getText().toString());
        		password = editTextPassword.getText().toString();
        		if (StringUtils.isEmpty(userId)) {
        			MessageManager.showMsg(PPLogin.this, "您必须输入帐号信息!");
        		}
        		else if (StringUtils.isEmpty(password)) {
        			MessageManager.showMsg(PPLogin.this, "您必须输入密码!");
        		}
        		else {
        			// The argument selects the request in Threading.run, and only "login" sends
        			// one.
        			showLoading("login");
        		}
			}
        });
      
        
   }
/*
 * 此方法主要用于主动关闭Login界面
 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				case 1:
					// Request code 1 matches the one OpenRegistered uses, so a registration screen
					// that returns Refresh "true" also closes login. Missing extras throw, and the
					// catch below only logs, which leaves the screen open.
					if ( (data!=null) && data.getExtras().getString("Refresh").equals("true")) {
						finish();
					}					
					break;
			}			
		} catch (Exception e) {
			Log.w("DLPP", "error in onActivityResult:" + e.toString());
		}
	}
      
    public void init() {
        spf = PreferenceManager.getDefaultSharedPreferences(this);
        editTextUserId = (EditText) findViewById(R.id.login_edit_account);
        editTextPassword = (EditText) findViewById(R.id.login_edit_pwd);
        //获取本地用户
        editTextUserId.setText(spf.getString("LOGIN_USERID", ""));
        // Read back from the same preferences key that saveLocalUser writes, so the field is
        // prefilled after the first successful login.
        editTextPassword.setText(spf.getString("LOGIN_PASSWORDID", ""));
    }
    
    public void OpenRegistered() {
		Intent IntentRegistered=new Intent();
		IntentRegistered.setClass(this, PPRegistered.class);
		IntentRegistered.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started for a result so that onActivityResult can close this screen after registration,
		// unlike OpenSetPassword, which starts its screen without one.
		startActivityForResult(IntentRegistered, 1);		
	}
    
    public void OpenSetPassword() {
		Intent IntentRegistered=new Intent();
		IntentRegistered.setClass(this, PPSetPassword.class);
		IntentRegistered.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(IntentRegistered);
	}
    
    public static void setTextViewJB(TextView _TextView){
    	// Fades the view from 20% to full opacity over 600 ms as click feedback.
    	AlphaAnimation alp=new AlphaAnimation(0.2f,1.0f);
        alp.setDuration(600);
        _TextView.startAnimation(alp);
    }
    
  //登录成功，保存本地用户信息          
    public void saveLocalUser()   {
    	// Runs after getUserInfo. loginState "true" in the reply is the success test; otherwise
    	// the server's logininfo text is shown. On success, userState 100402 shows the banned
    	// message and stops there, so no user data is stored.
    	if ("true".equals(g_loginState)) {
    		if (g_userState.equals("100402")) { 			//判断账号是否被封号
    			MessageManager.showMsg(this, "此帐号已被封号");
    		}else{
    			
    			//记录用户名称      		
    			ProApplication.setUserID(userId);
    			ProApplication.setRights(g_Rights);//记录用户权限信息
    			ProApplication.setOfficeID(g_officeID); //记录所属机构
    			//记录用户登录信息
    	                
    			SharedPreferences.Editor Edit = spf.edit();
    	        Edit.putString("LOGIN_USERID", userId);
    	        // Stores the values from the reply, which getUserInfo copied over the typed
    	        // account and password.
    	        Edit.putString("LOGIN_PASSWORDID", password);
    	        Edit.commit();
    	        
    	        //启动服务
    	        ProApplication.setDdpushServerIntent(this);
    	        // ProApplication builds the service intent with this context first, and the
    	        // service is then started from that intent.
    	        startService(ProApplication.getDdpushServerIntent()); 
    	        
    	      //监管登录
    	        if (g_userState.equals("100403")) { 			//判断用户
        			MessageManager.showMsg(this, "监管登录");
        		}
    			if (g_userState.equals("100401")) { 			//判断用户
        			MessageManager.showMsg(this, "登录成功");
        		}
    			// Inspectors stay on this screen until setCityArea settles a patrol area; all
    			// other users leave at once.
    			if(g_isInspector.equals("true")){
    				ProApplication.setInspector(true);
    				setCityArea();
    			}else{
    				ProApplication.setInspector(false);
    				finish();
    			}
    		}
    	}
    	else {
        	MessageManager.showMsg(this, g_LoginInfo);
        }     
    }
    
    /**
     * Copies the reply's fields into the members in order. If a key is missing, getString throws,
     * the keys after it are not read, and the exception is only logged.
     */
    public void getUserInfo() {
    	try {
    		if (jsonData!=null) {
    			JSONObject jsonObject = jsonData;
    			userId = jsonObject.getString("userID");
    			password = jsonObject.getString("password");
    			g_officeID = jsonObject.getString("officeID");
    			g_loginState = jsonObject.getString("loginState");
    			g_userState = jsonObject.getString("userState");
    			g_isInspector = jsonObject.getString("isInspector");
    			g_Rights=jsonObject.getString("Rights");
    		}
		} catch (JSONException e) {
			Log.i("error in getUserInfo ", e.toString());
			System.out.println("error in getUserInfo " + e.toString());
		}
	}
    
    
    /**
     * Reads the two patrol-area sections from the rights text. If at most one of them is
     * non-empty, it sets that area type, closes and returns true. If both are present, it shows a
     * chooser whose buttons set "C" or "S" and close, and it returns false.
     */
    private boolean setCityArea(){
    	try{
    		// 获取全局信息
        	if (!ProApplication.getRights().equals("")) {
        		
            	String ls_CityAreaC = ProApplication.getRights();
            	// Takes the text between the first opening tag and the last closing tag; adding 6
            	// skips the opening tag, which is six characters long. For example
            	// "<城区巡视>A1</城区巡视>" yields "A1". If a tag is missing, substring throws and the
            	// catch below returns false without closing the screen.
            	ls_CityAreaC = ls_CityAreaC.substring(ls_CityAreaC.indexOf("<城区巡视>")+6,ls_CityAreaC.lastIndexOf("</城区巡视>"));
            	System.out.println("ls_CityAreaC :" + ls_CityAreaC);
            	
            	String ls_CityAreaS = ProApplication.getRights();
            	ls_CityAreaS = ls_CityAreaS.substring(ls_CityAreaS.indexOf("<郊区巡视>")+6,ls_CityAreaS.lastIndexOf("</郊区巡视>"));
            	System.out.println("ls_CityAreaS :" + ls_CityAreaS);
            	
            	// When both sections are empty, the else branch below still picks "S".
            	if (ls_CityAreaC.equals("") || ls_CityAreaS.equals("") ){
            		//如果只拥有其一权限，则将名称赋值给cityAreaType
            		if (!ls_CityAreaC.equals(""))
            			ProApplication.setCityAreaType("C");
            		else
            			ProApplication.setCityAreaType("S");
            		finish();
            		return true;
            	}
            	
            	// 对话框
            	new AlertDialog.Builder(PPLogin.this)
    	                .setTitle("请选择巡视区域")
    	                .setIcon(R.drawable.icon_ok)
    	                .setPositiveButton("城区巡视",
    	                        new DialogInterface.OnClickListener() {							
    								public void onClick(DialogInterface dialog, int which) {
    									ProApplication.setCityAreaType("C");
    									finish();
    								}
    							})
    	                .setNegativeButton("郊区巡视", new DialogInterface.OnClickListener() {
    	                    @Override
    	                    public void onClick(DialogInterface dialog, int which) {
    	                    	ProApplication.setCityAreaType("S");
    	                    	finish();
    	                    }
    	                }).show();
            	// Returns before the user chooses; the dialog buttons finish the activity later.
            	return false;
            	
            } else {
            	finish();
            	return false;
            }    	
        }catch(Exception ex){
        	System.out.println("Err in PPLogin.setCityArea()" + ex.toString());
        	Log.e("yys.dlpp", "Err in PPLogin.setCityArea()" + ex.toString());
        	return false;
        }
    }
    
    /**
  	 * @param MenuType 第5步：定义与用户交互
  	 */
      public void showLoading(String MenuType) {
      	//显示进度信息,登录 ...
      	dialog = ProgressDialog.show(PPLogin.this, "   登录提示信息        ", "拍拍系统登录中......", true, false);
          // Created here on the UI thread, so messages posted by the worker thread are handled
          // there and may touch views and the dialog.
          handler = new Handler() {
          		public void handleMessage(Message msg) {
          			switch (msg.what) {
                     // On success, the reply is read and then applied, and the dialog is cancelled
                     // afterwards even when saveLocalUser shows a message.
                     case 0:
                    	getUserInfo();
                    	saveLocalUser();
          	  			dialog.cancel();
                  	 break;
                  	// Message 100 covers both a non-zero ret and any exception during the request
                  	// or parsing.
                  	case 100:
              	  		MessageManager.showMsg(PPLogin.this, "登录失败,请保证网络畅通！");
          	  			dialog.cancel();
          	  		break;
          		}
          	  }
          };
      	// A new thread starts for each press, and the non-cancelable dialog blocks further presses
      	// until a message arrives.
      	new Thread(new Threading(MenuType){}).start();
      
      }	
     
     /**
  	 * 第2步：自定义一个Threading类
  	 */
      class  Threading implements Runnable{
    	    private String ls_params;
    	    public String lMenuType;
    	    public Threading(String _MenuType){
    	    	lMenuType = _MenuType;
    	    }
  
  	    //第2步：复写run方法
         public void run() {
      	   String ls_MenuType = lMenuType;
      	   
      	   //第3步：定义一个SyncHttp对象
             SyncHttp syncHttp = new SyncHttp();
             
             if (ls_MenuType.equals("login")) { 		//用户登录
             	//生成请求参数
             	try{
             		// Both values are URL-encoded as UTF-8 so that spaces and non-ASCII characters
             		// survive in the query string.
             		ls_params = "action=login&userID=" + URLEncoder.encode(userId, "UTF-8") + "&pwd=" + URLEncoder.encode(password, "UTF-8");
             		//第4步：向服务器端发送请求
     	 			String retStr = syncHttp.httpGet("http://203.0.113.10:8080//dlppserver/mainprocess", ls_params);
     	 			JSONObject jsonObject = new JSONObject(retStr);
     	 			int retCode = jsonObject.getInt("ret");
     	 			// Read before the ret check, so the server's message is available whatever the
     	 			// outcome; a missing logininfo key throws and is reported as failure 100.
     	 			g_LoginInfo = jsonObject.getString("logininfo");
     	 			if (retCode==0) {
     	 					// Stored before the message is posted so that the UI thread sees it
     	 					// when it handles 0.
     	 					jsonData = jsonObject.getJSONObject("data");
     	 					handler.sendEmptyMessage(0);
     	 			}
     	 			else {
     	 				handler.sendEmptyMessage(100);
     	 			}
     	 		} catch(Exception e){
     	 			handler.sendEmptyMessage(100);
     	 		}
         	}			
          }
      }
}
