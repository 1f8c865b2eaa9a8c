/*
 * Contact and location details for a country branch: phones, emails, coordinates, and web and app
 * links for social media. Every field starts as an empty string except CreatedDate and Status,
 * which start null.
 */
package com.lordavio.model;

public class CountryBranchInfo {
    public String Country = "";
    public String ID = "";
    public String Code = "";
    public String CountryID = "";
    public String CreatedDate;
    public String Status;
    public String FacebookURL = "";
    public String TwitterURL = "";
    public String InstagramURL = "";
    public String YoutubeURL = "";
    public String Phone1 = "";
    public String Phone2 = "";
    public String EmailID1 = "";
    public String EmailID2 = "";
    /**
     * Coordinates are text and empty when unset, so they need parsing before any numeric use.
     */
    public String Latitude = "";
    public String Longitude = "";
    public String OtherMediaURL1 = "";
    public String OtherMediaURL2 = "";
    public String FacebookAppURL = "";
    public String TwitterAppURL = "";
    public String InstagramAppURL = "";
    public String YoutubeAppURL = "";
}
