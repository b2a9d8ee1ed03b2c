/*
 * Gives a ViewPager one page per vehicle line-up item and loads each item's image URL into the
 * page with Glide. instantiateItem inflates the page, starts the load, attaches the view and
 * returns it as the key. isViewFromObject compares keys by identity, and destroyItem removes that
 * same view.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.VehicleLineUpItem;

import java.util.List;

public class VehicleLineUpPagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<VehicleLineUpItem> vehicleLineUpImages;

    public VehicleLineUpPagerAdapter(List<VehicleLineUpItem> vehicleLineUpImages, Context context) {
        this.vehicleLineUpImages = vehicleLineUpImages;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list gives no pages.
        return this.vehicleLineUpImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is looked up again for every page and overwrites the shared field.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = this.inflater.inflate(R.layout.custom_image_view_for_vehicle_line_up, null);
        final VehicleLineUpItem image = this.vehicleLineUpImages.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewVehicleLineUp);
        // The white colour shows while the URL loads, and a failed load shows image_not_found.
        Glide.with(this.context).load(image.getImageUrl()).placeholder(R.color.colorWhite).error(R.drawable.image_not_found).into(imageView);
        ((ViewPager) container).addView(view, 0);
        return view;
    }
}
