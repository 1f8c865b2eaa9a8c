/*
 * Holds one project and its sub-projects. subproject starts as an empty list and Amonunt as an
 * empty string, while name, id, description and Translations start null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ZakatProjectEntity implements Serializable {

    public String ProjectName;
    public String ProjectID;
    public String ProjectDesc;
    public String Amonunt = "";
    public String Translations;
    public java.util.ArrayList<ZakatSubProjectEntity> subproject = new java.util.ArrayList<>();

    private static final long serialVersionUID = 1L;
}
