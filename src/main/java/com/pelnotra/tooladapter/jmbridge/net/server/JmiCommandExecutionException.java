/*
 * Error from running a command inside MATLAB, built either from a MATLAB error identifier, message
 * and stack, or from a message and cause.
 */
package com.pelnotra.tooladapter.jmbridge.net.server;

public class JmiCommandExecutionException extends Exception {
	private static final long serialVersionUID = 5574395720424719406L;
	
	public JmiCommandExecutionException(String id, String message, String stack) {
		super(formMatlabErrorString(id, message, stack));
	}
	
	public JmiCommandExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	private static String formMatlabErrorString(String id, String message, String stack) {
		String fullmsg = "MATLAB error: '" + id + "' with message: '" + message + "' occurred";
		// For id X, message M and an empty stack the text is MATLAB error: 'X' with message: 'M'
		// occurred; a non-empty stack appends the trace.
		if (!stack.isEmpty())
			fullmsg += " with stack trace: '" + stack + "'";
		return fullmsg;
	}
}
