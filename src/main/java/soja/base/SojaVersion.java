package soja.base;

/**
 * Soja 的版本, 格式为 "soja 版本号"
 */
public final class SojaVersion {

	private static final String VERSION = "soja 1.0";

	private SojaVersion() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
