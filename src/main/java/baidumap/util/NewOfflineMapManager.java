/*
 * Manages Baidu offline map packages in an Activity: it lists downloadable cities in an expandable
 * list, filters them by typed name, and shows the locally held packages with view, download, pause
 * and delete actions. onCreate makes sure the shared BMapManager exists, then creates a MapView
 * only to get the controller that MKOfflineMap.init needs. It fills the city data in initData
 * before ini wires the list. The SDK reports progress through onGetOfflineMapState, which calls
 * updateView to reload localMapList; LocalMapAdapter reads that field directly. Two buttons switch
 * between the city-list layout and the local-map layout.
 */
package baidumap.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yys.dlpp.R;
import yys.dlpp.business.ShowOfflineMapActivity;
import yys.dlpp.main.ProApplication;

public class NewOfflineMapManager extends Activity implements MKOfflineMapListener{

	private EditText cityNameView;
	private MapView mMapView = null;
	private MKOfflineMap mOffline = null;
	private MapController mMapController = null;
	/**
	 * Replaced as a whole on each refresh and never left null after initData, because
	 * LocalMapAdapter.getCount calls size() on it.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;
	private ExpandableListView exlistView;
	/**
	 * Holds only the national records from getOfflineCityList, each map also keeping its child
	 * list under "children"; it is the only list the name search scans, so hot cities are not
	 * searched on their own.
	 */
	private List<Map<String, Object>> allCities;
	private List<Map<String, Object>> groupList;
	private List<ArrayList<MKOLSearchRecord>> childList;
	/**
	 * initData points these at the same list objects as groupList and childList, so clearing the
	 * search box brings back the unfiltered lists.
	 */
	private List<Map<String, Object>> oldGroupList;
	private List<ArrayList<MKOLSearchRecord>> oldChildList;
	private Button clButton,localButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProApplication app = (ProApplication) this.getApplication();
		// The map manager must exist and be initialised before MapView and MKOfflineMap are
		// created; an existing application-wide instance is reused.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new ProApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_offline1);
		// This MapView is never placed in the layout; it supplies the controller for
		// MKOfflineMap.init and is resumed and destroyed with the activity.
		mMapView = new MapView(this);
		mMapController = mMapView.getController();
		mOffline = new MKOfflineMap();
		mOffline.init(mMapController, this);
		allCities = new ArrayList<Map<String, Object>>();
		oldGroupList = new ArrayList<Map<String, Object>>();
		oldChildList = new ArrayList<ArrayList<MKOLSearchRecord>>();
		groupList = new ArrayList<Map<String, Object>>();
		childList = new ArrayList<ArrayList<MKOLSearchRecord>>();
		// The order is needed: views are found first, initData fills groupList and the local
		// adapter, and only then can ini decide whether to attach the city adapter.
		initView();
		initData();
		ini();
	}
	private void initView(){
		clButton=(Button)findViewById(R.id.clButton);
		localButton= (Button)findViewById(R.id.localButton);
		cityNameView=(EditText)findViewById(R.id.city);
		exlistView = (ExpandableListView) findViewById(R.id.citylist);
		exlistView.setGroupIndicator(null);
	}
	private void ini(){
		// When no cities were loaded, no listeners are set at all, the search watcher included, so
		// typing in the box has no effect.
		if(groupList.size()>0){
			ExpandableListAdapter adapter = new ExpandAdapter(NewOfflineMapManager.this,
					mOffline, groupList, childList);
			exlistView.setAdapter(adapter);
			exlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					
					// A group with no child cities is downloaded directly and the local tab is
					// shown; returning false still lets the list handle its default expand
					// behaviour.
					if ((childList.get(groupPosition) == null || childList.get(
							groupPosition).size() <= 0)
							&& groupList.get(groupPosition) != null) {
						// cityID is stored as an Integer inside the map, so it is read back
						// through toString and parseInt.
						int cityid = Integer.parseInt(groupList.get(
								groupPosition).get("cityID").toString());
						mOffline.start(cityid);
						clickLocalMapListButton(null);
						// 如果没有子项，说明是不存在子城市，则对其父城市展开的列表项直接进行下载
					}
					return false;
				}
			});
			exlistView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							
							// Tapping a child city starts its download and switches to the local
							// tab, the same as a childless group.
							MKOLSearchRecord MKOLsr = childList.get(groupPosition).get(
									childPosition);
							if (MKOLsr != null) {
								int cityid = MKOLsr.cityID;
								mOffline.start(cityid);
								clickLocalMapListButton(null);
							}
							return false;
						}
					});	
			cityNameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					System.out.println("count:"+count+",s="+s);
					// Empty or whitespace-only text restores the original lists.
					if (s == null || "".equals(s.toString().trim())) {
						groupList = oldGroupList;
						childList = oldChildList;
					} else {
							System.out.println("搜索："+s);
							ArrayList<ArrayList<MKOLSearchRecord>> cList = new ArrayList<ArrayList<MKOLSearchRecord>>();
							ArrayList<Map<String, Object>> gList = new ArrayList<Map<String, Object>>();
							Map<String, Object> map;
							// A national city whose name contains the typed text is added along
							// with its children. Otherwise, the first matching child becomes a
							// group of its own under the national section, with that child's
							// childCities as its children. The break keeps it to at most one
							// promoted child per parent, so text matching two children of one
							// province gives one entry.
							for (int i = 0; i < allCities.size(); i++) {
								map = (HashMap<String, Object>) allCities.get(i);
								if (map.get("cityName").toString().trim().indexOf(""+s) > -1) {
									gList.add(map);
									cList.add((ArrayList<MKOLSearchRecord>) map.get("children"));
								} else {
									ArrayList<MKOLSearchRecord> arrChild = (ArrayList<MKOLSearchRecord>) map.get("children");
									if(arrChild!=null){
										for(int j=0;j<arrChild.size();j++){
											MKOLSearchRecord searchRecord = arrChild.get(j);
											if(searchRecord.cityName.trim().indexOf(""+s) > -1){
												Map<String, Object> map1 = new HashMap<String, Object>();
												map1.put("cityName", searchRecord.cityName);
												map1.put("size", formatDataSize(searchRecord.size));
												map1.put("cityType", searchRecord.cityType);
												map1.put("cityID", searchRecord.cityID);
												map1.put("alpha", "全国");
												gList.add(map1);
												cList.add(searchRecord.childCities);
												break;
											}
										}
									}
								}
							}
						System.out.println("结果："+gList.size());
						groupList = gList;
						childList = cList;
					}
					// The adapter is rebuilt on every change instead of being notified, because
					// groupList and childList may now be new list objects.
					ExpandableListAdapter adapter = new ExpandAdapter(
							NewOfflineMapManager.this, mOffline, groupList, childList);
					exlistView.setAdapter(adapter);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// Starts with the city-list tab marked as active.
		clButton.setBackgroundResource(R.drawable.button_down);
		localButton.setBackgroundResource(R.drawable.button_on);
		
	}
	private void initData(){
		
		Map<String, Object> map;
		// Hot cities get the hot-city label and go into groupList, but they are not added to
		// allCities.
		ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList();
		if (records1 != null) {
			for (MKOLSearchRecord r : records1) {
				map = new HashMap<String, Object>();
				map.put("cityName", r.cityName);
				map.put("size", formatDataSize(r.size));
				map.put("cityType", r.cityType);
				map.put("cityID", r.cityID);
				map.put("alpha", "热门城市");
				groupList.add(map);
				childList.add(r.childCities);
			}
		}
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList();
		if (records2 != null) {
			for (MKOLSearchRecord r : records2) {
				map = new HashMap<String, Object>();
				map.put("cityName", r.cityName);
				map.put("size", formatDataSize(r.size));
				map.put("cityType", r.cityType);
				map.put("cityID", r.cityID);
				map.put("alpha", "全国");
				groupList.add(map);
				childList.add(r.childCities);
				// The same map object sits in both groupList and allCities, so it carries the
				// "children" entry in both places.
				map.put("children", r.childCities);
				allCities.add(map);
			}
		}
		oldGroupList = groupList;
		oldChildList = childList;
		
		
		// 本地地图
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);

		localMapListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Marks the tapped row as selected so that only that row shows its action
						// buttons; invalidating makes every visible row rebind.
						lAdapter.setSelectItem(position);
						lAdapter.notifyDataSetInvalidated();
					}
				});
		
	}
	public void clickCityListButton(View view){
		cityNameView.setVisibility(View.VISIBLE);
		clButton.setBackgroundResource(R.drawable.button_down);
		localButton.setBackgroundResource(R.drawable.button_on);
		// A new adapter is built from the current groupList and childList, so a filtered result is
		// still shown when coming back to this tab.
		ExpandableListAdapter adapter = new ExpandAdapter(NewOfflineMapManager.this,
				mOffline, groupList, childList);
		exlistView.setAdapter(adapter);
		LinearLayout cl= (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout ll = (LinearLayout) findViewById(R.id.localmap_layout);
		ll.setVisibility(View.GONE);
		cl.setVisibility(View.VISIBLE);
	}
	public void clickLocalMapListButton(View view){
		/**
		 * 这里需要给listview重新设置值。
		 */
		updateView();
		cityNameView.setVisibility(View.GONE);
		clButton.setBackgroundResource(R.drawable.button_on);
		localButton.setBackgroundResource(R.drawable.button_down);
		LinearLayout cl= (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout ll = (LinearLayout) findViewById(R.id.localmap_layout);
		ll.setVisibility(View.VISIBLE);
		cl.setVisibility(View.GONE);
	}
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 从SDCard中导入离线地图安装包
	 * 
	 * @param view
	 */
	public void importFromSDCard(View view) {
		// scan returns how many packages it imported; zero leads to a message that the packages
		// may be in the wrong place or already imported.
		int num = mOffline.scan();
		String msg = "";
		if (num == 0) {
			msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
		} else {
			msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	public void updateView() {
		// Fetches a fresh list each time; because the adapter reads this field,
		// notifyDataSetChanged is enough to redraw.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The map view is resumed before the activity's own onResume runs.
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Sizes below 1 MiB are shown as whole kilobytes, truncated; larger ones as megabytes with one
	 * decimal. For example, 524288 gives "512K", 1000 gives "0K", and 3145728 gives "3.0M".
	 */
	public static String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
	// 获取下载状态对应文字介绍
	public String getDownloadStatus(int status) {
		// Any status code not listed in the switch falls back to the downloaded text.
		String returnStatus = "已下载";
		switch (status) {
		case 1:
			returnStatus = "正在下载";
			break;
		case 4:
			returnStatus = "已下载";
			break;
		case 3:
			returnStatus = "已暂停";
			break;
		case 2:
			returnStatus = "等待下载";
			break;
		case 0:
			returnStatus = "未定义";
			break;
		}
		return returnStatus;
	}
	
	/**
	 * 离线地图管理类回调函数
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For type 0, state is used as a city id; the local list is refreshed only if the SDK has
		// update info for that id. Type 6 only logs state as a count.
		switch (type) {
		case 0: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				updateView();
			}
		}
			break;
		case 6:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁离线地图模块
		 */
		mOffline.destroy();
		mMapView.destroy();
		super.onDestroy();
	}
	public class LocalMapAdapter extends BaseAdapter {

		/**
		 * -1 means no row shows its action buttons.
		 */
		private int selectItem = -1;
		public int getSelectItem() {
			return selectItem;
		}
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
			ViewHolder holder;
			if(convertView == null) {
				convertView = View.inflate(NewOfflineMapManager.this,R.layout.offline_localmap_list1, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(e.cityName+"("+formatDataSize(e.serversize)+")");
			// Status 4 is shown without a percentage; every other status has the download ratio
			// appended.
			if (e.status == 4) {
				holder.download.setText(getDownloadStatus(e.status));
			} else {
				holder.download.setText(getDownloadStatus(e.status)+e.ratio + "%");
			}
			if (index == selectItem) {
				holder.linearLocalDo.setVisibility(View.VISIBLE);
			}else{
				holder.linearLocalDo.setVisibility(View.GONE);
			}
			// A final copy of the holder is kept for the click listener; because rows are reused,
			// every listener is set again in each getView so it refers to the current element e.
			ViewHolder holder1 = holder;
			holder.showmap.setText("查看地图");
			holder.showmap.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("x", e.geoPt.getLongitudeE6());
					intent.putExtra("y", e.geoPt.getLatitudeE6());
					intent.setClass(NewOfflineMapManager.this, ShowOfflineMapActivity.class);
					startActivity(intent);
				}
			});
			
			
			// The button text set here decides what the click handler does: status 3 offers start,
			// status 4 offers update (enabled only when e.update is true), and every other status
			// offers pause.
			if (e.status == 3) {
				holder.downloadbtn.setEnabled(true);
				holder.downloadbtn.setText("开始下载");
			} else if (e.status == 4) {
				holder.downloadbtn.setText("下载更新");
				if (!e.update) {
					holder.downloadbtn.setEnabled(false);
				} else {
					// 复用的视图可能仍处于禁用状态
					holder.downloadbtn.setEnabled(true);
				}
			} else {
				holder.downloadbtn.setEnabled(true);
				holder.downloadbtn.setText("暂停下载");
			}
			holder.downloadbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler branches on the button's current text, not on e.status, and
					// changes the text and status label at once without waiting for an SDK
					// callback; the percentage shown is the e.ratio captured at bind time.
					if ("暂停下载".equals(holder1.downloadbtn.getText())) {
						holder1.downloadbtn.setText("开始下载");
						mOffline.pause(e.cityID);
						holder1.download.setText("已暂停" + e.ratio + "%");
					} else if ("开始下载".equals(holder1.downloadbtn.getText())) {
						holder1.downloadbtn.setText("暂停下载");
						mOffline.start(e.cityID);
						holder1.download.setText("正在下载" + e.ratio + "%");
					} else if ("下载更新".equals(holder1.downloadbtn.getText())) {
						holder1.downloadbtn.setText("暂停下载");
						mOffline.start(e.cityID);
						holder1.download.setText("正在下载" + e.ratio + "%");
					}
				}
			});
			holder.delete.setText("删除");
			holder.delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// After the package is removed, the list is reloaded so the row disappears.
					mOffline.remove(e.cityID);
					updateView();
				}
			});
			return convertView;
		}
	}
	/**
	 * Caches the child views of one offline_localmap_list1 row; it is stored as the row's tag so
	 * recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		TextView alpha;
		TextView name;
		TextView download;
		Button showmap, downloadbtn, delete;
		ImageView expand;
		LinearLayout linearLocalDo;
		public ViewHolder(View v)
		{
			alpha = (TextView) v.findViewById(R.id.localCityTitle);
			name = (TextView) v.findViewById(R.id.localCityName);
			download = (TextView) v.findViewById(R.id.localDownloadStatus);
			showmap = (Button) v.findViewById(R.id.btnLocalShowmap);
			downloadbtn = (Button) v.findViewById(R.id.btnLocalDownload);
			delete = (Button) v.findViewById(R.id.btnLocalDelete);
			expand = (ImageView) v.findViewById(R.id.localexpand);
			linearLocalDo = (LinearLayout) v.findViewById(R.id.linearLocalDo);
		}
	}
}
