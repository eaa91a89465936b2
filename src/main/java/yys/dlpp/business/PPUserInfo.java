/*
 * Loads the current user's profile from a service on a worker thread, fills three ListViews with
 * it, and lets the user edit fields in UserInfoModify. showLoading creates the main-thread Handler
 * before starting Threading, which stores the JSON array and posts message 1. The handler then
 * calls getListData, which copies the JSON fields into the g_ fields and calls showUserInfo to
 * build the three adapters. Tapping an editable row starts UserInfoModify with request code 1 and
 * an ItemID from 1 to 6. onActivityResult writes the returned value back into the matching field
 * and row.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

/**
 * 显示及修改用户信息
 * 
 */
public class PPUserInfo extends Activity implements AdapterView.OnItemClickListener{

	private Handler                      handler;
	private String                       g_MsgInfo;
	/**
	 * Server-side user id from the JSON "ID" key, passed to the editor as "UserID"; it is null
	 * until loading succeeds.
	 */
	private String                       g_ID;
	private String                       g_loginName;
	private String                       g_name="";
	private String                       g_account;
	private String                       g_tel;
	private String                       g_email;
	private String                       g_address;
	private String                       g_address1;
	private String                       g_remark;
	private String                       g_remark1;
	private String                       g_ShowTitle = "数据处理中,请稍后.....";
	private ProgressDialog               dialog;
	private ListView list;
	private ListView list1;
	private ListView list2;
	private String[] title = {"登录名"};
	/**
	 * Index i of this array is row i of list1 and ItemID i+1; the remark row in title2 is ItemID
	 * 6.
	 */
	private String[] title1 = {"昵    称","支付宝","电    话","邮    箱","地    址"};
	private String[] title2 = {"备    注"};
	/**
	 * Written on the worker thread and read on the main thread only after message 1 arrives.
	 */
	private JSONArray g_jsonArray;
	private SimpleAdapter listItemAdapter1;
	private SimpleAdapter listItemAdapter2;
	ArrayList<HashMap<String, Object>> listItem;//第一个listview
	ArrayList<HashMap<String, Object>> listItem1;//第二个listview
	ArrayList<HashMap<String, Object>> listItem2;//第三个listview
	private SimpleAdapter listItemAdapter = null;//给第一个listiview赋值
	private String g_itemID;
	private TextView textView;
	private String g_account1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfolist);
		list = (ListView) findViewById(R.id.ListView);
		list1 = (ListView) findViewById(R.id.ListView1);
		list2 = (ListView) findViewById(R.id.ListView2);
		list.setOnItemClickListener(this);
		list1.setOnItemClickListener(this);
		list2.setOnItemClickListener(this);
		// Shown in the first row; getListData reads it again from ProApplication rather than from
		// the JSON.
		g_loginName = ProApplication.getUserID();
		//返回按钮
		Button button = (Button) findViewById(R.id.btn_user_back);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 显示加载对话框并加载数据
		showLoading();
	}

	/**
	 * @Description 设定列表载入
	 */
	public void showUserInfo() {
		// Each call rebuilds all three lists and adapters from the current fields. The login row
		// puts "" as LastImage, so it shows no arrow, unlike the editable rows.
		listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", title[0]);
		map.put("ItemConent", g_loginName);
		map.put("LastImage", "");
		listItem.add(map);
		listItemAdapter   = new SimpleAdapter(this,listItem,R.layout.userinfolist_item,
				new String[] {"ItemTitle","ItemConent","LastImage"},
				new int[] {R.id.ItemTitle,R.id.ItemConent,R.id.LastImage}
			);
		list.setAdapter(listItemAdapter);
		//第二个list以及里面的item
		listItem1 = new ArrayList<HashMap<String, Object>>();
		// The five branches produce one row per title1 entry in order: nickname, masked account,
		// phone, email, shortened address.
		for(int i=0;i<5;i++){
			if(i==0){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_name);
				map1.put("LastImage", R.drawable.ic_arrow);
				listItem1.add(map1);
			}else if(i==1){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", AccountShow(g_account));
				map1.put("LastImage", R.drawable.ic_arrow);
				listItem1.add(map1);
			}else if(i==2){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_tel);
				map1.put("LastImage", R.drawable.ic_arrow);
				listItem1.add(map1);
			}else if(i==3){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_email);
				map1.put("LastImage", R.drawable.ic_arrow);
				listItem1.add(map1);
			}else if(i==4){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				// Addresses longer than 12 characters show their first 10 plus "..."; a
				// 15-character address becomes 13 displayed characters, and one of 12 or fewer is
				// shown whole.
				if(g_address==null||g_address.length()<=12){
					g_address1=g_address;
				}else{
					g_address1=g_address.substring(0, 10)+"...";
				}
				map1.put("ItemConent", g_address1);
				map1.put("LastImage", R.drawable.ic_arrow);
				listItem1.add(map1);
			}
		}
		listItemAdapter1   = new SimpleAdapter(this,listItem1,R.layout.userinfolist_item,
				new String[] {"ItemTitle","ItemConent","LastImage"},
				new int[] {R.id.ItemTitle,R.id.ItemConent,R.id.LastImage}
			);
		list1.setAdapter(listItemAdapter1);
		//第三个list以及里面的item
		listItem2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemTitle", title2[0]);
		// The remark follows the same rule as the address: more than 12 characters become the
		// first 10 plus "...".
		if(g_remark==null||g_remark.length()<=12){
			g_remark1=g_remark;
		}else{
			g_remark1=g_remark.substring(0, 10)+"...";
		}
		map2.put("ItemConent", g_remark1);
		map2.put("LastImage", R.drawable.ic_arrow);
		listItem2.add(map2);
		listItemAdapter2   = new SimpleAdapter(this,listItem2,R.layout.userinfolist_item,
				new String[] {"ItemTitle","ItemConent","LastImage"},
				new int[] {R.id.ItemTitle,R.id.ItemConent,R.id.LastImage}
			);
		list2.setAdapter(listItemAdapter2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, used by both launches in onItemClick, is handled.
		switch(requestCode) {
		    case 1:
		    	try{
		    	// A missing extra or a non-numeric itemId throws inside the try, so the rows stay
		    	// unchanged and the error is only logged.
		    	if (data!=null && data.getExtras().getString("Refresh").equals("true")) {
					String ls_userInfo = data.getExtras().getString("userInfo");
					String ls_itemId = data.getExtras().getString("itemId");
						// ItemID "5" is the address and "6" the remark, which lives in list2. "2"
						// is the account, shown masked. Any other id is written as-is into
						// listItem1 at id−1, so "3" updates index 2, the phone row.
						if(ls_itemId.equals("5")){
							g_address=ls_userInfo;
							// After editing, the cut-off is more than 10 characters, so an
							// 11-character value shows as 10 characters plus "...".
							if(g_address.length()>10){
								g_address1=g_address.substring(0, 10)+"...";
							}else{
								g_address1=g_address;
							}
							listItem1.get(Integer.valueOf(ls_itemId)-1).put("ItemConent", g_address1);
							listItemAdapter1.notifyDataSetChanged();
						}else if(ls_itemId.equals("6")){
							g_remark=ls_userInfo;
							if(g_remark.length()>10){
								g_remark1=g_remark.substring(0, 10)+"...";
							}else{
								g_remark1=g_remark;
							}
							listItem2.get(0).put("ItemConent", g_remark1);
							listItemAdapter2.notifyDataSetChanged();
						}else if(ls_itemId.equals("2")){//支付宝账号
							g_account=ls_userInfo;
							listItem1.get(Integer.valueOf(ls_itemId)-1).put("ItemConent", AccountShow(ls_userInfo));
							listItemAdapter1.notifyDataSetChanged();
						}else{
							listItem1.get(Integer.valueOf(ls_itemId)-1).put("ItemConent", ls_userInfo);
							listItemAdapter1.notifyDataSetChanged();
						}
		    	}
		    	}catch(Exception e){
		    		Log.w("xccj", "error in onActivityResult:"+e.toString());
		    		System.out.println("xccj--error in onActivityResult:"+e.toString());
		    	}
		    	break;	    	
	    	default:
	    		break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the login-name list reach this method but match neither branch, so that row
		// cannot be edited.
		if(parent == list1){
			textView = (TextView) view.findViewById(R.id.ItemConent);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(PPUserInfo.this, UserInfoModify.class);
			bundle.putString("ItemID", ""+(position+1));
			bundle.putString("UserID", g_ID);
			bundle.putString("ItemTitle", title1[position]);
			// 判断点的是哪个item，从而来选取显示的内容
			if(position==1){
				bundle.putString("ItemContent", g_account);
			}else if(position==4){
				bundle.putString("ItemContent", g_address);
			}else{
				bundle.putString("ItemContent", textView.getText().toString());
			}
			intent.putExtras(bundle);
			// FLAG_ACTIVITY_CLEAR_TOP: if an instance of UserInfoModify is already on the back
			// stack, the activities above it are cleared before it is reused.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(PPUserInfo.this, UserInfoModify.class);
			startActivityForResult(intent, 1);
		}else if(parent == list2){
			textView = (TextView) view.findViewById(R.id.ItemConent);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(PPUserInfo.this, UserInfoModify.class);
			// The remark row always uses ItemID "6" and sends the full g_remark, never the
			// shortened display text.
			bundle.putString("ItemID", "6");
			bundle.putString("UserID", g_ID);
			bundle.putString("ItemTitle", title2[0]);
			bundle.putString("ItemContent", g_remark);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(PPUserInfo.this, UserInfoModify.class);
			startActivityForResult(intent, 1);
		} 
	}
	
	public void showLoading() {
		// Indeterminate and cancelable, so the back key can dismiss it while the request is still
		// running.
		dialog = ProgressDialog.show(PPUserInfo.this, "   信息提示        ", "正在加载个人信息...", true, true);
		// Created here on the main thread, so handleMessage runs there and may touch the views. It
		// is assigned before the thread starts, so the worker never sees it null. Code 1 means
		// loaded, 100 means failed, 101 shows g_MsgInfo.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getListData();
					dialog.cancel();
					break;
				case 100:
					// 出现异常
					MessageManager.showMsg(PPUserInfo.this, "数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(PPUserInfo.this, g_MsgInfo);
					dialog.cancel();
					break;
				default:
					break;
				}
			};
		};
		new Thread(new Threading()).start();
	}

	class Threading implements Runnable {
		public Threading() {
		}
		public void run() {
			String ls_params = "action=userInfo&userId="+ProApplication.getUserID();
			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			System.out.println(ls_params);
			// The array is stored before message 1 is posted, so getListData reads the new data.
			if (si1.getSuccess()) {
				g_jsonArray = si1.getJsonArray();
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(100);
			}
		}
	}
	public void getListData(){
		JSONObject jso = new JSONObject();
		try{
			// Each object overwrites the same fields, so with several objects the last one wins.
			// An empty array keeps the defaults (g_name "", the others null) but still builds the
			// lists. A missing key throws, which shows the failure message and builds nothing.
			for(int i=0;i< g_jsonArray.length();i++){
				jso = g_jsonArray.getJSONObject(i);
				g_ID          = jso.getString("ID");
				g_loginName   = ProApplication.getUserID();
				g_name        = jso.getString("NICKNAME");
				g_account     = jso.getString("ACCOUNT");
				g_tel         = jso.getString("TEL");
				g_email       = jso.getString("EMAIL");
				g_address     = jso.getString("ADDRESS");
				g_remark      = jso.getString("REMARK");
			}
			//显示所有控件
			showUserInfo();
		}catch(Exception ex){
			Log.e("xccj","ERROR in getListData:"+ex.toString());
			MessageManager.showMsg(PPUserInfo.this, "数据加载失败!"+ex.toString());
		}
		System.out.println("数据为："+g_ID+";;"+g_loginName);
	}
	
	/**
	 * @Description 把支付宝账号的部分字符用***遮盖显示
	 */
	private String AccountShow(String paAccount) {
		String ls_account = "";
		if (!"".equals(paAccount)) {
			if (paAccount.contains("@")) {
				// 表示邮箱
				if (paAccount.indexOf("@") > 3) {
					ls_account = paAccount.substring(0, 3);
					ls_account = ls_account + "***";
					ls_account = ls_account+ paAccount.substring(paAccount.indexOf("@"),paAccount.length());
				} else {
					ls_account = paAccount.replaceFirst("[@]",	"***@");
				}
			} else {
				ls_account = paAccount.substring(0, 3);
				ls_account = ls_account + "***";
				ls_account = ls_account+ paAccount.substring(paAccount.length() - 4,paAccount.length());
			}
		}
		return ls_account;
	}
}
