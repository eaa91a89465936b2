/*
 * Shows one tab of a damage record's details, chosen by the "TabTag" extra. For "tab0" it builds a
 * server page URL from the record's ID and loads it in a WebView that has a progress bar, an error
 * fallback and a JavaScript bridge. For "tab1" it hides the WebView and embeds the window of
 * TimeLineMainActivity inside a frame, through the ActivityGroup's local activity manager. From
 * the page, the bridge can open an image pager or a map screen. Load errors and exceptions switch
 * the WebView to the bundled network error page.
 */
package yys.dlpp.business;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.imagepreview.ImagePagerActivity;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.main.YysMapActivity;
import yys.dlpp.tools.MessageManager;

/**
 * Extends ActivityGroup so that getLocalActivityManager can host TimeLineMainActivity inside this
 * screen for "tab1".
 */
public class TabContentStateInfo extends ActivityGroup {
	private WebView webview_DamageInfo;
	
	/**
	 * Fed by ChromeClient and hidden once progress reaches 100; only onCreate makes it visible, so
	 * later loads in this activity show no bar.
	 */
	private ProgressBar webview_progress_bar;

	private ProgressDialog dialog = null;

	public String g_keyID;
	public String g_keyX;
	public String g_keyY;
	public String g_keyDamageName;
	private String g_DamageID;
	private String[] g_Multimedia;
	
	/**
	 * Holds the embedded activity's view for "tab1"; it is invisible for every other tag.
	 */
	private FrameLayout container = null;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent);
		webview_DamageInfo = (WebView) findViewById(R.id.webView1);
//		set progress bar visible
		webview_progress_bar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		// The maximum of 100 matches the 0–100 range that WebChromeClient reports.
		webview_progress_bar.setMax(100);
		webview_progress_bar.setVisibility(View.VISIBLE);

		// The intent must carry extras, and "DamageID" is read for both tabs.
		Bundle buddle = this.getIntent().getExtras();
		
		System.out.println("creatTab ERR444");
		g_DamageID = buddle.getString("DamageID");
		
		String flag = buddle.getString("TabTag");

		container = (FrameLayout) findViewById(R.id.containerBody);
		
		// The defaults favour the WebView; INVISIBLE keeps the container's layout space, and an
		// unknown tag leaves an empty WebView.
		webview_DamageInfo.setVisibility(View.VISIBLE);
		container.setVisibility(View.INVISIBLE);

		if ("tab0".equals(flag)) {
			String _strURL = "http://203.0.113.10:8080//dlppserver/App/jgDetail.jsp?";
			// ProApplication.g_DamType must be non-null here. A type of "1" selects the
			// full-detail page with only the ID. Any other type uses the base URL, whose query
			// already ends in "?", and adds the office and user IDs, giving
			// "...jgDetail.jsp?ID=12&bdw=...&userID=..." for ID 12.
			if (ProApplication.g_DamType.equals("1")) {
				_strURL = "http://203.0.113.10:8080//dlppserver/App/allDetail.jsp?ID="
						+ ProApplication.getID(g_DamageID);
			} else {
				_strURL = _strURL + "ID=" + ProApplication.getID(g_DamageID)
						+ "&bdw=" + ProApplication.getOfficeID()
						+ "&userID=" + ProApplication.getUserID(); 
			}
			
			initWebView(_strURL);
		}

		if ("tab1".equals(flag)) {
			container = (FrameLayout) findViewById(R.id.containerBody);
			// GONE, unlike INVISIBLE, removes the WebView and bar from layout so the container can
			// take their space.
			webview_DamageInfo.setVisibility(View.GONE);
			webview_progress_bar.setVisibility(View.GONE);
			
			container.setVisibility(View.VISIBLE);
			// Clears any earlier embedded view so that only one child activity's view is shown.
			container.removeAllViews();
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The child activity receives the ID already passed through ProApplication.getID, not
			// the raw extra.
			bundle.putString("DamageID", ProApplication.getID(g_DamageID));
			intent.putExtras(bundle);
			
			intent.setClass(TabContentStateInfo.this, TimeLineMainActivity.class);
			// The child activity is started under the id "statusView", and the decor view of its
			// returned Window is what gets added to the container.
			View View_Module = getLocalActivityManager()
					.startActivity("statusView",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			container.addView(View_Module);
		}
	}

	@SuppressLint("JavascriptInterface")
	public void initWebView(String _strURL) {
		webview_DamageInfo.getSettings().setBuiltInZoomControls(true);
		webview_DamageInfo.getSettings().setUseWideViewPort(true);
		webview_DamageInfo.getSettings().setJavaScriptEnabled(true);
		webview_DamageInfo.setWebChromeClient(new ChromeClient());
		
		webview_DamageInfo.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview_DamageInfo.loadUrl("file:///android_asset/networkerr.html");
			}
		});
		
		try {
			webview_DamageInfo.addJavascriptInterface(getHtmlObject(),
					"Obj_AndroidAPP");
			
		} catch (Exception e) {
			MessageManager.showMsg(TabContentStateInfo.this, "网络异常");
			return;
		}

		loaddingURL(_strURL);
	}

	/**
	 * Logs the URL and hands it to loadUrl; the null check covers a WebView that was not found in
	 * the layout.
	 */
	public void loaddingURL(String _strURL) {
		System.out.println("_strURL:==" + _strURL);
		try {
			if (webview_DamageInfo != null) {

				loadUrl(_strURL);
			}
		} catch (Exception e) {
			webview_DamageInfo.loadUrl("file:///android_asset/networkerr.html");
		}

	}

	/**
	 * The URL is passed through SyncHttp.getServerUrl before loading, and an exception loads the
	 * error page directly.
	 */
	public void loadUrl(String url) {
		try {
			if (webview_DamageInfo != null) {
				webview_DamageInfo.requestFocus();
				webview_DamageInfo.loadUrl(SyncHttp.getServerUrl(url));

			}
		} catch (Exception e) {
			webview_DamageInfo.loadUrl("file:///android_asset/networkerr.html");
		}
	}

	@SuppressLint("NewApi")
	private Object getHtmlObject() {
		Object insertObj = null;
		try {
			insertObj = new Object() {
				// Bridge methods run off the UI thread, so the activity is started inside
				// runOnUiThread. The stored array goes through ProApplication.addMultimediaUrl
				// before being passed under "ImgArray" to ImagePagerActivity.
				public void showMultimedia(String[] _str) {
					g_Multimedia = _str;

					TabContentStateInfo.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArray("ImgArray",
									ProApplication.addMultimediaUrl(g_Multimedia));
							intent.putExtras(bundle);

							intent.setClass(TabContentStateInfo.this,
									ImagePagerActivity.class);
							startActivityForResult(intent, 1);
						}
					});
				}

				// Parses longitude and latitude as doubles and starts YysMapActivity with them
				// under "lon" and "lat"; a non-numeric value throws before the intent is sent.
				public void gotoMap2D(String _strID, String _strDamageName,
						String _strLon, String _strLat) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putDouble("lon", Double.parseDouble(_strLon));
					bundle.putDouble("lat", Double.parseDouble(_strLat));
					intent.putExtras(bundle);

					intent.setClass(TabContentStateInfo.this,
							YysMapActivity.class);
					startActivityForResult(intent, 1);

					TabContentStateInfo.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			};
		} catch (Exception e) {
			MessageManager.showMsg(TabContentStateInfo.this, "网络异常");
		}

		return insertObj;
	}

	/**
	 * Mirrors page load progress into webview_progress_bar.
	 */
	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webview_progress_bar.setProgress(newProgress);
			// Hides the bar only at exactly 100.
			if (newProgress == 100) {
				webview_progress_bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
