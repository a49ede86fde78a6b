/*
 * Supplies a navigation drawer: a header showing the stored user's name and phone or the app name,
 * above a RecyclerView of menu items whose set depends on the login status read from DBOperation.
 * onCreateView must run before the drawer callbacks built in setUp fire, since they use
 * dbOperation and the adapter. setUp must run before any item click, because clicks close the
 * drawer through mDrawerLayout and containerView. setDrawerListener must also come first, because
 * every click reports its position there unconditionally. Opening the drawer and resuming the
 * fragment both re-read the database, so a login or logout made elsewhere shows up the next time.
 */
package com.valrivik.android.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.android.Activity.ContactInfo;
import com.valrivik.android.Activity.MyProfile;
import com.valrivik.android.Activity.OrderListActivity;
import com.valrivik.android.Activity.SignInActivity;
import com.valrivik.android.DTO.User;
import com.valrivik.android.DataUtils.DBOperation;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class FragmentDrawer extends Fragment {

    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    TextView textView_nav_drawer_user_name, textView_nav_drawer_user_ph_no;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerAdapter adapter;
    private View containerView;
    private FragmentDrawerListener drawerListener;
    /**
     * Created in onCreateView and read by renderUpperView, getNavData and the drawer-open
     * callback, so none of those may run before it.
     */
    DBOperation dbOperation = null;
    private User response = null;
    private View mLayout;
    private ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);
    private boolean mIsOnPausedCalled;
    private boolean mIsRequestIsInProcess;

    /**
     * Holds the one rate dialog on screen; both button handlers dismiss it through this field
     * rather than their own dialog argument.
     */
    AlertDialog mAlertDialog;

    String pageUrl = "https://play.google.com/store/apps/details?id=com.valrivik.android&hl=en";

    /**
     * Offers pageUrl as plain text through a system chooser; if no activity can take it, the
     * ActivityNotFoundException is swallowed and nothing happens.
     */
    private void invite() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);

        try {
            startActivity(Intent.createChooser(sharingIntent, "Select an action"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shows a non-cancelable dialog built from the rate_us layout, so back or an outside tap won't
     * close it; OK opens the store listing through a market: URI, silently doing nothing when no
     * app handles it, and LATER just dismisses.
     */
    protected void rateUsDialog(final boolean fromStart) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(R.layout.rate_us);

        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mAlertDialog.dismiss();
                        Intent ratingIntent = new Intent(
                                Intent.ACTION_VIEW);
                        ratingIntent.setData(Uri
                                .parse("market://details?id=com.valrivik.android"));
                        try {
                            startActivity(ratingIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                });

        alertDialogBuilder.setNegativeButton(
                "LATER",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mAlertDialog.dismiss();
                    }
                });

        // A dialog already showing is dismissed before the field is overwritten, so no earlier
        // instance stays on screen with nothing left to close it.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();


    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public FragmentDrawer() {

    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: dbOperation must exist before anything reads login status, and mLayout
     * must be inflated before getNavData, whose logged-out branch writes into the header views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dbOperation = new DBOperation(getActivity());
        if (dbOperation.getUserLoginStatus() == 1) {
            response = dbOperation.getUserCred();
        }

        mLayout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) mLayout.findViewById(R.id.drawerList);
        adapter = new NavigationDrawerAdapter(getActivity(), getNavData());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // renderUpperView hides this icon unless the user is logged in, so it can only be tapped
        // in that state.
        mLayout.findViewById(R.id.ImageView_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyProfile.class));
            }
        });

        renderUpperView();
        return mLayout;
    }

    /**
     * Re-reads the database on every call: with status 1 it shows the stored username and
     * telephone and reveals the edit icon, otherwise it shows the app name and hides the phone
     * line and the icon.
     */
    private void renderUpperView() {
        TextView textView_nav_drawer_user_name = (TextView) mLayout.findViewById(R.id.TextView_nav_drawer_user_name);
        TextView textView_nav_drawer_user_ph_no = (TextView) mLayout.findViewById(R.id.TextView_nav_drawer_user_ph_no);
        textView_nav_drawer_user_name.setClickable(false);
        textView_nav_drawer_user_ph_no.setClickable(false);
        if (dbOperation.getUserLoginStatus() == 1) {
            User user = dbOperation.getUserCred();
            Log.i("User", user.toString());
            textView_nav_drawer_user_name.setText(user.username);
            // Concatenating into a String makes setText show the value as text instead of treating
            // a number as a string resource id.
            textView_nav_drawer_user_ph_no.setText("" + user.telephone);
            textView_nav_drawer_user_ph_no.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.ImageView_edit_profile).setVisibility(View.VISIBLE);
        } else {
            textView_nav_drawer_user_name.setText(R.string.app_name);
            textView_nav_drawer_user_ph_no.setVisibility(View.GONE);
            mLayout.findViewById(R.id.ImageView_edit_profile).setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new list on each call: status 0 gives five items starting with login, any other
     * status gives six ending with logout. A click reports its index in this list, so share is
     * position 3 when logged out and 2 when logged in.
     */
    private List<NavDrawerItem> getNavData() {
        List<NavDrawerItem> data = new ArrayList<NavDrawerItem>();

        // Here only 0 counts as logged out, while renderUpperView counts only 1 as logged in.
        int loginStatus = dbOperation.getUserLoginStatus();
        if (loginStatus == 0) {

            ((TextView) mLayout.findViewById(R.id.TextView_nav_drawer_user_name)).setText(R.string.app_name);
            ((TextView) mLayout.findViewById(R.id.TextView_nav_drawer_user_ph_no)).setVisibility(View.GONE);

            data.add(new NavDrawerItem(R.string.login, R.drawable.login));
            data.add(new NavDrawerItem(R.string.home, R.drawable.ic_dashboard));
            data.add(new NavDrawerItem(R.string.contactUs, R.drawable.mobile));
            data.add(new NavDrawerItem(R.string.share, R.drawable.share));
            data.add(new NavDrawerItem(R.string.rate, R.drawable.star));



        } else {


            data.add(new NavDrawerItem(R.string.home, R.drawable.ic_dashboard));
            data.add(new NavDrawerItem(R.string.my_orders, R.drawable.orders));
            data.add(new NavDrawerItem(R.string.share, R.drawable.share));
            data.add(new NavDrawerItem(R.string.rate, R.drawable.star));
            data.add(new NavDrawerItem(R.string.contactUs, R.drawable.mobile));
            data.add(new NavDrawerItem(R.string.logout, R.drawable.logout));


        }
        return data;
    }

    @Override

    public void onResume() {

        super.onResume();

        // Clearing the pause flag and redrawing the header lets profile or login changes made
        // while another activity was in front show on return.
        mIsOnPausedCalled = false;

        renderUpperView();

    }

    @Override
    public void onPause() {
        mIsOnPausedCalled = true;
        // Only calls that have been executed and not yet cancelled get cancelled; null entries are
        // skipped.
        for (Call c : mNetworkRequets) {
            if (c != null && !c.isCanceled() && c.isExecuted()) {
                c.cancel();
            }
        }

        super.onPause();
    }

    /**
     * Called by the host: it finds the drawer's content view by fragmentId, which is the view
     * later passed to closeDrawer, and installs a toggle that links the drawer to the toolbar's
     * navigation icon.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // On each open the header is refreshed only when logged in, but the item list is
                // always rebuilt and swapped into the adapter, so a logout elsewhere still changes
                // the menu.
                if (dbOperation.getUserLoginStatus() == 1) {

                        renderUpperView();

                }

                adapter.setData(getNavData());
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The slide offset runs from 0 closed to 1 open, so the toolbar's alpha goes from
                // 1 to 0.5, for example 0.75 when half open.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has settled its open or closed
        // state, which keeps the toggle icon in step.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    /**
     * Starts from an empty list; setData replaces the whole list and rebinds every row, since no
     * finer change notices are sent.
     */
    class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
        List<NavDrawerItem> data = Collections.emptyList();
        private LayoutInflater inflater;


        public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }


        public void setData(List<NavDrawerItem> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final NavDrawerItem navItem = data.get(position);

            final Resources resources = getResources();

            holder.mTextView__nav_drawer_title.setText(navItem.title);
            holder.mImageView_nav_drawer_icon.setImageResource(navItem.imageResId);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears the position before any action below runs, including the
                    // logout that finishes the activity.
                    drawerListener.onDrawerItemSelected(position);
                    // The action is chosen by comparing the item's resolved title with resource
                    // strings, so two items with the same text would take the same branch.
                    if (navItem.title.equals(resources.getString(R.string.my_orders))) {

                        startActivity(new Intent(getActivity(), OrderListActivity.class));
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.login))) {

                        startActivity(new Intent(getActivity(), SignInActivity.class));
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.home))) {

                        // Home does nothing here beyond closing the drawer.
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.contactUs))) {

                        startActivity(new Intent(getActivity(), ContactInfo.class));
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.rate))) {

                        rateUsDialog(false);
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.share))) {

                        invite();
                        mDrawerLayout.closeDrawer(containerView);

                    } else if (navItem.title.equals(resources.getString(R.string.logout))) {

                        // Logout stores login status 0 with cleared credentials, then starts
                        // sign-in with NEW_TASK and CLEAR_TASK so the old back stack is dropped,
                        // and finishes this activity.
                        new DBOperation(getActivity()).updateOnlyLogin(0, "", "");
                        mDrawerLayout.closeDrawer(containerView);

                        Intent logOutIntent = new Intent(getActivity(), SignInActivity.class);
                        logOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(logOutIntent);

                        getActivity().finish();

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Finds the row's title and icon views once per inflated row so later binds reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView mTextView__nav_drawer_title;
            ImageView mImageView_nav_drawer_icon;
            View mView;

            public MyViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                mTextView__nav_drawer_title = (TextView) itemView.findViewById(R.id.TextView__nav_drawer_title);
                mImageView_nav_drawer_icon = (ImageView) itemView.findViewById(R.id.ImageView_nav_drawer_icon);
            }
        }
    }

    /**
     * Receives the index of the clicked item in the current menu, which differs between the
     * logged-in and logged-out lists.
     */
    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(int position);
    }


    /**
     * Inner, not static, so it can call getResources(): the title id is turned into text at
     * construction, which needs the fragment attached, and the click dispatch compares that text.
     */
    public class NavDrawerItem {
        private String title;
        private int imageResId;

        public NavDrawerItem(int title, int imageResId) {
            this.title = getResources().getString(title);
            this.imageResId = imageResId;
        }
    }
}
