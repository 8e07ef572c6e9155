package com.pelnotra.tooladapter.jmbridge.controller;

/**
 * The Class MatlabConnectionException. 
 * 
 * This exception indicates that the connection to the JMBBridge(TM) server could not be established. 
 */
public class MatlabConnectionException extends Exception {
	
	private static final long serialVersionUID = -1509140429554143696L;
	
	/**
	 * Instantiates a new MATLAB connection exception.
	 *
	 * @param message the error description
	 */
	public MatlabConnectionException(String message) {
		super(message);
	}
	
	public MatlabConnectionException(String message, Throwable cause) {
		super(String.format("Could not connect to JMBridge Server. %s", message), cause);
	}	
}
