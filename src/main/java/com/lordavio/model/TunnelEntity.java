/*
 * Serializable payment channel tunnel settings: id, code, threshold type and value, and amount
 * type, with the threshold kept as text.
 */
package com.lordavio.model;

import java.io.Serializable;

public class TunnelEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String PaymentChannelTunnelID;
	public String PaymentChannelTunnelCode;
	public String PaymentChannelTresholdType;
	public String PaymentChannelTreshold;
	public String PaymentChannelAmountType;
	

}
