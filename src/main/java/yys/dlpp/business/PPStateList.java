/*
 * Builds fixed demonstration rows for four lists of reported items and adds them to a given
 * UITableView. Each public method creates MyItem rows with an icon, a numbered location label and
 * a timestamp label, and marks every row clickable. It tags each row with a list-specific item
 * type and adds it to the table and to a returned list in the same order. The table is committed
 * once, after the last row. The four methods differ only in icon, tag and row content, and they
 * keep no state between calls.
 */
package yys.dlpp.business;

import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.List;

import yys.dlpp.R;
import yys.util.MyItem;

/**
 * Holds no fields, so each call works only on the table it is passed.
 */
public class PPStateList {

	/**
	 * main has an empty body, so running this class directly does nothing.
	 */
	public static void main(String[] args) {
		
	}
	/**
	 * MENU-DTJ 列表示例数据
	 */
	public List<MyItem> showSystemConfigMenu_DTJ(UITableView _tableView) {
		List<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			// Every row is added to the table and to the list together, so index i of the returned
			// list is the i-th row this call added.
			MyItem sysItem = new MyItem(R.drawable.ioc_tj_azyxz, "1、西向东 崇文门东大街西天桥东侧", "拍拍时间：2014年6月24日 14:13:13");
			sysItem.setClickable(true);
			// The item type string records which of the four lists a row came from; every row in
			// this method gets PPStateList_DTJ.
			sysItem.setItemtype("PPStateList_DTJ");
			_tableView.addBasicItem(sysItem);
			ItemsList.add(sysItem);

			MyItem sysItem2 = new MyItem(R.drawable.ioc_tj_azyxz, "2、西翠路红绿灯东侧辅路", "拍拍时间：2014年6月22日 11:12:49");
			sysItem2.setClickable(true);
			sysItem2.setItemtype("PPStateList_DTJ");
			_tableView.addBasicItem(sysItem2);
			ItemsList.add(sysItem2);

			MyItem sysItem3 = new MyItem(R.drawable.ioc_tj_azyxz, "3、西向东 崇文门东大街185号",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem3.setClickable(true);
			sysItem3.setItemtype("PPStateList_DTJ");
			_tableView.addBasicItem(sysItem3);
			ItemsList.add(sysItem3);

			MyItem sysItem4 = new MyItem(R.drawable.ioc_tj_azyxz, "4、宣武门西大街 西向东 辅路 18号楼",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem4.setClickable(true);
			sysItem4.setItemtype("PPStateList_DTJ");
			_tableView.addBasicItem(sysItem4);
			ItemsList.add(sysItem4);

			// Commit runs once, after all rows are added. If an earlier step throws, commit is
			// skipped and the method returns only the rows added so far.
			_tableView.commit();
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller still receives a list, possibly
			// shorter than expected or empty.
			System.out.println("ERR==" + e.toString());
		}
		// A new ArrayList is made for each call, so a returned list is not shared with later
		// calls.
		return ItemsList;
	}
	/**
	 * MENU-待审核列表示例数据
	 */
	public List<MyItem> showSystemConfigMenu_DSH(UITableView _tableView) {
		// Produces seven rows tagged PPStateList_DSH with the ioc_tj_zhtj icon. The numbers in the
		// labels are fixed text, not computed from position: the third row reads 4 and the last
		// reads 8.
		List<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			MyItem sysItem = new MyItem(R.drawable.ioc_tj_zhtj, "1、西向东 崇文门东大街西天桥东侧", "拍拍时间：2014年6月24日 14:13:13");
			sysItem.setClickable(true);
			sysItem.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem);
			ItemsList.add(sysItem);

			MyItem sysItem2 = new MyItem(R.drawable.ioc_tj_zhtj, "2、西翠路红绿灯东侧辅路", "拍拍时间：2014年6月22日 11:12:49");
			sysItem2.setClickable(true);
			sysItem2.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem2);
			ItemsList.add(sysItem2);

			MyItem sysItem3 = new MyItem(R.drawable.ioc_tj_zhtj, "4、宣武门西大街 西向东 辅路 18号楼",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem3.setClickable(true);
			sysItem3.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem3);
			ItemsList.add(sysItem3);

			MyItem sysItem4 = new MyItem(R.drawable.ioc_tj_zhtj, "5、西向东 辅路 19号楼", "拍拍时间：2014年6月22日 15:16:39");
			sysItem4.setClickable(true);
			sysItem4.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem4);
			ItemsList.add(sysItem4);

			MyItem sysItem5 = new MyItem(R.drawable.ioc_tj_zhtj, "6、西向东 辅路 19号楼", "拍拍时间：2014年6月22日 15:16:39");
			sysItem5.setClickable(true);
			sysItem5.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem5);
			ItemsList.add(sysItem5);
			
			MyItem sysItem6 = new MyItem(R.drawable.ioc_tj_zhtj, "7、西向东 崇文门东大街185号",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem6.setClickable(true);
			sysItem6.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem6);
			ItemsList.add(sysItem6);

			MyItem sysItem7 = new MyItem(R.drawable.ioc_tj_zhtj, "8、宣武门西大街 西向东 辅路 18号楼",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem7.setClickable(true);
			sysItem7.setItemtype("PPStateList_DSH");
			_tableView.addBasicItem(sysItem7);
			ItemsList.add(sysItem7);

			
			_tableView.commit();
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
		}
		return ItemsList;
	}
	/**
	 * MENU-有效列表示例数据
	 */
	public List<MyItem> showSystemConfigMenu_YX(UITableView _tableView) {
		// Produces seven rows tagged PPStateList_YX with the icon_ok icon, each added to the table
		// as soon as it is built.
		List<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			MyItem sysItem = new MyItem(R.drawable.icon_ok, "1、西翠路红绿灯东侧辅路", "拍拍时间：2014年6月22日 11:12:49");
			sysItem.setClickable(true);
			sysItem.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem);
			ItemsList.add(sysItem);

			MyItem sysItem2 = new MyItem(R.drawable.icon_ok, "2、西向东 崇文门东大街185号",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem2.setClickable(true);
			sysItem2.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem2);
			ItemsList.add(sysItem2);

			MyItem sysItem3 = new MyItem(R.drawable.icon_ok, "3、西向东 崇文门东大街西天桥东侧",
					"拍拍时间：2014年6月24日 14:13:13");
			sysItem3.setClickable(true);
			sysItem3.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem3);
			ItemsList.add(sysItem3);

			MyItem sysItem4 = new MyItem(R.drawable.icon_ok, "4、宣武门西大街 西向东 辅路 18号楼",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem4.setClickable(true);
			sysItem4.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem4);
			ItemsList.add(sysItem4);

			MyItem sysItem5 = new MyItem(R.drawable.icon_ok, "5、宣武门西大街 西向东 辅路 18号楼",
					"拍拍时间：2014年6月22日 15:16:39");
			sysItem5.setClickable(true);
			sysItem5.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem5);
			ItemsList.add(sysItem5);

			MyItem sysItem6 = new MyItem(R.drawable.icon_ok, "6、西向东 辅路 19号楼", "拍拍时间：2014年6月22日 15:16:39");
			sysItem6.setClickable(true);
			sysItem6.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem6);
			ItemsList.add(sysItem6);

			MyItem sysItem7 = new MyItem(R.drawable.icon_ok, "7、东四环西向东 辅路路口", "拍拍时间：2014年6月21日 11:17:11");
			sysItem7.setClickable(true);
			sysItem7.setItemtype("PPStateList_YX");
			_tableView.addBasicItem(sysItem7);
			ItemsList.add(sysItem7);

			_tableView.commit();
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
		}
		return ItemsList;
	}

	/**
	 * MENU-无效列表示例数据
	 */
	public List<MyItem> showSystemConfigMenu_WX(UITableView _tableView) {
		// Produces two rows tagged PPStateList_WX with the icon_error icon, following the same
		// add-then-commit order as the other lists.
		List<MyItem> ItemsList = new ArrayList<MyItem>();
		try {
			MyItem sysItem = new MyItem(R.drawable.icon_error, "1、西向东 崇文门东大街西天桥东侧",
					"拍拍时间：2014年6月24日 14:13:13");
			sysItem.setClickable(true);
			sysItem.setItemtype("PPStateList_WX");
			_tableView.addBasicItem(sysItem);
			ItemsList.add(sysItem);

			MyItem sysItem2 = new MyItem(R.drawable.icon_error, "2、西翠路红绿灯东侧辅路", "拍拍时间：2014年6月22日 11:12:49");
			sysItem2.setClickable(true);
			sysItem2.setItemtype("PPStateList_WX");
			_tableView.addBasicItem(sysItem2);
			ItemsList.add(sysItem2);

			_tableView.commit();
		} catch (Exception e) {
			System.out.println("ERR==" + e.toString());
		}
		return ItemsList;
	}
}
