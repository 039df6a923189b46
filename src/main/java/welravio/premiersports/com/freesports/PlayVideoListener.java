/*
 * Callback that receives low, medium and high quality strings and play requests.
 */
package welravio.premiersports.com.freesports;

public interface PlayVideoListener {
    void setQuality(String lowQuality, String mediumQuality, String highQuality);

    void playVideo();
}
