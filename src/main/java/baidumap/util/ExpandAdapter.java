/*
 * Feeds an expandable list of offline-map cities. Each group is a map of city fields ("cityName",
 * "alpha", "size", "cityID"), and its children are search records from the same index of the
 * children list. getGroupView shows an index-letter header only where a group's alpha differs from
 * the one before it. For a group with no children, it asks the offline map for update info and
 * appends a coloured status label from getDownloadStatus. getChildView shows the name, a formatted
 * size and an icon based on that same update info, and both view methods reuse recycled rows
 * through holders kept in the view tag.
 */
package baidumap.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yys.dlpp.R;

public class ExpandAdapter extends BaseExpandableListAdapter{

	private Context mContext = null;
	private MKOfflineMap mOffllne;
	private LayoutInflater mInflater = null;	//布局填充器
	/**
	 * Indexed in step with mgroups; an entry may be null, and getChildrenCount counts that as zero
	 * children.
	 */
	private List<ArrayList<MKOLSearchRecord>> mchildren = null;
	private List<Map<String,Object>> mgroups = null;
	/**
	 * The lists are kept by reference, so the adapter reads whatever the caller later puts in
	 * them.
	 */
	public ExpandAdapter(Context ctx, MKOfflineMap Offline, List<Map<String, Object>> cities,
			List<ArrayList<MKOLSearchRecord>> children) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mchildren = children;
		mgroups = cities;
		mOffllne = Offline;
	}
	@Override
	public int getGroupCount() {
		return mgroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		//children就是装载每组数据的list,直接返回其长度即可
		int count = 0;
		// A null entry yields zero, which makes getGroupView draw the group as a downloadable row
		// instead of an expandable one.
		if(mchildren.get(groupPosition)!=null)
		{
			count = mchildren.get(groupPosition).size();
		}
		return count;
	}

	@Override
	public Map<String,Object> getGroup(int groupPosition) {
		
		return mgroups.get(groupPosition);
	}

	@Override
	public MKOLSearchRecord getChild(int groupPosition, int childPosition) {
		return mchildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as IDs, which is why hasStableIds returns false.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;  
		// A recycled row already carries its holder in the tag, so findViewById runs only once per
		// inflated row.
		if(convertView == null) { 
			convertView = mInflater.inflate(R.layout.group_item_layout, null);  
			holder = new GroupViewHolder(convertView);                 
			convertView.setTag(holder);    
		} 
		else 
		{  
			holder = (GroupViewHolder) convertView.getTag();  
		}
		Map<String,Object> item = mgroups.get(groupPosition);
		holder.name.setText(item.get("cityName").toString());
		String currentAlpha = item.get("alpha").toString();
		String preAlpha;
		// Group 0 is compared against " ", so it always shows its letter; for alphas A, A, B the
		// header appears on groups 0 and 2 only.
		if (groupPosition - 1 >= 0) {
			preAlpha = mgroups.get(groupPosition-1).get("alpha").toString();
		}
		else 
		{
			preAlpha = " ";
		}
		// 判断显示
		if (!preAlpha.equals(currentAlpha)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentAlpha);
		}
		else 
		{
			holder.alpha.setVisibility(View.GONE);
		}
		// The builder starts as the plain name in black and is replaced below only when the city
		// has update info.
		String ls_cityName = item.get("cityName").toString();;
		SpannableStringBuilder builder = new SpannableStringBuilder(ls_cityName);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
		builder.setSpan(blackSpan, 0, ls_cityName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A group with children shows the expand icon and hides the size text.
		if(getChildrenCount(groupPosition) > 0)
		{
			holder.number.setVisibility(View.GONE);
			holder.downloadImg.setImageResource(R.drawable.expand);
		}
		else{
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(item.get("size").toString());					// 文件大小
			holder.downloadImg.setImageResource(R.drawable.download);
			// The city ID is stored as an Object and parsed from its string form; a non-numeric
			// value throws NumberFormatException.
			MKOLUpdateElement mkolu = mOffllne.getUpdateInfo(Integer.parseInt(item.get("cityID").toString()));
			if (mkolu != null) {
				holder.downloadImg.setImageResource(R.drawable.download2);
				String ls_downloadStatus = " (" + getDownloadStatus(mkolu.status) + ")";
				// For example, name "X" with status 3 becomes "X (已暂停)": "X" is black, and the
				// suffix is red and size 24.
				builder = new SpannableStringBuilder(ls_cityName + ls_downloadStatus);
				builder.setSpan(blackSpan, 0, ls_cityName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// 设置名字颜色，黑色
				if (mkolu.status == 3 ) {														// 设置后面显示的文件状态颜色，红色
					builder.setSpan(redSpan, ls_cityName.length(), (ls_cityName + ls_downloadStatus).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// 已暂停颜色
				}
				else if (mkolu.status == 4)
				{
					builder.setSpan(new ForegroundColorSpan(Color.BLACK), ls_cityName.length(), (ls_cityName + ls_downloadStatus).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// 已下载颜色
				}
				else {
					builder.setSpan(blueSpan, ls_cityName.length(), (ls_cityName + ls_downloadStatus).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// 设置正在下载颜色	
				}
				// The span covers from the end of the name to the end of the text, so it resizes
				// only the status suffix.
				builder.setSpan(new AbsoluteSizeSpan(24), ls_cityName.length(), (ls_cityName + ls_downloadStatus).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {
				holder.downloadImg.setImageResource(R.drawable.download);
			}
		}
		holder.name.setText(builder);
		return convertView;
	}
	
	/**
	 * Any status outside 0 to 4 falls to the default branch and keeps the initial 已下载 label.
	 */
	public String getDownloadStatus(int status) {
		String returnStatus = "已下载";
		switch (status) {
		case 0:
			returnStatus = "未定义";
			break;
		case 1:
			returnStatus = "正在下载";
			break;
		case 2:
			returnStatus = "等待下载";
			break;
		case 3:
			returnStatus = "已暂停";
			break;
		case 4:
			returnStatus = "已下载";
			break;
		default:
			break;
		}
		return returnStatus;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.child_item_layout, null);
			childViewHolder  = new ChildViewHolder(convertView);
			convertView.setTag(childViewHolder);
		}
		else {
			childViewHolder = (ChildViewHolder)convertView.getTag();
		}
		MKOLSearchRecord MKOsr = getChild(groupPosition, childPosition);
		String mapSize = NewOfflineMapManager.formatDataSize(MKOsr.size);
		childViewHolder.name.setText(MKOsr.cityName);
		childViewHolder.number.setText(mapSize);
		MKOLUpdateElement mkolu = mOffllne.getUpdateInfo(MKOsr.cityID);
		// Only status 4, which getDownloadStatus labels 已下载, gets the download2 icon here, whereas
		// group rows use it whenever any update info exists.
		if ( mkolu != null && mkolu.status == 4) {
			childViewHolder.downloadImg.setImageResource(R.drawable.download2);
		}
		else
		{
			childViewHolder.downloadImg.setImageResource(R.drawable.download);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches the four subviews of a group row so rebinding does not look them up again.
	 */
	private class GroupViewHolder{  
		TextView name;  
		TextView number;  
		ImageView downloadImg;
		TextView alpha;
		public GroupViewHolder(View v)
		{  
			alpha = (TextView) v.findViewById(R.id.cityTitle);  
			name = (TextView) v.findViewById(R.id.cityName);  
			number = (TextView) v.findViewById(R.id.mapSize);  
			downloadImg = (ImageView) v.findViewById(R.id.grantimg);
		}
	}
	
	/**
	 * Caches the three subviews of a child row, filled in once when the row is inflated.
	 */
	private class ChildViewHolder{  
		TextView name;  
		TextView number;
		ImageView downloadImg;
		public ChildViewHolder(View v)
		{  
			name = (TextView) v.findViewById(R.id.childCityName);  
			number = (TextView) v.findViewById(R.id.childMapSize);
			downloadImg = (ImageView) v.findViewById(R.id.childGrantimg);
		}
	}
}
