package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the AndroidX NestedScrollView: a framework ScrollView.
 */
public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls to the top or the bottom (View.FOCUS_UP or View.FOCUS_DOWN).
     */
    public boolean q(int direction) {
        return fullScroll(direction);
    }
}
