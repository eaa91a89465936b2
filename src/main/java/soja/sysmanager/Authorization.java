/*
 * Declares a user's authorization in one system: identity accessors, and statement factories for
 * the application and system databases. Because it extends HandShakeable, it can also take part in
 * a handshake.
 */
package soja.sysmanager;

import java.sql.SQLException;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.database.DbStatement;
import soja.lang.handshake.HandShakeable;

/**
 * 认证: 通行证的用户在一个系统中的授权
 */
public interface Authorization extends HandShakeable {
	SystemInfo getSystemInfo();

	String getSystemId();

	String getSystemName();

	User getUser();

	String getSessionId();

	String getProcessId();

	Passport getPassport();

	/**
	 * 应用数据库的语句
	 */
	DbStatement createDbStatement() throws SQLException, UnauthorizedException;

	/**
	 * 系统数据库的语句
	 */
	DbStatement createSysDbStatement() throws SQLException, UnauthorizedException;

	/**
	 * The caller chooses the permission that the system statement is created with.
	 */
	DbStatement createSysDbStatement(Permission permission) throws SQLException, UnauthorizedException;
}
