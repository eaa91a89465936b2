/*
 * Servlet filter that marks responses as not cacheable, unless the request path relative to the
 * context path starts with one of the comma-separated prefixes in the ignore init parameter,
 * compared without regard to case.
 */
package soja.http;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import soja.base.StringUtils;

public class PageFilter implements Filter {
	public PageFilter() {
	}

	public void destroy() {
	}

	private FilterConfig config;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse hResponse = (HttpServletResponse) response;
		HttpServletRequest hRequest = (HttpServletRequest) request;
		String uri = hRequest.getRequestURI();
		String context = hRequest.getContextPath();
		// Removes the context path so ignore prefixes are relative to the application. Example:
		// context /app, URI /app/static/a.png and ignore "/static,/img" give /static/a.png, which
		// is ignored.
		if (StringUtils.startsWith(uri, context))
			uri = StringUtils.after(uri, context);
		// The ignore parameter is read and split again on each request.
		String configIgnore = config.getInitParameter("ignore");
		boolean ignored = false;
		if (!StringUtils.isEmpty(configIgnore)) {
			String[] ignores = StringUtils.split(configIgnore, ",");
			for (String ignore : ignores) {
				if (!StringUtils.startsWithIgnoreCase(uri, ignore))
					continue;
				ignored = true;
				break;
			}
		}
		if (!ignored) {
			hResponse.setHeader("Expires", "Sat, 6 May 1995 12:00:00 GMT");
			hResponse.setHeader("Cache-Control", "no-store,no-cache,must-revalidate");
			hResponse.addHeader("Cache-Control", "post-check=0, pre-check=0");
			hResponse.setHeader("Pragma", "no-cache");
		}
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}
}
