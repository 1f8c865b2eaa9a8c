/*
 * The same four package fields as a response holder, without a fixed serialVersionUID.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PackagesResp implements Serializable {

    public String PackageName;
    public String PackagePrice;
    public String PackageDesc;
    public String PackageCode;

}
