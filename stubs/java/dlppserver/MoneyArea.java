/*
 * Stand-in for the real dlppserver: rewards, income and cash-outs.
 */
package dlppserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static dlppserver.Store.row;

public class MoneyArea {
	/** action=getUserIncome&userID= */
	static Reply getUserIncome(Request req, Store s) throws Exception {
		JSONObject user = s.user(req.get("userID", "userId"));
		if (user == null) {
			return Reply.fail("用户不存在！");
		}
		JSONObject row = Store.pick(user, "WTXREWARD", "KTXREWARD", "YTXREWARD", "ACCOUNT");
		return Reply.row(row.put("SMALLREWARD", s.smallReward));
	}

	/** action=cashout&userId=&account=&realName=&money= : moves money from withdrawable to withdrawn */
	static Reply cashout(Request req, Store s) throws Exception {
		JSONObject user = s.user(req.get("userId", "userID"));
		if (user == null) {
			return Reply.fail("用户不存在！");
		}
		String missing = req.missing("account", "realName", "money");
		if (missing != null) {
			return Reply.fail("缺少参数：" + missing);
		}
		BigDecimal money;
		try {
			money = new BigDecimal(req.get("money").trim());
		} catch (NumberFormatException e) {
			return Reply.fail("提现金额不正确！");
		}
		BigDecimal can = new BigDecimal(user.optString("KTXREWARD", "0"));
		if (money.compareTo(new BigDecimal(s.smallReward)) < 0 || money.compareTo(can) > 0) {
			return Reply.fail("提现金额不正确！");
		}
		user.put("KTXREWARD", can.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
		user.put("YTXREWARD", new BigDecimal(user.optString("YTXREWARD", "0")).add(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
		s.cashouts.add(row("USERID", user.optString("USERID"), "SKFZH", req.get("account"), "GRADENAME", Store.now(),
				"GRADENUM", money.setScale(2, RoundingMode.HALF_UP).toPlainString(), "STATE", "处理中", "REALNAME", req.get("realName")));
		return Reply.rows(new JSONArray());
	}

	/** action=cashoutlist&userID= : the user's cash-outs, newest first */
	static Reply cashoutlist(Request req, Store s) throws Exception {
		JSONArray rows = new JSONArray();
		List<JSONObject> list = Store.all(s.cashouts, "USERID", req.get("userID", "userId"));
		for (int i = list.size() - 1; i >= 0; i--) {
			rows.put(Store.pick(list.get(i), "SKFZH", "GRADENAME", "GRADENUM", "STATE"));
		}
		return Reply.rows(rows);
	}

	/** action=getUserReward&userID= */
	static Reply getUserReward(Request req, Store s) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject r : Store.all(s.rewards, "USERID", req.get("userID", "userId"))) {
			rows.put(Store.pick(r, "STYPENAME", "VALUE", "TIME", "IsReward"));
		}
		return Reply.rows(rows);
	}
}
