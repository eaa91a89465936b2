package soja.database;

/**
 * 数据库的种类
 */
public class DbProvider {
}
