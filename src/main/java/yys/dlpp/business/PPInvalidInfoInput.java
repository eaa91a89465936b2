/*
 * Records a "verified invalid" entry for a damage record named by the DamageID extra, under a
 * newly generated GUID. The type button fetches the list of invalid types on a worker thread and
 * shows them in a picker that stores the choice in the button's tag. The submit button asks for
 * confirmation, builds the form map from that tag, the note text and the user ID, and posts it on
 * a worker thread. Worker outcomes reach the main thread as handler messages 1, 2, 99 or 100. A
 * successful post or the back button closes the screen with RESULT_OK and a Refresh extra of
 * "true" or "false".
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

/**
 * @Description: 核实无效信息录入
 */
public class PPInvalidInfoInput extends Activity{

	private Button btn_bridgeinfo_title_back;
	private Button btn_bridgeinfo_title_state;
	private Button btn_Submit;
	private Button txt_HSType;	
	private TextView txt_HSContent;
	private TextView title_text;
	/**
	 * Parent damage record ID taken from the starting intent, sent as PID.
	 */
	private String g_DamageID; 
	/**
	 * GUID created once per screen in initParameter and sent as the entry's ID.
	 */
	private String g_ID;
	private JSONArray g_jsonArray;
	/**
	 * Filled by getListData; both arrays hold each entry's HSType value, and only the names array
	 * is shown and read back.
	 */
	private String[] g_Obj_Code;
	private String[] g_Obj_CodeName;
	/**
	 * Form map built on the main thread when the user confirms, then read by the submit worker.
	 */
	Map<String, String> g_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_invalidinfo_input);
		init();
		
		initParameter();
		//返回
		btn_bridgeinfo_title_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				ExitInputDamage("false");
			}
		});
		
		//提交
		btn_bridgeinfo_title_state.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				SubmitActivity();
			}
		});
		
		//提交
		btn_Submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				SubmitActivity();
			}
		});
		
		txt_HSType.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showLoading("HSType", "正在获取无效类型，请稍后......");	
			}
		});
	}

	// 初始化 函数.
	private void init() {
		btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		btn_bridgeinfo_title_state = (Button)findViewById(R.id.btn_bridgeinfo_title_state);
		title_text = (TextView)findViewById(R.id.title_text);
		btn_Submit = (Button)findViewById(R.id.btn_Submit);
		txt_HSType = (Button)findViewById(R.id.txt_HSType);				
		txt_HSContent = (TextView)findViewById(R.id.txt_HSContent);
		
		btn_bridgeinfo_title_back.setText("返回");
		btn_bridgeinfo_title_state.setText("提交");
		// The title submit button is hidden with INVISIBLE, so although it gets the same listener
		// as btn_Submit, the user does not see it.
		btn_bridgeinfo_title_state.setVisibility(View.INVISIBLE);
		title_text.setText("核实无效");
	}

	private void initParameter(){
		// getExtras() must return a bundle, since DamageID is read from it directly.
		Bundle bundle = getIntent().getExtras();
		g_DamageID = bundle.getString("DamageID");
		g_ID = RandomStrg.getGUID();
	}
	
	private void SubmitActivity() {
		// checkSubmit always returns true, so every tap goes straight to the confirmation dialog.
		if(checkSubmit()){
			new AlertDialog.Builder(this).setTitle("数据提示信息")
					.setMessage("确定【核查无效】该条数据？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The map is built before the worker starts, so the worker posts the
							// form as it stood at confirmation time.
							g_map = getFormData();
							showLoading("SubmitFrom","    提交数据中......  ");	
						}
					}).setNegativeButton("取消", null).show();
		}
	}
	
	private boolean checkSubmit(){
		return true;
	}
	
	
	/**
	 * 组装提交的表单数据，出错时返回null
	 */
	private Map<String, String> getFormData() {
			try {
			Map<String, String> map = new HashMap<String, String>();

			map.put("ID", g_ID);
			map.put("PID", g_DamageID);
			// HCType comes from the button's tag, which showSelectForm sets. If no type was
			// picked, the tag is null, toString throws, and the catch returns null.
			map.put("HCType", txt_HSType.getTag().toString());
			map.put("SM", txt_HSContent.getText().toString());
			map.put("USERNAME", ProApplication.getUserID());
			map.put("Action", "Damage_HS");
			map.put("SubmitType", "0");//提交时传0
			return map;	
		} catch (Exception e) {
			Log.e("DLPP", "ERROR in getFormData:" + e.toString());
			MessageManager.showMsg(this, "数据发送失败!");
		}
		return null;
	}
	
	/**
	 * 将jsonArray中的数据放入选项数组
	 */
	public boolean getListData(){
		try {
			JSONObject jso = new  JSONObject();
				try{					
					// Both arrays are sized to the response length, then filled index by index
					// from each object's HSType field.
					g_Obj_Code = new String[g_jsonArray.length()];
					g_Obj_CodeName = new String[g_jsonArray.length()];
					for (int i = 0; i < g_jsonArray.length(); i++) {	
						jso = g_jsonArray.getJSONObject(i);
						g_Obj_Code[i] = jso.getString("HSType");
						g_Obj_CodeName[i] = jso.getString("HSType");
					}
					return true;
				}catch (Exception e) {
					// Rethrows to the outer catch, which logs, shows the error and returns false.
					throw e;
				}
		} catch (Exception e) {
			Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
			MessageManager.showMsg(this,("数据加载失败!" + e.toString()));
		}
		return false;
	}
	
	public void showSelectForm() {

		// An empty response gives zero-length arrays and shows the load-failure message instead of
		// an empty picker.
		if (g_Obj_CodeName.length > 0) {
			new AlertDialog.Builder(this).setTitle("请选择无效事项")
			.setItems(g_Obj_CodeName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {				
					MessageManager.showMsg(PPInvalidInfoInput.this, g_Obj_CodeName[arg1]);
					// The tag keeps the chosen value for getFormData, while the text shows it to
					// the user.
					txt_HSType.setTag(g_Obj_CodeName[arg1]);
					txt_HSType.setText(g_Obj_CodeName[arg1]);
				}
			}).show();
		} else {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}
	
	
	/** 加载提示框 */
	private ProgressDialog dialog;

	private Handler handler;

	public void showLoading(String MenuType,String _strTitleInfo) {
		// Unlike the income screen's dialog, this one cannot be cancelled, so it stays until the
		// handler receives a message.
		this.dialog = ProgressDialog.show(this, "    请稍等...", _strTitleInfo, true,false);

		// title表示进度对话框的标题，message表示进度对话框中的提示信息，indeterminate表示该对话框的进度条是否是不明确的。

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://提交成功
					dialog.cancel();
					MessageManager.showMsg(PPInvalidInfoInput.this, "拍拍成功！");
					//返回到列表
					ExitInputDamage("true");
					break;
				case 2:// 列表
					dialog.cancel();
					// Message 2 ignores getListData's return value and opens the picker right
					// after parsing.
					getListData();
					showSelectForm();
					break;
				case 99:
					MessageManager.showMsg(PPInvalidInfoInput.this, "不存在线程类型！");
					dialog.cancel();
					break;
				case 100:
					MessageManager.showMsg(PPInvalidInfoInput.this, "数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				}
			}
		};

		new Thread(new Threading(MenuType) {

		}).start();
	}
	
	/**
	 * Maps the menu type to a request: SubmitFrom posts g_map, HSType fetches the type list, and
	 * any other value sends 99.
	 */
	class Threading implements Runnable {
		public Threading(String _MenuType) {
			lMenuType = _MenuType; // 加载的动作类型
		}

		public String lMenuType;

		@Override
		public void run() {
			String ls_MenuType = lMenuType;

			if (ls_MenuType.equals("SubmitFrom")) {
				SubmitService submitService = new SubmitService();
				// The post's success flag alone picks message 1 or 100; the response text is only
				// printed.
				boolean lb_True = submitService
				.sendHttpClientPOSTRequest("http://upload.example:81/RTYH3/MainProcessForm",g_map);

				System.out.println("结果：" + submitService.getResponseResult());
				if (lb_True) {
					handler.sendEmptyMessage(1); // 告诉主线程执行任务
				} else
					handler.sendEmptyMessage(100); // 告诉主线程执行任务
			}else if (ls_MenuType.equals("HSType")) {				
				String ls_params = "action=getHSType" ;
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if(si1.getSuccess())
				{
					// The array is stored before message 2 is sent, so getListData on the main
					// thread reads the fresh list.
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(2); // 告诉主线程执行任务	
					
				}
				else
					handler.sendEmptyMessage(100); 
				
			} else
				handler.sendEmptyMessage(99); // 告诉主线程执行任务
		}
	}
	
	/**
	 * Returns RESULT_OK with Refresh set to _IsTrue.
	 */
	private void ExitInputDamage(String _IsTrue){
		// Both the back button ("false") and a successful submit ("true") return RESULT_OK, so the
		// caller must read Refresh to tell them apart.
		Intent intent = new Intent();
		intent.putExtra("Refresh", _IsTrue);
		setResult(RESULT_OK, intent);//设置返回数据
		finish();
	}
	
}
