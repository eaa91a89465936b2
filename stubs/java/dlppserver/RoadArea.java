/*
 * Stand-in for the real dlppserver: roads, bridges and tunnels near a point, code lists, road ledger.
 */
package dlppserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static dlppserver.Store.row;

public class RoadArea {
	/** nearinfo answers places within this distance of the point (metres) */
	static final double NEAR_METRES = 5000;
	private static final String[] NEAR_KEYS = { "ID", "CODE", "NUM", "RoadName", "RSMeasure", "REMeasure",
			"BridgeName", "BridgeTypeCode", "TunnelName", "RSName", "REName" };

	/** action=nearinfo&infotype=1..4&userid=&officeid=&x=&y=[&bdaddress=] : nearest first; x/y 0 = everywhere */
	static Reply nearinfo(Request req, Store s) throws Exception {
		String type = req.get("infotype");
		if (!type.matches("[1-4]")) {
			return Reply.fail("采集类型不正确！");
		}
		double x = degrees(req.get("x"));
		double y = degrees(req.get("y"));
		boolean anywhere = x == 0 && y == 0;
		List<JSONObject> near = new ArrayList<JSONObject>();
		List<Double> dist = new ArrayList<Double>();
		for (JSONObject p : Store.all(s.places, "INFOTYPE", type)) {
			double m = DamageArea.number(p.optString("LON")) && DamageArea.number(p.optString("LAT"))
					? metres(x, y, Double.parseDouble(p.optString("LON")), Double.parseDouble(p.optString("LAT")))
					: NEAR_METRES;
			if (anywhere || m <= NEAR_METRES) {
				int i = 0;
				while (i < dist.size() && dist.get(i) <= m) {
					i++;
				}
				near.add(i, p);
				dist.add(i, m);
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject p : near) {
			rows.put(Store.pick(p, NEAR_KEYS));
		}
		return Reply.rows(rows);
	}

	/** action=damagetype&code=&tablename= : CODE, NAME, UNNAME */
	static Reply damagetype(Request req, Store s) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject c : Store.all(s.codes, "TABLENAME", req.get("tablename"))) {
			if (c.optString("PCODE").equals(req.get("code"))) {
				rows.put(Store.pick(c, "CODE", "NAME", "UNNAME"));
			}
		}
		return Reply.rows(rows);
	}

	/** action=getJGOfficeList : well-lid owners NAME, VALUE */
	static Reply getJGOfficeList(Request req, Store s) throws Exception {
		return Reply.rows(new JSONArray(s.jgOffices));
	}

	/** form RoadAccount_CJ: a new road in the ledger (then offered by nearinfo type 1) */
	static Reply roadAccount(Request req, Store s) throws Exception {
		String missing = req.missing("ID", "RoadName");
		if (missing != null) {
			return Reply.form(false, "缺少必填项：" + missing);
		}
		for (JSONObject p : Store.all(s.places, "INFOTYPE", "1")) {
			if (p.optString("RoadName").equals(req.get("RoadName"))) {
				return Reply.form(false, "该道路已存在！");
			}
		}
		s.places.add(row("INFOTYPE", "1", "LON", "", "LAT", "", "ID", req.get("ID"), "CODE", req.get("RoadCode"),
				"NUM", "", "RoadName", req.get("RoadName"), "RSMeasure", req.get("RoadStart"),
				"REMeasure", req.get("RoadEnd"), "RoadRegion", req.get("RoadRegion"), "RoadQS", req.get("RoadQS"),
				"BZ", req.get("BZ")));
		return Reply.form(true, "道路台帐新增成功！");
	}

	/** a coordinate in degrees; the app sends E6 integers from some screens */
	private static double degrees(String v) {
		double d = DamageArea.number(v) ? Double.parseDouble(v) : 0;
		return Math.abs(d) > 1000 ? d / 1e6 : d;
	}

	private static double metres(double lon1, double lat1, double lon2, double lat2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
		return 6378137 * 2 * Math.asin(Math.sqrt(a));
	}
}
