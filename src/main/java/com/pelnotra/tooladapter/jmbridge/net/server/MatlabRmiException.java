/*
 * Checked exception carrying a message and a cause for RMI setup, bind and unbind failures.
 */
package com.pelnotra.tooladapter.jmbridge.net.server;

public class MatlabRmiException extends Exception {
	private static final long serialVersionUID = 7313618220651834717L;
	
	public MatlabRmiException(String message, Throwable cause) {
		super(message, cause);
	}
}
