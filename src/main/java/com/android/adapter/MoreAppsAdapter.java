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

/**
 * List adapter with one row per app, showing its name. The list starts empty, and addAll replaces
 * its contents.
 */
public class MoreAppsAdapter extends BaseAdapter
{
    public String TAG = "MoreAppsAdapter";
    private ArrayList<MoreApps.AppData> data;
    private LayoutInflater infalter;
    private Context mContext;

    public MoreAppsAdapter(Context paramContext)
    {
        this.data = new ArrayList<MoreApps.AppData>();
        infalter = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
        this.mContext = paramContext;
    }

    public int getCount()
    {
        return this.data.size();
    }

    public MoreApps.AppData getItem(int paramInt)
    {
        return this.data.get(paramInt);
    }

    public long getItemId(int paramInt)
    {
        // The id is just the position, so ids change whenever addAll swaps the list.
        return paramInt;
    }

    public void addAll(ArrayList<MoreApps.AppData> dlist)
    {
        try
        {
            // Clearing first makes this a replace, not an append. If dlist is null, the clear
            // still happens, the exception is logged, and the list is left empty.
            data.clear();
            data.addAll(dlist);
        }
        catch (Exception e) { Debug.PrintException(e); }
        // This runs even when the copy failed, so the view always matches the current list.
        notifyDataSetChanged();
    }

    public View getView(final int position, View paramView, ViewGroup paramViewGroup)
    {
        ViewHolder holder;
        if (paramView == null)
        {
            paramView = infalter.inflate(R.layout.item_app, null);
            holder = new ViewHolder();
            holder.tvAppName = ((TextView)paramView.findViewById(R.id.txt_app));
            paramView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)paramView.getTag();
        }
        try
        {
            // The concatenation shows a null name as the text "null" instead of throwing.
            holder.tvAppName.setText(""+data.get(position).name);
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
        return paramView;
    }

    public class ViewHolder
    {
        TextView tvAppName;
    }
}
