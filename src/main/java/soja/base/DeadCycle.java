package soja.base;

/**
 * 死循环检查
 */
public class DeadCycle {
	private int li_Times;
	private int li_TimesMax;
	
	public DeadCycle() {
		li_Times = 0;
		li_TimesMax = 1000;
	}
	
	/**
	 * 设置最多允许循环次数
	 * @param li_TimesMax
	 */
	public void setMaxTimes(int li_TimesMax) {
		this.li_TimesMax = li_TimesMax;
	}
	
	/**
	 * 记录一次循环, 超过最多次数时抛出异常
	 * @throws Exception
	 */
	public void remove() 
		throws Exception
	{
		remove(null);
	}
	
	/**
	 * 记录一次循环, 超过最多次数时抛出异常
	 * @param info 附加信息
	 * @throws Exception
	 */
	public void remove(String info) 
		throws Exception
	{
		li_Times ++;
		
		// The call that brings the count up to the maximum throws, so with the default of 1000 the
		// first 999 calls pass. The count keeps growing after a throw until reset() is called.
		if (li_Times >= li_TimesMax) {
			String ls_Info = "系统出现死循环!";
			if (!StringUtils.isEmpty(info))
				ls_Info += ", 具体信息: "+info;
			
			throw new Exception(ls_Info);
		}
	}
	
	/**
	 * 重置
	 */
	public void reset() {
		li_Times = 0;
	}
}
