/*
 * Profile menu screen built from a UITableView whose rows are added by addItems. ItemsList mirrors
 * those rows in the same order, so a clicked row index picks the item type that openItem turns
 * into an activity launch. Results from the mailbox (request 1) and the head picker (request 2)
 * return through onActivityResult. The mailbox result updates the unread count and rebuilds the
 * table; the head picker result swaps the head image.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.List;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.util.MyItem;

/**
 * “我的”页面（市民）：头像、收入、积分、邮箱、我的路害/井盖拍拍、重大事故反馈
 */
public class PPUserMain extends Activity {
	private ImageView g_img_head;
	private UITableView g_tableView;
	/**
	 * Kept parallel to the table rows: entry i is row i, so both must be cleared and refilled
	 * together.
	 */
	private List<MyItem> ItemsList = new ArrayList<MyItem>();
	/** 未读邮件数，邮箱返回后才知道 */
	private String g_EmailCount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_usermain);
		g_img_head = (ImageView) findViewById(R.id.img_user_head);
		g_img_head.setImageResource(R.drawable.user_portrait_n01);
		g_img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PPUserMain.this, PPUserChooseHead.class), 2);
			}
		});
		((TextView) findViewById(R.id.txt_user_name)).setText(ProApplication.getUserID());
		g_tableView = (UITableView) findViewById(R.id.tableView);
		initView();
	}

	/**
	 * Can be called again to rebuild the menu. Clearing both the table and ItemsList first keeps
	 * the indices aligned, and commit() comes only after all rows are added.
	 */
	public void initView() {
		g_tableView.clear();
		ItemsList.clear();
		addItems();
		g_tableView.commit();
		g_tableView.setClickListener(new UITableView.ClickListener() {
			public void onClick(int index) {
				openItem(ItemsList.get(index).getItemtype());
			}
		});
	}

	/** 菜单行，顺序即表格行的顺序 */
	protected void addItems() {
		addItem(R.drawable.ioc_tj_afwlx, "我的收入", "", "user_income");
		addItem(R.drawable.user_reward_jf1, "我的积分", "", "user_reward");
		// An empty count means unknown and gives the off icon with no subtitle. "0" also gives the
		// off icon but shows 未读邮件：0. "3" gives the on icon and 未读邮件：3.
		addItem(g_EmailCount.equals("") || g_EmailCount.equals("0") ? R.drawable.emailoff : R.drawable.emailon,
				"我的邮箱", g_EmailCount.equals("") ? "" : "未读邮件：" + g_EmailCount, "user_email");
		addItem(R.drawable.ioc_tj_zhtj, "我的路害拍拍", "", "user_state_road");
		addItem(R.drawable.ioc_tj_azyxz, "我的井盖拍拍", "", "user_state_well");
		addItem(R.drawable.feedback, "重大事故反馈", "", "user_hotline");
	}

	protected void addItem(int _drawable, String _title, String _subtitle, String _itemtype) {
		MyItem item = new MyItem(_drawable, _title, _subtitle);
		item.setClickable(true);
		item.setItemtype(_itemtype);
		item.setEndDrawable(R.drawable.chevron_default);
		g_tableView.addBasicItem(item);
		ItemsList.add(item);
	}

	protected void openItem(String _itemtype) {
		if (_itemtype.equals("user_income")) {
			startActivity(new Intent(this, PPIncome.class));
		} else if (_itemtype.equals("user_reward")) {
			startActivity(new Intent(this, PPRewardActivity.class));
		} else if (_itemtype.equals("user_email")) {
			// Started for a result so that the unread count can be read back in case 1 below.
			startActivityForResult(new Intent(this, PPEmailActivity.class), 1);
		} else if (_itemtype.equals("user_state_road")) {
			// 状态列表按 g_DamType 区分路害（1）与井盖（4）
			ProApplication.g_DamType = "1";
			startActivity(new Intent(this, PPStateInfo.class));
		} else if (_itemtype.equals("user_state_well")) {
			ProApplication.g_DamType = "4";
			startActivity(new Intent(this, PPStateInfo.class));
		} else if (_itemtype.equals("user_hotline")) {
			startActivity(new Intent(this, PPMajoracCident.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A callee that finishes without setting a result intent gives null data, so both cases
		// are skipped.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1: // 邮箱返回未读邮件数
			if ("emaill_true".equals(data.getStringExtra("Refresh"))) {
				g_EmailCount = data.getStringExtra("count");
				initView();
			}
			break;
		case 2: // 选择头像
			if ("true".equals(data.getStringExtra("Refresh"))) {
				// Falls back to the default portrait when imgID is missing.
				g_img_head.setImageResource(data.getIntExtra("imgID", R.drawable.user_portrait_n01));
			}
			break;
		default:
			break;
		}
	}
}
