package com.lordavio.utility;

import android.content.Context;

import com.lordavio.model.VoucherDenominationsService;

import java.util.List;

/**
 * Each row shows a voucher denomination as amount and currency, e.g. "10 USD".
 */
public class VoucherDenominationAdapter extends TextRowAdapter<VoucherDenominationsService> {

	public VoucherDenominationAdapter(Context context, int textViewResourceId, List<VoucherDenominationsService> results) {
		super(context, textViewResourceId, results);
	}

	@Override
	String text(VoucherDenominationsService item) {
		return item.VoucherDenominationAmount + " " + item.VoucherThreeCurrencyCode;
	}
}
