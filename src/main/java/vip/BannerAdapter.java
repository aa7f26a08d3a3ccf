/*
 * Feeds the VIP comment pager one page per CommentItem. It inflates a fresh view for each position
 * and removes it again when the pager releases it.
 */
package vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zenrefen.tomatotimetracker.R;

import java.util.List;

/** The comment banner's pages: name and comment. */
public class BannerAdapter extends PagerAdapter {
    private final List<CommentItem> items;

    public BannerAdapter(List<CommentItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_vip_comment, container, false);
        ((TextView) view.findViewById(R.id.text_name)).setText(items.get(position).name);
        ((TextView) view.findViewById(R.id.text_comment)).setText(items.get(position).text);
        // The pager leaves adding the view to the adapter, and without this call the page would
        // not appear.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Takes the page out of the container, and the view is not reused afterwards.
        container.removeView((View) object);
    }
}
