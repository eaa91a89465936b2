/*
 * Accident feedback screen that dials a hotline number and refreshes that number from the server.
 * onCreate looks up the views in init, which loads the last saved number from preferences.
 * showLoading then starts a worker thread whose reply is handled on the UI thread, where
 * getPhoneNumber takes PublicHotline from the reply and keeps and saves it unless it is "0". The
 * dial image and the title button both call callNumber, which checks the SIM state before starting
 * a call intent.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

public class PPMajoracCident extends Activity{
	private ImageView btn_img_RXZB,btn_img_SPLJ;
	private Button btn_title_menu,btn_title_back;
	private TextView txt_title_content;
	private SharedPreferences spf = null;
	/**
	 * Used when the preferences hold no saved number yet; init and each accepted server value
	 * replace it.
	 */
	private String g_PhoneNumber="12345678901";
	private Handler handler;
   	private JSONObject jsonData;
	private JSONArray g_jsonArray;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_majoraccident);    
        
        init();
        
        // The fetch runs asynchronously, so until it finishes, dialing uses the number loaded by
        // init.
        showLoading("getpublichotline");
        
        //返回按钮事件：
        btn_title_back.setOnClickListener(new Button.OnClickListener(){
          	 public void onClick(View arg0) {
          		finish();
          	 }
		});
        
        btn_img_RXZB.setOnClickListener(new Button.OnClickListener(){			
			public void onClick(View arg0) {
				setImageViewJB(btn_img_RXZB);
				callNumber();
			}
		});
        
        
        btn_img_SPLJ.setOnClickListener(new Button.OnClickListener(){			
			public void onClick(View arg0) {
				MessageManager.showMsg(PPMajoracCident.this, "功能暂未开放");
				setImageViewJB(btn_img_SPLJ);
			}
		});
        
        
        btn_title_menu.setOnClickListener(new Button.OnClickListener(){
          	 public void onClick(View arg0) {
          		callNumber();  			
          }
        });
        
        
		
   }
    
    public void init(){
    	spf = PreferenceManager.getDefaultSharedPreferences(this);
    	// Falls back to the field's initial value when no number has been saved.
    	g_PhoneNumber = spf.getString("PhoneNumber", g_PhoneNumber);
    			
    	btn_title_back = (Button) this.findViewById(R.id.btn_bridgeinfo_title_back);
    	txt_title_content = (TextView) this.findViewById(R.id.title_text);
    	btn_title_menu = (Button) this.findViewById(R.id.btn_bridgeinfo_title_state);
    	btn_title_menu.setText("拨号");
    	txt_title_content.setText("重大事故反馈");
    	btn_img_RXZB = (ImageView)findViewById(R.id.btn_img_RXZB);
    	btn_img_SPLJ = (ImageView)findViewById(R.id.btn_img_SPLJ);
    	
    }
    
    public void callNumber () {
    	if (!getSimState()) {  //检查SIM卡是否可用
    		MessageManager.showMsg(this, "拨号异常，请确认SIM卡是否可用");
    	}
    	else {
    		Intent intent = new Intent(android.content.Intent.ACTION_CALL,
        	Uri.parse("tel:"+"021"+g_PhoneNumber));
        	startActivity(intent);//调用发送
    	}
    }
    
    
    /**
     * Returns true only for SIM_STATE_READY; if reading the state throws, it also returns true, so
     * callNumber still attempts the call.
     */
    public boolean getSimState( )
    {
    	try {
    		boolean lb_True= true;
    		
    		// 得到TelephonyManager对象
    		TelephonyManager tm;
    		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		// 目前Simcard状态
    		int ls_SimState = tm.getSimState();
    		
    		if(TelephonyManager.SIM_STATE_READY == ls_SimState)// 准备好了
    			lb_True = true;
    		else
    			lb_True = false;

    		return lb_True;
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		return true;
    	}
    }
    
    public static void setImageViewJB(ImageView _ImageView){
    	AlphaAnimation AA=new AlphaAnimation(0.2f,1.0f);
    	AA.setDuration(600);
    	_ImageView.startAnimation(AA);
    }
    
    //存储电话号码          
    public void saveLocalPhoneNumber() { 	                
		SharedPreferences.Editor Edit = spf.edit();
        Edit.putString("PhoneNumber", g_PhoneNumber);
        Edit.commit();  	                 
    }
    
    public void getPhoneNumber() {
    	try {
    		if (jsonData!=null) {    			
    	    	String ls_PhoneNumber  = jsonData.getString("PublicHotline");
    	    	// A reply of "0" keeps the current number and skips saving.
    	    	if (!ls_PhoneNumber.equals("0")) {
    	    		g_PhoneNumber = ls_PhoneNumber;
    	    		saveLocalPhoneNumber();
    	    	}           
    		}
		} catch (JSONException e) {
			// A missing PublicHotline key is only logged, and the number stays unchanged.
			Log.i("error in getPhoneNumber ", e.toString());
			System.out.println("error in getPhoneNumber " + e.toString());
		}
	}

  	 public void showLoading(String MenuType) {
 	    // Created on the UI thread so that getPhoneNumber runs there. A failure only shows a
 	    // message, and the previous number remains in use.
 	    handler = new Handler() {
 	      	 public void handleMessage(Message msg) {
 	      		switch (msg.what) {
                case 0:
    	  			//设置全局变量
    	  			getPhoneNumber();
    	  			break;
	    	  		case 100:
	    	  			MessageManager.showMsg(PPMajoracCident.this, "数据更新失败");
	    	  			break;
	    	  	}
 	      	 }
 	      };
	  		new Thread(new Threading(MenuType){ }).start();
 }
 
 

 
 /**
 * 第4步：定义一个实现Runnable接口的Threading类
 */
 class  Threading implements Runnable{
	    private String ls_params;
	    public String lMenuType;
	    public Threading(String _MenuType){
	    	lMenuType = _MenuType;
	    }
	    
	  //第5步：复写run方法
    public void run() {
 	   String ls_MenuType = lMenuType;
 	   
 	   //定义一个SyncHttp对象
        SyncHttp syncHttp = new SyncHttp();
        
        // Only "getpublichotline" sends a request; for any other value, run returns without
        // posting a message.
        if (ls_MenuType.equals("getpublichotline")) { 		//公共热线查询
        	//生成请求参数
        	ls_params = "action=getpublichotline";
        	try{
        		//第6步：向服务器端发送请求
	 			String  retStr = syncHttp.httpGet("http://203.0.113.10:8080//dlppserver/mainprocess", ls_params);
	 			JSONObject jsonObject = new JSONObject(retStr);
	 			int retCode = jsonObject.getInt("ret");
	 			if (retCode==0) {
	 					// Set before message 0 is posted so that the handler reads the new reply.
	 					jsonData = jsonObject.getJSONObject("data");
	 					handler.sendEmptyMessage(0);
	 			}else{
	 				 handler.sendEmptyMessage(100);
	 			}
	 		} catch(Exception e){
	 			 // Network and parse errors are reported the same way as a non-zero ret.
	 			 handler.sendEmptyMessage(100);
	 			}
    	}
     }
 }
}
