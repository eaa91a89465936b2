/*
 * Shows the signed-in user's profile in three ListViews: the login name, five personal fields and
 * a remark. onCreate starts showLoading, which opens a progress dialog, creates a Handler on the
 * UI thread and starts a Threading worker. The worker calls ServiceInteractions with the user id,
 * stores the returned array in g_jsonArray and posts message 1 or 100. On message 1 the handler
 * runs getListData, which copies the record fields into the g_ fields and then calls showUserInfo
 * to build the SimpleAdapter rows.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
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

//用户信息页面
public class UserInfo extends Activity implements AdapterView.OnItemClickListener {
	private ListView	list;	            //列表控件
	private ListView	list1;              //列表控件	
	private ListView	list2;              //列表控件	

	/**
	 * Set from ProApplication.getUserID() in onCreate and again in getListData; it is the same id
	 * that the request sends.
	 */
	private String      g_loginName;        //用户登陆名
	private String      g_ID;            //用户ID
	private String      g_name = "";          //用户名称
	private String      g_sex;            //用户性别
	private String      g_tel;            //用户联系电话
	private String      g_offtel;         //用户办公电话
	private String      g_address;         //用户地址
	private String      g_address1;         //用户地址信息
	private String      g_remark;         //用户备注信息	
	private String      g_remark1;         //备注信息查看
	private String      g_sex1;      
	private String      g_ShowTitle = "数据处理中,请稍后.....";  
	
	private String 		g_itemID;    //操作项标识
	private TextView	textView;	 //显示框
	/**
	 * Written by the worker thread before it posts message 1, and read on the UI thread only after
	 * that message arrives.
	 */
	private JSONArray   g_jsonArray;//用于存放json数据列表	
	private Handler 	handler;     //定义线程句柄	
	private String      g_MsgInfo;  //消息框显示的内容
	
	private ProgressDialog dialog;
	
	// 标题
	private String[]	title	= new String[] { "登录名"};
	private String[]	title1	= new String[] { "姓    名", "性    别", "手机号", "座机号","地    址"};
	private String[]	title2	= new String[] { "备    注"};
	// 内容
	ArrayList<HashMap<String, Object>>	listItem;
	ArrayList<HashMap<String, Object>>	listItem1;
	ArrayList<HashMap<String, Object>>	listItem2;
	// 适配器
	private SimpleAdapter listItemAdapter = null;
	private SimpleAdapter listItemAdapter1;
	private SimpleAdapter listItemAdapter2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.userinfolist);
		list = (ListView) findViewById(R.id.ListView);	    //获取控件
		list1 = (ListView) findViewById(R.id.ListView1);	//获取控件
		list2 = (ListView) findViewById(R.id.ListView2);	//获取控件
		g_loginName = ProApplication.getUserID();//设置用户登录名
		
		Button  Btn_Back = (Button) findViewById(R.id.btn_user_back);
		Btn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showLoading();//获取用户信息
	}
	
	//显示用户信息
	public void   showUserInfo(){
		listItem = new ArrayList<HashMap<String, Object>>();		
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", title[0]);
		map.put("ItemConent", g_loginName);
		map.put("LastImage", "");
		listItem.add(map);		
	
		// The key array and the id array are matched by position, so ItemTitle, ItemConent and
		// LastImage fill R.id.ItemTitle, ItemConent and LastImage in that order. The same row
		// layout and mapping serve all three lists.
		listItemAdapter = new SimpleAdapter(UserInfo.this, listItem, R.layout.userinfolist_item, new String[] { "ItemTitle", "ItemConent", "LastImage"},  // 与下面数组元素要一一对应
				new int[] { R.id.ItemTitle,  R.id.ItemConent, R.id.LastImage });
		list.setAdapter(listItemAdapter);
//----------------------------------------------------------------------------------------------------
		listItem1 = new ArrayList<HashMap<String, Object>>();	
		// Each index picks one field in title1's order (name, sex, mobile, desk phone, address),
		// so the bound 5 must match title1's length.
		for (int i = 0; i < 5; i++) {
			if (i==0){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_name);
				map1.put("LastImage", "");
				listItem1.add(map1);
			}else{
			if (i==1){
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_sex);
				map1.put("LastImage", "");
				listItem1.add(map1);
			}else{
			if (i==2){
			    HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				map1.put("ItemConent", g_tel);
				map1.put("LastImage", "");
				listItem1.add(map1);
			}else{
			if (i==3){
			    HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
			    map1.put("ItemConent", g_offtel);
				map1.put("LastImage", "");
				listItem1.add(map1);
			}else{
			if (i==4){
			    HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", title1[i]);
				//地址过长时截断显示
				if (g_address!=null && g_address.length()>12){
					g_address1 = g_address.substring(0, 10)+"...";
				}
				else {
					g_address1 =g_address;
				}
				map1.put("ItemConent", g_address1);
				map1.put("LastImage", "");
				listItem1.add(map1);
			}
		      } 
		      }  
			}
		}
	}
	
	
	listItemAdapter1 = new SimpleAdapter(UserInfo.this, listItem1, R.layout.userinfolist_item, new String[] { "ItemTitle", "ItemConent", "LastImage"},  // 与下面数组元素要一一对应
	new int[] { R.id.ItemTitle,  R.id.ItemConent, R.id.LastImage });
	list1.setAdapter(listItemAdapter1);
	 //-------------------------------------------------------------
	listItem2 = new ArrayList<HashMap<String, Object>>();	
	 HashMap<String, Object> map2 = new HashMap<String, Object>();
	 map2.put("ItemTitle", title2[0]);
	 //备注过长时截断显示
	 if (g_remark!=null && g_remark.length()>12){
		 g_remark1 = g_remark.substring(0, 10)+"...";
	 }
	 else {
		 g_remark1 =g_remark;
	 }
	 map2.put("ItemConent", g_remark1);
	 map2.put("LastImage", "");
	 listItem2.add(map2);
	
	 listItemAdapter2 = new SimpleAdapter(this, listItem2, R.layout.userinfolist_item, new String[] { "ItemTitle", "ItemConent", "LastImage"},  // 与下面数组元素要一一对应
	         new int[] { R.id.ItemTitle,  R.id.ItemConent, R.id.LastImage});
	 list2.setAdapter(listItemAdapter2);
	} 
	

	
	//列表执行事件
	@Override
	public void onItemClick(AdapterView<?> parent, View parentView, int postion, long id) {
	}
	
	public void showLoading() {
		//显示正在加载数据的加载框
		dialog = ProgressDialog.show(UserInfo.this,  "   信息提示        ", "正在加载个人信息...", true,true);
		// Created here on the UI thread with the no-argument constructor, so handleMessage runs on
		// that thread and may touch the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//显示信息内容
					getListData();
					// Cancelled after getListData returns, so the dialog stays up while the lists
					// are built, and it also closes when parsing fails.
					dialog.cancel();
					break;
				case 100://加载失败
					MessageManager.showMsg(UserInfo.this, "数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(UserInfo.this, g_MsgInfo);
					dialog.cancel();
					break;

				}
			}
		};  
		new Thread(new Threading()).start();  //启动加载线程
	}
	
	//获取用户信息表
	public void getListData(){
		JSONObject jso=new JSONObject();
		try{
			// Each record overwrites the same fields, so with several records the last one wins.
			// With none, the fields keep their earlier values and showUserInfo still runs.
			for(int i=0;i<g_jsonArray.length();i++){	
				jso=g_jsonArray.getJSONObject(i);
				g_ID=jso.getString("ID");
				g_loginName = ProApplication.getUserID();
				g_name = jso.getString("NAME");
				g_sex = jso.getString("SEX");
				g_tel=jso.getString("TEL");
				g_offtel=jso.getString("OFFTEL");
				g_address=jso.getString("ADDRESS");
				g_remark=jso.getString("REMARK");
			}
			// Inside the try, so a missing key skips this call and leaves the lists empty.
			showUserInfo();
		}catch(Exception ex){
			Log.e("xccj","ERROR in getListData:"+ex.toString());
			MessageManager.showMsg(UserInfo.this, "数据加载失败!"+ex.toString());
		}
		// Outside the try, so it prints on failure as well.
		System.out.println("数据为："+g_ID+";;"+g_loginName);
	}
	
	class Threading implements Runnable {
		public Threading() {
		}

		/**
		 * Runs off the UI thread; it reports only through the handler and never touches views.
		 */
		public void run() {
			String ls_params="action=userInfo&userId="+ProApplication.getUserID();
			ServiceInteractions si1=new ServiceInteractions(ls_params);
			System.out.println(ls_params);
			if(si1.getSuccess()){
				g_jsonArray=si1.getJsonArray();
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(100);
			}
		}
	}
}
