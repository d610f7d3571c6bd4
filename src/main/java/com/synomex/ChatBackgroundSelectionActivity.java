/*
 * Lets the user pick a chat background from image files in the chat background directory.
 * setupRecycler lists that directory's file names into a horizontal list whose adapter loads
 * thumbnails with Picasso. A tap comes back to onItemClick, which turns the name into a path,
 * shows it in the preview and marks the item selected. The choice lives in selectedPath and is
 * written to UserSession only when the Done menu item is chosen, so leaving any other way keeps
 * the old background. initViews must run before setupActionBar and setupRecycler, since they use
 * the toolbar and the list it creates.
 */
package com.synomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synomex.listeners.ContactListeners;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the class which used to set background for chat activity
 */
public class ChatBackgroundSelectionActivity extends BaseActivity implements ContactListeners.OnContactClickListener {
    private ArrayList<String> backgroundFiles;
    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    private Toolbar toolbar;
    private ImageView previewImage;
    /**
     * null stands for the default background; otherwise this holds a file path in the background
     * directory.
     */
    private String selectedPath=null;

    private void initViews()
    {
        backgroundFiles=new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        previewImage=(ImageView) findViewById(R.id.previewChatBGImage);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChatBackgroundSelectionActivity.class);
        context.startActivity(intent);
    }

    private void showPreview(String path)
    {
        try
        {
            // Stored before the view and path checks, so the choice is kept even when there is no
            // preview view.
            selectedPath =path;
            if(previewImage!=null)
            {
                if(!TextUtils.isEmpty(path))
                {
                    // decodeFile returns null for a file it cannot read, which clears the preview.
                    // A file too large for memory throws OutOfMemoryError, caught below, which
                    // leaves the previous image.
                    Bitmap bitmap=BitmapFactory.decodeFile(path);

                    previewImage.setImageBitmap(bitmap);
                }
                else
                {
                    // A null or empty path shows the built-in default image.
                    previewImage.setImageResource(R.drawable.chat_background);
                }
            }
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
            outOfMemoryError.printStackTrace();
        }
    }

    private void setupActionBar()
    {
        setSupportActionBar(toolbar);

    // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

    // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        ab.setTitle(R.string.title_chat_background);
        applyToolbarStyle(toolbar);
    }

    private void setupRecycler()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewChatBg);
        adapter = new BackgroundAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The spacing is applied only before the first item; see SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration((int) App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.margin_32dp)));
        adapter.setListener(this);
        String[] files = listBackgroundFiles();
        // A null listing leaves the list empty rather than failing.
        if (files != null) {
            backgroundFiles.addAll(Arrays.asList(files));
        }
        adapter.setItems(backgroundFiles);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns bare file names, not paths, in the order File.list gives them. Returns null when the
     * directory is null or cannot be listed, or when an exception is thrown.
     */
    private String[] listBackgroundFiles()
    {
        String list[]=null;
        try
        {
            File directory=AppUtils.getChatBackgroundDir();
            if(directory!=null)
            {
                list=directory.list();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * Any name other than 1.png becomes the directory path, the separator and the name, so "3.png"
     * maps to a file named 3.png in that directory. The preview and the highlight then follow the
     * new choice.
     */
    @Override
    public void onItemClick(View view, int position) {
        // 1.png is the default background, so it is stored as no custom path
        selectedPath =backgroundFiles.get(position).equalsIgnoreCase("1.png")?null:AppUtils.getChatBackgroundDir()+File.separator+backgroundFiles.get(position);
        showPreview(selectedPath);
        // Selecting position 0 removes every highlight, because bindItem never highlights that
        // position.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemDoubleClick(View view, int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_background_selection);
        initViews();
        setupActionBar();
        setupRecycler();
        // Starts from the saved background, or the default when there is no session or no saved
        // path.
        showPreview(userSession !=null&& userSession.getChatBackground() !=null? userSession.getChatBackground() :null);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose_mail_menu, menu);
        // The compose menu is reused: the attachment item is hidden and the send item is turned
        // into a Done action.
        menu.findItem(R.id.menu_attachment_file).setVisible(false);
        menu.findItem(R.id.menu_send).setVisible(true);
        menu.findItem(R.id.menu_send).setTitle(R.string.done);
        menu.findItem(R.id.menu_send).setIcon(R.drawable.ic_done_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
            {
                case R.id.menu_send:
                    // on done clicked
                    UserSession session=UserSession.getInstance();
                    if(session!=null)
                    {
                        // selectedPath may be null, which stores the default background through
                        // the same call.
                        session.setChatBackground(selectedPath);
                    }
                    // show message to user
                    AppUtils.showToast(App.getInstance().getApplicationContext(), R.string.msg_chat_bg_changed);
                    finish();
                    break;
            }
            return super.onOptionsItemSelected(item);
    }

    /**
     * Holds file names and the selected position. Each file's path is rebuilt from
     * AppUtils.getChatBackgroundDir at bind time, so the names must belong to that directory.
     */
    private static class BackgroundAdapter extends RecyclerView.Adapter {

        private ContactListeners.OnContactClickListener listener;
        private Context context;
        /**
         * Replaced in the constructor by the chat_bg_item_size dimension in pixels; each thumbnail
         * is resized to this square and center-cropped.
         */
        private int imageSize = 100;
        /**
         * 0 doubles as "nothing highlighted"; see bindItem.
         */
        private int selectedPosition = 0;
        private ArrayList<String> items = new ArrayList<>();


        public BackgroundAdapter(Context context) {
            this.context = context;
            imageSize = (int) App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.chat_bg_item_size);

        }

        public BackgroundViewHolder createItemView(final ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_background_list_item, null);
            return new BackgroundViewHolder(itemView);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void bindItem(final BackgroundViewHolder holder, int position) {

            File file = new File(AppUtils.getChatBackgroundDir() + File.separator + items.get(position));
            Picasso.with(context)
                    .load(file)
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .into(holder.thumbnail);

            // A row is highlighted only when it is the selected one and the selection is not 0, so
            // position 0 never shows as selected.
            holder.selectorLayout.setSelected((selectedPosition != 0 && position == selectedPosition) ? true : false);
        }

        public void setListener(ContactListeners.OnContactClickListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the names into the adapter's own list, so later changes to the caller's list are
         * not seen until setItems runs again.
         */
        public void setItems(List<String> fileNames) {
            items.clear();
            items.addAll(fileNames);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((BackgroundViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {


            protected ImageView thumbnail;
            protected LinearLayout selectorLayout;

            public BackgroundViewHolder(final View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.chatbgIV);
                selectorLayout = (LinearLayout) itemView.findViewById(R.id.chatbgSelectorLayout);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getLayoutPosition gives the row's current place in the list, which
                            // also indexes backgroundFiles because the adapter holds the same
                            // names in the same order.
                            listener.onItemClick(itemView, getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the first child gets an offset, a left gap of spacing pixels; every other item gets
     * none.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            try {
                // An exception is printed and leaves the offsets as they were.
                if (parent.getChildPosition(view) == 0)
                    outRect.left = spacing;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
