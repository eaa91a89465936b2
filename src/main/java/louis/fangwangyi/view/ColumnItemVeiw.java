/*
 * Builds a horizontally scrolling menu bar: setMenus adds one fixed-size TextView per LiveStruct
 * to the inflated container, tags each with its position and generated id, and styles the current
 * one as selected. Tapping a different item runs setCurrentPos, which slides the cursor image and
 * restyles the old and new items, then informs the listener and turns the attached ViewPager to
 * the same index. Only the two-argument constructor inflates the layout, so setMenus and
 * setCurrentPos depend on it.
 */
package louis.fangwangyi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import yys.dlpp.R;

public class ColumnItemVeiw extends FrameLayout {
	/**
	 * Shared size for every menu item, built in setMenus from ITEM_WIDTH and a fixed height of 80
	 * px.
	 */
	LinearLayout.LayoutParams lp;
	// 当前选中项的位置，默认为1
	int CURRENT_POS = 1;
	// view容器
	public LinearLayout container;
	// 各个按钮ID的映射
	HashMap<Integer, Integer> posViewIdMap = new HashMap<Integer, Integer>();
	// 各个按钮的宽度
	int ITEM_WIDTH = 150;
	// 指示的位图view
	public ImageView cursor = null;
	// 菜单List
	List<LiveStruct> menuList;
	// 移动指示样式
	private int offset;// 动画图片偏移量
	/**
	 * Holds the cursor's last x offset in pixels, used as the start point of the next slide
	 * animation.
	 */
	private int originalIndex = 0;
	private Context mContext = null;
	private Animation animation = null;// 动画类
	// 菜单栏
	public HorizontalScrollView horizontalScrollView = null;
	// Item选择事件
	OnItemSelectedListener onItemSelectedListener;
	// ViewPager
	public ViewPager vpViewPager = null;

	public ColumnItemVeiw(Context context) {
		super(context);
		this.mContext = context;
	}

	public ColumnItemVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The lookups below need this inflated layout; the other constructors skip it, leaving
		// container, cursor and horizontalScrollView null.
		LayoutInflater.from(context).inflate(R.layout.column_item_view, this);
		container = (LinearLayout) this.findViewById(R.id.container);
		this.cursor = (ImageView) findViewById(R.id.ivCursor);// 动画图片
		horizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.horizontalScrollView);
		this.horizontalScrollView
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On a drag every menu item is made visible again; returning false in
						// every case lets the scroll view still handle the touch and scroll.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							for (int i = 0; i < container.getChildCount(); i++) {

								container.getChildAt(i).setVisibility(View.VISIBLE);

							}
							return false;
						}
						return false;
					}
				});
	}

	public ColumnItemVeiw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public void setViewPager(ViewPager vpViewPager) {
		this.vpViewPager = vpViewPager;
	}

	@SuppressWarnings("deprecation")
	public void initCursor(int tagNum) {
		this.cursor = (ImageView) findViewById(R.id.ivCursor);// 动画图片
		Matrix matrix = new Matrix();
		 // Fixed 5 px starting offset for the cursor image.
		 offset =5;
		matrix.setTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画的初始位置

	}

	/**
	 * Must run before setMenus, since the item width is read only when the shared layout params
	 * are built there.
	 */
	public void initSet(int ITEM_WIDTH) {
		this.ITEM_WIDTH = ITEM_WIDTH;
	}

	/*
	 * 设置要显示的菜单文字
	 */
	public void setMenus(List<LiveStruct> menuList) {
		this.menuList = menuList;
		lp = new LinearLayout.LayoutParams(ITEM_WIDTH, 80);
		for (int i = 0; i < this.menuList.size(); i++) {
			TextView tv = new TextView(mContext);
			tv.setText(this.menuList.get(i).catName);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine(true);
			// Ids are 1000 plus the position, so item 3 gets 1003; posViewIdMap keeps this link so
			// setCurrentPos can find the views again.
			int tvId = 1000 + i;
			this.posViewIdMap.put(i, tvId);
			tv.setId(tvId);
			tv.setTag(new LiveStructWraper(i, tvId, this.menuList.get(i)));
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag carries position and data; tapping the item already selected does
					// nothing. The listener is called without a null check, so it must be set
					// before the first tap that changes the selection.
					LiveStructWraper csw = (LiveStructWraper) v.getTag();
					if (csw.getPos() != CURRENT_POS) {
						setCurrentPos(csw.getPos());
						onItemSelectedListener.onItemSelected(v,
								csw.getCs(), CURRENT_POS);
						if (vpViewPager != null) {
							// The pager's page index is taken to equal the menu position.
							vpViewPager.setCurrentItem(csw.getPos());
						}
					}
				}
			});
			// With CURRENT_POS at its default of 1, the second item starts highlighted.
			if (i == CURRENT_POS) {
				this.setSelectViewStyle(tv, true);
			} else {
				this.setSelectViewStyle(tv, false);
			}

			container.addView(tv, this.lp);
		}
		initCursor(menuList.size());
	}

	/**
	 * Applies the selected or normal look to one item; setMenus uses it for each new item and
	 * setCurrentPos for the old and new selection.
	 */
	private void setSelectViewStyle(TextView tv, boolean isSelected) {
		if (isSelected) {
			tv.setBackgroundColor(Color.rgb(255, 255, 255));
			tv.setTextColor(Color.rgb(0, 0, 0));
		} else {
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.rgb(0, 0, 0));
		}
	}

	public void setCurrentPos(int currentPos) {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();  
		// The cursor step is the screen width split evenly by item count, not ITEM_WIDTH: on a
		// 1080 px screen with 4 items it is 270, so after the cursor last moved to position 1,
		// moving to 2 slides from 270 to 540. menuList must be non-empty, since its size is the
		// divisor.
		int what=width/menuList.size();
		animation = new TranslateAnimation(originalIndex,what*currentPos, 0, 0);
		// Keeps the cursor at its end position after the 300 ms slide; the next animation starts
		// from the originalIndex saved below.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
		originalIndex = (what)* currentPos;

		// 改变旧CURRENT_POS的状态
		if (this.posViewIdMap.containsKey(CURRENT_POS)) {
			this.setSelectViewStyle(((TextView) container.findViewById(this.posViewIdMap.get(CURRENT_POS))),
					false);
		}
		// 改变新CURRENT_POS
		this.setSelectViewStyle(((TextView) container.findViewById(this.posViewIdMap.get(currentPos))),
				true);
		CURRENT_POS = currentPos;
	}

	/**
	 * Callback for a tap that changes the selection, given the tapped view, its LiveStruct and its
	 * new position.
	 */
	public static interface OnItemSelectedListener {
		public void onItemSelected(View view, LiveStruct cs, int pos);
	}

	/**
	 * Tag attached to each menu TextView, linking it back to its position, generated id and menu
	 * entry.
	 */
	private class LiveStructWraper {
		int pos;
		int viewID;
		LiveStruct cs;

		public int getViewID() {
			return viewID;
		}

		public void setViewID(int viewID) {
			this.viewID = viewID;
		}

		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public LiveStruct getCs() {
			return cs;
		}

		public void setCs(LiveStruct cs) {
			this.cs = cs;
		}

		public LiveStructWraper(int pos, int viewID, LiveStruct cs) {
			this.pos = pos;
			this.viewID = viewID;
			this.cs = cs;
		}
	}
}
