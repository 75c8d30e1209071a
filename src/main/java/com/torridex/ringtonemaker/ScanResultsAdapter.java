/*
 * Feeds a ListView from a list of ResultItem, showing each file's name and full path in a recycled
 * row layout. It keeps the caller's list reference, not a copy, so ScanActivity can append to it
 * and call reloadData to refresh.
 */
package com.torridex.ringtonemaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ScanResultsAdapter extends BaseAdapter {
	
	private Context mContext = null;
	
	private List<ResultItem> mAllResults = null;
	
	private LayoutInflater mLayoutInflater = null;
	
	public ScanResultsAdapter(Context context, List<ResultItem> results){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Stores the reference itself, so changes made by the owner are visible on the next
		// getCount or getView.
		mAllResults = results;
	}
	
	/**
	 * Releases references; getCount and getItem need mAllResults, so the adapter must not back a
	 * list after this.
	 */
	public void destroy(){
		mAllResults = null;
		mLayoutInflater = null;
		mContext = null;
	}
	
	public void reloadData(List<ResultItem> results){
		mAllResults = results;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mAllResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever earlier items are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultItemViewHolder viewHolder = null;
		
        // A fresh row is inflated once and its child views cached in a holder tag; recycled rows
        // reuse the tag to skip findViewById.
        if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.scan_result_item_normal, null);
			viewHolder = new ResultItemViewHolder();
			viewHolder.mFileName = (TextView) convertView.findViewById(R.id.audio_file_name);
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.mMoreDetail = (ImageView) convertView.findViewById(R.id.more_detail);
			viewHolder.mFilePath = (TextView) convertView.findViewById(R.id.audio_file_path);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ResultItemViewHolder) convertView.getTag();
		}
        
        // Positions past the end of the list show the literal text "null" instead of throwing.
        if(position < mAllResults.size()){
        	ResultItem result = mAllResults.get(position);
            viewHolder.mFileName.setText(result.getAudioFileName());
            viewHolder.mFilePath.setText(result.getAudioFilePath());
        }else{
        	viewHolder.mFileName.setText("null");
        	viewHolder.mFilePath.setText("null");
        }
        
		return convertView;
	}
	
	public static class ResultItemViewHolder{
		public TextView mFileName;
		public TextView mFilePath;
		public ImageView mIcon;
		public ImageView mMoreDetail;
	}

}
