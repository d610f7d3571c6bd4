/*
 * Reads the current user's integrations once, in the constructor, into all. shown starts as the
 * same list and is replaced by a filtered copy when the filter publishes. getCount, getItem and
 * getView all read shown, so positions refer to the filtered list. The filter is created on first
 * request and reused.
 */
package com.synomex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synomex.core.UserSession;
import com.synomex.core.integration.Integration;
import com.synomex.dao.IntegrationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's integrations, read from IntegrationDao, one title per grid cell, searched by
 * title.
 */
public class IntegrationAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<Integration> all = new ArrayList<>();
    /**
     * This aliases all until the first filter result arrives. publishResults replaces the
     * reference and never changes all.
     */
    private List<Integration> shown = all;
    private Filter filter;

    public IntegrationAdapter(Context context) {
        this.context = context;
        List<Integration> stored = new IntegrationDao(context)
                .listForUserSorted(UserSession.getInstance().getUserId(), true);
        // A null result from the DAO leaves the adapter empty.
        if (stored != null) {
            all.addAll(stored);
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shown, so the same integration gets a different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; simple_list_item_1 is inflated only when none is
        // given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(shown.get(position).getIntegrationName());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The constraint must be non-null here, since it is read directly.
                    String query = constraint.toString().toLowerCase();
                    List<Integration> kept = new ArrayList<>();
                    for (Integration integration : all) {
                        String title = integration.getIntegrationName();
                        // The match is a case-insensitive substring test. For example, "AI"
                        // becomes "ai" and matches "Mail". An empty query keeps everything,
                        // including entries whose title is null.
                        if (query.isEmpty() || (title != null && title.toLowerCase().contains(query))) {
                            kept.add(integration);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The reference is swapped before notifyDataSetChanged, so the list rebinds
                    // against the new results.
                    shown = (List<Integration>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
