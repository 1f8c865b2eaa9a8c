package com.lordavio.utility;

import android.content.Context;

import com.lordavio.model.PaymentChannelService;

import java.util.List;

/**
 * The add-funds channel list; rows are drawn as in PaymentChannelAdapter.
 */
public class PaymentChannelAdapter2 extends PaymentChannelAdapter {

	public PaymentChannelAdapter2(Context context, int textViewResourceId, List<PaymentChannelService> list) {
		super(context, textViewResourceId, list);
	}
}
