package com.pelnotra.tooladapter.jmbridge.api;

import org.junit.Test;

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

            bridge.disconnectFromMatlab();
            assertFalse(bridge.matlabConnectionIsAlive());
            assertTrue(bridge.matlabIsRunning());
            Matlab again = bridge.connectToMatlab();
            assertNotSame(matlab, again);
            assertEquals(7, again.getVariableDouble("kept"), 0);
        } finally {
            bridge.closeMatlab();
        }
        assertFalse(bridge.matlabIsRunning());
        assertFalse(bridge.matlabConnectionIsAlive());
    }
}
