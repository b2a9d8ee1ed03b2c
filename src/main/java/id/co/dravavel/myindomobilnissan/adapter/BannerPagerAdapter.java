/*
 * Turns a list of banner holders into the pages of a ViewPager. Each page is an inflated image
 * view whose picture Glide loads from the holder's image URL, and tapping it starts one of two
 * activities with the holder's fields as extras. The pager asks getCount for the page total, calls
 * instantiateItem to build and attach a page, matches pages to keys with isViewFromObject, and
 * removes them in destroyItem. The page view itself is the key, so the object instantiateItem
 * returns is the one destroyItem later detaches.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.helper.LabeledValueHolder;
import id.co.dravavel.myindomobilnissan.view.PromoDetailActivity;
import id.co.dravavel.myindomobilnissan.view.VehicleLineUpActivity;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Held by reference, not copied. getCount and instantiateItem both read it, so its size bounds
     * every position the pager can request.
     */
    private List<LabeledValueHolder> bannerItems;

    public BannerPagerAdapter(List<LabeledValueHolder> items, Context context) {
        this.bannerItems = items;
        this.context = context;
    }

    /**
     * The cast to View holds because the key handed back here is the inflated view that
     * instantiateItem returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.bannerItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Key and page are the same object, so comparing by identity is enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new inflater is looked up for every page and stored in the public field, replacing the
        // one from the previous page.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view is not attached here; addView below puts it
        // into the pager.
        final View view = this.inflater.inflate(R.layout.custom_image_view, null);
        final LabeledValueHolder banner = this.bannerItems.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.customImageView);
        // The image URL comes from getImageUrl(), and the image_loader and image_not_found drawables
        // are handed to the request chain.
        Glide.with(this.context).load(banner.getImageUrl()).fitCenter().thumbnail(Glide.with(this.context).load(R.drawable.image_loader)).error(R.drawable.image_not_found).into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            // getLink() must not be null, because equals is called on it. The literal text "null"
            // counts as no link.
            public void onClick(View v) {
                Intent intent;
                Bundle bundle;
                // Banners without a link open the promo detail, the rest open the vehicle line-up
                if (banner.getLink().equals("null") || banner.getLink().isEmpty()) {
                    intent = new Intent(context, PromoDetailActivity.class);
                    bundle = new Bundle();
                    // The promo detail receives the title, image URL and description under the
                    // keys Title, ImagePath and Description, and the receiving activity has to
                    // read the same keys.
                    bundle.putString("Title", banner.getTitle());
                    bundle.putString("ImagePath", banner.getImageUrl());
                    bundle.putString("Description", banner.getDescription());
                } else {
                    intent = new Intent(context, VehicleLineUpActivity.class);
                    bundle = new Bundle();
                    // The line-up receives the link under Link and the banner title under
                    // VehicleDesc.
                    bundle.putString("Link", banner.getLink());
                    bundle.putString("VehicleDesc", banner.getTitle());
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        ((ViewPager) container).addView(view, 0);
        // Returning the view makes it the key that is later passed to isViewFromObject and
        // destroyItem.
        return view;
    }
}
