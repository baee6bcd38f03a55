package standin;

import java.util.Properties;

/**
 * One dash-cam and one server stand-in for the whole test JVM: their ports are fixed. Each
 * Robolectric sandbox loads its own copy of this class, so the running pair is kept in the system
 * properties as a plain AutoCloseable, and a new sandbox closes the old pair before binding.
 */
public final class StandIns {
    private static final String KEY = "standin.running";
    private static DashCam dashCam;
    private static MakerServer server;

    private StandIns() {
    }

    public static synchronized DashCam dashCam() {
        start();
        return dashCam;
    }

    public static synchronized MakerServer server() {
        start();
        return server;
    }

    private static void start() {
        if (dashCam != null) {
            return;
        }
        Properties properties = System.getProperties();
        Object running = properties.get(KEY);
        try {
            if (running instanceof AutoCloseable) {
                ((AutoCloseable) running).close();
            }
            dashCam = new DashCam(DashCam.Kind.ENCRYPTED);
            dashCam.start();
            server = MakerServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final DashCam startedCam = dashCam;
        final MakerServer startedServer = server;
        properties.put(KEY, (AutoCloseable) () -> {
            startedServer.stop();
            startedCam.stop();
        });
    }
}
