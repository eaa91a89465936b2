/*
 * Models one office kept in the system database, whose id is hierarchical: each level appends two
 * characters to its parent's id, so the level is half the id length and the parent id drops the
 * last two. An office is obtained in one of four ways: created under a parent, which picks the
 * next free child id and links it to the current system; loaded by id and/or code; loaded by id
 * alone; or picked out of preloaded row collections, depending on whether it is linked to the
 * current system. Name and code setters write through to the database at once. Sub-office, system
 * and property calls are handed to managers from the factory, while user assignment writes the
 * user-office table directly.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbProvider;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public class DbOffice implements Office {
	private static final long serialVersionUID = -6529966414376753113L;
	
    /**
     * Read only when creating a new office, to choose the new child id; it defaults to the empty
     * string, which makes the new office top level.
     */
    private String parentOfficeId = "";
    private String officeId = "";
    private String officeCode = null;
    private String officeName = null;
    /**
     * Lazily filled cache for getOfficeParent, so the parent is looked up at most once while it is
     * non-null.
     */
    private Office officeParent = null;
    
    private SysManagerFactory factory;
    
    public DbOffice() {
    }
    
    /**
     * Rejects codes containing a space, <, > or . before anything touches the database. It then
     * inserts the row, and any insert failure comes back as an UnauthorizedException carrying the
     * original message.
     */
    protected DbOffice(String parentOfficeId, String officeCode, String officeName, SysManagerFactory factory) throws UnauthorizedException, OfficeNotFoundException {
        this.parentOfficeId = parentOfficeId;
        this.officeName = officeName;
        this.officeCode = officeCode;
        this.factory = factory;
        
        if (StringUtils.indexOf(officeCode, " ") >= 0) {
            throw new UnauthorizedException("单位代码非法! 单位代码(" + officeCode + ")中含有空格!");
        }
        if (StringUtils.indexOf(officeCode, "<") >= 0) {
            throw new UnauthorizedException("单位代码非法! 单位代码(" + officeCode + ")中含有 < 符号!");
        }
        if (StringUtils.indexOf(officeCode, ">") >= 0) {
            throw new UnauthorizedException("单位代码非法! 单位代码(" + officeCode + ")中含有 > 符号!");
        }
        if (StringUtils.indexOf(officeCode, ".") >= 0) {
            throw new UnauthorizedException("单位代码非法! 单位代码(" + officeCode + ")中含有 . 符号!");
        }

        try {
        	insertIntoDb();
        } catch (Exception e) {
            throw new UnauthorizedException(e.getMessage());
        }
    }
    
    /**
     * The code is trimmed but the id is kept as given, unlike the id-only constructor. Name, id
     * and code are then overwritten with what loadFromDb reads.
     */
    protected DbOffice(String officeId, String officeCode, SysManagerFactory factory) throws OfficeNotFoundException {
        if (officeCode == null) {
            throw new OfficeNotFoundException();
        }
        
        this.officeId = officeId;
        this.officeCode = officeCode.trim();
        this.factory = factory;
        
        loadFromDb();
    }
    
    /**
     * The id is upper-cased and trimmed, and rows are matched on 单位ID ignoring case. Name and code
     * come from the matching office row, and found becomes true when officeSystems holds a row for
     * this office and the factory's current system id. With isCurrentSystem the office must be
     * linked to the current system; without it, it must not be, or OfficeNotFoundException is
     * thrown. A missing column is also reported as OfficeNotFoundException.
     */
    protected DbOffice(String officeId, Collection offices, Collection officeSystems, SysManagerFactory factory, boolean isCurrentSystem) throws OfficeNotFoundException {
        try {
            if (officeId == null) {
                throw new OfficeNotFoundException();
            }
            
            this.officeId = officeId.toUpperCase().trim();
            this.factory = factory;
            
            boolean found = false;
            Iterator officeIterator = offices.iterator();
            while (officeIterator.hasNext()) {
                Row officeRow = (Row) officeIterator.next();
                if (StringUtils.equalsIgnoreCase(officeRow.getString("单位ID"), this.officeId)) {
                    this.officeName = officeRow.getString("单位名称");
                    this.officeCode = officeRow.getString("单位代码");
                    
                    Iterator officeSystemIterator = officeSystems.iterator();
                    while (officeSystemIterator.hasNext()) {
                        Row officeSystemRow = (Row) officeSystemIterator.next();
                        if (StringUtils.equalsIgnoreCase(officeSystemRow.getString("单位ID"), this.officeId) && 
                                StringUtils.equalsIgnoreCase(officeSystemRow.getString("系统ID"), factory.getSystemInfo().getSystemId())) {
                            found = true;
                            break;
                        }
                    }
                }
            }
    
            if (isCurrentSystem) {
                if (!found) {
                    throw new OfficeNotFoundException();
                }
            } else {
                if (found) {
                    throw new OfficeNotFoundException();
                }
            }
        } catch (NoSuchColumnException e) {
            throw new OfficeNotFoundException(e.getMessage());
        }
    }
    
    /**
     * Normalises the id to upper case without surrounding spaces, then loads with no code.
     */
    protected DbOffice(String officeId, SysManagerFactory factory) throws OfficeNotFoundException {
        if (officeId == null) {
            throw new OfficeNotFoundException();
        }
        
        this.officeId = officeId.toUpperCase().trim();
        this.factory = factory;
        
        loadFromDb();
    }
    
    public String getOfficeId() {
        return this.officeId;
    }
    
	public String getOfficeCode() {
        return this.officeCode;
    }
    
    /**
     * The field keeps the new code even when saving returns false or throws SQLException. Such an
     * exception is only logged, so callers see false.
     */
    public boolean setOfficeCode(String officeCode) throws UnauthorizedException {
        this.officeCode = officeCode;
        
		try {
			return saveToDb();
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			return false;
		}
    }
    
    public String getOfficeName() {
        // Returns the name with HTML tags escaped, while toString returns the raw name.
        return StringUtils.escapeHTMLTags(this.officeName);
    }
    
    public boolean setOfficeName(String officeName) throws UnauthorizedException {
        this.officeName = officeName;
        
		try {
			return saveToDb();
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			return false;
		}
    }
    
    /**
     * Half the id length, so "0102" is level 2 and "01" is level 1.
     */
    public int getOfficeLevel() {
        return StringUtils.length(this.getOfficeId()) / 2;
    }
    
    public Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException {
        // Ids of two characters or fewer have no parent, so null is returned. For "010203" the
        // parent is looked up as "0102".
        if (this.officeParent == null && this.officeId.length() > 2) {
            this.officeParent = factory.getOfficeManager().getOffice(officeId.substring(0, officeId.length() - 2));
        }
        
        return this.officeParent;
    }
    
    public List getSubOffices() throws UnauthorizedException {
        return factory.getOfficeManager().getSubOffices(this);
    }
    
    public List getDirectSubOffices() throws UnauthorizedException {
        return factory.getOfficeManager().getDirectSubOffices(this);
    }
    
    public boolean assignUser(User user) throws UnauthorizedException {        
        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            TableUserOffice tableUserOffice = new TableUserOffice();
            tableUserOffice.setDbConnection(dbConnection);
            // Deletes the user-office pair before inserting it, then clears the USER and OFFICE
            // data caches so later cached reads see the new link. Any failure is logged and
            // rethrown as UnauthorizedException.
            tableUserOffice.delete(user.getUserId(), this.getOfficeId());
            tableUserOffice.insert(user.getUserId(), this.getOfficeId());
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");
            return true;
        } catch (Exception e) {
        	SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException(e.getMessage());
        }
    }
    
    public boolean revokeUser(User user) throws UnauthorizedException {
        TableUserOffice tableUserOffice = new TableUserOffice();
        try {
            // The user's access to the factory's current system is revoked before the office link
            // is removed. If that call fails, the link is left in place.
            user.revokeSystem(factory.getSystemInfo());
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableUserOffice.setDbConnection(dbConnection);
            tableUserOffice.delete(user.getUserId(), this.getOfficeId());            
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");
            return true;
        } catch (Exception e) {
        	SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException(e.getMessage());
        }
    }
    
    public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException {
    	return factory.getOfficeManager().assignSystem(this, systemInfo.getSystemId());
    }
        
    public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException {
    	return factory.getOfficeManager().revokeSystem(this, systemInfo.getSystemId());
    }
    
    public String toString() {
        return this.officeName;
    }
    
    /**
     * Equal to itself, or to another DbOffice with the same id. Name and code are not compared.
     */
    public boolean equals(Object object) {
        boolean same = true;
        
        if (this != object) {
            if (object == null || !(object instanceof DbOffice)) {
                same = false;
            } else {
                if (!StringUtils.equals(this.officeId, ((DbOffice) object).getOfficeId())) {
                    same = false;
                }
            }
        }
        
        return same;
    }
    
    public Properties getOfficeProperties() throws UnauthorizedException {    	
        return factory.getPropertiesManager().getOfficeProperties(this);
    }
    
    public String getOfficeProperty(String key) throws UnauthorizedException {        
    	return factory.getPropertiesManager().getOfficeProperty(this, key);
    }
    
    public void setOfficeProperty(String key, String value) throws UnauthorizedException {
    	factory.getPropertiesManager().setOfficeProperties(this, key, value);
    }
    
    /**
     * Any office whose id starts with this office's id counts, so an office contains itself.
     */
    public boolean contains(Office subOffice) throws UnauthorizedException {
        // For example, "01" contains "0103" and "01" but not "0201". A null id on either side
        // gives false.
        String subOfficeId = subOffice.getOfficeId();
        return subOfficeId != null && this.officeId != null && subOfficeId.startsWith(this.officeId);
    }
    
    /**
     * Looks the office up with the connection's system id plus whatever id and code are set. It
     * then replaces all three fields with the stored values. The error message names the office by
     * name when one is set, otherwise by id.
     */
    private void loadFromDb() throws OfficeNotFoundException {
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            Row office = tableOfficeInfo.getOffice(dbConnection.getSystemId(), this.officeId, this.officeCode);
            if (office == null) {
                if (this.officeName != null) {
                    throw new OfficeNotFoundException("无法从数据库中读取单位 " + this.officeName + " 的信息.");
                } else {
                    throw new OfficeNotFoundException("无法从数据库中读取单位 " + this.officeId + " 的信息.");
                }
            }
            
            this.officeId = office.getString("单位ID");
            this.officeName = office.getString("单位名称");
            this.officeCode = office.getString("单位代码");
        } catch (OfficeNotFoundException e) {
            // Rethrown unchanged so the general catch below doesn't wrap it in a second not-found
            // exception.
            throw e;
        } catch (NoSuchColumnException e) {
        	SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new OfficeNotFoundException("读取单位 " + this.officeId + " 时, 操作数据库出错.", e);
        } catch (Exception e) {
        	SojaLog.log(SojaLevel.WARNING, "无法产生数据库连接!", e);
            throw new OfficeNotFoundException("读取单位 " + this.officeId + " 时, 操作数据库出错.", e);
        }
    }
    
    private void insertIntoDb() throws Exception {
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        try {
            DbConnection dbConnection = DbResource.createSysDbConnection();
            DbStatement dbStatement = dbConnection.createDbStatement();
            String sql = null;
            // Doubles single quotes in the parent id before it is placed inside the quoted LIKE
            // pattern.
            String parentIdLiteral = escapeSqlLiteral(this.parentOfficeId);
            // Finds the largest existing id directly under the parent, meaning ids with the parent
            // prefix that are exactly two characters longer. Only the length function name differs
            // between Oracle and other providers.
            if (dbStatement.getDbProvider().equals(DbProvider.ORACLE)) {
                sql = "Select Max(officeId) From DfcOfficeInfo Where officeId Like '" + parentIdLiteral + "%' And Length(officeId) = " + (this.parentOfficeId.length() + 2);
            } else {
                sql = "Select Max(officeId) From DfcOfficeInfo Where officeId Like '" + parentIdLiteral + "%' And Len(officeId) = " + (this.parentOfficeId.length() + 2);
            }
            
            sql = dbStatement.getDbProvider().refreshSql(sql);
            dbStatement.setPstmt(sql);
            DbResultSet resultSet = dbStatement.executeDbQuery();

            // The new id is the largest sibling id plus one, or the parent id followed by "01"
            if (resultSet.next()) {
                String maxOfficeId = resultSet.getRow().getString(1);
                if (maxOfficeId == null) {
                    this.officeId = this.parentOfficeId + "01";
                } else {
                    // The sibling id is parsed as an integer, incremented and zero-padded back to
                    // parent length plus two. With parent "01" and maximum "0103", 103 + 1 = 104
                    // becomes "0104". With parent "" and maximum "03", the result is "04".
                    this.officeId = StringUtils.zeroPadString(String.valueOf(Integer.parseInt(resultSet.getRow().getString(1)) + 1), this.parentOfficeId.length() + 2);
                }
            } else {
                this.officeId = this.parentOfficeId + "01";
            }
            
            tableOfficeInfo.setDbConnection(dbConnection);
            tableOfficeInfo.insertOffice(this.officeId, this.officeCode, this.officeName);
            
            tableOfficeSystem.setDbConnection(dbConnection);
            // Links the new office to the factory's current system, so it is visible to that
            // system's lookups.
            tableOfficeSystem.insert(factory.getSystemInfo().getSystemId(), this.officeId);            
		} catch (Exception e) {
        	SojaLog.log(SojaLevel.WARNING, e);
			throw e;
		}
    }
    
    /**
     * Null stays null, and "a'b" becomes "a''b". All other characters are copied unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                buffer.append("''");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
    
    private boolean saveToDb() throws SQLException, UnauthorizedException {
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        DbConnection dbConnection = DbResource.createSysDbConnection();
        tableOfficeInfo.setDbConnection(dbConnection);
        // Clears the OFFICE data cache before writing, and returns saveOffice's result as the
        // setters' result.
        dbConnection.createDbStatement().clearDataCache("OFFICE");
        return tableOfficeInfo.saveOffice(this.officeId, this.officeCode, this.officeName);
    }
    
    /**
     * Overload chosen by Java when the argument's static type is Office. It compares ids against
     * any Office implementation, whereas equals(Object) accepts only DbOffice.
     */
    public boolean equals(Office otherOffice) {
    	return StringUtils.equals(this.officeId, otherOffice.getOfficeId());
    }
}
