/*
 * Serializable service category with its id, name, code, logo and Translations, owning a list of
 * operators that starts empty with each instance.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TelecomEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ServiceCategoryID;
	public String ServiceCategoryName;
	public String ServiceCategoryCode;
	public String ServiceCategoryLogo;
	public List<TelecomOperatorEntity> Operators = new ArrayList<TelecomOperatorEntity>();
	public String Translations;

}
