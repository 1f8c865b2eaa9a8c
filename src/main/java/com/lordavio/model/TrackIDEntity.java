/*
 * Groups country, device, customer, payment type, service and payment config ids, amounts, service
 * code and name, channel code and mobile number as plain strings.
 */
package com.lordavio.model;

public class TrackIDEntity {
	public String countryCode;
	public String deviceudidid;
	public String customerid;
	public String paymenttype;
	public String serviceconfigID;
	public String servicepaymentid;
	public String servicecurrencyCode;
	public String paymentcurrencycode;
	public String serviceamount;
	public String paymentamount;
	public String paymentconfigid;
	public String countryid;
	public String ServiceCode;
	public String Amount;
	public String serviceName;
	public String PaymentChannelCode;
	public String mobilenumber;

}
