/*
 * Serializable validation rule with type, min and max bounds as strings, a config id, an
 * availability flag and a currency code.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ValidationType implements Serializable {
	private static final long serialVersionUID = 1L;
    public String validationType;
    public String min;
    public String max;
    public String configID;
    public String isAvailable;
    public String currencycode;

}
