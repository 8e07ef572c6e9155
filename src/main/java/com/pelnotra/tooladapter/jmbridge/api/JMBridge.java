/*
 * Launches a local MATLAB process, connects to it over an RMI client, and hands out one shared
 * Matlab facade, plus a Simulink facade built on it, for running M code in that session. The
 * constructor fixes the executable path, both ports and the start timeout. startMatlab checks
 * ports and paths, then runs a MatlabStartTask on a single-thread executor with a timeout.
 * connectToMatlab then builds a fresh client, and getMatlab lazily wraps it together with the two
 * hook maps. matlabProcess and matlabRmiClient hold the session state; TargetLink switching and
 * version queries need a live connection first.
 */
package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.MStruct;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MatlabResult;
import com.pelnotra.tooladapter.jmbridge.controller.MatlabConnectionException;
import com.pelnotra.tooladapter.jmbridge.controller.MatlabStartException;
import com.pelnotra.tooladapter.jmbridge.controller.MatlabStartTask;
import com.pelnotra.tooladapter.jmbridge.controller.TargetlinkSwitchException;
import com.pelnotra.tooladapter.jmbridge.net.client.MatlabRmiClient;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabRmiException;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JMBridge {

    /**
     * Configuration
     **/
    public static final int JMBX_SERVER_DEFAULT_PORT = 55555;

    /**
     * Appended to a TargetLink root directory; the backslash separators assume Windows paths.
     */
    public static final String TARGETLINK_DSPACERC_3_1_PATH = "\\Matlab\\Local\\";
  /**
   * Appended to the dSPACE directory found under a common program files folder, for the 3.2
   * layout.
   */
  public static final String TARGETLINK_DSPACERC_3_2_PATH = "\\MATLAB Integration Base\\Integration Files\\";
    /**
     * Checked for on disk, and evaluated in MATLAB as a command once ".m" is stripped.
     */
    public static final String DSPACE_RC = "dspacerc.m";

    private final String matlabExe;
    private String jmbridgePath;
    private int jmbXServerPort;
    /**
     * Always one below the server port, so both ports must be free before a start.
     */
    private int jmbXStartupListenerPort;
    /**
     * Half of the constructor's timeout, e.g. 60000 becomes 30000 ms; a non-positive timeout gives
     * 0, which makes future.get time out at once unless the task has already finished.
     */
    private int matlabStartTimeout;

    /**
     * MATLAB/Simulink process related stuff
     **/
    private Process matlabProcess;
    /**
     * Null until connectToMatlab; set back to null by disconnectFromMatlab and by
     * matlabConnectionIsAlive once the link is down.
     */
    private MatlabRmiClient matlabRmiClient;

    /**
     * Hash of pre hook functions. Key is the name of the M function.
     */
    private HashMap<String, String> preMFunctionHook;
    /**
     * Both maps are handed by reference to the Matlab built in getMatlab, so later set/remove
     * calls also change the hooks of an existing Matlab.
     */
    private HashMap<String, String> postMFunctionHook;

    /**
     * Both facades are built lazily and cleared when connectToMatlab creates a new client.
     */
    private Matlab matlab;
    private Simulink simulink;

    /**
     * Example: port 55555 with timeout 60000 gives a listener port of 55554 and a start timeout of
     * 30000 ms.
     */
    public JMBridge(String matlabPath, String jmbridgePath, int jmbXServerPort, int timeout) {
        this.matlabExe = correctMatlabPath(matlabPath);
        this.jmbridgePath = jmbridgePath;

        this.jmbXServerPort = jmbXServerPort;
        this.jmbXStartupListenerPort = this.jmbXServerPort - 1;
        this.matlabStartTimeout = (timeout > 0) ? timeout / 2 : 0;

        this.matlabProcess = null;
        this.matlabRmiClient = null;

        this.preMFunctionHook = new HashMap<String, String>();
        this.postMFunctionHook = new HashMap<String, String>();
    }

    /**
     * If the path names a file, its parent directory becomes the base; candidates are tried in
     * order and the first regular file named MATLAB.exe wins, returned as an absolute path.
     * Example: a base holding bin/win64/MATLAB.exe resolves there, even if the input pointed at
     * another MATLAB.exe in that base. A null or unmatched path comes back unchanged.
     */
    public static String correctMatlabPath(String path) {
        String[] candidates = {
                "bin/win32/MATLAB.exe",
                "bin/win64/MATLAB.exe",
                "win32/MATLAB.exe",
                "win64/MATLAB.exe",
                "MATLAB.exe",
                ""
        };
        if (path != null) {
            String basepath = path;
            File fpath = new File(path);
            if (fpath.isFile()) {
                basepath = fpath.getParent();
            }
            for (String candidate : candidates) {
                File fullpath = new File(basepath, candidate);
                if (isMatlabExe(fullpath)) {
                    if (!fullpath.equals(fpath)) {
                        System.out.println("Provided MATLAB path was changed from [" + path + "] into ["
                                + fullpath.getAbsolutePath() + "].");
                    }
                    return fullpath.getAbsolutePath();
                }
            }
        }
        return path;
    }

    /**
     * Only the existence of a regular file and its case-insensitive name are checked, not its
     * content.
     */
    public static boolean isMatlabExe(File matlabExe) {
        return matlabExe.isFile()
                && matlabExe.getName().equalsIgnoreCase("MATLAB.exe");
    }

    /**
     * Probes by binding a ServerSocket. The socket is closed before returning, so the port is free
     * again for the MATLAB side. If the bind fails, serverSocket stays null and the close error is
     * swallowed.
     */
    private static boolean portIsAvailable(int port) {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                serverSocket.close();
            } catch (Exception ex) {
                /*ignore*/
            }
        }
    }

    /**
     * Starts MATLAB, unless it is already running or connected.
     *
     * @throws MatlabStartException
     */
    public void startMatlab() throws MatlabStartException {
        // Makes repeated calls harmless; matlabIsRunning also reaps a process that has already
        // exited.
        if (matlabIsRunning() || matlabConnectionIsAlive()) {
            return;
        }

        // Both ports are checked before any file checks or launch, so a busy port fails fast with
        // its own message.
        if (!portIsAvailable(this.jmbXServerPort)) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The port [%s] is not available (for MATLAB connection).", this.jmbXServerPort));
        }

        if (!portIsAvailable(this.jmbXStartupListenerPort)) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The port [%s] is not available (for MATLAB connection notification).", this.jmbXStartupListenerPort));
        }

        if (!new File(this.matlabExe).exists()) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The MATLAB executable [%s] does not exist.", this.matlabExe));
        }

        if (!new File(this.matlabExe).isFile()) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The path given as MATLAB executable [%s] is not a file.", this.matlabExe));
        }

        if (!new File(this.jmbridgePath).exists()) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The JMBridge directory [%s] does not exist.", this.jmbridgePath));
        }

        if (!new File(this.jmbridgePath).isDirectory()) {
            throw new MatlabStartException(
                    String.format("Could not start MATLAB. The path given as JMBridge directory [%s] is not a directory.", this.jmbridgePath));
        }

        MatlabStartTask matlabStartTask = new MatlabStartTask(this.matlabExe, this.jmbXServerPort, this.jmbXStartupListenerPort, this.jmbridgePath);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Process> future = executor.submit(matlabStartTask);

        try {
            // Blocks for at most matlabStartTimeout ms and keeps the Process the task returns.
            this.matlabProcess = future.get(this.matlabStartTimeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException te) {
            // The task's cleanup runs before the exception leaves, on timeout as well as on any
            // other failure below.
            matlabStartTask.cleanUpAfterStartException();
            throw new MatlabStartException("MATLAB start took longer than timeout threshold given as " + this.matlabStartTimeout + " ms.");
        } catch (Exception e) {
            matlabStartTask.cleanUpAfterStartException();
            // Covers ExecutionException from the task and interruption; only the message is kept,
            // not the cause.
            throw new MatlabStartException("MATLAB start failed. Exeption message was: " + e.getMessage());
        } finally {
            // Reached on every path. Only the worker thread is stopped; the MATLAB process stays
            // referenced for matlabIsRunning and closeMatlab.
            executor.shutdownNow();
        }
    }

    /**
     * Starting is a no-op when MATLAB already runs or is connected, and connecting reuses a live
     * link.
     */
    public Matlab startMatlabAndConnect() throws MatlabStartException, MatlabConnectionException {
        this.startMatlab();
        this.connectToMatlab();
        return getMatlab();
    }

    /**
     * exitValue throws while the process still runs, so an exception means running. A normal
     * return means it ended, and killMatlabProcessAndWait clears the field so later calls answer
     * false at once.
     */
    public boolean matlabIsRunning() {
        if (this.matlabProcess == null) {
            return false;
        } else {
            try {
                this.matlabProcess.exitValue();
            } catch (Throwable t) {
                return true; //Exception thrown, running
            }
            killMatlabProcessAndWait();
            return false;
        }
    }

    /**
     * A new client is only made when no live connection exists; otherwise the cached Matlab is
     * returned as is.
     */
    public Matlab connectToMatlab() throws MatlabConnectionException {
        if (!matlabConnectionIsAlive()) {
            this.matlabRmiClient = new MatlabRmiClient();
            // a Matlab and Simulink made for an earlier client are not handed out again
            this.matlab = null;
            this.simulink = null;
            try {
                this.matlabRmiClient.connect(this.jmbXServerPort);
            } catch (MatlabRmiException e) {
                throw new MatlabConnectionException("Could not connect. " + e.getMessage(), e);
            }
        }
        return getMatlab();
    }

    /**
     * If the root holds the 3.1 dspacerc.m, the common path stays null and the 3.1 layout is used.
     * Otherwise CommonProgramFiles, then CommonProgramFiles(x86), are searched. If neither has it,
     * the 3.1 path is used and the switch fails on the missing file.
     */
    public void switchTargetlink(String targetlinkRootPath) throws TargetlinkSwitchException {
        String targetlinkCommonPath = null;
        if (!isDspacercDirectory(targetlinkRootPath + TARGETLINK_DSPACERC_3_1_PATH)) {
            targetlinkCommonPath = findDspaceCommonDir("CommonProgramFiles");
            if (targetlinkCommonPath == null) {
                targetlinkCommonPath = findDspaceCommonDir("CommonProgramFiles(x86)");
            }
        }
        switchTargetlink(targetlinkRootPath, targetlinkCommonPath, targetlinkCommonPath != null);
    }

  /**
   * For TargetLink 3.2 and above.
   */
  private String findDspaceCommonDir(String envVar) {
    // Example: C:\Program Files\Common Files is accepted when C:\Program Files\Common
    // Files\dSPACE\MATLAB Integration Base\Integration Files\dspacerc.m exists, and C:\Program
    // Files\Common Files\dSPACE is returned; an unset variable gives null.
    String path = System.getenv(envVar);
    if (path != null) {
      path = isDspacercDirectory(path + "\\" + "dSPACE" + TARGETLINK_DSPACERC_3_2_PATH)
          ? path + "\\" + "dSPACE"
          : null;
    }
    return path;
  }

    private boolean isDspacercDirectory(String path) {
        if (path == null) {
            return false;
        }
        return new File(path, DSPACE_RC).exists();
    }

  /**
   * Switch Targetlink to running Matlab.
   */
  @Deprecated
  public void switchTargetlink(String targetlinkRootPath, String targetlinkCommonPath) throws TargetlinkSwitchException {
    // Passes true, so any non-null common path selects the 3.2 layout without probing the root.
    switchTargetlink(targetlinkRootPath, targetlinkCommonPath, true);
  }

  /**
   * Switch Targetlink to running Matlab.
   */
  private void switchTargetlink(String targetlinkRootPath, String targetlinkCommonPath, boolean useCommonPath) throws TargetlinkSwitchException {
    if (!matlabConnectionIsAlive()) {
      throw new TargetlinkSwitchException("No running MATLAB with connected JMBridge was found.");
    } else {
      // Check if TargetLink exists. Use the common path (version 3.2) if requested, otherwise the root path (version 3.1)
      String tlFilePath = null;
      // Example 3.2: common C:\X\dSPACE gives C:\X\dSPACE\MATLAB Integration Base\Integration
      // Files\dspacerc.m; otherwise root\Matlab\Local\dspacerc.m.
      if (useCommonPath && targetlinkCommonPath != null) {
        // version 3.2
        tlFilePath = targetlinkCommonPath + TARGETLINK_DSPACERC_3_2_PATH + DSPACE_RC; // TL 3.2 and higher have common files in CommonProgramFiles dir
      } else {
        // version 3.1
        tlFilePath = targetlinkRootPath + TARGETLINK_DSPACERC_3_1_PATH + DSPACE_RC;
      }
      if (!new File(tlFilePath).exists()) { // path for TargetLink is not valid
        throw new TargetlinkSwitchException("TargetLink could not be found. Missing file " + tlFilePath);
      } else { // path for TargetLink seems to be valid
        try {
          // Setup is skipped when MATLAB already sees dspacerc.m as a file (exist code 2) and
          // which resolves to this same file, compared case-insensitively after turning forward
          // slashes into backslashes.
          if (getMatlab().exist(DSPACE_RC) != 2 || !getMatlab().which("dspacerc").equalsIgnoreCase(tlFilePath.replace("/", "\\"))) {
            // specify the path, where the TargetLink initialization are
            getMatlab().setEnvironmentVariable("DSPACE_CONFIG", targetlinkRootPath + "\\Config");
            getMatlab().setEnvironmentVariable("DSPACE_DEMO_ROOT", targetlinkRootPath + "\\Demos");
            getMatlab().setEnvironmentVariable("DSPACE_ROOT", targetlinkRootPath);
            getMatlab().setEnvironmentVariable("TL_ROOT", targetlinkRootPath);

            String sysPath = getMatlab().getEnvironmentVariable("PATH");
            // Four TargetLink binary directories are put before MATLAB's current PATH, joined with
            // Windows semicolons.
            String newPath = targetlinkRootPath + "\\Common\\Bin;" +
                    targetlinkRootPath + "\\Exe;" +
                    targetlinkRootPath + "\\DSDD\\Bin;" +
                    targetlinkRootPath + "\\MATLAB\\TL\\Bin;" + sysPath;
            getMatlab().setEnvironmentVariable("PATH", newPath);

            // add to path first the directory for version 3.1
            getMatlab().addPaths(targetlinkRootPath + "\\Matlab\\Local");
            // The 3.1 Local directory is always added; the common directory only in the 3.2 case.
            if (useCommonPath && targetlinkCommonPath != null) {
              // and add to path also a direcotry for version 3.2
              getMatlab().addPaths(targetlinkCommonPath + TARGETLINK_DSPACERC_3_2_PATH);
            }

            // initialize Targetlink
            getMatlab().eval(DSPACE_RC.replace(".m", ""));
          }
        } catch (MatlabException e) {
          // Any MATLAB failure during the setup steps is reported as a switch failure, with the
          // cause kept.
          throw new TargetlinkSwitchException("Error during TargetLink switch.", e);
        }
      }
    }
  }

    /**
     * Get TargetLink version from Matlab session.
     *
     * @return String with TargetLink version
     */
    public String getRunningTargetlinkVersion() throws MatlabException {
        // ver('tl') yields a struct; no output or an empty struct means TargetLink is not loaded,
        // reported as "(none)".
        MatlabResult result = getMatlab().evalWithResult("ver('tl')");
        MStruct struct = (MStruct) (result.getOutputArgAt(0));
        if (struct == null || struct.getSize() == 0) {
            return "(none)";
        }
        return struct.getMStructFieldByName("Version").getValue().getValueAsString();
    }

    public String getRunningMatlabVersion() throws MatlabException {
        // Same lookup as for TargetLink, on MATLAB's own ver entry.
        MatlabResult result = getMatlab().evalWithResult("ver('matlab')");
        MStruct struct = (MStruct) (result.getOutputArgAt(0));
        if (struct == null || struct.getSize() == 0) {
            return "(none)";
        }
        return struct.getMStructFieldByName("Version").getValue().getValueAsString();
    }

    /**
     * Only the link is dropped; MATLAB keeps running, and the cached Matlab keeps the old client
     * until the next connectToMatlab.
     */
    public void disconnectFromMatlab() {
        if (this.matlabRmiClient != null) {
            this.matlabRmiClient.disconnect();
            this.matlabRmiClient = null;
        }
    }

    /**
     * With a live link, MATLAB is asked to exit and the launched process is awaited; that wait
     * returns at once if MATLAB was not started here. Without a link, the launched process is
     * destroyed.
     */
    public void closeMatlab() throws MatlabException {
        if (matlabConnectionIsAlive()) {
            matlabRmiClient.exit();
            waitForMatlabProcessEnd();
        } else {
            killMatlabProcessAndWait();
        }
    }

    /**
     * Waits without a time limit for the launched process to end.
     */
    private void waitForMatlabProcessEnd() {
        if (this.matlabProcess != null) {
            try {
                this.matlabProcess.waitFor();
            } catch (InterruptedException e) {
                // The process may still be running: it stays referenced, and the interrupt is kept.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
            this.matlabProcess = null;
        }
    }

    /**
     * destroy only requests termination; the wait makes sure the process is gone before the field
     * is cleared.
     */
    private void killMatlabProcessAndWait() {
        if (this.matlabProcess != null) {
            this.matlabProcess.destroy();
            waitForMatlabProcessEnd();
        }
    }

    /**
     * Has a side effect: a dead client is dropped, so later calls build a fresh one.
     */
    public boolean matlabConnectionIsAlive() {
        if (this.matlabRmiClient != null && this.matlabRmiClient.isConnected()) {
            return true;
        } else {
            this.matlabRmiClient = null;
            return false;
        }
    }

    /**
     * Replaces any earlier hook for the same M function.
     */
    public void setPreMFunctionHookFor(String mFunction, String mHookFunction) {
        this.preMFunctionHook.put(mFunction, mHookFunction);
    }

    public void removePreMFunctionHookOf(String mFunction) {
        this.preMFunctionHook.remove(mFunction);
    }

    public void setPostMFunctionHookFor(String mFunction, String mHookFunction) {
        this.postMFunctionHook.put(mFunction, mHookFunction);
    }

    public void removePostMFunctionHookOf(String mFunction) {
        this.postMFunctionHook.remove(mFunction);
    }

    /**
     * Get Matlab. If <code>null</code> then new Matlab is created and returned
     */
  public Matlab getMatlab() {
    // Binds the client present at first call; connectToMatlab clears this cache so a new client
    // gets a new Matlab.
    if (matlab == null) {
      matlab = new Matlab(matlabRmiClient, preMFunctionHook, postMFunctionHook);
    }
    return matlab;
  }

  /**
   * Get Simulink. If <code>null</code> then new Simulink is created and returned
   */
  public Simulink getSimulink() {
    if (simulink == null) {
      // Shares the single Matlab instance, so it uses the same client and hooks.
      simulink = new Simulink(getMatlab());
    }
    return simulink;
  }
}
