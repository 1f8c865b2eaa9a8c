/*
 * Bundles an app version check result with complaint type and country lists. Most strings start
 * empty, but AppVersionMsgAr and OrdersCount start null; both lists start empty.
 */
package com.lordavio.model;

import java.util.ArrayList;
import java.util.List;

public class CheckForUpdateEntity {
    public String AppLink = "";
    public String AppShortLink = "";
    public String AppVersion = "";
    public String AppVersionMsg = "";
    public String AppVersionMsgAr;
    public List<ComplaintTypes> complaintTypes = new ArrayList<ComplaintTypes>();
    public List<CountriesEntity> countries = new ArrayList<CountriesEntity>();
    public String isMandatory = "";
    public String isUpdateAvailable = "";
    public String OrdersCount;
}
