/*
 * Screen where a user writes a reason for an appeal against the damage report named by the
 * DamageID extra. Submit first checks that the text is not blank. showLoading then builds the form
 * and posts it through SubmitService on a worker thread. The outcome comes back to the main thread
 * as message codes, and on success the screen closes with RESULT_OK.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;
import yys.util.UrlUtil;

/**
 * @Description: 无效信息申诉。提交成功后返回 Refresh "true"
 */
public class PPAppeal extends Activity {
	private EditText txt_appeal_content;
	private String g_DamageID;
	private String g_ResultMsg = "";
	private ProgressDialog dialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_appeal);
		// getExtras() is null when the caller passes no extras, so callers have to supply DamageID
		// or this line throws.
		g_DamageID = getIntent().getExtras().getString("DamageID");
		txt_appeal_content = (EditText) findViewById(R.id.txt_appeal_content);

		Button btn_back = (Button) findViewById(R.id.btn_appeal_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_submit = (Button) findViewById(R.id.btn_appeal_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim() makes whitespace-only input count as empty, so "  " shows the prompt and
				// nothing is sent.
				if (txt_appeal_content.getText().toString().trim().equals("")) {
					MessageManager.showMsg(PPAppeal.this, "请输入申诉理由");
				} else {
					showLoading();
				}
			}
		});
	}

	/** 申诉表单 */
	private Map<String, String> getFormData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ID", RandomStrg.getGUID());
		map.put("PID", g_DamageID);
		map.put("SM", txt_appeal_content.getText().toString().trim());
		map.put("USERNAME", ProApplication.getUserID());
		map.put("Action", "Damage_SS");
		map.put("SubmitType", "0");
		return map;
	}

	private void showLoading() {
		// The dialog is indeterminate and not cancelable (last argument false), so the user waits
		// until the handler dismisses it.
		dialog = ProgressDialog.show(this, "    请稍等...", "    提交数据中......  ", true, false);
		// The handler is created here on the main thread, so handleMessage runs there and may
		// touch views and finish the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				// 1 申诉成功，2 服务器拒绝（显示其说明），100 网络失败
				switch (msg.what) {
				case 1:
					MessageManager.showMsg(PPAppeal.this, "申诉成功！");
					Intent intent = new Intent();
					intent.putExtra("Refresh", "true");
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 2:
					MessageManager.showMsg(PPAppeal.this, "提示：" + g_ResultMsg);
					break;
				case 100:
					MessageManager.showMsg(PPAppeal.this, "数据更新失败，请确保网络正常！");
					break;
				}
			}
		};
		// The form is read from the EditText before the thread starts, which keeps view access on
		// the main thread.
		final Map<String, String> map = getFormData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SubmitService submitService = new SubmitService();
				if (!submitService.sendHttpClientPOSTRequest(UrlUtil.Submit_Server, map)) {
					handler.sendEmptyMessage(100);
				} else if (submitService.getResultSuccess()) {
					handler.sendEmptyMessage(1);
				} else {
					// The message is stored before code 2 is sent so that the handler can show the
					// server's text.
					g_ResultMsg = submitService.getResultMsg();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}
