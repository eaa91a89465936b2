// Stand-in for the DDPush client's Params: the name and keys of the SharedPreferences holding the push settings.
package haiqi.util;

public class Params {
	public static final String DEFAULT_PRE_NAME = "ddpush_params";
	public static final String SERVER_IP = "SERVER_IP";
	public static final String SERVER_PORT = "SERVER_PORT";
	public static final String PUSH_PORT = "PUSH_PORT";
	public static final String USER_NAME = "USER_NAME";
	public static final String SENT_PKGS = "SENT_PKGS";
	public static final String RECEIVE_PKGS = "RECEIVE_PKGS";
}
