/*
 * Activity shown as a menu of three choices. Each click returns RESULT_OK with an EmailState extra
 * ("0", "1" or "100") and Refresh "true", then finishes. A touch that reaches the activity's own
 * onTouchEvent returns the same result with an empty EmailState.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import yys.dlpp.R;

public class EmailMenuRightDialog extends Activity {
	private LinearLayout menu_wd;
	private LinearLayout menu_yd;
	private LinearLayout menu_qb; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.email_menu_right_dialog);
		// Must run after setContentView, because the views are looked up in that layout, and
		// before the listeners below are attached to them.
		initMenu();
		
		menu_wd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmailMenuRightDialogExit("0");
			}
		});
		menu_yd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EmailMenuRightDialogExit("1");
			}
		});
		menu_qb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EmailMenuRightDialogExit("100");
			}
		});
		
	}


	private void initMenu() {
		menu_wd = (LinearLayout)findViewById(R.id.email_menu_layout_wd);
		menu_yd = (LinearLayout)findViewById(R.id.email_menu_layout_yd);
		menu_qb = (LinearLayout)findViewById(R.id.email_menu_layout_qb);
	}
	
	/**
	 * The caller reads EmailState to learn which choice was made.
	 */
	public void EmailMenuRightDialogExit(String _strMenuState){
		Intent intent = new Intent();
		intent.putExtra("EmailState", _strMenuState);
		intent.putExtra("Refresh", "true");
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
			Intent intent = new Intent();
			intent.putExtra("EmailState", "");
			intent.putExtra("Refresh", "true");
			setResult(RESULT_OK, intent);
			this.finish();
	        // Returning true marks the touch as consumed after the activity has already been
	        // finished.
	        return true;
	    }
	 

}
