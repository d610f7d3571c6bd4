/*
 * Shows a one-entry list holding a built-in "for you" item and routes taps on its rows.
 * onCreateView inflates the layout and wires the ListView's click listener, then onActivityCreated
 * fills menuItems and binds a new ToolbarMenuAdapter that reads that same list. A tap on the
 * built-in id opens RecentMentionsCompatActivity directly. Any other item needs a network
 * connection and opens in WebAppActivity, with a URL made by filling the session's user and
 * organization ids into the item's action.
 */
package com.synomex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.WebAppActivity;
import com.synomex.models.ToolbarItem;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.pakguardresident.R;

import java.util.ArrayList;

public class FavoriteListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "FavoriteListFragment";
    private ArrayList<ToolbarItem> menuItems = new ArrayList<>();
    private ListView listView;
    private ToolbarMenuAdapter adapter;

    /**
     * Id of the built-in entry; onItemClick compares an item's id with it through equals to choose
     * the local activity over the web path.
     */
    public static String ID_RECENT_MENTIONS = "1234567890";

    /**
     * The fragment is handed to FragmentLauncher with TAG and the container id before it is
     * returned, so the caller gets an instance that has already been launched.
     */
    public static FavoriteListFragment newInstance(Context callingActivity, boolean addToBackStack) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        FragmentLauncher.launch(TAG, R.id.container, fragment, callingActivity, addToBackStack);
        return fragment;
    }

    /**
     * Returns "" when the action is empty, there is no session, or the user or organization id is
     * empty. Otherwise it returns the prefix from AppUtils.getUrl plus the action with
     * placeholders filled in: "/u/:userID/o/:organizationID" with user "42" and org "7" becomes
     * "/u/42/o/7", and String.replace fills every occurrence.
     */
    private String buildUrl(String menuAction) {
        String url = "";
        UserSession sessionInfo = UserSession.getInstance();

        if (TextUtils.isEmpty(menuAction) || sessionInfo == null) {
            return url;
        }

        if (TextUtils.isEmpty(sessionInfo.getUserId()) || TextUtils.isEmpty(sessionInfo.getOrgId())) {
            return url;
        }
        return AppUtils.getUrl(11) + menuAction.replace(":userID", sessionInfo.getUserId()).replace(":organizationID", sessionInfo.getOrgId());
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.favouriteList);
        // The list must already be inflated here, since onItemClick reads the adapter that
        // populateList sets later.
        listView.setOnItemClickListener(this);
    }

    private void addForYouItem() {
        ToolbarItem item = new ToolbarItem();
        item.setId(ID_RECENT_MENTIONS);
        item.setName(getResources().getString(R.string.action_for_you));
        item.setDescription(getResources().getString(R.string.action_for_you));
        // A non-zero icon resource makes the adapter draw this drawable instead of loading an
        // image from the item's URL.
        item.setIconResId(R.drawable.ic_menu_for_you);

        menuItems.add(item);

    }

    private void populateList() {
        // Clearing first stops repeated calls from adding the built-in item twice, since the
        // retained instance keeps menuItems while its view can be rebuilt.
        menuItems.clear();
        addForYouItem();

        if (!menuItems.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            // The adapter keeps a reference to menuItems itself, so it reads the fragment's list
            // rather than a separate one.
            adapter = new ToolbarMenuAdapter(getActivity(), menuItems);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    public void setToolbarTitle() {
        ((CommonActivity) getActivity()).setTitle(getResources().getString(R.string.toolbarMenu_frgament_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already set when populateList uses it.
        populateList();
        setToolbarTitle();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps menuItems across configuration changes, which is why
        // populateList clears it before refilling.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//inflate the appropriate layout
        View view = inflater.inflate(R.layout.favorite_list_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is used directly as the index into the adapter's list.
        ToolbarItem item = (ToolbarItem) adapter.getItem(i);
        Logger.d(TAG + ", onItemClick(), " + (item == null ? "toolbarmenu object is null" : item.getDescription()));

        try {
            // The built-in check comes before the network check, so this entry opens even when
            // offline.
            if (item.getId().equals(ID_RECENT_MENTIONS)) {
                startActivity(new Intent(getActivity(), RecentMentionsCompatActivity.class));
                return;
            }

            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), R.string.network_connection_unavailable);
                return;
            }
            // buildUrl can return "", and that value goes to WebAppActivity unchanged.
            String url = buildUrl(item.getAction());

            WebAppActivity.start(getActivity(), url, item.getType(), AppUtils.toDisplayText(item.getName()));
        } catch (Exception e) {
            // Any exception while handling the tap is printed and swallowed, so the tap simply has
            // no further effect.
            e.printStackTrace();
        }

    }

    /**
     * Serves rows straight from the list passed to its constructor; getItemId returns the position
     * itself.
     */
    public class ToolbarMenuAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ToolbarItem> items;
        private com.synomex.images.PlaceholderImageLoader imageLoader;

        public ToolbarMenuAdapter(Context context, ArrayList<ToolbarItem> items) {
            this.context = context;
            this.items = items;
            imageLoader = new com.synomex.images.PlaceholderImageLoader(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder stored as the tag. A
            // recycled row reuses the cached holder, so findViewById and the typeface setup run
            // once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mentions_list_item, viewGroup, false);

                //init profile pic
                holder.profilePic = (ImageView) convertView.findViewById(R.id.profile_pic);
                holder.profilePic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                //init profile name
                holder.profileName = (TextView) convertView.findViewById(R.id.profile_name);
                holder.profileName.setTypeface(FontUtils.getTypeface(context));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ToolbarItem item = (ToolbarItem) getItem(i);
            //set profile name
            String profileName = (TextUtils.isEmpty(item.getName()) ? "" : AppUtils.toDisplayText(item.getName()));
            holder.profileName.setText(profileName);

            //-- set profile image: a built-in item's own icon, else the image address.
            if (item.getIconResId() != 0) {
                holder.profilePic.setImageResource(item.getIconResId());
            } else {
                imageLoader.load(item.getImageUrl(), profileName, holder.profilePic);
            }

            return convertView;
        }

        public class ViewHolder {
            ImageView profilePic;
            TextView profileName;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
