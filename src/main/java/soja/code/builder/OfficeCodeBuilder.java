/*
 * Builds office codes by gathering Office objects according to keywords found in the parameter,
 * removing duplicates by office id, and turning each office into a Code with an indented show name
 * plus the codes of the offices beneath it. The starting office is the user's own unless the
 * codeFilter property names another by code. Several keywords may appear in one parameter, and an
 * empty parameter turns on the head-office, own-office and all-sub-office sets together. An
 * optional filter= term keeps only offices whose name contains it, ignoring case. Failures are
 * logged and the codes built so far are returned.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.code.Code;
import soja.code.CodeBuilder;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.SysManagerFactory;

public class OfficeCodeBuilder implements CodeBuilder {

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strParameter) {
		List<Code> codes = new ArrayList<Code>();
		try {
			if (authorization != null) {
				List subOffices = new ArrayList();
				SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
				String ls_CodeFilter = StringUtils.getStringFromMap(properties, "codeFilter");
				Office currentOffice = authorization.getUser().getOffice();
				if (!StringUtils.isEmpty(ls_CodeFilter)) {
					// codeFilter较传统的语法优先级别要高
					currentOffice = smf.getOfficeManager().getOfficeByCode(ls_CodeFilter);
				}

				// parameter为空或包含allOffices时，取总单位("00")及其全部下属单位；
				if (StringUtils.isEmpty(strParameter) || StringUtils.contains(strParameter, "allOffices")) {
					// The head office is looked up by passing "00" to getOffice; it and all of its
					// sub-offices are placed ahead of the other sets.
					Office mainOffice = smf.getOfficeManager().getOffice("00");
					subOffices.add(mainOffice);
					subOffices.addAll(mainOffice.getSubOffices());
				}

				// parameter为空或包含office时，取当前单位；
				if (StringUtils.isEmpty(strParameter) || StringUtils.contains(strParameter, "office")) {
					subOffices.add(currentOffice);
				}

				// parameter为空或包含subOffices时，取全部下属单位；包含directSubOffices时，只取直属下级单位；
				if (StringUtils.isEmpty(strParameter) || StringUtils.contains(strParameter, "subOffices")) {
					// Because of the else, directSubOffices takes effect only when the parameter
					// is non-empty and the subOffices check fails.
					subOffices.addAll(currentOffice.getSubOffices());
				} else if (StringUtils.contains(strParameter, "directSubOffices")) {
					subOffices.addAll(currentOffice.getDirectSubOffices());
				}

				// Example: "level2,100006" gives "2,100006" after level, which is cut at the comma
				// to "2", so the current office and its sub-offices at level 2 are added. A
				// non-numeric level leaves intLevel at 0.
				if (StringUtils.contains(strParameter, "level")) {
					// level2,100006
					// level2,100007
					String level = StringUtils.after(strParameter, "level");

					if (StringUtils.contains(level, ",")) {
						level = StringUtils.before(level, ",");
					}

					level = StringUtils.trim(level);
					int intLevel = 0;
					try {
						intLevel = Integer.parseInt(level);
					} catch (Exception e) {
					}
					List<Office> allSubOffices = new ArrayList<Office>();
					allSubOffices.add(currentOffice);
					allSubOffices.addAll(currentOffice.getSubOffices());

					for (Office office : allSubOffices) {
						if (office != null && office.getOfficeLevel() == intLevel) {
							subOffices.add(office);
						}
					}
				}

				String filter = "";
				// The filter text runs from filter= up to the next comma or the end; for example,
				// "office,filter=Branch" gives "Branch".
				if (StringUtils.contains(strParameter, "filter=")) {
					filter = StringUtils.after(strParameter, "filter=");
					if (StringUtils.contains(filter, ",")) {
						filter = StringUtils.before(filter, ",");
					}
				}

				// Keeps the first occurrence of each office id, since the keyword branches above
				// can add the same office more than once.
				List uniqueOffices = new ArrayList();
				for (Object office : subOffices) {
					if (!containsOffice(uniqueOffices, (Office) office)) {
						uniqueOffices.add(office);
					}
				}
				subOffices = uniqueOffices;

				if (subOffices != null) {
					for (int i = 0; i < subOffices.size(); i++) {
						Office subOffice = (Office) subOffices.get(i);
						Code code = new Code();
						code.setValue(subOffice.getOfficeCode());
						code.setName(subOffice.getOfficeName());
						// Adds two &nbsp; per level below level one: a level-3 office gets four
						// and a level-1 office gets none.
						String showName = StringUtils.repeat("&nbsp;", subOffice.getOfficeLevel() * 2 - 2)
								+ subOffice.getOfficeName();
						// 转义HTML字符。
						showName = StringUtils.replaceAll(showName, ">", "&gt;");
						showName = StringUtils.replaceAll(showName, "<", "&lt;");
						code.setShowName(showName);
						// Hierarchy is inferred from id prefixes within this same list: office
						// 1001 gets the code of 100101 as a sub-value, but not the code of 1002.
						for (Office officeNext : (List<Office>) subOffices) {
							if (StringUtils.startsWith(officeNext.getOfficeId(), subOffice.getOfficeId())
									&& !StringUtils.equals(officeNext.getOfficeId(), subOffice.getOfficeId())) {
								// 多层级map显示。 一级：OfficeCode =>
								// subcodes:[ subCode2, subCode3 ]
								code.addSubValue(officeNext.getOfficeCode());
							}
						}
						// Filtering happens after sub-values are collected, so a kept office can
						// list sub-codes whose own offices were filtered out.
						if (!StringUtils.isEmpty(filter)) {
							if (StringUtils.containsIgnoreCase(subOffice.getOfficeName(), filter)) {
								codes.add(code);
							}
						} else {
							codes.add(code);
						}
					}
					return codes;
				}
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		return codes;
	}

	/**
	 * Matches by office id only, and casts every list entry to Office.
	 */
	private static boolean containsOffice(List offices, Office office) {
		for (Object o : offices) {
			if (StringUtils.equals(((Office) o).getOfficeId(), office.getOfficeId())) {
				return true;
			}
		}
		return false;
	}
}
