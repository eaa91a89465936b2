package soja.database;

/**
 * 数据库查询的结果
 */
public class DbResultSet {
}
