/*
 * Adapter with exactly 100 items, where each position stands for its own number. Each view is a
 * recycled or freshly inflated TextView that gets the two-digit text and, when a font was loaded,
 * the custom typeface.
 */
package app.core.base.countdown.page;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import app.util.PreferenceStore;

/**
 * Number pages 00 to 99 for the flip clock, each inflated from the given layout (a TextView).
 * A font chosen on the calendar screen ("counting_style_font_path") is used when its file exists.
 */
public class PageAdapter extends BaseAdapter {
    public final Context context;
    public final int layout;
    public Typeface typeface;

    public PageAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
        // The font is read once here, so a font changed later shows only in adapters built after
        // that change.
        String fontPath = PreferenceStore.tomatoPrefs.getString("counting_style_font_path", null);
        // An empty path or a missing file leaves typeface null, and the layout's own font stays.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            typeface = Typeface.createFromFile(fontPath);
        }
    }

    @Override
    public int getCount() {
        return 100;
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
        TextView page = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        if (typeface != null) {
            page.setTypeface(typeface);
        }
        // %02d pads with a zero, so position 7 shows as 07.
        page.setText(String.format("%02d", position));
        return page;
    }
}
