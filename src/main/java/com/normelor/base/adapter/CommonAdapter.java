package com.normelor.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows the given list as it is: callers change that list and then call notifyDataSetChanged.
 * Each row is inflated from getLayoutId once and reused through its ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;

    private List<T> datas;

    public CommonAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, getLayoutId());
        bindView(viewHolder, position, getItem(position));
        return viewHolder.getConvertView();
    }

    /**
     * @return 列表项的布局id
     */
    public abstract int getLayoutId();

    public abstract void bindView(ViewHolder viewHolder, int position, T item);
}
