/*
 * Subclasses supply textOf for the search and bind to fill a Row. This class maps ListView
 * positions through its SectionIndexer and passes each row the header name from getHeader.
 * setItems replaces the sections and drops any filter result. When the filter publishes, the shown
 * sections change and onFiltered rebinds. The same indexer answers the platform SectionIndexer
 * calls for the index bar, so section numbers count only the sections still shown.
 */
package com.synomex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.synomex.images.PlaceholderImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ListView side of the grouped lists (PeopleAdapter, ContactsAdapter, GroupListAdapter): rows
 * from a SectionIndexer, a header inside each section's first row, a text filter, and the sections
 * for IndexableListView's index bar.
 */
public abstract class SectionListAdapter<T> extends BaseAdapter implements Filterable, android.widget.SectionIndexer {
    protected final SectionIndexer<T> sections = new SectionIndexer<>();
    protected final PlaceholderImageLoader imageLoader;
    /**
     * The filter forwards textOf to the subclass and rebinds once the shown sections change.
     */
    private final SectionIndexer.TextFilter<T> filter = new SectionIndexer.TextFilter<T>(sections) {
        @Override
        protected String textOf(T item) {
            return SectionListAdapter.this.textOf(item);
        }

        @Override
        protected void onFiltered() {
            notifyDataSetChanged();
        }
    };

    public SectionListAdapter(Context context) {
        imageLoader = new PlaceholderImageLoader(context);
    }

    /**
     * The text the search matches.
     */
    protected abstract String textOf(T item);

    /**
     * section is null except on the first row of each shown section.
     */
    protected abstract void bind(SectionIndexer.Row row, T item, String section);

    public void setItems(Map<String, ArrayList<T>> items) {
        sections.setSections(items);
        notifyDataSetChanged();
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        filter.listener = filterListener;
    }

    @Override
    public int getCount() {
        // This is the sum of the shown section sizes, because headers add no rows.
        return sections.getCount();
    }

    @Override
    public T getItem(int position) {
        return sections.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row stores itself as its view's tag, so a recycled convertView gives back its Row. A
        // convertView must therefore come from this adapter.
        SectionIndexer.Row row = convertView == null ? new SectionIndexer.Row(parent)
                : (SectionIndexer.Row) convertView.getTag();
        // With section sizes [3, 2], position 3 gets section 1's name, because that section starts
        // there. Position 4 gets null, so its header is hidden.
        bind(row, getItem(position), sections.getHeader(position));
        return row.itemView;
    }

    @Override
    public Object[] getSections() {
        // Titles come from PeopleAdapter.getSectionTitle: "" becomes "#" and a single letter is
        // upper-cased.
        return sections.getSectionTitles();
    }

    @Override
    public int getPositionForSection(int section) {
        return sections.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end counts as the last section.
        return sections.getSectionForPosition(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
