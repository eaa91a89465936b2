package soja.database;

/**
 * 为 DbConnection 产生 JDBC 连接
 */
public interface ConnectionCreator {
}
