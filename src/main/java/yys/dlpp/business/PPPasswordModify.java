/*
 * Runs the password change screen, with fields for the old password, the new one and a repeat of
 * the new one. Text watchers on the new and repeat fields call checkInputPassword, which shows a
 * tick or a cross icon next to each field. Submit goes ahead only when all three fields are filled
 * and both ticks are visible. showLoading then opens a progress dialog, builds a Handler and
 * starts a Threading worker. The worker sends the request through ServiceInteractions, stores the
 * reply in g_jsonArray and posts 1 or -1 to that Handler, which shows the outcome and closes the
 * dialog.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;
import soja.base.StringUtils;

public class PPPasswordModify extends Activity {
	private EditText g_input_oldPassword,g_input_newPassword,g_input_againPassword;
	private ImageView g_img_ok2,g_img_ok3;
	private ImageView g_img_error2,g_img_error3;
	public Button g_btn_bridgeinfo_title_back;
	public Button g_btn_bridgeinfo_title_state;
	private Button g_btn_Submit;
	private ProgressDialog dialog ;
	private Handler handler ; 
	/**
	 * Written by the worker thread before it posts message 1, then read by the handler; an empty
	 * array counts as a successful change.
	 */
	private JSONArray g_jsonArray;
	private TextView g_title_text;
	private boolean isClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_passwordmodify);
		init();
		
		g_btn_bridgeinfo_title_state.setVisibility(View.INVISIBLE);
		g_title_text.setText("密码修改");
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				PPPasswordModifyExit() ;
			}
		});
		
		g_btn_Submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(checkSubmitFrom()){
					// The tick icons hold the validity state. For example, a new password of "abc"
					// leaves image_ok2 hidden, so this branch shows the please-check message
					// instead of submitting.
					if((g_img_ok2.getVisibility()==View.VISIBLE&&g_img_ok3.getVisibility()==View.VISIBLE)){
						showLoading("passwordModify");
					}else{
						MessageManager.showMsg(PPPasswordModify.this,"请核对您输入的新密码是否正确");
					}
				}
			}
		});
		g_input_newPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Re-evaluated on every edit of the new field, so the repeat icon also tracks
				// later changes to the new password.
				checkInputPassword("new");
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
	});
		
		g_input_againPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Edits to the repeat field only re-check the repeat icon against the new field.
				checkInputPassword("again");
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
	});
	}
	
	private void init(){
		g_btn_Submit = (Button)findViewById(R.id.btn_Submit);
		g_btn_bridgeinfo_title_back = (Button)findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_state = (Button)findViewById(R.id.btn_bridgeinfo_title_state);
		g_title_text = (TextView)findViewById(R.id.title_text);
		
		g_input_oldPassword = (EditText)findViewById(R.id.input_oldPassword);
		g_input_newPassword = (EditText)findViewById(R.id.input_newPassword);
		g_input_againPassword = (EditText)findViewById(R.id.input_againPassword);
		g_img_ok2 = (ImageView)findViewById(R.id.image_ok2);
		g_img_ok3 = (ImageView)findViewById(R.id.image_ok3);
		g_img_error2 = (ImageView)findViewById(R.id.image_error2);
		g_img_error3 = (ImageView)findViewById(R.id.image_error3);
	}
	
	//密码输入检查
	private void checkInputPassword (String _type){
		String ls_newpassword = g_input_newPassword.getText().toString().trim();
		String ls_againpassword = g_input_againPassword.getText().toString().trim();
		if(_type.equals("new")){
			// Accepts 4 to 16 ASCII letters or digits, so "abc1" passes and "ab!" fails. The
			// trailing + makes the quantifier possessive, which does not change what matches
			// accepts.
			if(ls_newpassword.matches("[a-zA-Z0-9]{4,16}+")){
				g_img_ok2.setVisibility(View.VISIBLE);
				g_img_error2.setVisibility(View.GONE);
				// The repeat icon is switched to ok only while the new password is also valid. A
				// repeat that is equal to an invalid new password keeps its previous icon.
				if(!"".equals(ls_againpassword) && ls_newpassword.equals(ls_againpassword)){
					g_img_ok3.setVisibility(View.VISIBLE);
					g_img_error3.setVisibility(View.GONE);
				}
			}else{
				g_img_ok2.setVisibility(View.GONE);
				g_img_error2.setVisibility(View.VISIBLE);
			}
			// A non-empty repeat that differs is marked wrong whether or not the new password
			// passes the pattern.
			if(!"".equals(ls_againpassword) && !ls_newpassword.equals(ls_againpassword)){
				g_img_ok3.setVisibility(View.GONE);
				g_img_error3.setVisibility(View.VISIBLE);
			}
		}
		if(_type.equals("again")){
			// An empty repeat always shows the cross; the pattern is not checked here, only
			// equality with the new field.
			if(!ls_againpassword.equals("") && ls_againpassword.equals(ls_newpassword)){
				g_img_ok3.setVisibility(View.VISIBLE);
				g_img_error3.setVisibility(View.GONE);
			}else{
				g_img_ok3.setVisibility(View.GONE);
				g_img_error3.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	//验证表单数据
	private boolean checkSubmitFrom(){
		// Checks the old, new and repeat fields in that order; the first empty one gets a message
		// and focus, and the method returns false.
		boolean lb_True = false;
		//表单数据获取
		try {
			String oldPassword = g_input_oldPassword.getText().toString();
			String newPassword = g_input_newPassword.getText().toString();
			String againPassword = g_input_againPassword.getText().toString();

			//判断可选文本是否有输入文字
			if(StringUtils.isEmpty(oldPassword)){
				MessageManager.showMsg(this,"旧密码不能为空！");
				g_input_oldPassword.requestFocus();
			}else if(StringUtils.isEmpty(newPassword)){
				MessageManager.showMsg(this,"请输入新密码！");
				g_input_newPassword.requestFocus();
			}else if(StringUtils.isEmpty(againPassword)){
				MessageManager.showMsg(this,"请再次输入新密码！");
				g_input_againPassword.requestFocus();
			}
			else{
				lb_True = true;
			}
		}
		catch (Exception error) {
			lb_True = false;
			MessageManager.showMsg(this,"数据效验失败");
		}
		
		return lb_True;
	}

	//加载进度框
	public void showLoading(final String _type){
		// The dialog is only created for the "passwordModify" type; every branch of the handler
		// below cancels it.
		if(_type.equals("passwordModify")){
			dialog = ProgressDialog.show(this,"   信息提示...","数据提交中，请稍后......" , true,false); // 显示进度框
		}
		// Created on the UI thread before the worker starts, so the worker's messages arrive here.
		// A value of 1 means the service replied, and -1 means it did not.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: //提交数据
						//判断上传返回结果
						if(g_jsonArray.length()==0){
							MessageManager.showMsg(PPPasswordModify.this,"密码修改成功！");
							
							PPPasswordModifyExit();
						}
						else{
							MessageManager.showMsg(PPPasswordModify.this,"旧密码不正确！");
						}
						dialog.cancel();
						break;
					case -1: //网络不顺畅或不可用 
						MessageManager.showMsg(PPPasswordModify.this,"请确保网络正常！");
						dialog.cancel();
						break;
					default:
						dialog.cancel();
						break;
				}
			}
		}; 
		new Thread(new Threading(_type){
		}).start();
	}
	
	//输入框点亮效果
	public static void setTextViewJB(TextView _TextView){
		// Fades the view from 20% to full opacity over 600 ms.
		AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);
		alp.setDuration( 600 );
		_TextView.startAnimation(alp);
		
	}
	
	//返回
	private void PPPasswordModifyExit(){
		this.finish();
	}
	
	//线程处理
	class Threading implements Runnable {
		String ls_type ="";

		public Threading(String _type) {
			ls_type = _type ;
		}
		@Override
		public void run() {
			if(ls_type.equals("passwordModify")){ //提交密码修改
				// Parameters are concatenated by hand. Both passwords are trimmed and passed
				// through PPSetPassword.encodeParam, and the user id comes from ProApplication.
				String ls_params = "action=passwordModify&userID="+ProApplication.getUserID()+
								   "&password="+PPSetPassword.encodeParam(g_input_newPassword.getText().toString().trim())+
								   "&oldPassword="+PPSetPassword.encodeParam(g_input_oldPassword.getText().toString().trim());
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if(si1.getSuccess()){
					// Assigned before the message is sent, so the handler sees the reply when it
					// reads it.
					g_jsonArray=si1.getJsonArray();
					handler.sendEmptyMessage(1);
				}
				else
				{
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}
}
