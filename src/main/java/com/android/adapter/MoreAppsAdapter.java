/*
 * Backs a list view with app entries: addAll replaces the whole backing list and notifies
 * observers, after which getCount, getItem and getView all read that list by position. getView
 * inflates item_app only when no recycled row is given. It caches the row's text view in a
 * ViewHolder stored as the row's tag, and on reuse reads that holder back, so recycled rows must
 * have been built by this method.
 */
package com.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.objects.MoreApps;
import com.android.utils.Debug;
import com.ixnotix.walls.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter
{
    public String TAG = "MoreAppsAdapter";
    /**
     * Owned by the adapter; addAll copies the caller's elements in rather than keeping a reference
     * to the caller's list.
     */
    private ArrayList<MoreApps.AppData> data;
    private LayoutInflater inflater;
    private Context mContext;

    public MoreAppsAdapter(Context context)
    {
        this.data = new ArrayList<MoreApps.AppData>();
        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.mContext = context;
    }

    public int getCount()
    {
        return this.data.size();
    }

    public MoreApps.AppData getItem(int position)
    {
        return this.data.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public void addAll(ArrayList<MoreApps.AppData> dlist)
    {
        try
        {
            data.clear();
            data.addAll(dlist);
        }
        catch (Exception e) { Debug.PrintException(e); }
        // Runs even when clear or addAll threw, so the list redraws from whatever data now holds.
        // For example, a null dlist leaves data empty, because clear had already run.
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_app, null);
            holder = new ViewHolder();
            holder.tvAppName = ((TextView)convertView.findViewById(R.id.txt_app));
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        try
        {
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // passing null to setText.
            holder.tvAppName.setText(""+data.get(position).name);
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
        return convertView;
    }

    public class ViewHolder
    {
        TextView tvAppName;
    }
}
