package soja.code;

import java.util.List;
import java.util.Map;

import soja.database.DbStatement;
import soja.sysmanager.Authorization;

/**
 * 返回代码列表的接口
 * <p>
 * 技术核心：提供各种不同的代码构建策略，以便于系统的更平滑扩展。 比如可以提供Office结构的代码的构造器等；其他如Office、User、Role等信息可以根据System
 * Design的统一进行扩展。
 */
public interface CodeBuilder
{

    /**
     * <p>
     * 返回列表，包含 Code列表。
     * 
     * @param authorization
     * @param dbs
     * @param properties
     *            代码列表定义参数
     * @param string
     *            构造器参数
     * @return 代码列表
     */
    public List<Code> getCodes(Authorization authorization, DbStatement dbs,
            Map properties, String string);

}
