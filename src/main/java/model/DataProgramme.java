/*
 * Mutable record of one programme's text fields, all public strings left null until assigned.
 */
package model;

public class DataProgramme {
    public String programmeImage;
    public String programmeIdentifier;
    public String programmeTitle;
    public String programmeSport;
    public String programmeDate;
    public String programmeLeague;
    public String programmeDescription;
    public String programmeTime;
}
