// Stand-in for the UITableView library's BasicItem: the title, subtitle, icons and clickability of one row.
package br.com.dina.ui.model;

public class BasicItem {
	private final String title;
	private String subtitle;
	private int drawable;
	private int endDrawable;
	private boolean clickable = true;

	public BasicItem(String title) {
		this.title = title;
	}

	public BasicItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/** A drawable resource id; 0 for none. */
	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getEndDrawable() {
		return endDrawable;
	}

	public void setEndDrawable(int endDrawable) {
		this.endDrawable = endDrawable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
