/*
 * Binds news items to list rows, showing their text fields, a description rendered from HTML, and
 * an image loaded by Glide from the news image base URL. The list is held by reference, and rows
 * reuse a ViewHolder stored as the view's tag.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.NewsItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter
{
    public ArrayList<NewsItem> items;
    public Context context;

    static class ViewHolder
    {
        TextView newsId;
        TextView imagePath;
        TextView photo;
        TextView creation;
        TextView place;
        TextView date;
        TextView title;
        TextView slug;
        TextView category;
        TextView description;
        TextView dateText;
        ImageView image;
    }

    public NewsListAdapter(Context context, ArrayList<NewsItem> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id comes from indexOf, so equal duplicates share the lower index.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        ViewHolder holder;

        // With no recycled view, a row is inflated and its twelve child views are looked up once
        // and cached in the holder.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_news_list_data, parent, false);

            holder = new ViewHolder();
            holder.newsId = (TextView) v.findViewById(R.id.txtNewsId);
            holder.imagePath = (TextView) v.findViewById(R.id.txtImagePath);
            holder.image = (ImageView) v.findViewById(R.id.imageViewNews);
            holder.photo = (TextView) v.findViewById(R.id.txtPhotoNews);
            holder.creation = (TextView) v.findViewById(R.id.txtCreationNews);
            holder.place = (TextView) v.findViewById(R.id.txtPlace);
            holder.date = (TextView) v.findViewById(R.id.txtNewsDate);
            holder.title = (TextView) v.findViewById(R.id.txtTitle);
            holder.slug = (TextView) v.findViewById(R.id.txtNewsSlug);
            holder.category = (TextView) v.findViewById(R.id.txtNewsCategory);
            holder.description = (TextView) v.findViewById(R.id.txtNewsDesc);
            holder.dateText = (TextView) v.findViewById(R.id.txtDate);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        NewsItem item = (NewsItem) getItem(position);

        holder.newsId.setText(item.newsId);
        holder.imagePath.setText(item.imagePath);
        holder.photo.setText(item.photo);
        holder.creation.setText(item.creation);
        holder.place.setText(item.place);
        // This view joins place and date with a comma and a space, while the place view above
        // shows the place alone.
        holder.date.setText(item.place + ", " + item.date);
        holder.title.setText(item.title);
        holder.slug.setText(item.slug);
        holder.category.setText(item.category);
        holder.dateText.setText(item.dateText);
        // Html.fromHtml with a flags argument exists only from API 24; there compact mode is used,
        // which separates block elements with single line breaks, and older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            holder.description.setText(Html.fromHtml(item.description, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            holder.description.setText(Html.fromHtml(item.description));
        }

        // The image URL is the news image path appended to the base URL, with a white placeholder
        // while it loads and the not-found drawable if loading fails.
        Glide.with(context)
                .load(ApiUrls.NEWS_IMAGE_BASE_URL + item.imagePath).placeholder(R.color.colorWhite)
                .error(R.drawable.image_not_found)
                .into(holder.image);

        return v;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
