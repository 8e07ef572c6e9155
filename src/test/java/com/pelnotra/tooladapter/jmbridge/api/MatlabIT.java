/*
 * Integration tests of the Matlab facade on the host shared by OnStandinHost. They cover eval and
 * feval with one or several results, typed variables, the M and Java paths, files, the working
 * folder, environment variables and version queries. All tests share one workspace, so each uses
 * its own variable names and restores the working folder or path it changed.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.MStruct;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MatlabResult;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.*;

public class MatlabIT extends OnStandinHost {

    @Test
    public void evaluates() throws Exception {
        // Raw results keep their Java shape: a number comes back as double[], a char row as
        // String, and a logical as boolean[].
        assertArrayEquals(new double[]{3}, (double[]) matlab.evalWithResult("1 + 2").getRawResult(), 0);
        assertEquals("ab", matlab.evalWithResult("['a' 'b']").getRawResult());
        assertArrayEquals(new boolean[]{true}, (boolean[]) matlab.evalWithResult("1 < 2").getRawResult());
        // size(ones(2, 3)) with two outputs gives 2 and 3, so output 1 is 3 and renders as "3.0".
        MatlabResult sizes = matlab.evalWithResults("size(ones(2, 3))", 2);
        assertEquals("3.0", sizes.getOutputArgAt(1).getValueAsString());
        // A 1x2 struct array comes back as one element per struct. Index 1 is the second struct,
        // whose name is 'b'.
        MStruct second = (MStruct) matlab.evalWithResult("struct('name', {'a', 'b'}, 'n', {1, 2})").getOutputArgAt(1);
        assertEquals("b", second.getMStructFieldByName("name").getValue().getValue());
        matlab.eval("evaluated = 4;");
        assertEquals(4, matlab.getVariableDouble("evaluated"), 0);
        try {
            // Both the error identifier and the message must appear in the MatlabException text.
            matlab.eval("error('jmbridge:test', 'broken')");
            fail("no error");
        } catch (MatlabException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MATLAB error: 'jmbridge:test' with message: 'broken'"));
        }
    }

    @Test
    public void givesEachOfSeveralCallersItsOwnResult() throws Exception {
        // Twenty calls run on four threads, and each future must get back its own num2str result.
        // This shows replies are not mixed up between concurrent callers.
        ExecutorService callers = Executors.newFixedThreadPool(4);
        try {
            List<Future<Object>> results = new ArrayList<Future<Object>>();
            for (int i = 0; i < 20; i++) {
                final String value = Integer.toString(i);
                results.add(callers.submit(() -> matlab.evalWithResult("num2str(" + value + ")").getRawResult()));
            }
            for (int i = 0; i < 20; i++) {
                assertEquals(Integer.toString(i), results.get(i).get());
            }
        } finally {
            callers.shutdown();
        }
    }

    @Test
    public void callsFunctions() throws Exception {
        // The quote inside "it's" checks that string arguments reach MATLAB unchanged.
        assertEquals("IT'S", matlab.fevalWithResult("upper", "it's").getRawResult());
        MatlabResult parts = matlab.fevalWithResults("fileparts", 2, "/a/b.txt");
        assertEquals("b", parts.getOutputArgAt(1).getValueAsString());
        // feval with no result still runs the call. assignin writes into the base workspace, where
        // getVariableDouble reads it.
        matlab.feval("assignin", "base", "assigned", 2.5);
        assertEquals(2.5, matlab.getVariableDouble("assigned"), 0);
    }

    @Test
    public void setsAndGetsVariables() throws Exception {
        matlab.setVariableString("s", "text");
        assertEquals("text", matlab.getVariableString("s"));
        matlab.setVariableDouble("d", 2.5);
        assertEquals(2.5, matlab.getVariableDouble("d"), 0);
        matlab.setVariableBoolean("b", true);
        assertTrue(matlab.getVariableBoolean("b"));
        // setVariable takes an M expression rather than a string value, so "[1 2]" becomes a
        // double array.
        matlab.setVariable("v", "[1 2]");
        assertArrayEquals(new double[]{1, 2}, (double[]) matlab.getVariable("v"), 0);
    }

    @Test
    public void changesThePath() throws Exception {
        File dir = tempDir();
        File sub = new File(dir, "sub");
        sub.mkdir();
        // addPaths adds only the folder itself, so sub is checked only after
        // addPathsWithSubFolders.
        matlab.addPaths(dir.getPath());
        assertTrue(matlab.getPath().contains(dir.getPath()));
        matlab.removePaths(dir.getPath());
        assertFalse(matlab.getPath().contains(dir.getPath()));
        matlab.addPathsWithSubFolders(dir.getPath());
        assertTrue(matlab.getPath().contains(sub.getPath()));
    }

    @Test
    public void addsJarsToTheJavaPath() throws Exception {
        File jar = new File(tempDir(), "probe.jar");
        // The entry name follows from the class name, with dots turned into slashes and .class
        // appended. The compiled test class is copied into a jar that holds only this entry.
        String entry = JavaPathProbe.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Files.readAllBytes(Paths.get(JavaPathProbe.class.getResource("/" + entry).toURI())));
        }
        // Once the jar is on the static path, M code can create the class, and its toString gives
        // "probe". The dynamic path is then checked through javaclasspath('-dynamic').
        matlab.addAdditionalJarsToStaticPath(jar.getPath());
        assertEquals("probe", matlab.evalWithResult(
                "char(javaMethod('toString', javaObject('" + JavaPathProbe.class.getName() + "')))").getRawResult());
        matlab.addAdditionalJarsToDynamicPath(jar.getPath());
        assertTrue(matlab.evalWithResult("javaclasspath('-dynamic')").toString().contains(jar.getPath()));
    }

    @Test
    public void worksWithFilesAndEnvironment() throws Exception {
        File dir = tempDir();
        write(new File(dir, "jmb_script.m"), "ran_script = 1;\n");
        write(new File(dir, "other/jmb_other.m"), "ran_other = 2;\n");
        String previous = matlab.getWorkingDirectory();
        // changeDirectory returns the folder that was current before the change, and the finally
        // block uses it to go back.
        assertEquals(previous, matlab.changeDirectory(dir.getPath()));
        try {
            assertEquals(dir.getPath(), matlab.getWorkingDirectory());
            // exist answers 2 for an M file found from the current folder and 0 for an unknown
            // name.
            assertEquals(2, matlab.exist("jmb_script"));
            assertEquals(0, matlab.exist("jmb_missing"));
            assertEquals(new File(dir, "jmb_script.m").getPath(), matlab.which("jmb_script"));
            // A bare file name is resolved against the working folder. A full path runs a script
            // whose folder is not on the path.
            matlab.executeMFile("jmb_script.m");
            matlab.executeMFile(new File(dir, "other/jmb_other.m").getPath());
            // getVariableDouble evaluates its argument, so the sum of the two script variables, 1
            // + 2, gives 3.
            assertEquals(3, matlab.getVariableDouble("ran_script + ran_other"), 0);

            matlab.setEnvironmentVariable("JMB_VAR", "it's set");
            assertEquals("it's set", matlab.getEnvironmentVariable("JMB_VAR"));

            // The .mat file is saved in the working folder, so loadMatFile finds it by its bare
            // name, and open with the full path loads it too.
            matlab.eval("saved = 5; save('saved.mat', 'saved', '-v7'); clear saved");
            matlab.loadMatFile("saved.mat");
            assertEquals(5, matlab.getVariableDouble("saved"), 0);
            matlab.eval("clear saved");
            matlab.open(new File(dir, "saved.mat").getPath());
            assertEquals(5, matlab.getVariableDouble("saved"), 0);

            // Adding a folder to the path must not change the working folder.
            matlab.addPaths(new File(dir, "other").getPath());
            assertEquals(dir.getPath(), matlab.getWorkingDirectory());
        } finally {
            matlab.changeDirectory(previous);
        }
    }

    @Test
    public void readsVersions() throws Exception {
        // On this host getVersion gives OCTAVE_VERSION and the release is empty. The bridge
        // reports "(none)" for both versions, and ver yields no struct fields.
        assertEquals(matlab.evalWithResult("OCTAVE_VERSION").getRawResult(), matlab.getVersion());
        assertEquals("", matlab.getReleaseVersion());
        assertEquals("(none)", bridge.getRunningMatlabVersion());
        assertEquals("(none)", bridge.getRunningTargetlinkVersion());
        assertNull(matlab.getVer().getFields());

        File dir = tempDir();
        // This ver.m shadows the built-in ver once its folder is on the path. Called with a name,
        // it keeps the entry matching 'matlab' or 'tl', which gives 9.1 and 4.2 here.
        write(new File(dir, "ver.m"), "function v = ver(name)\n"
                + "v = struct('Name', {'MATLAB', 'TargetLink'}, 'Version', {'9.1', '4.2'}, 'Release', {'(R2016b)', ''});\n"
                + "if nargin, v = v(strcmpi(name, {'matlab', 'tl'})); end\n");
        matlab.addPaths(dir.getPath());
        try {
            assertEquals("9.1", bridge.getRunningMatlabVersion());
            assertEquals("4.2", bridge.getRunningTargetlinkVersion());
            assertEquals("(R2016b)", matlab.getVer().getMStructFieldByName("Release").getValue().getValue());
        } finally {
            // Removing the folder in finally keeps later ver calls from reaching the shadowing
            // file.
            matlab.removePaths(dir.getPath());
        }
    }
}
