/*
 * Shows six portrait images and returns the user's choice to the calling activity. Tapping a
 * portrait fades it in, stores the matching drawable id in img_ID and immediately ends the
 * activity with RESULT_OK, extra "Refresh" set to "true" and extra "imgID" set to that id. A touch
 * that no portrait consumes ends the activity with "Refresh" set to "false".
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import yys.dlpp.R;

public class PPUserChooseHead extends Activity {
	//声明一个ImageView变量来存放ImageView控件
	private ImageView img_user_head1;
	private ImageView img_user_head2;
	private ImageView img_user_head3;
	private ImageView img_user_head4;
	private ImageView img_user_head5;
	private ImageView img_user_head6;
	
	/**
	 * Drawable id of the chosen portrait; it stays 0 until a click handler assigns it, which each
	 * handler does before calling setUserHead.
	 */
	private int        img_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_userchoose_head);
		// 1.获取所有控件
		init();
        // 2.给所有控件加上事件触发
		// 给img_user_head1加上事件触发
		img_user_head1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head1);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n01;
				// Sends the result and finishes at once, so the fade started just above runs while
				// the activity is closing.
				setUserHead("true");
			}
		});
		
		// 给img_user_head2加上事件触发
		img_user_head2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head2);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n02;
				setUserHead("true");
			}
		});
		
		// 给img_user_head3加上事件触发
		img_user_head3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head3);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n03;
				setUserHead("true");
			}
		});
		
		// 给img_user_head4加上事件触发
		img_user_head4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head4);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n04;
				setUserHead("true");
			}
		});
		
		// 给img_user_head5加上事件触发
		img_user_head5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head5);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n05;
				setUserHead("true");
			}
		});
		
		// 给img_user_head6加上事件触发
		img_user_head6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paView) {
				// 动画效果
				setImageViewJB(img_user_head6);
				// 退出指定窗口，返回上个界面，并携带上面选中的头像ID
				img_ID = R.drawable.user_portrait_n06;
				setUserHead("true");
			}
		});
	}

	/**
	 * @Description 获取控件元素
	 */
	private void init() {
		// 获取对应控件
		img_user_head1   = (ImageView) findViewById(R.id.img_user_head1);
		img_user_head2   = (ImageView) findViewById(R.id.img_user_head2);
		img_user_head3   = (ImageView) findViewById(R.id.img_user_head3);
		img_user_head4   = (ImageView) findViewById(R.id.img_user_head4);
		img_user_head5   = (ImageView) findViewById(R.id.img_user_head5);
		img_user_head6   = (ImageView) findViewById(R.id.img_user_head6);
	}
	
	/**
	 * @Description 携带返回值返回上个界面
	 * @param _IsTrue
	 */
	private void setUserHead(String _IsTrue) {
		// The flag travels as the String "true" or "false", not a boolean, so the caller must
		// compare strings.
		Intent intent = new Intent(); 
		intent.putExtra("Refresh", _IsTrue);
		intent.putExtra("imgID", img_ID);
		setResult(RESULT_OK, intent); 
		finish();
	}
	/**
	 * @Description 设置渐变动画
	 * @param _ImageView 
	 */
	public static void setImageViewJB(ImageView _ImageView) {
		// The view goes from 20% opacity to fully opaque over 600 ms; the method uses no activity
		// state, which is why it can be static.
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);    
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity only receives touches that no child view handled, such as taps on blank
		// space. img_ID keeps whatever it holds, 0 if nothing was chosen. Returning true consumes
		// the event.
		setUserHead("false");
		return true;  
	}
}
