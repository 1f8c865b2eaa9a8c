/*
 * Serializable description of one service: scalar settings, lists of payment channels, products,
 * projects, offers and quantities, and nested config objects. Every list and nested object is
 * created with the instance, so those fields are non-null until a caller reassigns them.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String serviceCode;
	public String serviceName;
	public String serviceStatus;
	/**
	 * These strings start empty rather than null, unlike serviceCode, serviceName, serviceStatus,
	 * Status and Translations, which stay null until assigned.
	 */
	public String RefLabelName = "";
	public String iSVerificationReq = "";
	public String iSVerificationReqForAll = "";
	public String ServiceType = "";
	public String Status;  
	public String isfavourite = "";
	public String isalreadyfavourite = "";
	public String Translations;
	public ArrayList<PaymentChannelEntity> PaymentChannels=new ArrayList<PaymentChannelEntity>();
	public ArrayList<ProductEntity> Products=new ArrayList<ProductEntity>();
	public ArrayList<ProjectEntity> Projects=new ArrayList<ProjectEntity>();
	public ArrayList<ArrayListOffersGreetings> OfferList=new ArrayList<ArrayListOffersGreetings>();
	/**
	 * Quantities are stored as text, so numeric use needs parsing.
	 */
	public ArrayList<String> quantity=new ArrayList<String>();
	public ServiceControlsEntity sce=new ServiceControlsEntity();
	public MoreDetailsEntity moredetails=new MoreDetailsEntity();
	public VSConfigEntity VSC=new VSConfigEntity();
	public EventModel EM = new EventModel();

}
