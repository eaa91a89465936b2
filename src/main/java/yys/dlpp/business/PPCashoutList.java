/*
 * Loads and lists the current user's withdrawal history. onCreate starts showLoading at once, and
 * a worker thread sends a "cashoutlist" request. The handler then branches three ways: success
 * parses the stored JSON array, a server message is shown as a toast, and failure shows a network
 * error. For data, getListData fills four parallel arrays and showUserInfo turns them into
 * SimpleAdapter rows. The worker stores g_jsonArray or g_MsgInfo before sending its message, so
 * the handler reads them afterwards on the UI thread.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class PPCashoutList extends Activity {
	private ListView list;
	private TextView textView;
	private ProgressDialog dialog;
	private Handler handler;
	private ImageView g_img_listBottom;
	/**
	 * Parallel arrays indexed by row, each sized to the JSON array length.
	 */
	String[] g_name, g_time, g_money, g_result;
	ArrayList<HashMap<String, Object>> listItem;
	private TextView g_text_title;
	private JSONArray g_jsonArray;
	private String g_MsgInfo;
	private String g_ShowTitle = "数据处理中,请稍后.....";
	private SimpleAdapter listItemAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashoutlist);
		g_text_title = (TextView) findViewById(R.id.title_text);
		g_img_listBottom=(ImageView) findViewById(R.id.ListBottom);
		g_text_title.setText("提现记录");
		list = (ListView) findViewById(R.id.ListView);
		Button button = (Button) findViewById(R.id.btn_user_back);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showLoading();
	}

	public void showUserInfo() {
		listItem = new ArrayList<HashMap<String, Object>>();
		DecimalFormat df=new DecimalFormat("0.00");
		// The map keys match the from array passed to SimpleAdapter below, which binds each key to
		// the view id at the same position.
		for (int i = 0; i < g_name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemName", g_name[i]);
			map.put("ItemTime", g_time[i]);
			// Reformats to two decimals in place, so "12.5" is displayed as "+12.50".
			g_money[i]=df.format(Double.valueOf(g_money[i]));
			map.put("ItemMoney", "+"+g_money[i]);
			map.put("ItemResult", g_result[i]);
			listItem.add(map);
		}
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.cashoutlist_item,
				new String[] { "ItemName", "ItemTime", "ItemMoney",
						"ItemResult" }, new int[] { R.id.ItemName,
						R.id.ItemTime, R.id.ItemMoney, R.id.ItemResult });
		list.setAdapter(listItemAdapter);
	}

	/**
	 * 显示加载条
	 */

	public void showLoading() {
		dialog = ProgressDialog.show(this, "   信息提示        ", "正在加载信息...",
				true, true);
		Threading t = new Threading();

		// The handler is created before the thread starts so the worker can post to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getListData();
					dialog.cancel();
					break;
				case 100:
					MessageManager.showMsg(PPCashoutList.this, "数据加载失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(PPCashoutList.this, g_MsgInfo);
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

		public Threading() {
		}

		@Override
		public void run() {

			String ls_params = "action=cashoutlist&userID="
					+ ProApplication.getUserID();
			ServiceInteractions si = new ServiceInteractions(ls_params);
			System.out.println(ls_params);
			if(si.getSuccess()){
				// A non-empty server message takes priority over data and is shown instead of the
				// list.
				if(!si.getMsgInfo().equals("")){
					g_MsgInfo=si.getMsgInfo();
					handler.sendEmptyMessage(101);
				}
				else{
					g_jsonArray=si.getJsonArray();	
					handler.sendEmptyMessage(1);
				}
			}
			else
			{
				handler.sendEmptyMessage(100);
			}
		}
	}

	public void getListData() {
		JSONObject jso=new JSONObject();
		try {
			// The arrays are reallocated on each call, so a reload replaces rather than appends.
			g_name = new String[g_jsonArray.length()];
			g_time = new String[g_jsonArray.length()];
			g_money = new String[g_jsonArray.length()];
			g_result = new String[g_jsonArray.length()];
			// The bottom image is shown only when at least one record exists.
			if(g_jsonArray.length()>0)
				g_img_listBottom.setVisibility(View.VISIBLE);
			for(int i=0;i<g_jsonArray.length();i++){
				jso=g_jsonArray.getJSONObject(i);
				// SKFZH is masked as the account, GRADENAME fills the time column, GRADENUM the
				// amount and STATE the status. JSONObject.get throws on a missing key, which lands
				// in the catch below.
				g_name[i] = AccountShow(nullToString(jso.get("SKFZH")));
				g_time[i] = nullToString(jso.get("GRADENAME"));
				g_money[i] = nullToString(jso.get("GRADENUM"));
				g_result[i] = nullToString(jso.get("STATE"));
			}
			
			showUserInfo();
		} catch (Exception ex) {
			Log.e("dlpp","ERROR in getListData:" + ex.toString());
			MessageManager.showMsg(PPCashoutList.this, "数据加载失败!" + ex.toString());
		}
	}
	
	/**
	 * Maps null to ""; any other object becomes its toString.
	 */
	public String nullToString(Object baseObject) {
		String ls_Return = "";
		if (baseObject != null) {
			ls_Return = baseObject.toString();
		}
		
		return ls_Return;
	}
	
	/**
	 * Same masking rules as PPCashout.AccountShow.
	 */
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
