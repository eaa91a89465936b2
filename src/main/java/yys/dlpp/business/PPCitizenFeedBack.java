/*
 * Presents a citizen-report form that gathers a number, a reporter, a phone, an acceptance time
 * and one photo, then posts them to a server. Tapping the picture opens Photo_PopupWindows for a
 * result, and onActivityResult shows the returned image and keeps its path in g_imgPath. Submit
 * runs checkSave, requires a photo path, disables the button and calls showLoading, which builds a
 * Handler and starts a Threading worker. The worker builds the form map with the photo as Base64,
 * posts it through SubmitService, stores the reply in g_jsonString and sends a code back to the
 * Handler, which closes the dialog, reports the outcome and re-enables the button.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import soja.base.RandomStrg;
import soja.tools.Base64;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;
import yys.util.DateTimePickDialogUtil;
import yys.util.DateUtils;

public class PPCitizenFeedBack extends Activity implements View.OnTouchListener {

	public Button g_btn_bridgeinfo_title_back;// 顶部操作条-返回
	private EditText fkno;// 编号
	private EditText fkuser;// 反映人
	private EditText fkphone;// 联系电话
	private EditText fktime;// 受理时间
	private Button tv_save;// 提交
	private ImageView fkpicture;
	/**
	 * Replaced in onTouch with the current time before the picker ever reads it.
	 */
	private String initDateTime = "2013年9月3日 14:44";
	private ProgressDialog dialog;
	/**
	 * Written by the worker thread before it sends code 3, and read by the handler only in case 3.
	 */
	private String g_jsonString;
	private Handler handler;
	/**
	 * Set in the picture click handler before the photo screen starts, so onActivityResult knows
	 * which view to paint.
	 */
	private ImageView g_img_damage;
	/**
	 * Stays empty until a photo comes back, and the submit handler treats the empty string as no
	 * photo taken.
	 */
	private String g_imgPath = "";
	/**
	 * Made once per onCreate, so every submit from the same screen instance sends the same ID.
	 */
	private String ls_ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cityzen_feedback);
		ls_ID = RandomStrg.getGUID();
		initControl();
		// 时间控件
		fktime.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm"));
		fktime.setOnTouchListener(this);
		// 返回事件
		g_btn_bridgeinfo_title_back
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Exit();
					}

				});
		// 拍照照片
		fkpicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setImageViewJB(fkpicture);
				g_img_damage = fkpicture;
				Intent i = new Intent();
				i.setClass(PPCitizenFeedBack.this, Photo_PopupWindows.class); // 照相处理界面
				i.putExtra("compression", false);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is not checked in onActivityResult, which only looks at whether
				// data came back.
				startActivityForResult(i, 1);
			}
		});
		// 保存
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkSave()) {
					System.out.println("g_imgPath:" + g_imgPath);
					if ("".equals(g_imgPath)) {
						Toast.makeText(PPCitizenFeedBack.this, "请拍摄照片..",
								Toast.LENGTH_LONG).show();
					} else {
						// Blocks a second submit while the upload runs, and the handler re-enables
						// it after any result code.
						tv_save.setClickable(false);
						showLoading("SubmitFrom", "采集数据上传中，请稍后......");
					}

				}

			}
		});
	}

	/**
	 * Runs on the worker thread, and on any exception it shows a failure message and returns null.
	 * FKPICTURE is the empty string when the photo file can't be read, which the worker checks.
	 */
	private Map<String, String> getFormData() {
		Map<String, String> Maps_para = null;
		try {
			Maps_para = new HashMap<String, String>();
			Maps_para.put("ID", ls_ID);
			Maps_para.put("FKNUM", fkno.getText().toString());
			Maps_para.put("FKUSER", fkuser.getText().toString());
			Maps_para.put("FKPHONE", fkphone.getText().toString());
			Maps_para.put("FKTIME", fktime.getText().toString());
			Maps_para.put("FKPICTURE", getStringPicture(g_imgPath));
			Maps_para.put("CJR", ProApplication.getUserID());
			Maps_para.put("OFFICEID", ProApplication.getOfficeID());
			Maps_para.put("Action", "Damage_CJ");
			Maps_para.put("SubmitType", "1");
		} catch (Exception ex) {
			Log.e("dlpp", "ERROR in PPCitizenFeedBack.getFormData():"
					+ ex.toString());
			MessageManager.showMsg(PPCitizenFeedBack.this, "数据发送失败!");
			Maps_para = null;
		}
		return Maps_para;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (v.getId()) {
			case R.id.edt_fktime:

				initDateTime = DateUtils.formatDate("yyyy年MM月dd日 HH:mm");
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PPCitizenFeedBack.this, initDateTime);
				// Hands fktime to the picker as its target field.
				dateTimePicKDialog.dateTimePicKDialog(fktime);

				break;
			default:
				break;
			}
		}
		return true;
	}

	private void initControl() {
		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		fkno = (EditText) findViewById(R.id.edt_fnum);
		fkuser = (EditText) findViewById(R.id.edt_fkuser);
		fkphone = (EditText) findViewById(R.id.edt_fkphone);
		fktime = (EditText) findViewById(R.id.edt_fktime);
		tv_save = (Button) findViewById(R.id.btn_submit1);
		fkpicture = (ImageView) findViewById(R.id.img_picture);
		// 顶部提示信息
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("市民件");
		Button btn_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		btn_title_state.setVisibility(View.GONE);
	}

	/**
	 * Checks the fields in screen order and stops at the first empty one, toasting and focusing
	 * it. For example, a filled number and reporter with an empty phone gives the phone prompt and
	 * returns false. Only emptiness is tested, not format.
	 */
	private boolean checkSave() {
		boolean lb_True = false;
		if ((fkno.length() < 1)) {
			Toast.makeText(this, "请输入编号", Toast.LENGTH_SHORT).show();
			fkno.requestFocus();
		} else if ((fkuser.length() < 1)) {
			Toast.makeText(this, "请输入反映人", Toast.LENGTH_SHORT).show();
			fkuser.requestFocus();
		} else if ((fkphone.length() < 1)) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
			fkphone.requestFocus();
		} else if ((fktime.length() < 1)) {
			Toast.makeText(this, "请输入受理时间", Toast.LENGTH_SHORT).show();
			fktime.requestFocus();
		} else {
			lb_True = true;
		}
		return lb_True;
	}

	/**
	 * Fades the view from 20% to full opacity over 600 ms as tap feedback.
	 */
	public static void setImageViewJB(ImageView _ImageView) {
		Animation AA = new AlphaAnimation(0.2f, 1.f);
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}

	/**
	 * Reads the whole file in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and
	 * 452 before read returns -1, then encodes all bytes as Base64. Any exception, such as a
	 * missing file, yields the empty string.
	 */
	public static String getStringPicture(String _strFilePath) {
		String ls_uploadBuffer = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_strFilePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			ls_uploadBuffer = new String(Base64.encode(baos.toByteArray()));
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ls_uploadBuffer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (data != null) {
				String ls_picPath = data.getExtras().getString("pic");
				if (!ls_picPath.equals("")) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, because the image is
					// decoded at full size.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inDither = true;
					Bitmap bitmap = BitmapFactory.decodeFile(ls_picPath, opts);
					g_img_damage.setImageBitmap(bitmap);
					// Stored only after the bitmap is set, so a failed load keeps the previous
					// path.
					g_imgPath = ls_picPath;
				}
			}

		} catch (Exception ex) {
			Log.e("dllp", "ERROR in onActivityResult:" + ex.toString());
			MessageManager.showMsg(this, "加载照片失败!");
		}
	}

	/**
	 * 显示正在加载界面
	 * 
	 * @param MenuType
	 *            执行工作类别
	 * @param _strTitleInfo
	 *            提示内容
	 */
	public void showLoading(String MenuType, String _strTitleInfo) {
		// ---show loading---
		dialog = ProgressDialog.show(PPCitizenFeedBack.this, "   信息提示...",
				_strTitleInfo, true, false);
		// ---end loading---
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					break;
				case 2:
					dialog.cancel();
					break;
				// Code 3 only means the request went through, and the JSON reply decides success.
				// The screen closes only when result is "true", while bad JSON or a missing key
				// shows the update failure message.
				case 3:
					dialog.cancel();

					/* {result":"true","msg":"信息更新成功！"} */
					try {
						JSONObject obj = new JSONObject(g_jsonString);
						String ls_result = obj.getString("result");
						String ls_msg = obj.getString("msg");
						MessageManager.showMsg(PPCitizenFeedBack.this, ls_msg);
						if ("true".equals(ls_result)) {
							Exit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MessageManager.showMsg(PPCitizenFeedBack.this, "数据更新失败！");
					}
					break;
				case 99:
					MessageManager.showMsg(PPCitizenFeedBack.this, "不存在线程类型！");
					dialog.cancel();
					break;
				case 100:
					MessageManager.showMsg(PPCitizenFeedBack.this, "数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(PPCitizenFeedBack.this, "数据请求失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 102:
					MessageManager.showMsg(PPCitizenFeedBack.this, "照片读取失败，请重新拍摄！");
					dialog.cancel();
					break;
				}
				// Runs after every code, including ones without a case, so the button never stays
				// disabled.
				tv_save.setClickable(true);
			}
		};
		// The anonymous subclass adds nothing to Threading.
		new Thread(new Threading(MenuType) {
		}).start();
	}

	// 后台提交线程
	class Threading implements Runnable {
		/**
		 * 传递参数
		 */
		public String lMenuType;

		/**
		 * 构造
		 * 
		 * @param _MenuType
		 */
		public Threading(String _MenuType) {
			lMenuType = _MenuType;
		}

		@Override
		public void run() {
			// Only "SubmitFrom" is handled, and any other type reports code 99.
			if (lMenuType.equals("SubmitFrom")) {
				boolean lb_True = false;
				Map<String, String> formData = getFormData();
				// An unreadable photo stops the upload before any request is sent.
				if (formData != null && "".equals(formData.get("FKPICTURE"))) {
					handler.sendEmptyMessage(102);// 照片读取失败
					return;
				}
				SubmitService submit = new SubmitService();
				// The reply is read afterward whether or not the post succeeded.
				lb_True = submit.sendHttpClientPOSTRequest(
						"http://203.0.113.10:8080//dlppserver/MainProcessForm",
						formData);
				// 记录服务器返回的信息
				// 结果形式如下
				// "{"result":"true","msg":"数据初始化失败！"}";
				g_jsonString = submit.getResponseResult();
				// 更新是否成功
				if (lb_True) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(101);// 提示数据请求失败，请确保网络正常！
				}

			} else {
				// 不存在线程类型！
				handler.sendEmptyMessage(99);
			}
		}
	}

	// 退出
	private void Exit() {
		// Closing the activity returns to the previous screen, and both the back button and a
		// successful submit come here.
		this.finish();
	}
}
