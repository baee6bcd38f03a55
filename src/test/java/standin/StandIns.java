package standin;

import java.util.Properties;

/**
 * One dash-cam and one server stand-in for the whole test JVM: their ports are fixed. Each
 * Robolectric sandbox loads its own copy of this class, so the running pair is kept in the system
 * properties as a plain AutoCloseable, and a new sandbox closes the old pair before binding; a
 * sandbox whose pair another one closed starts a fresh pair when next asked.
 */
public final class StandIns {
    private static final String KEY = "standin.running";
    private static DashCam dashCam;
    private static MakerServer server;
    /** What this copy put into the system properties; another sandbox may have closed it since. */
    private static AutoCloseable mine;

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
        Properties properties = System.getProperties();
        if (dashCam != null && properties.get(KEY) == mine) {
            return;
        }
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
        mine = () -> {
            startedServer.stop();
            startedCam.stop();
        };
        properties.put(KEY, mine);
    }
}
