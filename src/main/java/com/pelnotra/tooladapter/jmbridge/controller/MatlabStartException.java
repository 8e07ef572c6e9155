package com.pelnotra.tooladapter.jmbridge.controller;

/**
 * The Class MatlabStartException. 
 * 
 * This exception indicates that the MATLAB<sup>&reg;</sup> start process did not work. 
 */
public class MatlabStartException extends Exception {
	
	private static final long serialVersionUID = -3858365390649369354L;
	
	/**
	 * Instantiates a new MATLAB start exception.
	 *
	 * @param message the error description
	 */
	public MatlabStartException(String message) {
		super(message);
	}
	
	public MatlabStartException(String message, Throwable cause) {
		super(String.format("Could not start MATLAB. %s", message), cause);
	}	
}
