package app.vpn.config;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import net.alrolin.openvpn.OpenVPNClient;

public final class UpdateInstallListener implements InstallStateUpdatedListener {
    public final OpenVPNClient client;

    @Override
    public final void onStateUpdate(InstallState installState) {
        OpenVPNClient client = this.client;
        // Only install status 11 raises the prompt; every other status is ignored.
        if (installState.installStatus() == 11) {
            a.b.c.k.a_2 builder = new a.b.c.k.a_2(client);
            builder.a_5.d = "New update app avalible";
            builder.a_5.f = "You confirm to update app install button";
            builder.a_5.i = "Cancel";
            // Cancel gets no listener; Install hands off to InstallClickListener.
            builder.a_5.j = null;
            InstallClickListener listener = new InstallClickListener(client);
            builder.a_5.g = "Install";
            builder.a_5.h = listener;
            builder.g();
        }
    }

    public UpdateInstallListener(OpenVPNClient client) {
        this.client = client;
    }
}
