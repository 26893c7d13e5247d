/*
 * Keeps a spinner's contents and selection in step with names without needless change: select and
 * fill return early when nothing would change, so the spinner does not fire its selection listener
 * again.
 */
package app.vpn.config;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner helpers of the main screen.
 */
public final class SpinnerHelper {
    /**
     * Selects the item with this name; nothing happens when there is none or it is already
     * selected (the spinner's listener may call back here).
     */
    public static void select(Spinner spinner, String name) {
        final SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || name == null)
            return;
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Items are compared with equals against the name, so the adapter is expected to hold
            // strings.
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
    public static void fill(Context context, Spinner spinner, String[] items) {
        final SpinnerAdapter adapter = spinner.getAdapter();
        // Example: items {"A","B"} against an adapter holding A and B return at once; against A
        // and C the loop stops at 1 and a new adapter is built.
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
    public static String selectedName(Spinner spinner) {
        // The cast assumes the adapter holds strings, as fill provides.
        return (String) spinner.getSelectedItem();
    }
}
