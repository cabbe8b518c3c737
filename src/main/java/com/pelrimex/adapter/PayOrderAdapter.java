/*
 * Lists pay orders, each row with the product name, points followed by "CP", the price and a
 * payment-type label. setOrders replaces the list and appendOrders adds a page, both refreshing
 * the view. getView binds rows, reusing the holder kept in each view's tag.
 */
package com.pelrimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.lib.util.ListUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.PayOrderInfo;
import com.pelrimex.listener.DetailButtonListener;

import java.util.ArrayList;
import java.util.List;

public class PayOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<PayOrderInfo> orders;

    private DetailButtonListener listener;

    public PayOrderAdapter(Context context, DetailButtonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ListUtil.getSize(orders);
    }

    @Override
    public Object getItem(int position) {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared field, reassigned on every getView call.
     */
    OrderViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pay_order, null);

            holder = new OrderViewHolder();

            holder.tvCp = (TextView) convertView.findViewById(R.id.tv_cp);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvPayType = (TextView) convertView.findViewById(R.id.tv_pay_type);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        PayOrderInfo order = orders.get(position);
        holder.tvName.setText(order.getProductName());
        holder.tvCp.setText(order.getPoint()+"CP");
        // The price is divided by 100.0 as a double, so 1990 shows as "19.9元" and 600 as "6.0元".
        holder.tvPrice.setText(order.getPrice() / 100.0+"元");
        // Fallback label for any pay type other than 1 and 2.
        String payStr = "其他";

        // Types 1 and 2 get their own labels; type 3, for example, keeps the fallback.
        switch (order.getPayType()){
            case 1:
                payStr = "微信";
                break;
            case 2:
                payStr = "支付宝";
                break;
        }

        holder.tvPayType.setText(payStr);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes the Integer tag of the clicked view to the DetailButtonListener, if one was
            // given.
            listener.onDetailButtonOnClick((Integer) v.getTag());
        }
    }

    /**
     * 设置订单
     * @param orders
     */
    public void setOrders(List<PayOrderInfo> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * 追加订单
     *
     * @param orders
     */
    public void appendOrders(List<PayOrderInfo> orders) {
        // A page with no items leaves the list unchanged, but the refresh below still runs.
        if (!ListUtil.isEmpty(orders)) {
            if (this.orders == null) {
                this.orders = new ArrayList<>();
            }
            // Adds to the same list object given to setOrders, since that reference is kept
            // without copying.
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    private class OrderViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvCp;
        TextView tvPayType;
    }
}
