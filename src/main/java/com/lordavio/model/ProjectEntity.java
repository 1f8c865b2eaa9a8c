/*
 * Serializable project with id, name, description, translations and sub-projects. The sub-project
 * list starts null, so check it before iterating.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ProjectID;
    public String ProjectName;
    public String ProjectDesc;
    public ArrayList<SubProjectEntity> subProject;
    public String Translations;
}
