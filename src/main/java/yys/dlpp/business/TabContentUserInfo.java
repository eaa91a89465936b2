/*
 * Shows a damage record's full-detail server page in a WebView when launched with TabTag "tab0";
 * any other tag loads nothing. init turns on zoom, wide viewport and JavaScript, attaches the
 * "Obj_AndroidAPP" bridge and a progress client, then calls loaddingURL. loaddingURL installs a
 * finish check, and loadUrl loads the URL through SyncHttp.getServerUrl, shows a progress dialog
 * and reloads. When a finished page's title lacks the marker text "病害", the bundled error page
 * replaces it.
 */
package yys.dlpp.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

public class TabContentUserInfo extends Activity {
	private TextView textView;
	private WebView webview_DamageInfo;

	private ProgressDialog dialog = null;
	
	public String g_keyID;
	public String g_keyX;
	public String g_keyY;
	public String g_keyDamageName;
	private String g_DamageID;
	private String[] g_Multimedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontentwebview);
		textView = (TextView) findViewById(R.id.tab_name);
		webview_DamageInfo = (WebView) findViewById(R.id.webView1);

		
		// The intent must carry extras; the ID is read before the tag is checked.
		Bundle buddle = this.getIntent().getExtras(); 
		g_DamageID = buddle.getString("DamageID");
		
		String flag = buddle.getString("TabTag");
		if ("tab0".equals(flag)) {
			// The URL query carries only the ID converted by ProApplication.getID.
			String _strURL = "http://203.0.113.10:8080//dlppserver/App/allDetail.jsp?ID="+ProApplication.getID(g_DamageID);
			
			init(_strURL);
		}
	}

	@SuppressLint("JavascriptInterface")
	public void init(String _strURL) {
		webview_DamageInfo.getSettings().setBuiltInZoomControls(true);
		webview_DamageInfo.getSettings().setUseWideViewPort(true);
		webview_DamageInfo.getSettings().setJavaScriptEnabled(true);

		try {
			webview_DamageInfo.addJavascriptInterface(getHtmlObject(),
					"Obj_AndroidAPP");
			webview_DamageInfo.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Forwards 0–100 load progress to the activity's window progress.
					setProgress(progress);
				}
			});
		} catch (Exception e) {
			MessageManager.showMsg(TabContentUserInfo.this, "网络异常");
			return;
		}

		loaddingURL(_strURL);
	}

	public void loaddingURL(String _strURL) {

		try {
			if (webview_DamageInfo != null) {
				// Installed before loadUrl so that the first page's finish event is seen.
				webview_DamageInfo.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						// 判断页面加载过程
					    if (webview_DamageInfo.getTitle()!=null) {
					    	if (webview_DamageInfo.getTitle().indexOf("病害")<0) {
					    		webview_DamageInfo.loadUrl("file:///android_asset/networkerr.html");
					    	}
							dialog.dismiss();
						}
					}
				});

				loadUrl(_strURL);
			}
		} catch (Exception e) {
			webview_DamageInfo.loadUrl("file:///android_asset/networkerr.html");
		}

	}

	/**
	 * Loads through SyncHttp.getServerUrl, shows the dialog that onPageFinished dismisses, then
	 * reloads the current page.
	 */
	public void loadUrl(String url) {
		try {
			if (webview_DamageInfo != null) {
				webview_DamageInfo.requestFocus();
				webview_DamageInfo.loadUrl(SyncHttp.getServerUrl(url));

				dialog = ProgressDialog.show(TabContentUserInfo.this,
						"加载提示..", "努力加载中......");

				webview_DamageInfo.reload();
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
				// Stores the page's array and, on the UI thread, puts it into a Bundle under
				// "ImgArray".
				public void showMultimedia(String[] _str) {
					g_Multimedia = _str;

					TabContentUserInfo.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArray("ImgArray", g_Multimedia);
							intent.putExtras(bundle);
						}
					});
				}

				// Parses both coordinate strings with Double.parseDouble, which throws on
				// non-numeric or null input.
				public void gotoMap2D(String _strID, String _strDamageName,
						String _strLon, String _strLat) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putDouble("lon", Double.parseDouble(_strLon));
					bundle.putDouble("lat", Double.parseDouble(_strLat));
					intent.putExtras(bundle);

					TabContentUserInfo.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			};
		} catch (Exception e) {
			MessageManager.showMsg(TabContentUserInfo.this, "网络异常");
		}

		return insertObj;
	}
}
