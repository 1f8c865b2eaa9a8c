/*
 * Serializable holder of QR payload fields, read and written directly through public fields, with
 * no methods.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QrModel implements Serializable 
{		
	     public String code;
	     public String QRType;
	     public String merchantuserid;
		 public String merchantid;
	     public String merchantcode;
	     public String name;
	     public String category;
	     public String countrycode;
	     /**
	      * Each instance starts with its own empty list, never null, so items can be added without
	      * a null check.
	      */
	     public ArrayList<OrderItems> orderitems=new ArrayList<OrderItems>();
	
}
