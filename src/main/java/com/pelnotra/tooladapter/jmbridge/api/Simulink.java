package com.pelnotra.tooladapter.jmbridge.api;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.MString;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.MatlabResult;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.api.model.simulink.SimulinkSystem;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import com.pelnotra.tooladapter.jmbridge.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class encapsulating Matlab/Simulink command execution.
 * 
 */
public class Simulink {
	
	private Matlab matlab;

	public Simulink(Matlab matlab) {
		this.matlab = matlab;
	}

	/**
	 * Returns the result to the MATLAB command <code>gcs</code> which ist the
	 * current used system.
	 */
	public SimulinkSystem getCurrentSystem() throws MatlabException {
		MatlabResult mSystemPath = matlab.evalWithResult("gcs");
		String systemPath = mSystemPath.getOutputArgAt(0).getValueAsString();
		if (systemPath == null || systemPath.trim().isEmpty())
			return null;
		systemPath = systemPath.replace("\n\r", " ");
		systemPath = systemPath.replace("\r", " ");
		systemPath = systemPath.replace("\n", " ");
		SimulinkSystem system = new SimulinkSystem(systemPath, systemPath);
		system.setType(SimulinkSystem.MatlabSystemType.GCS);
		return system;
	}

	/**
	 * Returns a List of all open Simulink libraries
	 */
	public List<SimulinkSystem> getOpenLibraries() throws MatlabException {

		List<SimulinkSystem> libs = new ArrayList<SimulinkSystem>();
		String findSystemEval = StringUtils.createParametrizedEvalString(
				"find_system", "BlockDiagramType", "library");
		MatlabResult mLibNames = this.matlab.evalWithResult(findSystemEval);
		for (int i = 0; i < mLibNames.getOutputArgsSize(); i++) {
			AbstractMElement<?> mElement = mLibNames.getOutputArgAt(i);
			if (mElement instanceof MString) {
				String libName = ((MString) mElement).getValueAsString();
				String libPath = this.matlab.which(libName);
				SimulinkSystem system = new SimulinkSystem(libName, libPath);
				system.setType(SimulinkSystem.MatlabSystemType.LIB);
				libs.add(system);
			}
		}

		return (!libs.isEmpty()) ? libs : null;

	}

	/**
	 * Returns a List of all open Simulink models.
	 */
	public List<SimulinkSystem> getOpenModels() throws MatlabException {
		List<SimulinkSystem> models = new ArrayList<SimulinkSystem>();
		String findSystemEval = StringUtils.createParametrizedEvalString(
				"find_system", "BlockDiagramType", "model");
		MatlabResult mModelNames = this.matlab.evalWithResult(findSystemEval);
		for (int i = 0; i < mModelNames.getOutputArgsSize(); i++) {
			AbstractMElement<?> mElement = mModelNames.getOutputArgAt(i);
			if (mElement instanceof MString) {
				String modelName = ((MString) mElement).getValueAsString();
				String modelPath = this.matlab.which(modelName);
				SimulinkSystem system = new SimulinkSystem(modelName, modelPath);
				system.setType(SimulinkSystem.MatlabSystemType.MOD);
				models.add(system);
			}
		}
		return (!models.isEmpty()) ? models : null;
	}

	/**
	 * Opens a Simulink model or library.
	 * 
	 * @param system
	 *            Model or library name.
	 */
	public void openSystem(String system) throws MatlabException {
		String openModelEvalString = StringUtils.createParametrizedEvalString(
				"open_system", system);
		this.matlab.eval(openModelEvalString);
	}

	/**
	 * Returns if a Simulink model or library is open.
	 * 
	 * @param system
	 *            Model or library name.
	 */
	public boolean systemIsOpen(String system) throws MatlabException {
		if (system == null || system.trim().isEmpty())
			return false;
		String systemIsOpenEvalString = String.format(
				"isempty(find_system('SearchDepth', 0,'name','%s'));", quote(system));
		MatlabResult result = this.matlab.evalWithResult(systemIsOpenEvalString);
		try{
			boolean[] valueList = (boolean[]) result.getRawResult();
			return !valueList[0];			
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Closes a Simulink model or library.
	 * 
	 * @param system
	 *            Model or Library name.
	 * @param saveFlag
	 *            Set to 1 if the library has to be saved before closing.
	 */
	public void closeSystem(String system, int saveFlag) throws MatlabException {

		String closeModelEvalString = String.format("close_system('%s'," + saveFlag + ");",
				quote(system));
		this.matlab.eval(closeModelEvalString);

	}

	/**
	 * Save the model without changing or removing the current file name of the
	 * model. The system parameter is the name of the model.<br>
	 * <br>
	 * save_system('simulink/vdp');           % saves the vdp model<br>
	 * save_system('vdp');                    % saves the vdp model<br>
	 */
	public void saveSystem(String system) throws MatlabException {
		String saveModelEvalString = String.format("save_system('%s');", quote(system));
		this.matlab.eval(saveModelEvalString);
	}
	
	/**
	 * Saves the model with a new name. The system parameter is the name of 
	 * the model.<br>
	 * <br>
	 * save_system('vdp','vdp_save');         % saves the vdp model as vdp_save<br>
	 */
	public void saveSystemAs(String system, String systemName) throws MatlabException {
		String saveModelEvalString = String.format("save_system('%s','%s');", quote(system), quote(systemName));
		this.matlab.eval(saveModelEvalString);
	}
	
	/**
	 * Set model into compile/terminate mode.
	 */
	public void setIntoCompileMode(String system, boolean compileMode) throws MatlabException{
		String setCompileModeEvalString = String.format("%s([],[],[],'%s');", system, compileMode ? "compile" : "term" );
		this.matlab.eval(setCompileModeEvalString);
	}
	
	/**
	 * Returns if the system state is currently in compile mode.
	 */
	public boolean isInCompileMode(String systemName) throws MatlabException {
		if(systemName==null || systemName.trim().isEmpty())
			return false;
		String isInCompileModeEvalString = String.format("get_param('%s','SimulationStatus');",quote(systemName));
		MatlabResult result = this.matlab.evalWithResult(isInCompileModeEvalString);
		return !"stopped".equals(result.getRawResult());
	}
	
	/**
	 * Returns if the system has any changes made.
	 */
	public boolean isDirtyflagOfSystemSet(String systemName) throws MatlabException {
		if(systemName==null || systemName.trim().isEmpty())
			return false;
		String isDirtyflagOfSystemSetEvalString = String.format("get_param('%s','Dirty');",quote(systemName));
		MatlabResult result = this.matlab.evalWithResult(isDirtyflagOfSystemSetEvalString);
		return "on".equals(result.getRawResult());
	}
	
	/**
	 * Returns if the system can be updated/builded.
	 */
	public boolean isUpdateable(String systemName) throws MatlabException {
		if(systemName==null || systemName.trim().isEmpty())
			return false;
		String  isUpdateableEvalString = String.format("set_param('%s','%s','%s');",quote(systemName), "SimulationCommand", "update");
		try{
			this.matlab.eval(isUpdateableEvalString);
		} catch(MatlabException e){
			return false;
		}
		return true; 
	}

	public Object getParam(String systemPath, String parameter)
			throws MatlabException {
		String getParamEvalString = String.format("get_param('%s','%s');",
				quote(systemPath), quote(parameter));
		MatlabResult result = matlab.evalWithResult(getParamEvalString);
		return result.getRawResult();
	}

	public String getParamString(String systemPath, String parameter)
			throws MatlabException {
		String getParamEvalString = String.format("get_param('%s','%s');",
				quote(systemPath), quote(parameter));
		MatlabResult result = matlab.evalWithResult(getParamEvalString);
		return (String) result.getRawResult();
	}

	public double getParamDouble(String systemPath, String parameter)
			throws MatlabException {
		String getParamEvalString = String.format("get_param('%s','%s');",
				quote(systemPath), quote(parameter));
		MatlabResult result = matlab.evalWithResult(getParamEvalString);
		double[] doubleList = (double[]) result.getRawResult();
		return doubleList[0];
	}

	public void setParamString(String systemPath, String parameter,
			String value) throws MatlabException {
		String setParamEvalString = String.format("set_param('%s','%s','%s');",
				quote(systemPath), quote(parameter), quote(value));
		matlab.eval(setParamEvalString);
	}

	public void setParamDouble(String systemPath, String parameter, double value)
			throws MatlabException {
		String setParamEvalString = String.format(
				"set_param('%s','%s',%s);", quote(systemPath), quote(parameter), Double.toString(value));
		matlab.eval(setParamEvalString);
	}

	/**
	 * Starts the Simulation of the passed model or the current model
	 * (gcs = get current system)
	 * 
	 * @param systemName
	 *            Name of the model to simulate
	 */
	public void startSimulation(String systemName) throws MatlabException {
		sendSimulationCommand(systemName, "Start");
	}

	/**
	 * Stops Simulation of the passed model or of the current model
	 * (gcs = get current system)
	 * 
	 * @param systemName
	 *            Name of the model where to stop the simulation
	 */
	public void stopSimulation(String systemName) throws MatlabException {
		sendSimulationCommand(systemName, "Stop");
	}

	/**
	 * Updates diagram of model
	 * 
	 * @param systemName
	 *            Name of the model to be updated
	 */
	public void updateSimulation(String systemName) throws MatlabException {
		sendSimulationCommand(systemName, "Update");
	}

	/**
	 * Continues a paused Simulation
	 * 
	 * @param systemName
	 *            Name of the model to continue
	 */
	public void continueSimulation(String systemName) throws MatlabException {
		sendSimulationCommand(systemName, "Continue");
	}

	/**
	 * Pauses a running Simulation
	 * 
	 * @param systemName
	 *            Name of the model to pause
	 */
	public void pauseSimulation(String systemName) throws MatlabException {

		sendSimulationCommand(systemName, "Pause");

	}

	private void sendSimulationCommand(String systemName, String command)
			throws MatlabException {
		String simulationCommandEvalString = null;
		if (systemName.equalsIgnoreCase("gcs")) {
			simulationCommandEvalString = String.format(
					"set_param(%s,'%s','%s');", systemName,
					"SimulationCommand", command);
		} else {
			simulationCommandEvalString = String.format(
					"set_param('%s','%s','%s');", quote(systemName),
					"SimulationCommand", quote(command));
		}
		matlab.eval(simulationCommandEvalString);
	}

	/**
	 * Doubles single quotes so the text can be placed inside a MATLAB
	 * character literal.
	 */
	private static String quote(String text) {
		return text != null ? text.replace("'", "''") : null;
	}

	public boolean isSimulationPaused(String systemName) throws MatlabException {
		if (systemName == null || systemName.trim().isEmpty()) {
			return false;
		}
		if (getSimulationStatus(systemName).equalsIgnoreCase("paused")) {
			return true;
		}
		return false;
	}

	public boolean isSimulationRunning(String systemName)
			throws MatlabException {
		if (systemName == null || systemName.trim().isEmpty()) {
			return false;
		}
		if (getSimulationStatus(systemName).equalsIgnoreCase("running")) {
			return true;
		}
		return false;
	}

	public boolean isSimulationStopped(String systemName)
			throws MatlabException {

		if (systemName == null || systemName.trim().isEmpty()) {
			return false;
		}
		if (getSimulationStatus(systemName).equalsIgnoreCase("stopped")) {
			return true;
		}
		return false;

	}

	/**
	 * Returns the Simulation status as a string
	 * 
	 * @param systemName
	 *            Name of the model
	 * @return Simulation status as a string
	 * @throws MatlabException
	 */
	public String getSimulationStatus(String systemName) throws MatlabException {
		String getParamEvalString = String.format("get_param('%s','%s');",
				quote(systemName), "SimulationStatus");
		MatlabResult result = matlab.evalWithResult(getParamEvalString);
		return (String) result.getRawResult();
	}

	/**
	 * Returns the simulation time
	 * 
	 * @param systemName
	 *            Name of the model
	 * @return simulation time as double
	 * @throws MatlabException
	 */
	public double getSimulationTime(String systemName) throws MatlabException {
		return getParamDouble(systemName, "SimulationTime");
	}

	/**
	 * Writes a value to a variable. If a simulation is running, it is paused,
	 * the variable is written, the diagram is updated and the simulation
	 * continues.
	 * 
	 * @param systemName
	 *            Name of the model
	 * @param variable
	 *            Name of the variable to be set
	 * @param value
	 *            Value as string to which the variable should be set
	 */
	public void writeVariableDuringSimulation(String systemName,
			String variable, String value) throws MatlabException {
		if (isSimulationRunning(systemName)) {
			pauseSimulation(systemName);
			writeVariable(variable, value);
			updateSimulation(systemName);
			continueSimulation(systemName);
		} else {
			writeVariable(variable, value);
		}
	}

	/**
	 * Writes a variable accessible through the base workspace. Value string
	 * remains unaltered, quote your values when you want a string to
	 * arrive at the simulation as a string
	 * 
	 * @param variable
	 *            Name of the model variable
	 * @param value
	 *            Value as string to which the variable should be set
	 */
	public void writeVariable(String variable,String value) throws MatlabException {
		String writeVariableEvalString = String.format("%s = %s;", variable,value);
		String writeVariableStringEvalString = String.format("%s = %s;", variable,value);
		try{
			this.matlab.eval(writeVariableEvalString);
		} catch (MatlabException e) {
			this.matlab.eval(writeVariableStringEvalString);
		}
	}
	
	/**
	 * Writes a block parameter either if a simulation is running or no simulation is running
	 * 
	 * @param blockPath
	 *            Path of the block in the model
	 * @param parameter
	 *            Name of the parameter
	 * @param value
	 *            Value as string to which the parameter should be set
	 */
	public void writeBlockparamDuringSim(String blockPath, String parameter, String value) throws MatlabException {
		this.setParamString(blockPath, parameter, value);
	}

}
