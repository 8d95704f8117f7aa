package com.welnodor.itc;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Wraps the special trains' TrainSearchAdapter for the list. Ads are a stand-in here, so it adds
 * no ad rows: every row, count and id is the wrapped adapter's. Observers are registered on the
 * wrapped adapter, so its notifyDataSetChanged (e.g. after its filter publishes a result) reaches
 * the ListView.
 */
public class AdListAdapter extends BaseAdapter {
    Context context;
    private TrainSearchAdapter delegate;

    public AdListAdapter(Context context, TrainSearchAdapter delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
