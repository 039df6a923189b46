/*
 * Holds the title and sport name of one on-demand video.
 */
package model;

public class OnDemandVideo {
    public String videoTitle;
    public String sportName;
}
