/*
 * Shows a set of status tabs in a ViewPager: a ColumnItemVeiw menu at the top lists the statuses,
 * and each page is a layout filled by MainProcess for its status. When ProApplication.g_DamType is
 * "4", the second and fourth statuses are left out of the tab list and both page lists, which
 * keeps positions aligned across liveList, views and advs. Selecting a page moves the menu cursor
 * and refills that page, and a result with Refresh set to "true" refills the last selected page.
 */
package yys.dlpp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import louis.fangwangyi.view.ColumnItemVeiw;
import louis.fangwangyi.view.LiveStruct;

import yys.dlpp.R;
import yys.dlpp.business.MainProcess;

public class ViewPageActivity extends Activity implements
		ColumnItemVeiw.OnItemSelectedListener {

	public static final int HTTP_REQUEST_SUCCESS = -1;
	public static final int HTTP_REQUEST_ERROR = 0;
	private ViewPageActivity ActivityViewPage;
	private ViewPager vpViewPager = null;
	/**
	 * This is the list handed to the adapter (the same list object); advs keeps the inflated
	 * layouts that setView refills.
	 */
	private List<View> views = null;
	/**
	 * originalIndex counts how far onPageSelected has scrolled the menu; lastIndex is the most
	 * recently selected page.
	 */
	private int originalIndex = 0;
	private int lastIndex = 0;
	private List<View> advs = new ArrayList<View>();
	private ColumnItemVeiw horiItemMenu = null;
	private List<LiveStruct> liveList = new ArrayList<LiveStruct>();
	private MyOnPageChangeListener g_PageObject;
	private int currPos = 0;
	MainProcess mainPro;
	/**
	 * Tab width in pixels, recomputed in onCreate as the screen width divided by the tab count.
	 */
	int gi_cellWidth=135;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mainviewpage);
		ActivityViewPage = this;
		horiItemMenu = (ColumnItemVeiw) findViewById(R.id.horiItemMenu);
		liveList.add(new LiveStruct("0", "待审核"));
		if(!ProApplication.g_DamType.equals("4"))
		  liveList.add(new LiveStruct("1", "有 效"));
		liveList.add(new LiveStruct("2", "无 效"));
		if(!ProApplication.g_DamType.equals("4"))
		liveList.add(new LiveStruct("3", "申 诉"));
		
		// 获取当前屏幕的宽度
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int windowWidth = metric.widthPixels; // 窗口宽度
				//按菜单个数平分屏幕宽度
				gi_cellWidth=windowWidth/liveList.size();
				// With only two tabs, the cursor image's left padding is increased by 145 pixels.
				if(liveList.size()<=2){
					 ImageView image = horiItemMenu.cursor;
					int padleft=image.getPaddingLeft();
					padleft=padleft+145;
					image.setPadding(padleft, image.getPaddingTop(), image.getPaddingRight(),
							image.getPaddingBottom());
				}


		views = new ArrayList<View>();
		// 绑定页面布局

	    mainPro = new MainProcess();
		View mainProcessView1 = LayoutInflater.from(this).inflate(
				R.layout.lay1, null);
		View mainProcessView2= LayoutInflater.from(this).inflate(
				R.layout.lay2, null);
		View mainProcessView3= LayoutInflater.from(this).inflate(
				R.layout.lay3, null);
		View mainProcessView4= LayoutInflater.from(this).inflate(
				R.layout.lay4, null);
		
		advs.clear();
		// Only the first page is filled now, with status 0; the other pages are filled by setView
		// when they are selected.
		views.add(mainPro.getMainItemView(mainProcessView1,0,this));
		advs.add(mainProcessView1);
        if(!ProApplication.g_DamType.equals("4")){       
		views.add(mainProcessView2);
		advs.add(mainProcessView2);
        }
		
		views.add(mainProcessView3);
		advs.add(mainProcessView3);
        if(!ProApplication.g_DamType.equals("4")){     
		views.add(mainProcessView4);
		advs.add(mainProcessView4);
        }

		vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(views));
		g_PageObject = new MyOnPageChangeListener();
		vpViewPager.setOnPageChangeListener(g_PageObject);

		// 初始化顶部菜单
		if(liveList.size()>0)
		{
			horiItemMenu.initSet(gi_cellWidth);
			horiItemMenu.setMenus(liveList);
			horiItemMenu.setOnItemSelectedListener(this);
			horiItemMenu.setCurrentPos(currPos);
			horiItemMenu.setViewPager(vpViewPager);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		String ls_msg;
		try {

			switch (requestCode) {
			case 1:
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					ls_msg = bundle.getString("Refresh");
					// Only requestCode 1 with a Refresh value of "true" refills the page; a
					// missing Refresh value throws and is ignored by the empty catch.
					if (ls_msg.equals("true"))						
					g_PageObject.setView(lastIndex);
				}

				break;

			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onItemSelected(View paramView, LiveStruct paramChannel,
			int paramInt) {
	}

	/***
	 * ViewPage 适配器
	 * 
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * ViewPage个数
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 销毁一个View
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));

		}

		/**
		 * 生成View
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

		/**
		 * 根据下标获取views里的区域
		 * 
		 * @param position
		 * @return
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0:当前页面索引
			// arg1:当前页面偏移的百分比
			// arg2: 当前页面偏移的像素位置
		}

		/**
		 * 页面切换时滚动顶部菜单并刷新当前页数据
		 */
		@Override
		public void onPageSelected(int arg0) {
			// With four tabs, the first condition holds only when moving forward onto page 2, and
			// the second only when moving back onto page 0 or 1 after a forward scroll. With two
			// tabs neither can hold.
			if (arg0 >=2 && arg0 < liveList.size()-1 && lastIndex < arg0) {
					horiItemMenu.horizontalScrollView.smoothScrollTo(
							originalIndex * gi_cellWidth, (arg0 - 1)
									* gi_cellWidth);
					originalIndex++;
			} else if (originalIndex > 0 && arg0<liveList.size()-2 && lastIndex > arg0) {
					originalIndex--;
					horiItemMenu.horizontalScrollView.smoothScrollTo(
							(originalIndex - 1) * gi_cellWidth, (arg0 + 1)
									* gi_cellWidth);
			}

			// The page count equals the tab count, so this holds for every page the pager reports.
			if (arg0 < liveList.size()) {
				horiItemMenu.setCurrentPos(arg0);
				lastIndex = arg0;
				setView(lastIndex);		
			}
		}
		/**
		 * 根据对象和索引设置当前view的数据
		 * @param position  
		 */
		public void setView(int position){
			// Replaces the entry at position in the shared views list with the result of filling
			// advs.get(position) for that tab's status id; for example, with g_DamType "4",
			// position 1 uses id "2".
			views.remove(position);
			views.add(position,mainPro.getMainItemView(advs.get(position),Integer.parseInt(liveList.get(position).id),ActivityViewPage));		
		}
		

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

}
