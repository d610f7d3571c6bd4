/*
 * Holds its own copy of the members, so removals never touch the caller's list, and setMembers
 * replaces the copy. Each row's remove button drops its member from the copy and rebinds the list.
 * It then calls DeleteListener, so the screen can read the remaining members through getCount and
 * getItem. Avatars load through PlaceholderImageLoader, which is given the member's name along
 * with the URL.
 */
package com.synomex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.core.UserDetails;
import com.synomex.images.PlaceholderImageLoader;
import com.pakguardresident.R;

import java.util.ArrayList;

/**
 * The chosen members of a new group, each with a remove button. After a removal the
 * DeleteListener re-reads the members through getCount/getItem.
 */
public class MemberAdapter extends BaseAdapter {

    public interface DeleteListener {
        void onMembersChanged();
    }

    private final Context context;
    private final DeleteListener deleteListener;
    private final PlaceholderImageLoader imageLoader;
    private ArrayList<UserDetails> members;

    public MemberAdapter(Context context, ArrayList<UserDetails> members, DeleteListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;
        // This is a copy: the caller's list is unaffected by removals here.
        this.members = new ArrayList<>(members);
        imageLoader = new PlaceholderImageLoader(context);
    }

    public void setMembers(ArrayList<UserDetails> members) {
        this.members = new ArrayList<>(members);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which change after every removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.member_adapter_item, parent, false);
        final UserDetails member = members.get(position);
        ((TextView) view.findViewById(R.id.member_name)).setText(member.name);
        imageLoader.load(member.getProfilePicUrl(), member.name, (ImageView) view.findViewById(R.id.member_avatar));
        // The click listener is set again on every bind, so a recycled row removes the member it
        // now shows, captured in member.
        view.findViewById(R.id.member_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList.remove(Object) drops only the first element equal to member.
                members.remove(member);
                notifyDataSetChanged();
                // This is called after the list has already shrunk, so the listener reads the
                // updated members.
                deleteListener.onMembersChanged();
            }
        });
        return view;
    }
}
