/*
 * Plain holder for one timeline group, a heading plus its status rows; twoList must be set before
 * StatusExpandAdapter sees the group, because the adapter calls size() on it.
 */
package yys.dlpp.business;

import java.util.List;

/**
 * 状态时间轴的一级分组：分组名称及其下的各个状态
 */
public class OneStatusEntity {
	private String statusName;
	private List<TwoStatusEntity> twoList;

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public List<TwoStatusEntity> getTwoList() {
		return twoList;
	}

	public void setTwoList(List<TwoStatusEntity> twoList) {
		this.twoList = twoList;
	}
}
