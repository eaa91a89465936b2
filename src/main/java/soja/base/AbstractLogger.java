/*
 * Keeps one logger per class name, built by reflection on first request and reused on later calls.
 * Subclasses read settings from the Properties given to setConfig. The static helpers turn an
 * exception into one string holding its message, class name and stack trace.
 */
package soja.base;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;

/**
 *-----------------------------------
 * <p>标题: AbstractLogger.java</p>
 * <p>描述: 抽象的日志
 *-----------------------------------
 */
public abstract class AbstractLogger implements Logger {
  /**
   * Shared by all subclasses and keyed by class name. Only the synchronized getInstance touches
   * it.
   */
  private static HashMap instances = new HashMap();
  private Properties config = null;
  
  protected AbstractLogger() {}
  
  /**
   * 根据类名获得日志类实例
   */
  public static synchronized Logger getInstance(String className) {
    Logger instance = null;
    
    try {
      instance = (Logger)instances.get(className);
      if (instance == null) {
        // Needs an accessible no-argument constructor. On failure a message is printed, null is
        // returned and nothing is cached, so a later call tries again.
        instance = (Logger)Class.forName(className).newInstance();
        instances.put(className, instance);
      }
    } catch (java.lang.ClassNotFoundException e) {
      System.out.println("日志无法进行! ClassName="+className+", Exception="+e.getMessage());
    } catch (java.lang.InstantiationException e) {
      System.out.println("日志无法进行! ClassName="+className+", 实例化异常, Exception="+e.getMessage());
    } catch (java.lang.IllegalAccessException e) {
      System.out.println("日志无法进行! 非法的访问!");
    }
    
    return instance;
  }
  
  /**
   * 获得错误信息
   */
  public static String getException(Exception exception) {
    return getException(exception, "\n");
  }
  
  /**
   * 获得错误信息
   */
  public static String getException(Exception exception, String psSeparator) {
    String lsExceptionInfo = "错误信息: " + exception.getMessage() + psSeparator;
    lsExceptionInfo += "错误类别: " + exception.getClass().getName() + psSeparator;
    // The separator splits only these header lines. The stack trace below keeps the PrintWriter's
    // own line endings.
    lsExceptionInfo += "错误定位:" + psSeparator;
    StringWriter sw = new StringWriter();
    PrintWriter printWriter=new PrintWriter(sw);
    exception.printStackTrace(printWriter);
    return lsExceptionInfo + sw.toString();
  }
    
  @Override
  public void setConfig(Properties pConfig) {
    config = pConfig;
  }
  
  protected String getProperty(String name) {
    return getProperty(name, null);
  }
  
  /**
   * Returns defaultValue before setConfig is called or when the key is absent.
   */
  protected String getProperty(String name, String defaultValue) {
    if (config != null) {
      String lsValue = (String)config.get(name);
      return ((lsValue == null) ? defaultValue : lsValue);
    }
    return defaultValue;
  }
}
