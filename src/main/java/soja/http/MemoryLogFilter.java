/*
 * Servlet filter that appends one line per matching request to a log file: JVM memory and
 * processor figures plus request details, rendered through a ${...} format. On the first request
 * it resolves the file path through SojaProperties and appends, once, a header with the start time
 * and memory figures. init sets the format, an optional contains list and an except list, and
 * canLog combines them. Every request continues down the chain, logged or not.
 */
package soja.http;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import soja.base.DateUtils;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.tools.ReflectUtils;

public class MemoryLogFilter implements Filter {
	public MemoryLogFilter() {
	}

	public void destroy() {
	}

	/**
	 * Null until the header is written. It is volatile, so the unsynchronized check in doFilter
	 * sees the path only after the header exists.
	 */
	private volatile String logFile = null;
	private String[] contains = null;
	private String[] except = null;
	private String format = null;

	/**
	 * Lock held while the one-time header is written.
	 */
	private Object oLogFile = new Object();

	@SuppressWarnings("rawtypes")
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest hRequest = (HttpServletRequest) request;
		// Double-checked: threads that arrive together block on oLogFile, and the second test
		// stops them writing the header again.
		if (logFile == null) {
			synchronized(oLogFile) {
				if (logFile == null) {
					String ls_LogFile = SojaProperties.getFileNameWithPath("sojaMemory.txt");
					PrintWriter pw = new PrintWriter(new FileWriter(ls_LogFile, true), true);
					pw.println("# Web Server Start [" + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss") + "]");
					pw.println("# totalMemory=" + Runtime.getRuntime().totalMemory());
					pw.println("# maxMemory=" + Runtime.getRuntime().maxMemory());
					pw.println("# freeMemory=" + Runtime.getRuntime().freeMemory());
					pw.println("# availableProcessors=" + Runtime.getRuntime().availableProcessors());
					pw.close();
					logFile = ls_LogFile;
				}
			}
		}
		String ls_Uri = hRequest.getRequestURI().toString();
		if (canLog(ls_Uri)) {
			// The keys are the names the format's ${...} placeholders can refer to; query,
			// remoteUser and pathInfo may be null.
			Map properties = new HashMap();
			properties.put("totalMemory", new Long(Runtime.getRuntime().totalMemory()));
			properties.put("maxMemory", new Long(Runtime.getRuntime().maxMemory()));
			properties.put("freeMemory", new Long(Runtime.getRuntime().freeMemory()));
			properties.put("availableProcessors", new Integer(Runtime.getRuntime().availableProcessors()));
			properties.put("date", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
			properties.put("url", hRequest.getRequestURL().toString());
			properties.put("uri", ls_Uri);
			properties.put("query", hRequest.getQueryString());
			properties.put("remoteAddr", hRequest.getRemoteAddr());
			properties.put("remoteHost", hRequest.getRemoteHost());
			properties.put("remoteUser", hRequest.getRemoteUser());
			properties.put("pathInfo", hRequest.getPathInfo());
			properties.put("protocol", hRequest.getProtocol());
			properties.put("sessionId", hRequest.getRequestedSessionId());
			properties.put("scheme", hRequest.getScheme());
			properties.put("serverName", hRequest.getServerName());
			properties.put("servletPath", hRequest.getServletPath());
			properties.put("serverPort", new Integer(hRequest.getServerPort()));
			// The file is opened again in append mode for each logged line and closed right after.
			PrintWriter pw = new PrintWriter(new FileWriter(logFile, true), true);
			pw.println(ReflectUtils.getELValueForString(properties, format));
			pw.close();
		}
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		format = config.getInitParameter("format");
		if (StringUtils.isEmpty(format)) {
			// The default logs date, free memory and the full URL directly followed by the query
			// string, with no separator between them.
			format = "${date},${freeMemory},${url}${query}";
		}
		String ls_Contains = config.getInitParameter("contains");
		if (!StringUtils.isEmpty(ls_Contains)) {
			contains = StringUtils.split(ls_Contains, ",");
		}
		String ls_Except = config.getInitParameter("except");
		if (StringUtils.isEmpty(ls_Except)) {
			// When except is not configured, URIs containing these static-resource extensions are
			// skipped. A configured list replaces this default rather than adding to it.
			ls_Except = ".jpg,.jpeg,.gif,.js,.css,.bmp,.mpg,.mpeg,.mid,.mp3";
		}
		if (!StringUtils.isEmpty(ls_Except)) {
			except = StringUtils.split(ls_Except, ",");
		}
	}

	/**
	 * A URI is logged if it contains (ignoring case) some contains entry, or contains is unset,
	 * and contains none of the except entries. Example with contains "/admin":
	 * "/app/admin/list.do" is logged, "/app/admin/logo.gif" is not because of .gif, and
	 * "/app/home.do" is not.
	 */
	private boolean canLog(String ls_Uri) {
		boolean lb_CanLog = true;
		int i;
		if (contains != null) {
			lb_CanLog = false;
			for (i = 0; i < contains.length; i++) {
				if (StringUtils.containsIgnoreCase(ls_Uri, contains[i])) {
					lb_CanLog = true;
					break;
				}
			}
		}
		if (except != null) {
			for (i = 0; i < except.length; i++) {
				if (StringUtils.containsIgnoreCase(ls_Uri, except[i]))
					return false;
			}
		}
		return lb_CanLog;
	}
}
