/*
 * Serializable area record with a code and two names; DenominationsVoucherService keeps a list of
 * these.
 */
package com.lordavio.model;

import java.io.Serializable;

public class AreaEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String AreaCode;
	public String AreaName;
	public String AreaNameAr;

}
