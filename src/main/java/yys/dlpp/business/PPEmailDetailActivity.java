/*
 * Shows one email's detail page in a WebView and lets the user delete that email, using an ID
 * taken from the launching intent's extras. onCreate reads the ID, builds the page URL from it,
 * loads the page and wires the back and delete buttons. Deleting asks for confirmation, then shows
 * a progress dialog and runs a background Runnable that posts 0 on success or 100 on failure to a
 * Handler created in showLoading. Leaving by back returns EmailState "101", and a successful
 * delete returns "102".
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

public class PPEmailDetailActivity extends Activity{
	private ProgressDialog dialog;
	private Handler handler;
	private Button g_back = null;
	private TextView g_title = null;
	private Button g_manager = null;
	private TextView g_bottom = null; 
	private SharedPreferences spf = null;
	private WebView g_webview;
	
	/**
	 * Stays empty until getIntentParameter runs; both the page URL and the delete request are
	 * built from it.
	 */
	private String g_ID = "";	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppemail_detail);			
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		
		g_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);//共通
	    g_title=(TextView)findViewById(R.id.title_text);
		 g_manager=(Button)findViewById(R.id.btn_bridgeinfo_title_state);
		 g_bottom=(TextView)findViewById(R.id.agreement_bottom);		   
         g_webview=(WebView)findViewById(R.id.webView_agreement);
		// Must run before initView, because the URL embeds g_ID; the launching intent has to carry
		// extras with an "ID" entry.
		getIntentParameter(); 	    
	    initView();		    	    
	    g_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PPEmailDetailExit("101");
			}
		});  
	    g_manager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					// Only the positive button starts the delete; the negative button just
					// dismisses the dialog.
					new AlertDialog.Builder(PPEmailDetailActivity.this).setTitle("数据提示信息").setMessage("确定【删除】该条数据？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {	
					    	showLoading();
					    }
				    }).setNegativeButton("取消", null).show();    
			}
		});		    
	}
    public void getIntentParameter(){
    	Bundle download_bundle = this.getIntent().getExtras();
		g_ID =download_bundle.getString("ID");
    }
    
    public void showLoading(){
		dialog = ProgressDialog.show(this, "   信息提示        ", "正在删除邮件...", true, true);
		// The handler is created before the thread starts, because Threading.run posts its result
		// to this field.
		handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		     switch (msg.what) {
		     case 0:
		         // Sets the "102" result and finishes the activity; the progress dialog is
		         // cancelled after that.
		         PPEmailDetailExit("102");
		         dialog.cancel();
			     break;
		     case 100:
			     MessageManager.showMsg(PPEmailDetailActivity.this,"邮件删除失败");
			     dialog.cancel();
			     break;
		     }
		    }
		    };
		new Thread(new Threading()).start();
	}        
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	PPEmailDetailExit("101");
        }  
        // Returns false for every key, so no key event is reported as consumed here.
        return false;  
   } 
	/**
	 * Both exit paths set Refresh to "true" and RESULT_OK, so only EmailState tells the caller
	 * whether a delete happened.
	 */
	public void PPEmailDetailExit(String _strMenuState){
        Intent intent = new Intent();      
		intent.putExtra("EmailState", _strMenuState);
		intent.putExtra("Refresh", "true");
        setResult(RESULT_OK,intent);
        finish();	
	}    
   public void initView(){
	   // g_ID is appended as the keyValue query parameter exactly as received, with no encoding.
	   String _strURL = "http://203.0.113.10:8080//dlppserver/APP/emailDetail.jsp?" + "keyValue=" + g_ID;
	    g_manager.setVisibility(View.VISIBLE);
		g_title.setText("邮件详情");
		g_manager.setText("删除");
		init_webview(_strURL);
   }	 
	public void init_webview(String _strURL){
		//启用支持javascript
		g_webview.getSettings().setJavaScriptEnabled(true);
		 try{
	         g_webview.setWebChromeClient(new WebChromeClient() {
	        	//设置进度
	        	public void onProgressChanged (WebView view, int progress){
	        		// Forwards the WebView's load progress, from 0 to 100, to the activity's
	        		// window progress.
	        		PPEmailDetailActivity.this.setProgress(progress);
	         }
	       });
		  }catch(Exception e){
			 MessageManager.showMsg(PPEmailDetailActivity.this,"网络异常");
		     return;			
		 }		
		loaddingURL(_strURL);
	}	
	public void loaddingURL(String _strURL){
		   try{
	       if(this.g_webview!=null){ 	 
	    	   g_webview.setWebViewClient(new WebViewClient() {
	               @Override
	               public void onPageFinished(WebView view, String url) {
	
	                 }
	                });
	    		   	
	    		   loadUrl(_strURL);
	       }
		 }catch(Exception e){
			 MessageManager.showMsg(PPEmailDetailActivity.this,"网络异常");
		 }
	}
	public void loadUrl(String url){
		try{
		 if(this.g_webview!=null){
		 	  g_webview.requestFocus();
		 	  // The URL goes through SyncHttp.getServerUrl before loading, so the page actually
		 	  // requested is whatever that call returns.
		 	  g_webview.loadUrl(SyncHttp.getServerUrl(url));	
		 	g_webview.reload();
		 }
		}catch(Exception e){
			MessageManager.showMsg(PPEmailDetailActivity.this,"网络异常");
			// If loading throws, a page bundled in the app's assets is shown instead.
			g_webview.loadUrl("file:///android_asset/networkerr.html");
		}
	}   
	class Threading implements Runnable{
		public Threading(){
		}
		@Override
		public void run() {		
			SyncHttp syncHttp = new SyncHttp();
			// The request sends ProApplication.getID(g_ID) rather than the raw ID, so an ID "5"
			// becomes "action=deleteUserEmail&ID=" followed by getID("5").
			String ls_params = "action=deleteUserEmail&" + "ID="+ProApplication.getID(g_ID); 
			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			System.out.println("ls_params="+ls_params);
			// The outcome depends only on getSuccess, which maps to message 0 or 100 for the
			// handler.
			if( si1.getSuccess()){
			    handler.sendEmptyMessage(0);
			 }else{
				handler.sendEmptyMessage(100);
			 }			
		}		
	}   

}
