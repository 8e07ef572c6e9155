/*
 * Simulink system tagged LIB; its constructor replaces the GCS type set by the superclass.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.simulink;

class MatlabSystemLibrary extends SimulinkSystem {

	public MatlabSystemLibrary(String name, String path) {
		
		setName(name);
		setPath(path);
		this.type = MatlabSystemType.LIB;
	}
}
