package b.b.b.b;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import app.vpn.config.ServerSpinnerAdapter;

/**
 * Spinner helpers of the main screen, and the shared store update component (a_5).
 */
public final class a_2 {
    public static b.b.b.c.a.a.d a_5;

    /**
     * Selects the item with this name; nothing happens when there is none or it is already
     * selected (the spinner's listener may call back here).
     */
    public static void A(Spinner spinner, String name) {
        final SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || name == null)
            return;
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (name.equals(adapter.getItem(i))) {
                if (spinner.getSelectedItemPosition() != i)
                    spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Fills the spinner with these items. A spinner already holding the same items keeps its
     * adapter, since a new one resets the selection and reports it again to the listener.
     */
    public static void B(Context context, Spinner spinner, String[] items) {
        final SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter != null && adapter.getCount() == items.length) {
            int i = 0;
            while (i < items.length && items[i].equals(adapter.getItem(i)))
                ++i;
            if (i == items.length)
                return;
        }
        spinner.setAdapter(new ServerSpinnerAdapter(context, items, spinner));
    }

    /**
     * The selected item's name, or null when nothing is selected.
     */
    public static String k(Spinner spinner) {
        return (String) spinner.getSelectedItem();
    }
}
