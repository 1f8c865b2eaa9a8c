/*
 * Stores five groups of event descriptors for service visits, payment visits, failures, successes
 * and transactions. Each group has the same five parts: event code, description, name, type and
 * source code. All twenty-five fields are private strings that start null and are reached only
 * through getter and setter pairs, which store and return values unchanged with no validation or
 * defaults. FinalTelecomEntity creates one per instance as FTEEventModel.
 */
package com.lordavio.model;

import java.io.Serializable;

public class EventModel implements Serializable{
	/**
	 * Visit group. Its fifth member is named serviceVisitsSourceCode, without the Event infix used
	 * by the other four, and every group repeats that naming.
	 */
	private String serviceVisitsEventCode;
	private String serviceVisitsEventDesc;
	private String serviceVisitsEventName;
	private String serviceVisitsEventType;
	private String serviceVisitsSourceCode;
	
	/**
	 * Payment-visit group with the same five-part layout; the servicePaymentVisits prefix keeps it
	 * apart from the plain visit group despite the shared words.
	 */
	private String servicePaymentVisitsEventCode;
	private String servicePaymentVisitsEventDesc;
	private String servicePaymentVisitsEventName;
	private String servicePaymentVisitsEventType;
	private String servicePaymentVisitsSourceCode;
	
	
	/**
	 * Failure group. Nothing links it to the success group, so both can be set on one instance at
	 * once.
	 */
	private String serviceFailedEventCode;
	private String serviceFailedEventDesc;
	private String serviceFailedEventName;
	private String serviceFailedEventType;
	private String serviceFailedSourceCode;
	
	
	/**
	 * Success group with the same layout; each part is independent, so setting one leaves the rest
	 * null until assigned.
	 */
	private String serviceSuccessEventCode;
	private String serviceSuccessEventDesc;
	private String serviceSuccessEventName;
	private String serviceSuccessEventType;
	private String serviceSuccessSourceCode;
	
	
	/**
	 * Transactions group; like the others, its values stay null until the matching setter runs.
	 */
	private String serviceTransactionsEventCode;
	private String serviceTransactionsEventDesc;
	private String serviceTransactionsEventName;
	private String serviceTransactionsEventType;
	private String serviceTransactionsSourceCode;
	
	/**
	 * Every group's accessors follow one pattern: a getter returns the stored reference and a
	 * setter overwrites it, accepting null or empty text alike, so nothing here enforces a
	 * required part.
	 */
	public String getServiceVisitsEventCode() {
		return serviceVisitsEventCode;
	}
	public void setServiceVisitsEventCode(String serviceVisitsEventCode) {
		this.serviceVisitsEventCode = serviceVisitsEventCode;
	}
	public String getServiceVisitsEventDesc() {
		return serviceVisitsEventDesc;
	}
	public void setServiceVisitsEventDesc(String serviceVisitsEventDesc) {
		this.serviceVisitsEventDesc = serviceVisitsEventDesc;
	}
	public String getServiceVisitsEventName() {
		return serviceVisitsEventName;
	}
	public void setServiceVisitsEventName(String serviceVisitsEventName) {
		this.serviceVisitsEventName = serviceVisitsEventName;
	}
	public String getServiceVisitsEventType() {
		return serviceVisitsEventType;
	}
	public void setServiceVisitsEventType(String serviceVisitsEventType) {
		this.serviceVisitsEventType = serviceVisitsEventType;
	}
	public String getServiceVisitsSourceCode() {
		return serviceVisitsSourceCode;
	}
	public void setServiceVisitsSourceCode(String serviceVisitsSourceCode) {
		this.serviceVisitsSourceCode = serviceVisitsSourceCode;
	}
	/**
	 * Payment-visit accessors mirror the visit accessors field for field, so a part added to one
	 * group needs its own field, getter and setter here too.
	 */
	public String getServicePaymentVisitsEventCode() {
		return servicePaymentVisitsEventCode;
	}
	public void setServicePaymentVisitsEventCode(
			String servicePaymentVisitsEventCode) {
		this.servicePaymentVisitsEventCode = servicePaymentVisitsEventCode;
	}
	public String getServicePaymentVisitsEventDesc() {
		return servicePaymentVisitsEventDesc;
	}
	public void setServicePaymentVisitsEventDesc(
			String servicePaymentVisitsEventDesc) {
		this.servicePaymentVisitsEventDesc = servicePaymentVisitsEventDesc;
	}
	public String getServicePaymentVisitsEventName() {
		return servicePaymentVisitsEventName;
	}
	public void setServicePaymentVisitsEventName(
			String servicePaymentVisitsEventName) {
		this.servicePaymentVisitsEventName = servicePaymentVisitsEventName;
	}
	public String getServicePaymentVisitsEventType() {
		return servicePaymentVisitsEventType;
	}
	public void setServicePaymentVisitsEventType(
			String servicePaymentVisitsEventType) {
		this.servicePaymentVisitsEventType = servicePaymentVisitsEventType;
	}
	public String getServicePaymentVisitsSourceCode() {
		return servicePaymentVisitsSourceCode;
	}
	public void setServicePaymentVisitsSourceCode(
			String servicePaymentVisitsSourceCode) {
		this.servicePaymentVisitsSourceCode = servicePaymentVisitsSourceCode;
	}
	/**
	 * Failure accessors; reading one before its setter has run returns null, not an empty string.
	 */
	public String getServiceFailedEventCode() {
		return serviceFailedEventCode;
	}
	public void setServiceFailedEventCode(String serviceFailedEventCode) {
		this.serviceFailedEventCode = serviceFailedEventCode;
	}
	public String getServiceFailedEventDesc() {
		return serviceFailedEventDesc;
	}
	public void setServiceFailedEventDesc(String serviceFailedEventDesc) {
		this.serviceFailedEventDesc = serviceFailedEventDesc;
	}
	public String getServiceFailedEventName() {
		return serviceFailedEventName;
	}
	public void setServiceFailedEventName(String serviceFailedEventName) {
		this.serviceFailedEventName = serviceFailedEventName;
	}
	public String getServiceFailedEventType() {
		return serviceFailedEventType;
	}
	public void setServiceFailedEventType(String serviceFailedEventType) {
		this.serviceFailedEventType = serviceFailedEventType;
	}
	public String getServiceFailedSourceCode() {
		return serviceFailedSourceCode;
	}
	public void setServiceFailedSourceCode(String serviceFailedSourceCode) {
		this.serviceFailedSourceCode = serviceFailedSourceCode;
	}
	/**
	 * Success accessors, same pattern as the groups above.
	 */
	public String getServiceSuccessEventCode() {
		return serviceSuccessEventCode;
	}
	public void setServiceSuccessEventCode(String serviceSuccessEventCode) {
		this.serviceSuccessEventCode = serviceSuccessEventCode;
	}
	public String getServiceSuccessEventDesc() {
		return serviceSuccessEventDesc;
	}
	public void setServiceSuccessEventDesc(String serviceSuccessEventDesc) {
		this.serviceSuccessEventDesc = serviceSuccessEventDesc;
	}
	public String getServiceSuccessEventName() {
		return serviceSuccessEventName;
	}
	public void setServiceSuccessEventName(String serviceSuccessEventName) {
		this.serviceSuccessEventName = serviceSuccessEventName;
	}
	public String getServiceSuccessEventType() {
		return serviceSuccessEventType;
	}
	public void setServiceSuccessEventType(String serviceSuccessEventType) {
		this.serviceSuccessEventType = serviceSuccessEventType;
	}
	public String getServiceSuccessSourceCode() {
		return serviceSuccessSourceCode;
	}
	public void setServiceSuccessSourceCode(String serviceSuccessSourceCode) {
		this.serviceSuccessSourceCode = serviceSuccessSourceCode;
	}
	/**
	 * Transaction accessors close the class; any further group would need five fields and ten
	 * methods in this same shape.
	 */
	public String getServiceTransactionsEventCode() {
		return serviceTransactionsEventCode;
	}
	public void setServiceTransactionsEventCode(String serviceTransactionsEventCode) {
		this.serviceTransactionsEventCode = serviceTransactionsEventCode;
	}
	public String getServiceTransactionsEventDesc() {
		return serviceTransactionsEventDesc;
	}
	public void setServiceTransactionsEventDesc(String serviceTransactionsEventDesc) {
		this.serviceTransactionsEventDesc = serviceTransactionsEventDesc;
	}
	public String getServiceTransactionsEventName() {
		return serviceTransactionsEventName;
	}
	public void setServiceTransactionsEventName(String serviceTransactionsEventName) {
		this.serviceTransactionsEventName = serviceTransactionsEventName;
	}
	public String getServiceTransactionsEventType() {
		return serviceTransactionsEventType;
	}
	public void setServiceTransactionsEventType(String serviceTransactionsEventType) {
		this.serviceTransactionsEventType = serviceTransactionsEventType;
	}
	public String getServiceTransactionsSourceCode() {
		return serviceTransactionsSourceCode;
	}
	public void setServiceTransactionsSourceCode(
			String serviceTransactionsSourceCode) {
		this.serviceTransactionsSourceCode = serviceTransactionsSourceCode;
	}
			
}
