/*
 * Builds the "More" settings list and routes each row tap to the matching screen. SystemConfig
 * fills the UITableView with rows and returns the matching MyItem list, and the click listener
 * looks up the tapped row's item type by its index in that list. The user info, change password
 * and feedback rows open the login screen instead whenever ProApplication holds no user ID. The
 * exit row stops the push service if one was recorded, blanks the stored credentials and kills the
 * app process.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import baidumap.util.NewOfflineMapManager;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.List;

import yys.dlpp.R;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.PPPasswordModify;
import yys.dlpp.business.PPUserInfo;
import yys.dlpp.business.Suggest;
import yys.dlpp.business.SystemConfig;
import yys.dlpp.business.UserInfo;
import yys.util.MyItem;

/** 更多界面显示所有功能列表 **/
public class MoreItemsActivity extends Activity {
	private UITableView g_tableView;
	private FrameLayout g_item_framelayout;
	String curVerName = "1.0";
	private List<MyItem> ItemsList = new ArrayList<MyItem>();
	private String g_strRefresh = "";

	/**
	 * Default shared preferences, which hold the login user ID and password that ExitUser blanks.
	 */
	private SharedPreferences spf = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreitems);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		g_tableView = (UITableView) findViewById(R.id.tableView);
		g_item_framelayout = (FrameLayout) findViewById(R.id.item_framelayout);
		initView();
	}

	/**
	 * Clearing the table before the refill keeps rows from doubling when initView runs again.
	 */
	public void initView() {
		itemVisibility(true);
		SystemConfig systemconfig = new SystemConfig(ProApplication
				.getInstance().getVersionName());
		g_tableView.clear();
		// ItemsList is replaced with the returned list, so its order must match the table rows for
		// index lookups in onClick to hit the right item.
		ItemsList = systemconfig.showSystemConfigMenu(g_tableView);
		CustomClickListener listener = new CustomClickListener();
		g_tableView.setClickListener(listener);

	}

	/**
	 * A true argument shows the frame; false sets GONE, which also removes it from the layout.
	 */
	private void itemVisibility(boolean _true) {
		if (_true) {
			g_item_framelayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			g_item_framelayout.setVisibility(RelativeLayout.GONE);
		}
	}

	// 用户注销
	private void ExitUser() {
		// 删除用户及用户密码
		Editor edit = spf.edit();
		// Both keys are overwritten with empty strings rather than removed, and commit writes them
		// synchronously.
		edit.putString("LOGIN_USERID", "");
		edit.putString("LOGIN_PASSWORDID", "");
		edit.commit();

	}

	class CustomClickListener implements UITableView.ClickListener {
		public void onClick(final int index) {

			// The index is the tapped row position, which is valid only while ItemsList mirrors
			// the table built in initView.
			MyItem myitem = ItemsList.get(index);
			String ls_MenuType = myitem.getItemtype();
			if (ls_MenuType.equals("systemconfig_userlogin")) {
				Intent loginIntent = new Intent(MoreItemsActivity.this,
						PPLogin.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
			} else if (ls_MenuType.equals("systemconfig_userinfo")) {
				Intent Intent = null;
				// Counts as logged in only when the user ID is both non-null and non-empty;
				// otherwise the login screen is opened.
				if (ProApplication.getUserID() != null
						&& !ProApplication.getUserID().equals("")) {
					// Inspectors see UserInfo, and all other logged-in users see PPUserInfo.
					if (ProApplication.getInspector()) {
						Intent = new Intent(MoreItemsActivity.this,
								UserInfo.class);
					} else {
						Intent = new Intent(MoreItemsActivity.this,
								PPUserInfo.class);
					}
				} else {
					Intent = new Intent(MoreItemsActivity.this, PPLogin.class);
				}
				Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(Intent);
			} else if (ls_MenuType.equals("systemconfig_modifypassword")) {
				Intent updatePasswordIntent = null;
				if (ProApplication.getUserID() != null
						&& !ProApplication.getUserID().equals("")) {
					updatePasswordIntent = new Intent(MoreItemsActivity.this,
							PPPasswordModify.class);
				} else {
					updatePasswordIntent = new Intent(MoreItemsActivity.this,
							PPLogin.class);
				}
				updatePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(updatePasswordIntent);
			} else if (ls_MenuType.equals("systemconfig_feedback")) {
				Intent Intent = null;
				if (ProApplication.getUserID() != null
						&& !ProApplication.getUserID().equals("")) {
					Intent = new Intent(MoreItemsActivity.this, Suggest.class);
				} else {
					Intent = new Intent(MoreItemsActivity.this, PPLogin.class);
				}
				Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(Intent);
			} else if (ls_MenuType.equals("systemconfig_instructions")) {
				Intent Intent = new Intent(MoreItemsActivity.this,
						CoverActivity.class);
				Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Launched with request code 0, unlike the other rows, which use plain
				// startActivity.
				startActivityForResult(Intent, 0);
			} else if (ls_MenuType.equals("systemconfig_userexit")) {
				// The service is stopped only when ProApplication has recorded its intent.
				if (ProApplication.getDdpushServerIntent() != null) {
					stopService(ProApplication.getDdpushServerIntent());
				}
				ExitUser();
				// 关闭当前的窗口，退出程序
				MoreItemsActivity.this.finish();
				// Killing the process right after finish ends the whole app, including any other
				// activities still open.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (ls_MenuType.equals("systemconfig_checkupdate")) {
			} else if (ls_MenuType.equals("systemconfig_serveraddress")) {
			} else if (ls_MenuType.equals("systemconfig_mobileip")) {
			} else if (ls_MenuType.equals("systemconfig_version")) {
			} else if (ls_MenuType.equals("systemconfig_qrcode")) {
				Intent qrcodeIntent = new Intent(MoreItemsActivity.this,
						QrCode.class);
				qrcodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(qrcodeIntent);
			} else if (ls_MenuType.equals("map_update")) {
				Intent Map_updateIntent = new Intent(MoreItemsActivity.this,
						NewOfflineMapManager.class);
				// This row starts the offline map manager without the CLEAR_TOP flag that the
				// other rows add.
				startActivity(Map_updateIntent);
			}  else if (ls_MenuType.equals("systemconfig_notification")) {
			} 
		}
	}
}
