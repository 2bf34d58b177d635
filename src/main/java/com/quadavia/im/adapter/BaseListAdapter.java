/*
 * Keeps the rows of a list view in one list plus a layout inflater built from the context;
 * subclasses supply getView and use inflater and context to build rows. Every method that changes
 * the list calls notifyDataSetChanged afterwards so the attached view redraws. The list is held by
 * reference: the two-argument constructor and setItems keep the caller's list, so later add,
 * remove and clear calls change that same list.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Starts as an empty list, so addItem and addItems work even when no list was passed in.
     */
    public List<T> items = new ArrayList();


    public BaseListAdapter(Context paramContext)
    {
        setContext(paramContext);
    }

    public BaseListAdapter(Context paramContext, List<T> paramList)
    {
        setContext(paramContext);
        this.items = paramList;
    }

    public void addItem(T paramT)
    {
        this.items.add(paramT);
        notifyDataSetChanged();
    }

    public void addItems(List<T> paramList)
    {
        this.items.addAll(paramList);
        notifyDataSetChanged();
    }

    public void clearAll()
    {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void clearItems()
    {
        this.items.removeAll(this.items);
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.items.size();
    }

    public Object getItem(int paramInt)
    {
        return this.items.get(paramInt);
    }

    public List<T> getItems()
    {
        return this.items;
    }

    /**
     * The id is just the position, so after removeItem the rows that follow get new ids.
     */
    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public void removeItem(int paramInt)
    {
        this.items.remove(paramInt);
        notifyDataSetChanged();
    }

    /**
     * Context and inflater are always set together, so the inflater matches the current context.
     */
    public void setContext(Context paramContext)
    {
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
    }

    public void setItems(List<T> paramList)
    {
        this.items = paramList;
        notifyDataSetChanged();
    }
}
