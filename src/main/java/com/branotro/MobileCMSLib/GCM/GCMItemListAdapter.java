/*
 * Shows the activity's entry list as rows of GCMItemCell. It holds the same ArrayList instance, so
 * changes made there appear after notifyDataSetChanged.
 */
package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class GCMItemListAdapter extends BaseAdapter {
    private Context mContext = null;	
	ArrayList<GCMInfo> mGCMInfoArray = null;
	
    public GCMItemListAdapter(Context c, ArrayList<GCMInfo> GCMInfoArray) {
    	mContext = c;
    	mGCMInfoArray = GCMInfoArray;
    }

    /**
     * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void SetList(ArrayList<GCMInfo> infolist) {
    	mGCMInfoArray = infolist;
    }
    
	@Override
	public int getCount() {
		return mGCMInfoArray != null ? mGCMInfoArray.size()  : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns no item, so callers index the backing list by position themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, on the basis that each convertView is a GCMItemCell this
		// adapter created.
		GCMItemCell gcmCell = (GCMItemCell)convertView;
		if (gcmCell == null) {
			gcmCell = new GCMItemCell(mContext, null);
		}
		
		if (position >= 0 && position < mGCMInfoArray.size()) {
			if (mGCMInfoArray != null) {
				gcmCell.setGCMInfo(mGCMInfoArray.get(position));
			}
		}
		
		return gcmCell;
	}
}
