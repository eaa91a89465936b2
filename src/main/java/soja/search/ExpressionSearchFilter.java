/*
 * Filters candidate objects by evaluating a boolean expression against each one through ELManager.
 * When primary keys are set, it also drops later objects whose key property values repeat those of
 * an earlier accepted object. Configuration comes from the constructors and setters, or from a
 * string map passed to set, which parses the expression, a comma-separated key list and
 * comma-separated function classes. Accepted key combinations build up in addedList across accept
 * calls, so clear must run before the same instance filters a new result set.
 */
package soja.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.lang.el.ELManager;
import soja.tools.ReflectUtils;

public class ExpressionSearchFilter
  implements SearchFilter
{
  private String expression;
  private Collection primaryKeys;
  /**
   * Either the Collection built by set, holding Class objects and single-entry name-to-Class maps,
   * or whatever setFunctions receives; it goes unchanged to ELManager.evaluate.
   */
  private Object functions;
  /**
   * Key strings of accepted objects; it grows with each distinct accepted object until clear.
   */
  private List addedList = new LinkedList();

  public ExpressionSearchFilter() {
  }

  public ExpressionSearchFilter(String sexpression) {
    this.expression = sexpression;
  }

  public ExpressionSearchFilter(String sexpression, Collection sprimaryKeys) {
    this.expression = sexpression;
    this.primaryKeys = sprimaryKeys;
  }

  public void set(Map filters) {
    if (filters != null) {
      String ls_Expression = (String)filters.get("expression");

      if (!StringUtils.isEmpty(ls_Expression)) {
        // Only text from the map is wrapped as an EL expression; the constructors and
        // setExpression pass their text to the evaluator as given.
        ls_Expression = "${" + ls_Expression + "}";
        setExpression(ls_Expression);
      }

      String ls_PrimaryKeys = (String)filters.get("primaryKeys");

      if (!StringUtils.isEmpty(ls_PrimaryKeys)) {
        Collection lc_PrimaryKeys = new Vector();
        String[] ls_PrimaryKey = StringUtils.split(ls_PrimaryKeys, ",");

        int i = 0;

        for (i = 0; i < ls_PrimaryKey.length; i++) {
          lc_PrimaryKeys.add(ls_PrimaryKey[i]);
        }

        setPrimaryKeys(lc_PrimaryKeys);
      }

      String ls_Functions = (String)filters.get("functions");

      if (!StringUtils.isEmpty(ls_Functions)) {
        Collection lc_Functions = new Vector();
        String[] ls_Function = StringUtils.split(ls_Functions, ",");

        int i = 0;

        for (i = 0; i < ls_Function.length; i++) {
          String ls_Name = null;

          // "name:className" registers the class under a name
          if (StringUtils.contains(ls_Function[i], ":")) {
            ls_Name = StringUtils.before(ls_Function[i], ":");
            // For "math:com.x.Math", ls_Name becomes "math" and the entry becomes the class name
            // alone.
            ls_Function[i] = StringUtils.after(ls_Function[i], ":");
          }

          try {
            if (StringUtils.isEmpty(ls_Name)) {
              lc_Functions.add(Class.forName(ls_Function[i]));
            }
            else {
              Map lm_Function = new HashMap();
              lm_Function.put(ls_Name, Class.forName(ls_Function[i]));
              lc_Functions.add(lm_Function);
            }
          }
          catch (Exception ex) {
            // A class that fails to load is logged and left out, and the remaining functions are
            // still registered.
            SojaLog.log(SojaLevel.WARNING, ex);
          }

        }

        setFunctions(lc_Functions);
      }
    }
  }

  public void setExpression(String sexpression) {
    this.expression = sexpression;
  }

  public void setPrimaryKeys(Collection sprimaryKeys) {
    this.primaryKeys = sprimaryKeys;
  }

  public void setFunctions(Object sfunctions) {
    this.functions = sfunctions;
  }

  public boolean accept(Object object) throws Exception {
    boolean lb_Accept = ((Boolean)ELManager.evaluate(this.expression, object, Boolean.class, this.functions)).booleanValue();

    if ((this.primaryKeys != null) && (lb_Accept)) {
      String ls_Name = "";
      Iterator lit_PrimaryKeys = this.primaryKeys.iterator();

      while (lit_PrimaryKeys.hasNext())
      {
        // With keys id,type and a bean whose id is 7 and type is A, the key string becomes "_7_A".
        ls_Name = ls_Name + "_" + ReflectUtils.getValueForString(object, (String)lit_PrimaryKeys.next());
      }

      // reject beans whose primary key combination was already accepted
      if (this.addedList.contains(ls_Name)) {
        lb_Accept = false;
      }
      else {
        this.addedList.add(ls_Name);
      }
    }

    return lb_Accept;
  }

  public void clear()
  {
    this.addedList.clear();
  }
}
