/*
 * Builds a paged, annotated view of a SQL query's rows on top of DbResultSet. Callers configure it
 * through the chained setters (table name, SQL, row range, parameters, init strings, shifts) and
 * then call build. build rewrites the SQL for the database's paging style, binds the parameters,
 * runs the query, loads the rows into the superclass and then runs init. init copies column
 * metadata from the table definition into each column's properties, using getData's lookup order,
 * and can run a second aggregate query to fill grand totals. Walking rows with next adds up
 * per-page summaries beside those totals, and refreshData expands text templates against a row.
 */
package soja.dataview;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import soja.base.DeadCycle;
import soja.base.NumericUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.TreeViewItem;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbProvider;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.Row;
import soja.database.SQLAnalyser;
import soja.lang.serialize.SerializeUtils;
import soja.sysmanager.Authorization;
import soja.sysmanager.SysManagerData;
import soja.tools.ReflectUtils;

public class DataView extends DbResultSet {
	private static final long serialVersionUID = -8905673308922032594L;
	/**
	 * Table definition that supplies per-column metadata and the primary key; set by build before
	 * any query runs.
	 */
	private TableDefineData allData;

	/**
	 * Serialized query parameters; slot i binds to placeholder i+1, and null slots leave their
	 * placeholder unbound.
	 */
	private String[] param;

	/**
	 * 1-based inclusive row range; paging happens in the database only when both values are above
	 * zero.
	 */
	private int startRow = 1;
	private int endRow = 10;

	/**
	 * Result set to load; a non-null value makes build skip running the SQL, and setSql resets it
	 * to null.
	 */
	private DbResultSet rs = null;

	private String tableName = null;

	/**
	 * When set, build loads columns from this list instead of running a query.
	 */
	private String columnNameList = null;

	private String primaryColumnList = null;

	/**
	 * Overrides parsed by setInitString, looked up under uppercased keys of the form
	 * key.column.property.
	 */
	Properties initProperties = null;

	private TreeViewItem initTreeViewItem = null;

	private String keyOfString = null;

	private String keyOfTVI = null;

	/**
	 * Slot 0 describes the row count and slot i+1 describes column i, as "~"-separated key=value
	 * text; a null slot means the column has no total.
	 */
	private String[] totalNote = null;

	/**
	 * Grand totals from the aggregate query, indexed like totalNote.
	 */
	private float[] total = null;

	/**
	 * Running values for the rows visited by next, indexed like totalNote; slot 0 counts rows.
	 */
	private float[] summary = null;

	private boolean lb_EnableTotal = true;

	private Map shifts = new HashMap();

	private SysManagerData sysManagerData = null;
	
	private Authorization authorization;

	private DbStatement dbs;

	public DataView(DbStatement dbs, Authorization authorization)
			throws SQLException {
		super(SojaLevel.FINEST, (String) null);
		this.authorization = authorization;
		this.dbs = dbs;
	}

	public DataView(Authorization authorization)
			throws SQLException {
		super(SojaLevel.FINEST, (String) null);
		this.authorization = authorization;
		buildDbStatement(authorization);
	}

	public DataView(Authorization authorization, String sql)
			throws SQLException {
		super(SojaLevel.FINEST, sql);
		this.authorization = authorization;
		buildDbStatement(authorization);
	}

	public DataView(Authorization authorization, ResultSet rs) throws SQLException {
		super(SojaLevel.FINEST, rs);
		this.authorization = authorization;
		buildDbStatement(authorization);

		this.rs = new DbResultSet(SojaLevel.FINEST, rs);
	}

	/**
	 * Opens a statement on a connection for the authorization's process id, rethrowing
	 * UnauthorizedException as SQLException with the same message.
	 */
	private void buildDbStatement(Authorization authorization) 
		throws SQLException {
		try {
			String ls_ProcessId = authorization.getProcessId(); 
			 dbs = DbResource.createDbConnection(ls_ProcessId)
				.createDbStatement();
		} catch (UnauthorizedException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Merges into the shift map rather than replacing it; a null argument leaves it unchanged. The
	 * map is handed to the statement just before the query executes.
	 */
	public void setShifts(Map shifts) {
		if (shifts != null) {
			this.shifts.putAll(shifts);
		}
	}

	public void setShift(String columnName, Map shift) {
		this.shifts.put(columnName, shift);
	}

	public DataView setEnableTotal(boolean lb_EnableTotal) {
		this.lb_EnableTotal = lb_EnableTotal;
		return this;
	}

	public String getData(String ls_ColumnShowName, String ls_KeyName) {
		return getData(ls_ColumnShowName, ls_KeyName, null);
	}

	public String getData(int index, String ls_KeyName) {
		String ls_ColumnShowName = columns[index].getShowName();
		return getData(ls_ColumnShowName, ls_KeyName, null);
	}

	/**
	 * Resolves one property of a column, first match wins: init string by real name, then by show
	 * name, then tree item by real name, then by show name, then the given metadata row, then the
	 * column's own property. Matching the column is case-insensitive against either its name or
	 * its show name. If no column matches, the show-name and column-property steps are skipped.
	 */
	@SuppressWarnings("unchecked")
	private String getData(String ps_ColumnName, String ls_KeyName, Map lrow) {
		int li_Index = -1;
		String ls_ColumnName = ps_ColumnName;
		String ls_ColumnShowName = null;

		for (int i = 0; i < columns.length; i++) {
			if (StringUtils.equalsIgnoreCase(columns[i].getName(),
					ps_ColumnName)
					|| StringUtils.equalsIgnoreCase(columns[i].getShowName(),
							ps_ColumnName)) {
				ls_ColumnName = columns[i].getName();
				ls_ColumnShowName = columns[i].getShowName();
				li_Index = i;
				break;
			}
		}

		String ls_Data = null;

		if (initProperties != null) {
			ls_Data = initProperties.getProperty(StringUtils
					.toUpperCase(keyOfString + "." + ls_ColumnName + "."
							+ ls_KeyName));
		}
		if ((ls_Data == null) && (ls_ColumnShowName != null)
				&& (initProperties != null)) {
			ls_Data = initProperties.getProperty(StringUtils
					.toUpperCase(keyOfString + "." + ls_ColumnShowName + "."
							+ ls_KeyName));
		}
		if ((ls_Data == null) && (initTreeViewItem != null)) {
			ls_Data = initTreeViewItem.getProperty(keyOfTVI + "." + ls_ColumnName
					+ "." + ls_KeyName);
		}
		if ((ls_Data == null) && (initTreeViewItem != null)
				&& (ls_ColumnShowName != null)) {
			ls_Data = initTreeViewItem.getProperty(keyOfTVI + "."
					+ ls_ColumnShowName + "." + ls_KeyName);
		}
		if ((ls_Data == null) && (lrow != null)) {
			Object lo_Data = lrow.get(ls_KeyName);
			if (lo_Data instanceof String) {
				ls_Data = (String) lo_Data;
			} else if (lo_Data != null) {
				ls_Data = "" + lo_Data;
			}
		}
		if ((ls_Data == null) && (li_Index >= 0)) {
			ls_Data = columns[li_Index].getProperty(ls_KeyName);

			// A missing "equals" falls back to the column default, and a missing "code" is read as
			// the "code" entry inside the column's fCodeProp value.
			if ((ls_Data == null) && (ls_KeyName.equals("equals"))) {
				ls_Data = columns[li_Index].getProperty("fDefault");
			}

			if ((ls_Data == null) && (ls_KeyName.equals("code"))) {
				ls_Data = StringUtils.getKeyValue(getData(ps_ColumnName,
						"fCodeProp", lrow), "code");
			}
		}
		// For "equals" or "fMin", a value such as "param1" comes back as "@@param1@@", the marker
		// that refreshData looks for.
		if ((ls_Data != null)
				&& ((ls_KeyName.equals("equals")) || (ls_KeyName.equals("fMin")) || (ls_KeyName
						.equals("fMin"))) && (ls_Data.startsWith("param"))) {
			ls_Data = "@" + "@" + ls_Data + "@" + "@";
		}

		return ls_Data;
	}

	/**
	 * Needs the superclass columns to be loaded first, because the three arrays are sized
	 * columns.length + 1. For example, 4 columns give slots 0 to 4.
	 */
	@SuppressWarnings("unchecked")
	private void init(DbStatement dbs, DbResultSet rs, TableDefineData allData,
			String tableName) {
		this.allData = allData;

		if (summary == null) {
			summary = new float[columns.length + 1];

			for (int i = 0; i < columns.length + 1; i++) {
				summary[i] = 0.0F;
			}
		}

		if (total == null) {
			total = new float[columns.length + 1];

			for (int i = 0; i < columns.length + 1; i++) {
				total[i] = 0.0F;
			}
		}

		if (totalNote == null) {
			totalNote = new String[columns.length + 1];
			for (int i = 0; i < columns.length + 1; i++) {
				totalNote[i] = null;
			}
		}

		// Column metadata is merged only when a table name is known; any failure here is logged
		// and returns before totals are computed.
		if (tableName != null) {
			try {
				primaryColumnList = allData.getPrimaryKey();

				boolean db_SearchOk = false;
				int li_tempIndex = 0;
				StringBuffer lsb_LogInfo = new StringBuffer();

				List<Map> allDataColumns = allData.getColumns();
				for (int i = 0; i < allDataColumns.size(); i++) {
					Map row = (Map<String, String>) allDataColumns.get(i);
					// oTrueName wins over name when present and not empty.
					String ls_ColumnName = (String) row.get("oTrueName");
					if(StringUtils.isEmpty(ls_ColumnName)){
						ls_ColumnName = (String) row.get("name");
					}

					// Only the first column whose name matches is updated, and the break below
					// moves on to the next metadata row.
					for (int li_Index = 0; li_Index < columns.length; li_Index++) {
						if (columns[li_Index].getName().equalsIgnoreCase(
								ls_ColumnName)) {
							db_SearchOk = true;
							lsb_LogInfo.append(ls_ColumnName + "--> Column["
									+ li_Index + "] ");
							columns[li_Index].setProperty("fShow", getData(
									ls_ColumnName, "fShow", row));
							
							// 设置 Column.Visible
							String ls_Visible = getData(ls_ColumnName, "fShow", row);
							// A column is hidden only when fShow is "n" in any case; a missing
							// value or any other value keeps it visible.
							if(ls_Visible==null){
								columns[li_Index].setProperty("visible","true");
							} else if(ls_Visible.equalsIgnoreCase("n")){
								columns[li_Index].setProperty("visible","false");
							} else {
								columns[li_Index].setProperty("visible","true");
							}
							
							columns[li_Index].setProperty("fExpression", getData(
									ls_ColumnName, "fExpression", row));
							columns[li_Index].setProperty("showName", getData(
									ls_ColumnName, "oChnName", row));
							columns[li_Index].setProperty("fPrimary", getData(
									ls_ColumnName, "fPrimary", row));

							// Every other metadata key is copied as a column property through
							// getData, so init-string and tree-item overrides win over the
							// metadata row; fMessage is skipped.
							for (Iterator<String> keyIterator = row.keySet().iterator(); keyIterator
									.hasNext();) {
								String ls_AllDataColumnName = keyIterator
										.next();
								if (ls_AllDataColumnName
										.equalsIgnoreCase("fMessage")) {
									String ds_FMessage = getData(
											ls_ColumnName, "fMessage", row);
									if (StringUtils.isEmpty(ds_FMessage)) {
										@SuppressWarnings("unused")
										String s = "错误的"
												+ getData(ls_ColumnName,
														"oChnName", row)
												+ "数据!";
									}
								} else {
									// 以 alldata 中字段的 key 设置列属性
									columns[li_Index].setProperty(
											ls_AllDataColumnName, getData(
													ls_ColumnName,
													ls_AllDataColumnName, row));
								}
							}
							li_tempIndex++;
							break;
						}
					}
				}

				String ls_LogInfo = lsb_LogInfo.toString();
				if (!StringUtils.isEmpty(ls_LogInfo)) {
					ls_LogInfo = "表 " + tableName + " 字段: " + ls_LogInfo;
					SojaLog.log(SojaLevel.FINEST, ls_LogInfo);
				}

				if (!db_SearchOk) {
					SojaLog.log(SojaLevel.FINE, "没有匹配到任何相同的字段!");
				}

				// Columns still without a display name take the show name the SELECT list gives
				// them, matched against the column name.
				SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());
				String[] ls_ColumnName = sqlAnalyser.getColumnName();
				String[] ls_ColumnShowName = sqlAnalyser.getColumnShowName();
				for (int i = 0; i < columns.length; i++) {
					for (int j = 0; j < ls_ColumnName.length; j++) {
						if (!ls_ColumnShowName[j]
								.equalsIgnoreCase(columns[i].getName())) {
							continue;
						}
						if (columns[i].getProperty("showName") == null) {
							columns[i].setProperty("showName",
									ls_ColumnShowName[j]);
						}
						break;
					}

				}
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "DataView.init()", e);
				return;
			}
		}

		// Builds "Select Count(*), x1, ..., xn" with the source query's FROM, WHERE, GROUP BY and
		// HAVING, so result column i+1 lines up with total slot i.
		if (lb_EnableTotal) {
			String ls_TotalSql = "Count(*)";
			this.totalNote[0] = "name=数量~tscale=0";
			SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());
			for (int i = 0; i < columns.length; i++) {
				ls_TotalSql = ls_TotalSql + ", ";
				String ls_ColumnShowName = columns[i].getShowName();
				String ls_ColumnName = sqlAnalyser.replaceShowWithName(columns[i]
						.getName());
				String ls_ColumnTotalProperty = getData(ls_ColumnShowName,
						"fTotal", null);
				String ls_ColumnTotalWay = StringUtils.getKeyValue(ls_ColumnTotalProperty, "方式");

				// Only INT or DOUBLE columns with a "方式" entry in fTotal get an aggregate, and the
				// row-number column added by Oracle paging is excluded. "求和" gives Sum and "平均"
				// gives Avg. Any other way yields Null in the SQL but still writes a note.
				if ((!ls_ColumnShowName.equals("数据序号"))
						&& (DbFieldType.DOUBLE.equals(columns[i].getFieldType()) || DbFieldType.INT.equals(columns[i].getFieldType()))
						&& (ls_ColumnTotalWay != null)) {

					if (StringUtils.equals(ls_ColumnTotalWay, "求和")) {
						ls_TotalSql = ls_TotalSql + "Sum(" + ls_ColumnName + ")";
					} else if (StringUtils.equals(ls_ColumnTotalWay, "平均")) {
						ls_TotalSql = ls_TotalSql + "Avg(" + ls_ColumnName + ")";
					} else {
						ls_TotalSql = ls_TotalSql + "Null";
					}
					// Decimal places come from fDec and default to 0, so a column with fDec=2 gets
					// the note "name=...~tscale=2~tway=...".
					String ls_Scale = getData(ls_ColumnName, "fDec", null);
					if (StringUtils.isEmpty(ls_Scale)) {
						ls_Scale = "0";
					}
					this.totalNote[(i + 1)] = "name=" + ls_ColumnShowName
							+ "~tscale=" + ls_Scale + "~tway=" + ls_ColumnTotalWay;
				} else {
					ls_TotalSql = ls_TotalSql + "Null";
				}
			}

			ls_TotalSql = "Select " + ls_TotalSql + " " + sqlAnalyser.getFrom()
					+ " " + sqlAnalyser.getWhere() + " "
					+ sqlAnalyser.getGroupBy() + " " + sqlAnalyser.getHaving();

			SojaLog.log(SojaLevel.DEBUG, "求和的语句: " + ls_TotalSql);
			if (ls_TotalSql != null) {
				try {
					dbs.setPstmt(ls_TotalSql);

					// Binds the same parameters as the page query. A slot that decodes to a String
					// is bound as its raw text; any other decoded object is bound as an object.
					if (param != null) {
						for (int i = 0; i < param.length; i++) {
							if (param[i] != null) {
								Object paramObject = SerializeUtils
										.decode(param[i]);
								if (paramObject instanceof String) {
									dbs.setString(i + 1, param[i]);
								} else {
									dbs.setObject(i + 1, paramObject);
								}
							}
						}
					}

					DbResultSet drs = dbs.executeDbQuery();

					// Sums across all returned rows, so with GROUP BY the counts and sums of the
					// groups are added together; null cells are skipped.
					while (drs.next()) {
						for (int i = 0; i < drs.getColumns().length; i++) {
							if (drs.getRow().getString(i + 1) == null) {
								continue;
							}
							this.total[i] += drs.getRow().getFloat(i + 1);
						}
					}
				} catch (Exception e) {
					SojaLog.log(SojaLevel.WARNING, "DataView.init(), 产生总数和总计信息", e);
					return;
				}
			}
		}
	}

	public void build() throws SQLException {
		AllData allData = new AllData(dbs, tableName);
		build(allData);
	}

	/**
	 * Order matters: the query runs on dbs, the superclass loads the rows, local init reuses dbs
	 * for the totals query, and only then does finally close dbs, even when build succeeds.
	 */
	public void build(TableDefineData allData) throws SQLException {
		// Its return value is unused; any unchecked exception it raises stops the build before a
		// query runs.
		if(authorization!=null) {
			authorization.getProcessId();
		}
		
		this.allData = allData;

		if (columnNameList == null) {
			try {
				String ls_Sql = null;

				int minRow = this.startRow;
				int maxRow = this.endRow;
				if (this.rs == null) {
					setDbProvider(dbs.getDbProvider());
					// Oracle pages with a rownum alias 数据序号 and BETWEEN, so start 11 and end 20
					// return rows 11 to 20. Zeroing minRow and maxRow stops the superclass from
					// paging again.
					if (dbs.getDbProvider().equals(DbProvider.ORACLE)) {
						if ((this.startRow > 0) && (this.endRow > 0)) {
							ls_Sql = "Select * From (Select rownum 数据序号, a.* From ("
									+ getSql()
									+ ") a "
									+ ") Where 数据序号 Between "
									+ this.startRow + " And " + this.endRow;
						} else {
							ls_Sql = "Select rownum 数据序号, a.* From (" + getSql()
									+ ") a ";
						}
						maxRow = minRow = 0;
					} else if (dbs.getDbProvider().equals(DbProvider.POSTGRE)) {
						// Start 11 and end 20 become "offset 10 limit 10".
						if ((this.startRow > 0) && (this.endRow > 0)) {
							ls_Sql = getSql() + " offset " + (this.startRow - 1)
									+ " limit "
									+ ((this.endRow - this.startRow) + 1);
						} else {
							ls_Sql = getSql();
						}
						maxRow = minRow = 0;
					} else if ((this.startRow > 0) && (this.endRow > 0)) {
						ls_Sql = getSql();

						String ls_PrimaryKeyList = getPrimaryKeyList(dbs,
								this.tableName);

						if (!StringUtils.isEmpty(ls_PrimaryKeyList)) {
							SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());
							String ls_Select = StringUtils.trim(sqlAnalyser
									.getSelect());
							if (StringUtils.startsWithIgnoreCase(ls_Select,
									"select")) {
								// Drops the leading "select " (7 characters) so the select list
								// can follow "select top n".
								ls_Select = StringUtils.substring(ls_Select, 7);
							}
							String ls_From = sqlAnalyser.getFrom();
							String ls_Where = sqlAnalyser.getWhere();
							ls_Sql = "select top "
									+ ((this.endRow - this.startRow) + 1) + " "
									+ ls_Select + " " + ls_From + " " + ls_Where
									+ " ";
							if (StringUtils.indexOfWord(
									StringUtils.toUpperCase(ls_Where), "WHERE") >= 0) {
								ls_Sql = ls_Sql + " and ";
							} else {
								ls_Sql = ls_Sql + " Where ";
							}
							ls_Sql = ls_Sql + "(" + ls_PrimaryKeyList
									+ ") not in " + "(select top "
									+ (this.startRow - 1) + " "
									+ ls_PrimaryKeyList + " " + ls_From + " "
									+ ls_Where + " "
									+ sqlAnalyser.getGroupBy() + " "
									+ sqlAnalyser.getHaving() + " "
									+ sqlAnalyser.getOrderBy() + ")";
							ls_Sql = ls_Sql + sqlAnalyser.getGroupBy() + " "
									+ sqlAnalyser.getHaving() + " "
									+ sqlAnalyser.getOrderBy();

							maxRow = minRow = 0;
						}
					} else {
						ls_Sql = getSql();
					}

					SojaLog.log(SojaLevel.FINEST, ls_Sql);

					dbs.setPstmt(ls_Sql);

					// if param is null --->> ignore
					if (this.param != null) {
						int j = 0;
						for (int i = 0; i < this.param.length; i++) {
							if (this.param[i] != null) {
								Object paramObject = SerializeUtils
										.decode(this.param[i]);
								if (paramObject instanceof String) {
									dbs.setString(i + 1, this.param[i]);
								} else {
									dbs.setObject(i + 1, paramObject);
								}
								j++;
							}
						}

						// The TOP rewrite repeats the WHERE clause inside the subquery, so on SQL
						// Server the parameters are bound a second time, shifted by the number of
						// non-null slots bound in the first pass.
						if ((dbs.getDbProvider().equals(DbProvider.SQLSERVER))
								&& (this.startRow > 0) && (this.endRow > 0)
								&& (maxRow == 0)) {
							for (int i = 0; i < this.param.length; i++) {
								if (this.param[i] != null) {
									Object paramObject = SerializeUtils
											.decode(this.param[i]);
									if (paramObject instanceof String) {
										dbs.setString(i + 1 + j,
												this.param[i]);
									} else {
										dbs.setObject(i + 1 + j, paramObject);
									}
								}
							}
						}
					}
					
					dbs.setShifts(shifts);
					
					// Caps the fetch only when paging was not pushed into the SQL and both bounds
					// are positive.
					if ((maxRow > 0) && (minRow > 0)) {
						dbs.setMaxRow(maxRow);
					}

					this.rs = dbs.executeDbQuery();
				}

				// minRow - 1 turns the 1-based start into a count of rows to skip; after database
				// paging it is -1 with maxRow 0.
				super.init(this.rs, minRow - 1, maxRow);
				init(dbs, this.rs, allData, this.tableName);
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "DataView.build()", e);
				throw new SQLException("产生 DataView 错误");
			} finally {
				try {
					if (dbs != null) {
						dbs.close();
					}
				} catch (Exception e) {
				}
			}
		} else {
			super.init(this.columnNameList);
		}
	}

	/**
	 * Reads slot 0 of the totals, the Count(*) result, and returns 0 when that slot has no scale
	 * entry.
	 */
	public int getTotalRowCount() {
		String totalCount = getTotal(0);

		return totalCount != null ? Integer.parseInt(totalCount) : 0;
	}

	/**
	 * Formats a grand total using the note's scale: a scale of 0 or less truncates to an int,
	 * while a positive scale rounds. For example, 12.345 at scale 2 is rounded to two places. An
	 * index outside the notes, or a note without a scale entry, gives null.
	 */
	public String getTotal(int index) {
		String s = null;
		if ((index >= 0) && (index < this.totalNote.length)) {
			String ls_Scale = StringUtils
					.getKeyValue(this.totalNote[index], "scale");
			if (ls_Scale != null) {
				int li_Scale = Integer.parseInt(ls_Scale);
				if (li_Scale <= 0) {
					s = String.valueOf((int) this.total[index]);
				} else {
					s = String.valueOf(NumericUtils.round(this.total[index], li_Scale));
				}
			}
		}

		return s;
	}

	public int getSummaryRowCount() {
		String summaryCount = getSummary(0);

		return summaryCount != null ? Integer.parseInt(summaryCount) : 0;
	}

	/**
	 * Same formatting as getTotal, applied to the running values gathered by next.
	 */
	public String getSummary(int index) {
		String s = null;
		if ((index >= 0) && (index < this.totalNote.length)) {
			String ls_Scale = StringUtils.getKeyValue(this.totalNote[index],
					"scale");

			if (ls_Scale != null) {
				int li_Scale = Integer.parseInt(ls_Scale);
				if (li_Scale <= 0) {
					s = String.valueOf((int) this.summary[index]);
				} else {
					s = String.valueOf(NumericUtils.round(this.summary[index],
							li_Scale));
				}
			}
		}

		return s;
	}

	public String[] getTotalNotes() {
		return totalNote;
	}

	public String getTotalNote(int index) {
		return (index < 0) || (index >= totalNote.length) ? null
				: totalNote[index];
	}

	public String getTotalNoteName(int index) {
		return StringUtils.getKeyValue(getTotalNote(index), "name");
	}

	/**
	 * Slot 0 is skipped because it only describes the row count.
	 */
	public boolean hasTotal() {
		boolean lb_HaveTotal = false;
		for (int i = 1; i < this.totalNote.length; i++) {
			if (this.totalNote[i] == null)
				continue;
			lb_HaveTotal = true;
			break;
		}

		return lb_HaveTotal;
	}

	public DataView setOrderByColumnList(String orderByColumnList) {
		return this;
	}

	/**
	 * The name is stored uppercased. A default "Select * From NAME" is set only when no SQL exists
	 * yet; a null name is ignored.
	 */
	public DataView setTableName(String tableName) {
		if (tableName != null) {
			this.tableName = tableName.toUpperCase();
			if (getSql() == null) {
				setSql("Select * From " + this.tableName);
			}
		}
		return this;
	}

	/**
	 * Clearing rs makes the next build run the new SQL instead of reusing loaded rows.
	 */
	@Override
	public DbResultSet setSql(String sql) {
		super.setSql(sql);
		this.rs = null;
		return this;
	}

	/**
	 * A null argument is ignored, so once a list is set this setter cannot clear it.
	 */
	public DataView setColumnNameList(String columnNameList) {
		if (columnNameList != null) {
			this.columnNameList = columnNameList;
		}
		return this;
	}

	public DataView setStartRow(int startRow) {
		this.startRow = startRow;
		return this;
	}

	public DataView setEndRow(int endRow) {
		this.endRow = endRow;
		return this;
	}

	public DataView setParam(String[] param) {
		this.param = param;
		return this;
	}

	public DataView setInitString(String initString, String key) {
		initProperties = StringUtils.parseOneProperties(initString, true);
		this.keyOfString = key;
		return this;
	}

	public DataView setInitTreeViewItem(TreeViewItem initTreeViewItem,
			String key) {
		this.initTreeViewItem = initTreeViewItem;
		this.keyOfTVI = key;
		return this;
	}

	/**
	 * On each new row, slot 0 counts rows. Summed columns add the cell value, and averaged columns
	 * keep a running mean. For example, with values 2 and then 4, the mean goes to 2 and then
	 * ((2-1)*2 + 4)/2 = 3. getFloat is 1-based here, as in init, so slot i reads column i-1. An
	 * exception is logged and skips the remaining slots for that row.
	 */
	@Override
	public boolean next() {
		boolean lb_SuperNext = super.next();
		if (lb_SuperNext) {
			int i = 0;
			try {
				for (; i < this.summary.length; i++) {
					if (i == 0) {
						this.summary[i] += 1.0F;
					} else if (getTotalNoteName(i) != null) {
						if (StringUtils.equals(StringUtils.getKeyValue(
								getTotalNote(i), "way"), "求和")) {
							this.summary[i] += getRow().getFloat(i);
						} else if (StringUtils.equals(StringUtils.getKeyValue(
								getTotalNote(i), "way"), "平均")) {
							this.summary[i] = ((this.summary[0] - 1.0F)
									* this.summary[i] + getRow().getFloat(i))
									/ this.summary[0];
						}
					}
				}
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "DataView.next()", e);
			}
		}
		return lb_SuperNext;
	}

	public String getPrimaryKey() {
		return primaryColumnList;
	}

	/**
	 * Both arguments are ignored; the value comes from the table definition stored by build, or is
	 * null before build.
	 */
	public String getPrimaryKey(DbStatement dbs, String tableName) {
		return allData != null ? allData.getPrimaryKey() : null;
	}

	public String getPrimaryKeyList(DbStatement dbs, String tableName) {
		return allData != null ? allData.getPrimaryKeyList() : null;
	}

	/**
	 * Builds "[1][2]...[29]" and replaces "[n]" with "Name," for each column whose fSort is n,
	 * then removes the unused placeholders. For example, A with fSort 2 and B with fSort 1 give
	 * "B,A". A fSort outside 1 to 29, or a number already taken by another column, is not used;
	 * with no sorted columns the result is null.
	 */
	public String getOrderByList() {
		String ls_OrderByList = "";
		for (int i = 1; i < 30; i++) {
			ls_OrderByList = ls_OrderByList + "[" + i + "]";
		}

		for (int i = 0; i < columns.length; i++) {
			String ls_ColumnName = columns[i].getShowName();
			String ls_FSort = getData(ls_ColumnName, "fSort");

			if (!StringUtils.isEmpty(ls_FSort)) {
				ls_FSort = ls_FSort.trim();
				ls_OrderByList = StringUtils.replace(ls_OrderByList, "[" + ls_FSort
						+ "]", ls_ColumnName + ",");
			}
		}

		for (int i = 1; i < 30; i++) {
			ls_OrderByList = StringUtils.replace(ls_OrderByList, "[" + i + "]", "");
		}

		if (StringUtils.isEmpty(ls_OrderByList)) {
			ls_OrderByList = null;
		} else {
			if (ls_OrderByList.endsWith(","))
				ls_OrderByList = ls_OrderByList.substring(0, ls_OrderByList
						.length() - 1);
		}
		return ls_OrderByList;
	}


	public String refreshData(String ps_BaseString) {
		return refreshData(ps_BaseString, null, (HttpServletRequest) null,
				(HttpSession) null);
	}

	public String refreshData(String ps_BaseString, Row lrs) {
		return refreshData(ps_BaseString, lrs, (HttpServletRequest) null,
				(HttpSession) null);
	}

	public String refreshData(String ps_BaseString, Row lrs,
			HttpServletRequest request, HttpSession session) {
		Map map = new HashMap();
		// The EL map gets authorization, user and office; a failure part way leaves the entries
		// added so far.
		if(authorization!=null) {
			try {
				map.put("authorization", authorization);
				map.put("user", authorization.getUser());
				map.put("office", authorization.getUser().getOffice());
			} catch(Exception e) {
				
			}
		}
		String ls_BaseString = ReflectUtils
				.getELValueForString(map, ps_BaseString);

		// @TABLENAME@ becomes the uppercased table name, or "null" when no table name is set.
		if (StringUtils.indexOf(ls_BaseString, "@@") >= 0) {
			if (this.sysManagerData == null) {
				this.sysManagerData = new SysManagerData();
			}
			String s = StringUtils.replaceIgnoreCase(ls_BaseString,
					"@TABLENAME@", this.tableName);
			ls_BaseString = this.sysManagerData.refreshData(s, authorization,
					request);
		}

		if (lrs != null) {
			String ls_ColumnName = null;
			try {
				DeadCycle deadCycle = new DeadCycle();
				// Each pass replaces every occurrence of the first @name@ found with the
				// serialized value of that column. The loop ends when no @...@ pair remains, and
				// deadCycle.remove() is called once per pass. On an exception the error is logged
				// and the partly replaced text is returned.
				while (true) {
					deadCycle.remove();
					ls_ColumnName = StringUtils.substringBySperator(ls_BaseString,
							"@", "@");
					if (ls_ColumnName == null) {
						break;
					}
					Object columnValueObject = lrs.getObject(ls_ColumnName);
					String ls_ColumnValue = StringUtils.nullToString(
							SerializeUtils.code(columnValueObject));
					ls_BaseString = StringUtils.replace(ls_BaseString, "@" + ls_ColumnName
							+ "@", ls_ColumnValue);
				}
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "获取 " + ls_BaseString + " 中的字段 " + ls_ColumnName
						+ " 的值", e);
			}
		}

		return ls_BaseString;
	}
}
