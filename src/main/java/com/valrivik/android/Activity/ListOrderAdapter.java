/*
 * Binds a list of OrderFirebase orders to order_list_row rows. Each row shows the order id,
 * delivery date, total, product count, a payment label and a three-step packed, dispatched and
 * delivered progress. Tapping a row opens OrderDetailActivity1 with the order. Tapping the payment
 * label of an unpaid order opens the same screen with payClicked set to true, and that screen then
 * starts a payment. dataUpdate swaps in a new list and redraws the rows.
 */
package com.valrivik.android.Activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valrivik.android.DTO.OrderFirebase;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.List;

public class ListOrderAdapter  extends BaseAdapter {

    Context context;
    ImageViewAware imageViewAware;
    /**
     * Backing list for getCount and getView. The constructor and dataUpdate store the caller's
     * list reference here.
     */
    private List<OrderFirebase> mOrders= new ArrayList<>();
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.category_loading)
            .showImageOnFail(R.drawable.category_loading_failed)
            .showImageForEmptyUri(R.drawable.category_loading_failed).cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private static LayoutInflater inflater = null;


    public ListOrderAdapter(Context context, ArrayList<OrderFirebase> orders) {
        this.mOrders = orders;
        this.context = context;

        // The inflater is taken from the context's layout service. The field is static, so
        // building any adapter replaces it for all instances.
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        // Positions 0 to size-1 are the indexes getView reads from mOrders.
        return mOrders.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position number itself, not the OrderFirebase at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Carried in the row view's tag. getView looks up every field again with findViewById on each
     * call, so the tag only moves the object from one binding to the next.
     */
    public class Holder
    {
        public View mRootView;
        public TextView mTextView_order_id_value;
        public TextView mTextView_order_date_value;
        public TextView mTextView_amount_order_row;
        public TextView mTextView_payable_order_row;
        public TextView deliveryType;
        public ImageView mImageView_packed;
        public ImageView mImageView_dispatched;
        public ImageView mImageView_delivered;
        public TextView mTextView_packed;
        public TextView mTextView_dispatched;
        public TextView mTextView_delivered;

    }




    @Override
    public View getView(int position,  View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        // A null view means nothing is being recycled, so a row is inflated and gets a fresh
        // Holder as its tag. Otherwise the Holder already on the recycled row is reused.
        if (view==null){
            view=inflater.inflate(R.layout.order_list_row, viewGroup, false);
            holder=new Holder();
            view.setTag(holder);
        }else {
            holder=(Holder) view.getTag();
        }
        final OrderFirebase order=mOrders.get(position);
        holder.mTextView_order_id_value  = (TextView)view. findViewById(R.id.TextView_order_id_value);
        holder.mTextView_order_date_value  = (TextView)view.findViewById(R.id.TextView_order_date_value);
        holder.mTextView_amount_order_row  = (TextView) view.findViewById(R.id.TextView_amount_order_row);
        holder.mTextView_payable_order_row  = (TextView) view.findViewById(R.id.TextView_payable_order_row);
        holder.deliveryType  = (TextView) view.findViewById(R.id.deliveryType);
        holder.mTextView_packed  = (TextView)view. findViewById(R.id.TextView_packed);
        holder.mTextView_dispatched  = (TextView)view. findViewById(R.id.TextView_dispatched);
        holder.mTextView_delivered  = (TextView) view.findViewById(R.id.TextView_delivered);
        holder.mImageView_packed  = (ImageView)view.findViewById(R.id.ImageView_packed);
        holder.mImageView_dispatched  = (ImageView)view.findViewById(R.id.ImageView_dispatched);
        holder.mImageView_delivered  = (ImageView)view.findViewById(R.id.ImageView_delivered);

        // The raw payType string is shown as the row's delivery type.
        holder.deliveryType.setText(order.payType);

        // Any payType containing "suc" counts as paid. The label reads "Paid" and tapping it only
        // shows a toast. Any other payType gets a pay label that opens the detail screen with
        // payClicked set to true.
        if (order.payType.contains("suc")){
            ((TextView) view.findViewById(R.id.paymentStatus)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context,"Already paid",Toast.LENGTH_SHORT).show();
                }
            });
            ((TextView) view.findViewById(R.id.paymentStatus)).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.paymentStatus)).setText("Paid");

            ((TextView) view.findViewById(R.id.paymentStatus)).setTextColor(context.getResources().getColor(R.color.white ));

            ((TextView) view.findViewById(R.id.paymentStatus)).setBackgroundColor(context.getResources().getColor(R.color.a2));
        }
        else {
            ((TextView) view.findViewById(R.id.paymentStatus)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent(context, OrderDetailActivity1.class);
                    returnIntent.putExtra("order", order);
                    // OrderDetailActivity1 reads this flag and starts the payment as soon as it
                    // opens.
                    returnIntent.putExtra("payClicked", true);
                    returnIntent.putExtra("orderId", order.orderId);
                    context.startActivity(returnIntent);
                }
            });

            ((TextView) view.findViewById(R.id.paymentStatus)).setText(R.string.pay);

            ((TextView) view.findViewById(R.id.paymentStatus)).setTextColor(context.getResources().getColor(R.color.white));

            ((TextView) view.findViewById(R.id.paymentStatus)).setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }

        holder.mTextView_order_id_value.setText(order.orderId);
        holder.mTextView_order_date_value.setText(order.deliveryDate);
        // The total is appended to the rupee sign in Java's default string form for its type.
        holder.mTextView_amount_order_row.setText("₹"+order.totalAmount);
        // Despite the view's name, this shows how many products the order contains.
        holder.mTextView_payable_order_row.setText(""+order.products.size());
        // All three markers and the dispatched label are reset first. A recycled row may still
        // carry marks from the order it showed before.
        holder.mImageView_packed.setImageResource(R.drawable.order_status);
        holder.mImageView_dispatched.setImageResource(R.drawable.order_status);
        holder.mImageView_delivered.setImageResource(R.drawable.order_status);
        holder.mTextView_packed.setVisibility(View.VISIBLE);
        holder.mTextView_delivered.setVisibility(View.VISIBLE);
        holder.mTextView_dispatched.setTextColor(context.getResources().getColor(R.color.gray_dark));
        holder.mTextView_dispatched.setText(R.string.dispatched);
        // Progress is cumulative. "Processed" marks packed, "Dispatched" marks packed and
        // dispatched, and "Delivered" marks all three. Any other status leaves all three pending.
        if(order.status.equals("Processed")){
            holder.mImageView_packed.setImageResource(R.drawable.order_status_done);
        } else if (order.status.equals("Dispatched")){
            holder.mImageView_packed.setImageResource(R.drawable.order_status_done);
            holder.mImageView_dispatched.setImageResource(R.drawable.order_status_done);
        } else if(order.status.equals("Delivered")){
            holder.mImageView_packed.setImageResource(R.drawable.order_status_done);
            holder.mImageView_dispatched.setImageResource(R.drawable.order_status_done);
            holder.mImageView_delivered.setImageResource(R.drawable.order_status_done);
        }

        // A row tap sends no payClicked extra, so the detail screen reads false and starts no
        // payment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent(context,OrderDetailActivity1.class);
                returnIntent.putExtra("order", order);
                returnIntent.putExtra("orderId", order.orderId);
                 context.startActivity(returnIntent);
            }
        });

        return view;
    }


    public void dataUpdate(ArrayList<OrderFirebase> orders){
        // The reference is replaced rather than merged. notifyDataSetChanged then makes the list
        // ask again for the count and rows.
        this.mOrders = orders;
          notifyDataSetChanged();
    }

}
