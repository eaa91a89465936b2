/*
 * Builds card-style tables of text rows and appends them to a target TableLayout supplied at
 * construction. A caller sets the title image and title name, then calls addTable with the row
 * strings and a fresh TableLayout. addTable fills that layout with a title row styled as the
 * card's top and one row per string, styles the last row as the bottom, and appends the result to
 * the target table. ClearTable removes every child of the target.
 */
package yys.dlpp.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import yys.dlpp.R;

public class TableManager {
	private static final String View = null;
	private TableLayout table;
	private Context context;

	
	/**
	 * A drawable resource id read by addTitleRow; it stays 0 until setTitleimage is called.
	 */
	private int titleimage;
	private String titlename;
	private String textview;
	private String keyvalue;
	
	public String getKeyvalue() {
		return keyvalue;
	}
	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}
	
	/**
	 * Background shapes for the top, middle and bottom rows, so that stacked rows look like one
	 * rounded card.
	 */
	private int TableTopStyle = R.drawable.shape_top_corner_no_bottom_line;
	private int TableRowStyle = R.drawable.shape_no_corner_without_bottom;
	private int TableBottomStyle = R.drawable.shape_bottom_corner_no_top_line;

	public TableManager(TableLayout TableName,Context context) {
		 setTable(TableName ,context);
	}
	public TableLayout getTable() {
		return table;
	}
	
	private void setTable( TableLayout tableName,Context _this) {
		this.table = tableName;
		this.context=_this;
	}

	public void ClearTable(){
		// Removes every child from index 0 to the current count, leaving the target empty.
		getTable().removeViews(0,getTable().getChildCount());
	}
	/**
	 * Each row starts with a TextView holding _liRowNum, which every shown caller passes as "",
	 * and has 10px padding on each side.
	 */
	private TableRow addRow(int drawstyle,String _liRowNum) {
		TableRow tableRow = new TableRow(context);
		TextView textView = new TextView(context);
		textView.setText(_liRowNum + "");
		tableRow.addView(textView);
		textView.setGravity(8);
		Drawable dr = context.getResources()
							 .getDrawable(drawstyle);

		tableRow.setBackgroundDrawable(dr);
		tableRow.setPadding(10, 10, 10, 10);
		return tableRow;
	}

	/**
	 * Puts the title image before the bold title text, centres them, and uses the top-corner
	 * background.
	 */
	private TableRow addTitleRow() {
		TableRow tableRow = new TableRow(context);
		TextView textView = new TextView(context);
		textView.setText(getTitlename());
		textView.getPaint().setFakeBoldText(true);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(getTitleimage());
		tableRow.addView(imageView);
		tableRow.addView(textView);
		tableRow.setGravity(Gravity.CENTER);
		Drawable dr = context.getResources()
				.getDrawable(TableTopStyle);
		tableRow.setBackgroundDrawable(dr);
		return tableRow;
	}
	/**
	 * For three items the rows are title, middle, middle, bottom. A single item goes through the i
	 * == 0 branch and gets the middle style, and an empty array yields only the title row.
	 */
	public void addTable(String[] BridgeItem,TableLayout newTable) {
		 
		TableRow  titleRow=addTitleRow();
		newTable.addView(titleRow);
		for (int i = 0; i < BridgeItem.length; i++) {
			if (i == 0) {
				TableRow  tRow0 = addRow(TableRowStyle,"");
				tRow0.addView(getTextview(BridgeItem[i]));
				newTable.addView(tRow0);
			} else if (i < BridgeItem.length - 1) {
				
				TableRow  tRow1 = addRow(TableRowStyle, "");
				tRow1.addView(getTextview(BridgeItem[i]));
				newTable.addView(tRow1);
			}else {
				
				TableRow  tRow2 = addRow(TableBottomStyle, "");
				tRow2.addView(getTextview(BridgeItem[i]));
				newTable.addView(tRow2);
			}
		}
		newTable.setPadding(25, 15, 15, 15);
		// The id is the target's child count before the add, which is the index the new table
		// occupies; with two tables present it is 2, and after ClearTable ids restart at 0.
		newTable.setId(getTable().getChildCount());
		this.getTable().addView(newTable, this.getTable().getChildCount());
	}
	public int getTitleimage() {
		return titleimage;
	}
	public void setTitleimage(int titleimage) {
		this.titleimage = titleimage;
	}
	public String getTitlename() {
		return titlename;
	}
	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}
	public String getTextview() {
		return textview;
	}
	
	/**
	 * Creates a new TextView on each call. A null argument is shown as the text "null", because
	 * String.valueOf(Object) converts it that way.
	 */
	public TextView getTextview(String keyvalue) {
		TextView tv = new TextView(context);
		tv.setText(String.valueOf(keyvalue));
		return tv ;
	}
}
