/*
 * Shows one damage report as a server web page and lets the user act on it from header buttons:
 * confirm it as valid, mark it invalid, or report seeing it too. Each button calls
 * showLoading(String,String), which opens a modal progress dialog, installs a new Handler and runs
 * a Threading request on a worker thread; the worker stores the reply in g_jsonArray and posts a
 * message code that the handler turns into one of the Parsing methods. A valid confirmation can
 * continue through showInputDamageType, showLoading() and Threading1 to fetch nearby facilities,
 * then through showSelectForm and OpenInputActivity to an input screen. Child screens report back
 * in onActivityResult, which can close this screen with a Refresh flag for its caller. dialog and
 * handler are single fields, so each showLoading call replaces the pair used by earlier requests.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.imagepreview.ImagePagerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

public class PPGRDeteiledInfo extends Activity {

	public String g_keyID, g_keyX, g_keyY, g_keyDamageName;
	private ProgressBar webview_progress_bar;
	/**
	 * Filled by the page's JavaScript through showMultimedia and read by the Runnable that opens
	 * the image viewer.
	 */
	private String[] g_Multimedia;// 多媒体数据
	public LinearLayout g_include;
	public Button g_btn_bridgeinfo_title_back, g_btn_bridgeinfo_title_state,
			g_btn_bridgeinfo_title_stateYX, g_btn_bridgeinfo_title_stateWX;
	/**
	 * Shared between worker threads and the UI handler: a worker writes the reply here before
	 * posting its message code, and the Parsing methods or getListData read it after that code
	 * arrives.
	 */
	private JSONArray g_jsonArray;
	private WebView webview_PPDamageInfo;
	private ProgressDialog dialog;
	/**
	 * Replaced on every showLoading call; a worker posts to whatever Handler the field holds when
	 * its reply arrives.
	 */
	private Handler handler;
	/**
	 * g_TitleType holds "1", "2" or "3" for road, bridge or tunnel, set from showInputDamageType
	 * or fixed to "1" in ParsingCheckHSYX, and drives both the query and how getListData reads
	 * each row.
	 */
	private String g_DamageInfoID, g_DamageLon, g_DamageLat, g_DamagePos, g_TitleType,
			g_UserBDLon, g_UserBDLat, g_DamageBDLon, g_DamageBDLat;
	/**
	 * Parallel arrays: index i in each one describes the same facility row built by getListData.
	 */
	private String[] g_Obj_ID, g_Obj_Name, g_Obj_ShowName, g_Obj_Code,
			g_Obj_RSMeasure, g_Obj_REMeasure, g_Obj_BTypeCode,g_Obj_Lon,g_Obj_Lat;
	/**
	 * The chosen facility, copied from the parallel arrays at one index and passed as extras to
	 * the input screen.
	 */
	private String g_Name = "", g_Code = "", g_ID = "", g_RSMeasure = "",
			g_REMeasure = "", g_NUM = "", g_MsgInfo, ls_TitleType;
	private TextView g_title_text;
	private Integer g_id = 0;
	/**
	 * g_strRefresh is either "" or "true" and is returned to the caller as the Refresh extra in
	 * DamageDeteiledInfoExit.
	 */
	private String g_ShowTitle = "数据处理中,请稍后.....",g_strRefresh = "";
	/**
	 * Cleared when the user backs out of the facility loading dialog, so the handler in
	 * showLoading() ignores any reply that arrives later.
	 */
	boolean lb_TrueThread = true;

	// 主用于页面加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.pp_grdetailedinfo);
		// 初始化
		init();
		// 获取传递的参数
		getIntentParameter();
		// 加载URL
		String _strURL = "http://203.0.113.10:8080//dlppserver/App/allDetail.jsp?ID="
				+ ProApplication.getID(g_DamageInfoID);
		initWebView(_strURL);
		// 返回
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 有效事件点击事件
		g_btn_bridgeinfo_title_stateYX
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The key "checkHSYX" must match the branch string in Threading, which
						// answers with code 2.
						showLoading("checkHSYX", "核实数据效验中......");

					}
				});
		// 无效事件点击事件
		g_btn_bridgeinfo_title_stateWX
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same server check as the valid button, but Threading answers with code 3
						// so the handler opens the invalid-report screen instead.
						showLoading("checkHSWX", "核实数据效验中......");

					}
				});
		// 已发现事件点击
		g_btn_bridgeinfo_title_state
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Threading answers this key with code 1, which leads to
						// ParsingRecognizedDegree.
						showLoading("setRecognizedDegree", "拍拍发现提交中......");
					}
				});

	}

	// 初始化
	private void init() {
		g_btn_bridgeinfo_title_stateYX = (Button) findViewById(R.id.btn_bridgeinfo_title_stateYX);
		g_btn_bridgeinfo_title_stateWX = (Button) findViewById(R.id.btn_bridgeinfo_title_stateWX);
		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		webview_progress_bar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		webview_progress_bar.setMax(100);
		// Both header layouts sit in the same layout; only the one for the current role is made
		// visible, and the back button and title are taken from that header.
		if (ProApplication.getInspector()) {// 巡查人员
			g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back1);
			g_title_text = (TextView) findViewById(R.id.title_text1);
			g_title_text.setText("拍拍详细");
			g_include = (LinearLayout) findViewById(R.id.item_header_HS);
			g_include.setVisibility(View.VISIBLE);
		} else {
			g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
			g_title_text = (TextView) findViewById(R.id.title_text);
			g_title_text.setText("拍拍核实");
			// For non-inspectors the report button gets a different label.
			g_btn_bridgeinfo_title_state.setText("我也发现");
			g_include = (LinearLayout) findViewById(R.id.item_header_GR);
			g_include.setVisibility(View.VISIBLE);

		}
		webview_PPDamageInfo = (WebView) findViewById(R.id.webview_PPDamageInfo);
	}

	// 获取传递的参数
	public void getIntentParameter() {
		// Assumes the intent carries extras; a missing key gives null, and null strings later
		// concatenate as "null" in query strings and extras.
		Bundle bundle = this.getIntent().getExtras();
		g_DamageInfoID = bundle.getString("DamageID");
		g_DamageLon = bundle.getString("DamageBDLon");
		g_DamageLat = bundle.getString("DamageBDLat");
		g_DamagePos = bundle.getString("DamagePos");
		g_UserBDLon = bundle.getString("UserBDLon");
		g_UserBDLat = bundle.getString("UserBDLat");
		System.out.println(g_UserBDLon + "-----" + g_UserBDLat);
	}

	// 数据返回处理 1 从多媒体返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 comes from the image viewer and both input screens, code 2 from the
			// invalid-report screen; both close this screen with a refresh flag when the child
			// returns Refresh "true".
			switch (requestCode) {
			case 1:// 多媒体到拍拍综合页面
				if (data != null) {
					// A result without extras or without Refresh throws here, and the empty catch
					// below discards it, leaving this screen open.
					if (data.getExtras().getString("Refresh")
							.equals("true")) {
						g_strRefresh = "true";
						DamageDeteiledInfoExit();
					}
				}
				break;
			case 2:// 效验无效病害登录 返回键
				if (data != null) {
					if (data.getExtras().getString("Refresh")
							.equals("true")) {
						g_strRefresh = "true";
						DamageDeteiledInfoExit();
					}
				}
				break;
			}
		} catch (Exception e) {

		}
	}

	// 显示无效病害提交
	private void showInvalidInfoInput() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("DamageID", g_DamageInfoID);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, PPInvalidInfoInput.class);
		// Request code 2 routes the result to the second case of onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * Reads RecognizeResult, RecognizeReason and RecognizeReward from the first reply object;
	 * "true" shows the reward and closes the screen, anything else shows the server's reason, and
	 * a missing key or empty array ends in the generic error message.
	 */
	private void ParsingRecognizedDegree() {
		try {
			if (g_jsonArray != null) {
				JSONObject jso = new JSONObject();
				try {
					jso = g_jsonArray.getJSONObject(0);
					String ls_RecognizeResult = jso
							.getString("RecognizeResult");
					String ls_RecognizeReason = jso
							.getString("RecognizeReason");
					String ls_RecognizeReward = jso
							.getString("RecognizeReward");
					if ("true".equals(ls_RecognizeResult)) {
						MessageManager.showMsg(PPGRDeteiledInfo.this,
								"  发现成功！     +" + ls_RecognizeReward + "↑");
						finish();
					} else {
						MessageManager.showMsg(PPGRDeteiledInfo.this,
								ls_RecognizeReason);
					}

				} catch (JSONException e) {
					System.out.println("Err:" + e.toString());
					MessageManager.showMsg(PPGRDeteiledInfo.this, "发现错误");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("Err:" + e.toString());
			MessageManager.showMsg(PPGRDeteiledInfo.this, "发现错误");
		}

	}
	/**
	 * CheckHS "true" means the report was already confirmed; otherwise area type "C" asks the user
	 * for road, bridge or tunnel, and any other area goes straight to the road facility search
	 * with type "1".
	 */
	private void ParsingCheckHSYX() {
		try {
			if (g_jsonArray != null) {
				JSONObject jso = new JSONObject();
				try {
					jso = g_jsonArray.getJSONObject(0);
					String ls_CheckHS = jso.getString("CheckHS");
					if ("true".equals(ls_CheckHS)) {

						MessageManager.showMsg(PPGRDeteiledInfo.this, "该病害已核实，无需从新核实");
					} else {
						if ("C".equals(ProApplication.getCityAreaType())) {
							showInputDamageType();
						}else {
							g_TitleType = "1";
							showLoading();
						}
						
					}

				} catch (JSONException e) {
					System.out.println("Err:" + e.toString());
					MessageManager.showMsg(PPGRDeteiledInfo.this, "核实错误");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("Err:" + e.toString());
			MessageManager.showMsg(PPGRDeteiledInfo.this, "核实错误");
		}

	}

	/**
	 * Same CheckHS test as ParsingCheckHSYX, but an unconfirmed report opens the invalid-report
	 * screen instead of a facility search.
	 */
	private void ParsingCheckHSWX() {
		try {
			if (g_jsonArray != null) {
				JSONObject jso = new JSONObject();
				try {
					jso = g_jsonArray.getJSONObject(0);
					String ls_CheckHS = jso.getString("CheckHS");
					if ("true".equals(ls_CheckHS)) {

						MessageManager.showMsg(PPGRDeteiledInfo.this, "该病害已核实，无需从新核实");
					} else {
						// 弹出无效病害录入
						showInvalidInfoInput();
					}

				} catch (JSONException e) {
					System.out.println("Err:" + e.toString());
					MessageManager.showMsg(PPGRDeteiledInfo.this, "核实错误");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("Err:" + e.toString());
			MessageManager.showMsg(PPGRDeteiledInfo.this, "核实错误");
		}

	}

	// 显示获取数据等待UI
	public void showLoading(final String MenuType, final String _strTitleInfo) {
		// The last two arguments make the spinner indeterminate and not cancelable, so only a
		// handler message can close it.
		dialog = ProgressDialog.show(PPGRDeteiledInfo.this, "   信息提示...",
				_strTitleInfo, true, false);
		g_strRefresh = "";
		// Created on the UI thread from a click listener, so handleMessage runs on that thread and
		// may safely touch views and start activities.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 发现数据成功
					// Code 1 sets the refresh flag before parsing, so a later exit tells the
					// caller to reload.
					MessageManager.showMsg(PPGRDeteiledInfo.this, "操作成功！");
					g_strRefresh = "true";
					dialog.cancel();
					ParsingRecognizedDegree();
					break;
				case 2:// 效验有效事件成功

					dialog.cancel();
					// 解析数据
					ParsingCheckHSYX();
					break;
				case 3:// 效验无效事件成功

					dialog.cancel();
					// 解析数据
					ParsingCheckHSWX();
					break;
				case 8:
					dialog.cancel();
					finish();// 结束当前页面
					break;
				case 9:// 有效事件核实成功

					dialog.cancel();
					finish();// 结束当前页面
					break;
				// Code 99 comes from Threading when the menu key matches no branch.
				case 99:
					MessageManager.showMsg(PPGRDeteiledInfo.this, "不存在线程类型！");
					dialog.cancel();
					break;
				// Code 100 is sent whenever the service call reports failure.
				case 100:
					MessageManager.showMsg(PPGRDeteiledInfo.this,
							"数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};
		new Thread(new Threading(MenuType) {
		}).start();
	}

	// 线程类
	class Threading implements Runnable {
		public String lMenuType;

		public Threading(String _MenuType) {
			lMenuType = _MenuType;
		}

		@Override
		public void run() {
			String ls_params = "";
			String ls_MenuType = lMenuType;

			if (ls_MenuType.equals("setRecognizedDegree")) {
				// 发现的
				ls_params = "action=setRecognizedDegree&DamageID="
						+ ProApplication.getID(g_DamageInfoID) + "&UserName="
						+ ProApplication.getUserID();
				ls_params += "&UserBDLon=" + g_UserBDLon + "&UserBDLat="
						+ g_UserBDLat;
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {

					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(100);
				}

			} else if (ls_MenuType.equals("checkHSYX")) {
				// 核实
				ls_params = "action=checkHS&DamageID="
						+ ProApplication.getID(g_DamageInfoID);

				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {

					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(100);
				}

			} else if (ls_MenuType.equals("checkHSWX")) {
				// 核实
				ls_params = "action=checkHS&DamageID="
						+ ProApplication.getID(g_DamageInfoID);

				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {

					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(100);
				}

			} else if (ls_MenuType.equals("title_menu_layout_sb")) {
				ls_params = "action=damageunit&DamID="
						+ ProApplication.getID(g_DamageInfoID);

				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if (si1.getSuccess()) {

					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(6);
				} else {
					handler.sendEmptyMessage(100);
				}

			} else {
				handler.sendEmptyMessage(99);
			}
		}
	}

	// 加载URL
	public void initWebView(String _strURL) {
		webview_PPDamageInfo.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		// 使用自适应屏幕大小
		webview_PPDamageInfo.getSettings().setUseWideViewPort(true);
		// 如果访问的页面中有Javascript，则WebView必须设置支持Javascript
		webview_PPDamageInfo.getSettings()
				.setJavaScriptEnabled(true);
		// 监听加载进度
		webview_PPDamageInfo.setWebChromeClient(new ChromeClient());
		// 加载出错时显示错误页面
		webview_PPDamageInfo.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview_PPDamageInfo.loadUrl("file:///android_asset/networkerr.html");
			}
		});
		// The page's scripts reach getHtmlObject's methods under the name Obj_AndroidAPP; if this
		// fails, the method returns before any URL is loaded.
		try {
			webview_PPDamageInfo.addJavascriptInterface(getHtmlObject(),
					"Obj_AndroidAPP");
		} catch (Exception e1) {
			MessageManager.showMsg(PPGRDeteiledInfo.this, "网络异常");
			return;
		}
		loaddingURL(_strURL);

	}

	// 加载网页
	public void loaddingURL(String _strURL) {
		System.out.println("_strURL:==" + _strURL);
		try {
			if (webview_PPDamageInfo != null) {
				// Goes through loadUrl below, which rewrites the address with
				// SyncHttp.getServerUrl before loading it.
				loadUrl(_strURL);
			}
		} catch (Exception e) {
			webview_PPDamageInfo
					.loadUrl("file:///android_asset/networkerr.html");
		}

	}

	// 加载连接
	public void loadUrl(String url) {
		try {
			if (webview_PPDamageInfo != null) {
				webview_PPDamageInfo.requestFocus();
				webview_PPDamageInfo.loadUrl(SyncHttp.getServerUrl(url));
			}
		} catch (Exception e) {
			webview_PPDamageInfo
					.loadUrl("file:///android_asset/networkerr.html");
		}
	}

	// 加载切换JavaScript控制功能类
	private Object getHtmlObject() {
		// Builds the object exposed to the page's JavaScript; the WebView calls these methods off
		// the UI thread, so each one does its UI work inside runOnUiThread.
		Object insertObj = null;
		try {
			insertObj = new Object() {

				public void showMultimedia(String[] _str) {
					// Stored in a field because the Runnable below reads it later on the UI
					// thread.
					g_Multimedia = _str;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArray("ImgArray", ProApplication
									.addMultimediaUrl(g_Multimedia));
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(PPGRDeteiledInfo.this,
									ImagePagerActivity.class);
							// 启动切换图片用于多媒体浏览Activity
							startActivityForResult(intent, 1);
						}
					});
				}

				public void gotoMap2D(String _strID, String _strDamageName,
						String _strLon, String _strLat) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});

				}

			};
		} catch (Exception e1) {
			MessageManager.showMsg(PPGRDeteiledInfo.this, "网络异常");
			return null;
		}

		return insertObj;
	}

	// 显示输入点位字段
	private void showInputDamageType() {
		// 可以选择道路、桥梁或通道病害采集
		g_Obj_Name = new String[] { "道路病害采集", "桥梁病害采集", "通道病害采集" };
		AlertDialog ad = new AlertDialog.Builder(PPGRDeteiledInfo.this)
				.setTitle("请选择病害类型") // 可设置dialog的标题
				.setIcon(R.drawable.icon_ok)
				.setItems(g_Obj_Name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						g_TitleType = String.valueOf(which + 1);
						showLoading();

					}
				}).show();
	}

	// 解析数据
	public boolean getListData() {
		JSONObject jso = new JSONObject();
		try {
			// An empty reply becomes one placeholder row with ID "0"; only the ID and name arrays
			// are rebuilt, so the other arrays keep whatever they held before.
			if (g_jsonArray.length() < 1) {
				g_Obj_ID = new String[1];
				g_Obj_Name = new String[1];
				g_Obj_ID[0] = "0";
				g_Obj_Name[0] = "未找到相关数据";
			} else {

				g_Obj_ID = new String[g_jsonArray.length()];
				g_Obj_Name = new String[g_jsonArray.length()];
				g_Obj_ShowName = new String[g_jsonArray.length()];
				g_Obj_Code = new String[g_jsonArray.length()];// 设施代码
				g_Obj_RSMeasure = new String[g_jsonArray.length()];
				g_Obj_REMeasure = new String[g_jsonArray.length()];
				g_Obj_BTypeCode = new String[g_jsonArray.length()];
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					g_Obj_ID[i] = jso.getString("ID");
					g_Obj_Code[i] = jso.getString("CODE");
					// g_NUM is a single field, so after the loop it holds the NUM of the last row.
					g_NUM = jso.getString("NUM");
					if (g_TitleType.equals("1")) {
						if (ProApplication.getCityAreaType().equals("S")) {
							g_Obj_Name[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_ShowName[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";
							g_Obj_RSMeasure[i] = jso.getString("RSMeasure");
							g_Obj_REMeasure[i] = jso.getString("REMeasure");
						} else {
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName");
						}
					}
					;
					if (g_TitleType.equals("2")) {
						g_Obj_Name[i] = jso.getString("BridgeName");
						g_Obj_ShowName[i] = jso.getString("BridgeName");
						g_Obj_BTypeCode[i] = jso.getString("BridgeTypeCode");
					}
					;
					if (g_TitleType.equals("3")) {
						g_Obj_Name[i] = jso.getString("TunnelName");
						g_Obj_ShowName[i] = jso.getString("TunnelName");
					}

				}
			}
			return true;

		} catch (Exception e) {
			Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
			MessageManager.showMsg(PPGRDeteiledInfo.this,
					"数据加载失败!" + e.toString());
			return false;
		}

	}

	// 开启输入界面
	private void OpenInputActivity() {

		// Area type "C" opens the city input screen; every other value, including "S", opens the
		// suburb screen.
		if (ProApplication.getCityAreaType().equals("C")) {
			showCityInputActivity();
		} else {
			// 郊区
			showSuburInputActivity();
		}

	}

	// 显示等待
	public void showLoading() {
		// The dialog cannot be cancelled by touch, but the key listener lets the back key close it
		// and clears lb_TrueThread so the pending reply is dropped.
		dialog = ProgressDialog.show(PPGRDeteiledInfo.this, "   信息提示...",
				"正在获取道路信息 ......", true, false);
		lb_TrueThread = true;
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				dialog.dismiss();
				lb_TrueThread = false;
				// Returning false leaves the key event unconsumed; onKey fires for both key down
				// and key up, so the flag may be cleared twice.
				return false;
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (lb_TrueThread) {
					switch (msg.what) {
					case 0:
						if (!getListData()) {
							dialog.cancel();
							break;
						}
						// Three cases: several rows show the picker; the single placeholder row
						// (ID "0") shows a not-found message for the current type; exactly one
						// real row, such as ID "12", is taken directly without a picker.
						if (g_Obj_ID[0].equals("0")
								|| g_Obj_Name.length != 1) {
							if (g_Obj_Name.length > 1) {
								showSelectForm();
							} else {
								if (g_TitleType.equals("1")) {
									MessageManager.showMsg(
											PPGRDeteiledInfo.this, "未获取到采集道路信息");
								}
								;
								if (g_TitleType.equals("2")) {
									MessageManager.showMsg(
											PPGRDeteiledInfo.this, "未找到采集桥梁信息");
								}
								;
								if (g_TitleType.equals("3")) {
									MessageManager.showMsg(
											PPGRDeteiledInfo.this, "未找到采集涵洞信息");
								}
							}

						} else {
							g_Name = g_Obj_ShowName[0];
							g_ID = g_Obj_ID[0];
							g_Code = g_Obj_Code[0];
							// RSMeasure and REMeasure are only filled for type "1" in area "S", so
							// elsewhere these copies are null and go out as null extras.
							g_RSMeasure = g_Obj_RSMeasure[0];
							g_REMeasure = g_Obj_REMeasure[0];
							OpenInputActivity();
						}
						dialog.cancel();

						break;
					case 100:

						MessageManager.showMsg(PPGRDeteiledInfo.this,
								"数据更新失败，请确保网络正常！");
						dialog.cancel();
						break;
					// Code 101 carries a non-empty server message, shown in a plain dialog instead
					// of the facility list.
					case 101:// 返回信息提示
						dialog.cancel();
						new AlertDialog.Builder(PPGRDeteiledInfo.this)
								.setTitle("数据提示信息").setMessage(g_MsgInfo)
								.setPositiveButton("确定", null).show();
						break;
					}
				}
			}

		};
		new Thread(new Threading1() {
		}).start();
	}

	// 显示选择框
	public void showSelectForm() {

		if (g_Obj_Name.length > 0) {

			AlertDialog ad = new AlertDialog.Builder(PPGRDeteiledInfo.this)
					.setTitle("请选择采集位置")
					.setItems(g_Obj_Name,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									MessageManager.showMsg(
											PPGRDeteiledInfo.this,
											g_Obj_Name[which]);
									g_Name = g_Obj_ShowName[which];
									g_ID = g_Obj_ID[which];
									g_Code = g_Obj_Code[which];
									g_RSMeasure = g_Obj_RSMeasure[which];
									g_REMeasure = g_Obj_REMeasure[which];
									if (!g_Obj_ID[0].equals("0")) {
										OpenInputActivity();
									}

								}
							}).show();
		} else {
			MessageManager.showMsg(PPGRDeteiledInfo.this, "数据加载失败！");
		}

	}

	// 显示病害录入页面，城区
	private void showCityInputActivity() {
		Intent intent_dl = new Intent();
		Bundle bundle_dl = new Bundle();
		bundle_dl.putString("TitleType", g_TitleType);
		bundle_dl.putString("RoadName", g_Name);
		bundle_dl.putString("RoadID", g_ID);
		bundle_dl.putString("CB_Number", g_NUM);
		bundle_dl.putString("ORI_FacCode", g_Code);
		bundle_dl.putString("RSMeasure", g_RSMeasure);
		bundle_dl.putString("REMeasure", g_REMeasure);
		bundle_dl.putString("DamageLocation", g_DamagePos);
		bundle_dl.putString("ID", "");
		bundle_dl.putString("HC_DamageID", g_DamageInfoID);
		bundle_dl.putString("X", g_DamageLon + "");
		bundle_dl.putString("Y", g_DamageLat + "");
		bundle_dl.putString("UserX", g_UserBDLon + "");
		bundle_dl.putString("UserY", g_UserBDLat + "");
		intent_dl.putExtras(bundle_dl);
		intent_dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_dl.setClass(PPGRDeteiledInfo.this, Input_Damage_City.class);
		// Request code 1 lets a Refresh "true" result from the input screen close this screen too.
		startActivityForResult(intent_dl, 1);
	}

	// 显示病害录入页面，郊区
	private void showSuburInputActivity() {
		Intent intent_dl = new Intent();
		Bundle bundle_dl = new Bundle();
		bundle_dl.putString("TitleType", g_TitleType);
		bundle_dl.putString("RoadName", g_Name);
		bundle_dl.putString("RoadID", g_ID);
		bundle_dl.putString("CB_Number", g_NUM);
		bundle_dl.putString("ORI_FacCode", g_Code);
		bundle_dl.putString("RSMeasure", g_RSMeasure);
		bundle_dl.putString("REMeasure", g_REMeasure);
		bundle_dl.putString("DamageLocation", g_DamagePos);
		bundle_dl.putString("ID", "");
		bundle_dl.putString("HC_DamageID", g_DamageInfoID);
		bundle_dl.putString("X", g_DamageLon + "");
		bundle_dl.putString("Y", g_DamageLat + "");
		bundle_dl.putString("UserX", g_UserBDLon + "");
		bundle_dl.putString("UserY", g_UserBDLat + "");
		intent_dl.putExtras(bundle_dl);
		intent_dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_dl.setClass(PPGRDeteiledInfo.this, Input_Damage_Suburb.class);
		startActivityForResult(intent_dl, 1);
	}

	// 线程类
	class Threading1 implements Runnable {

		public Threading1() {
		}

		@Override
		public void run() {

			String ls_params = "";
			// 获取最近采集道路线程
			String ls_bdaddress = null;
			try {
				// Only the address is URL-encoded as UTF-8, since it can hold spaces and non-ASCII
				// text; the other parameters are sent as they are.
				ls_bdaddress = URLEncoder.encode(g_DamagePos, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ls_params = "action=nearinfo&infotype=" + g_TitleType + "&userid="
					+ ProApplication.getUserID() + "&officeid="
					+ ProApplication.getOfficeID() + "&x=" + g_DamageLon
					+ "&y=" + g_DamageLat + "&bdaddress=" + ls_bdaddress;

			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			if (si1.getSuccess()) {
				// Success with an empty message means a facility list; a non-empty message is
				// shown to the user in place of a list.
				if (si1.getMsgInfo().equals("")) {
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				} else {
					g_MsgInfo = si1.getMsgInfo();
					handler.sendEmptyMessage(101);
				}
			} else {
				handler.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * Mirrors page load progress in the bar and hides the bar once progress reaches exactly 100;
	 * nothing shown here makes it visible again.
	 */
	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webview_progress_bar.setProgress(newProgress);
			if (newProgress == 100) {
				webview_progress_bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	// 退出当前采集界面
	private void DamageDeteiledInfoExit() {

		Intent intent = new Intent();
		intent.putExtra("Refresh", g_strRefresh);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
