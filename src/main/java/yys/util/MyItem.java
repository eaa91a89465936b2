/*
 * List-row model extending BasicItem that carries extra string fields for an action, a button, an
 * item type and a key value, each set and read through plain accessors. The constructors pass the
 * title, subtitle and drawable on to BasicItem.
 */
package yys.util;

import br.com.dina.ui.model.BasicItem;

import soja.base.StringUtils;

public class MyItem extends BasicItem {
	private String actionCommand;
	private String actionId;
	private String actionStep;
	private String buttonCommand;
	private String buttonId;
	private String buttonStep;
	private String itemtype;
	private String keyvalue;

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public MyItem(String _title) {
		super(_title);
	}

	public MyItem(String _title, String _subtitle) {
		super(_title, _subtitle);
	}

	public MyItem(int _drawable, String _title, String _subtitle) {
		super(_title);
		setDrawable(_drawable);
		// A null or empty subtitle is never passed to setSubtitle, so this constructor then
		// behaves like the drawable-and-title form.
		if (!StringUtils.isEmpty(_subtitle)) {
			setSubtitle(_subtitle);
		}
	}

	/**
	 * Same as the three-argument form, with no subtitle given.
	 */
	public MyItem(int _drawable, String _title) {
		super(_title);
		setDrawable(_drawable);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionStep() {
		return actionStep;
	}

	public void setActionStep(String actionStep) {
		this.actionStep = actionStep;
	}

	public String getButtonCommand() {
		return buttonCommand;
	}

	public void setButtonCommand(String buttonCommand) {
		this.buttonCommand = buttonCommand;
	}

	public String getButtonStep() {
		return buttonStep;
	}

	public void setButtonStep(String buttonStep) {
		this.buttonStep = buttonStep;
	}

	public String getButtonId() {
		return buttonId;
	}

	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}
}
