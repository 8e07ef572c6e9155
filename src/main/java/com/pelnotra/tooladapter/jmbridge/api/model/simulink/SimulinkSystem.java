/*
 * Describes a MATLAB/Simulink system by name, path, type tag and optional model parameter. Names
 * pass through StringUtils.clearLineFeeds whenever they are set. createMatlabSystem maps the type
 * strings gcs, library and model to SimulinkSystem, MatlabSystemLibrary or MatlabSystemModel. Any
 * other type string yields null.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.simulink;

import com.pelnotra.tooladapter.jmbridge.util.StringUtils;

public class SimulinkSystem {
	
	public static final String TYPE_GCS = "gcs";
	public static final String TYPE_MODEL = "model";
	public static final String TYPE_LIBRARY = "library";
	
	public enum MatlabSystemType {
		GCS, MOD, LIB
	};
	
	protected String name = null;
	protected MatlabSystemType type = null;
	protected String path = null;
	protected String modelParameter = null;
	
	public SimulinkSystem() {
		// Empty name and path with type GCS; subclass constructors run this first and then
		// overwrite the type.
		this("", "");
	}
	
	public SimulinkSystem(String name, String path) {
		setName(name);
		setPath(path);
		this.type = MatlabSystemType.GCS;
	}
	
	public MatlabSystemType getType() {
		return type;
	}

	public void setType(MatlabSystemType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = StringUtils.clearLineFeeds(name);
	}

	public String getModelParameter() {
		return modelParameter;
	}

	public void setModelParameter(String modelParameter) {
		// A null or blank parameter is ignored, so the previous value stays in place (null by
		// default) rather than being cleared.
		if(modelParameter != null && modelParameter.trim().length() > 0)
			this.modelParameter = modelParameter;
	}	
	
	@Override
	public String toString() {
		// Built from the enum constant name and the stored name, e.g. "[LIB] myLib".
		StringBuffer sBuffer = new StringBuffer();
		
		sBuffer.append("[");
		sBuffer.append(this.type);
		sBuffer.append("] ");
		sBuffer.append(name);
		
		return sBuffer.toString();
	}
	
	/**
	 * Only the GCS branch checks the name. createMatlabSystem("gcs", "  ", p, x) returns null,
	 * while createMatlabSystem("library", "", p, x) returns a LIB system.
	 */
	public static SimulinkSystem createMatlabSystem(String type, String name, String path, String parameter) {
		
		SimulinkSystem newMatlabSystem = null;
		
		if(SimulinkSystem.TYPE_GCS.equals(type)) {
			if(name != null && name.trim().length() > 0) {
				newMatlabSystem = new SimulinkSystem(name, path);
				newMatlabSystem.setModelParameter(parameter);
			}
		} else if(SimulinkSystem.TYPE_LIBRARY.equals(type)) {
			newMatlabSystem = new MatlabSystemLibrary(name, path);
			newMatlabSystem.setModelParameter(parameter);
		} else if(SimulinkSystem.TYPE_MODEL.equals(type)) {
			newMatlabSystem = new MatlabSystemModel(name, path);
			newMatlabSystem.setModelParameter(parameter);
		}
		return newMatlabSystem;		
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
