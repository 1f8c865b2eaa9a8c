package com.lordavio.utility;

import android.content.Context;

import com.lordavio.model.VoucherDenominationsService;

import java.util.List;

/**
 * Lists a utility's packages; the package name is carried in VoucherDenominationAmount.
 */
public class UtilityPackageAdapter extends VoucherDenominationAdapter {

	public UtilityPackageAdapter(Context context, int textViewResourceId, List<VoucherDenominationsService> results) {
		super(context, textViewResourceId, results);
	}

	@Override
	String text(VoucherDenominationsService item) {
		return item.VoucherDenominationAmount;
	}
}
