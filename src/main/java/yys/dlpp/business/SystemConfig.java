/*
 * Fills a table view with the rows of the settings menu and returns the same MyItem objects in the
 * order they were added. Clickable rows carry an item type string that tells the caller which
 * action the row stands for; information rows are not clickable. The password row appears only
 * when getInspector() is false. The server address and phone IP rows appear only for the user id
 * "sys". The table is committed after the last row has been added.
 */
package yys.dlpp.business;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.List;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.util.CommonUtil;
import yys.util.MyItem;

public class SystemConfig {

	/**
	 * The default is always replaced, because the only constructor sets it from its argument; it
	 * is shown as the value of the version row.
	 */
	String curVerName="1.0";
	
	public SystemConfig(String _ver){
		  curVerName=_ver;
	}

	public static void main(String[] args) {

	}
	
	
	/***************************************************************************************
	@Title: showSystemConfigMenu
	@Description: 显示系统设置菜单
	@param _tableView 
	@return List<MyItem>    
	****************************************************************************************/
	public List<MyItem> showSystemConfigMenu(UITableView _tableView){
		
		  // Kept in step with the table: each row added to _tableView is also added here, in the
		  // same order.
		  List<MyItem> ItemsList = new ArrayList<MyItem>();
		  try{
			    /*****************************************************************
			     *  重新登录
			     *****************************************************************/
	            MyItem iSysLogin= new MyItem(R.drawable.ioc_tj_zhtj,"重新登录","");
	            iSysLogin.setClickable(true);
	            iSysLogin.setItemtype("systemconfig_userlogin");
		        _tableView.addBasicItem(iSysLogin );
		        iSysLogin.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(iSysLogin);
		        
				
			    /*****************************************************************
			     *  用户信息
			     *****************************************************************/
	            MyItem uInfo= new MyItem(R.drawable.ioc_tj_asydw,"个人信息","");
		        uInfo.setClickable(true);
		        uInfo.setItemtype("systemconfig_userinfo");
		        _tableView.addBasicItem(uInfo);
		        uInfo.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(uInfo);
		        
		        
			    /*****************************************************************
			     *  密码修改
			     *****************************************************************/
	            if(ProApplication.getInspector()==false){
		            MyItem ipassword= new MyItem(R.drawable.ico_tj_password,"密码修改","");
		            ipassword.setClickable(true);
		            ipassword.setItemtype("systemconfig_modifypassword");
		            _tableView.addBasicItem(ipassword);
		            ipassword.setEndDrawable(R.drawable.chevron_default);
		            ItemsList.add(ipassword);
	            }
		        
		        
			    /*****************************************************************
			     *  二维码扫描
			     *****************************************************************/
	            MyItem iewm= new MyItem(R.drawable.ewm,"系统分享","二维码扫描");
	            iewm.setClickable(true);
	            iewm.setItemtype("systemconfig_qrcode");
		        _tableView.addBasicItem(iewm);
		        iewm.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(iewm);
		        
		        
			    /*****************************************************************
			     *  意见反馈
			     *****************************************************************/
	            MyItem iInstructions= new MyItem(R.drawable.feedback,"意见反馈","");
	            iInstructions.setClickable(true);
	            iInstructions.setItemtype("systemconfig_feedback");
		        _tableView.addBasicItem(iInstructions);
		        iInstructions.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(iInstructions);
		        // This sets the same drawable a second time.
		        iInstructions.setEndDrawable(R.drawable.chevron_default);

		        
			    /*****************************************************************
			     *  离线地图
			     *****************************************************************/
	            MyItem iMapUpdate= new MyItem(R.drawable.map,"离线地图","");
	            iMapUpdate.setClickable(true);
	            iMapUpdate.setItemtype("map_update");
		        _tableView.addBasicItem(iMapUpdate);
		        iMapUpdate.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(iMapUpdate);


		        
			    /*****************************************************************
			     *  快速入门
			     *****************************************************************/
	            MyItem iVersion= new MyItem(R.drawable.rumen,"快速入门","");
		        iVersion.setClickable(true);
		        iVersion.setItemtype("systemconfig_instructions");
		        _tableView.addBasicItem(iVersion);
		        iVersion.setEndDrawable(R.drawable.chevron_default);
		        ItemsList.add(iVersion);

		        
		        


	            
			    /*****************************************************************
			     *  超级用户功能
			     *****************************************************************/
		        if(ProApplication.getUserID().equals("sys")){
		        	
				    /*****************************************************************
				     *  服务路径
				     *****************************************************************/
		            MyItem iServerInfo= new MyItem(R.drawable.ioc_tj_azyxz,"服务器地址",SyncHttp.getServerUrl("http://203.0.113.10:8080//dlppserver/mainprocess"));
		            // Rows that only display information are not clickable, so they set no end
		            // chevron.
		            iServerInfo.setClickable(false);
		            iServerInfo.setItemtype("systemconfig_serveraddress");
			        _tableView.addBasicItem(iServerInfo );
			        ItemsList.add(iServerInfo);
				
				    /*****************************************************************
				     *  手机IP
				     *****************************************************************/
		            MyItem imobileip= new MyItem(R.drawable.ioc_tj_afwlx,"手机IP",CommonUtil.getLocalHostIp());
		            imobileip.setClickable(false);
		            imobileip.setItemtype("systemconfig_mobileip");
			        _tableView.addBasicItem(imobileip );
			        ItemsList.add(imobileip);				        
		        }			        		        
			    				    				        
		        
			    /*****************************************************************
			     *  客户端版本信息
			     *****************************************************************/
	            MyItem iVersionInfo= new MyItem(R.drawable.icon_ok,"系统版本",curVerName);
	            iVersionInfo.setClickable(false);
	            iVersionInfo.setItemtype("systemconfig_version");
		        _tableView.addBasicItem(iVersionInfo);
		        ItemsList.add(iVersionInfo);
		        
		        
			    /*****************************************************************
			     *  退出
			     *****************************************************************/
	            MyItem iexit= new MyItem(R.drawable.exit,"退出系统","");
	            iexit.setClickable(true);
	            iexit.setItemtype("systemconfig_userexit");
		        _tableView.addBasicItem(iexit);
		        ItemsList.add(iexit);
		        iexit.setEndDrawable(R.drawable.chevron_default);


		        

        
		        // Must come after all addBasicItem calls; if an exception skips it, the rows added
		        // so far are never committed.
		        _tableView.commit();
         }catch(Exception e){
        	 // Failures are only printed. The method still returns the items added before the
        	 // failure.
        	 System.out.println("ERR=="+e.toString());
         }
         
		  
		  return ItemsList;
	}
	
	
	
	
}
