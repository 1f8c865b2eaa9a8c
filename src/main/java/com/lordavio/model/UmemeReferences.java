/*
 * Serializable reference name and type with Translations, all strings left null until assigned.
 */
package com.lordavio.model;

import java.io.Serializable;

public class UmemeReferences implements Serializable {

	private static final long serialVersionUID = 1L;
	public String referencename;
	public String referencetype;
	public String Translations;

}
