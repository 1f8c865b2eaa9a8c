/*
 * Serializable product amount with its display form, one info string and translations, versioned
 * 1.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ProductEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    public String Amount;
    public String DisplayAmount;
    public String Info1;
    public String Translations;
}
