/*
 * Groups one payment amount's due, original, minimum and maximum values, currency, mode, sequence
 * and two titles, all as unparsed strings; not Serializable.
 */
package com.lordavio.model;

public class AmountEntity {
	public String AmtDue;
	public String CurCode;
	public String ExactPmt;
	public String MaxAmt;
	public String MinAmt;
	public String OriginalAmt;
	public String PymtMode;
	public String Sequence;
	public String SettleAccCode;
	public String TitleAr;
	public String TitleEn;

}
