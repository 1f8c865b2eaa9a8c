/*
 * Serializable package offer with name, price, description and code as strings, versioned 1.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PackageEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    public String PackageName;
    public String PackagePrice;
    public String PackageDesc;
    public String PackageCode;


}
