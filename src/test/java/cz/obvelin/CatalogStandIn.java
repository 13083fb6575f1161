package cz.obvelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.obvelin.io.DataLoader;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/CatalogServer.java on the port that the cz.obvelin.api setting names (once a JVM),
 * and waits for the app's background loads on the main looper.
 */
final class CatalogStandIn {

    static void start() throws Exception {
        int port = URI.create(DataLoader.APIURL).getPort();
        if (listening(port))
            return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/CatalogServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/catalog-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !listening(port); i++)
            Thread.sleep(50);
        assertTrue("stand-in did not start", listening(port));
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
