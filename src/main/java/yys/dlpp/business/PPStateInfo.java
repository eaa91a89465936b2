/*
 * Hosts the state list screen: an ActivityGroup that embeds ViewPageActivity's window into a frame
 * layout and reloads it after a child screen reports changes. init configures the header from
 * ProApplication.g_DamType and publishes the loading spinner through ProApplication, then
 * setPageData embeds the list. A Refresh "true" result recorded in onActivityResult is acted on in
 * the following onResume, which Android runs after delivering the result.
 */
package yys.dlpp.business;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import yys.dlpp.R;
import yys.dlpp.main.GatherMapAct;
import yys.dlpp.main.ProApplication;
import yys.dlpp.main.ViewPageActivity;

/**
 * 拍拍状态信息页
 */
public class PPStateInfo extends ActivityGroup {
	 private FrameLayout container = null;
	 private Button g_btn_Top_back = null;
	 private Button g_btn_Top_Menu = null;
	 private TextView g_txt_Top_Title = null;
	 private String g_ShowTitle="数据处理中,请稍后.....";
	 /**
	  * Starts empty so the first onResume does not reload what onCreate already loaded. It is set
	  * from a child's result and reset to "false" after a reload.
	  */
	 private String g_strRefresh = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pp_stateinfo);
		this.init();
		this.setPageData();
		this.g_btn_Top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.g_btn_Top_Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// init hides this button unless g_DamType is "1", so a visible button opens the
				// damage input screen with DamageType "0".
				if(ProApplication.g_DamType.equals("1")){
					Intent intent_dl = new Intent();
					Bundle bundle =new Bundle();
					bundle.putString("DamageType","0");
					intent_dl.putExtras(bundle);
					intent_dl.setClass(PPStateInfo.this, Input_Damage.class);
					intent_dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent_dl, 1);
				}else{
					Intent intent_dl = new Intent();
					Bundle bundle =new Bundle();
					bundle.putString("DamageType","1");
					intent_dl.putExtras(bundle);
					intent_dl.setClass(PPStateInfo.this, GatherMapAct.class);
					intent_dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent_dl, 1);						
				}
			}
		});
	}
	/**
	 * 嵌入列表页面
	 */
	private void setPageData() {
		// Clearing first keeps repeated reloads from stacking several list views in the frame.
		container.removeAllViews();
		// Reusing the id "" with FLAG_ACTIVITY_CLEAR_TOP makes the local activity manager replace
		// the earlier embedded instance, so a reload rebuilds the list instead of showing the old
		// one.
		View View_Module = getLocalActivityManager().startActivity("",new Intent(PPStateInfo.this, ViewPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		// 不添加到容器则页面不会显示
		container.addView(View_Module);
	}
	private void init(){
		this.container = (FrameLayout) findViewById(R.id.containerBody);
		this.g_btn_Top_back = (Button) findViewById(R.id.top_back);
		this.g_btn_Top_Menu = (Button) findViewById(R.id.top_Menu);
		this.g_txt_Top_Title = (TextView) findViewById(R.id.top_title);
		if(ProApplication.g_DamType.equals("1")){
			this.g_txt_Top_Title.setText("路害拍拍");
			this.g_btn_Top_Menu.setText("路害采集");
		}else{
			this.g_txt_Top_Title.setText("井盖拍拍");
			this.g_btn_Top_Menu.setText("井盖采集");
			this.g_btn_Top_Menu.setVisibility(View.GONE);
		}
		// Other code can reach this spinner through the shared ProApplication field.
		ProApplication.g_LoaddingImg=(ProgressBar)findViewById(R.id.top_loading);//加载进度条
	}
	
	@Override
	protected void onResume() {
		// The reload runs before super.onResume and only once per refresh request, since the flag
		// is reset right after.
		if(g_strRefresh.equals("true")){
			this.setPageData();
			g_strRefresh = "false";
		}
		super.onResume();
	}
	
	private void DamageDeteiledInfoExit(){
		Intent intent = new Intent();
		intent.putExtra("Refresh",g_strRefresh);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				try {
					Bundle bundle = data.getExtras();
					// Only request code 1 is handled; the stored value is read later by onResume.
					this.g_strRefresh = bundle.getString("Refresh");
					this.g_strRefresh.equals("true");
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
}
