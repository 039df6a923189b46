/*
 * Holds the endpoint strings for login, registration and forced logout.
 */
package volley;

public class Config_URL {

    private static String base_URL = "https://backend.example/index.php?option=com_setanta&task=account.authApp&iosapp=1&v=2";

    /**
     * Copied from base_URL once at class load, so a later change to base_URL does not reach
     * URL_LOGIN.
     */
    public static String URL_LOGIN = base_URL;
    public static String URL_REGISTER = "https://backend.example/index.php?option=com_setanta&task=account.createMobileAccount&authApp=1&iosapp=1";
    public static String ForceLogout_URL = "https://backend.example/index.php?option=com_setanta&task=account.logoutIosAppForced&iosapp=1&v=2";


}
