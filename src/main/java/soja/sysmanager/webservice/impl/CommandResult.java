/*
 * Starts as a success with empty info, so a command that never calls setNumber reports success.
 * getNumberString renders the number as decimal text for the result string.
 */
package soja.sysmanager.webservice.impl;

/**
 * 命令的处理结果: 编号 0 为成功, 其他为错误编号; 信息为结果或者错误说明
 */
public class CommandResult {
	private int number = 0;
	private String info = "";

	public void setNumber(int number) {
		this.number = number;
	}

	public String getNumberString() {
		return String.valueOf(number);
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public boolean isSuccess() {
		return number == 0;
	}
}
