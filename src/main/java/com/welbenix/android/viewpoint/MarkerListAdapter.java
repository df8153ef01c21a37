/*
 * Lists PlaceMarkerView rows with checkboxes and optional alphabetical section headers. The
 * constructor copies the markers, unchecks hidden ones, drops out-of-range ones, sorts the rest by
 * name and builds the section index. It then fills the ArrayAdapter through refreshItems and
 * reapplies the shared filter text. getView renders rows from visibleItems, and the SectionIndexer
 * methods map between section starts and positions.
 */
package com.welbenix.android.viewpoint;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public class MarkerListAdapter extends ArrayAdapter<PlaceMarkerView> implements SectionIndexer {
	/**
	 * Static, so it is shared by every adapter instance; a newly built adapter applies the last
	 * filter text in refreshItems.
	 */
	public static CharSequence lastFilterText = "";
	private boolean showSections;
	private Context context;
	/**
	 * Sorted first letters, with "@" for anything outside A–Z and a trailing "~" entry; stays
	 * empty when showSections is false.
	 */
	private String[] sections = new String[0];
    /**
     * Maps each section letter to the smallest index carrying that letter in the list it was built
     * from.
     */
    private HashMap<String, Integer> sectionIndex;
    private Filter filter;
    ArrayList items;
    ArrayList visibleItems;

    public MarkerListAdapter(Context context, int textViewResourceId, ArrayList markers, boolean showSections) {
        // The superclass gets its own clone, which refreshItems clears and refills from items.
        super(context, textViewResourceId, (ArrayList)markers.clone());
        this.items = (ArrayList)markers.clone();
        
        // Hidden markers are unchecked but kept. Out-of-range markers are unchecked and removed
        // through the iterator, which avoids a ConcurrentModificationException.
        ListIterator iter = this.items.listIterator();
        while (iter.hasNext()) {
        	PlaceMarkerView pmv = (PlaceMarkerView)iter.next();
        	if (pmv != null) {
        		if (!pmv.shouldShow(true))
        			pmv.setChecked(false);
        		if (pmv.isOutOfRange()) {
        			pmv.setChecked(false);
        			iter.remove();
        		}
        	}
        }
        Collections.sort(this.items, new ItemNameComparator(this));
        this.visibleItems = (ArrayList)this.items.clone();
        
        this.context = context;
        this.filter = new ItemFilter(this);
        this.showSections = showSections;
		if (showSections) {
			sectionIndex = new HashMap<String, Integer>();
			// The loop runs downwards, so for each letter the lowest index is written last and
			// stays in the map.
			for (int i = markers.size()-1; i >= 0; i-- ) {
				String sect = ((PlaceMarkerView)markers.get(i)).getName().substring(0,1).toUpperCase();
				// After upper-casing, digits, punctuation and non-ASCII letters fall under "@",
				// which sorts before "A".
				if (sect.charAt(0) > 'Z' || sect.charAt(0) < 'A')
					sect = "@";
				sectionIndex.put(sect, i);
			}
	
			Iterator<String> it = sectionIndex.keySet().iterator();
			ArrayList<String> sec = new ArrayList<String>();
			while (it.hasNext())
				sec.add(it.next());
			Collections.sort(sec);
			sections = new String[sec.size()+1];
			sec.toArray(sections);
			// "~" sorts after every letter and is never a key in sectionIndex, so
			// getPositionForSection returns 32768 for it.
			sections[sec.size()] = "~";
		}
		refreshItems();
    }

    /**
     * Indexes items; getView reads visibleItems instead.
     */
    public PlaceMarkerView getMarker(int position) {
    	return (PlaceMarkerView)items.get(position);
    }
    
    /**
     * Clears the adapter's storage, re-adds every item, then runs the filter with lastFilterText.
     */
    private void refreshItems() {
        clear();
        for (Object obj : items) {
        	add((PlaceMarkerView)obj);
        }
        getFilter().filter(lastFilterText);
    }
    
    /**
     * Walks items rather than visibleItems, so markers hidden by the filter are unchecked too.
     */
    public void deselectAll() {
        for (Object obj : items) {
        	PlaceMarkerView pmv = (PlaceMarkerView)obj;
        	if (pmv != null)
        		pmv.setChecked(false);
        }
    	this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.marker_list_item, null);
        }
        PlaceMarkerView pmv = (PlaceMarkerView)visibleItems.get(position);
        if (pmv != null) {
        	boolean show = pmv.shouldShow(true);
        	// Disabled rows use GRAY before Honeycomb and DKGRAY from Honeycomb on.
        	int color = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Color.GRAY : Color.DKGRAY;
            TextView tt = (TextView) v.findViewById(R.id.marker_name);
            if (tt != null) {
                tt.setText(pmv.getName());
                if (!show) {
                	tt.setTextColor(color);
                } else {
                	tt.setTextColor(Color.WHITE);                	
                }
            }
            tt = (TextView) v.findViewById(R.id.marker_type);
            if (tt != null) {
                tt.setText(pmv.type.toString() + " " + pmv.describe());
                if (!show) {
                	tt.setTextColor(color);
                } else {
                	tt.setTextColor(Color.WHITE);                	
                }
            }
            CheckBox ck = (CheckBox) v.findViewById(R.id.marker_checkbox);
            if (ck != null) {
        		ck.setEnabled(show);
        		ck.setChecked(pmv.isChecked());
                // Views are recycled, so a new listener is attached on each bind to tie the
                // checkbox to the current marker.
                ck.setOnClickListener(new CheckBoxClickListener(this, ck, pmv)); 
            }
    		// A header is shown on the row where the section number changes, which is the first
    		// row of each section.
    		if (showSections && (getSectionForPosition(position + 1) != getSectionForPosition(position))) {
                TextView hd = (TextView)v.findViewById(R.id.marker_header);
    			hd.setText(sections[getSectionForPosition(position)]);
                hd.setVisibility(View.VISIBLE);    			
    		} else {
    			v.findViewById(R.id.marker_header).setVisibility(View.GONE);
    		}
        }
        return v;
    }
    
	@Override
	public void notifyDataSetInvalidated() {
		if (showSections) {
			sectionIndex.clear();
			for (int i = visibleItems.size()-1; i >= 0; i-- ) {
				String sect = ((PlaceMarkerView)visibleItems.get(i)).getName().substring(0,1).toUpperCase();
				if (sect.charAt(0) > 'Z' || sect.charAt(0) < 'A')
					sect = "@";
				sectionIndex.put(sect, i);
			}
	
			Iterator<String> it = sectionIndex.keySet().iterator();
			ArrayList<String> sec = new ArrayList<String>();
			while (it.hasNext())
				sec.add(it.next());
			Collections.sort(sec);
			sections = new String[sec.size()+1];
			sec.toArray(sections);
			sections[sec.size()] = "~";
		}
		super.notifyDataSetInvalidated();
	}

	public int getPositionForSection(int section) {
		if (!showSections)
			return 0;
		String sect = sections[section];
		Integer pos = sectionIndex.get(sect);
		// A letter with no entry, such as "~", returns 32768, which compares above every position
		// below 32768.
		return pos != null ? pos.intValue() : 32768;
	}

	/**
	 * Returns the first section whose start is at or after the position, or the last section
	 * otherwise. Take rows Alp, Ash, Bay with A→0 and B→2: positions 0, 1, 2 and 3 give sections
	 * 0, 1, 1 and 2. getView therefore puts "A" on row 0 and "B" on row 2.
	 */
	public int getSectionForPosition(int position) {
		if (!showSections)
			return 0;
		int cur = 0;
		for (int i = 0; i < sections.length; i++) {
			if (getPositionForSection(i) >= position)
				return i;
			cur = i;
		}
		return cur;
	}

	public Object[] getSections() {
		return sections;
	}
	
	public Filter getFilter() {
	   // The constructor already sets the filter; this only recreates it if it is null.
	   if (filter == null)
		   filter = new ItemFilter(this);
	   return filter;
	}
}
