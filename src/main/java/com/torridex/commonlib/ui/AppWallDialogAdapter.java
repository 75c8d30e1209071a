/*
 * Supplies the dialog's rows from a list of AppWallItem, inflating one row layout per view and
 * filling in its icon, name and description. It reads the caller's list directly rather than a
 * copy, so row positions match the caller's indices. destroy drops every reference it holds.
 */
package com.torridex.commonlib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torridex.commonlib.R;

import java.util.List;

public class AppWallDialogAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Must not be read after destroy, because getCount and getItem dereference it without a null
     * check.
     */
    private List<AppWallItem> mAppWallList = null;
    
    
    public interface IAppWallDialogAdapterCallback {
        void onItemCheckStateChanged();
    }
    private IAppWallDialogAdapterCallback mCallback;

    public AppWallDialogAdapter(IAppWallDialogAdapterCallback callback, Context context, List<AppWallItem> list) {
        this.mCallback = callback;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAppWallList = list;
    }
    
    public void destroy() {
        mAppWallList = null;
        mLayoutInflater = null;
        mContext = null;
        mCallback = null;
    }

    public int getCount() {
        return mAppWallList.size();
    }

    public Object getItem(int position) {
        return mAppWallList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they change if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppWallItemViewHolder viewHolder = null;
        // A recycled view already carries its holder as a tag, so the three findViewById lookups
        // run once per inflated row rather than on every bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.common_app_wall_dialog_list_item, null);
            viewHolder = new AppWallItemViewHolder();
            viewHolder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.mAppName = (TextView) convertView.findViewById(R.id.app_name_text);
            viewHolder.mAppDescription = (TextView) convertView.findViewById(R.id.app_description);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppWallItemViewHolder) convertView.getTag();
        }
        
        // For a position past the end of the list, a recycled view keeps whatever it last showed.
        if (position < mAppWallList.size()) {
            viewHolder.mAppIcon.setImageResource(mAppWallList.get(position).getAppIconResId());
            viewHolder.mAppName.setText(mAppWallList.get(position).getAppName());
            viewHolder.mAppDescription.setText(mAppWallList.get(position).getAppDescription());
        }
        
        return convertView;
    }
    
    private class AppWallItemViewHolder {
        public ImageView mAppIcon;
        public TextView mAppName;
        public TextView mAppDescription;
    }
}
