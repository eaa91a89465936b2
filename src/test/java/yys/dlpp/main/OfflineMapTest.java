/*
 * Drives NewOfflineMapManager: the searchable city list, and one city's offline download through
 * pause, resume, finish, update, display and deletion. The helpers read the screen's lists. group
 * gives a city group's cityName, row the first entry of the local download list, and status that
 * entry's download text. press clicks the entry's download button after checking its label and
 * that it is enabled. Download progress runs on the main looper, so the test lets looper time pass
 * and waits for status texts.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

import baidumap.util.NewOfflineMapManager;
import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.ShowOfflineMapActivity;

/** The offline maps, opened from the "more" tab (MoreItemsActivity, row map_update). */
public class OfflineMapTest extends AppTestCase {
	/**
	 * Set by each test before any helper is used.
	 */
	private NewOfflineMapManager act;

	private String group(int pos) {
		ExpandableListAdapter adapter = ((ExpandableListView) act.findViewById(R.id.citylist)).getExpandableListAdapter();
		return (String) ((Map<?, ?>) adapter.getGroup(pos)).get("cityName");
	}

	private int groups() {
		return ((ExpandableListView) act.findViewById(R.id.citylist)).getExpandableListAdapter().getGroupCount();
	}

	private View row() {
		return ((ListView) act.findViewById(R.id.localmaplist)).getChildAt(0);
	}

	private String status() {
		// With no local entry yet, the status reads "", so waits on it keep failing until the row
		// exists.
		return row() == null ? "" : ((TextView) row().findViewById(R.id.localDownloadStatus)).getText().toString();
	}

	private void press(String label) throws Exception {
		Button button = row().findViewById(R.id.btnLocalDownload);
		assertEquals(label, button.getText().toString());
		assertTrue(button.isEnabled());
		button.performClick();
		// Idling the looper runs whatever the click posted, so the row shows its new state before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cityListsAndTheirSearch() throws Exception {
		act = start(NewOfflineMapManager.class, new Intent());
		// Unfiltered, the list has nine groups; the first and the last are checked by name.
		assertEquals(9, groups());
		assertEquals("北京市", group(0));
		assertEquals("江苏省", group(8));
		EditText city = act.findViewById(R.id.city);
		city.setText("苏州");
		assertEquals(1, groups());
		assertEquals("苏州市", group(0));
		city.setText("江苏");
		// A province name matches one group, which holds two cities.
		assertEquals(1, groups());
		assertEquals(2, ((ExpandableListView) act.findViewById(R.id.citylist)).getExpandableListAdapter().getChildrenCount(0));
		// Clearing the filter restores all nine groups.
		city.setText("");
		assertEquals(9, groups());
	}

	@Test
	public void downloadPauseUpdateShowAndRemove() throws Exception {
		act = start(NewOfflineMapManager.class, new Intent());
		((EditText) act.findViewById(R.id.city)).setText("苏州");
		ExpandableListView cities = act.findViewById(R.id.citylist);
		// The filter leaves one group, so position 0 is the only city.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.localmap_layout).getVisibility());
		waitFor("the row of the download", () -> row() != null);
		assertEquals("苏州市(20.0M)", ((TextView) row().findViewById(R.id.localCityName)).getText().toString());
		// The wait ends only once progress is past 0%, so the pause below acts on a running
		// download.
		waitFor("the download under way", () -> status().startsWith("正在下载") && !status().equals("正在下载0%"));

		ListView list = act.findViewById(R.id.localmaplist);
		list.performItemClick(row(), 0, 0);
		press("暂停下载");
		String paused = status();
		assertTrue(paused, paused.startsWith("已暂停"));
		// Three seconds of looper time with no change in status show that the pause holds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(paused, status());
		press("开始下载");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the finished download", () -> status().equals("已下载"));
		// A finished download disables the download button.
		assertFalse(row().findViewById(R.id.btnLocalDownload).isEnabled());

		// a newer package for the city: the update button downloads it
		new MKOfflineMap().getUpdateInfo(22).update = true;
		act.clickLocalMapListButton(null);
		waitFor("the update offered", () -> row().findViewById(R.id.btnLocalDownload).isEnabled());
		press("下载更新");
		waitFor("the update under way", () -> status().startsWith("正在下载"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the updated map", () -> status().equals("已下载"));
		assertFalse(row().findViewById(R.id.btnLocalDownload).isEnabled());

		row().findViewById(R.id.btnLocalShowmap).performClick();
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowOfflineMapActivity.class.getName(), show.getComponent().getClassName());
		ViewGroup content = start(ShowOfflineMapActivity.class, show).findViewById(android.R.id.content);
		// The shown offline map opens centred on 31298900, 120585300 in E6 units.
		GeoPoint centre = ((MapView) content.getChildAt(0)).getMapCenter();
		assertEquals(31298900, centre.getLatitudeE6());
		assertEquals(120585300, centre.getLongitudeE6());

		row().findViewById(R.id.btnLocalDelete).performClick();
		waitFor("the removed download", () -> row() == null);
		// Deleting the download also removes its update record.
		assertEquals(null, new MKOfflineMap().getUpdateInfo(22));
	}
}
