/*
 * Holds one list entry (a value, its display text and a translations string) behind getters and
 * setters that store and return exactly what was given, with no checks. DynamicInputEntity keeps a
 * list of these.
 */
package com.lordavio.model;

import java.io.Serializable;

public class AliasListDetails implements Serializable {

	private String ListVale;
	private String LiastText;
	private String Translations;

	public String getListVale() {
		return ListVale;
	}

	public void setListVale(String listVale) {
		this.ListVale = listVale;
	}

	public String getLiastText() {
		return LiastText;
	}

	public void setLiastText(String liastText) {
		this.LiastText = liastText;
	}

	public String getTranslations() {
		return Translations;
	}

	public void setTranslations(String translations) {
		this.Translations = translations;
	}

}
