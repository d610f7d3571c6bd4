/*
 * Keeps people in a SectionIndexer, whose filter narrows the shown sections. Each RecyclerView
 * holder gets its listeners once, in onCreateViewHolder. Those listeners look up the holder's
 * current adapter position at tap time, so binding never re-attaches them. A check box tap records
 * the user in the selected set, and onBindViewHolder reads that set back to restore the boxes on
 * recycled rows. setItems replaces the sections and drops any filter result. setSelectionEnabled
 * only rebinds, to show or hide the boxes.
 */
package com.synomex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.synomex.core.UserDetails;
import com.synomex.images.PlaceholderImageLoader;
import com.synomex.listeners.ClickListeners;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * People grouped in sections for an IndexableRecyclerView, searched by name. With selection on,
 * each row has a check box. Row taps, long presses and checks go to the OnContactClickListener.
 */
public class ContactAdapter extends RecyclerView.Adapter<SectionIndexer.Row>
        implements Filterable, SectionIndexer.Sections {
    /**
     * These are the event codes for onRowEvent. PICTURE_CLICK reaches the listener as an ordinary
     * item click.
     */
    protected static final int CLICK = 0, LONG_CLICK = 1, CHECK = 2, PICTURE_CLICK = 3;

    protected final SectionIndexer<UserDetails> sections = new SectionIndexer<>();
    private final PlaceholderImageLoader imageLoader;
    /**
     * Checked users. setItems does not clear this set, so a user who is still listed stays
     * checked.
     */
    private final HashSet<UserDetails> selected = new HashSet<>();
    private ClickListeners.OnContactClickListener listener;
    private boolean selectionEnabled;
    /**
     * The filter matches displayName and rebinds the whole list, because filtering shifts every
     * row position.
     */
    private final SectionIndexer.TextFilter<UserDetails> filter = new SectionIndexer.TextFilter<UserDetails>(sections) {
        @Override
        protected String textOf(UserDetails user) {
            return user.displayName;
        }

        @Override
        protected void onFiltered() {
            notifyDataSetChanged();
        }
    };

    public ContactAdapter(Context context) {
        imageLoader = new PlaceholderImageLoader(context);
    }

    public void setOnContactClickListener(ClickListeners.OnContactClickListener listener) {
        this.listener = listener;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        notifyDataSetChanged();
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        // The listener gets the number of rows shown after each filter pass.
        filter.listener = filterListener;
    }

    public void setItems(Map<String, ArrayList<UserDetails>> items) {
        sections.setSections(items);
        notifyDataSetChanged();
    }

    public UserDetails getItem(int position) {
        return sections.getItem(position);
    }

    /**
     * Passes a row event to the listener.
     */
    protected void onRowEvent(int event, View view, int position) {
        // With no listener set, events are dropped. A check box tap has already updated selected
        // by then.
        if (listener == null) {
            return;
        }
        if (event == CLICK || event == PICTURE_CLICK) {
            listener.onItemClick(view, position);
        } else if (event == LONG_CLICK) {
            listener.onItemLongClick(view, position);
        } else if (event == CHECK) {
            listener.onItemSelected(view, position);
        }
    }

    @Override
    public int getItemCount() {
        return sections.getCount();
    }

    @Override
    public SectionIndexer.Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners read getAdapterPosition when tapped, so they follow the holder through
        // recycling and data changes.
        final SectionIndexer.Row row = new SectionIndexer.Row(parent);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowEvent(CLICK, v, row.getAdapterPosition());
            }
        });
        row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRowEvent(LONG_CLICK, v, row.getAdapterPosition());
                // Returning true consumes the long press.
                return true;
            }
        });
        row.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowEvent(PICTURE_CLICK, v, row.getAdapterPosition());
            }
        });
        row.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetails user = getItem(row.getAdapterPosition());
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                if (row.checkBox.isChecked()) {
                    selected.add(user);
                } else {
                    selected.remove(user);
                }
                onRowEvent(CHECK, v, row.getAdapterPosition());
            }
        });
        return row;
    }

    @Override
    public void onBindViewHolder(SectionIndexer.Row row, int position) {
        UserDetails user = getItem(position);
        // getHeader gives a name only on a section's first row. With section sizes [3, 2], rows 0
        // and 3 show headers and the rest get null.
        row.bind(sections.getHeader(position), user.displayName, user.getEmail(), user.getProfilePicUrl(), imageLoader);
        row.checkBox.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        // A recycled holder may still show another user's check, so the state is always reset from
        // selected.
        row.checkBox.setChecked(selected.contains(user));
    }

    @Override
    public ArrayList<String> getSectionNames() {
        return sections.getSectionNames();
    }

    @Override
    public Object[] getSectionTitles() {
        return sections.getSectionTitles();
    }

    @Override
    public int getPositionForSection(int section) {
        return sections.getPositionForSection(section);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
