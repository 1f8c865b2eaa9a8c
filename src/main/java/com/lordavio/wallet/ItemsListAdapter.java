package com.lordavio.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.OrdersEntity;
import com.lordavio.model.OrdersItemEntity;

import java.util.ArrayList;

/**
 * Pending orders as groups with their items as children; tapping an item opens OrderDetailDialog.
 */
public class ItemsListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private ArrayList<OrdersEntity> Orders;

    public ItemsListAdapter(Activity activity, ArrayList<OrdersEntity> Orders) {
        this.activity = activity;
        this.Orders = Orders;
    }

    @Override
    public int getGroupCount() {
        return Orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return Orders.get(groupPosition).Items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Orders.get(groupPosition).Items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.orders_group, parent, false);
        OrdersEntity order = Orders.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.merchantName)).setText(order.Merchantinfo.MerchantName);
        ((TextView) convertView.findViewById(R.id.orderNo)).setText(activity.getString(R.string.orderid) + " " + order.OrderReference);
        ((TextView) convertView.findViewById(R.id.amount)).setText(activity.getString(R.string.total) + " " + order.Amount + " " + order.Merchantinfo.MerchantCurrency);
        ((TextView) convertView.findViewById(R.id.date)).setText(order.OrderDate);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.orders_item, parent, false);
        final OrdersItemEntity item = Orders.get(groupPosition).Items.get(childPosition);
        final String currency = Orders.get(groupPosition).Merchantinfo.MerchantCurrency;
        ((TextView) convertView.findViewById(R.id.name)).setText(item.ItemName);
        ((TextView) convertView.findViewById(R.id.quantity)).setText(activity.getString(R.string.qty) + " " + item.ItemQuantity);
        ((TextView) convertView.findViewById(R.id.amount)).setText(item.ItemAmount + " " + currency);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OrderDetailDialog(activity, item, currency).show();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
