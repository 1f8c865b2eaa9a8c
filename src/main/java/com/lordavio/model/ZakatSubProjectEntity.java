/*
 * Holds one sub-project entry; only Amount has a default (an empty string), and the other text
 * fields start null.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ZakatSubProjectEntity implements Serializable {

    public String SubProjectDesc;
    public String SubProjectName;
    public String SubProjectID;
    public String Amount = "";
    public String Translations;

    private static final long serialVersionUID = 1L;
}
