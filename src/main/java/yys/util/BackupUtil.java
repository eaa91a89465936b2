/*
 * Copies two groups of route settings between SharedPreferences and one text file, shroad.dat in a
 * shroad folder on external storage. backupFile deletes the old file and has backupSection write
 * HOME entries and then OFFICE entries as key=value lines; restoreFile has restoreSection read
 * every line back into one editor. Both entry points catch any exception and report only a
 * boolean, while getBackupFileTime and backupFileExists only inspect the same path.
 */
package yys.util;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import soja.base.StringUtils;

public class BackupUtil {

	/**
	 * Returns the not-found message unless the backup file exists; then it returns a prefix plus
	 * the file's last-modified time formatted as year-month-day hour:minute.
	 */
	public static String getBackupFileTime() {
		String time="没有发现备份文件!";
		String filePath=Environment.getExternalStorageDirectory().getPath();
		File fileBackup = new File(filePath + "//shroad//"+"shroad.dat");
		if(fileBackup.exists()){
			time="上次备份时间: "+DateUtils.formatDate(new Date(fileBackup.lastModified()), "yyyy-MM-dd HH:mm");
		}
		return time;
	}

	/**
	 * Creates the shroad folder if it is absent before testing for shroad.dat; any exception
	 * yields false.
	 */
	public static boolean backupFileExists() {
		boolean res=false;
		try {
			String filePath=Environment.getExternalStorageDirectory().getPath();
			File fileBackup;
			fileBackup = new File(filePath + "//shroad");
			if(!fileBackup.exists())fileBackup.mkdir(); //创建备份文件夹
			fileBackup = new File(filePath + "//shroad//"+"shroad.dat");
			res=fileBackup.exists();
		} catch (Exception e) {
		}
		return res;
	}
	
	public static boolean backupFile(SharedPreferences spf) {
		boolean res=false;
		try {
			String filePath=Environment.getExternalStorageDirectory().getPath();
			File fileBackup;
			fileBackup = new File(filePath + "//shroad");
			if(!fileBackup.exists())fileBackup.mkdir(); //创建备份文件夹
			fileBackup = new File(filePath + "//shroad//"+"shroad.dat");
			// The old file is removed first so that the sections written next through
			// FileUtil.appendToFile start from no file.
			if(fileBackup.exists())fileBackup.delete(); //如果存在,删除文件
			
			backupSection(spf,fileBackup,"HOME");
			backupSection(spf,fileBackup,"OFFICE");//备份办公室设置
			
			res=true;
		} catch (Exception e) {
		}

		return res;
	}
	
	public static boolean restoreFile(SharedPreferences spf) {
		boolean res=false;
		try {
			String filePath=Environment.getExternalStorageDirectory().getPath();
			File fileBackup;
			fileBackup = new File(filePath + "//shroad");
			if(!fileBackup.exists())fileBackup.mkdir(); //创建备份文件夹
			fileBackup = new File(filePath + "//shroad//"+"shroad.dat");
			
			restoreSection(spf,fileBackup);
			
			// A missing backup file makes restoreSection do nothing, yet true is still returned;
			// only an exception gives false.
			res=true;
		} catch (Exception e) {
		}

		return res;
	}

	private static void backupSection(SharedPreferences spf,File fileBackup, String section)throws Exception {
		
		List<String> keyList=new ArrayList<String>();
		// Three numbered slots each for start, mid and end points plus a notice road give 30 keys
		// per section, so a full backup holds 60 lines.
		for(int i=1;i<=3;i++){
			keyList.add("SETUP_ROADSECTION_NAME_"+section+"_start"+i);  //起点
			keyList.add("SETUP_ROADKEY_NAME_"+section+"_start"+i);
			keyList.add("SETUP_ROADKEY_CODE_"+section+"_start"+i);
			keyList.add("SETUP_ROADSECTION_NAME_"+section+"_mid"+i);    //途经点
			keyList.add("SETUP_ROADKEY_NAME_"+section+"_mid"+i);
			keyList.add("SETUP_ROADKEY_CODE_"+section+"_mid"+i);
			keyList.add("SETUP_ROADSECTION_NAME_"+section+"_end"+i);    //终点
			keyList.add("SETUP_ROADKEY_NAME_"+section+"_end"+i);
			keyList.add("SETUP_ROADKEY_CODE_"+section+"_end"+i);
			keyList.add("SETUP_ROADKEY_CODE_"+section+"_noticeroad"+i);
		}
		
		for(String key:keyList){
			// Unset keys are written with an empty value, so every key appears in the file.
			String value=spf.getString(key, "");
			FileUtil.appendToFile(fileBackup, key+"="+value+"\r\n");
		}
	}
	
	private static void restoreSection(SharedPreferences spf,File fileBackup)throws Exception{
		String encoding = "UTF-8";
		if (fileBackup.isFile() && fileBackup.exists()) { // 判断文件是否存在
			InputStreamReader read = new InputStreamReader(
					new FileInputStream(fileBackup), encoding);// 考虑到编码格式
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			
			SharedPreferences.Editor editor = spf.edit();
			while ((lineTxt = bufferedReader.readLine()) != null) {
				String name=StringUtils.before(lineTxt, "=");
				String value=StringUtils.after(lineTxt, "=");
				// Lines with an empty name are skipped; each value is put back as a string.
				if(!StringUtils.isEmpty(name))editor.putString(name, value);
			}
			read.close();
			// The single commit after the loop applies all restored entries together.
			editor.commit();
		}
		
	}
}
