/*
 * Serializable holder for one sub-project's name, id, description and translations.
 */
package com.lordavio.model;

import java.io.Serializable;

public class SubProjectEntity implements Serializable {
	public String subProjectName;
	public String subProjectID;
	public String subProjectDesc;
	public String subTranslations;
}
