/*
 * Shows the detail screen for one reported damage record as a tab host whose tabs each embed
 * TabContentStateInfo for the same DamageID. onCreate reads DamageID, DamageState and DamNum from
 * the launching intent. It then calls init, which sets the title and the action button from
 * DamageState, and initTab, which builds the tabs; this order matters because both read the state
 * fields. The action button opens either Input_DamageMC or PPAppeal and waits for a result. When
 * the child replies with Refresh "true", that value is passed back to this screen's caller and the
 * screen closes.
 */
package yys.dlpp.business;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class PPStateDeteiledInfo extends TabActivity{

	public LinearLayout g_include;
	private TabWidget g_tabWidget;
	private TextView g_title_text;
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
	private TabHost mTabhost;
	/**
	 * These are filled only by getIntentParameter; DamageState must be present in the intent,
	 * because init calls equals on it directly.
	 */
	private String g_DamageInfoID;
	private String g_DamNum;
	private String g_DamageState;
	/**
	 * Stays "false" until a child screen returns Refresh "true"; PPStateDetailExit then sends it
	 * back as the Refresh extra.
	 */
	private String g_strRefresh ="false";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_statedetailedinfo);
		getIntentParameter();
		init();
		initTab();
		// 设置按钮事件
		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The button was looked up in init, which runs earlier, and init makes it visible only for
		// state "2", so this handler is reached from that state.
		g_btn_bridgeinfo_title_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				// For g_DamType "4", the re-report screen gets blank location fields plus the
				// current damage ID and DamNum, and the shared last-position value is cleared. Any
				// other type opens the appeal screen with only DamageID. Both branches use request
				// code 1, which onActivityResult handles.
				if(ProApplication.g_DamType.equals("4")){// 重新上报页面
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空顶部
					ProApplication.g_lastPos ="";
					bundle.putString("TitleType", "4");
					bundle.putString("RoadName", "");
					bundle.putString("RoadID", "");
					bundle.putString("CB_Number", "");
					bundle.putString("ORI_FacCode", "");
					bundle.putString("RSMeasure", "");
					bundle.putString("REMeasure", "");
					bundle.putString("DamageLocation", "");
					bundle.putString("ID", "");
					bundle.putString("X", "");
					bundle.putString("Y", "");
					bundle.putString("DamageID",g_DamageInfoID);
					bundle.putString("DamNum", g_DamNum);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空顶部
					intent.setClass(PPStateDeteiledInfo.this, Input_DamageMC.class);
					startActivityForResult(intent, 1);
				}else{// 申诉页面
					bundle.putString("DamageID",g_DamageInfoID);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空顶部
					intent.setClass(PPStateDeteiledInfo.this, PPAppeal.class);
					startActivityForResult(intent, 1);
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Bundle bundle = data.getExtras();
					// A result without extras or without a Refresh key throws inside the try and
					// is swallowed, so this screen stays open and does not refresh.
					if(bundle.getString("Refresh").equals("true")){
						
						g_strRefresh="true";
						PPStateDetailExit();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}


	private void initTab() {
		mTabhost = (TabHost) findViewById(android.R.id.tabhost);
		creatTab("tab0", "基本信息");
		// Because && binds tighter than ||, the status tab is added when the state is "1" for any
		// type, or when the state is "2" and g_DamType is not "4". For example, state "2" with
		// type "4" hides the tab bar and leaves only the basic tab.
		if(!ProApplication.g_DamType.equals("4")&&"2".equals(g_DamageState)||"1".equals(g_DamageState)){
			creatTab("tab1", "状态信息");
		}else{
			g_tabWidget.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		g_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		g_btn_bridgeinfo_title_state.setVisibility(View.GONE);
		
		//修改标题信息
		String ls_title="待审核信息";
		// The checks are separate ifs on distinct values, so at most one applies; any other state
		// keeps the pending-review title.
		if(g_DamageState.equals("1")){
			ls_title ="有效信息";
		}
		if(g_DamageState.equals("2")){
			ls_title="无效信息";
			g_btn_bridgeinfo_title_state.setText("申诉");
			g_btn_bridgeinfo_title_state.setVisibility(View.VISIBLE);
			// Type "4" keeps the button visible but relabels it for re-reporting, which matches
			// the branch its click handler takes.
			if(ProApplication.g_DamType.equals("4")){
				g_btn_bridgeinfo_title_state.setText("重新上报");
			}
		}
		if(g_DamageState.equals("3")){
			ls_title="申诉信息";
		}
		g_title_text = (TextView) findViewById(R.id.title_text);
		g_title_text.setText(ls_title);
	}
	/**
	 * 获取跳转参数
	 * */
	public void getIntentParameter() {
		Bundle bundle = this.getIntent().getExtras();
		g_DamageInfoID = bundle.getString("DamageID");
		g_DamageState = bundle.getString("DamageState");
		g_DamNum = bundle.getString("DamNum");
	}

	/**
	 * Each tab's indicator is a freshly inflated tabwidget layout. Its content is a separate
	 * TabContentStateInfo activity, told which tab it is through TabTag. mTabhost must already
	 * have been set by initTab.
	 */
	public void creatTab(String _strTabTag, String _strTabName) {
		try {
			LayoutInflater mInflater = LayoutInflater.from(this);
			TabHost.TabSpec ts = mTabhost.newTabSpec(_strTabTag);

			LinearLayout g_linearLayout = (LinearLayout) mInflater.inflate(R.layout.tabwidget, null);

			TextView tab_tv = (TextView) g_linearLayout.findViewById(R.id.tab_name);
			tab_tv.setText(_strTabName);
			ts.setIndicator(g_linearLayout);
			Intent intent = new Intent(this, TabContentStateInfo.class);

			Bundle buddle = new Bundle();
			buddle.putString("TabTag", _strTabTag);
			buddle.putString("DamageID", g_DamageInfoID);
			intent.putExtras(buddle);
			ts.setContent(intent);
			mTabhost.addTab(ts);

		} catch (Exception e) {
			MessageManager.showMsg(this, "网络异常");
			System.out.println("creatTab ERR === " + e.toString());
			Log.i("sysout", e.toString());
		}
	}
	
	private void PPStateDetailExit(){
		Intent intent = new Intent();
		intent.putExtra("Refresh",g_strRefresh);
		// RESULT_OK with the Refresh extra lets the caller decide whether to reload its list.
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
