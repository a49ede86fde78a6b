/*
 * Shows products in a vertical list and lets the user change each product's cart quantity from its
 * row. The host sets the public mProducts list before the view is created. onCreateView hands that
 * list to ProductAdapter, which draws the rows and, on plus or minus clicks, writes quantity, line
 * total, cart count and cart amount through one DBOperation shared by all rows. Each bind first
 * reads the stored quantity back into the Product, so the notifyDataSetChanged after every click
 * redraws rows from the database. The host must be a ProductTabActivity, because every click casts
 * getActivity() to it.
 */
package com.valrivik.android.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valrivik.android.Activity.ProductTabActivity;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment{
	private View mView;
	private RecyclerView mRecyclerView;
	private ProductAdapter mProductAdapter;	
	/**
	 * The loader is a process-wide singleton. The options show category_loading while loading, on
	 * failure and for an empty URI, and cache images in memory and on disk so that rows scrolled
	 * back into view need not fetch again.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.category_loading)
	.showImageOnFail(R.drawable.category_loading)
	.showImageForEmptyUri(R.drawable.category_loading)
	.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Must be assigned before onCreateView runs. The adapter keeps this same list reference, so a
	 * later reassignment of the field is not seen by it, and a null field gives an empty list.
	 */
	public List<Product> mProducts;
	public ProductFragment(){
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.recycler_view_common, container, false);
		mRecyclerView = (RecyclerView) mView.findViewById(R.id.product_recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mProductAdapter = new ProductAdapter((mProducts != null)?mProducts:new ArrayList<Product>());
		mRecyclerView.setAdapter(mProductAdapter);
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Shared by every row and click listener. The adapter creates it from the first row's parent
	 * context, so it is null until the first view holder exists.
	 */
	DBOperation dbOperation;
	/**
	 * Binds Product entries to product_row_nw rows and turns plus or minus clicks into cart
	 * database writes.
	 */
	public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
		private List<Product> mProductList = new ArrayList<Product>();			
				public ProductAdapter(List<Product> myProductList) {
			mProductList = myProductList;
		}
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// A context is only at hand once the RecyclerView asks for a row, so the database
			// helper is built here, once, and then reused.
			if(dbOperation==null)
			{
				dbOperation = new DBOperation(viewGroup.getContext());
			}
			
			final View itemView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.product_row_nw, viewGroup, false);
			
			return new ViewHolder(itemView);
		}
		@Override
		public int getItemCount() {
			// A null list counts as zero rows, so the RecyclerView shows nothing instead of
			// failing.
			if (mProductList != null) {				
				return mProductList.size();
			}
			return 0;
		}
		@Override
		public void onBindViewHolder(ViewHolder vh, final int position) {
			// Holders are recycled, and a holder may have been hidden by an earlier bind, so each
			// bind starts by making the row visible again.
			vh.mRootView.setVisibility(View.VISIBLE);
			if (mProductList != null) {
				final Product product = mProductList.get(position);

				// Sync the shown quantity with the quantity stored in the cart
				mProductList.get(position).qty  = dbOperation.productExistsReturnQuantity(product.id);
				if (product != null) {
					if(product.isDiscounted){
						vh.misDiscountedImage.setVisibility(View.VISIBLE);
					}
					else{
						vh.misDiscountedImage.setVisibility(View.GONE);
					}
					vh.mTextView_product_name.setText(product.name);
					vh.mTextView_product_manufacturer.setText(product.manufacturer);
					vh.mTextView_product_weight.setText(product.weight_formated);
					// price fills the discount-price view and fakePrice fills the actual-price
					// view, each with a rupee sign in front.
					vh.mTextView_product_discount_price.setText("₹" + product.price);
					vh.mTextView_product_actual_price.setText("₹" + product.fakePrice);
					vh.mTextView_product_no_of_items.setText(String.valueOf(product.qty));
					// The ImageView is wrapped so the loader can fill it asynchronously, using the
					// placeholder and cache options above.
					ImageViewAware imageAware = new ImageViewAware(vh.mImageView_product_image, false);
					mImageLoader.displayImage(product.image, imageAware, mImageOptions);
					// The listener captures this bind's product and position. Rebinding a recycled
					// holder replaces it, so a click always acts on the row's current product.
					vh.mTextView_product_no_of_items_increment.setOnClickListener(new View.OnClickListener() {											
										@Override
										public void onClick(View v) {
											// Quantity is capped at 1000. From 999 a click gives
											// 1000, and at 1000 the click does nothing.
											if(product.qty<1000){
												int newQuantity = product.qty + 1;
												Log.i("QTY INC",""+newQuantity);
												Log.i("Product Exists ",""+dbOperation.productExists(product.id));
												// First add for this product. Insert the row before
												// updateProduct so the update has a row to change.
												// The cart count grows by one per distinct product,
												// not per unit; it adds one to the stored rows, so it
												// is raised before the insert.
												if(!dbOperation.productExists(product.id)){													
													vh.mTextView_product_no_of_items.setText("" + newQuantity);
													dbOperation.increaseCartCount(1);
													dbOperation.insertProduct(product);
													// The stored line total is quantity times unit
													// price, while the cart amount grows by one unit
													// price. For example, price 50 and quantity 2 to 3
													// stores a total of 150 and adds 50 to the amount.
													dbOperation.updateProduct(product.id, newQuantity, newQuantity*product.price);
													dbOperation.increaseCartAmount(product.price);
												}
												else
												{
													dbOperation.updateProduct(product.id, newQuantity, newQuantity*product.price);
													dbOperation.increaseCartAmount(product.price);
												}
												// The list entry is updated as well.
												// notifyDataSetChanged then rebinds every row, and
												// that rebind reloads the quantity from the
												// database.
												mProductList.get(position).qty=newQuantity;
												((ProductTabActivity)getActivity()).invalidateViews();
												ProductAdapter.this.notifyDataSetChanged();
												return;
											}
										}
									});
					vh.mTextView_product_no_of_items_decrement.setOnClickListener(new View.OnClickListener() {											
										@Override
										public void onClick(View v) {
											// At quantity 0 there is nothing to remove, so the
											// click is ignored.
											if(product.qty>0){
												int newQuantity = product.qty - 1;	
												// Removing the last unit takes the product out of
												// the cart: the count drops by one, the amount drops
												// by one unit price, and the row is deleted. For
												// example, quantity 1 at price 30 lowers the amount
												// by 30.
												if(newQuantity==0){
													dbOperation.decreaseCartCount(1);
													dbOperation.decreaseCartAmount(product.price);	
													dbOperation.deleteProduct(product.id);
													vh.mTextView_product_no_of_items.setText("" + newQuantity);
													mProductList.get(position).qty=newQuantity;
													((ProductTabActivity)getActivity()).invalidateViews();
													ProductAdapter.this.notifyDataSetChanged();
												}
												else{
													// Without a stored row there is nothing to update.
													// The screen and the list still show the lower
													// quantity, but the next bind reloads the stored
													// value.
													if(dbOperation.productExists(product.id)){
														dbOperation.updateProduct(product.id, newQuantity, newQuantity*product.price);
														dbOperation.decreaseCartAmount(product.price);
														Log.i("Cart Amount",""+dbOperation.getCartAmount());
														Log.i("Cart Count",""+dbOperation.getCartCount());
													}
													vh.mTextView_product_no_of_items.setText("" + newQuantity);
													mProductList.get(position).qty=newQuantity;
													((ProductTabActivity)getActivity()).invalidateViews();
													ProductAdapter.this.notifyDataSetChanged();
													return;
												}
											}										
										}
									});
				} else {
					vh.mRootView.setVisibility(View.GONE);
				}
			} else {
				vh.mRootView.setVisibility(View.GONE);
			}
		}	
		/**
		 * Looks up each child view once per inflated row so that binds do not search the view tree
		 * again. The plus and minus controls are ImageViews despite their field names.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public View mRootView;
			public TextView mTextView_product_name;
			public TextView mTextView_product_discount_price;
			public TextView mTextView_product_actual_price;
			public ImageView mTextView_product_no_of_items_decrement;
			public TextView mTextView_product_no_of_items;
			public ImageView mTextView_product_no_of_items_increment;
			public TextView mTextView_product_weight;
			public TextView mTextView_product_manufacturer;
			public LinearLayout mLinearLayout_qty_list;
			public LinearLayout LinearLayout_product_no_of_items_increment;
			public ImageView mImageView_product_image;
			public ImageView misDiscountedImage;
			
			public ViewHolder(View itemView) {
				super(itemView);
				mRootView = itemView;
				mTextView_product_name = (TextView) itemView.findViewById(R.id.TextView_product_name);
				mTextView_product_discount_price = (TextView) itemView.findViewById(R.id.TextView_product_discount_price);
				mTextView_product_actual_price = (TextView) itemView.findViewById(R.id.TextView_product_actual_price);
				mTextView_product_no_of_items_decrement = (ImageView) itemView.findViewById(R.id.TextView_product_no_of_items_decrement);
				mTextView_product_no_of_items = (TextView) itemView.findViewById(R.id.TextView_product_no_of_items);
				mTextView_product_no_of_items_increment = (ImageView) itemView.findViewById(R.id.TextView_product_no_of_items_increment);
				mTextView_product_weight=(TextView)itemView.findViewById(R.id.weight);			
				mTextView_product_manufacturer=(TextView)itemView.findViewById(R.id.manufacturer);						
				mLinearLayout_qty_list = (LinearLayout) itemView.findViewById(R.id.LinearLayout_qty_list);
				mImageView_product_image = (ImageView) itemView.findViewById(R.id.ImageView_product_image);
				misDiscountedImage = (ImageView) itemView.findViewById(R.id.isDiscountedImage);
				LinearLayout_product_no_of_items_increment = (LinearLayout) itemView.findViewById(R.id.LinearLayout_product_no_of_items_increment);
			}		
		}
	
	   

		/**
		 * Only swaps the list reference and does not notify, so the caller must call
		 * notifyDataSetChanged for the rows to change.
		 */
		public void setProductList(List<Product> myProductList) {
			this.mProductList = myProductList;
		}

		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
		
}
