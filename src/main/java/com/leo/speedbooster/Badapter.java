/*
 * Binds AppInfo entries to rows with a name, icon, size label and checkbox, and keeps each entry's
 * selected flag in step with its checkbox. Rows are reused through a holder kept in the view tag.
 * Each bind stores the row position in the checkbox tag, and the row's listener uses that tag to
 * write check changes back to the matching AppInfo. setListItems must be called before the list
 * queries the adapter.
 */
package com.leo.speedbooster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

public class Badapter extends BaseAdapter {

    private LayoutInflater mInflater;

    String sizeText = null;

    private List<AppInfo> mApps;

    public Context context;


    public Badapter(Context context) {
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
        AppViewHolder holder = null;
        try {
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.memrow, null);
                holder = new AppViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.name);
                holder.mImage = (ImageView) convertView.findViewById(R.id.image);
                holder.mCache = (TextView) convertView.findViewById(R.id.size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);

                holder.checkBox.setSelected(true);
                // Made only when a row is inflated, so it cannot capture a position; it reads the
                // current one from the checkbox tag, which getView refreshes on every bind.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        try {
                            final Integer getPosition =
                                    (Integer) buttonView.getTag();
                            mApps.get(
                                    getPosition).setSelected(buttonView.isChecked());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                convertView.setTag(holder);

            } else {
                holder = (AppViewHolder) convertView.getTag();
            }


            holder.setTitle(mApps.get(position).getTitle());
            holder.setIcon(mApps.get(position).getIcon());
            holder.setCache(mApps.get(position).getCache());

            // Must come before setChecked below: setChecked fires the listener, which with a stale
            // tag would write the new entry's flag into the entry this row showed before.
            holder.checkBox.setTag(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so the checked state is still applied if setting the text or icon
        // threw; if holder was never assigned, this throws and is printed.
        try {
            holder.checkBox.setChecked(mApps.get(
                    position).isSelected());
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
        private TextView mCache;
        private CheckBox checkBox;

        public void setTitle(String title) {
            mTitle.setText(title);
        }

        public void setIcon(Drawable icon) {
            mImage.setImageDrawable(icon);
        }

        public void setCache(double cache) {
            try {

                // Always labels the value as MB with one decimal, e.g. 12.345 shows as 12.3 MB;
                // unlike AppListAdapter there is no KB branch on this path.
                sizeText = round(cache, 1, BigDecimal.ROUND_HALF_UP) + " MB";

                mCache.setText(sizeText);
            } catch (NumberFormatException e) {
                int num = (int) cache;

                sizeText = num + " KB";

                mCache.setText(sizeText);
            }

        }
    }

    /**
     * Same rounding as AppListAdapter.round: exact BigDecimal of the double, set to precision
     * decimals with roundingMode, then converted back to double.
     */
    public static double round(double unrounded, int precision, int roundingMode) {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }
}
