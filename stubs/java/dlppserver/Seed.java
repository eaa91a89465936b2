/*
 * Stand-in for the real dlppserver: the small plain data set it starts with, all in this one place.
 * Users (password 123456): 13800000000 citizen, 13900000000 inspector (city patrol), 13700000000 banned,
 * sys (the system user, who sees the server address in the app's settings).
 */
package dlppserver;

import static dlppserver.Store.row;

public class Seed {
	static final String CITIZEN = "13800000000";
	static final String INSPECTOR = "13900000000";
	static final String OFFICE = "310101";

	static void fill(Store s) throws Exception {
		s.serverVersion = 1;
		s.publicHotline = "12345678";
		s.smallReward = "5";

		s.users.add(row("USERID", CITIZEN, "PASSWORD", "123456", "ID", "{6C1F2A10-0000-4000-8000-000000000001}",
				"NICKNAME", "路人甲", "NAME", "张三", "SEX", "男", "TEL", CITIZEN, "OFFTEL", "", "EMAIL", "",
				"ADDRESS", "上海市黄浦区", "REMARK", "", "ACCOUNT", CITIZEN, "OFFICEID", "",
				"RIGHTS", "<城区巡视></城区巡视><郊区巡视></郊区巡视><采集类型>路害拍拍,市民件</采集类型>",
				"ISINSPECTOR", "false", "USERSTATE", "100401",
				"WTXREWARD", "8.00", "KTXREWARD", "12.50", "YTXREWARD", "20.00"));
		s.users.add(row("USERID", INSPECTOR, "PASSWORD", "123456", "ID", "{6C1F2A10-0000-4000-8000-000000000002}",
				"NICKNAME", "巡查员", "NAME", "李四", "SEX", "男", "TEL", INSPECTOR, "OFFTEL", "021-12345678",
				"EMAIL", "", "ADDRESS", "上海市黄浦区", "REMARK", "", "ACCOUNT", "", "OFFICEID", OFFICE,
				"RIGHTS", "<城区巡视>1</城区巡视><郊区巡视></郊区巡视><采集类型>路害拍拍,井盖采集,市民件</采集类型>"
						+ "<台帐管理>台帐新增</台帐管理>",
				"ISINSPECTOR", "true", "USERSTATE", "100401",
				"WTXREWARD", "0.00", "KTXREWARD", "0.00", "YTXREWARD", "0.00"));
		s.users.add(row("USERID", "13700000000", "PASSWORD", "123456", "ID", "{6C1F2A10-0000-4000-8000-000000000003}",
				"NICKNAME", "封号用户", "NAME", "王五", "SEX", "男", "TEL", "13700000000", "OFFTEL", "", "EMAIL", "",
				"ADDRESS", "", "REMARK", "", "ACCOUNT", "", "OFFICEID", "",
				"RIGHTS", "<城区巡视></城区巡视><郊区巡视></郊区巡视>", "ISINSPECTOR", "false", "USERSTATE", "100402",
				"WTXREWARD", "0.00", "KTXREWARD", "0.00", "YTXREWARD", "0.00"));

		s.users.add(row("USERID", "sys", "PASSWORD", "123456", "ID", "{6C1F2A10-0000-4000-8000-000000000004}",
				"NICKNAME", "系统管理员", "NAME", "系统", "SEX", "男", "TEL", "", "OFFTEL", "", "EMAIL", "",
				"ADDRESS", "", "REMARK", "", "ACCOUNT", "", "OFFICEID", "",
				"RIGHTS", "<城区巡视></城区巡视><郊区巡视></郊区巡视>", "ISINSPECTOR", "false", "USERSTATE", "100401",
				"WTXREWARD", "0.00", "KTXREWARD", "0.00", "YTXREWARD", "0.00"));

		s.damages.add(row("ID", "{D0000000-0000-4000-8000-000000000001}", "CJR", CITIZEN, "OfficeID", OFFICE,
				"X", "121.4737", "Y", "31.2304", "FacType", "10", "DamageType", "B010101", "BHNAME", "坑槽",
				"DamageNum", "2", "RoadName", "人民大道", "ROADINFO", "上海市黄浦区人民大道", "BZ", "路面坑槽",
				"STATE", "1", "XFSTATE", "100203", "TIME", "2014-09-01 09:30:00"));
		s.damages.add(row("ID", "{D0000000-0000-4000-8000-000000000002}", "CJR", CITIZEN, "OfficeID", OFFICE,
				"X", "121.4801", "Y", "31.2352", "FacType", "40", "DamageType", "B050101", "BHNAME", "井盖缺失",
				"DamageNum", "1", "RoadName", "南京东路", "ROADINFO", "上海市黄浦区南京东路", "BZ", "",
				"STATE", "0", "XFSTATE", "100201", "TIME", "2014-09-02 15:10:00"));
		s.timelines.add(row("DAMAGEID", "{D0000000-0000-4000-8000-000000000001}", "Time", "2014-09-01 09:30:00",
				"Type", "上报", "Status", "100101", "Man", CITIZEN, "Result", "已上报", "ID", "T1", "XFSTATE", "100201"));
		s.timelines.add(row("DAMAGEID", "{D0000000-0000-4000-8000-000000000001}", "Time", "2014-09-01 14:00:00",
				"Type", "审核", "Status", "100102", "Man", "李四", "Result", "有效", "ID", "T2", "XFSTATE", "100201"));
		s.timelines.add(row("DAMAGEID", "{D0000000-0000-4000-8000-000000000001}", "Time", "2014-09-02 10:00:00",
				"Type", "修复", "Status", "100102", "Man", "养护单位", "Result", "列入修复计划", "ID", "T3",
				"XFSTATE", "100203"));
		s.timelines.add(row("DAMAGEID", "{D0000000-0000-4000-8000-000000000002}", "Time", "2014-09-02 15:10:00",
				"Type", "上报", "Status", "100101", "Man", CITIZEN, "Result", "已上报", "ID", "T4", "XFSTATE", "100201"));

		s.mails.add(row("USERID", CITIZEN, "ID", "{E0000000-0000-4000-8000-000000000001}", "TITLE", "欢迎使用路拍宝",
				"TIME", "2014-09-01 08:00:00", "STATE", "1", "CONTENT", "感谢您注册路拍宝。"));
		s.mails.add(row("USERID", CITIZEN, "ID", "{E0000000-0000-4000-8000-000000000002}", "TITLE", "病害审核通过",
				"TIME", "2014-09-01 14:00:00", "STATE", "0", "CONTENT", "您上报的人民大道坑槽已审核有效，奖励已发放。"));

		s.rewards.add(row("USERID", CITIZEN, "STYPENAME", "注册奖励", "VALUE", "10", "TIME", "2014-09-01 08:00:00",
				"IsReward", "1"));
		s.rewards.add(row("USERID", CITIZEN, "STYPENAME", "第3天登录", "VALUE", "3", "TIME", "2014-09-03 08:00:00",
				"IsReward", "1"));
		s.rewards.add(row("USERID", CITIZEN, "STYPENAME", "上报无效病害", "VALUE", "-20", "TIME", "2014-09-04 08:00:00",
				"IsReward", "0"));
		s.cashouts.add(row("USERID", CITIZEN, "SKFZH", CITIZEN, "GRADENAME", "2014-09-05 10:00:00", "GRADENUM", "20.00",
				"STATE", "已到账", "REALNAME", "张三"));

		// nearinfo rows around the seed damages (infotype 1 road, 2 bridge, 3 tunnel, 4 well-lid road)
		s.places.add(row("INFOTYPE", "1", "LON", "121.4737", "LAT", "31.2304", "ID", "{R0000000-0000-4000-8000-000000000001}",
				"CODE", "R001", "NUM", "1", "RoadName", "人民大道", "RSMeasure", "0", "REMeasure", "1.2"));
		s.places.add(row("INFOTYPE", "1", "LON", "121.4801", "LAT", "31.2352", "ID", "{R0000000-0000-4000-8000-000000000002}",
				"CODE", "R002", "NUM", "2", "RoadName", "南京东路", "RSMeasure", "0", "REMeasure", "1.6"));
		s.places.add(row("INFOTYPE", "2", "LON", "121.4905", "LAT", "31.2440", "ID", "{R0000000-0000-4000-8000-000000000003}",
				"CODE", "Q001", "NUM", "1", "BridgeName", "外白渡桥", "BridgeTypeCode", "01"));
		s.places.add(row("INFOTYPE", "3", "LON", "121.4950", "LAT", "31.2380", "ID", "{R0000000-0000-4000-8000-000000000004}",
				"CODE", "S001", "NUM", "1", "TunnelName", "延安东路隧道"));
		s.places.add(row("INFOTYPE", "4", "LON", "121.4801", "LAT", "31.2352", "ID", "{R0000000-0000-4000-8000-000000000002}",
				"CODE", "R002", "NUM", "2", "RoadName", "南京东路", "RSMeasure", "0", "REMeasure", "1.6",
				"RSName", "西藏中路", "REName", "中山东一路"));
		s.places.add(row("INFOTYPE", "4", "LON", "121.4737", "LAT", "31.2304", "ID", "{R0000000-0000-4000-8000-000000000001}",
				"CODE", "R001", "NUM", "1", "RoadName", "人民大道", "RSMeasure", "0", "REMeasure", "1.2",
				"RSName", "西藏中路", "REName", "黄陂北路"));

		code(s, "dfccode", "2005", "200501", "东侧", "200502", "西侧", "200503", "南侧", "200504", "北侧");
		code(s, "dfccode", "2004", "200401", "机动车道", "200402", "非机动车道", "200403", "人行道");
		code(s, "dfccode", "2009", "200901", "桥面", "200902", "栏杆", "200903", "伸缩缝");
		code(s, "dfccode", "2010", "201001", "路面", "201002", "侧墙", "201003", "照明");
		code(s, "dfccode", "2006", "200601", "市管道路", "200602", "区管道路");
		code(s, "dfccode", "1007", "100701", "自来水公司", "100702", "燃气公司", "100703", "电信公司");
		code(s, "dfccode", "1009", "100901", "更换", "100902", "维修", "100903", "加固");
		code(s, "3", "B01", "B0101", "路面病害", "B0102", "附属设施");
		code(s, "3", "B02", "B0201", "桥面病害");
		code(s, "3", "B03", "B0301", "桥梁结构");
		code(s, "3", "B04", "B0401", "隧道病害");
		code(s, "3", "B05", "B0501", "井盖病害");
		code(s, "1", "1", "10", "水毁", "11", "塌方");
		unit(s, "B0101", "B010101", "坑槽", "m²", "B010102", "裂缝", "m", "B010103", "沉陷", "m²");
		unit(s, "B0102", "B010201", "护栏损坏", "m");
		unit(s, "B0201", "B020101", "桥面坑槽", "m²");
		unit(s, "B0301", "B030101", "支座损坏", "个");
		unit(s, "B0401", "B040101", "渗水", "m²");
		unit(s, "B0501", "B050101", "井盖缺失", "个", "B050102", "井盖破损", "个", "B050103", "井盖沉陷", "个");
		unit(s, "10", "1001", "路基冲毁", "m");
		unit(s, "11", "1101", "落石", "m³");

		s.jgOffices.add(row("NAME", "自来水公司", "VALUE", "100701"));
		s.jgOffices.add(row("NAME", "燃气公司", "VALUE", "100702"));
		s.jgOffices.add(row("NAME", "电信公司", "VALUE", "100703"));
		for (String t : new String[] { "重复上报", "不是病害", "位置不符", "已经修复" }) {
			s.hsTypes.add(row("HSType", t));
		}

		s.rules.put(Store.normId("{20140902-1401-4374-6000-7D10AA83B7E1}"), row("TITLE", "用户协议", "TEXT",
				"一、用户应如实上报道路、桥梁、隧道和井盖的病害，不得上报虚假信息。\n"
						+ "二、上报的照片和位置信息仅用于病害的核实和修复。\n"
						+ "三、奖励以审核结果为准，提现须绑定本人支付宝账号。"));
	}

	/** code list rows: CODE, NAME pairs under (tablename, code) */
	private static void code(Store s, String table, String pcode, String... codeName) {
		for (int i = 0; i + 1 < codeName.length; i += 2) {
			s.codes.add(row("TABLENAME", table, "PCODE", pcode, "CODE", codeName[i], "NAME", codeName[i + 1], "UNNAME", ""));
		}
	}

	/** concrete damage types (tablename 4): CODE, NAME, UNNAME triples under the category code */
	private static void unit(Store s, String pcode, String... codeNameUnit) {
		for (int i = 0; i + 2 < codeNameUnit.length; i += 3) {
			s.codes.add(row("TABLENAME", "4", "PCODE", pcode, "CODE", codeNameUnit[i], "NAME", codeNameUnit[i + 1],
					"UNNAME", codeNameUnit[i + 2]));
		}
	}
}
