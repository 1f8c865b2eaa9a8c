/*
 * Describes one voucher denomination as text fields plus a list of conversion entries. The comment
 * id starts as an empty string and the conversion list as an empty ArrayList, so neither is null
 * on a fresh instance.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoucherDenominationsService implements Serializable {

	public String VoucherDenominationAmount;
	public String VoucherCurrencyID;
	public String VoucherDenominationID;
	public String VoucherThreeCurrencyCode;
	public String VoucherTwoCurrencyCode;
	public String VoucherCode;
	public String VoucherComment;
	public String VoucherDenominationCommentID = "";
	public List<ConversionEntity> VoucherDenominationConversions = new ArrayList<>();

	private static final long serialVersionUID = 1L;
	
}
