/*
 * Holds one selectable code entry: a stored value, a name, an optional display name, and a list of
 * child code values for hierarchical lists. CodeBuilder implementations fill it, and callers read
 * its display and combined view forms.
 */
package soja.code;

import java.util.ArrayList;
import java.util.List;

import soja.base.StringUtils;

/**
 * 代码基本数据模型
 * 
 * @see CodeBuilder
 */
public class Code
{

    /**
     * Joins the display value and the name in getViewValue. The field is public and non-final, so
     * reassigning it changes the format for every Code.
     */
    public static String SPERATOR = "::SP::";

    private String name;

    private String showName;

    private String value;

    // 如果sub 不为空，代表为一层级关系，保存下级代码的值。
    private List<String> subValues = new ArrayList<String>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * 帮助同步Code值和名称。取值 优先：value -> name.
     */
    public String getViewValue()
    {
        // 当value为空时取name的值。
        String viewValue = this.value;
        if (StringUtils.isEmpty(viewValue))
        {
            viewValue = name;
        }
        // Example: value "01" and name "Sales" give "01::SP::Sales"; with an empty value the
        // result is "Sales::SP::Sales".
        return viewValue + SPERATOR + name;
    }

    public String getShowName()
    {
        return StringUtils.isEmpty(showName) ? getName() : showName;
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    /**
     * 子层级单位
     */
    public List<String> getSubValues()
    {
        return this.subValues;
    }

    /**
     * 增加子层级代码。
     * 
     * @param subCode
     */
    public void addSubValue(String subCode)
    {
        this.subValues.add(subCode);
    }

}
