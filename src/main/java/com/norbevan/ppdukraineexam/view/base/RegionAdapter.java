/*
 * Wraps a list of regions in an ArrayAdapter and keeps a second reference to the same list. Row
 * creation and text display are left entirely to ArrayAdapter, so each row shows what the region's
 * toString returns.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norbevan.ppdukraineexam.model.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends ArrayAdapter {

    private Context mContext;
    private List<Region> regionDataList = new ArrayList<>();

    public RegionAdapter(@NonNull Context context, int resourceId, @NonNull List list) {
        super(context, resourceId, list);
        mContext = context;
        // This replaces the empty list from the field initializer with the caller's list, so the
        // superclass and this field share one list object.
        regionDataList = list;
    }

    /**
     * ArrayAdapter inflates the row from resourceId when nothing is recycled and shows the
     * region's text in it.
     */
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
