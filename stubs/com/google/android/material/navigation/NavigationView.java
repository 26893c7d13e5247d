package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the Material NavigationView: a vertical list of the items of the menu named by the
 * layout attribute app:menu, followed by the views placed in it. A click on an item calls the
 * listener with that MenuItem.
 */
public class NavigationView extends LinearLayout {
    public OnNavigationItemSelectedListener listener;

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, VERTICAL);
    }

    public NavigationView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        int menuId = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i)))
                menuId = attrs.getAttributeResourceValue(i, 0);
        }
        if (menuId == 0)
            return;
        final Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuId, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final TextView row = new TextView(context);
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(view -> {
                if (listener != null)
                    listener.onNavigationItemSelected(item);
            });
            addView(row, new LayoutParams(orientation == VERTICAL ? LayoutParams.MATCH_PARENT : 0,
                    LayoutParams.WRAP_CONTENT, orientation == VERTICAL ? 0 : 1));
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Items show no icons here, so there is nothing to tint.
     */
    public void setItemIconTintList(ColorStateList tint) {
    }
}
