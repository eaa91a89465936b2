/*
 * Hosts a three-tab bottom bar and embeds the selected child activity's window in a frame
 * container through the ActivityGroup local activity manager. Each tab's click handler gives its
 * own icon and label the selected drawable and blue text, resets the other two tabs to their
 * unselected look, then calls AddSwitchesView. The user tab first checks the login state and opens
 * the login screen instead when the user is not logged in. The home tab is embedded at startup,
 * and a shared Timer supports the press-back-twice-to-exit rule until onDestroy cancels it.
 */
package yys.dlpp.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import louis.fangwangyi.view.ColumnItemVeiw.OnItemSelectedListener;
import louis.fangwangyi.view.LiveStruct;

import yys.dlpp.R;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.PPUserMain;
import yys.dlpp.business.PPUserMainInspector;

public class MainActivity extends ActivityGroup implements
		OnItemSelectedListener {
	// 定时器
	private Timer timer = null;
	/**
	 * Pending task that clears isExit once the exit window after the first back press has passed.
	 */
	private TimerTask timeTask = null;
	/**
	 * True during the 2000 ms after a first back press; a second press while it is true finishes
	 * the activity.
	 */
	private boolean isExit = false;
	ProApplication app;
	private View[] View_Map = new View[5];
	private FrameLayout container = null;
	private ImageView g_hisimgH = null;
	private ImageView g_hisimgL = null;

	private RelativeLayout g_fra_dlpp;
	private RelativeLayout g_fra_my;
	private RelativeLayout g_fra_more;
	private ImageView g_img_dlpp;
	private ImageView g_img_my;
	private ImageView g_img_more;
	private TextView g_txt_dlpp;
	private TextView g_txt_my;
	private TextView g_txt_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Stored in a static ProApplication field, so this activity's loading spinner is reachable
		// from outside this class.
		ProApplication.g_LoaddingImg = (ProgressBar) findViewById(R.id.top_img_loading);
		
		// One timer is created per activity and reused for every back press.
		timer = new Timer();
		container = (FrameLayout) findViewById(R.id.containerBody);
		app = (ProApplication) this.getApplication();

		g_fra_dlpp = (RelativeLayout) findViewById(R.id.fra_dlpp);
		g_img_dlpp = (ImageView) findViewById(R.id.img_dlpp);
		g_txt_dlpp = (TextView) findViewById(R.id.txt_dlpp);
		g_fra_dlpp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				g_img_dlpp.setImageResource(R.drawable.a02);
				g_txt_dlpp.setTextColor(Color.BLUE);
				
				g_img_my.setImageResource(R.drawable.b01);
				g_txt_my.setTextColor(Color.BLACK);
				
				g_img_more.setImageResource(R.drawable.c01);
				g_txt_more.setTextColor(Color.BLACK);
				AddSwitchesView(GatherMainMap.class, "Module_Home", 1);
			}
		});

		g_fra_my = (RelativeLayout) findViewById(R.id.fra_my);
		g_img_my = (ImageView) findViewById(R.id.img_my);
		g_txt_my = (TextView) findViewById(R.id.txt_my);
		g_fra_my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the user is not logged in, the tab highlight stays unchanged and only the
				// login screen is opened.
				boolean state = ProApplication
						.CheckUserLoginState(MainActivity.this);

				if (state == true) {
					g_img_my.setImageResource(R.drawable.b02);
					g_txt_my.setTextColor(Color.BLUE);
					
					g_img_dlpp.setImageResource(R.drawable.a01);
					g_txt_dlpp.setTextColor(Color.BLACK);
					
					g_img_more.setImageResource(R.drawable.c01);
					g_txt_more.setTextColor(Color.BLACK);
					// Inspector users get PPUserMainInspector and everyone else gets PPUserMain,
					// both under the same local id "Module_User".
					if (ProApplication.getInspector()) {
						AddSwitchesView(PPUserMainInspector.class,
								"Module_User", 2);
					} else {
						AddSwitchesView(PPUserMain.class, "Module_User", 2);
					}
				} else {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					// Tags the login request with Type "tab6" in the extras bundle.
					bundle.putString("Type", "tab6");
					resultIntent.putExtras(bundle);
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					resultIntent.setClass(MainActivity.this, PPLogin.class);
					startActivity(resultIntent);
				}

			}
		});

		g_fra_more = (RelativeLayout) findViewById(R.id.fra_more);
		g_img_more = (ImageView) findViewById(R.id.img_more);
		g_txt_more = (TextView) findViewById(R.id.txt_more);
		g_fra_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				g_img_more.setImageResource(R.drawable.c02);
				g_txt_more.setTextColor(Color.BLUE);
				
				g_img_dlpp.setImageResource(R.drawable.a01);
				g_txt_dlpp.setTextColor(Color.BLACK);
				
				g_img_my.setImageResource(R.drawable.b01);
				g_txt_my.setTextColor(Color.BLACK);
				AddSwitchesView(MoreItemsActivity.class, "Module_More", 3);
			}
		});
		// Home is embedded at startup without changing any tab icon or label.
		AddSwitchesView(GatherMainMap.class, "Module_Home", 1);

	}

	/**
	 * Swaps the embedded screen: it clears the container, starts or reuses the child activity
	 * registered under the _ViewName id, and adds that child's decor view.
	 */
	public void AddSwitchesView(Class _context, String _ViewName, int _ViewNum) {

		// Without this, each tab switch would stack another window on top of the previous one in
		// the frame.
		container.removeAllViews();

		View View_Module = getLocalActivityManager()
				.startActivity(_ViewName,
						new Intent(MainActivity.this, _context)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// The decor view belongs to the child activity's window, and the container now displays
		// it.
		container.addView(View_Module);
	}

	private void ImageVisibility(ImageView _imgH, ImageView _imgL) {
		try {
			if (!g_hisimgH.equals(null) && !g_hisimgH.equals("")) {
				g_hisimgH.setVisibility(View.VISIBLE);
				g_hisimgL.setVisibility(View.INVISIBLE);
			}
			_imgH.setVisibility(View.INVISIBLE);
			_imgL.setVisibility(View.VISIBLE);
			g_hisimgH = _imgH;
			g_hisimgL = _imgL;
		} catch (Exception e) {
			_imgH.setVisibility(View.INVISIBLE);
			_imgL.setVisibility(View.VISIBLE);
			g_hisimgH = _imgH;
			g_hisimgL = _imgL;
		}
	}

	@Override
	public void onItemSelected(View paramView, LiveStruct paramChannel, int pos) {

	}

	/**
	 * Double-press exit: for example, presses at 0 ms and 1500 ms finish the activity, while a
	 * second press at 2500 ms only shows the toast again and restarts the window.
	 */
	public void onBackPressed() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			timeTask = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			// The task runs on the Timer's background thread, so isExit is reset off the UI
			// thread.
			timer.schedule(timeTask, 2000);
		} else {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling drops any pending reset task and ends the timer thread.
			timer.cancel();
		}
		super.onDestroy();
	}
}
