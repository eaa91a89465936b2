/*
 * Shows the server detail page for one status record, identified by the "DamageID" extra, in a
 * JavaScript-enabled WebView under a title bar. The back button finishes the activity, and the
 * state button is hidden. A non-cancelable progress dialog covers the load; it closes when a page
 * finishes with a non-null title or on any key press. Page scripts can call showMultimedia through
 * the "Obj_AndroidAPP" bridge to open an image pager for the record's media.
 */
package yys.dlpp.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.imagepreview.ImagePagerActivity;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

public class TimeLineDamageDetail extends Activity {
	private WebView WebView_DamageDetail;
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
	private TextView g_title_text;
	private String[] g_Multimedia;

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline_damage_detail);

		// The intent must carry extras; DamageID is appended to the URL as received.
		Bundle buddle = getIntent().getExtras();
		String DamageID = buddle.getString("DamageID");

		WebView_DamageDetail = (WebView) this.findViewById(R.id.webView1);
		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		g_title_text = (TextView) findViewById(R.id.title_text);
		g_title_text.setText("状态详细信息");
		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		g_btn_bridgeinfo_title_state.setVisibility(View.INVISIBLE);

		//set onclick listener
		g_btn_bridgeinfo_title_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		WebView_DamageDetail.getSettings().setBuiltInZoomControls(true);
		WebView_DamageDetail.getSettings().setUseWideViewPort(true);
		WebView_DamageDetail.getSettings().setJavaScriptEnabled(true);

		try {

			// 如果页面中链接，如果希望点击链接继续在当前browser中响应，
			// 而不是新开Android的系统browser中响应该链接，必须覆盖 webview的WebViewClient对象。
			if (WebView_DamageDetail != null) {
				// Installed before loading so that the first finish event can dismiss the dialog,
				// which is assigned later in this method but before any callback runs on the UI
				// thread.
				WebView_DamageDetail.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						// 判断页面加载过程
						if(WebView_DamageDetail.getTitle()!=null)
						{
							// The dialog is dismissed only once the page reports a title; a page
							// without one leaves it up until a key is pressed.
							dialog.dismiss();
						}
					}
				});

				// 设置webview的JavaScriptInterface接口
				WebView_DamageDetail.addJavascriptInterface(getHtmlObject(),
						"Obj_AndroidAPP");

				WebView_DamageDetail.requestFocus();
				// The URL passes through SyncHttp.getServerUrl before loading.
				WebView_DamageDetail.loadUrl(SyncHttp.getServerUrl("http://203.0.113.10:8080//dlppserver/App/SS_allDetail.jsp?ID=" + DamageID));

				// Indeterminate and not cancelable, so Back does not close it on its own; the key
				// listener below provides that exit.
				dialog = ProgressDialog.show(this, "加载提示..", "努力加载中......",
						true, false);

				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Both key down and key up reach this, so any key closes the dialog;
						// returning false lets the event continue.
						dialog.dismiss();
						return false;
					}
				});

				// Reloads the current page after the dialog is up; an exception anywhere above
				// loads the bundled error page.
				WebView_DamageDetail.reload();
			}
		} catch (Exception e) {
			WebView_DamageDetail
					.loadUrl("file:///android_asset/networkerr.html");
		}
	}

	@SuppressLint("NewApi")
	private Object getHtmlObject() {
		Object insertObj = null;
		try {
			insertObj = new Object() {
				// Bridge calls arrive off the UI thread, so the activity is started inside
				// runOnUiThread. The array goes through ProApplication.addMultimediaUrl and is
				// passed under "ImgArray" to ImagePagerActivity.
				public void showMultimedia(String[] _str) {
					g_Multimedia = _str;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArray("ImgArray",
									ProApplication.addMultimediaUrl(g_Multimedia));
							intent.putExtras(bundle);
							intent.setClass(TimeLineDamageDetail.this,
									ImagePagerActivity.class);
							startActivityForResult(intent, 1);
						}
					});
				}
			};
		} catch (Exception e) {
			MessageManager.showMsg(TimeLineDamageDetail.this, "网络异常");
		}

		return insertObj;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.damage_detail, menu);
		return true;
	}

}
