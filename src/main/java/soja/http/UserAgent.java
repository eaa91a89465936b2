/*
 * Classifies the request's User-Agent header into a browser label and an operating-system label,
 * once, in the constructor; the getters only return those strings. Each label comes from a chain
 * of case-insensitive searches in a fixed order, where the first match wins and the later patterns
 * are not tried.
 */
package soja.http;

import javax.servlet.http.HttpServletRequest;

import soja.pat.Regex;

/**
 * 根据用户HTTP_USER_AGENT串判别出客户的操作系统及浏览器名称
 */
public class UserAgent {
	private String browserName = null;
	private String osName = null;

	/**
	 * 判别浏览器及操作系统，在构造函数中进行
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	public UserAgent(HttpServletRequest request) {
		String agent;
		agent = request.getHeader("User-Agent");
		Regex reg, reg2;

		// set browser name
		reg = Regex.perlCode("m#msie (\\d)|msie/(\\d)|internet explorer/(\\d)#i");
		// Each alternative has its own digit group and only one takes part in a match, so matched
		// picks whichever is set; for MSIE 6.0 this yields MSIE 6.
		reg.search(agent);
		if (reg.didMatch()) {
			// microsoft internet explorer
			browserName = "MSIE " + matched(reg, 3);
		} else {
			// Reached when msie or microsoft appears without the digit forms above, giving a label
			// with no version.
			reg2 = Regex.perlCode("m#msie|microsoft#i");
			reg2.search(agent);
			if (reg2.didMatch()) {
				browserName = "MSIE";
			} else {
				// Opera is checked only after the MSIE tests, so an agent containing both names is
				// labelled MSIE.
				reg = Regex.perlCode("m#opera#i");
				reg.search(agent);
				if (reg.didMatch()) {
					reg2 = Regex.perlCode("m#opera/(\\d)|opera (\\d)#i");
					reg2.search(agent);
					if (reg2.didMatch()) {
						browserName = "Opera " + matched(reg2, 2);
					} else {
						browserName = "Opera";
					}
				} else {
					reg = Regex.perlCode("m#ncsa|mosaic#i");
					reg.search(agent);
					if (reg.didMatch()) {
						browserName = "Mosaic";
					} else {
						// Netscape6/6.1 yields Netscape 6. The plain mozilla test then catches any
						// remaining agent containing Mozilla and a digit, and reports that digit
						// as a Netscape version.
						reg = Regex.perlCode("m#netscape\\d/(\\d)#i");
						reg.search(agent);
						if (reg.didMatch()) {
							browserName = "Netscape " + reg.stringMatched(1);
						} else {
							reg = Regex.perlCode("m#mozilla/(\\d)#i");
							reg.search(agent);
							if (reg.didMatch()) {
								browserName = "Netscape " + reg.stringMatched(1);
							} else {
								browserName = "Other";
							}
						}
					}
				}
			}
		}

		// get operating system
		reg = Regex.perlCode("m#win#i");
		// Any agent containing win anywhere takes the Windows branch; inside it, 95, 98, NT and
		// 3.1 are tried in that order, defaulting to Windows.
		reg.search(agent);
		if (reg.didMatch()) {
			reg2 = Regex.perlCode("m#win95|windows 95|windows95|win 95#i");
			reg2.search(agent);
			if (reg2.didMatch()) {
				osName = "Windows 95";
			} else {
				reg2 = Regex.perlCode("m#win98|windows 98|windows98|win 98#i");
				reg2.search(agent);
				if (reg2.didMatch()) {
					osName = "Windows 98";
				} else {
					reg2 = Regex.perlCode("m#winnt|windowsnt|windows nt|win nt#i");
					reg2.search(agent);
					if (reg2.didMatch()) {
						osName = "Windows NT";
					} else {
						reg2 = Regex.perlCode("m#windows 3.1|win3.1|win 3.1#i");
						reg2.search(agent);
						if (reg2.didMatch()) {
							osName = "Windows 3.1";
						} else {
							osName = "Windows";
						}
					}
				}
			}
		} else {
			reg = Regex.perlCode("m#mac#i");
			reg.search(agent);
			if (reg.didMatch()) {
				reg2 = Regex.perlCode("m#ppc|powerpc#i");
				reg2.search(agent);
				if (reg2.didMatch()) {
					osName = "Mac PowerPC";
				} else {
					reg2 = Regex.perlCode("m#imac#i");
					reg2.search(agent);
					if (reg2.didMatch()) {
						osName = "IMac";
					} else {
						osName = "Mac";
					}
				}
			} else {
				// Unix variants are recognised only when X11 appears; an agent without win, mac or
				// x11 becomes Other.
				reg = Regex.perlCode("m#x11#i");
				reg.search(agent);
				if (reg.didMatch()) {
					reg2 = Regex.perlCode("m#hp-ux#i");
					reg2.search(agent);
					if (reg2.didMatch()) {
						osName = "UNIX (HP-UX)";
					} else {
						reg2 = Regex.perlCode("m#linux#i");
						reg2.search(agent);
						if (reg2.didMatch()) {
							osName = "Linux";
						} else {
							reg2 = Regex.perlCode("m#sunos#i");
							reg2.search(agent);
							if (reg2.didMatch()) {
								osName = "UNIX (SunOS)";
							} else {
								reg2 = Regex.perlCode("m#bsd#i");
								reg2.search(agent);
								if (reg2.didMatch()) {
									osName = "UNIX (BSD)";
								} else {
									reg2 = Regex.perlCode("m#aix#i");
									reg2.search(agent);
									if (reg2.didMatch()) {
										osName = "UNIX (AIX)";
									} else {
										reg2 = Regex.perlCode("m#osf1#i");
										reg2.search(agent);
										if (reg2.didMatch()) {
											osName = "UNIX (OSF1)";
										} else {
											reg2 = Regex.perlCode("m#irix#i");
											reg2.search(agent);
											if (reg2.didMatch()) {
												osName = "UNIX (IRIX)";
											} else {
												osName = "UNIX";
											}
										}
									}
								}
							}
						}
					}
				} else {
					osName = "Other";
				}
			}
		}

	}

	/**
	 * 匹配的那个分支的组 (1..groups)
	 */
	private static String matched(Regex reg, int groups) {
		// Returns the first non-null group below groups, else whatever group groups holds; for
		// Opera/9.80 with groups 2, group 1 gives 9.
		for (int i = 1; i < groups; i++) {
			if (reg.stringMatched(i) != null) {
				return reg.stringMatched(i);
			}
		}
		return reg.stringMatched(groups);
	}

	/**
	 * 获得浏览器名称
	 * 
	 * @return 浏览器名称字符串
	 */
	public String getBrowserName() {
		return browserName;
	}

	/**
	 * 获得操作系统名称
	 * 
	 * @return 操作系统名称字符串
	 */
	public String getOSName() {
		return osName;
	}

}
