/*
 * Holds one address record as public String fields that all start null; Serializable, so an
 * instance can go into a Java object stream.
 */
package com.lordavio.model;

import java.io.Serializable;

public class AddressEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String addressfield1;
	public String addressfield2;
	public String addressid;
	public String alias;
	public String city;
	public String country;
	public String isdefault;
	public String pincode;
	public String userid;

}
