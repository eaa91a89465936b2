package soja.sysmanager;

import java.io.Serializable;
import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 菜单。
 */
public interface Menu extends Serializable
{
  /**
   * 获取菜单级别
   */
  int getLevel() throws UnauthorizedException;

  /**
   * 获取菜单 ID
   */
  String getMenuId() throws UnauthorizedException;

  /**
   * 获取菜单名称
   */
  String getMenuName() throws UnauthorizedException;

  /**
   * 获取菜单序号。
   */
  String getMenuNum() throws UnauthorizedException;

  /**
   * 获取操作链接
   */
  String getOperatorLink() throws UnauthorizedException;

  /**
   * 获取操作类型
   */
  String getOperatorType() throws UnauthorizedException;

  /**
   * 获取其他属性
   */
  String getOtherProp() throws UnauthorizedException;

  /**
   * 获取父菜单对象
   */
  Menu getParentMenu() throws UnauthorizedException;

  /**
   * 获取父菜单 ID
   */
  String getParentMenuId() throws UnauthorizedException;
  
  /**
   * 获取菜单权限
   */
  Permission getPermission() throws UnauthorizedException;

  /**
   * 获取完整的子菜单表。
   */
  List getSubMenus() throws UnauthorizedException;

  /**
   * 获取指定操作员具有访问权限的子菜单表。
   */
  List getSubMenus(Authorization auth) throws UnauthorizedException;

  /**
   * 设定菜单属性
   *
   * @param parentMenuId 父菜单
   * @param menuName 菜单名称
   * @param menuNum 菜单序号
   * @param operatorType 操作类型
   * @param operatorLink 操作链接
   * @param otherProp 其他属性
   * @param permission 菜单权限
   * @throws UnauthorizedException 无权操作
   */
  void set(
    String parentMenuId,
    String menuName,
    String menuNum,
    String operatorType,
    String operatorLink,
    String otherProp,
    Permission permission)
    throws UnauthorizedException;
}
