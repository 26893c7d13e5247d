package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the AndroidX DrawerLayout: the first child is the content; a child with a
 * layout_gravity of start or end is a drawer, hidden until it is opened over the content.
 */
public class DrawerLayout extends FrameLayout {
    public List<DrawerListener> w;

    public interface DrawerListener {
        void onDrawerOpened(View drawer);

        void onDrawerClosed(View drawer);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)))
                getChildAt(i).setVisibility(GONE);
        }
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && side(gravity) != 0;
    }

    /**
     * The drawer on the given side, or null.
     */
    public View d(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawer(child) && side(((LayoutParams) child.getLayoutParams()).gravity) == side(gravity))
                return child;
        }
        return null;
    }

    /**
     * Whether the drawer is open.
     */
    public boolean m(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        setDrawerOpen(d(gravity), true);
    }

    public void closeDrawer(int gravity) {
        setDrawerOpen(d(gravity), false);
    }

    private void setDrawerOpen(View drawer, boolean open) {
        if (drawer == null || m(drawer) == open)
            return;
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (open)
            drawer.bringToFront();
        if (w != null) {
            for (DrawerListener listener : w) {
                if (open)
                    listener.onDrawerOpened(drawer);
                else
                    listener.onDrawerClosed(drawer);
            }
        }
    }
}
