/*
 * Steps through the string-array pages one at a time with the next button and shows a position
 * label. On the last page, enter() decides where to go next. g_index runs from 0 to
 * pages.length-1.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import yys.dlpp.R;
import yys.util.CommonUtil;

/**
 * 快速入门：逐页显示使用说明。首次安装（FirstTime "1"）看完后进入主界面，
 * 从“更多”打开时看完返回。
 */
public class CoverActivity extends Activity {
	private TextView g_txt_content;
	private TextView g_txt_page;
	private Button g_btn_next;
	private String[] g_pages;
	private int g_index = 0;
	private String g_FirstTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		g_txt_content = (TextView) findViewById(R.id.cover_content);
		g_txt_page = (TextView) findViewById(R.id.cover_page);
		g_btn_next = (Button) findViewById(R.id.cover_next);
		g_pages = getResources().getStringArray(R.array.cover_pages);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("FirstTime") != null) {
			g_FirstTime = bundle.getString("FirstTime");
		}
		showPage();

		g_btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (g_index < g_pages.length - 1) {
					g_index++;
					showPage();
				} else {
					CoverActivity.this.enter();
				}
			}
		});
	}

	private void showPage() {
		g_txt_content.setText(g_pages[g_index]);
		// With three pages the label reads 1/3, 2/3, 3/3, and only the last page shows 立即体验.
		g_txt_page.setText((g_index + 1) + "/" + g_pages.length);
		g_btn_next.setText(g_index < g_pages.length - 1 ? "下一步" : "立即体验");
	}

	private void enter() {
		// Any FirstTime other than "1", including none, returns RESULT_COVER_ACCEPT to the caller
		// instead of opening the main screen.
		if ("1".equals(g_FirstTime)) {
			Intent intent = new Intent(CoverActivity.this, MainActivity.class);
			// If a MainActivity is already in the task, the screens above it are cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			setResult(CommonUtil.RESULT_COVER_ACCEPT);
		}
		finish();
	}
}
