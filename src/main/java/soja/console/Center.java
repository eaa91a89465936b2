package soja.console;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import soja.base.DateUtils;
import soja.base.ParamUtils;
import soja.base.RandomStrg;
import soja.base.SojaProperties;
import soja.base.SojaVersion;
import soja.base.StringUtils;

/**
 * console center, use for management soja system
 * 
 */
public class Center extends HttpServlet {

	private static final long serialVersionUID = 8398631698995540694L;

	// objects
	private static Map lm_Objects = Collections.synchronizedMap(new HashMap());

	// help list
	private static String[] ls_HelpCommand = { "config", "database", "log", "system", "ver" };

	// login state key suffix
	private static String SOJA_CONSOLE_HASRIGHTS = "SOJA_CONSOLE_HASRIGHTS";
	
	// soja console key
	protected static String SOJA_CONSOLE_KEY = "SOJA_CONSOLE_KEY";
	
	// command parameter
	protected static String SOJA_CONSOLE_PARAMETER = "SOJA_CONSOLE_PARAMETER";
	
	/**
	 * service http request
	 * 
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String ls_Command = ParamUtils.getParameter(req, "command");
		StringBuffer lsb = new StringBuffer();
		lsb.append("<b>Soja Console (" + SojaVersion.getVersion() + ")</b>");
		lsb.append("<hr size=\"1\">");
		lsb.append("<form name=\"formConsole\" action=\"\" method=\"post\">");
		lsb.append("Command: <input type=\"text\" onfocus=\"cc()\" name=\"command\" value=\"" + escapeHtml(StringUtils.nullToString(ls_Command)) + "\" size=\"60\">");
		lsb.append("<input type=\"submit\" value=\"Execute\">");
		lsb.append("</form>");
		lsb.append("<script language=\"javascript\">");
		lsb.append("formConsole.command.focus();");
		// move the caret to the end of the command input control
		lsb.append("function cc(){");
		lsb.append("var e = event.srcElement;");
		lsb.append("var r =e.createTextRange();");
		lsb.append("r.moveStart('character',e.value.length);");
		lsb.append("r.collapse(true);");
		lsb.append("r.select();");
		lsb.append("}");
		lsb.append("</script>");
		lsb.append("<hr size=\"1\">");
		lsb.append("<b>");
		String[] ls_Expr = StringUtils.split(ls_Command, " ");
		String ls_Method = getExpr(ls_Expr, 1);
		String ls_Object = getExpr(ls_Expr, 2);
		Map lm_Parameter = getExprMap(ls_Expr, 3);
		// login state is kept per session
		lm_Parameter.put(SOJA_CONSOLE_KEY, req.getSession().getId());
		StringBuffer lsb_Result = execute(req.getSession().getId(), ls_Object, ls_Method, lm_Parameter, "\n");
		if( hasRights(lm_Parameter) ) lsb.append(" [LOGIN]");
		lsb.append(" Result for command: " + escapeHtml(StringUtils.nullToString(ls_Command)) + "</b> (" + DateUtils.formatDate(DateUtils.getTodayForUtilDate(), "yyyy-MM-dd HH:mm:ss") + ")<p>");
		String ls_Result = escapeHtml(lsb_Result.toString()).replace("\n", "<br>");
		lsb.append(StringUtils.replaceAll(ls_Result, " ", "&nbsp;"));
		res.getWriter().println(lsb.toString());
	}

	/**
	 * escape text for use in html content and attribute values
	 * 
	 * @param s String
	 * @return String
	 */
	private static String escapeHtml(String s) {
		if( s == null ) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void main(String[] args) {
		// read the settings from soja_init.properties and the config files under sojaHome
		SojaProperties.setProperties("propertiesFromFile=true");
		java.lang.System.out.println("Soja Colsole Center");
		java.lang.System.out.println("===================");
		String ls_Command = "";
		boolean start = true;
		int i = 0;
		String userid = null;
		String ls_Key = RandomStrg.getGUID();
		
		while( true ) {
			if( !start ) {
				if( i != 0 && !StringUtils.equals(userid, "") ) {
					java.lang.System.out.print("soja:" + userid + ">");
				} else {
					java.lang.System.out.print("soja>");
				}
				ls_Command = readln();
			} else {
				start = false;
			}
			if( StringUtils.equalsIgnoreCase(ls_Command, "exit") || StringUtils.equalsIgnoreCase(ls_Command, "quit") ||
					StringUtils.equalsIgnoreCase(ls_Command, "q") || StringUtils.equalsIgnoreCase(ls_Command, "by") ) {
				// exit this loop
				break;
			} else {
				if( !StringUtils.isEmpty(ls_Command) ) {
					String[] ls_Expr = StringUtils.split(ls_Command, " ");
					String ls_Method = getExpr(ls_Expr, 1);
					String ls_Object = getExpr(ls_Expr, 2);
					Map lm_Parameter = getExprMap(ls_Expr, 3);
					lm_Parameter.put(SOJA_CONSOLE_KEY, ls_Key);
					java.lang.System.out.println(execute(ls_Key, ls_Object, ls_Method, lm_Parameter, "\n").toString());
				}
			}
		}
	}

	/**
	 * read line command that enter keyboard
	 * 
	 * @return String command
	 */
	private static String readln() {
		String command = "";
		byte[] buffer = new byte[255];
		try {
			// the end of the input ends the console, as 'exit' does
			if( java.lang.System.in.read(buffer, 0, 255) < 0 ) return "exit";
			command = (new String(buffer)).trim();
		} catch (IOException ex) {
			java.lang.System.out.println(ex);
		}
		return command;
	}
	
	/**
	 * execute command
	 *  
	 * @param ls_Key
	 * @param ls_Object
	 * @param ls_Method
	 * @param lm_Parameter
	 * @param lf
	 * @return StringBuffer
	 */
	private static StringBuffer execute(String ls_Key, String ls_Object, String ls_Method, Map lm_Parameter, String lf) {
		StringBuffer lsb_Result = new StringBuffer();
		// line feed used in output
		lm_Parameter.put("lf", lf);
		try {
			if( StringUtils.isEmpty(ls_Method) ) {
				lsb_Result.append("enter command please, enter 'help' for more information!");
			} else if( StringUtils.equalsIgnoreCase(ls_Method, "?") || StringUtils.equalsIgnoreCase(ls_Method, "help") ) {
				// help
				if( StringUtils.isEmpty(ls_Object) ) {
					lsb_Result.append("Help for all objects:" + lf);
					lsb_Result.append("===========================================" + lf);
					for( int i = 0; i < ls_HelpCommand.length; i++ ) {
						Object lo_Command = createObject(ls_Key, ls_HelpCommand[i], false);
						if( lo_Command != null ) {
							Method method = lo_Command.getClass().getMethod("note", null);
							String ls_Usage = "";
							if( method != null ) ls_Usage += method.invoke(lo_Command, null);
							lsb_Result.append(" " + ls_HelpCommand[i] + " : " + ls_Usage + lf);
						}
					}
					lsb_Result.append("===========================================" + lf);
					lsb_Result.append("* enter 'help object' for more information" + lf);
				} else {
					Object lo_Command = createObject(ls_Key, ls_Object, true);
					Method method = lo_Command.getClass().getMethod("note", null);
					String ls_Usage = "";
					if( method != null ) ls_Usage += method.invoke(lo_Command, null);
					lsb_Result.append("'" + ls_Object + "' - " + ls_Usage + lf);
					lsb_Result.append("==================================================" + lf);
					Method[] methods = lo_Command.getClass().getMethods();
					for( int i = 0; i < methods.length; i++ ) {
						if( methods[i].getParameterTypes().length == 1 &&
								methods[i].getParameterTypes()[0] == Map.class ) {
							Method method1 = lo_Command.getClass().getMethod(methods[i].getName(), null);
							String ls_Usage1 = "";
							if( method1 != null ) ls_Usage1 += method1.invoke(lo_Command, null);
							if( !StringUtils.isEmpty(ls_Usage1) && !StringUtils.contains(ls_Usage1, ":") ) {
								ls_Usage1 = ": " + ls_Usage1;
							}
							lsb_Result.append(" " + methods[i].getName() + " " + ls_Object + " " + ls_Usage1 + lf);
						}
					}
					lsb_Result.append("==================================================" + lf);
					lsb_Result.append("* enter 'help command object' for more information" + lf);
				}
			} else if( StringUtils.isEmpty(ls_Object) ) {
				Object lo_Command = createObject(null, ls_Method, false);
				if( lo_Command == null ) {
					lsb_Result.append("command [" + ls_Method + (ls_Object != null ? " " + ls_Object : "") + "] is not valid!" + lf);
				} else {
					lsb_Result.append(ls_Method + " is an object, " + " usage: 'command " + ls_Method + "', enter 'help " + ls_Method + "' for its all commands!" + lf);
				}
			} else {
				Object lo_Command = createObject(ls_Key, ls_Object, true);
				Method method = lo_Command.getClass().getMethod(ls_Method, new Class[]{ Map.class });
				lsb_Result.append(method.invoke(lo_Command, new Map[]{lm_Parameter}));
			}
		} catch (ClassNotFoundException e) {
			lsb_Result.append("command [" + ls_Method + (ls_Object != null ? " " + ls_Object : "") + "] is not valid!" + lf);
			lsb_Result.append("enter 'help' for more information!" + lf);
		} catch (Exception e) {
			lsb_Result.append("command [" + ls_Method + (ls_Object != null ? " " + ls_Object : "") + "] can't process successful!" + lf);
			lsb_Result.append("Exception: " + e.getMessage() + "[" + e.getClass().getName() + "]");
		}
		return lsb_Result;
	}

	/**
	 * create Object
	 * 
	 * @param ls_Key
	 * @param ls_ObjectName
	 * @param lb_ThrowException
	 * 
	 * @throws Exception
	 * 
	 * @return Object
	 */
	private static Object createObject(String ls_Key, String ls_ObjectName, boolean lb_ThrowException) throws Exception {
		Object o;
		try {
			String ls_Class = ls_ObjectName;
			ls_Class = StringUtils.toUpperCase(StringUtils.left(ls_Class, 1)) + StringUtils.substring(ls_Class, 1);
			ls_Class = "soja.console." + ls_Class; 
			// get created object
			if( ls_Key != null ) {
				o = lm_Objects.get(ls_Key + ":" + ls_ObjectName);
			} else {
				o = null;
			}
			// create object
			if( o == null ) {
				o = Class.forName(ls_Class).newInstance();
				// save object
				if( ls_Key != null ) {
					lm_Objects.put(ls_Key + ":" + ls_ObjectName, o);
				}
			}
		} catch(Exception e ) {
			if( lb_ThrowException ) throw e;
			o = null;
		}
		return o;
	}
	
	/**
	 * getLf returns the carriage-return linefeed
	 * 
	 * @param properties Map
	 * @return String
	 */
	protected static String getLf(Map properties) {
		String lf = (String) properties.get("lf");
		if( lf == null ) lf = "\r\n";
		return lf;
	}
	
	/**
	 * has user login
	 * 
	 * @param properties Map
	 * @return boolean
	 */
	protected static boolean hasRights(Map properties) {
		String ls_Key = (String) properties.get(SOJA_CONSOLE_KEY);
		Object lo_Rights = lm_Objects.get(ls_Key + ":" + SOJA_CONSOLE_HASRIGHTS);
		return (lo_Rights instanceof Boolean) ? ((Boolean)lo_Rights).booleanValue() : false;
	}

	/**
	 * set user login state
	 * 
	 * @param properties Map
	 * @param rights boolean
	 */
	protected static void setRights(Map properties, boolean rights) {
		String ls_Key = (String) properties.get(SOJA_CONSOLE_KEY);
		lm_Objects.put(ls_Key + ":" + SOJA_CONSOLE_HASRIGHTS, new Boolean(rights));
	}
	
	/**
	 * auxilary method return the non-blank part of the command at index
	 * 
	 * @param ls_Expr String[]
	 * @param index int index of the parameter
	 * @return String
	 */
	private static String getExpr(String[] ls_Expr, int index) {
		String s = null;
		if( ls_Expr != null ) {
			int count = 0;
			for( int i = 0; i < ls_Expr.length; i++ ) {
				// don't count blank parameter
				if( !StringUtils.isEmpty(ls_Expr[i]) ) count++;
				// exit loop when we get the value
				if( count == index ) return ls_Expr[i];
			}
		}
		return s;
	}
	
	/**
	 * auxilary method return the command parameters from index on as a map
	 * 
	 * @param ls_Expr String[]
	 * @param index int index of the first parameter
	 * @return Map
	 */
	private static Map getExprMap(String[] ls_Expr, int index) {
		Map lm_Map = new HashMap();
		if( ls_Expr != null ) {
			int count = 0;
			for( int i = 0; i < ls_Expr.length; i++ ) {
				// don't count blank parameter
				if( !StringUtils.isEmpty(ls_Expr[i]) ) count++;
				// add expression that value in ls_Expr to map when we get the value 
				if( count >= index && !StringUtils.isEmpty(ls_Expr[i]) ) {
					if( StringUtils.contains(ls_Expr[i], "=") ) {
						lm_Map.put(StringUtils.before(ls_Expr[i], "="), StringUtils.after(ls_Expr[i], "="));
					} else {
						lm_Map.put(ls_Expr[i], ls_Expr[i]);
						// parameter
						lm_Map.put(SOJA_CONSOLE_PARAMETER, ls_Expr[i]);
					}
				}
			}
		}
		return lm_Map;
	}

}
