/*
 * Item click handler for the theme list. It stores the clicked row id as shared_theme and the
 * matching themeDialogIds entry as theme_dialog, then relaunches OpenVPNClient in a fresh task
 * without animation so that the activity is rebuilt.
 */
package app.vpn.config;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.alrolin.openvpn.OpenVPNClient;

public final class ThemeSelectListener implements AdapterView.OnItemClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The long row id j is narrowed to int; position i indexes themeDialogIds, so that array
        // needs one entry for each list row.
        client.prefsEditor.putInt("shared_theme", (int) j).apply();
        client.prefsEditor.putInt("theme_dialog", client.themeDialogIds[i]).apply();
        // CLEAR_TASK with NEW_TASK removes the current task's activities before the new instance
        // starts.
        Intent launchIntent = new Intent(client, OpenVPNClient.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        client.startActivity(launchIntent);
        // Zero for both animations suppresses the transition for the relaunch.
        client.overridePendingTransition(0, 0);
    }

    public ThemeSelectListener(OpenVPNClient client) {
        this.client = client;
    }
}
