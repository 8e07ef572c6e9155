/*
 * Takes one bridge of its own through its whole life. It starts MATLAB and connects, checks which
 * address the server answers on, disconnects while MATLAB keeps running, reconnects to a new
 * Matlab object that still sees the earlier workspace, and closes.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import org.junit.Test;

import java.net.ConnectException;
import java.net.Socket;

import static org.junit.Assert.*;

public class JMBridgeIT {

    @Test
    public void startsConnectsReconnectsAndCloses() throws Exception {
        JMBridge bridge = OnStandinHost.newBridge();
        assertFalse(bridge.matlabIsRunning());
        assertFalse(bridge.matlabConnectionIsAlive());
        try {
            Matlab matlab = bridge.startMatlabAndConnect();
            assertTrue(bridge.matlabIsRunning());
            assertTrue(bridge.matlabConnectionIsAlive());
            matlab.setVariableDouble("kept", 7);
            // the server answers on this machine's own address alone
            try (Socket other = new Socket("127.0.0.2", OnStandinHost.port)) {
                fail("reached on another address");
            } catch (ConnectException expected) {
            }

            bridge.disconnectFromMatlab();
            assertFalse(bridge.matlabConnectionIsAlive());
            assertTrue(bridge.matlabIsRunning());
            Matlab again = bridge.connectToMatlab();
            // The reconnect hands back a new facade object, yet the value kept in the workspace is
            // still there, so the same MATLAB session carried on.
            assertNotSame(matlab, again);
            assertEquals(7, again.getVariableDouble("kept"), 0);
        } finally {
            // Closing in finally keeps the MATLAB process from outliving a failed assertion.
            bridge.closeMatlab();
        }
        assertFalse(bridge.matlabIsRunning());
        assertFalse(bridge.matlabConnectionIsAlive());
    }
}
