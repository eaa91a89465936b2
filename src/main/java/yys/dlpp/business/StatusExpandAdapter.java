/*
 * Adapter that presents OneStatusEntity groups and their TwoStatusEntity children to an expandable
 * list. Group and child ids are plain positions, so they are not stable. Each child view shows a
 * done or to-do icon from isfinished. When a record ID can be parsed from completeTime, a click
 * opens TimeLineDamageDetail for it.
 */
package yys.dlpp.business;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import yys.dlpp.R;

/**
 * 病害状态时间轴：分组为 OneStatusEntity，子项为其 TwoStatusEntity。
 * 子项的 completeTime 为 "状态码:记录ID "，有记录ID的子项点击后打开该状态的详细信息
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<OneStatusEntity> oneList;

	public StatusExpandAdapter(Context context, List<OneStatusEntity> oneList) {
		this.context = context;
		this.oneList = oneList;
	}

	@Override
	public int getGroupCount() {
		return oneList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return oneList.get(groupPosition).getTwoList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return oneList.get(groupPosition).getTwoList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled: a new view is inflated only when no convertView is offered.
			convertView = LayoutInflater.from(context).inflate(R.layout.statusexpand_group, null);
		}
		((TextView) convertView.findViewById(R.id.txt_status_group)).setText(oneList.get(groupPosition)
				.getStatusName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.statusexpand_child, null);
		}
		TwoStatusEntity two = (TwoStatusEntity) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.txt_status_child)).setText(two.getStatusName());
		((ImageView) convertView.findViewById(R.id.img_status_child))
				.setImageResource(two.isIsfinished() ? R.drawable.timeline_done : R.drawable.timeline_todo);

		// "暂无" 及没有记录ID的状态不可点击
		String ls_time = two.getCompleteTime();
		// Takes the text after the first colon, trimmed. "3:{ab12} " gives "{ab12}", while "暂无"
		// (no colon) or "3:" gives an empty ID.
		final String ls_ID = ls_time.indexOf(":") > -1 ? ls_time.substring(ls_time.indexOf(":") + 1).trim() : "";
		if (ls_ID.equals("")) {
			// The view may be recycled from a clickable row and would otherwise keep that row's
			// old target.
			convertView.setOnClickListener(null);
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ID is captured at each bind, so each click opens the record of the row
					// currently shown.
					Intent intent = new Intent(context, TimeLineDamageDetail.class);
					intent.putExtra("DamageID", ls_ID);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
