/*
 * Serializable order list response with the total amount and count as text, plus an OrderDetails
 * list that starts empty.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCustomerOrderResp implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String  TotalAmount;
	public String  TotalCount;
	public ArrayList<OrderDetails> orderDetailsList=new ArrayList<OrderDetails>();
	
}
