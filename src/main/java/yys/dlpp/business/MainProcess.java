/*
 * Fills an Android table view with the current user's reports in one state. A background thread
 * fetches them from the service, and a Handler bound to the thread that called start shows the
 * list or an error message. Tapping a row opens the detail screen with that row's id, state and
 * number.
 */
package yys.dlpp.business;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import br.com.dina.ui.widget.UITableView;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.main.ViewPageActivity;
import yys.dlpp.tools.MessageManager;
import yys.util.MyItem;

/**
 * 拍拍状态列表页：按状态（0 待审核、1 有效、2 无效、3 申诉）列出当前用户上报的信息，
 * 点击一条打开其详细信息
 */
public class MainProcess {
	/** 各状态列表的图标 */
	private static final int[] STATE_ICONS = { R.drawable.ioc_tj_zhtj, R.drawable.icon_ok,
			R.drawable.icon_error, R.drawable.ioc_tj_azyxz };

	/**
	 * 在页面的列表中加载状态为 _index 的信息，返回该页面
	 */
	public View getMainItemView(View _view, int _index, ViewPageActivity _activity) {
		UITableView tableView = (UITableView) _view.findViewById(R.id.tableView);
		// Loading is asynchronous, so the view is returned before its rows arrive.
		new PageLoading(tableView, _index, _activity).start();
		return _view;
	}

	/**
	 * 分线程获取一页数据，回主线程填入列表
	 */
	class PageLoading implements Runnable {
		private UITableView tableView;
		private int state;
		private ViewPageActivity activity;
		private JSONArray jsonArray;
		private Handler handler;

		public PageLoading(UITableView _tableView, int _state, ViewPageActivity _activity) {
			tableView = _tableView;
			state = _state;
			activity = _activity;
		}

		public void start() {
			ProApplication.g_LoaddingImg.setVisibility(View.VISIBLE);
			// The handler must exist before the thread starts, because run sends its result to it.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ProApplication.g_LoaddingImg.setVisibility(View.GONE);
					// 0 数据已取到，100 请求失败
					if (msg.what == 0) {
						showList();
					} else {
						MessageManager.showMsg(activity, "数据加载失败，请确保网络正常！");
					}
				}
			};
			new Thread(this).start();
		}

		@Override
		public void run() {
			// The parameters combine the logged-in user, the global report type and this list's
			// state; state 1, for example, ends in "&state=1".
			String ls_params = "action=getUserDamage&userID=" + ProApplication.getUserID()
					+ "&infotype=" + ProApplication.g_DamType + "&state=" + state;
			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			if (si1.getSuccess()) {
				jsonArray = si1.getJsonArray();
				// jsonArray is assigned before the message is sent, so showList, called from the
				// handler, sees the fetched data.
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(100);
			}
		}

		private void showList() {
			tableView.clear();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jso = jsonArray.getJSONObject(i);
					// The state also indexes STATE_ICONS, so it must be between 0 and 3. Rows are
					// numbered from 1, so the first row reads "1、" followed by its address.
					MyItem item = new MyItem(STATE_ICONS[state], (i + 1) + "、" + jso.getString("DAMADDRESS"),
							"拍拍时间：" + jso.getString("TIME"));
					item.setClickable(true);
					item.setEndDrawable(R.drawable.chevron_default);
					tableView.addBasicItem(item);
				}
			} catch (Exception e) {
				MessageManager.showMsg(activity, "数据加载失败！");
			}
			// Commits even after a parse error, so rows added before the error are still shown.
			tableView.commit();
			if (jsonArray.length() == 0) {
				MessageManager.showMsg(activity, "暂无相关信息");
			}
			tableView.setClickListener(new UITableView.ClickListener() {
				public void onClick(int index) {
					try {
						// The clicked index is used directly as the position in the JSON array,
						// which matches because rows were added in array order.
						JSONObject jso = jsonArray.getJSONObject(index);
						Intent intent = new Intent(activity, PPStateDeteiledInfo.class);
						intent.putExtra("DamageID", jso.getString("ID"));
						intent.putExtra("DamageState", String.valueOf(state));
						intent.putExtra("DamNum", jso.getString("NUM"));
						// Request code 1 identifies this detail screen when its result comes back
						// to the activity.
						activity.startActivityForResult(intent, 1);
					} catch (Exception e) {
						MessageManager.showMsg(activity, "数据加载失败！");
					}
				}
			});
		}
	}
}
