package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 用户组（角色）管理器。
 */
public interface RoleManager
{
  /**
   * 创建用户组（角色）
   * @throws RoleAlreadyExistsException
   */
  Role createRole(String roleId, String roleName, String roleType, String otherProp)
    throws RoleAlreadyExistsException, UnauthorizedException;

  /**
   * 删除用户组（角色）
   */
  boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException;

  /**
   * 获取指定用户组（角色）
   * @throws RoleNotFoundException 当指定的 roleId 的角色不存在时抛出
   */
  Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException;

  /**
   * 安全的获取所有用户组（角色）
   */
  List getRoles() throws UnauthorizedException;

  /**
   * 获取指定用户的相关用户组（角色）
   */
  List getRoles(User user) throws UnauthorizedException;
  
}
