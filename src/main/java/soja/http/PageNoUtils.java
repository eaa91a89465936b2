/*
 * Builds an HTML string of page-number links for a paged list from a first page, a last page, a
 * current page and a URL pattern. All state lives in the fields. The six-argument printPageNo sets
 * those fields through the setters in a fixed order, then dispatches on mode to one of two
 * renderers. Each renderer calls buildOnePageNo once per entry and concatenates the results. Mode
 * 1 shows the first and last page around a window of up to nine pages centred on the current page.
 * Mode 2 shows blocks of rowsPerPage numbers with first, previous-block, next-block and last
 * links. Because the setters ignore out-of-range values, a reused instance keeps earlier settings.
 */
package soja.http;

import soja.base.StringUtils;

public class PageNoUtils {
	/**
	 * 页码首页
	 */
	private int firstPage = 1;
	/**
	 * 页码首页名称
	 */
	private String firstPageName = "首页";
	/**
	 * 页码尾页
	 */
	private int lastPage = 1;
	/**
	 * 页码尾页名称
	 */
	private String lastPageName = "尾页";
	/**
	 * 当前页码
	 */
	private int currentPage = 1;
	/**
	 * 每页数据行的缺省值
	 */
	private int rowsPerPage = 10;
	/**
	 * 缺省的URL格式串
	 */
	private String url = "";
	/**
	 * 显示模式
	 */
	private int mode = 1;

	public PageNoUtils() {

	}

	public void setFirstPage(int piFirstPage) {
		// Non-positive values are ignored, so the previous first page (default 1) stays.
		if (piFirstPage > 0) {
			this.firstPage = piFirstPage;
		}
	}

	public void setLastPage(int piLastPage) {
		// Accepted only if not below firstPage, so setFirstPage has to run first; a smaller value
		// leaves lastPage unchanged.
		if (piLastPage >= firstPage) {
			this.lastPage = piLastPage;
		}
	}

	public void setCurrentPage(int piCurrentPage) {
		// Values outside firstPage..lastPage are ignored and the previous current page stays, so
		// both bounds must be set before this call.
		if (piCurrentPage >= firstPage && piCurrentPage <= lastPage) {
			this.currentPage = piCurrentPage;
		}
	}

	public void setRowsPerPage(int piRowsPerPage) {
		// Mode 2 uses this value as the number of page links per block; non-positive values are
		// ignored.
		if (piRowsPerPage > 0) {
			this.rowsPerPage = piRowsPerPage;
		}
	}

	public void setUrl(String psUrl) {
		this.url = psUrl;
	}

	/**
	 * 设置当前分页显示的格式
	 * 
	 * @param piMode
	 *            模式
	 */
	public void setMode(int piMode) {
		// Any value other than 1 or 2 resets to mode 1 instead of keeping the previous mode.
		if (piMode <= 2 && piMode >= 1) {
			mode = piMode;
		} else {
			mode = 1; // 缺省的模式
		}
	}

	/**
	 * 打印当前的页码
	 * 
	 * @return 格式化的页码串
	 */
	public String printPageNo() {
		String ds_PageNo = "";
		if (mode == 1) {
			ds_PageNo = printPageNo_Mode1();
		} else if (mode == 2) {
			ds_PageNo = printPageNo_Mode2();
		}

		return ds_PageNo;
	}

	private String printPageNo_Mode1() {
		int diStartPage, diEndPage;

		// Example with firstPage 1, lastPage 20 and currentPage 10: the window is 5..15, and the
		// output is page 1, an ellipsis, pages 6 to 14 with 10 bold and unlinked, another
		// ellipsis, then page 20. The window ends themselves are not printed by the loop below.
		if (currentPage - 5 < firstPage) {
			diStartPage = firstPage;
		} else {
			diStartPage = currentPage - 5;
		}

		if (currentPage + 5 > lastPage) {
			diEndPage = lastPage;
		} else {
			diEndPage = currentPage + 5;
		}

		// 打印第一页页码
		String ds_Show;
		ds_Show = buildOnePageNo("[{page}]", firstPage, firstPageName, this.url);

		// The ellipsis appears only when the window starts past the first page; with currentPage 3
		// the window starts at firstPage and page 2 follows page 1 directly.
		if (firstPage < diStartPage) {
			ds_Show += " ... ";
		}

		// 打印中间的页码
		for (int i = diStartPage + 1; i <= diEndPage - 1; i++) {
			ds_Show += buildOnePageNo("[{page}]", i, "", this.url);
		}

		// 打印最后一页页码
		if (lastPage > diEndPage) {
			ds_Show += " ... ";
		}

		// Skipped when there is a single page, so that page is not printed twice.
		if (lastPage > firstPage) {
			ds_Show += buildOnePageNo("[{page}]", lastPage, lastPageName, this.url);
		}
		return ds_Show;
	}

	private String printPageNo_Mode2() {
		String ds_Show;
		int temppage = 1;
		// 当前页为第1页时首页不加链接
		if (currentPage == 1) {
			ds_Show = buildOnePageNo("<font face=webdings>9</font>", firstPage, firstPageName, "");
		} else {
			ds_Show = buildOnePageNo("<font face=webdings>9</font>", firstPage, firstPageName, this.url);
		}

		// Previous-block target: with rowsPerPage 10 and currentPage 23 the remainder is 3 and the
		// target is (2-1)*10+1 = 11; for 20 the remainder is 0 and the target is (2-2)*10+1 = 1.
		// Inside the first block it stays 1 and gets no link.
		if (currentPage > rowsPerPage) {
			if (currentPage % rowsPerPage > 0) 
			{
				temppage = (currentPage / rowsPerPage - 1) * rowsPerPage + 1;							
			}
			else if(currentPage % rowsPerPage == 0)
			{
				temppage = (currentPage / rowsPerPage - 2) * rowsPerPage + 1;
			}
			ds_Show += buildOnePageNo("<font face=webdings>7</font>", temppage, "上十页", this.url);
		} else {
			ds_Show += buildOnePageNo("<font face=webdings>7</font>", temppage, "上十页", "");
		}

		// Start of the block holding the current page: 23 gives 21 and 20 gives 11; inside the
		// first block it stays 1.
		if (currentPage > rowsPerPage) {
			if (currentPage % rowsPerPage > 0) 
			{
				temppage = (currentPage / rowsPerPage) * rowsPerPage + 1;							
			}
			else if(currentPage % rowsPerPage == 0)
			{
				temppage = (currentPage / rowsPerPage - 1) * rowsPerPage + 1;
			}
		}

		// Emits rowsPerPage numbers from the block start and leaves temppage one past the block;
		// numbers beyond lastPage are skipped, and the current page gets no extra space.
		for (int i = 0; i < rowsPerPage; i++) {
			if (currentPage == temppage) {
				ds_Show += buildOnePageNo("{page}", temppage, "", "");
			} else if (lastPage >= temppage) {
				ds_Show += buildOnePageNo("{page}", temppage, "", url);
				ds_Show += " ";
			}
			temppage++;
		}

		// Next-block target, linked only if the block did not pass lastPage: 23 gives (2+1)*10+1 =
		// 31, and 20 gives 21.
		if (temppage <= lastPage) {
			if (currentPage % rowsPerPage > 0) 
			{
				temppage = (currentPage / rowsPerPage + 1) * rowsPerPage + 1;							
			}
			else if(currentPage % rowsPerPage == 0)
			{
				temppage = currentPage + 1;
			}
			ds_Show += buildOnePageNo("<font face=webdings>8</font>", temppage, "后十页", this.url);
		} else {
			ds_Show += buildOnePageNo("<font face=webdings>8</font>", temppage, "后十页", "");
		}

		// The last-page link is dropped when already on the last page.
		if (currentPage < lastPage) {
			ds_Show += buildOnePageNo("<font face=webdings>:</font>", lastPage, lastPageName, this.url);
		} else {
			ds_Show += buildOnePageNo("<font face=webdings>:</font>", lastPage, lastPageName, "");
		}

		return ds_Show;
	}

	/**
	 * 打印页码
	 * 
	 * @param piMode
	 *            显示格式模式
	 * @param piFirstPage
	 *            首页页码
	 * @param piLastPage
	 *            尾页页码
	 * @param piCurrentPage
	 *            当前页码
	 * @param psUrl
	 *            页码URL格式串
	 * @return 格式化页码串
	 */
	public String printPageNo(int piMode, int piFirstPage, int piLastPage, int piCurrentPage, String psUrl) {
		return printPageNo(piMode, piFirstPage, piLastPage, piCurrentPage, 10, psUrl);
	}

	/**
	 * 打印页码
	 * 
	 * @param piMode
	 *            显示格式模式
	 * @param piFirstPage
	 *            首页页码
	 * @param piLastPage
	 *            尾页页码
	 * @param piCurrentPage
	 *            当前页码
	 * @param piRowsPerPage
	 *            每页行数，也就是每页最大页数
	 * @param psUrl
	 *            页码URL格式串
	 * @return 格式化页码串
	 */
	public String printPageNo(int piMode, int piFirstPage, int piLastPage, int piCurrentPage, int piRowsPerPage,
			String psUrl) {
		// Order matters here: each setter checks against the bound set just before it, so the
		// first page is set before the last page, and both before the current page.
		setMode(piMode);
		setFirstPage(piFirstPage);
		setLastPage(piLastPage);
		setCurrentPage(piCurrentPage);
		setRowsPerPage(piRowsPerPage);
		setUrl(psUrl);

		return (printPageNo());
	}

	// ///////////////////////////////////////////////////////////////////////////
	// private interface
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 打印其中的一个页码
	 * 
	 * @param psPageFormat
	 *            页码格式字符串
	 * @param piPage
	 *            页码
	 * @param psTitle
	 *            页码的提示串
	 * @param psUrl
	 *            页码URL格式串
	 * @return 格式化后的页码字符串
	 */
	private String buildOnePageNo(String psPageFormat, int piPage, String psTitle, String psUrl) {
		String ds_PageFormat, ds_Url, ds_OnePageNo;

		ds_PageFormat = psPageFormat;
		if (ds_PageFormat.equals("")) {
			ds_PageFormat = "{page}";
		}
		// The current page is shown in bold and, further down, is never wrapped in a link.
		if (piPage == currentPage) {
			ds_PageFormat = StringUtils.replace(ds_PageFormat, "{page}", "<b>" + String.valueOf(piPage) + "</b>");
		} else {
			ds_PageFormat = StringUtils.replace(ds_PageFormat, "{page}", String.valueOf(piPage));
		}
		ds_PageFormat = StringUtils.replace(ds_PageFormat, "{firstPage}", String.valueOf(firstPage));
		ds_PageFormat = StringUtils.replace(ds_PageFormat, "{lastPage}", String.valueOf(lastPage));

		// The URL pattern takes the same three placeholders; with pattern list.jsp?p={page} and
		// page 4 the link target becomes list.jsp?p=4. An empty result makes the entry plain text.
		ds_Url = psUrl;
		ds_Url = StringUtils.replace(ds_Url, "{page}", String.valueOf(piPage));
		ds_Url = StringUtils.replace(ds_Url, "{firstPage}", String.valueOf(firstPage));
		ds_Url = StringUtils.replace(ds_Url, "{lastPage}", String.valueOf(lastPage));

		if (piPage == currentPage) {
			ds_OnePageNo = ds_PageFormat;
		} else {
			if (!ds_Url.equals("")) {
				ds_OnePageNo = "<a href=\"" + ds_Url + "\" title=\"" + psTitle + "\">" + ds_PageFormat + "</a>";
			} else {
				ds_OnePageNo = ds_PageFormat;
			}
		}

		// The trailing space separates the entries that the renderers concatenate.
		return ds_OnePageNo + " ";
	}
}
