package com.synomex.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.images.PlaceholderImageLoader;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sections of a grouped list, in key order, with one row per item. A section's header is drawn
 * inside its first row, so headers add no rows: with section sizes [3, 2], row 4 is item 1 of
 * section 1, and section 1 starts at row 3.
 */
public class SectionIndexer<T> {

    /**
     * What a sectioned RecyclerView adapter gives IndexableRecyclerView's index bar.
     */
    public interface Sections {
        ArrayList<String> getSectionNames();

        Object[] getSectionTitles();

        int getPositionForSection(int section);
    }

    private Map<String, ArrayList<T>> all = new LinkedHashMap<>();
    private Map<String, ArrayList<T>> shown = all;

    /**
     * Takes new sections and drops any filter result.
     */
    public void setSections(Map<String, ArrayList<T>> sections) {
        all = new LinkedHashMap<>(sections);
        shown = all;
    }

    /**
     * The unfiltered sections.
     */
    public Map<String, ArrayList<T>> getAll() {
        return all;
    }

    public ArrayList<String> getSectionNames() {
        return new ArrayList<>(shown.keySet());
    }

    public Object[] getSectionTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (String name : shown.keySet()) {
            titles.add(PeopleAdapter.getSectionTitle(name));
        }
        return titles.toArray();
    }

    public int getCount() {
        return getPositionForSection(shown.size());
    }

    /**
     * The first row of a section. Passing the section count gives the row count.
     */
    public int getPositionForSection(int section) {
        int position = 0;
        int s = 0;
        for (ArrayList<T> items : shown.values()) {
            if (s++ == section) {
                break;
            }
            position += items.size();
        }
        return position;
    }

    /**
     * The section that holds a row; a row past the end counts in the last section.
     */
    public int getSectionForPosition(int position) {
        int s = 0;
        for (ArrayList<T> items : shown.values()) {
            position -= items.size();
            if (position < 0) {
                return s;
            }
            s++;
        }
        return s - 1;
    }

    public T getItem(int position) {
        for (ArrayList<T> items : shown.values()) {
            if (position < items.size()) {
                return items.get(position);
            }
            position -= items.size();
        }
        return null;
    }

    /**
     * The section name whose header the row carries (its section's first row), or null.
     */
    public String getHeader(int position) {
        int section = getSectionForPosition(position);
        return getPositionForSection(section) == position ? getSectionNames().get(section) : null;
    }

    /**
     * Shows the items whose text contains the query, ignoring case; an empty query shows all.
     * Sections left with no item are dropped. After onFiltered, the listener gets the number of
     * rows shown.
     */
    public abstract static class TextFilter<T> extends Filter {
        private final SectionIndexer<T> sections;
        FilterListener listener;

        public TextFilter(SectionIndexer<T> sections) {
            this.sections = sections;
        }

        protected abstract String textOf(T item);

        protected abstract void onFiltered();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            Map<String, ArrayList<T>> kept = new LinkedHashMap<>();
            int count = 0;
            for (Map.Entry<String, ArrayList<T>> section : sections.all.entrySet()) {
                ArrayList<T> items = new ArrayList<>();
                for (T item : section.getValue()) {
                    String text = textOf(item);
                    if (query.isEmpty() || (text != null && text.toLowerCase().contains(query))) {
                        items.add(item);
                    }
                }
                if (!items.isEmpty()) {
                    kept.put(section.getKey(), items);
                    count += items.size();
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = count;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            sections.shown = (Map<String, ArrayList<T>>) results.values;
            onFiltered();
            if (listener != null) {
                listener.onFilterComplete(results.count);
            }
        }
    }

    /**
     * One row of multi_choice_participation_list_item; the check box starts hidden.
     */
    public static class Row extends RecyclerView.ViewHolder {
        final TextView header, name, detail;
        final ImageView avatar;
        final CompoundButton checkBox;

        public Row(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.multi_choice_participation_list_item, parent, false));
            header = (TextView) itemView.findViewById(R.id.header);
            name = (TextView) itemView.findViewById(R.id.profile_name_text_view);
            detail = (TextView) itemView.findViewById(R.id.profile_status_text_view);
            avatar = (ImageView) itemView.findViewById(R.id.profile_pic_img_view);
            checkBox = (CompoundButton) itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            itemView.setTag(this);
        }

        /**
         * section is the name from getHeader: null hides the header; the empty group is titled
         * "Others".
         */
        void bind(String section, String title, String text, String avatarUrl, PlaceholderImageLoader loader) {
            header.setVisibility(section == null ? View.GONE : View.VISIBLE);
            if (section != null) {
                header.setText(AppUtils.isEmptyGroup(section)
                        ? itemView.getContext().getString(R.string.label_others)
                        : PeopleAdapter.getSectionTitle(section));
            }
            name.setText(title);
            detail.setText(text);
            detail.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            loader.load(avatarUrl, title, avatar);
        }
    }
}
