/*
 * Test screen that shows the SIM serial number over the login layout and prints it to standard
 * output.
 */
package yys.dlpp.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import yys.dlpp.R;
import yys.dlpp.tools.MessageManager;

public class Test1 extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_login);
		
		isCanUseSim();
	}
	
	
	
	/**
	 * Returns true when the serial equals the literal "SIM_STATE_ABSENT", or when anything in the
	 * try block throws, because lb_True starts true; any other serial gives false.
	 */
	public boolean isCanUseSim() {
		   boolean lb_True = true;
		    try {
		        TelephonyManager mgr = (TelephonyManager) this
		                .getSystemService(Context.TELEPHONY_SERVICE);
		        String ls_SimSerialNumber = mgr.getSimSerialNumber();
		        MessageManager.showMsg(this, ls_SimSerialNumber);
		        System.out.println("ls_SimSerialNumber=="+ls_SimSerialNumber);
		       if( "SIM_STATE_ABSENT".equals(ls_SimSerialNumber))
		       {
		    	   lb_True = true;
		       }else{
		    	   lb_True = false;
		       }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return lb_True;
		}
}
