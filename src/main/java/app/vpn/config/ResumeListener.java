package app.vpn.config;

import com.google.android.play.core.install.InstallState;

import net.alrolin.openvpn.OpenVPNClient;

public final class ResumeListener implements b.b.b.c.a.g.c {
    public final OpenVPNClient client;

    @Override
    public final void a(Object result) {
        // Install status 11: an update already downloaded raises the same Install prompt.
        if (((b.b.b.c.a.a.a_2) result).c() == 11)
            client.installStateListener.a(new InstallState(11));
    }

    public ResumeListener(OpenVPNClient client) {
        this.client = client;
    }
}
