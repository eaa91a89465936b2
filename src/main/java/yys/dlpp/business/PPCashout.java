/*
 * Collects a withdrawal request from the user and submits it to the server. The caller passes the
 * withdrawable balance, the minimum amount and the bound account as intent extras. The account is
 * shown masked in the form while the raw value is kept as the field's tag. Submitting runs
 * checkInput, then a confirm dialog, then showLoading, which posts the request on a worker thread.
 * The worker reports back through a Handler that either finishes the activity with a result or
 * lets the user retry.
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class PPCashout extends Activity {
	private LinearLayout g_layout;
	private TextView g_text_ZFBBD;
	public Button g_btn_bridgeinfo_title_back, g_btn_bridgeinfo_title_state;
	private Button g_btn_Submit;
	private EditText g_input_userID,g_input_realName,g_input_money;
	private String g_money;
	private String g_small;
	private TextView g_title_text;
    private JSONArray g_jsonArray;
    private ProgressDialog dialog;
	private Handler handler;
	/**
	 * Guards against duplicate submissions while a request is in flight; it is reset only on
	 * failure, because success finishes the activity.
	 */
	private boolean isClick=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_cashout);		
		
		// init must run first, since getIntentParameter writes into the views that init looks up.
		init();
		getIntentParameter();
		
		//初始化控件
		g_btn_bridgeinfo_title_state.setVisibility(View.INVISIBLE);
		g_title_text.setText("提现申请");	
		
		g_btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		g_btn_Submit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The confirm dialog appears only after validation passes; confirming calls
				// showLoading.
				if(checkInput())
					new AlertDialog.Builder(PPCashout.this)
				               .setTitle("数据提示信息")
				               .setMessage("确定【提交】该条数据？")
				               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                   @Override
				                   public void onClick(DialogInterface dialog, int which) {
				                	   //数据提交				                	   
				                	   showLoading();
				                   }
				               })
				               .setNegativeButton("取消",null)
				               .show();
			}
		});
		
		// Gives fade feedback and a notice only; no binding happens here.
		g_text_ZFBBD.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				setTextViewJB(g_text_ZFBBD);
				MessageManager.showMsg(PPCashout.this, "正在开发中。。。");
			}
		});
	}
	
	private void init(){
		g_btn_Submit = (Button) findViewById(R.id.btn_Submit);
		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		g_title_text = (TextView) findViewById(R.id.title_text);
		g_input_userID = (EditText) findViewById(R.id.input_userID);
		g_input_realName = (EditText) findViewById(R.id.input_realName);
		g_input_money=(EditText)findViewById(R.id.input_money);
		g_layout=(LinearLayout)findViewById(R.id.layout_ZFBBD);
		g_text_ZFBBD=(TextView)findViewById(R.id.text_ZFBBD);
	}
	
	/**
	 * Reads "money" as the maximum withdrawable amount, "small" as the minimum and "account" as
	 * the bound account. An empty account reveals the binding layout.
	 */
	private void getIntentParameter(){
		Bundle extras=getIntent().getExtras();  
		String ls_money=extras.getString("money");
		String ls_account=extras.getString("account");
		g_small=extras.getString("small");
		g_money=ls_money;
		g_input_money.setText(ls_money);
		if("".equals(ls_account))
			g_layout.setVisibility(View.VISIBLE);
		g_input_userID.setText(AccountShow(ls_account));
		// The unmasked account lives in the tag so that checkInput and the worker use the real
		// value, not the masked display text.
		g_input_userID.setTag(ls_account);
	}
	
	private boolean checkInput(){
		boolean isCanSubmit=false;
		String ls_userID=g_input_userID.getTag().toString().trim();
		String ls_money=g_input_money.getText().toString().trim();
		String ls_name=g_input_realName.getText().toString().trim();
		if("".equals(ls_userID)){
			MessageManager.showMsg(this, "请先绑定支付宝！");
			g_input_userID.requestFocus();
		}else if("".equals(ls_name)){
			MessageManager.showMsg(this, "真实姓名不能为空！");
			g_input_realName.requestFocus();
		}else if("".equals(ls_money)){
			MessageManager.showMsg(this, "金额不能为空！");
			g_input_money.requestFocus();
		}else if(ls_money.replaceFirst("[.]", "").matches("[0-9]+") && !ls_money.startsWith(".")){
			// Checks the lower bound against the minimum first, then the upper bound against the
			// withdrawable balance; both are parsed as Double.
			if(Double.valueOf(ls_money) < Double.valueOf(g_small)){
				MessageManager.showMsg(this, "金额不能低于"+g_small+"元！");
				g_input_money.requestFocus();
			}else{
				if(Double.valueOf(ls_money) > Double.valueOf(g_money)){
					MessageManager.showMsg(this, "金额不能大于可提现的金额！");
					g_input_money.requestFocus();
				}else{
					isCanSubmit=true;
				}
			}
		}else{
			MessageManager.showMsg(this, "金额格式不正确！");
			g_input_money.requestFocus();
		}
		return isCanSubmit;
	}
	
	/**
     * 显示加载条
     */
	
    public void showLoading(){
    	if(isClick)
    		return;
    	isClick=true;
    	// The progress dialog is indeterminate and cancelable, but cancelling it does not stop the
    	// worker thread.
    	dialog = ProgressDialog.show(this, "   信息提示        ", "正在努力申请中...", true, true);
		Threading t = new Threading();
      		
		 // The handler is assigned before the thread starts, because run() posts to it.
		 handler=new Handler(){
	       		  public void handleMessage(Message msg) {
	       			switch (msg.what) {

	       			// On success the result is set and the activity finishes before the toast
	       			// shows.
	       			case 1:
	       				PPCashoutExit();	       				
	       				MessageManager.showMsg(PPCashout.this, "申请成功");
                        dialog.cancel();
       					break;
	       			// On failure the guard is cleared so the user can submit again.
	       			case 100:
	       				isClick=false;
	       				MessageManager.showMsg(PPCashout.this, "申请失败，请确保网络正常！");
       					dialog.cancel();
       					break;
       				default:
       					break;
       			}
      		  }
		};
		new Thread(t).start(); 
    }
    
    class Threading implements Runnable {

		public Threading() {}

		@Override
		public void run() {			
			
			String ls_account = g_input_userID.getTag().toString().trim();
			String ls_realName = g_input_realName.getText().toString().trim();
			String ls_money = g_input_money.getText().toString().trim();
			
			// userId is taken from ProApplication unencoded; account, name and the typed amount go
			// through PPSetPassword.encodeParam.
			String ls_params = 
				"action=cashout"+"&userId="+ProApplication.getUserID()
				+"&account="+PPSetPassword.encodeParam(ls_account)+"&realName="+PPSetPassword.encodeParam(ls_realName)
				+"&money="+PPSetPassword.encodeParam(ls_money);
			ServiceInteractions si = new ServiceInteractions(ls_params);
			// The outcome comes only from getSuccess; message 1 means success and 100 means
			// failure.
			if(si.getSuccess()){	
				handler.sendEmptyMessage(1);				
			}
			else
			{
				handler.sendEmptyMessage(100);
			}
		}			
	}
    
    /**
     * Returns RESULT_OK with Refresh "true" and CashoutValue set to the amount submitted, not the
     * original balance.
     */
    private void PPCashoutExit(){
    	Intent localIntent = new Intent();
    	localIntent.putExtra("Refresh", "true");
    	localIntent.putExtra("CashoutValue", g_input_money.getText().toString().trim());
        setResult(RESULT_OK, localIntent);
    	finish();
    }
    
    public static void setTextViewJB(TextView _TextView){
        // Fades from 20% to full opacity over 600 ms as tap feedback.
        AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);  	
        alp.setDuration(600);
        _TextView.startAnimation(alp);
    }
    
    private String AccountShow(String paAccount){	
		String ls_account="";
		if(!"".equals(paAccount))
		{
			if(paAccount.contains("@")){
				if (paAccount.indexOf("@") > 3) { 
					ls_account = paAccount.substring(0, 3);					
					ls_account += "***";
					ls_account += paAccount.substring(paAccount.indexOf("@"),
							paAccount.length());
				} else {
					ls_account = paAccount.replaceFirst("[@]", "***@");
				}
			}
			else{
				ls_account = paAccount.substring(0, 3);					
				ls_account += "***";
				ls_account += paAccount.substring(paAccount.length()-4,
						paAccount.length());
			}
		}
		return ls_account;
	}
}
