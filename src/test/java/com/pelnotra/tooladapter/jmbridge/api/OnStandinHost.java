package com.pelnotra.tooladapter.jmbridge.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Base of the tests that run JMBridge against the stand-in MATLAB host (stubs/MATLAB.exe, which
 * starts GNU Octave): one host per test class, closed after it.
 */
public abstract class OnStandinHost {

    static final File ROOT = new File("").getAbsoluteFile();

    protected static JMBridge bridge;
    protected static Matlab matlab;
    /** The server port of the bridge that newBridge made last. */
    static int port;

    @BeforeClass
    public static void startHost() throws Exception {
        bridge = newBridge();
        matlab = bridge.startMatlabAndConnect();
    }

    @AfterClass
    public static void closeHost() throws Exception {
        bridge.closeMatlab();
    }

    static JMBridge newBridge() throws IOException {
        port = freePort();
        return new JMBridge(new File(ROOT, "stubs").getPath(), ROOT.getPath(), port, 120000);
    }

    /** A server port whose startup listener port, one below it, is free too. */
    static int freePort() throws IOException {
        while (true) {
            try (ServerSocket server = new ServerSocket(0); ServerSocket listener = new ServerSocket(server.getLocalPort() - 1)) {
                return server.getLocalPort();
            } catch (IOException taken) {
                // try another pair
            }
        }
    }

    static File tempDir() throws IOException {
        return Files.createTempDirectory("jmbridge").toFile();
    }

    static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }
}
