/*
 * Simulink system tagged MOD; its constructor replaces the GCS type set by the superclass.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.simulink;

class MatlabSystemModel extends SimulinkSystem {

	public MatlabSystemModel(String name, String path) {
		
		setName(name);
		setPath(path);
		this.type = MatlabSystemType.MOD;
	}
}
