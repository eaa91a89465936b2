/*
 * Holds shared string keys, integer codes and small static helpers: mapping an icon name to a
 * drawable resource id, finding the device's first non-loopback IPv4 address, and swapping curly
 * braces in a string for marker text and back. The helpers are independent of each other, and the
 * fields are final constants, so no call changes state that a later call sees.
 */
package yys.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

import yys.dlpp.R;

import soja.base.StringUtils;

public class CommonUtil
{
	/**
	 * Every string constant here except UserHeadResourceID uses its own name as its value, so each
	 * is a distinct key; FristTime keeps that spelling in both name and value, and
	 * UserHeadResourceID is the string "0" instead.
	 */
	public static final String FristTime				="FristTime";
	public static final String LOGIN_KEY        ="LOGIN_KEY";	
  public static final String LOGIN_USERID        ="LOGIN_USERID";
  public static final String LOGIN_PASSWORDID           ="LOGIN_PASSWORDID";
  public static final String LOGIN_NAME        ="LOGIN_NAME";
  public static final String LOGIN_Rights        ="LOGIN_Rights";
  public static final String LOGIN_OfficeID    ="LOGIN_OfficeID";
  
  /**
   * Six pairs of keys, each name key followed by an ID key with the same stem, such as Cache_MC_ZK
   * and Cache_MC_ZKID.
   */
  public static final String Cache_MC_RoadName    ="Cache_MC_RoadName";
  public static final String Cache_MC_RoadNameID   ="Cache_MC_RoadNameID";
  public static final String Cache_MC_ZLFS     ="Cache_MC_ZLFS";
  public static final String Cache_MC_ZLFSID    ="Cache_MC_ZLFSID";
  public static final String Cache_MC_RoadType   ="Cache_MC_RoadType";
  public static final String Cache_MC_RoadTypeID   ="Cache_MC_RoadTypeID";
  public static final String Cache_MC_QSDW   ="Cache_MC_QSDW";
  public static final String Cache_MC_QSDWID    ="Cache_MC_QSDWID";
  public static final String Cache_MC_RoadDirection   ="Cache_MC_RoadDirection";
  public static final String Cache_MC_RoadDirectionID   ="Cache_MC_RoadDirectionID";
  public static final String Cache_MC_ZK   ="Cache_MC_ZK";
  public static final String Cache_MC_ZKID   ="Cache_MC_ZKID";
  
  
  public static final String UserHeadResourceID        ="0";
  public static final String PhoneNumber        ="PhoneNumber";
  public static final String COVER_VERSION        ="COVER_VERSION";
  
  
  /**
   * Eleven int codes between 9988 and 9999, all different, with 9994 not used, so no two of these
   * constants compare equal.
   */
  public static final int  RESULT_LOGIN=9999;
  public static final int  RESULT_LOGOUT=9998;
  public static final int  RESULT_COVER_ACCEPT=9997;
  public static final int  RESULT_COVER_HALT=9996;
  public static final int  RESULT_COVER_REQUEST=9991;
  public static final int  RESULT_SETUP=9995;
  public static final int  RESULT_FEFRESH=9989;
  public static final int  RESULT_LOGINWINDOW=9988;
  public static final int  RESULT_UPDATE=9993;
  public static final int  RESULT_UPDATE_FORCE=9992;
  public static final int  RESULT_SCAN=9990;
	
  /**
   * Compares picName without regard to case against a fixed list of names and returns the matching
   * drawable id; for example "MSG" gives R.drawable.icon_msg.
   */
  public static int getIcon(String picName)
  {
  	// Stays 0 and is returned as is when no name matches.
  	int resID=0;
  	// This test stands outside the else-if chain below, so a name matched here is still tested
  	// against the chain; for "chuchai" the later chuchai branch sets the same id again.
  	if(StringUtils.equalsIgnoreCase(picName, "chuchai"))resID=R.drawable.icon_chuchai;
  	// The title_menu drawables can also be chosen by a numeric string, for example "7" selects
  	// title_menu_bhg1; only 0, 1, 2, 5, 6, 7, 8 and 10 are accepted that way.
  	if(StringUtils.equalsIgnoreCase(picName, "chuchai2"))resID=R.drawable.icon_chuchai2;
  	else if(StringUtils.equalsIgnoreCase(picName, "office"))resID=R.drawable.icon_office;
  	else if(StringUtils.equalsIgnoreCase(picName, "shijia"))resID=R.drawable.icon_shijia;
  	else if(StringUtils.equalsIgnoreCase(picName, "shijia2"))resID=R.drawable.icon_shijia2;
  	else if(StringUtils.equalsIgnoreCase(picName, "shijia3"))resID=R.drawable.icon_shijia3;
  	else if(StringUtils.equalsIgnoreCase(picName, "chuchai"))resID=R.drawable.icon_chuchai;
  	else if(StringUtils.equalsIgnoreCase(picName, "allusers"))resID=R.drawable.icon_allusers;
  	else if(StringUtils.equalsIgnoreCase(picName, "gonggao"))resID=R.drawable.icon_gonggao;
  	else if(StringUtils.equalsIgnoreCase(picName, "gonggaonew"))resID=R.drawable.icon_gonggaonew;
  	else if(StringUtils.equalsIgnoreCase(picName, "shixiang"))resID=R.drawable.icon_shixiang;
  	else if(StringUtils.equalsIgnoreCase(picName, "msg"))resID=R.drawable.icon_msg;
  	else if(StringUtils.equalsIgnoreCase(picName, "msgnew"))resID=R.drawable.icon_msgnew;
  	else if(StringUtils.equalsIgnoreCase(picName, "allusers"))resID=R.drawable.icon_allusers;
  	else if(StringUtils.equalsIgnoreCase(picName, "persons"))resID=R.drawable.icon_persons;
  	else if(StringUtils.equalsIgnoreCase(picName, "login"))resID=R.drawable.icon_login;
  	else if(StringUtils.equalsIgnoreCase(picName, "next"))resID=R.drawable.icon_next;
  	else if(StringUtils.equalsIgnoreCase(picName, "ok"))resID=R.drawable.icon_ok;
  	else if(StringUtils.equalsIgnoreCase(picName, "error"))resID=R.drawable.icon_error;
  	else if(StringUtils.equalsIgnoreCase(picName, "edit"))resID=R.drawable.icon_edit;
  	else if(StringUtils.equalsIgnoreCase(picName, "refresh"))resID=R.drawable.icon_refresh;
  	else if(StringUtils.equalsIgnoreCase(picName, "warn"))resID=R.drawable.icon_warn;
  	else if(StringUtils.equalsIgnoreCase(picName, "save"))resID=R.drawable.icon_save;
  	else if(StringUtils.equalsIgnoreCase(picName, "item"))resID=R.drawable.icon_item;
  	else if(StringUtils.equalsIgnoreCase(picName, "table1"))resID=R.drawable.icon_table1;
  	else if(StringUtils.equalsIgnoreCase(picName, "table2"))resID=R.drawable.icon_table2;
  	else if(StringUtils.equalsIgnoreCase(picName, "table3"))resID=R.drawable.icon_table3;
  	else if(StringUtils.equalsIgnoreCase(picName, "table4"))resID=R.drawable.icon_table4;
  	else if(StringUtils.equalsIgnoreCase(picName, "table5"))resID=R.drawable.icon_table5;
  	else if(StringUtils.equalsIgnoreCase(picName, "table6"))resID=R.drawable.icon_table6;
  	else if(StringUtils.equalsIgnoreCase(picName, "table7"))resID=R.drawable.icon_table7;
  	else if(StringUtils.equalsIgnoreCase(picName, "table8"))resID=R.drawable.icon_table8;
  	else if(StringUtils.equalsIgnoreCase(picName, "list1"))resID=R.drawable.icon_list1;
  	else if(StringUtils.equalsIgnoreCase(picName, "list2"))resID=R.drawable.icon_list2;
  	else if(StringUtils.equalsIgnoreCase(picName, "list3"))resID=R.drawable.icon_list3;
  	else if(StringUtils.equalsIgnoreCase(picName, "list4"))resID=R.drawable.icon_list4;
  	else if(StringUtils.equalsIgnoreCase(picName, "add1"))resID=R.drawable.icon_add1;
  	else if(StringUtils.equalsIgnoreCase(picName, "minus1"))resID=R.drawable.icon_minus1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_bhg1")||StringUtils.equalsIgnoreCase(picName, "7"))resID=R.drawable.title_menu_bhg1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_fb1")||StringUtils.equalsIgnoreCase(picName, "2"))resID=R.drawable.title_menu_fb1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_hg1")||StringUtils.equalsIgnoreCase(picName, "10"))resID=R.drawable.title_menu_hg1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_js1")||StringUtils.equalsIgnoreCase(picName, "5"))resID=R.drawable.title_menu_js1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_sb1")||StringUtils.equalsIgnoreCase(picName, "6"))resID=R.drawable.title_menu_sb1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_th1")||StringUtils.equalsIgnoreCase(picName, "8"))resID=R.drawable.title_menu_th1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_zc1")||StringUtils.equalsIgnoreCase(picName, "1"))resID=R.drawable.title_menu_zc1;
  	else if(StringUtils.equalsIgnoreCase(picName, "title_menu_zj1")||StringUtils.equalsIgnoreCase(picName, "0"))resID=R.drawable.title_menu_zj1;	
  	else if(StringUtils.equalsIgnoreCase(picName, "gather36color" ))resID=R.drawable.gather36color;	
  	return resID;
  }
	
	/**
	 * Walks every network interface and each address bound to it in enumeration order, passing
	 * over loopback addresses and any address whose text form is not IPv4, such as IPv6 entries.
	 */
	public static String getLocalHostIp() {
	  String ipaddress = "";
	  try {
	    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	    // 遍历所用的网络接口
	    while (en.hasMoreElements()) {// 得到每一个网络接口绑定的所有ip
	      NetworkInterface nif = en.nextElement();
	      Enumeration<InetAddress> inet = nif.getInetAddresses();
	      // 遍历每一个接口绑定的所有ip
	      while (inet.hasMoreElements()) {
	       InetAddress ip = inet.nextElement();
	       if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
	        ipaddress = ip.getHostAddress();     
	        // Returning here stops at the first match, so on a device with several IPv4 interfaces
	        // the result depends on enumeration order.
	        return ipaddress;
	       } 
	      }
	    }
	  } catch (SocketException e) {
	    e.printStackTrace();   
	  }   
	  // Still empty when no interface has a matching address or when listing interfaces throws
	  // SocketException.
	  return ipaddress;
	} 
	 
	/**
	 * Replaces every { with __s__ and every } with __e__, so "a{1}" becomes "a__s__1__e__"; unlike
	 * decodeUrl it does not check for empty input first.
	 */
	public static String encodeUrl(String orginUrl){
		String newStr=orginUrl;
		newStr= StringUtils.replace(newStr, "{", "__s__");
		newStr= StringUtils.replace(newStr, "}", "__e__");
		return newStr;
	}
	
	/**
	 * Reverses encodeUrl on non-empty input, turning "a__s__1__e__" back into "a{1}"; empty input
	 * comes back unchanged. Any __s__ or __e__ already present in the original text also becomes a
	 * brace, so the round trip restores the text exactly only when it held no such markers.
	 */
	public static String decodeUrl(String orginUrl){
		String newStr=orginUrl;
		if(!StringUtils.isEmpty(newStr)){
			newStr= StringUtils.replace(newStr, "__s__", "{");
			newStr= StringUtils.replace(newStr, "__e__", "}");
		}
		
		return newStr;
	}
}
