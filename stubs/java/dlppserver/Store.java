/*
 * Stand-in for the real dlppserver: its data, kept in memory (rows are JSON objects keyed as the app
 * reads them where it can). Seed fills it; the areas read and change it.
 */
package dlppserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Store {
	/** ServerVersion of checkversion (the app offers an update when it is above its versionCode) */
	public int serverVersion;
	public String publicHotline;
	/** minimum cash-out amount */
	public String smallReward;

	/** USERID (phone), PASSWORD, ID (record GUID), NICKNAME, NAME, SEX, TEL, OFFTEL, EMAIL, ADDRESS, REMARK,
	 *  ACCOUNT, OFFICEID, RIGHTS, ISINSPECTOR, USERSTATE, WTXREWARD, KTXREWARD, YTXREWARD */
	public final List<JSONObject> users = new ArrayList<JSONObject>();
	/** phone -> last verification code sent */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	/** damage reports: the form fields as posted plus STATE ("0" 待审核 "1" 有效 "2" 无效 "3" 申诉),
	 *  XFSTATE (100201 未修复, 100202 已修复, 100203 已列入修复计划), TIME, BHNAME (damage type name) */
	public final List<JSONObject> damages = new ArrayList<JSONObject>();
	/** DAMAGEID + the timelineinfo keys Time, Type, Status, Man, Result, ID, XFSTATE */
	public final List<JSONObject> timelines = new ArrayList<JSONObject>();
	/** damage checks (Damage_HS forms) */
	public final List<JSONObject> checks = new ArrayList<JSONObject>();
	/** DAMAGEID, USERNAME, UserBDLon, UserBDLat, TIME ("我也发现") */
	public final List<JSONObject> recognitions = new ArrayList<JSONObject>();
	/** USERID, ID, TITLE, TIME, STATE ("0" unread, "1" read), CONTENT */
	public final List<JSONObject> mails = new ArrayList<JSONObject>();
	/** USERID, SKFZH, GRADENAME, GRADENUM, STATE, REALNAME */
	public final List<JSONObject> cashouts = new ArrayList<JSONObject>();
	/** USERID, STYPENAME, VALUE, TIME, IsReward */
	public final List<JSONObject> rewards = new ArrayList<JSONObject>();
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** nearinfo rows: INFOTYPE, LON, LAT (degrees, "" = anywhere) and the nearinfo keys */
	public final List<JSONObject> places = new ArrayList<JSONObject>();
	/** code lists: TABLENAME, PCODE (the request's code), CODE, NAME, UNNAME */
	public final List<JSONObject> codes = new ArrayList<JSONObject>();
	/** well-lid owners: NAME, VALUE */
	public final List<JSONObject> jgOffices = new ArrayList<JSONObject>();
	/** reasons a damage is invalid: HSType */
	public final List<JSONObject> hsTypes = new ArrayList<JSONObject>();
	/** RulesPreview pages: key (normalised) -> {TITLE, TEXT} */
	public final Map<String, JSONObject> rules = new HashMap<String, JSONObject>();

	/** an ID as the app may send it ({GUID}, %7B..%7D decoded, __s__GUID__e__, bare) -> GUID in upper case */
	public static String normId(String id) {
		return id.replace("__s__", "").replace("__e__", "").replace("{", "").replace("}", "").trim().toUpperCase();
	}

	public static String newGuid() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** first row of the list whose key has the value (IDs compared normalised) */
	public static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject row : list) {
			String v = row.optString(key);
			if (key.endsWith("ID") ? normId(v).equals(normId(value)) && !normId(value).isEmpty() : v.equals(value)) {
				return row;
			}
		}
		return null;
	}

	public static List<JSONObject> all(List<JSONObject> list, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : list) {
			if (key.endsWith("ID") ? normId(row.optString(key)).equals(normId(value)) : row.optString(key).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** a row from key, value pairs */
	public static JSONObject row(String... kv) {
		JSONObject row = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				row.put(kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return row;
	}

	/** a copy of the row with only the keys given ("" for a missing one) */
	public static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : keys) {
			row.put(key, from.optString(key));
		}
		return row;
	}

	public JSONObject user(String userId) {
		return find(users, "USERID", userId);
	}

	public JSONObject damage(String id) {
		return find(damages, "ID", id);
	}

	/** adds a step to a damage's timeline */
	public void step(JSONObject damage, String type, String status, String man, String result) throws Exception {
		timelines.add(row("DAMAGEID", damage.optString("ID"), "Time", now(), "Type", type, "Status", status,
				"Man", man, "Result", result, "ID", newGuid(), "XFSTATE", damage.optString("XFSTATE")));
	}
}

