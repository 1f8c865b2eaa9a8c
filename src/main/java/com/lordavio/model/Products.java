/*
 * Serializable pair of a display name and a value, both strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class Products implements Serializable {

    public String displayName;
    public String value;
}
