package in.braderel.lite;

public final class BuildConfig {
	public static final boolean DEBUG=false;
	public static final String APPLICATION_ID="com.VoDrive";
	public static final String BUILD_TYPE="release";
	public static final int VERSION_CODE=249;
	public static final String VERSION_NAME="4.24.42";
	public static final String PWA_URL="https://app.pwa-host.example/";
}
