/*
 * Checks that the type string given to SimulinkSystem.createMatlabSystem picks the system type,
 * that line feeds in the name become spaces, and that a blank name or an unknown type string such
 * as "block" yields null.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.simulink;

import org.junit.Test;

import static org.junit.Assert.*;

public class SimulinkSystemTest {

    @Test
    public void createsSystemsByType() {
        SimulinkSystem gcs = SimulinkSystem.createMatlabSystem("gcs", "top\nsub", "/m/top.slx", "p=1");
        assertEquals(SimulinkSystem.MatlabSystemType.GCS, gcs.getType());
        assertEquals("top sub", gcs.getName());
        assertEquals("/m/top.slx", gcs.getPath());
        assertEquals("p=1", gcs.getModelParameter());
        assertNull(SimulinkSystem.createMatlabSystem("gcs", " ", "/m/top.slx", null));

        // A blank model parameter is stored as null, and toString puts the type's bracketed tag in
        // front of the name.
        SimulinkSystem lib = SimulinkSystem.createMatlabSystem("library", "lib", "/m/lib.slx", " ");
        assertEquals("[LIB] lib", lib.toString());
        assertNull(lib.getModelParameter());
        assertEquals(SimulinkSystem.MatlabSystemType.MOD, SimulinkSystem.createMatlabSystem("model", "m", null, null).getType());
        assertNull(SimulinkSystem.createMatlabSystem("block", "b", null, null));
    }
}
