/*
 * Drives an expandable list of payment channels, where each group is a PaymentChannelService and
 * its children are PaymentChannelService items from its ContainerPaymentChannels list. For
 * channels whose code ends in "-W", rows show the wallet balance when the Active value in
 * SecurePreferences is "true", or a not-logged-in message otherwise. Group rows show an arrow only
 * when they have children. Both kinds of row load images with Glide from gs.ImgPath plus the
 * channel's image path.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavio.activity.R;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.wallet.Constant;

import java.util.ArrayList;

public class ContainerPaymentChannelAdapter extends BaseExpandableListAdapter
{

	private Context _context;
	/**
	 * Group positions index this list directly, and every count and view method reads it live.
	 */
	ArrayList<PaymentChannelService> PaymentChannels = new ArrayList<PaymentChannelService>();
	GlobalState gs;
	SecurePreferences sharedPreferences;

	public ContainerPaymentChannelAdapter(Context context, ArrayList<PaymentChannelService> PaymentChannelServices)
	{
		this._context = context;
		this.PaymentChannels = PaymentChannelServices;
		this.gs = GlobalState.GetGlobalState();
		// Opened with the name and keys held in GlobalState. The Active value is read on every row
		// bind, so a change shows on the next redraw.
		this.sharedPreferences=new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		return this.PaymentChannels.get(groupPosition).ContainerPaymentChannels.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are child positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		final PaymentChannelService PaymentChannelsobj = (PaymentChannelService) getChild(groupPosition, childPosition);
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_child_paymentchannel_custom, null);
		}

		TextView balancetxt = (TextView) convertView.findViewById(R.id.balance);
		// The first bind stores the layout's original text colours in the tag, and each later bind
		// restores them. This keeps the green set for a wallet row from staying on a recycled row
		// that takes another branch.
		if (balancetxt.getTag() == null)
		{
			balancetxt.setTag(balancetxt.getTextColors());
		}
		balancetxt.setTextColor((ColorStateList) balancetxt.getTag());
		
		// There are three outcomes. A wallet code with Active "true" (any case) and a usable
		// balance shows text such as "12.50 USD" in green. A wallet code with Active not "true"
		// shows notLogged. Everything else shows noaccount, including an active wallet whose
		// balance is null, empty or "null".
		if(PaymentChannelsobj.PaymentChannelCode.endsWith("-W") && sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true") && nullCheck(PaymentChannelsobj.WalletBalance))
		{
			balancetxt.setText(PaymentChannelsobj.WalletBalance+" "+PaymentChannelsobj.PaymentChannelThreeCurrencyCode);
			balancetxt.setTextColor(Color.parseColor("#37EA2F"));
			balancetxt.setVisibility(View.VISIBLE);
		}
		else if(PaymentChannelsobj.PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true"))
		{
			balancetxt.setText(_context.getResources().getString(R.string.notLogged));
			balancetxt.setVisibility(View.VISIBLE);
		}
		else
		{
			balancetxt.setText(_context.getResources().getString(R.string.noaccount));
			balancetxt.setVisibility(View.VISIBLE);
		}		
		
		TextView countryName = (TextView) convertView.findViewById(R.id.countryName);
		ImageView imgView = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.image);
		countryName.setText(PaymentChannelsobj.PaymentChannelName);
		// Glide loads only when Image is non-empty, and trim() strips surrounding spaces before
		// the path is appended to gs.ImgPath.
		if (!TextUtils.isEmpty(PaymentChannelsobj.Image))
		{
			Glide.with(_context).load(gs.ImgPath + PaymentChannelsobj.Image.trim()).into(imgView);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return this.PaymentChannels.get(groupPosition).ContainerPaymentChannels.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.PaymentChannels.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this.PaymentChannels.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final PaymentChannelService PCGroup = (PaymentChannelService) getGroup(groupPosition);
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_payment_channel_custom, null);
		}

		TextView countryName = (TextView) convertView.findViewById(R.id.countryName);
		ImageView imgView = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.image);
		ImageView arrowMark = (ImageView) convertView.findViewById(R.id.image1);
		countryName.setTypeface(null, Typeface.BOLD);
		countryName.setText(PCGroup.PaymentChannelName);
		TextView balancetxt = (TextView) convertView.findViewById(R.id.balance);
		// A group shows the balance whenever its code ends in "-W" and Active is "true", with no
		// nullCheck on the balance. Groups that are not wallets hide the balance text entirely.
		if(PCGroup.PaymentChannelCode.endsWith("-W") && sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true"))
		{
			
			balancetxt.setText(PCGroup.WalletBalance+" "+PCGroup.PaymentChannelThreeCurrencyCode);
			balancetxt.setTextColor(Color.parseColor("#37EA2F"));
			balancetxt.setVisibility(View.VISIBLE);
		}
		else if(PCGroup.PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true"))
		{
			balancetxt.setText(_context.getResources().getString(R.string.notLogged));
			balancetxt.setVisibility(View.VISIBLE);
		}
		else
		{
			balancetxt.setVisibility(View.GONE);
		}
		// The arrow shows only for groups with at least one child; a group with an empty list
		// hides it.
		if(PCGroup.ContainerPaymentChannels.size()>0)
		{
			arrowMark.setVisibility(View.VISIBLE);
		}
		else
		{
			arrowMark.setVisibility(View.GONE);
		}
	
		if (!TextUtils.isEmpty(PCGroup.Image))
		{
			Glide.with(_context).load(gs.ImgPath + PCGroup.Image.trim()).into(imgView);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Returning false tells the list that ids may change when the data changes, because they
		// are plain positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Returning true lets a click on any child reach the list's child click listener.
		return true;
	}
	
	/**
	 * Returns true only for a non-null, non-empty string other than the literal "null", which
	 * counts as absent. For example, "0" passes, while "" and "null" do not.
	 */
	public boolean nullCheck(String value)
	{
		if (value != null && !value.isEmpty() && !value.equals("null"))
		{
			return true;
		}
		return false;
	}

}
