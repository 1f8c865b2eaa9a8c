/*
 * Carries one advertisement's configuration, meaning identifiers plus image and per-platform link
 * strings, all public, null until assigned, and Serializable.
 */
package com.lordavio.model;

import java.io.Serializable;

public class AdsDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	public String AdConfigurationID;
	public String AdID;
	public String ServiceConfigID;
	public String AdAPPURL1;
	public String AdAPPURL2;
	public String AdAndroidURL;
	public String AdImage1;
	public String AdImage2;
	public String AdWebURL;
	public String AdiOSURL;
}
