/*
 * Filters the adapter's full item list by case-insensitive substring match on item names, then
 * replaces the adapter's shown rows with the matches. Android's Filter runs performFiltering on a
 * worker thread and publishResults on the UI thread, so the full list is copied before it is
 * scanned.
 */
package com.welbenix.android.viewpoint;

import android.widget.Filter;

import java.util.ArrayList;

class ItemFilter extends Filter {

	final MarkerListAdapter adapter;
	
	ItemFilter(MarkerListAdapter adapter) { this.adapter = adapter; }
	
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Stores the latest constraint in MarkerListAdapter.lastFilterText before filtering.
		MarkerListAdapter.lastFilterText = constraint;
		// constraint must not be null here; with the default-locale lower-casing, "ber" matches
		// "Berlin" and "Alberta" but not "Paris".
		String key = constraint.toString().toLowerCase();
		FilterResults result = new FilterResults();
		
		if(key != null && key.length() > 0) {
			ArrayList<PlaceMarkerView> filt = new ArrayList<PlaceMarkerView>();
			ArrayList<PlaceMarkerView> list = new ArrayList<PlaceMarkerView>();
			synchronized(this) { list.addAll(adapter.items); }
			
			int n = list.size();
			PlaceMarkerView mv;
			for(int i=0; i<n; i++) {
				mv = list.get(i);
				if( mv.getName().toLowerCase().contains(key) )
					filt.add(mv);
			}
			
			result.count = filt.size();
			result.values = filt;
			
		} else {
			synchronized(this) {
				// An empty key hands back the adapter's own item list, not a copy, so every item
				// is shown.
				result.values = adapter.items;
				result.count = adapter.items.size();
			}
		}
		
		return result;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		
		adapter.visibleItems = (ArrayList<PlaceMarkerView>) results.values;
		adapter.notifyDataSetChanged();
		// visibleItems was set first, so this loop refills the adapter from the result list in its
		// order.
		adapter.clear();
		int n = adapter.visibleItems.size();
		for(int i=0; i<n; i++)
			adapter.add((PlaceMarkerView) adapter.visibleItems.get(i));
		
		adapter.notifyDataSetInvalidated();
	}
}
