/*
 * Unit tests of JMBridge that need no running MATLAB. They cover how correctMatlabPath and
 * isMatlabExe find the executable, the checks startMatlab makes before launching, the start
 * timeout, and the errors raised when nothing is connected.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.controller.MatlabConnectionException;
import com.pelnotra.tooladapter.jmbridge.controller.MatlabStartException;
import com.pelnotra.tooladapter.jmbridge.controller.TargetlinkSwitchException;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.*;

public class JMBridgeTest {

    @Test
    public void findsMatlabExe() throws Exception {
        File root = OnStandinHost.tempDir();
        File exe = OnStandinHost.write(new File(root, "bin/win64/MATLAB.exe"), "");
        File other = OnStandinHost.write(new File(root, "readme.txt"), "");
        // The root folder, the executable itself and a plain file in root all resolve to
        // bin/win64/MATLAB.exe as an absolute path. A folder without it comes back unchanged, and
        // null stays null.
        assertEquals(exe.getAbsolutePath(), JMBridge.correctMatlabPath(root.getPath()));
        assertEquals(exe.getAbsolutePath(), JMBridge.correctMatlabPath(exe.getPath()));
        assertEquals(exe.getAbsolutePath(), JMBridge.correctMatlabPath(other.getPath()));
        File empty = OnStandinHost.tempDir();
        assertEquals(empty.getPath(), JMBridge.correctMatlabPath(empty.getPath()));
        assertNull(JMBridge.correctMatlabPath(null));

        // The name match ignores case. A folder, even one named MATLAB.exe, is not accepted.
        assertTrue(JMBridge.isMatlabExe(OnStandinHost.write(new File(empty, "matlab.EXE"), "")));
        assertFalse(JMBridge.isMatlabExe(new File(root, "bin/win64")));
        new File(root, "MATLAB.exe").mkdir();
        assertFalse(JMBridge.isMatlabExe(new File(root, "MATLAB.exe")));
    }

    @Test
    public void refusesToStartMatlab() throws Exception {
        File root = OnStandinHost.ROOT;
        int port = OnStandinHost.freePort();
        // Holding a port with a ServerSocket makes startMatlab refuse it. The connection port is
        // the one passed in, and the notification port is one below it. For example, with port
        // 50001 the notification port is 50000.
        try (ServerSocket taken = new ServerSocket(port)) {
            assertRefused("port [" + port + "] is not available (for MATLAB connection)", "stubs", root.getPath(), port);
        }
        try (ServerSocket taken = new ServerSocket(port - 1)) {
            assertRefused("port [" + (port - 1) + "] is not available (for MATLAB connection notification)", "stubs", root.getPath(), port);
        }
        // Paths are resolved against ROOT: a missing MATLAB.exe, src, which is a folder, a
        // JMBridge folder that does not exist, and pom.xml, which is a file, each give their own
        // message.
        assertRefused("does not exist", "no/such/MATLAB.exe", root.getPath(), port);
        assertRefused("is not a file", "src", root.getPath(), port);
        assertRefused("JMBridge directory", "stubs", new File(root, "no-such-dir").getPath(), port);
        assertRefused("is not a directory", "stubs", new File(root, "pom.xml").getPath(), port);
    }

    @Test
    public void stopsWaitingForALauncherThatNeverAnswers() throws Exception {
        File dir = OnStandinHost.tempDir();
        // The launcher script sleeps for 60 s and never reports back to the bridge.
        OnStandinHost.write(new File(dir, "MATLAB.exe"), "#!/bin/sh\nexec sleep 60\n").setExecutable(true);
        JMBridge bridge = new JMBridge(dir.getPath(), OnStandinHost.ROOT.getPath(), OnStandinHost.freePort(), 2000);
        // startMatlab must give up on its timeout well before the sleep ends, within 10 s, and
        // afterwards no MATLAB counts as running.
        long start = System.currentTimeMillis();
        try {
            bridge.startMatlab();
            fail("started");
        } catch (MatlabStartException e) {
            assertEquals("MATLAB start took longer than timeout threshold given as 1000 ms.", e.getMessage());
        }
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertFalse(bridge.matlabIsRunning());
    }

    @Test
    public void refusesWorkWithoutMatlab() throws Exception {
        // Nothing is started. getMatlab still returns an object, but its calls fail, and switching
        // TargetLink or connecting fails with messages of their own.
        JMBridge bridge = new JMBridge("stubs", ".", OnStandinHost.freePort(), 60000);
        try {
            bridge.getMatlab().fevalWithResult("upper", "a");
            fail("called");
        } catch (MatlabException e) {
            assertEquals("JMBridge is not connected to MATLAB.", e.getMessage());
        }
        try {
            bridge.switchTargetlink("C:\\dSPACE");
            fail("switched");
        } catch (TargetlinkSwitchException e) {
            assertEquals("No running MATLAB with connected JMBridge was found.", e.getMessage());
        }
        try {
            bridge.connectToMatlab();
            fail("connected");
        } catch (MatlabConnectionException e) {
            assertTrue(e.getMessage().startsWith("Could not connect to JMBridge Server. Could not connect."));
        }
    }

    /**
     * Expects startMatlab to throw a MatlabStartException whose message contains reason. The
     * message is passed as the assertion text so a mismatch shows it.
     */
    private static void assertRefused(String reason, String matlabPath, String jmbridgePath, int port) {
        try {
            new JMBridge(new File(OnStandinHost.ROOT, matlabPath).getPath(), jmbridgePath, port, 60000).startMatlab();
            fail("started");
        } catch (MatlabStartException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
