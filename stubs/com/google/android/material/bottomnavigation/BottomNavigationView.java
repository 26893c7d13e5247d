package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

/**
 * Stand-in for the Material BottomNavigationView: the items of its app:menu in one row.
 */
public class BottomNavigationView extends NavigationView {
    public interface OnNavigationItemSelectedListener extends NavigationView.OnNavigationItemSelectedListener {
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        setNavigationItemSelectedListener(listener);
    }
}
