/*
 * Defines shared string keys whose values mostly repeat their constant names.
 */
package welravio.premiersports.com.freesports.utils;

public class Constants {

    public static final String FILE_TYPE = "FILE_TYPE";
    public static final String PLAYER_THUMBNAIL = "PLAYER_THUMBNAIL";
    public static final String START_TIME_PROGRAMME = "START_TIME_PROGRAMME";
    public static final String STREAM_URL = "STREAM_URL";
    public static final String BACKUP_STREAM_URL = "BACKUP_STREAM_URL";
    public static final String CONTENT_ID = "CONTENT_ID";
    public static final String VIDEO_TITLE = "VIDEO_TITLE";
    /**
     * Unlike the other keys, its value is lowercase, so a lookup must use this constant rather
     * than its uppercase name.
     */
    public static final String KEY_TCF_TOKEN = "key_tcf_token";
    public static final String SECONDS_SINCE_START = "SECONDS_SINCE_START";

}
