/*
 * Maps one database table onto SQL built at run time: subclasses register columns as DbField
 * entries, fill per-call sets of query and modify fields, then call insert, update, delete,
 * executeDbQuery or getRowCount. Each operation writes its SQL from those maps plus an optional
 * raw where fragment, an order clause and a page window, prepares it on the shared DbStatement,
 * and binds values by walking the same map in the same order used to write the placeholders. A
 * full statement set with setSQL replaces the generated text for update, delete and query. The
 * operations do not clear the query or modify fields, so callers reset them with clearQueryField
 * or clearModifyField. LOB columns are inserted as empty LOB calls and then passed to overridable
 * hooks while the field map is temporarily swapped.
 */
package soja.database;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataBuilder;
import soja.tools.ReflectUtils;

/**
 * 数据表基类
 */
public class DbTable implements DataBuilder
{
    /**
     * Set by insert when a BLOB column was written as EMPTY_BLOB(), so the BLOB hook runs before
     * commit; reset right after the hook.
     */
    protected boolean hasBLob;
    /**
     * Used verbatim in every generated statement and in the invalid-column error messages.
     */
    protected String table_name; // Table Name
    private DbConnection dbConnection = null;
    /**
     * Statement every operation prepares and executes on; each operation checks it for null before
     * building SQL.
     */
    private DbStatement dbs = null;

    /**
     * Either empty or a ready clause starting with " Order By ", built up by setOrderField and
     * appended to generated selects only.
     */
    protected String order_by = "";

    /**
     * When true, update and delete may run with no condition at all; both reset it to false only
     * after their statement executes.
     */
    private boolean all = false; // Operator all rows
    /**
     * When non-empty, this statement is used as is by update, delete and the no-argument query,
     * and the generated SQL is skipped.
     */
    private String sql = null; // Touch off sql statement
    /**
     * Raw condition text, wrapped in parentheses and joined to the generated conditions with And,
     * or with Where when there are none.
     */
    private String where = null;
    private boolean distinct = false;

    /**
     * Page window; it is applied only when both values are above zero and the provider is Oracle,
     * and it is reset by the clear methods.
     */
    private int pageNo = 0;
    private int rowsPerPage = 0;

    /**
     * Only used when a query fails: its build() is tried once and its own failure is ignored.
     */
    private DbSetup dbSetup = null;
    /**
     * Every column the table knows, keyed by the upper-cased, trimmed alias; it is also the select
     * list of the generated query.
     */
    protected HashMap table_Fields = new HashMap(); // Store DbField
    /**
     * Values for insert or update, keyed by the alias as passed to appendField (not upper-cased).
     */
    protected HashMap modify_Fields = new HashMap();
    /**
     * Conditions for the generated Where clause, keyed like modify_Fields; the order of its
     * entries sets both the condition order and the bind order.
     */
    protected HashMap query_Fields = new HashMap();
    /**
     * CLOB/BLOB fields found by insert or update; during the LOB hooks this map temporarily stands
     * in for table_Fields.
     */
    protected HashMap lob_fields = new HashMap(); // lob Store DbField
    /**
     * Set when a CLOB column was written as EMPTY_CLOB(), so the CLOB hook runs before commit.
     */
    protected boolean hasLob = false; // upDate LOB

    public DbTable()
    {
    }

    public DbTable(DbStatement dbs)
    {
        this.dbs = dbs;
    }


    public DbConnection getDbConnection()
    {
        return dbConnection;
    }

    /**
     * Stores the connection first and then asks it for a statement; if that fails the error is
     * logged and rethrown unchecked, and the old statement is kept.
     */
    public void setDbConnection(DbConnection dbConnection)
    {
        try
        {
            this.dbConnection = dbConnection;
            this.dbs = dbConnection.createDbStatement();
        }
        catch (java.sql.SQLException sqle)
        {
            SojaLog.log(SojaLevel.WARNING, sqle);
            throw new RuntimeException("Can't connect to database!");
        }
        catch (UnauthorizedException ue)
        {
            SojaLog.log(SojaLevel.WARNING, ue);
            throw new RuntimeException("Can't connect to database!");
        }
    }


    public DbStatement getDbStatement()
    {
        return dbs;
    }

    public void setDbStatement(DbStatement dbs)
    {
    	this.dbs=dbs;
    }
    
    public void setConfig(Map config)
    {
        // currently does nothing
    }

    /**
     * Like the other cache and row-limit passthroughs, this does nothing when no statement has
     * been set yet.
     */
    public void enableDataCache(String preDataName, long dataLifeTime)
    {
        if (dbs != null)
            dbs.enableDataCache(preDataName, dataLifeTime);
    }

    public void enableDataCache(String preDataName, String dataLifeTime)
    {
        if (dbs != null)
            dbs.enableDataCache(preDataName, dataLifeTime);
    }

    public void clearDataCache(String preDataName)
    {
        if (dbs != null)
            dbs.clearDataCache(preDataName);
    }

    public void setMaxRow(int maxRow)
    {
        if (dbs != null)
            dbs.setMaxRow(maxRow);
    }

    /**
     * Returns whatever ReflectUtils.getValue yields for this object and the key; the parameters
     * map is not used.
     */
    public Object buildData(String key, Map parameters)
    {
        return ReflectUtils.getValue(this, key);
    }

    public void clearData()
    {
    }

    /**
     * Get Table Name
     */
    public String getTableName()
    {
        return table_name;
    }

    /**
     * Set Table Name
     */
    protected void setTableName(String s)
    {
        this.table_name = s;
    }

    /**
     * Set SQL Statement
     */
    protected void setSQL(String ls_Sql)
    {
        sql = ls_Sql;
    }

    /**
     * Set Where Statement
     */
    protected void setWhere(String ls_Where)
    {
        where = ls_Where;
    }

    /**
     * Set Page Number
     */
    protected void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    /**
     * Set Rows Per Page
     */
    protected void setRowsPerPage(int rowsPerPage)
    {
        this.rowsPerPage = rowsPerPage;
    }

    /**
     * Set SQL Statement With Page Query Result
     */
    private String refreshSqlWithPage(String sql)
    {
        // Example: page 3 with 10 rows per page gives rows 21 to 30. The outer select filters on
        // the numbered inner rows, so any order by inside the wrapped SQL is kept before
        // numbering. Providers other than Oracle get the SQL back unchanged.
        if (pageNo > 0 && rowsPerPage > 0)
        {
            int startRows = (pageNo - 1) * rowsPerPage + 1;
            int endRows = pageNo * rowsPerPage;

            /* 整理SQL语句,增加分页查询限制 */
            if (dbs.getDbProvider().equals(DbProvider.ORACLE))
            {
                /* 构造Oracle分页查询语句 */
                sql = "Select * From " +
                    "(Select rowNum 内部序号, t.* From ( " + sql + ") t ) " +
                    "where 内部序号 between " + String.valueOf(startRows) + " and " + String.valueOf(endRows);
            }
        }
        return sql;
    }

    /**
     * Set Distinct
     */
    protected void setDistinct()
    {
        setDistinct(true);
    }

    /**
     * Set Distinct
     */
    protected void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    /**
     * Append Field Into Field Store
     */
    protected DbField appendField(String columnName, DbFieldType dbFieldType)
    {
        return appendField(columnName, columnName, dbFieldType, null);
    }

    /**
     * Append Field Into Field Store
     */
    protected DbField appendField(String columnAlias, String columnName, DbFieldType dbFieldType)
    {
        return appendField(columnAlias, columnName, dbFieldType, null);
    }

    /**
     * Append Field With Operater Into Store
     */
    protected DbField appendField(String columnName, DbFieldType dbFieldType, String operater)
    {
        return appendField(columnName, columnName, dbFieldType, operater);
    }

    /**
     * Append Field With Operater Into Store
     */
    protected DbField appendField(String columnAlias, String columnName, DbFieldType dbFieldType,
                                  String operater)
    {
        // The stored entry is keyed by the upper-cased, trimmed alias, so later lookups with any
        // casing or surrounding spaces find it. A second call with the same alias replaces the
        // earlier field.
        DbField dbfield = new DbField();
        dbfield.setFieldName(columnName);
        dbfield.setFieldAlias(columnAlias);
        dbfield.setFieldType(dbFieldType);
        table_Fields.put(columnAlias.toUpperCase().trim(), dbfield); // Store Table Field

        // set operator
        dbfield.setOperater(operater);
        return dbfield;
    }

    /**
     * Append Field Into Modify Field Store
     */
    private void appendModifyField(DbField dbField)
    {
        // The map entry is a DbField built from the table field, keyed by its alias as registered.
        modify_Fields.put(dbField.getFieldAlias(), new DbField(dbField));
    }

    /**
     * Append Field Into Query Field Store
     */
    private void appendQueryField(DbField dbField)
    {
        query_Fields.put(dbField.getFieldAlias(), new DbField(dbField));
    }


    /**
     * Remove Field From Field Hashtable
     *
     * @param s Name Of Field
     */
    protected void removeField(String s)
    {
        table_Fields.remove(s.toUpperCase().trim());
    }

    /**
     * Clear Table Field Store
     */
    protected void clearField()
    {
        // Also empties the order clause, because that clause names columns of the removed fields.
        table_Fields.clear();
        clearOrderField();
    }

    /**
     * Clear Query Field Store
     */
    protected void clearQueryField()
    {
        // Also drops the raw SQL, order clause and page window, so the next query is generated
        // from the fields again; the raw where fragment and the all flag are left as they are.
        query_Fields.clear();
        sql = null;
        clearOrderField();
        this.pageNo = 0;
        this.rowsPerPage = 0;
    }

    /**
     * Clear Modify Field Store
     */
    protected void clearModifyField()
    {
        modify_Fields.clear();
        clearOrderField();
        sql = null;
        this.pageNo = 0;
        this.rowsPerPage = 0;
    }

    /**
     * Clear Order Statement
     */
    protected void clearOrderField()
    {
        order_by = "";
    }

    /**
     * Set Field Value
     */
    protected void setQueryFieldValue(String columnAlias, String columnValue)
        throws SQLException
    {
        setQueryFieldValue(columnAlias, columnValue, "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setQueryFieldValue(String columnAlias,
                                      String columnValue, String columnOperater)
        throws SQLException
    {
        // Value and operator are written onto the table field itself before the query entry is
        // made from it, so the table field keeps the last value set through any setter.
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendQueryField(dbfield);
    }

    /**
     * Each overload stores a value and an operator on the table field and adds a modify entry; the
     * operator "muti" makes update append the value to the current column value instead of
     * replacing it.
     */
    protected void setModifyFieldValue(String columnAlias,
                                       String columnValue)
        throws SQLException
    {
        setModifyFieldValue(columnAlias, columnValue, "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setModifyFieldValue(String columnAlias,
                                       String columnValue, String columnOperater)
        throws SQLException
    {
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendModifyField(dbfield);
    }

    /**
     * Set Field Value
     */
    protected void setModifyFieldValue(String columnAlias, Timestamp columnValue)
        throws SQLException
    {
        setModifyFieldValue(columnAlias, columnValue, "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setModifyFieldValue(String columnAlias,
                                       Timestamp columnValue,
                                       String columnOperater)
        throws SQLException
    {
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendModifyField(dbfield);
    }

    /**
     * Set Field Value
     */
    protected void setModifyFieldValue(String columnAlias, java.sql.Date columnValue)
        throws SQLException
    {
        setModifyFieldValue(columnAlias, columnValue, "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setModifyFieldValue(String columnAlias,
                                       java.sql.Date columnValue,
                                       String columnOperater)
        throws SQLException
    {
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendModifyField(dbfield);
    }

    /**
     * Set Field Value
     */
    protected void setModifyFieldValue(String columnAlias, int columnValue)
        throws SQLException
    {
        // The int is stored as text, so addColumn later parses it back according to the column's
        // declared type.
        setModifyFieldValue(columnAlias, String.valueOf(columnValue), "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setModifyFieldValue(String columnAlias,
                                       int columnValue,
                                       String columnOperater)
        throws SQLException
    {
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendModifyField(dbfield);
    }

    /**
     * Set Field Value
     */
    protected void setModifyFieldValue(String columnAlias, Double columnValue)
        throws SQLException
    {
        setModifyFieldValue(columnAlias, columnValue, "=");
    }

    /**
     * Set Field Value With Operator
     */
    protected void setModifyFieldValue(String columnAlias,
                                       Double columnValue,
                                       String columnOperater)
        throws SQLException
    {
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        dbfield.setFieldValue(columnValue);
        dbfield.setOperater(columnOperater);

        appendModifyField(dbfield);
    }

    /**
     * Set Field Order
     */
    protected void setOrderField(String columnAlias)
        throws SQLException
    {
        setOrderField(columnAlias, true);
    }

    /**
     * Set Field Order
     */
    protected void setOrderField(String columnAlias, boolean isAsc)
        throws SQLException
    {
        // Example: ordering by NAME and then by AGE descending gives " Order By NAME, AGE Desc ".
        // Desc follows only the column just added, and the clause uses the column name, not the
        // alias.
        DbField dbfield = getTableField(columnAlias);
        if (dbfield == null)
            throw new SQLException("操作表(" + table_name + ")时出现无效的列和列别名(" +
                                   columnAlias + ")");

        if (StringUtils.isEmpty(this.order_by))
        {
            this.order_by = " Order By " + dbfield.getFieldName();
        }
        else
        {
            this.order_by += ", " + dbfield.getFieldName();
        }

        if (!isAsc)
            this.order_by += " Desc ";
    }

    /**
     * Final, so subclasses cannot change how unconditional updates and deletes are switched on.
     */
    protected final void setAll(boolean all)
    {
        this.all = all;
    }

    /**
     * Insert table data
     */
    protected int insert() throws SQLException, UnauthorizedException
    {
        if (dbs == null)
            throw new SQLException("还没有设置数据库设置(DbStatement)!");

        dbs.setAutoCommit(false);
        if (dbs != null)
        {
            // Column list, placeholder list and bind list are filled in one pass over the modify
            // keys, so the n-th "?" always matches the n-th bound field. Example: NAME and AGE
            // give "insert into T (NAME, AGE ) values (?, ?)".
            Iterator iterator = modify_Fields.keySet().iterator();
            String ls_ColumnList = "";
            String ls_ValueList = "";
            int i = 1;
            String ls_FieldName = "";
            List bindFields = new ArrayList();
            while (iterator.hasNext())
            {
                ls_FieldName = (String) iterator.next();
                // Looked up in table_Fields for the real column name and type; the upper-casing
                // lookup matches the key stored by appendField.
                DbField dbfield = getTableField(ls_FieldName);
                if (!StringUtils.isEmpty(ls_ColumnList))
                {
                    ls_ColumnList += ", ";
                }

                ls_ColumnList += dbfield.getFieldName();

                if (!StringUtils.isEmpty(ls_ValueList))
                {
                    ls_ValueList += ", ";
                }

                // 如果是CLOB字段,则赋值为EMPTY_CLOB函数
                if (dbfield.getFieldType().equals(DbFieldType.CLOB) &&
                        query_Fields.size() > 0)
                {
                    ls_ValueList += "EMPTY_CLOB()";

                    lob_fields.put(dbfield.getFieldAlias(), dbfield);
                    hasLob = true; // update LOB
                }
                // 如果是BLOB字段,则赋值为EMPTY_BLOB函数
                else if (dbfield.getFieldType().equals(DbFieldType.BLOB) &&
                         query_Fields.size() > 0)
                {
                    ls_ValueList += "EMPTY_BLOB()";

                    lob_fields.put(dbfield.getFieldAlias(), dbfield);
                    hasBLob = true; // update BLOB
                }
                else
                {
                    ls_ValueList += "?";
                    // The bound value comes from the modify entry, not from the table field used
                    // for the name.
                    bindFields.add(modify_Fields.get(ls_FieldName));
                }
            }

            String ls_Sql = "insert into " + table_name + " (" + ls_ColumnList +
                " ) values (" + ls_ValueList +
                ")";

            dbs.setPstmt(ls_Sql);
            for (int k = 0; k < bindFields.size(); k++)
                addColumn((DbField) bindFields.get(k), i++);
            int j = dbs.executeUpdate();


            // The LOB hooks run inside the same transaction, after the row exists and before the
            // commit.
            if (hasLob)
            {
                updateLobFields(false); // Update Lob(Clob)
                hasLob = false;
            }
            if(hasBLob)
            {
                updateLobFields(true); // Update Blob
                hasBLob = false;
            }

            dbs.commit();
            dbs.setAutoCommit(true);
            return j;
        }
        else
        {
            return -99;
        }
    }

    /**
     * Update LOB (Clob) fields, does nothing by default
     */
    protected void updateLOB() throws SQLException
    {

    }

    /**
     * Run the LOB update on this table with the LOB fields as table fields
     */
    private void updateLobFields(boolean blob) throws SQLException
    {
        // The table map is swapped so the overridable hooks see only the LOB fields through the
        // usual lookups; the finally block puts the full map back even when a hook throws.
        HashMap fields = table_Fields;
        table_Fields = lob_fields;
        try
        {
            if (blob)
                updateBLOB();
            else
                updateLOB();
        }
        finally
        {
            table_Fields = fields;
        }
    }

    /**
     * Revise table data
     */
    protected int update()
        throws SQLException, UnauthorizedException
    {
        if (dbs == null)
            throw new SQLException("数据库连接不可用");

        dbs.setAutoCommit(false);
        String ls_Sql = "";
        // A raw statement from setSQL skips both the generated text and the missing-condition
        // check, but the modify and query values are still bound to it.
        if (StringUtils.isEmpty(sql))
        {
            Iterator iteratorModify = modify_Fields.keySet().iterator();
            if (!iteratorModify.hasNext())
                throw new SQLException("没有设置修改的目标字段!");

            String ls_ColumnList = "";
            String ls_ModifyColumnAlias = "";
            while (iteratorModify.hasNext())
            {
                ls_ModifyColumnAlias = (String) iteratorModify.next(); // Column
                // Alias
                DbField dbfield = getDbField("修改", ls_ModifyColumnAlias);
                String ls_Operator = dbfield.getOperater();

                if (!StringUtils.isEmpty(ls_ColumnList))
                {
                    ls_ColumnList += ", ";
                }

                ls_ColumnList += dbfield.getFieldName() + " = ";

                // 如果是CLOB字段,则赋值为EMPTY_CLOB函数
                if (ls_Operator.equalsIgnoreCase("muti"))
                {
                    // Produces "COL = COL || ?", appending the bound text to the current value.
                    ls_ColumnList += dbfield.getFieldName() + " || ?";
                }
                else if (dbfield.getFieldType().equals(DbFieldType.CLOB) &&
                         query_Fields.size() > 0)
                {
                    ls_ColumnList += "EMPTY_CLOB()";

                    lob_fields.put(dbfield.getFieldAlias(), dbfield);
                    hasLob = true;
                }
                else
                {
                    ls_ColumnList += "?";
                }
            }

            // Constitute Where Statement
            String ls_Where = getQueryString();
            ls_Sql = "Update " + table_name + " set " + ls_ColumnList;

            if (!StringUtils.isEmpty(ls_Where))
            {
                ls_Sql += " " + ls_Where;
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " And (" + where + ")";
            }
            else
            {
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " Where (" + where + ")";
            }

            // Checked after the text is built and before anything runs, so a rejected update
            // leaves the table untouched.
            if (StringUtils.isEmpty(ls_Where) && StringUtils.isEmpty(where) && !all)
                throw new SQLException("在部分数据操作模式, 不能缺少条件");
        }
        else
        {
            // Directly use sql here
            ls_Sql = sql;
        }

        // Do Update Operation
        dbs.setPstmt(ls_Sql);
        // Placeholders are filled in text order: all set-clause values first, then the Where
        // values, which is why the modify map is bound before the query map. addColumns returns
        // the next free index.
        int i = 1;
        i = addColumns(modify_Fields, i);
        addColumns(query_Fields, i);

        int j = dbs.executeUpdate();

        if (hasLob)
        {
            updateLobFields(false); // Update Lob(Clob)
            hasLob = false;
        }
        dbs.commit();
        dbs.setAutoCommit(true);
        // Reset only after a successful update, so one setAll(true) covers one call.
        all = false;

        return j;
    }

    /**
     * delete data from database
     */
    protected int delete() throws SQLException, UnauthorizedException
    {
        // Unlike the other operations, a missing statement is reported as UnauthorizedException
        // here. This method does not change auto-commit.
        if (dbs == null)
            throw new UnauthorizedException("数据库连接没有设置!");

        // Constitute Delete SQL Statement
        String ls_Sql = "";
        if (!StringUtils.isEmpty(sql))
        {
            ls_Sql = sql;
            dbs.setPstmt(ls_Sql);
        }
        else
        {
            ls_Sql = "Delete From " + table_name;

            String ls_Where = "";
            ls_Where = getQueryString();
            if (!StringUtils.isEmpty(ls_Where))
            {
                // The query string already starts with " Where ", so it can be appended directly
                // to the table name.
                ls_Sql += ls_Where;
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " And (" + where + ")";
            }
            else
            {
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " Where (" + where + ")";
                else
                {
                    // Without query fields, a where fragment or the all flag, nothing is deleted
                    // and an exception is thrown.
                    if (!all)
                        throw new SQLException("在部分数据操作模式, 不能缺少条件");
                }
            }
            // Do Delete Operation
            dbs.setPstmt(ls_Sql);
            addColumns(query_Fields, 1);
        }
        int j = dbs.executeUpdate();
        all = false;
        return j;
    }

    /**
     * Execute Database Query
     */
    protected DbResultSet executeDbQuery()
        throws SQLException
    {
        return executeDbQuery(null);
    }

    /**
     * Execute Database Query
     */
    protected DbResultSet executeDbQuery(String ps_Sql)
        throws SQLException
    {
        if (dbs == null)
            throw new SQLException("数据库连接不可用");

        String ls_Sql = "";
        // Picks the SQL in this order: the argument, then the stored raw statement, then a select
        // generated from the fields; paging is applied in every case.
        if (!StringUtils.isEmpty(ps_Sql)) // First
        {
            ls_Sql = refreshSqlWithPage(ps_Sql);
            dbs.setPstmt(ls_Sql);
        }
        else if (!StringUtils.isEmpty(sql)) // Second
        {
            ls_Sql = refreshSqlWithPage(sql);
            dbs.setPstmt(ls_Sql);
        }
        else // Last
        {
            Iterator iterator = table_Fields.keySet().iterator();
            String ls_Select = "";
            String ls_TableColumnName = "";
            DbField dbField = null;
            if (iterator.hasNext())
            {
                while (iterator.hasNext())
                {
                    if (!StringUtils.isEmpty(ls_Select))
                    {
                        ls_Select += ", ";
                    }

                    ls_TableColumnName = (String) iterator.next(); // Column
                    // Alias
                    dbField = (DbField) table_Fields.get(ls_TableColumnName);

                    // A column whose alias matches its name is listed bare, otherwise as "NAME
                    // ALIAS"; with no registered fields the select becomes "*".
                    if (StringUtils.equals(dbField.getFieldName(),
                                           dbField.getFieldAlias()))
                    {
                        ls_Select += dbField.getFieldName();
                    }
                    else
                    {
                        ls_Select += dbField.getFieldName() + " " +
                            dbField.getFieldAlias();
                    }
                }
            }
            else
            {
                ls_Select += " * ";
            }

            // Constitute Select statement
            if (distinct)
                ls_Select = "Select Distinct " + ls_Select + " from " + table_name;
            else
                ls_Select = "Select " + ls_Select + " from " + table_name;

            ls_Sql = ls_Select;

            String ls_Where = getQueryString();
            if (!StringUtils.isEmpty(ls_Where))
            {
                ls_Sql = ls_Sql + " " + ls_Where;
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " And (" + where + ")";
            }
            else
            {
                if (!StringUtils.isEmpty(where))
                    ls_Sql += " Where (" + where + ")";
            }

            // Add Order Information
            ls_Sql = ls_Sql + " " + StringUtils.nullToString(order_by);

            // / 整理SQL语句,增加分页查询限制
            ls_Sql = refreshSqlWithPage(ls_Sql);

            // Constitute field value with prepare statement
            dbs.setPstmt(ls_Sql);
            // Binding starts at 1 because the select list itself has no placeholders.
            addColumns(query_Fields, 1);
        }

        try
        {
            return dbs.executeDbQuery();
        }
        catch (SQLException e)
        {
            // do setup
            if (dbSetup != null)
            {
                try
                {
                    // A setup is attempted on failure, but the query is not retried; the original
                    // exception is always rethrown.
                    dbSetup.build();
                }
                catch (Exception se)
                {
                    // do nothing
                }
            }
            throw e;
        }
    }

    /**
     * Execute Database Query, the values bound to the '?' in order
     */
    protected DbResultSet executeDbQuery(String ps_Sql, String... values)
        throws SQLException
    {
        if (dbs == null)
            throw new SQLException("数据库连接不可用");

        // Each value is bound as a string at positions 1, 2, ... in argument order; fields, paging
        // and the raw where fragment are ignored here.
        dbs.setPstmt(ps_Sql);
        for (int i = 0; i < values.length; i++)
            dbs.setString(i + 1, values[i]);
        return dbs.executeDbQuery();
    }

    /*
     *
     * Get query rows
     */
    protected long getRowCount() throws SQLException
    {
        if (dbs == null)
            throw new SQLException("数据库连接不可用");

        // Uses the same conditions as the generated select but ignores any raw SQL, the order
        // clause and paging.
        String ls_Select = "Select Count(*) From " + table_name;
        String ls_Where = getQueryString();

        ls_Select += ls_Where;
        if (!StringUtils.isEmpty(where))
            ls_Select += (StringUtils.isEmpty(ls_Where) ? " Where (" : " And (") + where + ")";

        /* Add field value: in / not in carry their values in the text */
        this.dbs.setPstmt(ls_Select);
        addColumns(query_Fields, 1);

        DbResultSet dbrs = dbs.executeDbQuery();
        long l = 0;
        try
        {
            if (dbrs.next())
            {
                // A count that cannot be read as an int is logged and returned as 0.
                l = dbrs.getRow().getInt(1);
            }
        }
        catch (NoSuchColumnException e)
        {
            SojaLog.log(SojaLevel.WARNING, e);
            l = 0;
        }
        catch (UnsupportedConversionException e)
        {
            SojaLog.log(SojaLevel.WARNING, e);
            l = 0;
        }
        return l;
    }

    /**
     * Add Column To Statement
     */
    protected void addColumn(DbField dbfield, int i)
    {
        try
        {
            // DATE values are tried in this order: stored Timestamp, stored Date, the text parsed
            // as a timestamp, then the text parsed as a date. If every parse fails, SQL NULL is
            // bound through setDate.
            if (dbfield.getFieldType().equals(DbFieldType.DATE)) // DATE
            {
                try
                {
                    if (dbfield.getFieldTimestampValue() != null)
                    {
                        dbs.setTimestamp(i, dbfield.getFieldTimestampValue());
                    }
                    else if (dbfield.getFieldDateValue() != null)
                    {
                        dbs.setDate(i, dbfield.getFieldDateValue());

                    }
                    else
                    {
                        Timestamp timestamp = null;
                        try
                        {
                            timestamp = DateUtils.parseTimestamp(dbfield.getFieldValue());
                        }
                        catch (Exception e)
                        {
                        }
                        if (timestamp != null)
                            dbs.setTimestamp(i, timestamp);
                        else
                        {
                            java.sql.Date date = null;
                            try
                            {
                                date = DateUtils.parseSqlDate(dbfield.getFieldValue());
                            }
                            catch (Exception e)
                            {
                            }
                            dbs.setDate(i, date);
                        }

                    }
                }
                catch (Exception e)
                {
                    SojaLog.log(SojaLevel.WARNING, e);
                    dbs.setDate(i, null);
                }
            }
            else if (dbfield.getFieldType().equals(DbFieldType.INT))
            {
                try
                {
                    // Empty text is bound as a string, not as a number; text that fails to parse,
                    // such as "abc", is bound as 0.
                    if (StringUtils.isEmpty(dbfield.getFieldValue()))
                    {
                        dbs.setString(i, dbfield.getFieldValue());
                    }
                    else
                    {
                        dbs.setInt(i, Integer.parseInt(dbfield.getFieldValue()));
                    }
                }
                catch (Exception e)
                {
                    dbs.setInt(i, 0);
                }
            }
            else if (dbfield.getFieldType().equals(DbFieldType.DOUBLE))
            {
                try
                {
                    // A stored Double takes priority over the text value; unparseable text is
                    // bound as 0.
                    if (dbfield.getFieldDoubleValue() != null)
                    {
                        dbs.setDouble(i, dbfield.getFieldDoubleValue());
                    }
                    else
                    {
                        if (StringUtils.isEmpty(dbfield.getFieldValue()))
                        {
                            dbs.setString(i, dbfield.getFieldValue());
                        }
                        else
                        {
                            dbs.setDouble(i,
                                          Double.parseDouble(dbfield.getFieldValue()));
                        }
                    }
                }
                catch (Exception e)
                {
                    dbs.setDouble(i, 0);
                }
            }
            else if (dbfield.getFieldType().equals(DbFieldType.STRING))
            {
                dbs.setString(i, dbfield.getFieldValue());
            }
            else if (dbfield.getFieldType().equals(DbFieldType.BLOB))
            {
                dbs.setBinaryStream(i, dbfield.getFieldStream(), dbfield.getStreamLength());
            }
            else if (dbfield.getFieldType().equals(DbFieldType.BYTE))
            {
                dbs.setBytes(i, dbfield.getFieldByte());
            }
            else
                dbs.setString(i, dbfield.getFieldValue());
        }
        catch (Exception exception3)
        {
            // Any binding failure is only logged, so that placeholder stays unset and the error
            // surfaces when the statement executes.
            SojaLog.log(SojaLevel.WARNING, exception3);
        }
    }

    /**
     * Update BLOB fields, does nothing by default
     *
     */
    protected void updateBLOB() throws SQLException
    {
        // do Nothing
    }

    /**
     * Revise BLOB
     */
    protected void updateBLOBLowMemory(java.io.RandomAccessFile Raf,
                                       int iBegin,
                                       int iLength) throws java.sql.SQLException,
        IOException
    {
        // do Nothing
    }

    /**
     * Get Field value from BLOB Column
     *
     */
    protected byte[] getBlobFieldbyte(String ls_ColumnAlias) throws
        java.sql.SQLException, IOException
    {
        // Default returns a new one-byte array instead of null.
        byte[] is = new byte[1];
        return is;
    }

    /***************************************************************************
     * ***************************** private Method *****************************
     *
     */

    private DbField getDbField(String ls_Type, String ls_ColumnAlias)
        throws SQLException
    {
        HashMap hashmap = null;
        // The label picks the map: table, modify or query fields. Any other label throws; an
        // unknown alias returns null.
        if (StringUtils.equalsIgnoreCase(ls_Type, "表"))
        {
            hashmap = table_Fields;
        }
        else if (StringUtils.equalsIgnoreCase(ls_Type, "修改"))
        {
            hashmap = modify_Fields;
        }
        else if (StringUtils.equalsIgnoreCase(ls_Type, "查询"))
        {
            hashmap = query_Fields;
        }

        if (hashmap == null)
            throw new SQLException(ls_Type + "字段还未设置");

        return (DbField) hashmap.get(ls_ColumnAlias);
    }

    /**
     * Get Table Field by its upper-cased, trimmed alias
     *
     */
    private DbField getTableField(String ls_ColumnAlias)
    {
        // Normalizes the alias the same way appendField does when storing it.
        return (DbField) table_Fields.get(StringUtils.toUpperCase(StringUtils.
            trim(ls_ColumnAlias)));
    }

    /**
     * Get query string by querying fields
     *
     */
    private String getQueryString()
    {
        String ls_Where = "";
        Iterator iterator = query_Fields.keySet().iterator();
        String ls_QueryColumnName = "";
        String ls_Operater = "";

        DbField dbQueryField = null;
        // Example: NAME with "=" and ID with "in" and value "1,2" give " Where NAME = ?  And ID in
        // (1,2)  ", in map order. In and not in values are written into the text, wrapped in
        // parentheses unless they already start with one, so they get no placeholder.
        while (iterator.hasNext())
        {
            if (!StringUtils.isEmpty(ls_Where))
            {
                ls_Where += " And ";
            }

            ls_QueryColumnName = (String) iterator.next();
            dbQueryField = (DbField) query_Fields.get(ls_QueryColumnName);

            ls_Operater = StringUtils.trim(dbQueryField.getOperater());

            ls_Where += dbQueryField.getFieldName();

            /**
             * Judge if used "in" operator
             */
            if (ls_Operater.equalsIgnoreCase("in") ||
                ls_Operater.equalsIgnoreCase("not in"))
            {
                String ls_FieldValue = StringUtils.trim(dbQueryField.getFieldValue());
                // Judge if contain "("
                if (!StringUtils.startsWith(ls_FieldValue, "("))
                {
                    ls_FieldValue = "(" + ls_FieldValue + ")";
                }
                ls_Where += " " + ls_Operater + " " + ls_FieldValue + " ";
            }
            else
                ls_Where += " " + ls_Operater + " ? ";
        }
        // Prefix the conditions with "Where"
        if (!StringUtils.isEmpty(ls_Where))
        {
            // The leading space lets callers append the result directly after a table name.
            ls_Where = " Where " + ls_Where + " ";
        }
        return ls_Where;
    }

    /**
     * Add Columns To Statement
     *
     */
    private int addColumns(HashMap fileds, int start)
    {
        // Iterates the same map as the SQL builders, so values line up with their placeholders.
        // CLOB fields and in/not in conditions are skipped because they have no "?".
        Iterator iterator = fileds.values().iterator();
        DbField dbField = null;

        String ls_Operater = "";
        while (iterator.hasNext())
        {
            dbField = ( (DbField) iterator.next());
            ls_Operater = StringUtils.trim(dbField.getOperater());

            // 如果是CLOB字段,或者是in操作符, 则不赋值
            if (dbField.getFieldType().equals(DbFieldType.CLOB) ||
                ls_Operater.equalsIgnoreCase("in") ||
                ls_Operater.equalsIgnoreCase("not in"))
            {
            }
            else
            {
                addColumn(dbField, start++);
            }
        }
        // The next unused index, so a following call can continue numbering from it.
        return start;
    }


    /**
     * Debug dump to standard output of the flag and the three field maps, showing alias and text
     * value only.
     */
    protected void show()
    {
        System.out.println("All: " + all);
        show("table_Fields", table_Fields);
        show("modify_Fields", modify_Fields);
        show("query_Fields", query_Fields);
    }

    protected void show(String name, HashMap fileds)
    {
        System.out.println("== " + name + " ==");
        Iterator iterator = fileds.values().iterator();
        DbField dbField = null;

        while (iterator.hasNext())
        {
            dbField = ( (DbField) iterator.next());

            System.out.println(dbField.getFieldAlias() + " = " + dbField.getFieldValue());
        }
    }

    /**
     * Optional; it is used only by the query that falls back to setup on failure.
     */
    protected void setDbSetup(DbSetup dbSetup)
    {
        this.dbSetup = dbSetup;
    }

}
