/*
 * Serializable info message tied to a service through ServiceId, with its type, status and
 * Translations kept as strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ServiceInfoEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String ID;
	public String ServiceId;
	public String InfoMessage;
	public String InfoType;
	public String Status;
	public String Translations;
	

}
