package com.lordavio.utility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.wallet.Constant;

import java.util.List;

/**
 * Rows show each payment channel's name and image. Wallet channels (code ending in "-W") also show
 * the wallet balance when logged in, or the not-logged text otherwise.
 */
public class PaymentChannelAdapter extends ArrayAdapter<String> {
	List<PaymentChannelService> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;
	GlobalState gs;
	SecurePreferences sharedPreferences;
	ImageLoaderList mImageLoader;

	public PaymentChannelAdapter(Context context, int textViewResourceId, List<PaymentChannelService> list) {
		super(context, textViewResourceId, new String[list.size()]);
		this.items = list;
		this.context = context;
		this.ResourceId = textViewResourceId;
		gs = GlobalState.GetGlobalState();
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		mImageLoader = new ImageLoaderList(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ResourceId, parent, false);
		}
		convertView.setId(position);
		PaymentChannelService channel = items.get(position);
		((TextView) convertView.findViewById(R.id.countryName)).setText(channel.PaymentChannelName);

		TextView balance = (TextView) convertView.findViewById(R.id.balance);
		balance.setVisibility(View.VISIBLE);
		boolean active = sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true");
		if (channel.PaymentChannelCode.endsWith("-W") && active) {
			balance.setText(channel.WalletBalance + " " + channel.PaymentChannelThreeCurrencyCode);
			balance.setTextColor(Color.parseColor("#5292A4"));
		} else if (channel.PaymentChannelCode.endsWith("-W")) {
			balance.setText(context.getResources().getString(R.string.notLogged));
		} else {
			balance.setVisibility(View.GONE);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		mImageLoader.DisplayImage(gs.ImgPath + channel.Image, image);
		return convertView;
	}
}
