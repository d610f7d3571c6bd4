package com.synomex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.synomex.core.UserSession;
import com.synomex.utils.DrawableUtils;
import com.synomex.utils.ThemeUtils;

/**
 * Base of the AppCompat screens: gives them the session and the themed toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected UserSession userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userSession = UserSession.getInstance();
        super.onCreate(savedInstanceState);
    }

    public void applyToolbarStyle(Toolbar toolbar) {
        ThemeUtils.styleToolbar(toolbar, userSession, this);
    }

    public void setMenuItemIcon(Menu menu, int itemId, int iconRes) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) item.setIcon(DrawableUtils.getDrawable(this, iconRes));
    }

    /** Colours the status bar with the header colour. */
    public void applyThemeColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
