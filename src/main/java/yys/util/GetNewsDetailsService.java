/*
 * Builds an HTML fragment of a centered title heading and a rule, followed by the page fetched
 * from url within a 9-second timeout.
 */
package yys.util;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetNewsDetailsService {
	public static String getNewsDetails(String url, String news_title,
			String news_date) {
		String data = "";
		data = data + "<center><h2>" + news_title + "</h2></center>";
		data = data + "<hr size='1' />";
		try {
			Document document = Jsoup.connect(url).timeout(9000).get();
			data = data + document.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
