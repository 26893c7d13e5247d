/*
 * Launches the app once under Robolectric through VpnHost and prints a text snapshot of the main
 * screen. describe builds the printout from the toolbar labels, the status line, the entry names
 * of the groups and buttons now shown, and each visible spinner's items; text and spinner are its
 * helpers.
 */
package net.alrolin.openvpn;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.misaki.readyvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric as the host does (see README), optionally imports the .ovpn
 * file named by -Dovpn first, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        final VpnHost host = new VpnHost();
        final OpenVPNClient client = host.launch(new Intent()).get();
        final String file = System.getProperty("ovpn");
        // Without -Dovpn nothing is imported before the printout.
        if (file != null)
            host.importFile(client, new File(file));
        System.out.println(describe(client));
    }

    public static String describe(OpenVPNClient client) {
        final StringBuilder out = new StringBuilder("toolbar: ")
                .append(text(client, R.id.menu_app)).append(" | ").append(text(client, R.id.version_config))
                .append(" | ").append(text(client, R.id.version_bottom))
                .append("\nstatus: ").append(client.statusText.getVisibility() == View.VISIBLE
                        ? client.statusText.getText() : "(hidden)")
                .append("\nshown:");
        final int[] ids = {R.id.layout_welcome, R.id.profile_group, R.id.proxy_group, R.id.server_group,
                R.id.username_group, R.id.password_group, R.id.cr_group, R.id.bytes_group, R.id.connect,
                R.id.disconnect};
        for (int id : ids) {
            // isShown is false when any ancestor is hidden, so a group inside a hidden parent is
            // left out of the list.
            if (client.findViewById(id).isShown())
                out.append(' ').append(client.getResources().getResourceEntryName(id));
        }
        spinner(out, "profile", client.profileSpinner);
        spinner(out, "proxy", client.proxySpinner);
        spinner(out, "server", client.serverSpinner);
        return out.toString();
    }

    private static String text(OpenVPNClient client, int id) {
        // Every id passed here must name a TextView, or the cast throws.
        return ((TextView) client.findViewById(id)).getText().toString();
    }

    private static void spinner(StringBuilder out, String name, Spinner spinner) {
        // A spinner that has no adapter yet, or is not on screen, adds no line at all.
        if (spinner.getAdapter() == null || !spinner.isShown())
            return;
        out.append('\n').append(name).append(':');
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The selected item is wrapped in brackets, so items a, b and c with b selected print
            // as "profile: a [b] c".
            out.append(i == spinner.getSelectedItemPosition() ? " [" : " ")
                    .append(spinner.getAdapter().getItem(i))
                    .append(i == spinner.getSelectedItemPosition() ? "]" : "");
        }
    }
}
