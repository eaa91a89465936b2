package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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

public class PPEmailActivity extends Activity {

	private UITableView g_tableView; 
	private List<MyItem> ItemsList = new ArrayList<MyItem>();
	
	private Button g_btn_back;
	private JSONArray g_jsonArray;
	private ProgressDialog dialog;
	private Handler handler;
	private FrameLayout g_item_framelayout;
	private int g_index ;
	
	private String g_stateSelected = "";
	private TextView g_text_state; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_emaillist);
		g_tableView = (UITableView)findViewById(R.id.tableView);
		g_item_framelayout = (FrameLayout)findViewById(R.id.reward_framelayout);
        g_btn_back = (Button)findViewById(R.id.reward_back);
		g_btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PPEmailActivityExit(getCount());
			}});
		g_text_state = (TextView)findViewById(R.id.reward_manager);
		g_text_state.setText("未读 ▼");
		g_text_state.setTag("0");
		g_text_state.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				Intent intent = new Intent();
    			intent.setClass(PPEmailActivity.this, EmailMenuRightDialog.class);		    
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivityForResult(intent,1);
			}});
		
		showLoading("getUserEmail");
	}
	
	public void initView(){
		
		itemVisibility(true);			
		g_tableView.clear();
		ItemsList = showSystemConfigMenu(g_tableView);		
		CustomClickListener listener =new CustomClickListener();    
		g_tableView.setClickListener(listener);
		
	}
	private void itemVisibility(boolean _true){
        if(_true){
        	g_item_framelayout.setVisibility(View.VISIBLE);
        }else{
    		g_item_framelayout.setVisibility(View.GONE);
        }
	}
	public List<MyItem> showSystemConfigMenu(UITableView _tableView){
	    ArrayList<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			JSONObject jso = new JSONObject();
			if (g_jsonArray!=null) {
				// --> 统计未读邮件数
				int  li_unRead = 0;
				for (int i = 0; i < g_jsonArray.length(); i++) {
					String ls_STATE = g_jsonArray.getJSONObject(i).getString("STATE");	
					if("0".equals(ls_STATE)){
					  li_unRead++;
					}
				}
				
				if(li_unRead==0){
					g_text_state.setText("全部 ▼");
					g_text_state.setTag("100");
				}else{
					g_text_state.setText("未读 ▼");
					g_text_state.setTag("0");
				}
				
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					String ls_ID = jso.getString("ID");	
					String ls_TITLE = jso.getString("TITLE");
					String ls_TIME  = jso.getString("TIME");
					String ls_STATE = jso.getString("STATE");
					String ls_CONTENT = jso.getString("CONTENT");
					int ls_img = R.drawable.emailoff;
					if("1".equals(ls_STATE))ls_img = R.drawable.emailon;
					MyItem basicItem = new MyItem(ls_img, ls_TITLE, "时间：" + ls_TIME);
					basicItem.setClickable(true);													
					basicItem.setItemtype("PPUserEmail");
					basicItem.setKeyvalue(ls_STATE + ls_ID);
					basicItem.setEndDrawable(R.drawable.chevron_default);
					if(li_unRead!=0){
						if("0".equals(ls_STATE)){
							_tableView.addBasicItem(basicItem);
							ItemsList.add(basicItem);					 		
						}									
					}else{
						_tableView.addBasicItem(basicItem);
						ItemsList.add(basicItem);					 		
					}
					
				}			
			}else{
				MessageManager.showMsg(PPEmailActivity.this, "用户未有邮件");
			}
			_tableView.commit();		
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
			_tableView.commit();
			MessageManager.showMsg(PPEmailActivity.this, "获取邮件信息失败");
		}
		return ItemsList;
	}	
	public void showLoading(final String MenuType){
		if(MenuType.equals("getUserEmail")){
			dialog = ProgressDialog.show(this, "   信息提示        ", "正在努力加载...", true, true);
		}
		handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		     switch (msg.what) {
		     case 0:
		    	 initView();
		         dialog.cancel();
			     break;
		     case -1:
			     MessageManager.showMsg(PPEmailActivity.this,"获取邮件信息失败");
			     dialog.cancel();
			     break;
		     case 1://更新已读
		    	 String keysValue = g_stateSelected.substring(0,g_stateSelected.indexOf("{"));
		    	 final String ls_ID = g_stateSelected.substring(g_stateSelected.indexOf("{"),g_stateSelected.length());
		    	 if(keysValue.equals("0"))
		    	 {
		    		 UpdaeJsonArray(ls_ID,"1");
		    		 ItemsList = showEmailMenu(g_tableView,g_text_state.getTag().toString());
		 			 CustomClickListener listener =new CustomClickListener();    
		 			 g_tableView.setClickListener(listener);		    		 
		    	 }

		         dialog.cancel();
			     break;
		     case 100:
			     MessageManager.showMsg(PPEmailActivity.this,"邮件状态更新失败");
			     dialog.cancel();
			     break;
		     }
		    }
		    };
		new Thread(new Threading(MenuType)).start();
	}	
	@SuppressWarnings("unchecked")
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 	
		switch (requestCode) {    
		case 1:   
			try{
	    		if(data != null){
					String ls_emailState = data.getExtras().getString("Refresh");
					// 更新状态，如果选择的状态是一致的，无需刷新
					ls_emailState = data.getExtras().getString("EmailState");
					EmailStateRefresh(ls_emailState);
	    		}
			}catch(Exception e){
				Log.w("dlpp", "error in onActivityResult:" + e.toString());
			}	     		
		default:  
		break;  
	}
 }  	
	public void EmailStateRefresh(String _emailState){
	
		// 更新全部
		if(!_emailState.equals(g_text_state.getTag())){
			if("0".equals(_emailState)){
				 g_text_state.setText("未读 ▼");
				 g_text_state.setTag("0");
		    	 g_tableView.clear();
		    	 ItemsList = showEmailMenu(g_tableView,_emailState);
		    	 CustomClickListener listener = new CustomClickListener();    
		    	 g_tableView.setClickListener(listener);
			}else if("1".equals(_emailState)){
				 g_text_state.setText("已读 ▼");
				 g_text_state.setTag("1");
		    	 ItemsList = showEmailMenu(g_tableView,_emailState);
		    	 CustomClickListener listener = new CustomClickListener();    
		    	 g_tableView.setClickListener(listener);			
			}else if("100".equals(_emailState)){
				 g_text_state.setText("全部 ▼");
				 g_text_state.setTag("100");				
		    	 ItemsList = showEmailMenu(g_tableView,_emailState);
		    	 CustomClickListener listener = new CustomClickListener();    
		    	 g_tableView.setClickListener(listener);
			}
			else if("101".equals(_emailState)){

			}
			else if("102".equals(_emailState)){
				String ls_ID = g_stateSelected.substring(g_stateSelected.indexOf("{"),g_stateSelected.length());
	    		UpdaeJsonArray(ls_ID,"102");				
	   		    ItemsList = showEmailMenu(g_tableView,g_text_state.getTag().toString());
				CustomClickListener listener = new CustomClickListener();    
				g_tableView.setClickListener(listener);				
			}
			
			if(ItemsList.size()==0)
			MessageManager.showMsg(PPEmailActivity.this,"没有相关邮件");
		}
	}
	// 更新jsonArray
	public void UpdaeJsonArray(String _ID,String _State){
		try {
			JSONObject jso = new JSONObject();
			if (g_jsonArray!=null) {
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					String ls_ID = jso.getString("ID");	
					if(_ID.equals(ls_ID))
					jso.put("STATE", _State);
				}			
			}
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
		}
	}
	public List<MyItem> showEmailMenu(UITableView _tableView,String _emailState){
		ItemsList.clear();
		g_tableView.clear();
	    ArrayList<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			JSONObject jso = new JSONObject();
			if (g_jsonArray!=null) {
				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);
					String ls_ID = jso.getString("ID");	
					String ls_TITLE = jso.getString("TITLE");
					String ls_TIME  = jso.getString("TIME");
					String ls_STATE = jso.getString("STATE");
					String ls_CONTENT = jso.getString("CONTENT");
					int ls_img = R.drawable.emailoff;
					if("1".equals(ls_STATE))ls_img = R.drawable.emailon;
					MyItem basicItem = new MyItem(ls_img, ls_TITLE, "时间：" + ls_TIME);
					basicItem.setClickable(true);													
					basicItem.setItemtype("PPUserEmail");
					basicItem.setKeyvalue(ls_STATE + ls_ID);
					basicItem.setEndDrawable(R.drawable.chevron_default);
					if(_emailState.equals(ls_STATE)&&!"102".equals(ls_STATE)){
						_tableView.addBasicItem(basicItem);
						ItemsList.add(basicItem);			
					}	
					// 全部邮件
					if(_emailState.equals("100")&&!"102".equals(ls_STATE)){
						_tableView.addBasicItem(basicItem);
				 		ItemsList.add(basicItem);								
					}
				}			
			}else{
				MessageManager.showMsg(PPEmailActivity.this, "用户未有邮件");
			}
			_tableView.commit();		
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
			_tableView.commit();
			MessageManager.showMsg(PPEmailActivity.this, "获取邮件信息失败");
		}
		return ItemsList;
	}	
	class CustomClickListener implements  UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			MyItem myitem = ItemsList.get(index);
			String  ls_MenuType = myitem.getItemtype();
			g_stateSelected = myitem.getKeyvalue();	
			String keysValue = g_stateSelected.substring(0,g_stateSelected.indexOf("{"));
			if("0".equals(keysValue)){
				showLoading("setUserEmailState");
			}
			if (ls_MenuType.equals("PPUserEmail")) {
				// 每条数据的详情
				String ls_ID = g_stateSelected.substring(g_stateSelected.indexOf("{"),g_stateSelected.length());
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("ID", ls_ID);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(PPEmailActivity.this,PPEmailDetailActivity.class);
				startActivityForResult(intent,1); 						
			}
		}
	}	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        	PPEmailActivityExit(getCount());
	        }  
	        return false;  
    } 
	public void PPEmailActivityExit(int _count){
        Intent intent = new Intent();      
		intent.putExtra("count", ""+_count);
		intent.putExtra("Refresh", "emaill_true");
        setResult(Activity.RESULT_OK,intent);
        finish();	
	} 	
	// 获取未读邮件数
	public int getCount(){
		int li_count = 0;
		try {
			JSONObject jso = new JSONObject();
			if (g_jsonArray!=null) {
				for (int i = 0; i < g_jsonArray.length(); i++) {
					if (g_jsonArray.getJSONObject(i).getString("STATE").equals("0")) {
						li_count++;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
		}
		return li_count;
	}	
	class Threading implements Runnable{
		public String lMenuType;
		public Threading(String _MenuType){
			lMenuType = _MenuType;
		}
		@Override
		public void run() {		
			String ls_MenuType = lMenuType;
			SyncHttp syncHttp = new SyncHttp();
			if (ls_MenuType.equals("getUserEmail")) {									
				String ls_params = "action=getUserEmail&" + "userID="+ProApplication.getUserID(); 
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				System.out.println("ls_params="+ls_params);
				if( si1.getSuccess()){
				    g_jsonArray = si1.getJsonArray();
				    handler.sendEmptyMessage(0);
				 }else{
					handler.sendEmptyMessage(-1);
				 }			
			}
			if (ls_MenuType.equals("setUserEmailState")) {									
				String keysValue = g_stateSelected.substring(0,g_stateSelected.indexOf("{"));
				String ls_ID = g_stateSelected.substring(g_stateSelected.indexOf("{"),g_stateSelected.length());
				String ls_params = "action=setUserEmailState&" + "ID="+ProApplication.getID(ls_ID); 
				ServiceInteractions si1 = new ServiceInteractions(ls_params);
				if( si1.getSuccess()){
					handler.sendEmptyMessage(1);
				 }else{
					handler.sendEmptyMessage(100);
				 }			
			}						
		}		
	}
}
