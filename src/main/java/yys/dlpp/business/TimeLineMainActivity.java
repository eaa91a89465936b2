/*
 * Shows the status history of one damage record as a single group in an ExpandableListView that
 * stays expanded. onCreate calls putInitData first. putInitData fetches the records for the
 * DamageID intent extra through ServiceInteractions, flattens them into two comma-joined strings,
 * splits them back and builds oneList. onCreate binds a StatusExpandAdapter only when that list
 * has entries.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;

public class TimeLineMainActivity extends Activity {

	private Context context;
	private ExpandableListView expandlistView;
	private StatusExpandAdapter statusAdapter;
	/**
	 * Assigned only by putInitData, and only after a successful service call.
	 */
	private List<OneStatusEntity> oneList;
	private static final String TAG="xccj";
	private JSONArray g_jsonArray;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timelinemain);
		context = this;
		expandlistView = (ExpandableListView) this.findViewById(R.id.expandlist);
		putInitData();
		try {
			if(oneList.size() > 0) {
				statusAdapter = new StatusExpandAdapter(context, oneList);
				expandlistView.setAdapter(statusAdapter);
				expandlistView.setGroupIndicator(null);
				// Counted before any group is expanded, so getCount returns only the group rows;
				// with the one title built in putInitData this is 1.
				int groupCount = expandlistView.getCount();
				for (int i = 0; i < groupCount; i++) {
					expandlistView.expandGroup(i);//设置分组全部展开
				}
				//设置分组点击事件，该分组并不会折叠回去
				expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// Returning true marks the click as handled, so the list's default
						// expand/collapse toggle never runs and the groups stay open.
						return true;
					}
				});
			}
		}catch(Exception ex){
			Log.e(TAG,"error in TimeLineMainActivity.onCreate() ："+ex.toString());
		}
	}

	//赋初值
	private void putInitData() {	
		// strContent and strTime get one comma-terminated entry per record each and are later
		// split on ',' and paired by index; a ',' inside Type, Man or Result is shown as '，' so the
		// two arrays stay in step.
		StringBuilder strContent = new StringBuilder();
		StringBuilder strTime = new StringBuilder();
		try {
			Bundle bd = this.getIntent().getExtras();  
			String DamageID = bd.getString("DamageID");  //获取当前病害ID
			DamageID = DamageID.replace("{", "").replace("}", "");
			String ls_params="action=timelineinfo&damageid="+DamageID;
			ServiceInteractions si1=new ServiceInteractions(ls_params);
			if(si1.getSuccess()){
				JSONObject jso = new JSONObject();
				this.g_jsonArray = si1.getJsonArray();
				int ls_count = g_jsonArray.length() -1;	
				String LastStatus = "100103";  //状态默认值
				String LastXFStatus = "100202";  //修复默认值
				for(int i = 0; i < g_jsonArray.length();i++){
					 jso = g_jsonArray.getJSONObject(i);
					 String Time=jso.getString("Time");  //状态时间
					 // Keeps the text up to the last colon, e.g. 08:30:15 becomes 08:30; a time
					 // with no colon makes substring(0, -1) throw, which the outer catch reports.
					 Time =Time.substring(0, Time.lastIndexOf(":"));  //去掉时间的秒
					 String Type =jso.getString("Type");  //状态名称
					 String StatusInfo = jso.getString("Status");
					 // Every record but the last is set to 100103, and the last keeps 100102 only
					 // if the server sent it, so LastStatus ends as 100102 only when the final
					 // record has it.
					 if ((StatusInfo.equals("100102"))&& (ls_count == i)) { //如果当前状态为报损，并且为最后一条，则保留原状态
					 }
					 else{
						 StatusInfo = "100103";  //退回状态
					 }
					 strContent.append(("     "+Type+":"+Time+"    \n"+"     "+jso.getString("Man")+"    \n"+"     "+jso.getString("Result")).replace(",", "，")+"     ,");
					 strTime.append(StatusInfo+":"+jso.getString("ID")+",");
					 
					 LastStatus = StatusInfo; //记录状态类型
					 // Overwritten on each pass, so it ends with the last record's value; with an
					 // empty array both Last values keep their defaults and the block below is
					 // skipped.
					 LastXFStatus = jso.getString("XFSTATE"); //记录修复状态
				}
				//判断当前状态是否报损。若是是，则追加修复信息
				if (LastStatus.equals("100102")) { 
					String li_result = "未修复";
					if (LastXFStatus.equals("100203")) { 
						li_result = "已列入修复计划";
					}
					else {
						if (LastXFStatus.equals("100202")) {
							li_result = "已修复";
						}
					}
					strContent.append("     "+li_result+"     ,");
					strTime.append("100102: ,");
					// For any repair state other than 100202 a second row with a blank time is
					// added, which renders below as 暂无 and unfinished.
					if (!LastXFStatus.equals("100202")) { //如果未修复才显示
						strContent.append("     "+"已修复"+"     ,");
						strTime.append(" ,");
					}			
				}
				
				String[] strArray = new String[] { "状态流程"};
				// String.split drops trailing empty strings, so the final ',' adds no empty entry;
				// an empty strContent still yields one empty element, giving one blank row.
				String[] str1=strContent.toString().split(",");
				String[] timeStr1=strTime.toString().split(",");
				String[] str2=new String[]{"","","","",""};
				String[] timeStr2=new String[]{"","","","",""};
				String[] str3=new String[]{"","","","",""};
				String[] timeStr3=new String[]{"","","","",""};
				
				oneList = new ArrayList<OneStatusEntity>();
				// strArray has one title, so this builds exactly one group from str1 and timeStr1.
				for (int i = 0; i < strArray.length; i++) {
					OneStatusEntity one = new OneStatusEntity();
					one.setStatusName(strArray[i]);
					List<TwoStatusEntity> twoList = new ArrayList<TwoStatusEntity>();
					String[] order = str1;
					String[] time = timeStr1;
					switch (i) {
					case 0:
						order = str1;
						time = timeStr1;
						break;
					case 1:
						order = str2;
						time = timeStr2;
						break;
					case 2:
						order = str3;
						time = timeStr3;
						break;
					default:
						break;
					}
					for (int j = 0; j < order.length; j++) {
						TwoStatusEntity two = new TwoStatusEntity();
						two.setStatusName(order[j]);
						// A non-blank entry, such as 100103 followed by ':' and the record ID,
						// becomes the completion text and marks the step finished.
						if (time[j] == null || time[j].trim().equals("")) {
							two.setCompleteTime("暂无");
							two.setIsfinished(false);
						} else {
							two.setCompleteTime(time[j] + " ");
							two.setIsfinished(true);
						}
						twoList.add(two);
					}
					one.setTwoList(twoList);
					oneList.add(one);
				}
				Log.i(TAG,("二级状态："+oneList.get(0).getTwoList().get(0).getStatusName()));
			}else{
				Toast.makeText(context, "未找到该病害的状态信息！", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			Log.e(TAG,"error："+ex.toString());
			// Reached on a missing extra or JSON key, a malformed time or any later failure;
			// oneList may then be unset or only partly built.
			Toast.makeText(context, "内部错误: "+ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
