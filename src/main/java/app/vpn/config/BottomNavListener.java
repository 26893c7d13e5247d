package app.vpn.config;

import android.view.MenuItem;
import android.widget.ListView;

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
            client.requestPermissionLauncher.a("android.permission.READ_EXTERNAL_STORAGE", null);
        } else if (itemId == R.id.nav_update) {
            new Thread(new UpdateChecker(client)).start();
        } else if (itemId == R.id.nav_theme) {
            // Rows of {swatch colour, theme style}, in the order of client.themeDialogIds.
            final ListView list = new ListView(client);
            list.setAdapter(new OpenVPNClient.ColorAdapter(client, new int[][]{
                    {R.color.theme_color, R.style.AppThemeColor},
                    {R.color.theme_blue, R.style.AppThemeBlue},
                    {R.color.theme_green, R.style.AppThemeGreen},
                    {R.color.theme_red, R.style.AppThemeRed}}));
            list.setOnItemClickListener(new ThemeSelectListener(client));
            final a.b.c.k.a_2 builder = new a.b.c.k.a_2(client, client.defaultPrefs
                    .getInt("theme_dialog", R.style.AppTheme_Dialog));
            builder.f(R.string.choose_theme);
            builder.a_5.o = list;
            builder.g();
        }
        return true;
    }

    public BottomNavListener(OpenVPNClient client) {
        this.client = client;
    }
}
