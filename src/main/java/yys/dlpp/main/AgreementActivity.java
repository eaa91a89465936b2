/*
 * Shows a user agreement page in a WebView, with a bottom bar that moves on to CoverActivity or,
 * when the caller passes btnHide "false", a back button instead. onCreate binds the views, then
 * initView picks the page address and title from the launching intent's extras. It hands the
 * address to init_webview, which installs the clients and calls loaddingURL, which in turn calls
 * loadUrl. Load errors and caught exceptions swap the page for the bundled networkerr.html asset,
 * and ChromeClient drives the progress bar.
 */
package yys.dlpp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yys.dlpp.R;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

/** 
 * 
 * 说明：用户协议界面
 * 
 */

public class AgreementActivity extends Activity {
	
	private Button 			g_back 			= null;
	private TextView		g_title			= null;
	private Button			g_manager		= null;
	private RelativeLayout  g_bottomLayout 	= null;
	private TextView		g_bottom		= null;	
	private WebView 		g_webview 		= null;
	private SharedPreferences	spf 		= null;
	private ProgressBar		webview_progress_bar;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_main);
        spf = PreferenceManager.getDefaultSharedPreferences(this);
        
        g_back 			 = (Button) findViewById(R.id.agreement_back);
        g_title 		 = (TextView) findViewById(R.id.agreement_title);
        g_manager 		 = (Button) findViewById(R.id.agreement_manager);
        g_bottomLayout 	 = (RelativeLayout) findViewById(R.id.agreement_bottom_layout); 
        g_bottom 		 = (TextView) findViewById(R.id.agreement_bottom);
        
        g_webview 		 = (WebView)findViewById(R.id.webView_agreement);	//获取控件
        webview_progress_bar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        // ChromeClient reports progress from 0 to 100, so a max of 100 lets it be set directly.
        webview_progress_bar.setMax(100);
        
        // initView has to run after all the view fields above are bound, because it changes
        // g_back, g_manager, g_title and g_bottomLayout.
        initView();
        
        g_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Bundle bundle = new Bundle();
				bundle.putString("FirstTime", "1");			//设置为“1”代表第一次安装
                Intent intent = new Intent(AgreementActivity.this, CoverActivity.class);
                intent.putExtras(bundle);
                // CLEAR_TOP drops any activities above an existing CoverActivity in the task
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AgreementActivity.this.startActivity(intent);
                AgreementActivity.this.finish();
                
                // This runs after finish(), which only schedules teardown, so the preference is
                // still written during this click.
                SharedPreferences.Editor editor = spf.edit();
	        	editor.putString( "FristTime", "1");
	        	editor.commit();
			}
		});
        
        g_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				AgreementActivity.this.finish();
			}
		});
        
    }
	
	/**
	 * Starts from the default agreement address with both header buttons hidden. If the intent has
	 * no extras, bundle is null and getString throws, the catch below swallows it, and the default
	 * page still loads.
	 */
	public void initView() {
		String _strURL= "http://203.0.113.10:8080//dlppserver/RulesPreview.jsp?keyValue={20140902-1401-4374-6000-7D10AA83B7E1}";
		g_back.setVisibility(View.GONE);
		g_manager.setVisibility(View.GONE);
		
		try {	//panduan显示和后退键来自哪个activity
			Bundle bundle = getIntent().getExtras();
			String btnHide = bundle.getString("btnHide");
			String keyValue= bundle.getString("keyValue");
			String keyTitle = bundle.getString("keyTitle");
			// A null or empty keyValue keeps the default address; otherwise Uri.encode escapes it,
			// so "{" becomes "%7B" in the query.
			if(keyValue != null && !keyValue.equals("")) {
				_strURL = "http://203.0.113.10:8080//dlppserver/RulesPreview.jsp?keyValue="+Uri.encode(keyValue);
			}
			if(keyTitle != null && !keyTitle.equals("")) {
				g_title.setText(keyTitle);
			}
			// Only the exact string "false" swaps the bottom bar for the back button; a missing or
			// other value keeps the bottom bar.
			if(btnHide!=null && btnHide.equals("false")) {
				g_bottomLayout.setVisibility(View.GONE);
				g_back.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			System.out.println("用户协议初始化错误");
		}
		
		init_webview(_strURL);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init_webview( String _strURL)
	{	
		g_webview.getSettings().setJavaScriptEnabled(true);	//支持javascript
		g_webview.setWebChromeClient(new ChromeClient());

		g_webview.setWebViewClient(new WebViewClient(){	//设置WebViewClient
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            { 
				// The failed page is replaced with a local asset, so the user sees an error screen
				// instead of the WebView's own error.
				g_webview.loadUrl("file:///android_asset/networkerr.html");   
            } 
		});
		loaddingURL(_strURL);
	}
	
	public void loaddingURL(String _strURL){
		try
		{
			if( g_webview != null )
				loadUrl(_strURL);
		}
		catch(Exception e)
		{
			MessageManager.showMsg(this, "网络异常");
			g_webview.loadUrl("file:///android_asset/networkerr.html");
		}
		
	}
	public void loadUrl(String url)
	{
		try
		{
			if( g_webview != null )
			{
				g_webview.requestFocus();
				// The address goes through SyncHttp.getServerUrl before loading, and the WebView
				// loads whatever that returns.
				g_webview.loadUrl(SyncHttp.getServerUrl(url));		//显示url地址对应得页面
			}
		}
		catch(Exception e)
		{
			MessageManager.showMsg(this, "网络异常");
			g_webview.loadUrl("file:///android_asset/networkerr.html");
		}
	}
	private class ChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webview_progress_bar.setProgress(newProgress);
            // The bar is hidden at 100 and never shown again here, so later loads in this screen,
            // such as the error asset, show no progress.
            if(newProgress==100){
                webview_progress_bar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
