/*
 * Builds Passport objects by asking the remote LogicalPassportService obtained from RemoteManager.
 * The public overloads pass credentials straight to that service, with null user and password for
 * anonymous access. The protected overload first decrypts an sl_Key with DES and reads userId,
 * password and sessionId pairs from the plain text. It rejects the key when that sessionId differs
 * from the caller's, and otherwise routes to the anonymous or the credential overload.
 */
package soja.sysmanager.webservice.impl;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;

import soja.base.DateUtils;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.webservice.LogicalPassportService;
import soja.sysmanager.webservice.RemoteManager;

public class RemotePassportFactory extends PassportFactory
{
	public RemotePassportFactory() 
	{
		super();
	}
	
	public Passport createPassport(Context context,HttpServletRequest request,SystemInfo systemInfo,String userId,String password,String processId,String sessionId) throws UnauthorizedException
	{
		LogicalPassportService passportService = RemoteManager.getLogicalPassportService();
		Passport passport = passportService.getPassport(systemInfo,userId,password,processId,sessionId);
		return passport;
	}

	/**
	 * Returns null for a null key, for any decryption exception and for a sessionId mismatch.
	 */
	protected Passport createPassport(Context context,HttpServletRequest request,SystemInfo systemInfo,String sl_Key,String processId,String sessionId) throws UnauthorizedException
	{
		Passport passport = null;
		if( sl_Key == null )
			return passport;
		
		String sl_String ;
		
		// 解密
		try
		{
			DES des = new DES();
			// The DES key is the first ten characters of DateUtils.getToday(), so sl_Key decrypts
			// only under the same value it was encrypted with.
			des.setKey(StringUtils.left(DateUtils.getToday(),10));
			sl_String = des.decrypt(StringUtils.toNormalString(sl_Key));
		}
		catch(Exception  ex)
		{
			return passport;
		}
		String userId = StringUtils.getKeyValue(sl_String,"userId");
		String password = StringUtils.getKeyValue(sl_String,"password");
		String sessionId2 = StringUtils.getKeyValue(sl_String,"sessionId");
		
		// 检查Session是否一致
		if( !StringUtils.equals(sessionId,sessionId2) )
		{
			return null;
		}
		// The marker @AU@, compared without case, requests an anonymous passport; processId then
		// travels in the userId variable into createAnonymousPassport's processId parameter.
		if(StringUtils.equalsIgnoreCase(userId,"@AU@"))
		{
			userId = processId;
			sessionId2 = sessionId;
			passport = createAnonymousPassport(context,request,systemInfo,userId,sessionId2);
		}
		else
		{
			// An empty userId yields null without a remote call.
			passport = StringUtils.isEmpty(userId) ?  null : createPassport(context,request,systemInfo,userId,password,processId,sessionId);
		}

		return passport;
	}
	
	public Passport createAnonymousPassport(Context context, HttpServletRequest request,SystemInfo systemInfo,String processId,String sessionId) throws UnauthorizedException
	{
		LogicalPassportService passportService = RemoteManager.getLogicalPassportService();
		return passportService.getPassport(systemInfo,null,null,processId,sessionId);
	}
}
