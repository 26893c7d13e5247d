/*
 * Handles a delete-profile dialog: on the positive button it removes the named profile from the
 * store, clears the current selection and marks the store dirty, then saves the store and
 * refreshes the client's profile list.
 */
package app.vpn.config;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class ProfileDeleteListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final ProfileStore profiles;
    public final String profileName;

    public ProfileDeleteListener(OpenVPNClient ovpnClient, ProfileStore profileStore, String str) {
        this.client = ovpnClient;
        this.profiles = profileStore;
        this.profileName = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        OpenVPNClient ovpnClient = this.client;
        ProfileStore profileStore = this.profiles;
        // Only the positive button removes the profile
        if (i == DialogInterface.BUTTON_POSITIVE && profileStore != null) {
            // Predefined profiles are kept, yet the store is still saved and the list refreshed.
            if (!profileStore.isPredefined(profileName)) {
                profileStore.proxies.remove(profileName);
                profileStore.setCurrent(null);
                profileStore.dirty = true;
            }
            profileStore.save();
            ovpnClient.refreshProfileList(false);
        }
    }
}
