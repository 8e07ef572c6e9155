package com.pelnotra.tooladapter.jmbridge.controller;

/**
 * The Class TargetlinkSwitchException. 
 * 
 * This exception indicates that TargetLink could not be switched to any specified product. 
 */
public class TargetlinkSwitchException extends Exception {
	
	private static final long serialVersionUID = -1685243247738361842L;
	
	/**
	 * Instantiates a new TargetLink switch exception.
	 *
	 * @param message the error description
	 */
	public TargetlinkSwitchException(String message) {
		super(message);
	}	
	
	public TargetlinkSwitchException(String message, Throwable cause) {
		super(String.format("Could not switch TargetLink. %s", message), cause);
	}	
}
