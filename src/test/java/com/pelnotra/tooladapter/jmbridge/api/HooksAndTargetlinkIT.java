/*
 * Integration tests on the bridge and MATLAB connection that OnStandinHost shares per class. The
 * first checks that pre and post M-function hooks run around each of feval, fevalWithResult and
 * fevalWithResults, and that they stop once removed. The second checks that switchTargetlink runs
 * a dspacerc.m from the given root or common folder, sets the dSPACE environment variables and
 * PATH, and reports a missing file by name.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.controller.TargetlinkSwitchException;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class HooksAndTargetlinkIT extends OnStandinHost {

    @Test
    public void callsMFunctionHooks() throws Exception {
        File dir = tempDir();
        // Each M file appends ' name:arg' to the base variable trace. Only jmb_work returns its
        // argument, so the result assertions below see the work function's output while trace
        // records the hook order.
        for (String name : new String[]{"jmb_before", "jmb_work", "jmb_after"}) {
            write(new File(dir, name + ".m"), "function " + (name.equals("jmb_work") ? "x = " : "") + name + "(x)\n"
                    + "assignin('base', 'trace', [evalin('base', 'trace') ' " + name + ":' x]);\n");
        }
        matlab.addPaths(dir.getPath());
        bridge.setPreMFunctionHookFor("jmb_work", "jmb_before");
        bridge.setPostMFunctionHookFor("jmb_work", "jmb_after");
        // trace must exist before the first call, because every function reads it through evalin.
        matlab.setVariableString("trace", "");
        matlab.feval("jmb_work", "a");
        assertEquals("b", matlab.fevalWithResult("jmb_work", "b").getRawResult());
        assertEquals("c", matlab.fevalWithResults("jmb_work", 1, "c").getOutputArgAt(0).getValue());
        // The three calls with a, b and c give nine entries in the order before, work, after for
        // each call, and each entry begins with a space.
        assertEquals(" jmb_before:a jmb_work:a jmb_after:a jmb_before:b jmb_work:b jmb_after:b"
                + " jmb_before:c jmb_work:c jmb_after:c", matlab.getVariableString("trace"));

        bridge.removePreMFunctionHookOf("jmb_work");
        bridge.removePostMFunctionHookOf("jmb_work");
        // After both hooks are removed, a fresh trace must hold only the work function's own
        // entry.
        matlab.setVariableString("trace", "");
        matlab.feval("jmb_work", "d");
        assertEquals(" jmb_work:d", matlab.getVariableString("trace"));
    }

    @Test
    public void switchesTargetlink() throws Exception {
        // The code forms Windows paths; on this machine each of them names one file or folder.
        File dir = tempDir();
        String root = dir + "/tl";
        // The folder holds the dspacerc.m that sets tl_trace, and it must end up on the MATLAB
        // path. The empty file on the next line carries the exact backslash name that the
        // missing-file message below quotes.
        File local = new File(root + "\\Matlab\\Local");
        write(new File(local, "dspacerc.m"), "tl_trace = getenv('TL_ROOT');\n");
        write(new File(root + "\\Matlab\\Local\\dspacerc.m"), "");
        bridge.switchTargetlink(root);
        assertEquals(root, matlab.getVariableString("tl_trace"));
        assertEquals(root + "\\Config", matlab.getEnvironmentVariable("DSPACE_CONFIG"));
        assertEquals(root + "\\Demos", matlab.getEnvironmentVariable("DSPACE_DEMO_ROOT"));
        assertEquals(root, matlab.getEnvironmentVariable("DSPACE_ROOT"));
        // The two TargetLink binary folders must come first in PATH: Common\Bin, then Exe.
        assertTrue(matlab.getEnvironmentVariable("PATH").startsWith(root + "\\Common\\Bin;" + root + "\\Exe;"));
        assertTrue(matlab.getPath().contains(local.getPath()));

        String common = dir + "/common";
        // The trailing backslash lets dspacerc.m be appended directly, giving the same file name
        // style as under root.
        String integrationFiles = common + "\\MATLAB Integration Base\\Integration Files\\";
        write(new File(integrationFiles, "dspacerc.m"), "tl_trace = 'common';\n");
        write(new File(integrationFiles + "dspacerc.m"), "");
        bridge.switchTargetlink(root, common);
        // tl_trace now reads 'common', so the dspacerc.m in the common integration folder ran
        // instead of the one under root.
        assertEquals("common", matlab.getVariableString("tl_trace"));

        try {
            // This root has no dspacerc.m, so the switch fails before changing anything, and the
            // message names the full expected file path.
            bridge.switchTargetlink(dir + "/none");
            fail("switched");
        } catch (TargetlinkSwitchException e) {
            assertEquals("TargetLink could not be found. Missing file " + dir + "/none\\Matlab\\Local\\dspacerc.m", e.getMessage());
        }
    }
}
