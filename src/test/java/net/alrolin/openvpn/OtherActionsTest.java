/*
 * Covers actions outside the connect form: the theme dialog, the back-key dialog, and the link and
 * VIP buttons. Each test drives the client launched by AppTestBase and checks the outcome through
 * the intents it starts, the saved preferences and the state of the service.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

import com.misaki.readyvpn.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Theme, back key, links and the VIP button.
 */
public class OtherActionsTest extends AppTestBase {
    @Test
    public void thePickedThemeIsSavedAndTheScreenRelaunchesInIt() {
        host.click(client, R.id.nav_theme);
        // The dialog's custom view holds the theme list as its first child, and position 2 is the
        // green theme.
        final ListView rows = (ListView) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        rows.performItemClick(rows, 2, rows.getItemIdAtPosition(2));
        assertEquals(R.style.AppTheme_Dialog_Green, client.defaultPrefs.getInt("theme_dialog", 0));
        final Intent relaunch = shadowOf(client).getNextStartedActivity();
        // the old screen's task is cleared, which takes a new task
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        final OpenVPNClient relaunched = host.launch(relaunch).get();
        final TypedValue colour = new TypedValue();
        // The relaunched screen's colorPrimary resolves to the green colour, which shows that the
        // saved theme was applied.
        relaunched.getTheme().resolveAttribute(android.R.attr.colorPrimary, colour, true);
        assertEquals(relaunched.getColor(R.color.theme_green), colour.data);
    }

    @Test
    public void backMinimizesOrExitsAndStopsTheVpn() throws Exception {
        importProfile("home", remote());
        client.onBackPressed();
        // With no connection, the negative button still closes the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(client.isFinishing());

        final ActivityController<OpenVPNClient> second = host.launch(new Intent());
        client = second.get();
        clickConnect();
        waitForStatus(R.string.connected);
        client.onBackPressed();
        // When connected, the positive button closes the screen, and once the activity is
        // destroyed the service goes inactive and reports not connected.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(client.isFinishing());
        second.destroy();
        host.waitFor(() -> !host.service.active);
        assertFalse(host.service.connected);
    }

    @Test
    public void linksAndTheVipButtonOpenTheirPages() {
        // Buttons and pages are matched by index, and each click must start an activity whose
        // intent data is that page.
        final int[] buttons = {R.id.facebook, R.id.group_line, R.id.line, R.id.messenger, R.id.speedtest, R.id.vip};
        final String[] pages = {"https://community.example/groups/vpn-users", "https://chat.example/group/invite",
                "https://chat.example/contact", "https://messenger.example/support", "https://www.speedtest.net/",
                "https://vip.example"};
        for (int i = 0; i < buttons.length; i++) {
            host.click(client, buttons[i]);
            assertEquals(pages[i], shadowOf(client).getNextStartedActivity().getDataString());
        }
    }
}
