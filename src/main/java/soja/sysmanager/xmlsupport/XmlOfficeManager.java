/*
 * Looks up offices in the "office" element of the XML config file named by XmlConfigFile, covering
 * that top element and its direct children, and turns each match into an XmlOffice built from its
 * attribute map. getOffice(String) and getOfficeByCode walk the elements the same way but match on
 * different attributes. Both return null instead of throwing when nothing matches or the element
 * is absent. The other methods return null or false and change nothing.
 */
package soja.sysmanager.xmlsupport;

import java.util.Iterator;
import java.util.List;

import soja.base.Element;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.User;

public class XmlOfficeManager implements OfficeManager {

	public Office createOffice(String parentOfficeId, String officeCode,
			String officeName) throws OfficeAlreadyExistsException, 
			OfficeNotFoundException, UnauthorizedException {
		return null;
	}

	public void deleteOffice(Office office) throws UnauthorizedException {
	}

	public List getDirectSubOffices(Office office) throws UnauthorizedException {
		return null;
	}

	public Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException {
		return null;
	}

	/**
	 * The id "00" always selects the top element, without reading its attributes; any other id is
	 * compared with the officeId attribute of the direct children only, so deeper elements are
	 * never found. For example, id "03" with children whose officeIds are "01" and "03" yields an
	 * XmlOffice from the second child.
	 */
	public Office getOffice(String officeId) throws OfficeNotFoundException, UnauthorizedException {
		Office office = null;
		// The element is read again on each call; null means the config has no office element, and
		// the method then returns null.
		Element elementOffice = SojaProperties.getElement(soja.sysmanager.xmlsupport.XmlConfigFile.getConfigFileName(), "office");
		if (elementOffice != null) {
			if (StringUtils.equals(officeId, "00")) {
				office = new XmlOffice(elementOffice.getAttributes());
			}
			else {
				List listSubOffices = elementOffice.getChildren();
				if (listSubOffices != null) {
					Iterator iterator = listSubOffices.iterator();
					Element elementSubOffice;
					// The first matching child wins and break ends the scan, so duplicate ids
					// resolve to the earliest child in document order.
					while (iterator.hasNext()) {
						elementSubOffice = (Element) iterator.next();
						if (StringUtils.equals(officeId, 
								StringUtils.getStringFromMap(elementSubOffice.getAttributes(), "officeId"))) {
							office = new XmlOffice(elementSubOffice.getAttributes());
							break;
						}
					}
				}
			}	
		}
		return office;
	}

	/**
	 * Unlike getOffice, the top element is matched by its own officeCode attribute rather than a
	 * fixed value, and its children are checked only when that fails.
	 */
	public Office getOfficeByCode(String officeCode) throws OfficeNotFoundException,
			UnauthorizedException {
		Office office = null;
		Element elementOffice = SojaProperties.getElement(soja.sysmanager.xmlsupport.XmlConfigFile.getConfigFileName(), "office");
		if (elementOffice != null) {
			if (StringUtils.equals(officeCode, 
					StringUtils.getStringFromMap(elementOffice.getAttributes(), "officeCode"))) {
				office = new XmlOffice(elementOffice.getAttributes());
				
			}
			else {
				List listSubOffices = elementOffice.getChildren();
				if (listSubOffices != null) {
					Iterator iterator = listSubOffices.iterator();
					Element elementSubOffice;
					while (iterator.hasNext()) {
						elementSubOffice = (Element) iterator.next();
						if (StringUtils.equals(officeCode, 
								StringUtils.getStringFromMap(elementSubOffice.getAttributes(), "officeCode"))) {
							office = new XmlOffice(elementSubOffice.getAttributes());
							break;
						}
					}
				}
			}	
		}
		return office;
	}

	public Office getOfficeOutside(String officeId) throws OfficeNotFoundException, UnauthorizedException {
		return null;
	}

	public List getOffices() throws UnauthorizedException {
		return null;
	}

	public List getOfficesOutside() throws UnauthorizedException {
		return null;
	}

	public List getSubOffices(Office parentOffice) throws UnauthorizedException {
		return null;
	}

	public boolean setOfficeParent(Office office, Office parentOffice,
			int orderId) throws UnauthorizedException {
		return false;
	}

	public boolean assignSystem(Office office, String systemId) throws UnauthorizedException {
		return false;
	}

	public boolean revokeSystem(Office office, String systemId) throws UnauthorizedException {
		return false;
	}

}
