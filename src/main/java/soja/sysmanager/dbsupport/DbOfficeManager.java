/*
 * Stores and reshapes a tree of offices in the system database, where a child's ID is its parent's
 * ID plus a two-digit order suffix. Parentage, sub-office lists and new IDs are therefore all
 * worked out from ID prefixes and lengths. Each method opens its own connection through
 * DbResource.createSysDbConnection. Listing methods load the office rows and office-system rows
 * once and hand both collections to every DbOffice they build. Each write ends by clearing data
 * caches, and setOfficeParent re-keys an office and the offices below it in one transaction.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.DbConnection;
import soja.database.DbParameters;
import soja.database.DbProvider;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.lang.cache.DataBuilder;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class DbOfficeManager implements OfficeManager {
	/**
	 * Property key read by setOfficeParent. When it is set, its value names a class with a
	 * no-argument constructor that must be a DataBuilder, and that class runs inside the
	 * re-parenting transaction. When the property is missing, no class runs.
	 */
	public static final String CHANGING_PARENT_CLASSKEY = ".config.className.changingParentOffice";
	/**
	 * Supplies the current system ID for listing and deletion, and is passed on to each DbOffice
	 * built here.
	 */
	private SysManagerFactory factory;

	public DbOfficeManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	/**
	 * The code check runs before the parent check, so a duplicate code is reported even when the
	 * parent ID is invalid. The office itself comes from the four-argument DbOffice constructor.
	 * Any SQLException surfaces as UnauthorizedException carrying the database message.
	 */
	public Office createOffice(String parentOfficeId, String officeCode, String officeName)
		throws OfficeAlreadyExistsException, UnauthorizedException, OfficeNotFoundException {
		TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
		try {
			DbConnection dbConnection = DbResource.createSysDbConnection();
			tableOfficeInfo.setDbConnection(dbConnection);
			if (tableOfficeInfo.checkOfficeByCode(officeCode))
				throw new OfficeAlreadyExistsException();
			getOffice(parentOfficeId); // 父单位须有效
			Office newOffice = new DbOffice(parentOfficeId, officeCode, officeName, factory);
			dbConnection.createDbStatement().clearDataCache("OFFICE");
			return newOffice;

		} catch (SQLException e) {
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * Takes the first office ID listed for the user under the connection's system ID. A user with
	 * several offices yields only that first one, and a user with none gets
	 * OfficeNotFoundException. Column, connection and SQL failures all become
	 * UnauthorizedException; the column and SQL failures are logged first.
	 */
	public Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException {
		String officeId = null;
		try {
			TableUserOffice tableUserOffice = new TableUserOffice();
			DbConnection dbConnection = DbResource.createSysDbConnection();
			tableUserOffice.setDbConnection(dbConnection);
			final List lv_Data = tableUserOffice.getOfficeIds((dbConnection.getSystemId()), user.getUserId());
			if (!lv_Data.isEmpty()) {
				officeId = ((Row) lv_Data.get(0)).getString("单位ID");
			}
			if (officeId == null)
				throw new OfficeNotFoundException("没有对应的Office");
			return new DbOffice(officeId, factory);
			
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错: "
				+ "不可知的列类型!", e);
			throw new UnauthorizedException("不可知的列类型! " + e.getMessage());
			
		} catch (CannotGetConnectionException e) {
			throw new UnauthorizedException(e.getName());
			
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", e);
			throw new UnauthorizedException(e.getMessage());
		}
	}
	
	/**
	 * No query runs here. The ID is upper-cased and then trimmed, so " a01 " becomes "A01". A null
	 * ID fails with NullPointerException before any lookup.
	 */
	public Office getOffice(String officeId) throws OfficeNotFoundException, UnauthorizedException {
		final String s = officeId.toUpperCase().trim();
		return new DbOffice(s, factory);
	}

	/**
	 * Codes are trimmed but, unlike IDs in getOffice, keep their case.
	 */
	public Office getOfficeByCode(String officeCode) throws OfficeNotFoundException, UnauthorizedException {
		final String s = officeCode.trim();
		return new DbOffice(null, s, factory);
	}

	/**
	 * Deletion is refused while users are linked to the office or while any office lies below it.
	 * If checkOutside is true for the current system, only this system's link is revoked and the
	 * office rows are kept. Otherwise the office's system links and its info row are deleted and
	 * the OFFICE cache is cleared.
	 */
	public void deleteOffice(Office office) throws UnauthorizedException {
		String officeId = office.getOfficeId();
		TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
		TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
		
        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            DbStatement dbs = dbConnection.createDbStatement();

            // Any DfcUserOffice row for this ID blocks the deletion.
            dbs.setPstmt("Select Count(*) From DfcUserOffice Where OfficeId = ?");
            dbs.setString(1, officeId);

            DbResultSet rs = dbs.executeDbQuery();
            if (rs.next()) {
                if (rs.getRow().getInt(1) > 0)
                    throw new UnauthorizedException("存在属于该单位的用户!");
            }

            String ls_Sql;
            // Offices below are found by prefix plus a greater length, because a child's ID
            // extends its parent's. For ID "0101" this counts "010102" but not "0101" itself.
            // Oracle spells the length function Length; other providers use Len.
            if (dbs.getDbProvider().equals(DbProvider.ORACLE)) {
                ls_Sql = "Select Count(*) From DfcOfficeInfo Where OfficeId Like '" +
                    escapeSql(officeId) + "%'  And Length(OfficeId) > " + officeId.length();
            } else {
                ls_Sql = "Select Count(*) From DfcOfficeInfo Where OfficeId Like '" +
                    escapeSql(officeId) + "%'  And Len(OfficeId) > " + officeId.length();
            }
            ls_Sql = dbs.getDbProvider().refreshSql(ls_Sql);
            dbs.setPstmt(ls_Sql);

            DbResultSet rs1 = dbs.executeDbQuery();
            if (rs1.next()) {
                if (rs1.getRow().getInt(1) > 0)
                    throw new UnauthorizedException("该单位存在子单位!");
            }

            tableOfficeSystem.setDbConnection(dbConnection);
            if (tableOfficeSystem.checkOutside(factory.getSystemInfo().getSystemId(), officeId)) {
                factory.getOfficeManager().revokeSystem(office, factory.getSystemInfo().getSystemId());
            } else {
                tableOfficeSystem.deleteByOffice(officeId);
                tableOfficeInfo.setDbConnection(dbConnection);
                tableOfficeInfo.deleteOffice(officeId);
                dbConnection.createDbStatement().clearDataCache("OFFICE");
            }
                
		} catch (Exception e) {
			// Every failure ends here, including the two refusals thrown above. Callers therefore
			// receive them logged at SEVERE and re-wrapped with the "内部数据库错误! " prefix.
			SojaLog.log(SojaLevel.SEVERE,
					"deleteOffice: 执行单位(Office)语句出错!", e);
			throw new UnauthorizedException("内部数据库错误! " + e.getMessage());
		}
	}
	
	/**
	 * Moves the office under parentOffice and gives it and the offices below it new IDs. The top
	 * office is re-keyed by inserting a new info row, repointing DfcOfficeSystem, DfcOfficeProp
	 * and DfcUserOffice, and then deleting the old row. Offices below are updated in place. The
	 * method returns true or throws UnauthorizedException; it never returns false.
	 */
	public boolean setOfficeParent(final Office office, final Office parentOffice, int orderId) throws UnauthorizedException {
		final String ls_ClassName = SojaProperties.getProperty(CHANGING_PARENT_CLASSKEY);
		DbStatement dbs = null;

		try	{
            DbConnection dbConnection = DbResource.createSysDbConnection();
            dbs = dbConnection.createDbStatement();
            final String ls_OldOfficeId = office.getOfficeId();
            // orderId is only a starting point: if that slot is taken, getNewOfficeId picks the
            // next free two-digit slot under the new parent.
            final String ls_NewOfficeId = getNewOfficeId(dbs, parentOffice.getOfficeId(), orderId);
            final String ls_OldOfficeCode = office.getOfficeCode();
            // While both rows exist, the new one carries the code with a leading "*" so the two
            // never share a code. The last statement in ll_Sqls puts the real code back once the
            // old row is gone.
            final String ls_NewOfficeCode = "*" + office.getOfficeCode();
            final String ls_OfficeName = office.getOfficeName();
            final String ls_OfficeLevel = String.valueOf(office.getOfficeLevel());
            
            // Every statement below runs in one transaction on the statement's kept connection,
            // committed only after the optional DataBuilder has run. Either the whole re-keying is
            // committed or none of it is.
            dbs.setAutoClose(false);
            dbs.setAutoCommit(false);
            
            // Order matters here. The new info row must exist before links are pointed at it, and
            // the old row is deleted only after its links in the three tables have moved.
            List ll_Sqls = new ArrayList();
            ll_Sqls.add("Insert Into DfcOfficeInfo (officeId, officeCode, officeName) " 
            	+ "Values('" + escapeSql(ls_NewOfficeId) + "', '" + escapeSql(ls_NewOfficeCode) + "', '" + escapeSql(office.getOfficeName()) + "')");
            ll_Sqls.add("Update DfcOfficeSystem Set officeId = '" + escapeSql(ls_NewOfficeId) + "' " 
            	+ "Where officeId = '" + escapeSql(ls_OldOfficeId) + "'");
        	ll_Sqls.add("Update DfcOfficeProp Set officeId = '" + escapeSql(ls_NewOfficeId) + "' " 
            	+ "Where officeId = '" + escapeSql(ls_OldOfficeId) + "'");
            ll_Sqls.add("Update DfcUserOffice Set officeId = '" + escapeSql(ls_NewOfficeId) + "' " 
        		+ "Where officeId = '" + escapeSql(ls_OldOfficeId) + "'");
            ll_Sqls.add("Delete From DfcOfficeInfo " 
        		+ "Where officeId = '" + escapeSql(ls_OldOfficeId) + "'");
            ll_Sqls.add("Update DfcOfficeInfo Set officeCode = '" + escapeSql(ls_OldOfficeCode) + "' " 
            	+ "Where officeId = '" + escapeSql(ls_NewOfficeId) + "'");
            // The offices below it move with it: the old ID at the head of each of their IDs
            // becomes the new ID.
            DbParameters ldp_Below = new DbParameters();
            // "_" matches exactly one character and "%" any run. The pattern therefore takes only
            // IDs that start with the old ID and are strictly longer than it.
            ldp_Below.setString(1, ls_OldOfficeId + "_%");
            // This query runs before ll_Sqls is executed, so it still sees the old IDs.
            DbResultSet ldrs_Below = dbs.executeDbQuery("Select officeId From DfcOfficeInfo Where officeId Like ?", ldp_Below);
            List ll_BelowSqls = new ArrayList();
            List ll_BelowIds = new ArrayList();
            while (ldrs_Below.next()) {
                final String ls_BelowId = ldrs_Below.getRow().getString("officeId");
                for (String ls_Table : new String[] {"DfcOfficeInfo", "DfcOfficeSystem", "DfcOfficeProp", "DfcUserOffice"}) {
                    DbParameters ldp_Ids = new DbParameters();
                    // The old prefix is swapped for the new one: moving "0102" to "0305" turns
                    // "010203" into "030503". Each office below gets four updates, one per table,
                    // and its SQL and parameters stay paired by position in the two lists.
                    ldp_Ids.setString(1, ls_NewOfficeId + ls_BelowId.substring(ls_OldOfficeId.length()));
                    ldp_Ids.setString(2, ls_BelowId);
                    ll_BelowSqls.add("Update " + ls_Table + " Set officeId = ? Where officeId = ?");
                    ll_BelowIds.add(ldp_Ids);
                }
            }
            dbs.execute(ll_Sqls);
            
            // The builder runs after the top office is re-keyed but before the offices below it
            // are, so at this point those offices still carry the old prefix. It receives the old
            // and new IDs, the real code, the name and the level as strings.
            if (ls_ClassName != null) {
            	final Object lo_Class = Class.forName(ls_ClassName).newInstance();
            	final Map lm_Parameter = new HashMap();
            	lm_Parameter.put("oldOfficeId", ls_OldOfficeId);
	        	lm_Parameter.put("newOfficeId", ls_NewOfficeId);
	        	lm_Parameter.put("officeCode", ls_OldOfficeCode);
	        	lm_Parameter.put("officeName", ls_OfficeName);
	        	lm_Parameter.put("officeLevel", ls_OfficeLevel);
	    		// The class is instantiated before the type check. A non-DataBuilder raises
	    		// UnauthorizedException here; the generic catch below re-wraps it, and the finally
	    		// block rolls back.
	    		if (!(lo_Class instanceof DataBuilder)) {
	    			throw new UnauthorizedException("类 " + ls_ClassName + " 必须是 DataBuilder 的实例");
	    		}
	    		final DataBuilder db = (DataBuilder)lo_Class;
    			db.setDbConnection(dbConnection);
	    		db.buildData(null, lm_Parameter);
            }
            
            // This update commits the whole move, the offices below included, or rolls all of it
            // back.
            if (!ll_BelowSqls.isEmpty())
                dbs.executeUpdate((String[]) ll_BelowSqls.toArray(new String[0]), (DbParameters[]) ll_BelowIds.toArray(new DbParameters[0]));
            // Caches are cleared only after the commit succeeds, and with null rather than a
            // single name such as "OFFICE".
            dbs.commit();
            dbs.clearDataCache(null);
            
		} catch (ClassNotFoundException e) {
		    // Each failure maps to UnauthorizedException with a message naming either the
		    // configured class or the database error.
		    throw new UnauthorizedException("内部错误(类类" + ls_ClassName + ") 不存在");
		} catch (SQLException e) {
		    throw new UnauthorizedException("内部数据库执行错误(" + e.getMessage() + ")");
		} catch (InstantiationException e) {
		    throw new UnauthorizedException("内部错误(类 " + ls_ClassName + " 无效");
		} catch (IllegalAccessException e) {
		    throw new UnauthorizedException("内部错误(类 " + ls_ClassName + " 无效");
        } catch (NoSuchColumnException e) {
		    throw new UnauthorizedException("内部数据库执行错误(" + e.getMessage() + ")");
		} catch (Exception e) {
		    throw new UnauthorizedException("内部执行错误(" + e.getMessage() + ")");
		} finally {
            // After a successful commit this rollback has nothing left to undo. On any failure it
            // discards the partial re-keying. Auto-commit is then switched back on and the kept
            // connection released.
            if (dbs != null) {
                try {
                    dbs.rollback();
                    dbs.setAutoCommit(true);
                    dbs.close();
                } catch (Exception e1) {
                    // ignore
                }
            }
		}
		
		return true;
	}
	
	/**
	 * Whatever insert returns is passed back, and the USER and OFFICE caches are cleared once it
	 * returns. Any failure, including a failed connection, is logged at WARNING and yields false
	 * instead of an exception.
	 */
	public boolean assignSystem(Office office, String systemId) throws UnauthorizedException {
		boolean lb_Result = false;
		TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
		
		try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeSystem.setDbConnection(dbConnection);
            lb_Result = tableOfficeSystem.insert(systemId, office.getOfficeId());
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");

        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        } 
        return lb_Result;
	}

	/**
	 * Mirrors assignSystem with delete: the result of delete is returned, and failures are logged
	 * and yield false. deleteOffice calls this to detach the current system from an office when
	 * checkOutside reports true.
	 */
	public boolean revokeSystem(Office office, String systemId) throws UnauthorizedException {
		boolean lb_Result = false;
		TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();

        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeSystem.setDbConnection(dbConnection);
            lb_Result = tableOfficeSystem.delete(systemId, office.getOfficeId());
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        return lb_Result;
	}

	/**
	 * Office rows and office-system rows for the current system are each loaded once and shared by
	 * every DbOffice built. The list keeps the order of the office rows. Any failure is logged and
	 * rethrown as UnauthorizedException.
	 */
	public List getOffices() throws UnauthorizedException {
		List lv_Office = new ArrayList();
		TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
		TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();

        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            Collection lc_OfficeInfo = tableOfficeInfo.getOffices(factory.getSystemInfo().getSystemId());
            tableOfficeSystem.setDbConnection(dbConnection);
            Collection lc_OfficeSystem = tableOfficeSystem.getOfficesBySystem(factory.getSystemInfo().getSystemId()).getRows();
            // All IDs are copied out first, so a row missing the 单位ID column fails before any
            // DbOffice is built.
            String[] ls_OfficeId = new String[lc_OfficeInfo.size()];
            int i = 0;
            for (Iterator lit_Office = lc_OfficeInfo.iterator(); lit_Office.hasNext(); ) {
                Row lr_Office = (Row)lit_Office.next();
                ls_OfficeId[i++] = lr_Office.getString("单位ID");
            }
            for (int i2 = 0; i2 < ls_OfficeId.length; i2++) {
                final Office lo_Office = new DbOffice(ls_OfficeId[i2], lc_OfficeInfo, lc_OfficeSystem, factory, true);

                lv_Office.add(lo_Office);
            }
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
        return lv_Office;
	}

	public List getSubOffices(Office office) throws UnauthorizedException {
		return getSubOffices(office, false);
	}
	
	public List getDirectSubOffices(Office office) throws UnauthorizedException {
		return getSubOffices(office, true);
	}
	
	/**
	 * Both collections are loaded once for the whole walk, so the recursive overload below works
	 * only in memory.
	 */
	private List getSubOffices(Office office, boolean lb_Direct) throws UnauthorizedException {
		List lv_Office = new ArrayList();
		TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
		TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();

        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            Collection lc_OfficeInfo = tableOfficeInfo.getOffices(factory.getSystemInfo().getSystemId(), 
                office.getOfficeId()).getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            Collection lc_OfficeSystems = tableOfficeSystem.getOfficesBySystem(factory.getSystemInfo().getSystemId()).getRows();

            lv_Office = getSubOffices(office, lc_OfficeInfo, lc_OfficeSystems, lb_Direct);

        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
        return lv_Office;
    }

    /**
     * A direct child's ID is its parent's ID plus exactly two characters: for "01", "0102"
     * qualifies but "010203" does not. When lb_Direct is false, each child is followed at once by
     * its own descendants, giving a depth-first list. Recursion ends because each level needs IDs
     * two characters longer. Rows without the column, and IDs that DbOffice rejects with
     * OfficeNotFoundException, are skipped.
     */
    private List getSubOffices(Office office, final Collection lc_Offices, 
            final Collection lc_OfficeSystems, boolean lb_Direct) throws UnauthorizedException {
        List lv_Office = new ArrayList();
        final List lv_SubOfficeIds = new ArrayList();
        for (Iterator lit_Offices = lc_Offices.iterator(); lit_Offices.hasNext(); ) {
        	final Row r = (Row)lit_Offices.next();
        	try {
	        	final String ls_SubOfficeId = r.getString("单位ID");
	        	if (StringUtils.startsWith(ls_SubOfficeId, office.getOfficeId())
            		&& StringUtils.length(ls_SubOfficeId) == StringUtils.length(office.getOfficeId()) + 2)
	        		lv_SubOfficeIds.add(ls_SubOfficeId);
        	} catch (NoSuchColumnException e)	{
        		// ignore
        	}
        }
        for (Iterator lit_SubOffices = lv_SubOfficeIds.iterator(); lit_SubOffices.hasNext(); ) {
            String ls_SubOfficeId = (String)lit_SubOffices.next();
            try {
                final Office lo_Office = new DbOffice(ls_SubOfficeId, lc_Offices, lc_OfficeSystems,
                    factory, true);

                lv_Office.add(lo_Office);
                
                if (!lb_Direct)
	                lv_Office.addAll(getSubOffices(lo_Office, lc_Offices, lc_OfficeSystems, lb_Direct));
                
            } catch (OfficeNotFoundException e) {
            	// ignore
            }

        }
        return lv_Office;
    }

	/*--------------------------------------------------------------------------*-
	 * 以下是同业务系统有关的方法
	 *-------------------------------------------------------------------------*/
	public Office getOfficeOutside(String officeId) 
			throws OfficeNotFoundException, UnauthorizedException {
		// The ID is normalised as in getOffice. The office is built from all info rows, unfiltered
		// by system, and from the office-system rows of systems other than the current one, with
		// false as the last argument.
		final String s = officeId.toUpperCase().trim();
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();

        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            Collection lc_OfficeInfo = tableOfficeInfo.getOffices().getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            Collection lc_OfficeSystem = tableOfficeSystem.getOfficesExceptSystem(factory.getSystemInfo().getSystemId()).getRows();
            return new DbOffice(s, lc_OfficeInfo, lc_OfficeSystem, factory, false);

        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
	}
	
	/**
	 * IDs come from the office-system rows for other systems, not from the info rows, so the list
	 * follows those rows in order and count.
	 */
	public List getOfficesOutside() throws UnauthorizedException {
        List lv_Office = new ArrayList();
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();

        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            Collection lc_OfficeInfo = tableOfficeInfo.getOffices().getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            Collection lc_OfficeSystem = tableOfficeSystem.getOfficesExceptSystem(factory.getSystemInfo().getSystemId()).getRows();
            String[] ls_OfficeId = new String[lc_OfficeSystem.size()];
            int i = 0;
            for (Iterator lit_Offices = lc_OfficeSystem.iterator(); lit_Offices.hasNext(); ) {
                final Row lr_Office = (Row)lit_Offices.next();
                ls_OfficeId[i++] = lr_Office.getString("单位Id");
            }
            for (int i2 = 0; i2 < ls_OfficeId.length; i2++) {
                final Office lo_Office = new DbOffice(ls_OfficeId[i2], lc_OfficeInfo, lc_OfficeSystem, 
                	factory, false);
                lv_Office.add(lo_Office);
            }
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
        return lv_Office;
    }
	
	/**
	 * Returns the first free child ID of parentOfficeId at or after orderId. The query returns IDs
	 * with the parent prefix that sort at or after the candidate. Deeper IDs are skipped by
	 * length, and among same-length IDs string order matches numeric order. Each taken slot bumps
	 * orderId, and a gap ends the walk. For example, with parent "01", orderId 3 and existing
	 * "0103", "0104" and "0106", orderId becomes 5 and "0105" is returned.
	 */
	public static String getNewOfficeId(DbStatement dbs, String parentOfficeId, int orderId) throws SQLException, NoSuchColumnException {
		// The suffix is the last two characters of "00" + orderId, so 7 gives "07".
		final String ls_NewOfficeId = parentOfficeId + StringUtils.right("00" + orderId, 2);
		final String ls_Sql = "Select officeId From DfcOfficeInfo "
			+ " Where officeId Like '" + escapeSql(parentOfficeId) + "%' And officeId >= '" + escapeSql(ls_NewOfficeId) + "' Order By officeId";
		final DbResultSet dbrs = dbs.executeDbQuery(ls_Sql);
    	while (dbrs.next())	{
    		final String ls_Id = dbrs.getRow().getString("officeId");
    		if (StringUtils.length(ls_Id) != StringUtils.length(parentOfficeId) + 2)
    			continue;
    		// A non-numeric two-character suffix on an existing ID makes Integer.valueOf throw
    		// NumberFormatException.
    		int li_Order = Integer.valueOf(StringUtils.right(ls_Id, 2));
    		if (li_Order == orderId)
    			orderId++;
    		if (li_Order > orderId)
    			break;
    	}
    	
    	return (parentOfficeId + StringUtils.right("00" + orderId, 2));
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// For example, "a'b" becomes "a''b". Null passes through as null, which reads as the text
		// "null" once concatenated into SQL.
		return value == null ? null : value.replace("'", "''");
	}
	
}
