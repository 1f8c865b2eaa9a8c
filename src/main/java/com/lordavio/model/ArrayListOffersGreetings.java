/*
 * Flat, Serializable record for one promotion entry that mixes category, promo, promo-detail and
 * service fields, all as strings. Values such as offervalue, DisplayAmount and PromoDetailQuantity
 * are text, so any arithmetic on them needs parsing first.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ArrayListOffersGreetings implements Serializable {

	public String CategoryID;
	public String CategoryName;
	public String Desc;
	public String ImageURL;
	public String PromoID;
	public String Service;
	public String ServiceID;
	public String ServiceName;
	public String info1;
	public String Title;
	public String Translations;
	public String ContentType;
	public String offervalue;
	public String DisplayAmount;
	public String PromoDetailOfferValue;
	public String PromoDetailOriginalValue;
	public String PromoDetailDisplayAmount;
	public String PromoDetailInfo1;
	public String PromoDetailInfo2;
	public String PromoDetailInfo3;
	public String PromoDetailQuantity;
	public String Info2;
	public String Info3;
	public String isSingleOffer;
	public String ServiceHelp;
	public String ServiceDesc;
	/**
	 * Only ServiceCode and ServiceType start as empty strings; every other field starts null, so
	 * emptiness checks differ by field.
	 */
	public String ServiceCode = "";
	public String ServiceType = "";
	public String Translationsc;
	public String ServiceLogo;
	public String ServiceCodec;
	public String ServiceTypec;
}
