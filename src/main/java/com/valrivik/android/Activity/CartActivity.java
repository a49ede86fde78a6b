/*
 * Shows the cart kept in the local database through DBOperation as a RecyclerView list, with a
 * bottom bar of item count, amount and a free-delivery hint. Each quantity change or delete in
 * ProductAdapter writes to the database first: line quantity, line total, cart amount and, on
 * removal, cart count. It then reloads the list from the database and calls renderBottomCartView,
 * which reads its totals from the database rather than from the list. dbOperation must be created
 * in onCreate before the adapter or the totals bar touch it. Tapping the bottom bar sends the
 * current cart to SummaryActivity when the stored login status is 1, and opens SignInActivity
 * otherwise.
 */
package com.valrivik.android.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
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
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying Product List of cart
 */
public class CartActivity extends ParentActivity {

    /**
     * Created once in onCreate; the click handlers and renderBottomCartView all read and write
     * cart state through this one instance.
     */
    private DBOperation dbOperation = null;

    /**
     * The delete confirmation currently on screen, if any; kept so onPause, the dialog buttons and
     * the next delete tap can dismiss it.
     */
    private AlertDialog mAlertDialog;
    private RecyclerView recyclerView;
    WebServices.GetCart getCart =null;
    WebServices.EmptyCart emptyCart = null;
    WebServices.LoginUser loginUser=null;
    private int mTotalDy = 0;
    WebServices.AddProductsToCart addProductsToCart=null;
    /**
     * Shared loader for product thumbnails; the options below use category_loading as the
     * placeholder while loading, on failure and for an empty URI, and cache images in memory and
     * on disk.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.category_loading)
            .showImageOnFail(R.drawable.category_loading).cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.category_loading).build();

    /**
     * The list given to the adapter in onCreate, and read again from the database just before it
     * is passed to the summary screen.
     */
    ArrayList<Product> productLists;
    double totalAmount=0.0;

    /**
     * method to display progress dialog.
     */

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    /**
     * Method to initialisation
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // The categoryName view works as a back control and simply closes this screen.
        findViewById(R.id.categoryName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.cart_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Builds the database helper before any of the reads below need it.
        if (dbOperation == null) {
            dbOperation = new DBOperation(CartActivity.this);
        }

        // The adapter starts with the same list object, so until a click handler replaces the
        // adapter's list, changes made through the adapter also show in productLists.
        productLists = dbOperation.getAllCartProducts();
        ProductAdapter productAdapter = new ProductAdapter(productLists);
        recyclerView.setAdapter(productAdapter);
        // The whole bottom bar acts as the checkout button.
        findViewById(R.id.RelativeLayout_cart_bottom_cantainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("Cart CLicked",""+dbOperation.getUserLoginStatus());
                // A login status of 1 leads to the order summary; any other value sends the user
                // to sign in first.
                if (dbOperation.getUserLoginStatus()==1){

                    Intent intent = new Intent(CartActivity.this,SummaryActivity.class);
                    // Reloads from the database so the summary gets the quantities as changed on
                    // this screen; the ArrayList travels as a Serializable extra.
                    productLists = dbOperation.getAllCartProducts();
                    intent.putExtra("products",productLists);
                    startActivity(intent);
                    // Closes the cart so going back from the summary does not return here.
                    finish();

                }else{
                    Intent intent = new Intent(CartActivity.this,SignInActivity.class);
                    // The cart is not finished on this path, so it remains underneath the sign-in
                    // screen.
                    intent.putExtra("isLaunchSummaryOrderScreen",true);
                    startActivity(intent);
                }
            }
        });

        // First draw of the totals bar; with an empty cart this hides the bar and shows the
        // empty-cart snackbar.
        renderBottomCartView(productLists);
    }

    /**
     * Refreshes the bottom bar from the database's count and amount. The passed list is not read;
     * call this after every database change so the bar matches the stored totals.
     */
    private void renderBottomCartView( List<Product> productsList) {


        // A positive stored count shows the list and bar; zero or less goes to the empty branch.
        if (dbOperation.getCartCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.RelativeLayout_cart_bottom_cantainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.TextView_cart_total_item)).setText(getResources().getString(R.string.total_items) + ": " + dbOperation.getCartCount());
            ((TextView) findViewById(R.id.TextView_cart_total_amt)).setText(getResources().getString(R.string.total_amt) + ": ₹" + dbOperation.getCartAmount());

            // Below the minimum, shows how much is still needed for free delivery. Example: with a
            // minimum of 500 and a cart amount of 320, the text starts with ₹180.0.
            if ( dbOperation.getCartAmount() < Utils.MINIMUM_ORDER_AMOUNT) {
                ((TextView) findViewById(R.id.notifyFreeDeliveryAmount)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.notifyFreeDeliveryAmount)).setText("₹" + (Utils.MINIMUM_ORDER_AMOUNT - dbOperation.getCartAmount()) + " " + getResources().getString(R.string.free_delivery));

            } else {
                ((TextView) findViewById(R.id.notifyFreeDeliveryAmount)).setVisibility(View.GONE);
            }
        } else {
            // An empty cart resets the stored amount to exactly 0.0, so the next cart does not
            // start from whatever the step-by-step decreases left behind.
            dbOperation.updateCartAmount(0.0);
            findViewById(R.id.RelativeLayout_cart_bottom_cantainer).setVisibility(View.INVISIBLE);
            // LENGTH_INDEFINITE keeps the message up until it is dismissed or the activity goes
            // away.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.RelativeLayout_cart_bottom_cantainer),"No more Items in the cart", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }


    }

    /**
     * Method to dismiss dialog
     */
    @Override
    protected void onPause() {
        // Dismisses an open delete confirmation so it is not left showing when the activity leaves
        // the foreground.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog from showProgressDialog before teardown.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hands the starting intent back with RESULT_OK, so a caller that waits for a result is
        // told the cart screen has closed.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    /**
     * Recycler View Adapter for displaying list of product
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        /**
         * May be null, in which case getItemCount reports zero rows.
         */
        private List<Product> mProductList;

        public ProductAdapter(List<Product> mProductList) {
            this.mProductList = mProductList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row_cart, parent, false));
        }

        @Override
        public int getItemCount() {
            if (mProductList != null) {
                return mProductList.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Recycled holders may have been hidden by an earlier bind, so visibility is reset
            // before binding.
            holder.mRootView.setVisibility(View.VISIBLE);
            if (mProductList != null) {
                final Product product = mProductList.get(position);

                if (product != null) {
                    holder.mTextView_product_name.setText(product.name);
                    holder.mTextView_product_no_of_items.setText(product.qty + "");
                    holder.manufacturer.setText(product.manufacturer);
                    holder.weight.setText(product.weight_formated);

                    holder.mTextView_product_discount_price.setText("" + product.price);
                    // Wraps the row's ImageView so the loader can show the product image with the
                    // placeholder and cache settings of mImageOptions.
                    ImageViewAware imageAware = new ImageViewAware(holder.mImageView_product_image, false);
                    mImageLoader.displayImage(product.image, imageAware, mImageOptions);

                    // A quantity of 0 hides the per-line quantity and total rather than showing
                    // zeros.
                    if (product.qty == 0) {
                        holder.mTextView_product_total_qty.setVisibility(View.GONE);
                        holder.mTextView_product_total_price.setVisibility(View.GONE);
                    } else {
                        holder.mTextView_product_total_qty.setVisibility(View.VISIBLE);
                        holder.mTextView_product_total_price.setVisibility(View.VISIBLE);
                        holder.mTextView_product_total_qty.setText(CartActivity.this.getResources().getString(R.string.qty) + " " + product.qty + "");
                        holder.mTextView_product_total_price.setText("₹"+product.totalPrice + "");
                    }

                    holder.mTextView_product_no_of_items_increment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Quantity is capped at 1000. Example: qty 999 goes to 1000, and later
                            // taps do nothing.
                            if (product.qty < 1000) {
                                int count = product.qty + 1;
                                mProductList.get(position).qty = count;
                                // The line total is recomputed from unit price times count, not
                                // accumulated. Example: qty 2 at price 50 becomes 3 with total
                                // 150.
                                mProductList.get(position).totalPrice = (count * product.price);
                                dbOperation.updateProduct(product.id, count, count * product.price);
                                // The cart amount grows by one unit price per tap, and the cart
                                // count is left unchanged because the number of lines stays the
                                // same.
                                dbOperation.increaseCartAmount(product.price);
                                holder.mTextView_product_no_of_items.setText(count + "");
                                ProductAdapter.this.notifyDataSetChanged();
                                // Replaces the adapter's list with a fresh database copy, so the
                                // next bind shows the stored values.
                                mProductList = dbOperation.getAllCartProducts();
                                renderBottomCartView(mProductList);
                            }
                        }
                    });

                    holder.mTextView_product_no_of_items_decrement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // A quantity already at 0 skips all changes, and the list is still
                            // redrawn below.
                            if (product.qty > 0) {
                                int count = product.qty - 1;


                                // Remaining units stay in the cart. Example: qty 3 at price 40
                                // becomes 2, the line total becomes 80, and the cart amount falls
                                // by 40.
                                if (count != 0) {
                                    // The database row and cart amount are only updated if the
                                    // product is still stored. The in-memory row below is updated
                                    // in either case.
                                    if (dbOperation.productExists(product.id)) {
                                        holder.mTextView_product_total_price.setText(count * product.price + "");
                                        holder.mTextView_product_total_qty.setText(count + "");
                                        dbOperation.updateProduct(product.id, count, count * product.price);
                                        dbOperation.decreaseCartAmount(product.price);
                                        Log.i("Cart Amount", dbOperation.getCartAmount() + "");
                                        Log.i("Cart Count", dbOperation.getCartCount() + "");

                                    }

                                    mProductList.get(position).totalPrice = count * product.price;
                                    holder.mTextView_product_no_of_items.setText(count + "");
                                    mProductList.get(position).qty = count;

                                } else {
                                    dbOperation.decreaseCartCount(1);
                                    dbOperation.decreaseCartAmount(product.price);
                                    dbOperation.deleteProduct(product.id);
                                    mProductList.remove(position);
                                }
                            }

                            // Runs for every decrement tap, including the qty 0 case, so rows and
                            // totals are always redrawn from stored data.
                            ProductAdapter.this.notifyDataSetChanged();
                            mProductList = dbOperation.getAllCartProducts();
                            renderBottomCartView(mProductList);
                        }
                    });

                    holder.mImageView_cart_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks for confirmation before a delete; nothing changes until OK is
                            // pressed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                            builder.setTitle(R.string.delete_item);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Deleting removes the whole line. Example: qty 3 at price 40
                                    // takes 120 off the cart amount and 1 off the item count.
                                    dbOperation.decreaseCartCount(1);
                                    dbOperation.decreaseCartAmount((product.price * product.qty));
                                    dbOperation.deleteProduct(mProductList.get(position).id);
                                    // Removes the row from the in-memory list so it disappears
                                    // when notifyDataSetChanged redraws the list.
                                    mProductList.remove(position);
                                    renderBottomCartView(mProductList);
                                    ProductAdapter.this.notifyDataSetChanged();
                                    mAlertDialog.dismiss();

                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mAlertDialog.dismiss();
                                }
                            });
                            // Closes any earlier confirmation before the field is pointed at the
                            // new one, so only one dialog is tracked and shown at a time.
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            // Stored in the field so the OK and Cancel handlers and onPause can
                            // dismiss this dialog.
                            mAlertDialog = builder.create();
                            mAlertDialog.show();
                        }
                    });


                } else {
                    holder.mRootView.setVisibility(View.GONE);
                }
            } else {
                holder.mRootView.setVisibility(View.GONE);
            }
        }

        /**
         * Swaps the backing list without notifying; the caller must call notifyDataSetChanged for
         * the rows to update.
         */
        public void setProductList(List<Product> productList) {
            this.mProductList = productList;
        }

        /**
         * Looks up each row's views once when the row layout is inflated, so binding does not
         * search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView_product_name, manufacturer, weight;
            public TextView mTextView_product_discount_price, mTextView_product_actual_price, mTextView_product_no_of_items_decrement, mTextView_product_no_of_items;
            public TextView mTextView_product_no_of_items_increment, mTextView_product_total_price;
            public TextView mTextView_product_total_qty, mTextView_total_variation_qty;
            public ImageView mImageView_product_image, mImageView_cart_delete, misDiscountedImage;
            public View mRootView;
            public LinearLayout mLinearLayout_qty_list;

            public ViewHolder(View view) {
                super(view);
                mRootView = view;
                manufacturer = (TextView) view.findViewById(R.id.manufacturer);
                weight = (TextView) view.findViewById(R.id.weight);
                mTextView_product_name = (TextView) view.findViewById(R.id.TextView_product_name);
                mTextView_product_discount_price = (TextView) view.findViewById(R.id.TextView_product_discount_price);
                mTextView_product_actual_price = (TextView) view.findViewById(R.id.TextView_product_actual_price);
                mTextView_product_no_of_items_decrement = (TextView) view.findViewById(R.id.TextView_product_no_of_items_decrement);
                mTextView_product_no_of_items = (TextView) view.findViewById(R.id.TextView_product_no_of_items);
                mTextView_product_no_of_items_increment = (TextView) view.findViewById(R.id.TextView_product_no_of_items_increment);
                mTextView_product_total_qty = (TextView) view.findViewById(R.id.TextView_product_total_qty);
                mTextView_total_variation_qty = (TextView) view.findViewById(R.id.TextView_total_variation_qty);

                mTextView_product_total_price = (TextView) view.findViewById(R.id.TextView_product_total_price);

                mLinearLayout_qty_list = (LinearLayout) view.findViewById(R.id.LinearLayout_qty_list);
                mImageView_product_image = (ImageView) view.findViewById(R.id.ImageView_product_image);
                mImageView_cart_delete = (ImageView) view.findViewById(R.id.ImageView_cart_delete);
                misDiscountedImage = (ImageView) view.findViewById(R.id.isDiscountedImage);
            }
        }
    }
}
