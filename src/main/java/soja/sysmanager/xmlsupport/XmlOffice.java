/*
 * Represents one office read from the configuration file, holding only the id, code and name taken
 * from an attribute map. getSubOffices finds this office in the office element tree by matching
 * officeId in a depth-first search. It then wraps each direct child element in a new XmlOffice, so
 * the hierarchy can be walked one level per call. The assignment, revocation, property and setter
 * methods have no effect and return false, null or nothing.
 */
package soja.sysmanager.xmlsupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import soja.base.Element;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public class XmlOffice implements Office
{
	private static final long serialVersionUID = 4152234611812181952L;
	private String officeId;
	private String officeCode;
	private String officeName;
	
	/**
	 * The map comes from an element of the office tree, so the keys officeId, officeCode and
	 * officeName match that element's attributes.
	 */
	public XmlOffice(Map attributes)
	{
		officeId = StringUtils.getStringFromMap(attributes,"officeId");
		officeCode = StringUtils.getStringFromMap(attributes,"officeCode");
		officeName = StringUtils.getStringFromMap(attributes,"officeName");
	}
	public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException 
	{
		return false;
	}

	public boolean assignUser(User user) throws UnauthorizedException 
	{
		return false;
	}

	public boolean contains(Office subOffice) throws UnauthorizedException 
	{
		return false;
	}

	public boolean equals(Office otherOffice)
	{
		return false;
	}

	public List getDirectSubOffices() throws UnauthorizedException 
	{
		// Same as getSubOffices: only the immediate children are returned.
		return getSubOffices();
	}

	/**
	 * Searches in pre-order: the element is tested before its children, so with duplicate ids the
	 * first in document order wins. A null officeId matches the first element whose officeId
	 * lookup also yields null.
	 */
	private Element findOfficeElement(Element element)
	{
		if(element == null) return null;
		String id = StringUtils.getStringFromMap(element.getAttributes(),"officeId");
		if(officeId == null ? id == null : officeId.equals(id)) return element;
		List<Element> children = element.getChildren();
		if(children == null) return null;
		for(Element child : children)
		{
			Element found = findOfficeElement(child);
			if(found != null) return found;
		}
		return null;
	}

	public String getOfficeCode() 
	{
		return officeCode;
	}

	public String getOfficeId() 
	{
		return officeId;
	}

	public int getOfficeLevel() 
	{
		return 0;
	}

	public String getOfficeName() 
	{
		return officeName;
	}

	public Office getOfficeParent() throws UnauthorizedException,OfficeNotFoundException 
	{
		return null;
	}

	public Properties getOfficeProperties() throws UnauthorizedException
	{
		return null;
	}

	public String getOfficeProperty(String key) throws UnauthorizedException 
	{
		return null;
	}

	public List getSubOffices() throws UnauthorizedException
	{
		List<Office> subOffices = new ArrayList<Office>();
		// For a tree A containing B and C, with D under B, an office built from B's attributes
		// finds B and returns one office, D; an id found nowhere gives an empty list.
		Element elementOffice = findOfficeElement(SojaProperties.getElement(XmlConfigFile.getConfigFileName(),"office"));
		
		if(elementOffice == null) return subOffices;
		
		List<Element> children = elementOffice.getChildren();
		
		if(children == null) return subOffices;
		
		for(Element elementSub : children)
		{
			Office office = new XmlOffice(elementSub.getAttributes());
			subOffices.add(office);
		}
		
		return subOffices;
	}
	public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException 
	{
		return false;
	}
	public boolean revokeUser(User user) throws UnauthorizedException 
	{
		return false;
	}
	public boolean setOfficeCode(String code) throws UnauthorizedException 
	{
		return false;
	}
	public boolean setOfficeName(String name) throws UnauthorizedException 
	{
		return false;
	}
	public void setOfficeProperty(String key, String value)
			throws UnauthorizedException 
	{
	}
}
