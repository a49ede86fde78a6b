/*
 * Binds SubCategory entries to rows of list_subcategory_layout. Each row shows the entry's name
 * and an image loaded by Universal Image Loader, over a background colour that cycles with
 * position. A Holder is stored as the row's tag, but its views are looked up again on every
 * getView call, so the tag only spares a new holder. getItem and getItemId both return the
 * position itself rather than the entry.
 */
package com.valrivik.android.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valrivik.android.DTO.SubCategory;
import com.valrivik.android.R;

import java.util.ArrayList;
import java.util.List;

public class ListSubCategoryAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater = null;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<SubCategory> mSubCategories = new ArrayList<>();
    String filterString = null;
    ImageViewAware imageViewAware;
    /**
     * One set of options shared by all rows. The loading drawable shows during a download, the
     * failed drawable covers both load errors and a missing image address, and images are cached
     * in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.category_loading)
            .showImageOnFail(R.drawable.category_loading_failed)
            .showImageForEmptyUri(R.drawable.category_loading_failed)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ListSubCategoryAdapter(Context context, ArrayList<SubCategory> subCategories) {
        // The caller's list is kept as given, not copied, so later changes to it appear once the
        // adapter is told its data changed.
        mSubCategories = subCategories;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {

        TextView subCategoryName;
        ImageView categoryImage;
        RelativeLayout relativeLayout;
    }

    @Override
    public int getCount() {

        return mSubCategories.size();
    }




    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_subcategory_layout, parent, false);
            holder = new Holder();
            rowView.setTag(holder);
             } else {
            holder = (Holder) rowView.getTag();
        }
        holder.relativeLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLay);

        // Eight colours repeat down the list; positions 1 and 9 both leave remainder 1 and take
        // a15. A non-negative position always hits one of the cases.
        switch (position % 8) {
            case 0:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 1:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a15));
                break;

            case 2:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a3));
                break;
            case 3:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a4));
                break;
            case 4:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a5));
                break;
            case 5:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a6));
                break;
            case 6:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a13));
                break;
            case 7:
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.a14));
                break;
        }

        SubCategory subCategory = mSubCategories.get(position);

        holder.subCategoryName = (TextView) rowView.findViewById(R.id.textView);
        holder.categoryImage = (ImageView) rowView.findViewById(R.id.imageView3);

        holder.subCategoryName.setText(subCategory.name);
        // A new wrapper is made for this row's image view on every call; the field only keeps the
        // latest one.
        imageViewAware = new ImageViewAware(holder.categoryImage, false);
        // Display runs in the background. The row is returned at once with the loading drawable,
        // and the image appears when it loads or comes from cache.
        ImageLoader.getInstance().displayImage(subCategory.image, imageViewAware, mImageOptions);



        return rowView;
    }
}
