/*
 * Integration tests of the Simulink facade on the shared host. At class start the models are
 * written as M functions that return a cell of block, parameter and value rows, mark themselves as
 * library or model, and pass a compile request to simulink_compile when called with four
 * arguments. The tests open, change, save, simulate and close these systems, and each one closes
 * what it opened so the next finds nothing open.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.api.model.simulink.SimulinkSystem;
import com.pelnotra.tooladapter.jmbridge.api.model.simulink.SimulinkSystem.MatlabSystemType;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;

public class SimulinkIT extends OnStandinHost {

    private static Simulink simulink;
    private static File dir;

    @BeforeClass
    public static void writeModelFiles() throws Exception {
        simulink = bridge.getSimulink();
        dir = tempDir();
        // Only jmb_lib declares itself a library. The other two are models.
        for (String name : new String[]{"jmb_model", "jmb_saved", "jmb_lib"}) {
            write(new File(dir, name + ".m"), "function params = " + name + "(varargin)\nparams = {\n"
                    + "    '', 'BlockDiagramType', '" + (name.equals("jmb_lib") ? "library" : "model") + "'\n"
                    + "    'Gain', 'Gain', '2'\n};\nif nargin == 4, simulink_compile(mfilename, varargin{4}); end\n");
        }
        matlab.addPaths(dir.getPath());
    }

    @Test
    public void listsOpenSystems() throws Exception {
        // With nothing open these queries answer null, not an empty list.
        assertNull(simulink.getOpenModels());
        assertNull(simulink.getOpenLibraries());
        assertNull(simulink.getCurrentSystem());
        simulink.openSystem("jmb_lib");
        simulink.openSystem("jmb_model");
        assertTrue(simulink.systemIsOpen("jmb_model"));
        // The library is listed only among libraries. The model's path is its M file, and toString
        // puts a type tag before the name: [LIB] for a library, [GCS] for the current system.
        List<SimulinkSystem> models = simulink.getOpenModels();
        assertEquals(1, models.size());
        assertEquals("jmb_model", models.get(0).getName());
        assertEquals(new File(dir, "jmb_model.m").getPath(), models.get(0).getPath());
        assertEquals(MatlabSystemType.MOD, models.get(0).getType());
        assertEquals("[LIB] jmb_lib", simulink.getOpenLibraries().get(0).toString());
        assertEquals("[GCS] jmb_model", simulink.getCurrentSystem().toString());

        // Closing with 0 drops unsaved changes, so the later checks see both systems closed.
        simulink.closeSystem("jmb_lib", 0);
        simulink.closeSystem("jmb_model", 0);
        assertFalse(simulink.systemIsOpen("jmb_model"));
        assertNull(simulink.getOpenLibraries());
    }

    @Test
    public void savesSystems() throws Exception {
        simulink.openSystem("jmb_saved");
        simulink.setParamString("jmb_saved/Gain", "Gain", "3");
        // Setting a parameter marks the system dirty, and saveSystem clears the mark.
        assertTrue(simulink.isDirtyflagOfSystemSet("jmb_saved"));
        simulink.saveSystem("jmb_saved");
        assertFalse(simulink.isDirtyflagOfSystemSet("jmb_saved"));
        simulink.setParamString("jmb_saved", "Description", "it's new");
        // Closing with 0 discards the new Description, so reopening shows the saved Gain of 3 but
        // no Description at all.
        simulink.closeSystem("jmb_saved", 0);

        simulink.openSystem("jmb_saved");
        assertEquals("3", simulink.getParamString("jmb_saved/Gain", "Gain"));
        try {
            simulink.getParam("jmb_saved", "Description");
            fail("closed without saving, yet saved");
        } catch (MatlabException e) {
            assertTrue(e.getMessage().contains("has no parameter named 'Description'"));
        }
        simulink.setParamString("jmb_saved", "Description", "it's new");
        // Closing with 1 saves first, so the Description survives the reopen.
        simulink.closeSystem("jmb_saved", 1);
        simulink.openSystem("jmb_saved");
        assertEquals("it's new", simulink.getParamString("jmb_saved", "Description"));

        // saveSystemAs writes jmb_copy.m, and the open system now goes by the new name, so
        // jmb_saved no longer counts as open.
        simulink.saveSystemAs("jmb_saved", "jmb_copy");
        assertTrue(new File(dir, "jmb_copy.m").isFile());
        assertFalse(simulink.systemIsOpen("jmb_saved"));
        simulink.closeSystem("jmb_copy", 0);
        simulink.openSystem("jmb_copy");
        assertEquals("3", simulink.getParamString("jmb_copy/Gain", "Gain"));
        simulink.closeSystem("jmb_copy", 0);
    }

    @Test
    public void setsParameters() throws Exception {
        simulink.openSystem("jmb_model");
        try {
            // getParam returns the stored value as is, here the string "2". A double set with
            // setParamDouble reads back exactly.
            assertEquals("2", simulink.getParam("jmb_model/Gain", "Gain"));
            simulink.setParamDouble("jmb_model/Gain", "Gain", 4.56789);
            assertEquals(4.56789, simulink.getParamDouble("jmb_model/Gain", "Gain"), 0);
            simulink.setParamString("jmb_model", "StopTime", "10");
            assertEquals("10", simulink.getParamString("jmb_model", "StopTime"));
            // writeBlockparamDuringSim also changes the block when no simulation is running.
            simulink.writeBlockparamDuringSim("jmb_model/Gain", "Gain", "5");
            assertEquals("5", simulink.getParamString("jmb_model/Gain", "Gain"));
            try {
                simulink.setParamString("jmb_model/None", "Gain", "1");
                fail("set on a missing block");
            } catch (MatlabException e) {
                assertTrue(e.getMessage().contains("There is no block 'jmb_model/None'"));
            }
        } finally {
            simulink.closeSystem("jmb_model", 0);
        }
    }

    @Test
    public void simulates() throws Exception {
        simulink.openSystem("jmb_model");
        try {
            // isUpdateable is true for the open model and false for a name that is not open.
            assertTrue(simulink.isUpdateable("jmb_model"));
            assertFalse(simulink.isUpdateable("jmb_none"));
            assertTrue(simulink.isSimulationStopped("jmb_model"));
            simulink.startSimulation("jmb_model");
            assertTrue(simulink.isSimulationRunning("jmb_model"));
            try {
                // A second start is refused while the first run is still going.
                simulink.startSimulation("jmb_model");
                fail("started twice");
            } catch (MatlabException e) {
                assertTrue(e.getMessage().contains("Cannot start the simulation of 'jmb_model' while it is running"));
            }
            // writeVariableDuringSimulation sets gain_value in the base workspace without stopping
            // the run.
            simulink.writeVariableDuringSimulation("jmb_model", "gain_value", "8");
            assertTrue(simulink.isSimulationRunning("jmb_model"));
            assertEquals(8, matlab.getVariableDouble("gain_value"), 0);
            simulink.pauseSimulation("jmb_model");
            assertEquals("paused", simulink.getSimulationStatus("jmb_model"));
            // While paused, the simulation time stays where it is: after a 20 ms sleep it is
            // unchanged.
            double time = simulink.getSimulationTime("jmb_model");
            assertTrue(time > 0);
            Thread.sleep(20);
            assertEquals(time, simulink.getSimulationTime("jmb_model"), 0);
            simulink.writeVariableDuringSimulation("jmb_model", "gain_value", "9");
            assertTrue(simulink.isSimulationPaused("jmb_model"));
            assertEquals(9, matlab.getVariableDouble("gain_value"), 0);
            simulink.continueSimulation("jmb_model");
            // After continuing and updating, the time has moved beyond the paused value.
            simulink.updateSimulation("jmb_model");
            assertTrue(simulink.getSimulationTime("jmb_model") > time);
            // "gcs" stands for the current system, which is jmb_model here. Stopping resets the
            // time to 0.
            simulink.stopSimulation("gcs");
            assertTrue(simulink.isSimulationStopped("jmb_model"));
            assertEquals(0, simulink.getSimulationTime("jmb_model"), 0);

            // Compile mode can be switched on and off, and isInCompileMode follows each switch.
            simulink.setIntoCompileMode("jmb_model", true);
            assertTrue(simulink.isInCompileMode("jmb_model"));
            simulink.setIntoCompileMode("jmb_model", false);
            assertFalse(simulink.isInCompileMode("jmb_model"));
        } finally {
            simulink.closeSystem("jmb_model", 0);
        }
    }

    @Test
    public void answersEmptyNamesWithFalse() throws Exception {
        // Blank, empty or null names give false from each query rather than an exception.
        assertFalse(simulink.systemIsOpen(" "));
        assertFalse(simulink.isInCompileMode(""));
        assertFalse(simulink.isDirtyflagOfSystemSet(null));
        assertFalse(simulink.isUpdateable(""));
        assertFalse(simulink.isSimulationPaused(""));
        assertFalse(simulink.isSimulationRunning(" "));
        assertFalse(simulink.isSimulationStopped(null));
    }
}
