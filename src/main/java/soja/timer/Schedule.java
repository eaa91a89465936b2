package soja.timer;

import java.util.Date;

/**
 * 运行计划: 每次调用给出下一次运行的时间, null 表示不再运行
 */
public interface Schedule {
	public Date next();
}
