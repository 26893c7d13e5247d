package a.b.c;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for the AndroidX ActionBarDrawerToggle, under the name the code knows: the toolbar's
 * navigation button opens and closes the drawer, and its icon follows the drawer.
 */
public class c_2 implements DrawerLayout.DrawerListener {
    public final Delegate a;
    public final DrawerLayout b;
    public final a.b.e.a.d c;
    public final int d;
    public final int e;
    public boolean f;

    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription,
               int closeDescription) {
        this.a = new Delegate(toolbar);
        this.b = drawerLayout;
        this.c = new a.b.e.a.d(activity);
        this.d = openDescription;
        this.e = closeDescription;
        toolbar.setNavigationOnClickListener(view -> {
            final View drawer = drawerLayout.d(Gravity.START);
            if (drawer != null && drawerLayout.m(drawer))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
        });
    }

    /**
     * Sets the icon's position: 0 closed, 1 open.
     */
    public void e(float position) {
        c.setProgress(position);
    }

    @Override
    public void onDrawerOpened(View drawer) {
        e(1.0f);
        a.a(c, e);
    }

    @Override
    public void onDrawerClosed(View drawer) {
        e(0.0f);
        a.a(c, d);
    }

    public static final class Delegate {
        public final Toolbar toolbar;

        public Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /**
         * Whether the navigation icon shows.
         */
        public boolean b() {
            return toolbar.getNavigationIcon() != null;
        }

        public void a(Drawable icon, int descriptionId) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(descriptionId);
        }
    }
}
