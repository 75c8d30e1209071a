/*
 * Feeds the list screen's rows from the caller's AppWallItem list, inflating the list-item layout
 * and setting the icon, name and description for each position. The list is held by reference, not
 * copied, so row positions equal the caller's indices. After destroy nulls every field, the
 * adapter must no longer be asked for rows.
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

public class AppWallListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater = null;
    private List<AppWallItem> mAppWallList = null;
    
    
    public interface IAppWallListAdapterCallback {
        void onItemCheckStateChanged();
    }
    private IAppWallListAdapterCallback mCallback;

    public AppWallListAdapter(IAppWallListAdapterCallback callback, Context context, List<AppWallItem> list) {
        this.mCallback = callback;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAppWallList = list;
    }
    
    /**
     * Only clears references; the caller owns the list and clears it itself.
     */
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
        // Ids equal positions, so they do not stay the same if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppWallItemViewHolder viewHolder = null;
        // A new view gets a holder saved as its tag, and a recycled view reuses that holder, so
        // child lookups run once per inflated view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.common_app_wall_list_item, null);
            viewHolder = new AppWallItemViewHolder();
            viewHolder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.mAppName = (TextView) convertView.findViewById(R.id.app_name_text);
            viewHolder.mAppDescription = (TextView) convertView.findViewById(R.id.app_description);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppWallItemViewHolder) convertView.getTag();
        }
        
        // Guards against a position beyond the list; such a view keeps its previous contents.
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
