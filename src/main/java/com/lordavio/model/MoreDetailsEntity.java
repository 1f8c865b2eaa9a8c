/*
 * Serializable set of extra detail strings. Each one starts empty, so an unset field reads as
 * empty rather than null.
 */
package com.lordavio.model;

import java.io.Serializable;

public class MoreDetailsEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    public String Information ="";
    public String isUSSDApply="";
    public String Translations="";
    public String USSDCODE="";
    public String LongInfo="";
    public String LongInfoIOS="";


}
