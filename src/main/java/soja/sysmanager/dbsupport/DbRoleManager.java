/*
 * Reads and changes roles stored in the system database, always scoped to the system id taken from
 * the factory's system info. getRole and createRole build DbRole objects, and createRole uses the
 * RoleNotFoundException from getRole to decide that an id is free. deleteRole removes the role's
 * user and menu assignments, then the role row, all on one connection. Both getRoles methods
 * gather role ids from a query and build one DbRole per id from the same result set.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class DbRoleManager implements RoleManager {
  private SysManagerFactory factory;

  public DbRoleManager(SysManagerFactory factory) {
    this.factory = factory;
  }

  public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
    // Whether the role exists is decided inside the DbRole constructor, which may throw
    // RoleNotFoundException.
    return new DbRole(roleId, factory);
  }

  public Role createRole(String roleId, String roleName, String roleNote, String orderId) throws RoleAlreadyExistsException, UnauthorizedException {
    try {
      // If this lookup succeeds the id is taken, so creation happens only in the catch block.
      this.getRole(roleId);
      throw new RoleAlreadyExistsException();
    }
    catch (RoleNotFoundException e) {
      DbRole role = new DbRole(roleId, roleName, roleNote, orderId, factory);
      return role;
    }
  }

  public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException {
    TableRoleInfo roleInfo = new TableRoleInfo();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      roleInfo.setDbConnection(cnn);

      TableUserMenu userMenu = new TableUserMenu();
      userMenu.setDbConnection(cnn);

      // User and menu assignments of the role are cleared before the role row itself, and all
      // three calls share cnn.
      userMenu.deleteUserRole(factory.getSystemInfo().getSystemId(), null, roleId);
      userMenu.deleteMenuRole(factory.getSystemInfo().getSystemId(), null, roleId);

      // Returns the role-table delete result; an SQLException at any step is reported as
      // RoleNotFoundException.
      return roleInfo.delete(factory.getSystemInfo().getSystemId(), roleId);
    }
    catch (SQLException e) {
      throw new RoleNotFoundException();
    }
  }

  public List getRoles(User user) throws UnauthorizedException {
    TableRoleInfo roleInfo = new TableRoleInfo();
    List roles = new ArrayList();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      roleInfo.setDbConnection(cnn);

      DbResultSet dbrs;
      // Only a user whose office level is 1 and whose advanced permission equals SYSTEM_RIGHTS
      // gets the query with the flag true; everyone else gets false, and both pass the user id.
      if ( (user.getOffice().getOfficeLevel() == 1) && (user.getPermission().getAdvanced().equals(Permission.SYSTEM_RIGHTS))) {
        dbrs = roleInfo.getRoles(factory.getSystemInfo().getSystemId(), true, user.getUserId());
      }
      else {
        dbrs = roleInfo.getRoles(factory.getSystemInfo().getSystemId(), false,
            user.getUserId());
      }
      // Ids are joined and split back, e.g. rows R1 and R2 give "R1,R2" and then ["R1","R2"].
      String roleIdList = "";
      while (dbrs.next()) {
        if (!StringUtils.isEmpty(roleIdList)) {
          roleIdList += ",";
        }
        roleIdList += dbrs.getRow().getString("角色Id");
      }

      if (!StringUtils.isEmpty(roleIdList)) {
        String tmper[] = StringUtils.split(roleIdList, ",");
        for (int i = 0; i < tmper.length; i++) {
          String roleId = tmper[i];
          // Every DbRole receives the same result set, already read to its end, together with its
          // own id.
          DbRole role = new DbRole(roleId, dbrs, factory);
          roles.add(role);
        }
      }
    }
    catch (Exception e) {
      // Any failure, SQL or otherwise, is logged and rethrown as UnauthorizedException with the
      // original message.
      SojaLog.log(SojaLevel.WARNING, "出错!", e);
      throw new UnauthorizedException(e.getMessage());
    }
    return roles;
  }

  public List getRoles() throws UnauthorizedException {
    TableRoleInfo roleInfo = new TableRoleInfo();
    List roles = new ArrayList();
    try {
      DbConnection cnn = DbResource.createSysDbConnection();
      roleInfo.setDbConnection(cnn);

      // Same flow as getRoles(User) but with the flag fixed to true and an empty user id, so no
      // office or permission is checked.
      DbResultSet dbrs = roleInfo.getRoles(factory.getSystemInfo().getSystemId(), true, "");
      String roleIdList = "";
      while (dbrs.next()) {
        if (!StringUtils.isEmpty(roleIdList)) {
          roleIdList += ",";
        }
        roleIdList += dbrs.getRow().getString("角色Id");
      }

      if (!StringUtils.isEmpty(roleIdList)) {
        String tmper[] = StringUtils.split(roleIdList, ",");
        for (int i = 0; i < tmper.length; i++) {
          String roleId = tmper[i];
          DbRole role = new DbRole(roleId, dbrs, factory);
          roles.add(role);
        }
      }
    }
    catch (Exception e) {
      SojaLog.log(SojaLevel.WARNING, "出错!", e);
      throw new UnauthorizedException(e.getMessage());
    }
    return roles;
  }

}
