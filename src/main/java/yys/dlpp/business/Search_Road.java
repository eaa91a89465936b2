/*
 * Lists the road names passed in, with start and end measures when given, and filters them by
 * substring as the user types. g_RoadNums records each visible row's index in the original arrays.
 * A click therefore returns that original index as RoadNum even when the list is filtered.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yys.dlpp.R;

/**
 * 附近道路选择：列出 RoadName（及 RoadSM、RoadEM 起止点），可按名称查找；
 * 选中后返回 Refresh "true" 和所选道路在 RoadName 中的下标 RoadNum
 */
public class Search_Road extends Activity {
	private String[] g_RoadName;
	private String[] g_RoadSM;
	private String[] g_RoadEM;
	private ListView g_list_road;
	/** 当前列表各行对应的道路下标 */
	private List<Integer> g_RoadNums = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_road);
		Bundle bundle = getIntent().getExtras();
		g_RoadName = bundle.getStringArray("RoadName");
		g_RoadSM = bundle.getStringArray("RoadSM");
		g_RoadEM = bundle.getStringArray("RoadEM");

		Button btn_back = (Button) findViewById(R.id.btn_search_road_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		g_list_road = (ListView) findViewById(R.id.list_road);
		g_list_road.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("Refresh", "true");
				intent.putExtra("RoadNum", g_RoadNums.get(position).intValue());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		EditText edt_search = (EditText) findViewById(R.id.edt_search_road);
		edt_search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showRoads(s.toString().trim());
			}
		});
		// An empty key matches every name, so all roads show at first and again when the search
		// box is cleared.
		showRoads("");
	}

	/** 列出名称中含有 _strKey 的道路 */
	private void showRoads(String _strKey) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		g_RoadNums.clear();
		for (int i = 0; i < g_RoadName.length; i++) {
			// For example, names [A路, B街, C路] with key 路 list rows for indices 0 and 2, so
			// clicking the second row returns RoadNum 2.
			if (g_RoadName[i].contains(_strKey)) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("RoadName", g_RoadName[i]);
				row.put("RoadSEM", getMeasure(g_RoadSM, i, "起点：") + getMeasure(g_RoadEM, i, "  止点："));
				rows.add(row);
				g_RoadNums.add(i);
			}
		}
		// A new adapter is set on each keystroke; the two keys fill the two text lines of the
		// built-in two-line row.
		g_list_road.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "RoadName", "RoadSEM" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/** 起止点数组可能为空或含空项 */
	private String getMeasure(String[] _measures, int _index, String _strTitle) {
		// A present array is indexed as if it were at least as long as RoadName. A null entry
		// yields an empty string, so only the other measure may show.
		if (_measures == null || _measures[_index] == null) {
			return "";
		}
		return _strTitle + _measures[_index];
	}
}
