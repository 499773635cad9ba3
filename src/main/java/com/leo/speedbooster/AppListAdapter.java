/*
 * Binds a list of AppInfo entries to rows showing name, icon and a size label, with no checkboxes.
 * setListItems must supply the list before the ListView asks for a count or a row. getView reuses
 * rows through a holder kept in the view tag, and fills them through the holder's setters. The
 * size label is built in the shared sizeText field with round.
 */
package com.leo.speedbooster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Shared by all holders: setCache writes it and then copies it into that row's TextView.
     */
    String sizeText = null;
    private List<AppInfo> mApps;

    public Context context;


    public AppListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            AppViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row, null);

                holder = new AppViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.name);
                holder.mImage = (ImageView) convertView.findViewById(R.id.image);
                holder.mCache = (TextView) convertView.findViewById(R.id.size);

                convertView.setTag(holder);

            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            holder.setTitle(mApps.get(position).getTitle());
            holder.setIcon(mApps.get(position).getIcon());
            holder.setCache(mApps.get(position).getCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setListItems(List<AppInfo> list) {
        mApps = list;
    }

    public class AppViewHolder {

        private TextView mTitle;
        private ImageView mImage;
        private TextView mCache, mSize;

        public void setTitle(String title) {
            mTitle.setText(title);
        }

        public void setIcon(Drawable icon) {
            mImage.setImageDrawable(icon);
        }

        public void setCache(double cache) {
            try {
                // Values under 1000 show as KB, e.g. 512.34 becomes 512.3 KB. From 1000 up the
                // value is divided by 1024, e.g. 1500 gives 1.4648 and shows as 1.5 MB.
                if (cache < 1000) {

                    sizeText = round(cache, 1, BigDecimal.ROUND_HALF_UP) + " KB";
                }

                if (cache >= 1000) {
                    cache = cache / 1024;
                    sizeText = round(cache, 1, BigDecimal.ROUND_HALF_UP) + " MB";
                }

                mCache.setText(sizeText);
            } catch (NumberFormatException e) {
                int num = (int) cache;
                if (cache < 1000) {
                    sizeText = num + " KB";
                }

                if (cache >= 1000) {
                    num = num / 1024;
                    sizeText = num + " MB";
                }

                mCache.setText(sizeText);

            }
        }
    }

    /**
     * Takes the exact binary value of the double as a BigDecimal, rounds it to precision decimal
     * places with the given rounding mode, and converts back; e.g. 1.4648 with precision 1 and
     * ROUND_HALF_UP gives 1.5.
     */
    public static double round(double unrounded, int precision, int roundingMode) {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }
}
