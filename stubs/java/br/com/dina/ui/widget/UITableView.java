// Stand-in for the UITableView library's widget: a vertical list that builds one row per added BasicItem on commit()
// (icon, title, subtitle, end icon); a click on a clickable row calls ClickListener.onClick(index), index counting
// the items in the order they were added.
package br.com.dina.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;

public class UITableView extends LinearLayout {
	public interface ClickListener {
		void onClick(int index);
	}

	private final List<BasicItem> items = new ArrayList<BasicItem>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 1;
			addView(row(items.get(i), i), params);
		}
	}

	private LinearLayout row(BasicItem item, final int index) {
		Context context = getContext();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundColor(Color.WHITE);
		if (item.getDrawable() != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.getDrawable());
			icon.setPadding(0, 0, padding, 0);
			row.addView(icon);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		title.setTextSize(17);
		texts.addView(title);
		if (item.getSubtitle() != null && item.getSubtitle().length() > 0) {
			TextView subtitle = new TextView(context);
			subtitle.setText(item.getSubtitle());
			subtitle.setTextColor(Color.GRAY);
			subtitle.setTextSize(13);
			texts.addView(subtitle);
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (item.getEndDrawable() != 0) {
			ImageView end = new ImageView(context);
			end.setImageResource(item.getEndDrawable());
			row.addView(end);
		}
		if (item.isClickable()) {
			row.setOnClickListener(v -> {
				if (clickListener != null) {
					clickListener.onClick(index);
				}
			});
		}
		return row;
	}
}
