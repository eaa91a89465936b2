/*
 * Resolves a builder spec string into a code list. EL placeholders in the spec are first evaluated
 * against the authorization, user, office and properties. Then the text before a colon names a
 * CodeBuilder class, prefixed with soja.code.builder. when it has no dot, and the text after the
 * colon is passed to that builder as its parameter. Any exception becomes a single Code whose
 * value is ERROR and whose name is the exception message, so callers get a list back either way.
 */
package soja.code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;
import soja.tools.ReflectUtils;

public class CodeUtils
{
    /**
     * @param authorization
     * @param dbs
     * @param properties
     *            指标的属性i.e. properties[],
     * @param ls_CodeBuilderParameter
     *            className:参数
     * @return 代码列表，出错时包含一个值为ERROR的代码
     */
    public static List<Code> getCodes(Authorization authorization,
            DbStatement dbs, Map properties, String ls_CodeBuilderParameter)
    {
        List<Code> codes = new ArrayList<Code>();
        try
        {
            // EL evaluation runs only when both "${" and "}" appear, so plain specs such as
            // LineCodeBuilder:a,b skip it.
            if (StringUtils.contains(ls_CodeBuilderParameter, "${")
                    && StringUtils.contains(ls_CodeBuilderParameter, "}"))
            {
                // 上下文数据筛选符号 i.e. ref:${CAL.code}
                Map srcMap = new HashMap();
                if (authorization != null) // authorization可能为空用于通用代码查询。
                {
                    srcMap.put("authorization", authorization);
                    srcMap.put("user", authorization.getUser());
                    // A missing office only drops the office key; the authorization and user
                    // entries stay available to the expression.
                    try
                    {
                        srcMap.put("office", authorization.getUser()
                                .getOffice());
                    }
                    catch (UnauthorizedException e)
                    {
                        // 用户未分配单位，不必继续异常抛出。
                    }
                }
                srcMap.put("properties", properties);
                // 支持EL表达， i.e ${a>b?value1:value2}
                ls_CodeBuilderParameter = ReflectUtils
                        .getELValueForString(srcMap, ls_CodeBuilderParameter);
            }

            String className = ls_CodeBuilderParameter;
            // codeBuilder自定义参数
            // 1. 如果类名不包含"."，则补全为"soja.code.builder.{CodeBuilderName}"。
            // CodeBuilder 的Name应当为标准类定义
            // 2. 支持parameter, i.e. className:P1,P2,P3
            String parameter = "";
            // Example: "LineCodeBuilder:a,b" yields class soja.code.builder.LineCodeBuilder and
            // parameter "a,b"; without a colon the whole spec is the class and the parameter is
            // empty.
            if (StringUtils.contains(ls_CodeBuilderParameter, ":"))
            {
                className = StringUtils.before(ls_CodeBuilderParameter, ":");

                // A class part containing a space returns an empty list rather than an ERROR code.
                if (StringUtils.contains(className, " "))
                {
                    // Check Empty Blank.
                    return codes;
                }
                if (!StringUtils.contains(className, "."))
                {
                    // Check Package
                    className = "soja.code.builder." + className;
                }
                parameter = StringUtils.after(ls_CodeBuilderParameter, ":");
            }
            else
            // Without Parameter
            {
                if (!StringUtils.contains(className, "."))
                {
                    // Check Package
                    className = "soja.code.builder." + className;
                }
                parameter = "";
            }
            // The named class must have a public no-argument constructor and implement
            // CodeBuilder; otherwise the reflection or cast exception is turned into the ERROR
            // code below.
            CodeBuilder codeBuilder = (CodeBuilder) Class.forName(className)
                    .newInstance();
            codes.addAll(codeBuilder.getCodes(authorization, dbs, properties,
                    parameter));
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, e);
            // 错误抛出
            Code code = new Code();
            code.setName(e.getMessage());
            code.setValue("ERROR");
            codes.add(code);
        }
        return codes;
    }
}
