package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.MArray;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MStruct;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MStructField;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MatlabResult;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.net.client.MatlabRmiClient;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import com.pelnotra.tooladapter.jmbridge.util.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface class for easy MATLAB functions access via JMBridge.
 */

public class Matlab {

    private MatlabRmiClient matlabRmiClient;

    /**
     * Hook functions by the name of the M function that they go before or after.
     */
    private Map<String, String> preMFunctionHook;
    private Map<String, String> postMFunctionHook;

    public Matlab(MatlabRmiClient matlabRmiClient) {
        super();
        this.matlabRmiClient = matlabRmiClient;
    }

    Matlab(MatlabRmiClient matlabRmiClient, Map<String, String> preMFunctionHook, Map<String, String> postMFunctionHook) {
        this(matlabRmiClient);
        this.preMFunctionHook = preMFunctionHook;
        this.postMFunctionHook = postMFunctionHook;
    }

    private void callHook(Map<String, String> hooks, String mFunction, Object... functionParams) throws MatlabException {
        String mHookFunction = hooks != null ? hooks.get(mFunction) : null;
        if (mHookFunction != null) {
            this.matlabRmiClient.feval(mHookFunction, 0, functionParams);
        }
    }

    public void open(String fileName) throws MatlabException {
        String openEvalString = StringUtils.createParametrizedEvalString("open", fileName);
        this.eval(openEvalString);
    }

    public void feval(String mFunction, Object... functionParams) throws MatlabException {
        // Fails before contacting MATLAB when there is no client or it is disconnected.
        if (matlabRmiClient == null || !matlabRmiClient.isConnected()) {
            throw new MatlabException("JMBridge is not connected to MATLAB.");
        }
        callHook(preMFunctionHook, mFunction, functionParams);
        this.matlabRmiClient.feval(mFunction, 0, functionParams);
        callHook(postMFunctionHook, mFunction, functionParams);
    }

    public MatlabResult fevalWithResults(String mFunction, int nExpectedResults, Object... functionParams) throws MatlabException {
        if (matlabRmiClient == null || !matlabRmiClient.isConnected()) {
            throw new MatlabException("JMBridge is not connected to MATLAB.");
        }
        callHook(preMFunctionHook, mFunction, functionParams);
        MatlabResult result = this.matlabRmiClient.feval(mFunction, nExpectedResults, functionParams);
        callHook(postMFunctionHook, mFunction, functionParams);
        return result;
    }

    public MatlabResult fevalWithResult(String mFunction, Object... functionParams) throws MatlabException {
        if (matlabRmiClient == null || !matlabRmiClient.isConnected()) {
            throw new MatlabException("JMBridge is not connected to MATLAB.");
        }
        // The raw result is an array of outputs; only element 0 is kept and rewrapped as a single
        // result.
        callHook(preMFunctionHook, mFunction, functionParams);
        Object singleResult = Array.get(
                this.matlabRmiClient.feval(mFunction, 1, functionParams).getRawResult(),
                0);
        callHook(postMFunctionHook, mFunction, functionParams);
        return new MatlabResult(singleResult);
    }

    /**
     * Evaluate string expression without expecting any results.
     *
     * @throws MatlabException
     */
    public void eval(String evalString) throws MatlabException {
        this.matlabRmiClient.eval(evalString, 0);
    }

    /**
     * Evaluate string expression expecting the given number of results.
     *
     * @throws MatlabException
     */
    public MatlabResult evalWithResults(String evalString, int nExpectedResults) throws MatlabException {
        return this.matlabRmiClient.eval(evalString, nExpectedResults);
    }

    public MatlabResult evalWithResult(String evalString)
            throws MatlabException {
        // Requests exactly one output and unwraps element 0 of the raw result array.
        Object singleResult = Array.get(
                this.matlabRmiClient.eval(evalString, 1).getRawResult(),
                0);
        return new MatlabResult(singleResult);
    }

    public void addJarToStaticPath(String jarFile) throws MatlabException {
        this.matlabRmiClient.addJarToStaticPath(jarFile);
    }

    public MStruct getVer() throws MatlabException {
        MatlabResult result = evalWithResult("ver");
        MArray output = result.getOutputArgs();
        for (AbstractMElement<?> oneResultElement : output) {
            if (oneResultElement instanceof MStruct) {
                MStruct currentStruct = (MStruct) oneResultElement;
                MStructField structField = currentStruct.getMStructFieldByName("Name");
                // Picks the entry whose Name is "MATLAB"; if there is none, an MStruct with null
                // content is returned.
                if ("MATLAB".equals(structField.getValue().getValue())) {
                    return currentStruct;
                }
            }
        }
        // Returned when no MATLAB entry is found in the ver output.
        return new MStruct(null);
    }

    public String getVersion() throws MatlabException {
        MatlabResult result = evalWithResult("version");
        return ((String) result.getRawResult());
    }

    public String getReleaseVersion() throws MatlabException {
        MatlabResult result = evalWithResult("version('-release')");
        return ((String) result.getRawResult());
    }

    /**
     * Add so far not on the MATLABPATH available java jars dynamically.
     */
    public void addAdditionalJarsToDynamicPath(String... jars) throws MatlabException {
        if (jars == null || jars.length == 0) return;
        this.eval(
                StringUtils.createParametrizedEvalString("javaaddpath", jars));
    }

    /**
     * Add so far not on the MATLABPATH available java jars statically.
     * <p/>
     * If one or more of those added jars already existing on the MATLABPATH, a <code>Matlab</code>-related warning may be produced.
     */
    public void addAdditionalJarsToStaticPath(String... jars) throws MatlabException {
        if (jars == null || jars.length == 0) return;
        List<String> jarsNotAddable = new ArrayList<String>();
        // Every jar is tried before failing, so one bad jar does not stop the rest from being
        // added.
        for (String jar : jars) {
            try {
                addJarToStaticPath(jar);
            } catch (Exception e) {
                // collect failed jars and report them together below
                jarsNotAddable.add(jar);
            }
        }
        if (!jarsNotAddable.isEmpty()) {
            String errorMessage = "Could not add following jars to the static class path: ";
            // Joins the failed jars with ", " and no trailing separator, e.g. "a.jar, b.jar".
            for (int i = 0; i < jarsNotAddable.size() - 1; i++) {
                errorMessage += jarsNotAddable.get(i) + ", ";
            }
            errorMessage += jarsNotAddable.get(jarsNotAddable.size() - 1);
            throw new MatlabException(errorMessage);
        }
    }

    /**
     * Add existing {@link String} paths to the MATLABPATH.
     *
     * @throws MatlabException
     */
    public void addPaths(String... paths) throws MatlabException {
        if (paths == null || paths.length == 0) return;
        String addPathEvalString = StringUtils.createParametrizedEvalString("addpath", paths);
        this.eval(addPathEvalString);
    }

    /**
     * Add existing {@link String} paths with all their subdirectories to the MATLABPATH.
     *
     * @return <code>List</code> of added <code>String</code> paths
     * @throws MatlabException
     */
    public List<String> addPathsWithSubFolders(String... paths) throws MatlabException {
        List<String> pathsToAdd = new ArrayList<String>();
        if (paths == null || paths.length == 0) return pathsToAdd;

        for (String path : paths) {
            String genPathEvalString = StringUtils.createParametrizedEvalString("genpath", path);
            MatlabResult result = evalWithResult(genPathEvalString);
            // genpath returns one ';'-separated string; e.g. "C:\a;C:\a\b;" splits into "C:\a" and
            // "C:\a\b", and split drops the trailing empty entry.
            String[] splittedPaths = result.getOutputArgAt(0).getValueAsString().split(";");
            for (String onePath : splittedPaths) {
                pathsToAdd.add(onePath);
            }
        }
        // All collected folders are added in a single addpath call, and the list is returned to
        // the caller.
        this.addPaths(pathsToAdd.toArray(new String[0]));
        return pathsToAdd;
    }

    public void removePaths(String... paths) throws MatlabException {
        if (paths == null || paths.length == 0) return;
        // One rmpath per path; the first failure stops the loop, and earlier removals stay in
        // effect.
        for (String path : paths) {
            String rmPathEvalString = StringUtils.createParametrizedEvalString("rmpath", path);
            this.eval(rmPathEvalString);
        }
    }

    public String getPath() throws MatlabException {
        MatlabResult result = evalWithResult("path");
        return ((String) result.getRawResult());
    }

    public String changeDirectory(String path) throws MatlabException {
        return ((String) fevalWithResult("cd", path).getRawResult());
    }

    public String getWorkingDirectory() throws MatlabException {
        MatlabResult result = evalWithResult("pwd");
        return ((String) result.getRawResult());
    }

    public void executeMFile(String filename) throws MatlabException {
        if (filename.endsWith(".m")) {
            // The check is case-sensitive: "init.m" becomes "init", but "init.M" is left as is.
            filename = filename.substring(0, filename.length() - 2); // cut the .m off
        }
        // A bare name is evaluated as a command and must be on the MATLAB path or in the current
        // folder; anything with a separator goes through run.
        if (filename.indexOf("\\") == -1 && filename.indexOf("/") == -1) { // decide if we have a simple file name or
            // an absolute/relative path;
            // a simple file name is evaluated directly
            this.eval(filename);
        } else {
            String fileEvalString = StringUtils.createParametrizedEvalString("run", filename);
            this.eval(fileEvalString);
        }
    }

    public int exist(String name) throws MatlabException {
        String existEvalString = StringUtils.createParametrizedEvalString("exist", name);
        MatlabResult result = this.evalWithResult(existEvalString);
        try {
            // exist returns a double array; only the first value counts, and any other result type
            // is reported as 0.
            double[] values = (double[]) result.getRawResult();
            return (int) values[0];
        } catch (ClassCastException e) {
            return 0;
        }
    }

    /**
     * Load a Matlab mat file to the Matlab workspace.
     *
     * @throws com.pelnotra.tooladapter.jmbridge.net.server.MatlabException
     */
    public void loadMatFile(String filename) throws MatlabException {
        String loadEvalString = StringUtils.createParametrizedEvalString("load", filename);
        this.eval(loadEvalString);
    }

    /**
     * Use Matlab's <em>which</em> command and returns path and file name for the given name.
     *
     * @throws MatlabException
     */
    public String which(String filename) throws MatlabException {
        String whichEvalString = StringUtils.createParametrizedEvalString("which", filename);
        MatlabResult result = this.evalWithResult(whichEvalString);
        return (String) result.getRawResult();
    }

    /**
     * Sets a system environment variable to a new value.
     *
     * @param varName the name of the system environment variable to set
     * @param value   the value to set the system environment variable to
     * @throws MatlabException
     */
    public void setEnvironmentVariable(String varName, String value) throws MatlabException {
        String setenvEvalString = StringUtils.createParametrizedEvalString("setenv", varName, value);
        this.eval(setenvEvalString);
    }

    /**
     * Retrieves the value of a system environment variable.
     *
     * @param varName the system environment variable name
     * @return value of system environment variables
     * @throws MatlabException
     */
    public String getEnvironmentVariable(String varName) throws MatlabException {
        String getenvEvalString = StringUtils.createParametrizedEvalString("getenv", varName);
        MatlabResult result = this.evalWithResult(getenvEvalString);
        return (String) result.getRawResult();
    }

    /**
     * Retrieves a MATLAB variable that has been defined in the current MATLAB session.
     *
     * @param varName the variable name
     * @return value of variable
     * @throws MatlabException
     */
    public Object getVariable(String varName) throws MatlabException {
        // The name is evaluated as an expression, so any single-output expression works here, not
        // just a variable.
        MatlabResult result = this.evalWithResult(varName);
        return (result.getRawResult());
    }

    /**
     * Retrieves a MATLAB string variable that has been defined in the current MATLAB session.
     *
     * @throws MatlabException
     */
    public String getVariableString(String varName) throws MatlabException {
        return (String) this.getVariable(varName);
    }

    /**
     * Retrieves a MATLAB boolean variable that has been defined in the current MATLAB session.
     *
     * @throws MatlabException
     */
    public boolean getVariableBoolean(String varName) throws MatlabException {
        // Throws ClassCastException if the variable is not a logical array; only the first element
        // is returned.
        boolean[] boolList = (boolean[]) this.getVariable(varName);
        return boolList[0];
    }

    /**
     * Retrieves a MATLAB double variable that has been defined in the current MATLAB session.
     *
     * @throws MatlabException
     */
    public double getVariableDouble(String varName) throws MatlabException {
        // Throws ClassCastException if the variable is not a double array; only the first element
        // is returned.
        double[] doubleList = (double[]) this.getVariable(varName);
        return doubleList[0];
    }

    /**
     * Generic one line variable declaration not for all Matlab value types.
     *
     * @throws MatlabException
     */
    public void setVariable(String varName, String value) throws MatlabException {
        // The value is inserted verbatim as MATLAB code.
        this.eval(varName + "=" + value);
    }

    /**
     * Generic one line variable declaration not for all Matlab value types.
     *
     * @throws MatlabException
     */
    public void setVariableBoolean(String varName, boolean value) throws MatlabException {
        // Java prints true or false, which MATLAB evaluates as logical values.
        this.eval(varName + "=" + value);
    }

    /**
     * Generic one line variable declaration not for all Matlab value types.
     *
     * @throws MatlabException
     */
    public void setVariableDouble(String varName, double value) throws MatlabException {
        this.eval(varName + "=" + value);
    }

    /**
     * Generic one line variable declaration not for all Matlab value types.
     *
     * @throws MatlabException
     */
    public void setVariableString(String varName, String value) throws MatlabException {
        // The value is wrapped in single quotes without escaping, so it must not contain a single
        // quote.
        this.eval(varName + "='" + value + "'");
    }
}
