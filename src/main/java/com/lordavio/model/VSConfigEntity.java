/*
 * Serializable config for quantity control and quantity type, a success note that starts empty,
 * and a text area flag with its text.
 */
package com.lordavio.model;

import java.io.Serializable;

public class VSConfigEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String quantityControlType;
	public String SuccessNote = "";
	public String quantityType;
	public String isTextAreaNeeded;
	public String textAreaText;
	public String Translations;
	
	

}
