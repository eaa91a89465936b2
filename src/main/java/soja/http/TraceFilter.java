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

import soja.sysmanager.Authorization;

/**
 * TraceFilter used to track a complex jsp file.
 * 
 * For authorized users it writes the request URI as an HTML comment
 * into the response before the rest of the chain runs.
 */
public class TraceFilter implements Filter {

	/**
	 * @see javax.servlet.Filter#init(FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
	}

	/**
	 * @see javax.servlet.Filter#doFilter(ServletRequest, ServletResponse,
	 *      FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// The casts assume an HTTP request and response. The marker is written before the chain
		// runs, so it precedes the page content; it goes through the writer that the pages use.
		Authorization authorization = HttpUtils.getAuthorization((HttpServletRequest) request);
		if (authorization != null) {
			HttpServletResponse hResponse = (HttpServletResponse) response;
			hResponse.getWriter().println("<!-- " + ((HttpServletRequest) request).getRequestURI() + " -->");
		}
		chain.doFilter(request, response);
	}

	/**
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

}
