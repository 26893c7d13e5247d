/*
 * Handles the bottom navigation bar: import asks for the storage permission, update starts a
 * config update check on a new thread, and theme opens a dialog of colour swatches whose tapped
 * row goes to ThemeSelectListener. Every tap counts as handled.
 */
package app.vpn.config;

import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misaki.readyvpn.R;

import net.alrolin.openvpn.OpenVPNClient;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final OpenVPNClient client;

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.nav_import) {
            // The file picker opens once FilePickerPermissionListener gets the permission.
            client.requestPermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
        } else if (itemId == R.id.nav_update) {
            new Thread(new UpdateChecker(client)).start();
        } else if (itemId == R.id.nav_theme) {
            // Rows of {swatch colour, theme style}, in the order of client.themeDialogIds.
            final ListView list = new ListView(client);
            // Each row pairs the colour shown as the swatch with the style that row stands for.
            list.setAdapter(new OpenVPNClient.ColorAdapter(client, new int[][]{
                    {R.color.theme_color, R.style.AppThemeColor},
                    {R.color.theme_blue, R.style.AppThemeBlue},
                    {R.color.theme_green, R.style.AppThemeGreen},
                    {R.color.theme_red, R.style.AppThemeRed}}));
            list.setOnItemClickListener(new ThemeSelectListener(client));
            // The dialog style is read from the "theme_dialog" preference and falls back to
            // AppTheme_Dialog when none is saved.
            final AlertDialog.Builder builder = new AlertDialog.Builder(client, client.defaultPrefs
                    .getInt("theme_dialog", R.style.AppTheme_Dialog));
            builder.setTitle(R.string.choose_theme);
            builder.setView(list);
            builder.show();
        }
        // Returning true marks the tapped item as selected, for unknown ids as well.
        return true;
    }

    public BottomNavListener(OpenVPNClient client) {
        this.client = client;
    }
}
