/*
 * Stand-in for the Avocarrot in-stream ad service, built with the app: a list adapter that shows
 * the wrapped adapter's rows, inserts no ads, and passes on the wrapped adapter's data changes.
 */
package com.avocarrot.androidsdk;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AvocarrotInstream extends BaseAdapter {
    private final BaseAdapter adapter;

    public AvocarrotInstream(BaseAdapter adapter, Activity activity, String apiKey, String placement) {
        this.adapter = adapter;
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setFrequency(int first, int every) {
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
