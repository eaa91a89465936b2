/*
 * Matches an object when a search string appears in the joined text of its values or, when
 * enabled, in the pinyin first letters of that text as produced by IMUtils. For a Map all values
 * are joined. For any other object the results of its public no-argument getters are joined,
 * limited to the property names in fields when that list is non-empty. set can replace the search
 * value and pinyin flag after construction but leaves fields as it is.
 */
package soja.search;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.tools.IMUtils;

public class ObscureSearchFilter implements SearchFilter {
	
	private boolean usePinYinFirstSpell=true; // 是否使用拼音首字母模糊查询 
	private boolean ignoreCase = false;       // 是否忽略大小写
	private String strValue = null;          // 查询内容 
	private List fields = null;       // 查询域属性名称列表
	public ObscureSearchFilter(String pstrValue,boolean pusePinYinFirstSpell){
		 strValue = pstrValue; // 查询内容 
		 usePinYinFirstSpell = pusePinYinFirstSpell;
	}
	/**
	 * 构造
	 * @param pstrValue 查询内容
	 * @param pusePinYinFirstSpell 是否使用拼音首字母模糊查询 
	 * @param pfields 查询域属性名称列表
	 */
	public ObscureSearchFilter(String pstrValue,boolean pusePinYinFirstSpell,List pfields){
		this(pstrValue,pusePinYinFirstSpell);
		fields = pfields;
	}
	
	/* (non-Javadoc)
	 * @see soja.search.SearchFilter#set(java.util.Map)
	 */
	public void set(Map pmParams) {
		if (pmParams != null) {
			strValue = (String) pmParams.get("value");
			usePinYinFirstSpell = StringUtils.toBoolean((String) pmParams.get("usePinYin"));
			
		}
	}
	/* (non-Javadoc)
	 * @see soja.search.SearchFilter#accept(java.lang.Object)
	 */
	public boolean accept(Object pObject) throws Exception {
		// A null or empty search value accepts every object.
		if((strValue == null) ||(strValue.length() == 0) )
			return true;
		StringBuffer allField =new StringBuffer("");
		Method methods[] = pObject.getClass().getMethods();
		if (pObject instanceof java.util.Map) {
			Map mbean = (Map)pObject;
			Iterator it = mbean.keySet().iterator();
			
			while(it.hasNext())
			{
				allField.append(mbean.get(it.next()));
			}
		}else{
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (m.getName().startsWith("get") && m.getName().length() > 3
						&& m.getParameterTypes().length == 0) {
					try {
						if(fields!=null&&fields.size()>0){
							// getUserName maps to the property name userName by lowercasing its
							// fourth character.
							if(fields.contains(m.getName().substring(3,4).toLowerCase()+m.getName().substring(4)))
								allField.append(m.invoke(pObject, null)+"");
						}else if(!"getClass".equals(m.getName())){
							allField.append(m.invoke(pObject, null)+"");
						}
							
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
		String str = allField.toString();
		if(ignoreCase)
		{
			str = str.toLowerCase();
			strValue = strValue.toLowerCase();
		}
		// Values are joined without separators, and a null value adds the text "null", so a match
		// may run from one value into the next.
		boolean hzresult = str.indexOf(strValue)>=0;
		boolean pyresult = false;
		if(usePinYinFirstSpell)
			pyresult = IMUtils.getPinYin().getFirstSpell(str).toLowerCase().indexOf(strValue.toLowerCase())>=0;
		return hzresult || pyresult;
	}
}
