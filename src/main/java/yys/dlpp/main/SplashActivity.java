/*
 * Acts as the launch screen: it reads the saved user ID, password and first-launch flag from the
 * default shared preferences, clears the global user fields in ProApplication, then sends a
 * version check that also returns login data from a background Threading thread. The reply is
 * stored in g_jsonArray, and a Handler message brings control back to the UI thread. There
 * checkUpdate parses the reply, may offer an update, and then either shows the user agreement or
 * applies the login result. The branches lead to MainActivity, AgreementActivity or the update
 * download page.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.business.PPSetPassword;
import yys.dlpp.business.ServiceInteractions;
import yys.dlpp.tools.MessageManager;


public class SplashActivity extends Activity {
	private Intent intent;
	public static SharedPreferences sp1 = null;
	private Handler handler;
	private JSONArray g_jsonArray;
	private String UserID = "", Pwd = "",FristTime="";
	/**
	 * Filled from the server reply by getcheckUpdate; they stay null if parsing fails before their
	 * assignment, which later sends UpdataLocalUserInfo to its login-failure branch.
	 */
	private String UserLoginState,NewRights,IsInspector,NewOfficeID,g_UserState;
	private String Rights,OfficeID,AppDownloadAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
	    sp1 = PreferenceManager.getDefaultSharedPreferences(this);
    	UserID = sp1.getString("LOGIN_USERID", "");
    	Pwd = sp1.getString("LOGIN_PASSWORDID", ""); 
		//获取首次启动标记
    	FristTime = sp1.getString("FristTime", "");
		// Resets the global user fields first, so unless the server reply confirms a login they
		// are still empty when the main screen opens.
		init();
		//加载并检查版本更新
 	   showLoading("checkupdate");
	}
	
	private void init(){
		ProApplication.setUserID("");
		ProApplication.setCityAreaType("");
		ProApplication.setInspector(false);
		ProApplication.setOfficeID("");
		ProApplication.setRights("");	
	}
	/**
	 * Applies the parsed login reply: each branch except the error path ends up starting the main
	 * screen, either directly or through setCityArea for inspectors. Returns false for UserState
	 * "100402" or when an exception is caught, and true otherwise.
	 */
	private boolean UpdataLocalUserInfo(){
        boolean lb_IsTrue=true;
        try{
            if("100402".equals(g_UserState)){
            	startMainAvtivity();
            	lb_IsTrue = false;
            }else{
                if("true".equals(UserLoginState)){
                	//保存巡查用户信息  权限 所属科室
                	ProApplication.setUserID(UserID);
                	ProApplication.setRights(Rights);
                	ProApplication.setOfficeID(OfficeID);
                	System.out.println(UserID + "---" + OfficeID + "---"+ Rights);
                	//获取巡查员标记
                	if("true".equals(IsInspector)){
                		ProApplication.setInspector(true);
                		setCityArea();
                	}else{
                		ProApplication.setInspector(false);
                		startMainAvtivity();
                	}
                	MessageManager.showMsg(this, "登录成功！");
                }else{
                	// The failure message appears only when a user ID was stored, so a launch with
                	// no saved credentials goes on without it.
                	if(!"".equals(UserID)){
                		MessageManager.showMsg(this, "登录失败！");
                	}
                	ProApplication.setUserID("");
                	startMainAvtivity();     
                }
            }
        }catch(Exception e){        	    
        	System.out.println("更新本地用户信息失败");
          System.out.println("error in getcheckUpdate 2:"+e.toString());
       
          Log.e("yys.xccj", "error in getcheckUpdate 2: "+e.toString());
          lb_IsTrue=false;       
        }
        return lb_IsTrue;
    }
	/**
	 * Called on the UI thread from the handler; getcheckUpdate must run first because it also
	 * fills the login fields that showActivity later reads. The update dialog cannot be cancelled,
	 * so the user has to pick one of its buttons.
	 */
	private void checkUpdate(){
		if(getcheckUpdate()){
			Toast.makeText(this,"系统更新...",1000).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("更新提示")
						 .setIcon(R.drawable.icon_ok)
						 .setCancelable(false);
			builder.setMessage("检查到系统版本有更新,是否现在更新？");
			builder.setPositiveButton("立即更新",
					  new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									String ls_url = AppDownloadAddress;
									// With an address, the download page opens in a viewer and
									// this screen finishes; with an empty address the user goes
									// straight to the main screen, skipping the agreement and
									// login steps.
									if(!ls_url.equals("")&&!ls_url.equals(null)){
									Uri uri = Uri.parse(ls_url);
									Intent it = new Intent(Intent.ACTION_VIEW,uri);
									it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
									finish();
									}
									else{
										Toast.makeText(SplashActivity.this,"获取更新数据失败",1000).show();
										SplashActivity.this.startMainAvtivity();
									}
								}
							});
			builder.setNegativeButton("稍后更新",
					  new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									SplashActivity.this.showActivity();
								}
							});
					builder.show();
					
		}else{
			SplashActivity.this.showActivity();
		}
	}
	
	/**
	 * Reads the first object of the reply, stores its login fields, and reports whether the server
	 * version number is greater than the local version code. For example, ServerVersion "12"
	 * against local 11 gives true, and "11" gives false. Any parse failure, including a
	 * non-numeric version, returns false, but fields assigned before the failure keep their
	 * values.
	 */
	private boolean getcheckUpdate(){
	    boolean lb_IsTrue=false;
	    ProApplication app = (ProApplication)getApplication();
	    int li_LocalVersion =app.getVersionCode();
	    
		System.out.println("li_LocalVersion="+li_LocalVersion);
		try{
			JSONObject jso=g_jsonArray.getJSONObject(0);
	        String ls_ServerVersion= jso.getString("ServerVersion");
            UserLoginState = jso.getString("UserLoginState");
            AppDownloadAddress = jso.getString("AppDownloadAddress");
            IsInspector=jso.getString("IsInspector");
            Rights = jso.getString("Rights");
            OfficeID=jso.getString("Office");
            g_UserState=jso.getString("UserState");
            
          
            System.out.println("服务器ver："+ls_ServerVersion);
			if(Integer.parseInt(ls_ServerVersion)>li_LocalVersion)
				lb_IsTrue=true;
			
		}catch(JSONException e){
			e.printStackTrace();
			lb_IsTrue=false;
	        System.out.println("error in getcheckUpdate 1:"+e.toString());
	        Log.e("yys.xccj", "error in getcheckUpdate 1: "+e.toString());
		}
		catch(Exception e){
		  lb_IsTrue=false;
          System.out.println("error in getcheckUpdate 2:"+e.toString());
          Log.e("yys.xccj", "error in getcheckUpdate 2: "+e.toString());
		}
		return lb_IsTrue;
	}
	
	/**
	 * Only a stored flag of exactly "1" counts as a repeat launch; an empty or any other value
	 * shows the user agreement instead of applying the login result.
	 */
	private void showActivity(){
		//判断是否首次启动  首次启动先显示用户协议
		if("1".equals(FristTime)){
			UpdataLocalUserInfo(); //根据服务器返回信息更新本地用户登录信息
		}else{
			SplashActivity.this.startUserAgreementAvtivity();
		}
		
	}
	
	
	/**
	 * The one-second delay is posted on a Handler created on the UI thread, so the run body
	 * executes there. The push service is started only when ProApplication reports a logged-in
	 * user.
	 */
	private void startMainAvtivity(){
		//延迟1秒后进入主界面
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(ProApplication.CheckUserLoginState(SplashActivity.this)){
			                ProApplication.setDdpushServerIntent(SplashActivity.this);  
			                startService(ProApplication.getDdpushServerIntent());
						}

			             Intent i=new Intent(SplashActivity.this,MainActivity.class);
			             i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			             startActivity(i);
						finish();

					}

				},1000);
	}
	
	private void startUserAgreementAvtivity(){
		//延迟1秒后进入用户协议界面
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						//隐藏右上角的签收按钮
						bundle.putString("btnHide", "true");
						// Passes a fixed key and the title to AgreementActivity through the extras
						// bundle.
						bundle.putString("keyValue","{20140902-1401-4374-6000-7D10AA83B7E1}");
						bundle.putString("keyTitle", "用户协议");
						intent.putExtras(bundle);
						intent.setClass(SplashActivity.this,
								AgreementActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();

					}

				},1000);
	}

	
	/**
	 * Picks the inspection area type from tags in the rights string. A single non-empty area is
	 * set directly, two non-empty areas prompt the user, and empty rights or any exception go
	 * straight to the main screen with no type set. Returns true only when the type was set
	 * without a prompt.
	 */
	private boolean setCityArea(){
        boolean lb_true=true;
        
		try{
            if(!ProApplication.getRights().equals("")){
            	
            	String ls_CityAreaC = ProApplication.getRights();
            	// Each opening tag is six characters ('<', four characters, '>'), so +6 starts
            	// right after it; for "<城区巡视>A</城区巡视>" this yields "A". A missing closing tag
            	// makes lastIndexOf return -1, so substring throws and the catch below opens the
            	// main screen.
            	ls_CityAreaC = ls_CityAreaC.substring(ls_CityAreaC.indexOf("<城区巡视>")+6,ls_CityAreaC.lastIndexOf("</城区巡视>"));
            	System.out.println("ls_CityAreaC :"+ls_CityAreaC);
            	
            	String ls_CityAreaS = ProApplication.getRights();
            	ls_CityAreaS = ls_CityAreaS.substring(ls_CityAreaS.indexOf("<郊区巡视>")+6,ls_CityAreaS.lastIndexOf("</郊区巡视>"));
            	System.out.println("ls_CityAreaS :"+ls_CityAreaS);
   
            	// When both parts are empty the type becomes "S", because "C" is chosen only when
            	// the city part has text.
            	if(ls_CityAreaC.equals("") || ls_CityAreaS.equals("")){
            		if(!ls_CityAreaC.equals("")){
            			ProApplication.setCityAreaType("C");
            		}else
            			ProApplication.setCityAreaType("S");
            		
            		startMainAvtivity();            		
            	}else{
            		lb_true=false;
                    new AlertDialog.Builder(this)
                    .setTitle("请选择巡视区域")
           		    .setIcon(R.drawable.icon_ok)
           		    .setCancelable(false)
           	      .setPositiveButton("城区巡视",
           				  new DialogInterface.OnClickListener(){
           							public void onClick(DialogInterface dialog, int which) {
           								ProApplication.setCityAreaType("C");
           								startMainAvtivity();
           							}
           						})
           			.setNegativeButton("郊区巡视",
           	      	  new DialogInterface.OnClickListener(){
           						public void onClick(DialogInterface dialog, int which) {
           							ProApplication.setCityAreaType("S");
           							startMainAvtivity();
           						}
           					})
                   .show();            		
            	}
         	
            }
            else{
            	    lb_true=false;
            		startMainAvtivity();
            }
		} catch (Exception e) {
			System.out.println("Err in SplashActivity.setCityArea()"+e.toString());
			Log.e("yys.xccj", "Err in SplashActivity.setCityArea()"+e.toString());
			lb_true=false;
			startMainAvtivity();
        }
        
		return lb_true;
	}
	
    
	/**
	 * Runs on a worker thread so the ServiceInteractions call stays off the UI thread. It only
	 * writes g_jsonArray and sends message 0 on success or 100 on failure, leaving all UI work to
	 * the handler.
	 */
	class Threading implements Runnable {
		public String lMenuType;

		public Threading(String _MenuType) {
			lMenuType = _MenuType;
		}

		public void run() {
			if (lMenuType.equals("checkupdate")) {
				// The credentials read in onCreate go through PPSetPassword.encodeParam before
				// they are put in the query string; empty values are still sent.
				String ls_params = "action=checkversion&userID=" + PPSetPassword.encodeParam(UserID)
						+ "&pwd=" + PPSetPassword.encodeParam(Pwd);

				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess() == true) {
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				}else handler.sendEmptyMessage(100);
			}
		}
	}
	/**
	 * The handler is assigned before the thread starts because Threading sends to it. Message 100
	 * skips the update, agreement and login steps and opens the main screen.
	 */
	public void showLoading(String MenuType) {
		//注意：Handler是用来处理信息，并且在主线程中进行处理，这里我们在主线程中更新了数据，在Threading类里面只是获取数据
			handler = new Handler() {
					  public void handleMessage (Message msg) {//此方法在ui线程运行
						 switch(msg.what) {
				            
							 case 0:
							   checkUpdate();
							   break;
							   
							 case 100:
								   startMainAvtivity();
								   break;
						 }
							  
						 }
						};	  
		new Thread(new Threading(MenuType) {
		}).start();
	
	}
}
