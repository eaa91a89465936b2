/*
 * Serves management commands over Burlap through doEvent, which answers with one string: S or F, a
 * colon, a number, a colon and an info text. A login or authorization command checks userId and
 * password, obtains a Passport and an Authorization, and stores the Authorization in the shared
 * static map under a new random key returned as info. Every other command must present such a key.
 * getUser is the only command handled, and it reports the user's fields as comma-separated
 * key=value pairs.
 */
package soja.sysmanager.webservice.impl;

import com.caucho.burlap.server.BurlapServlet;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.impl.SystemInfoImpl;
import soja.sysmanager.webservice.SysManagerCommandService;

/**
 * 管理接口的实现
 *
 */
public class SysManagerCommandServiceBurlapImpl extends BurlapServlet implements SysManagerCommandService
{
	/**
	 * Shared by all servlet instances and threads; an entry is added on each successful login and
	 * this class never removes one.
	 */
	private static Map lm_Authorizations = Collections.synchronizedMap(new HashMap());
	
	private static final SecureRandom KEY_RANDOM = new SecureRandom();
	
	public String doEvent(String authorizationKey,String command,String parameter)
	{
		// Commas become tabs before StringUtils.getKeyValue reads pairs such as
		// userId=u1,password=p from the parameter.
		String ls_Param = StringUtils.replaceAll(parameter,",","\t");
		
		// 处理结果
		CommandResult lcr = new CommandResult();	
		
		try
		{
			if( StringUtils.equals(command,"authorization") ||
				StringUtils.equals(command,"login")  )
			{
				lcr =  doAuthorization(ls_Param);
			}
			else
			{
				// 检查Authorization是否合法
				Authorization authorization = getAuthorization(authorizationKey);
				
				if( authorization == null )
				{
					// 1001 means the key was empty or matched no stored Authorization.
					lcr.setNumber(1001);
					lcr.setInfo("没有认证信息");
				}
				else // 开始处理事件
				{
					// A known key with an unrecognised command leaves lcr as freshly constructed.
					if( StringUtils.equals(command,"getUser") )
						lcr = getUser(authorization,ls_Param);
				}
			}

		}
		catch(Exception e)
		{
			lcr.setNumber(9);
			// The info carries the exception class name and message, so an UnauthorizedException
			// raised during login also ends here as number 9.
			lcr.setInfo(e.getClass().getName() + "," + e.getMessage());
		}
		
		String s = (lcr.isSuccess() ? "S" : "F") +
		           ":" +
		           lcr.getNumberString() +
		           ":" +
		           lcr.getInfo();
		return  s;
	}
	
	private CommandResult doAuthorization(String parameter) throws UnauthorizedException
	{
		CommandResult lcr_Result = new CommandResult();
		
		String ls_SystemId = StringUtils.getKeyValue(parameter,"systemId");
		String ls_UserId = StringUtils.getKeyValue(parameter,"userId");
		String ls_Password = StringUtils.getKeyValue(parameter,"password");
		String ls_ProcessId = StringUtils.getKeyValue(parameter,"processId");
		String ls_SessionId = StringUtils.getKeyValue(parameter,"sessionId");
		
		if( StringUtils.isEmpty(ls_UserId) )
		{
			lcr_Result.setNumber(1002);
			lcr_Result.setInfo("用户没有提供");
		}
		else
		{
			if( StringUtils.isEmpty(ls_Password) )
			{
				lcr_Result.setNumber(1003);
				lcr_Result.setInfo("密码没有提供");
			}
			else
			{
				SystemInfo systemInfo = new SystemInfoImpl(ls_SystemId,ls_SystemId);
				Passport passport = PassportFactory.getPassport(null,systemInfo,ls_UserId,ls_Password,ls_ProcessId,ls_SessionId);
				Authorization authorization = AuthorizationFactory.getAuthorization(systemInfo,passport);
				
				// The key is issued only after the passport and the authorization were obtained
				// without an exception.
				String ls_AuthorizationKey = newAuthorizationKey();
				lcr_Result.setInfo(ls_AuthorizationKey);
				lm_Authorizations.put(ls_AuthorizationKey,authorization);
			}

		}
		return lcr_Result;
	}
	
	private static String newAuthorizationKey()
	{
		// Locks the synchronized map's own monitor, so other map operations wait while a key is
		// chosen.
		synchronized( lm_Authorizations )
		{
			String ls_Key;
			do
			{
				// 160 random bits written in hex give at most 40 digits, fewer when leading digits
				// are zero; the loop retries until the key is not already in the map.
				ls_Key = new BigInteger(160,KEY_RANDOM).toString(16);
			}
			while( lm_Authorizations.containsKey(ls_Key) );
			return ls_Key;
		}
	}
	
	private Authorization getAuthorization(String authorizationKey)
	{
		return StringUtils.isEmpty(authorizationKey) ? null :(Authorization) lm_Authorizations.get(authorizationKey);
	}
	
	//================以下是具体的业务管理处理事件========================
	
	//获取用户
	private CommandResult getUser(Authorization authorization,String s) throws Exception
	{
		CommandResult lcr_Result = new CommandResult();
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		String ls_UserId = StringUtils.getKeyValue(s,"userId");
		
		User user = smf.getUserManager().getUser(ls_UserId);
		lcr_Result.setInfo("userId=" + user.getUserId() + ",userName=" + user.getUserName() + 
						   ",permission.advancedName=" + user.getPermission().getAdvancedName() +
						   ",permission.advancedValue=" + user.getPermission().getAdvancedValue() +
						   ",officeId=" + user.getOffice().getOfficeId());
		return lcr_Result;
	}
}
