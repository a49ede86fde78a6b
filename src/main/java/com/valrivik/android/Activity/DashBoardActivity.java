/*
 * Runs the app's home screen, which shows a two-column grid of categories read from the Firebase
 * "categories" node, two image sliders fed by the "slider_urls" and "offer_urls" nodes, a search
 * box and a cart counter read from the local DBOperation store. onCreate wires the views and
 * starts the slider chain once: slider urls are read first, and their callback then registers the
 * offer listener, which renders both sliders. The category listener is added in every onResume and
 * removed in onPause, and each delivery rebuilds the shared categories, wholesalerImageUrls and
 * speciality lists. Click handlers, the grid adapter and search all read those lists, so what they
 * act on is whatever the latest delivery produced.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valrivik.android.DTO.Category;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.NetworkUtils.WebServices;
import com.valrivik.android.R;
import com.valrivik.android.Util.FragmentDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Of the listener interfaces implemented here, only the slider click and page-change callbacks are
 * actually attached, by setUp and setUpOffers; the drawer listener is registered in onCreate.
 */
public class DashBoardActivity extends ParentActivity
        implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener, BaseSliderView
        .OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private RelativeLayout mRelativeLayout_refresh;
    private DashBoardAdapter mDashBoardAdapter;
    private DBOperation dbOperation;
    WebServices.GetX_Oc_SessionId logout;
    /**
     * Holds whichever grid image view was bound last, because onBindViewHolder replaces it on
     * every bind.
     */
    private ImageAware imageAware;
    /**
     * Built once in onCreate and shared by every grid bind: it shows a loading placeholder, shows
     * the failure image for both failed loads and empty urls, and caches images in memory and on
     * disk.
     */
    private DisplayImageOptions mImageOptions;
    private WebServices.CategoryService mCategoryService;
    private boolean mIsRequestIsInProcess;
    private boolean isCategoryLoaded = false;
    private boolean mIsLaunchOrderScreen;
    private boolean mIsOnPausedCalled;
    private ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);

    private final int AREA_CHANGED = 10;

    /**
     * Replaced with a fresh list on each getFirebaseCategories call and filled by the listener; it
     * stays null until the first onResume, which the speciality button and search must tolerate.
     */
    ArrayList<Category> categories;
    private FragmentDrawer drawerFragment;
    /**
     * Image urls taken from the non-key children of any category whose name contains "Whole", in
     * snapshot order; passed to the sign-in screen for that category.
     */
    ArrayList<String> wholesalerImageUrls = new ArrayList<>();

    /**
     * Reassigned by each loader, so after startup it points at whichever node was requested last.
     */
    DatabaseReference databaseReference;
    /**
     * Keeps the registration returned by addValueEventListener so onPause can detach exactly that
     * listener.
     */
    private ValueEventListener mCategoryListener;

    /**
     * Stays null until the slider request is made; getSliderImages uses the null check so the
     * listener is registered only once per activity instance.
     */
    List<String> urls = null;

    List<String> offerUrls = null;
    private SliderLayout mDemoSlider, offerSlider;
    /**
     * Maps each child key to its image url; the key becomes the slide caption and the "extra"
     * bundle value.
     */
    HashMap<String, String> file_maps_Slider, offer_file_maps_Slider;
    ArrayList<String> speciality = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Logs today's date in a day, abbreviated month, four-digit year pattern; nothing else
        // reads it.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MMM-yyyy");
        Log.i("Date", simpleDateformat.format(calendar.getTime()));

        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        offerSlider = (SliderLayout) findViewById(R.id.sliderOffer);


        this.mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.category_loading)
                .showImageOnFail(R.drawable.category_loading_failed)
                .showImageForEmptyUri(R.drawable.category_loading_failed).cacheInMemory(true)
                .cacheOnDisk(true).build();
        mToolbar = (Toolbar) findViewById(R.id.container_toolbar);

        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id
                .drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // A tap shows the cursor again; performSearch hides it after a search runs.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.search)).setCursorVisible(true);
            }
        });

        findViewById(R.id.searchNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });


        ((EditText) findViewById(R.id.search)).setOnEditorActionListener(new TextView
                .OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Must exist before the cart count is read a few lines below and before onResume reads it
        // again.
        if (dbOperation == null) {
            dbOperation = new DBOperation(this);
        }

        findViewById(R.id.specialityStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Category category = new Category();
                boolean specialFound = false;
                // Before the first category delivery categories is null, so the loop is skipped
                // and the toast below reports the category as unavailable.
                if (categories != null) {
                    for (Category category1 : categories) {
                        // The loop does not stop at the first match, so if two category names
                        // contain "Special", one ListSubCategories screen is started for each of
                        // them.
                        if (category1.name.contains("Special")) {
                            category = category1;
                            specialFound = true;
                            Intent intent = new Intent(DashBoardActivity.this, ListSubCategories
                                    .class);
                            intent.putExtra("category", category);
                            intent.putExtra("images", speciality);
                            intent.putExtra("openListSubcategory", 1);
                            startActivity(intent);

                        }
                    }
                }

                if (!specialFound) {
                    Toast.makeText(DashBoardActivity.this, "Category Not Available", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        ((TextView) findViewById(R.id.TextView_cart_count)).setText("" + dbOperation
                .getCartCount());
        ((TextView) findViewById(R.id.TextView_cart_count))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty cart shows a snackbar; otherwise a login status of 1 opens the
                        // cart and any other value opens sign-in.
                        if (dbOperation.getCartCount() > 0) {
                            if ((dbOperation.getUserLoginStatus() == 1)) {
                                startActivity(new Intent(DashBoardActivity.this, CartActivity
                                        .class));

                            } else {
                                startActivity(new Intent(DashBoardActivity.this, SignInActivity
                                        .class));

                            }
                        } else {
                            Snackbar.make(findViewById(R.id.TextView_cart_count),
                                    "No products in the cart", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    }
                });
        mRecyclerView = (RecyclerView) findViewById(R.id.dash_board_recycler_view);
        // Slider loading starts here only once, while categories are loaded from onResume so they
        // refresh on each return to this screen.
        getSliderImages();


    }


    @Override
    public void onDrawerItemSelected(int position) {
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Binds Category items to grid cells; it holds a reference to the list it is given rather than
     * a copy, so a list change only shows after notifyDataSetChanged.
     */
    public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.ViewHolder> {
        private List<Category> mCategoryList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mRowView;
            public TextView mTextView_category_name;
            public ImageView mImageView_category_image;

            public ViewHolder(View itemView) {
                super(itemView);
                mRowView = itemView;
                mTextView_category_name = (TextView) itemView
                        .findViewById(R.id.TextView_category_name);
                mImageView_category_image = (ImageView) itemView.findViewById(R.id
                        .SquaredImageView_category);
            }
        }

        public DashBoardAdapter(List<Category> categotyList) {
            mCategoryList = categotyList;
        }

        @Override
        public DashBoardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View greedItem = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .grid_category_new, parent, false);
            return new DashBoardAdapter.ViewHolder(greedItem);


        }

        @Override
        public void onBindViewHolder(DashBoardAdapter.ViewHolder holder, int position) {
            // With a null list getItemCount reports 0, so this guard only matters if the list is
            // swapped between the count and the bind.
            if (mCategoryList != null) {
                final Category category = mCategoryList.get(position);
                if (category != null) {
                    holder.mRowView.setVisibility(View.VISIBLE);
                    holder.mTextView_category_name.setText(category.name);
                    // Wrapping the view in ImageViewAware lets the image loader cancel or replace
                    // a pending load when a recycled cell is rebound to another category.
                    imageAware = new ImageViewAware(holder.mImageView_category_image, false);
                    ImageLoader.getInstance().displayImage(category.image, imageAware,
                            mImageOptions);
                    holder.mRowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i("Category CLicked", category.name);

                            Intent intent = null;

                            // The checks run in a fixed order, so a name containing both "Whole"
                            // and "Special" is routed to sign-in; every other name opens
                            // ProductTabActivity with the full sorted list.
                            if (category.name.contains("Whole")) {
                                intent = new Intent(DashBoardActivity.this, SignInActivity
                                        .class);
                                intent.putExtra("category", category);
                                intent.putExtra("images", wholesalerImageUrls);
                                intent.putExtra("openListSubcategory", 1);
                            } else if (category.name.contains("Special")) {
                                intent = new Intent(DashBoardActivity.this, ListSubCategories
                                        .class);
                                intent.putExtra("category", category);
                                intent.putExtra("images", speciality);
                                intent.putExtra("openListSubcategory", 1);
                            } else {
                                intent = new Intent(DashBoardActivity.this, ProductTabActivity
                                        .class);
                                intent.putExtra("category", category);
                                intent.putExtra("categories",
                                        categories);
                            }

                            // The intent is always built, but it is only started when the
                            // category's isAvailable flag is true; otherwise the user gets a
                            // toast.
                            if (category.isAvailable)
                                startActivity(intent);
                            else {
                                Toast.makeText(DashBoardActivity.this, "Will be available soon !",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    // A null entry hides its cell and clears the click listener, so a recycled
                    // view does not keep opening the category it showed before.
                    holder.mRowView.setVisibility(View.GONE);
                    holder.mRowView.setOnClickListener(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (mCategoryList != null) {
                return mCategoryList.size();
            } else {
                return 0;
            }
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged, as
         * onDataChange does.
         */
        public void setProductList(List<Category> productList) {
            this.mCategoryList = productList;

        }
    }

    void getFirebaseCategories() {
        // Each call starts a fresh list and registers a listener on "categories", which onPause
        // removes. The listener fires once with current data and again on every later change,
        // each time rebuilding the grid from this list.
        categories = new ArrayList<>();

        databaseReference = FirebaseDatabase.getInstance().getReference("categories");
        mCategoryListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener can fire many times, so the three shared lists are emptied first;
                // without this, every delivery would append duplicates.
                categories.clear();
                wholesalerImageUrls.clear();
                speciality.clear();
                // Each top-level child is one category, and its key is used as the display name.
                for (DataSnapshot mainSnap : dataSnapshot.getChildren()) {
                    Log.e("mainsnap key ", mainSnap.getKey());
                    Log.e("News child ", mainSnap.getValue().toString());

                    Category category = new Category();
                    category.name = mainSnap.getKey();
                    ArrayList<String> subCategories = new ArrayList<>();
                    // Children hold the image url, position, availability flag or sub-categories
                    for (DataSnapshot mapSnapshot : dataSnapshot.child(category.name)
                            .getChildren()) {
                        Log.e("Image key ", mapSnapshot.getKey().toString());
                        Log.e("Image child ", mapSnapshot.getValue().toString());
                        // The "url", "position" and "isAvailable" checks come first, so every
                        // category, "Whole" and "Special" included, takes its image, position and
                        // availability from those keys; only the other children are sub-categories.
                        if (mapSnapshot.getKey().toString().equals("url")) {
                            category.image = mapSnapshot.getValue().toString();
                        } else if (mapSnapshot.getKey().toString().equals("position")) {
                            // Integer.parseInt throws NumberFormatException if a position value is
                            // not a whole number, which aborts this delivery.
                            category.position = Integer.parseInt(mapSnapshot.getValue().toString());
                        } else if (mapSnapshot.getKey().toString().equals("isAvailable")) {
                            // Boolean.parseBoolean gives true only for the text "true", ignoring
                            // case; any other value marks the category unavailable.
                            category.isAvailable = Boolean.parseBoolean(mapSnapshot.getValue()
                                    .toString());
                        } else if (category.name.contains("Whole")) {
                            // For "Whole" and "Special" categories, the child key is the
                            // sub-category name and its value is an image url. For example, a
                            // child "Rice" with value "u" adds "Rice" to subCategories and "u" to
                            // the image list.
                            subCategories.add(mapSnapshot.getKey().toString());
                            wholesalerImageUrls.add(mapSnapshot.getValue().toString());
                        } else if (category.name.contains("Special")) {
                            subCategories.add(mapSnapshot.getKey().toString());
                            speciality.add(mapSnapshot.getValue().toString());
                        } else {
                            // For all other categories the child value itself is the sub-category
                            // name and the key is ignored.
                            subCategories.add(mapSnapshot.getValue().toString());
                        }
                    }
                    category.subCategories = subCategories;
                    categories.add(category);

                }
                Log.i("Category Res", categories.toString());

                // Orders the grid by ascending position. For example, positions 3, 1, 2 display as
                // 1, 2, 3, and equal positions keep their snapshot order because Collections.sort
                // is stable.
                if (categories != null)
                    Collections.sort(categories, new Comparator<Category>() {
                        @Override
                        public int compare(Category category, Category category1) {
                            return category.position < category1.position ? -1
                                    : category.position == category1.position ? 0 : 1;
                        }
                    });


                // The progress dialog shown in onResume is dismissed here, or in onCancelled.
                dismissProgressDialog();
                // A new two-column layout manager is set on every delivery, replacing the previous
                // one.
                mRecyclerView.setLayoutManager(new GridLayoutManager
                        (DashBoardActivity.this, 2));
                // The adapter is created on the first delivery only; later deliveries, including
                // ones after a new onResume list, just hand it the current list.
                if (mDashBoardAdapter == null) {
                    mDashBoardAdapter = new DashBoardAdapter(categories);
                    mRecyclerView.setAdapter(mDashBoardAdapter);
                } else {
                    mDashBoardAdapter.setProductList(categories);
                    mDashBoardAdapter.notifyDataSetChanged();
                }

                dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Clears the progress dialog opened in onResume so the screen is not left blocked
                // when the read is refused or fails.
                dismissProgressDialog();
                Toast.makeText(DashBoardActivity.this, R.string.nw_error, Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * The listener registered here stays attached for the activity's lifetime. Each change
     * rebuilds file_maps_Slider, but getOfferSliderImages returns at once after its first call, so
     * a later slider change is only displayed when the offer listener next fires.
     */
    void getSliderImages() {


        if (urls == null) {
            urls = new ArrayList<>();
            databaseReference = FirebaseDatabase.getInstance().getReference
                    ("slider_urls");
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A fresh map per delivery, so keys removed on the server disappear from the
                    // next render.
                    file_maps_Slider = new HashMap<String, String>();
                    for (DataSnapshot mainSnap : dataSnapshot.getChildren()) {
                        urls.add(mainSnap.getValue().toString());
                        file_maps_Slider.put(mainSnap.getKey().toString(), mainSnap.getValue()
                                .toString());
                    }
                    getOfferSliderImages();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


    }

    /**
     * Clears existing slides first so a re-render replaces them rather than adding to them; slide
     * order follows HashMap iteration, not key or insertion order.
     */
    void setUp(HashMap<String, String> file_maps_Slider) {

        mDemoSlider.removeAllSliders();
        for (String name : file_maps_Slider.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(file_maps_Slider.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Stores the child key with the slide so the click callback can identify which slide
            // was tapped.
            textSliderView.getBundle()
                    .putString("extra", name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays on screen for 4000 milliseconds before the slider advances.
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only called from the slider listener after file_maps_Slider is built, so that map is
     * non-null when setUp runs below. Each offer delivery re-renders both sliders.
     */
    void getOfferSliderImages() {


        if (offerUrls == null) {
            offerUrls = new ArrayList<>();
            databaseReference = FirebaseDatabase.getInstance().getReference
                    ("offer_urls");
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    offer_file_maps_Slider = new HashMap<String, String>();
                    for (DataSnapshot mainSnap : dataSnapshot.getChildren()) {
                        offerUrls.add(mainSnap.getValue().toString());
                        offer_file_maps_Slider.put(mainSnap.getKey().toString(), mainSnap
                                .getValue().toString());
                    }
                    // The main slider is drawn here rather than in its own listener, so it appears
                    // only after the offer urls have arrived.
                    setUp(file_maps_Slider);
                    setUpOffers(offer_file_maps_Slider);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Mirrors setUp for the offer slider: old slides are cleared, one captioned slide is added per
     * key, and the same transition, indicator and 4000 ms duration are applied.
     */
    void setUpOffers(HashMap<String, String> file_maps_Offer_Slider) {

        offerSlider.removeAllSliders();
        for (String name : file_maps_Offer_Slider.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(file_maps_Offer_Slider.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            offerSlider.addSlider(textSliderView);
        }
        offerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        offerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
        offerSlider.setCustomAnimation(new DescriptionAnimation());
        offerSlider.setDuration(4000);
        offerSlider.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        // The cart count is re-read so changes made on the cart or product screens show when the
        // user returns.
        super.onResume();
        ((TextView) findViewById(R.id.TextView_cart_count)).setText("" + dbOperation
                .getCartCount());

        // The dialog shown here is dismissed by the category listener's onDataChange or
        // onCancelled.
        showProgressDialog();
        getFirebaseCategories();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the listener added by the latest onResume, so at most one category listener is
        // active and no grid updates arrive while the screen is paused.
        FirebaseDatabase.getInstance().getReference("categories").removeEventListener(mCategoryListener);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes every activity in this task and then ends the process, so pressing back here
        // closes the whole app.
        finishAffinity();
        System.exit(0);
    }

    void performSearch() {
        // Empty text shows a toast and starts nothing; any non-empty text, including spaces, is
        // searched.
        if (!((EditText) findViewById(R.id.search)).getText().toString().isEmpty()) {

            // The keyboard is hidden through the currently focused view's window token; if nothing
            // has focus this step is skipped.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(this
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            Intent intent = new Intent(DashBoardActivity.this,
                    SpecialityStoreWholesalerProductViewActivity.class);
            intent.putExtra("inputSearch", ((EditText) findViewById(R.id.search)).getText().toString());
            // The whole category list goes under the "category" key, and it is null if no category
            // delivery has arrived yet.
            intent.putExtra("category", categories);
            ((EditText) findViewById(R.id.search)).setCursorVisible(false);
            ((EditText) findViewById(R.id.search)).setText(null);
            // The search text was copied into the intent before the field was cleared, so clearing
            // it does not affect the query passed on.
            startActivity(intent);
        } else {
            Toast.makeText(this, "Please enter search text !", Toast.LENGTH_SHORT).show();
        }
    }
}
