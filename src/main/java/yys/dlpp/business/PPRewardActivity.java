/*
 * Shows the current user's reward-point history as a list of rows. onCreate starts showLoading,
 * which opens a progress dialog and runs Threading on a background thread to fetch a JSON array
 * into g_jsonArray. The thread reports through the Handler, which runs on the UI thread. A result
 * of 0 runs initView, which rebuilds the table from g_jsonArray through showSystemConfigMenu. A
 * result of -1 shows an error instead.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;
import yys.util.MyItem;

public class PPRewardActivity extends Activity
{
    private Button g_btn_back;                      //返回按钮
    private UITableView g_tableView                 ;//创建TableView对象
            
	private FrameLayout g_item_framelayout;           //定义框架布局
	/**
	 * Replaced by each initView call with the rows just built; it starts empty until the first
	 * load succeeds.
	 */
	private List<MyItem> ItemsList=new ArrayList<MyItem>();             //获取后的列表
	
    private ProgressDialog dialog;                  //新建进度条
    private Handler      handler;                   //增加异步通讯
    
    private JSONArray    g_jsonArray   ;             //获取后的JSONArray
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pp_rewardlist);
        
        g_tableView = (UITableView)findViewById(R.id.tableView);
        g_item_framelayout = (FrameLayout) findViewById(R.id.reward_framelayout);
        g_btn_back = (Button) this.findViewById(R.id.reward_back);
        g_btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public  void onClick(View view)
			{
				PPRewardActivity.this.finish();
			}
		});
        
        //加载信息
        showLoading("getUserReward");
    }
    
    /**
     * 初始化界面
     */
    public void initView(){	
    	// The frame is made visible only once data has arrived, so an empty container is not shown
    	// while loading.
    	itemVisibility(true);
		// Clearing first stops repeated loads from appending duplicate rows to the previous ones.
		g_tableView.clear();
		ItemsList=showSystemConfigMenu(g_tableView);
 	}
    
    private void itemVisibility(boolean bool){
    	if (bool)
    		g_item_framelayout.setVisibility(View.VISIBLE);
    	else
    		g_item_framelayout.setVisibility(View.GONE);
    }
    
    /**
     * Adds one non-clickable row per element of g_jsonArray and returns those rows. Any exception,
     * such as a missing key or a non-integer VALUE, stops the loop and shows a message, and only the
     * rows added so far are committed and returned.
     */
    public List<MyItem> showSystemConfigMenu(UITableView tableView){
	    List<MyItem> ItemsList = new ArrayList<MyItem>();
	    try{
		   JSONObject jso=new JSONObject();
		   if (g_jsonArray != null){
			   for(int i=0;i<g_jsonArray.length();i++){
				   jso=g_jsonArray.getJSONObject(i);
				   String ls_STYPENAME=jso.getString("STYPENAME");			//名称
				   String ls_VALUE=jso.getString("VALUE");		    		//积分值
				   String ls_TIME=jso.getString("TIME");    				//时间
				   // The value is never used, but a record without an IsReward key still throws
				   // here and ends the loop.
				   jso.getString("IsReward");
				   if (ls_STYPENAME.contains("登录")){
					   // Keeps only the characters at indexes 1 and 2, so a name "abcdef" gives
					   // "bc". A name shorter than three characters throws, which the catch below
					   // handles.
					   String s_value=ls_STYPENAME.substring(1, 3);
					   ls_STYPENAME="已连续登录"+s_value;
				   }
				   // A positive value such as "5" gives the title "name  奖励＋5".
				   String ls_title=ls_STYPENAME+"  奖励＋"+ls_VALUE;
				   int ls_img=R.drawable.user_reward_jf1;
				   // A negative value such as "-5" has its first character stripped to "5" and
				   // gets the other icon and the title "name  －5".
				   if (Integer.valueOf(ls_VALUE)<0){
					   ls_VALUE=ls_VALUE.substring(1,ls_VALUE.length());
					   ls_img=R.drawable.user_reward_jf;
					   ls_title=ls_STYPENAME+"  －"+ls_VALUE;
				   }
					   
				   MyItem basicItem = new MyItem(ls_img, ls_title, "时间："+ls_TIME);
				   basicItem.setClickable(false);
				   basicItem.setItemtype("systemconfig_userlogin");//设置各菜单项标识，暂时都用一个标识。
				   tableView.addBasicItem(basicItem);
				   ItemsList.add(basicItem);
			   }
		   }else{
			   MessageManager.showMsg(PPRewardActivity.this, "用户未获得任何积分");
		   }
		   // commit is needed after adding rows, including when none were added.
		   tableView.commit();
	   }catch (Exception e) {
	   			System.out.println("ERR=="+e.toString());
	   			tableView.commit();
	   			MessageManager.showMsg(PPRewardActivity.this, "获取积分数据失败");
	   }
	   return ItemsList;
    }
/**
 * 以多线程加载积分数据
 */
	public void showLoading(String MenuType) {
		// The last argument makes the dialog cancellable. Any MenuType other than "getUserReward"
		// sends no message, so the dialog then stays open until the user dismisses it.
		dialog = ProgressDialog.show(this, "   信息提示        ",
				"正在努力加载...", true, true);
		
       // Created on the UI thread, so handleMessage runs there and may touch views.
       handler = new Handler() { //增加异步通信
    	   @Override
    	   public void handleMessage(Message msg) {
    		   switch (msg.what) {
    		   case 0: //获取信息成功
    			   initView();
    			   dialog.cancel();
				   break;
    		   case -1: //获取信息异常
    			   MessageManager.showMsg(PPRewardActivity.this, "获取积分数据失败");
    			   dialog.cancel();
    			   break;
    		   default:
    			   break;
    		   }
    	   }
       };
       new Thread(new Threading(MenuType){}).start();
	}
	
	/**
	 * 新建分线程，获取在线积分数据，并交付给主线程执行
	 * 
	 */
    class Threading implements Runnable{
    	public String lMenuType;

		public Threading( String MenuType ) {
			lMenuType = MenuType;
        }

		@Override
		public void run() {
			   
			String ls_MenuType=lMenuType;
      	 
		   	new SyncHttp(  );   
		   	if (ls_MenuType.equals("getUserReward")){
		   		String params="action=getUserReward&userID="+ProApplication.getUserID();
	    	    ServiceInteractions si1=new ServiceInteractions(params);
	
	    	    // g_jsonArray is assigned before the message is sent, so initView on the UI thread
	    	    // reads the new array.
	    	    if(si1.getSuccess() == true)
	    	    {
	    		   g_jsonArray =si1.getJsonArray();
	    		   handler.sendEmptyMessage(0);
	    	    }else{
	    		   handler.sendEmptyMessage(-1);
	    	    }
		   	}
		    
    	}
    }

    
}
