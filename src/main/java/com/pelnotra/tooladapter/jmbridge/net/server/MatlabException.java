package com.pelnotra.tooladapter.jmbridge.net.server;

import java.rmi.RemoteException;

/**
 * A failure in MATLAB or on the way to it. It is a RemoteException because MatlabRmiServer throws
 * it from the methods of IRemoteMatlab.
 */
public class MatlabException extends RemoteException {
	private static final long serialVersionUID = 2417326593245815113L;

	public MatlabException(String message) {
		super(message);
	}

	public MatlabException(String message, Throwable cause) {
		super(message, cause);
	}
}
