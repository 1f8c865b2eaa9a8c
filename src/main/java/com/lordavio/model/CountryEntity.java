/*
 * Serializable minimal country record holding two names and a two-letter code.
 */
package com.lordavio.model;

import java.io.Serializable;

public class CountryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Name;
    public String NameAr;
    public String TwoLetterCode;
}
