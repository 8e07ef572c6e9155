/*
 * Remote contract that the server exports and the client looks up. It covers evaluating a command
 * string or calling a named function with arguments, each expecting nExpectedResults outputs, and
 * adding a jar to the static class path.
 */
package com.pelnotra.tooladapter.jmbridge.net.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRemoteMatlab extends Remote {
	
	public Object eval(String evalString, int nExpectedResults) throws RemoteException;
	
	public Object feval(String functionName, int nExpectedResults, Object[] functionParams) throws RemoteException;
	
	public void addJarToStaticPath(String jarFile) throws RemoteException;
}
