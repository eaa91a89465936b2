/*
 * A test-only servlet that chooses an HttpUtils, PageNoUtils, UserAgent or TimeStamp call from the
 * "do" parameter and writes its result as plain text. Any exception is also turned into text, so
 * tests can compare failures as strings.
 */
package soja.http;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import soja.base.Permission;
import soja.sysmanager.Authorization;

/**
 * A page of the tests' own that calls soja's web helpers as the application's pages would (nothing in the project
 * calls them from a request): web?do=login|anonymous|user|logout|menu|pager|agent|stamp
 */
public class HelperServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Overrides service, so GET and POST are handled alike.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String what = req.getParameter("do");
		String out;
		try {
			if ("login".equals(what)) {
				// Checks the id and password against the requested permission; saveAuthorization
				// then keeps the result in the session and in a cookie.
				Authorization auth = HttpUtils.authorize(req, req.getParameter("userId"), req.getParameter("password"),
						new Permission(req.getParameter("permission")));
				HttpUtils.saveAuthorization(req, res, auth);
				out = auth.getUser().getUserId();
			} else if ("anonymous".equals(what)) {
				out = HttpUtils.authorize(req).getUser().getUserName();
			} else if ("user".equals(what)) {
				Authorization auth = HttpUtils.getAuthorization(req);
				// Returns "none" when the session holds no authorization.
				out = auth == null ? "none" : auth.getUser().getUserId();
			} else if ("logout".equals(what)) {
				HttpUtils.clearAuthorization(req, res);
				out = "logout";
			} else if ("menu".equals(what)) {
				Permission permission = HttpUtils.getMenuPermission(req);
				out = permission == null ? "null" : permission.getAdvancedValue();
			} else if ("pager".equals(what)) {
				// The arguments are the mode, first page 1, the last page, the current page, and a
				// link pattern whose {page} is replaced by each page number.
				out = new PageNoUtils().printPageNo(Integer.parseInt(req.getParameter("mode")), 1,
						Integer.parseInt(req.getParameter("last")), Integer.parseInt(req.getParameter("page")),
						"web?do=pager&page={page}");
			} else if ("agent".equals(what)) {
				UserAgent agent = new UserAgent(req);
				out = agent.getBrowserName() + "/" + agent.getOSName();
			} else {
				// Any other value of "do", including "stamp" or none, lands here; an empty string
				// means nothing is outdated.
				out = TimeStamp.putTimeStamp(getServletContext(), req);
			}
		} catch (Exception e) {
			// Gives, for example, "UnauthorizedException: null" for an exception without a
			// message.
			out = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		// UTF-8 keeps the Chinese messages intact for the test client.
		res.setContentType("text/plain;charset=UTF-8");
		res.getWriter().print(out);
	}
}
