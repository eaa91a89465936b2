package soja.database;

/**
 * SOJA 数据库语句 (由 DbConnection.createDbStatement 产生)
 */
public interface DbStatement {
}
