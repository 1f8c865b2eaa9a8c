/*
 * Serializable response that holds a balance, customer and status details, a list of PackagesResp
 * and one nested InfoResp.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EducationResp implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Balance;
    public String Info;
    public String ServiceType;
    public String CustomerName;
    /**
     * listPackages and infoResp are both created with the object, so they are non-null even when
     * nothing has been filled in.
     */
    public ArrayList<PackagesResp> listPackages = new ArrayList<PackagesResp>();
    public String status;
    public String statusDescription;
    public String Expiry;
    public String isEditable;
    public String isMSISDNreq;
    public InfoResp infoResp = new InfoResp();
    public String networktype;
    public String Translations;
    public String TicketInfoList;
}
