/*
 * Client side of the RMI bridge. connect looks up the IRemoteMatlab stub by name in the registry
 * at the given host and port. eval, feval, exit and addJarToStaticPath forward to that stub,
 * wrapping results in MatlabResult and failures in MatlabException. Before connect or after
 * disconnect the stub is null, so every forwarding call fails with a MatlabException.
 */
package com.pelnotra.tooladapter.jmbridge.net.client;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.MatlabResult;
import com.pelnotra.tooladapter.jmbridge.net.server.IRemoteMatlab;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabException;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabRmiException;
import com.pelnotra.tooladapter.jmbridge.net.server.MatlabRmiServer;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class MatlabRmiClient {
	
	protected IRemoteMatlab rmiServer;

	public void connect(int port) throws MatlabRmiException {
		connect("localhost", port);
	}

	public void connect(String host, int port) throws MatlabRmiException {
		try {
	        Registry registry = LocateRegistry.getRegistry(host, port);
	        rmiServer = (IRemoteMatlab) registry.lookup(MatlabRmiServer.MATLAB_RMI_SERVER_NAME);
	    } catch(Exception ex) {
	    	throw new MatlabRmiException("Could not connect to rmi server.", ex);
	    }
	}
	
	public boolean isConnected() {
		boolean isConnected = true;
		try {
			// Probes the link by evaluating cputime with one expected result. A result object is
			// always created when no exception occurs, so the answer reduces to whether the call
			// throws.
			isConnected = eval("cputime", 1) != null;
		} catch (Exception ex) {
			isConnected = false;
		}
		return isConnected;
	}
	
	public void disconnect() {
		rmiServer = null;
	}
	
	public MatlabResult eval(String evalString, int nExpectedResults) throws MatlabException {
		try {
			Object result = rmiServer.eval(evalString, nExpectedResults);
			return new MatlabResult(result);
		} catch (Exception ex) {
			throw new MatlabException("Could not execute eval command.", ex);
		}
	}
	
	public MatlabResult feval(String functionName, int nExpectedResults, Object[] functionParams) throws MatlabException {
		try {
			Object result = rmiServer.feval(functionName, nExpectedResults, functionParams);
			return new MatlabResult(result);
		} catch (Exception ex) {
			throw new MatlabException("Could not execute feval command.", ex);
		}
	}
	
	public void exit() throws MatlabException {
		try {
			// Sent as feval of exit with no results and the single argument force; the server
			// builds this into exit('force');.
			rmiServer.feval("exit", 0, new String[]{"force"});
		} catch (Exception ex) {
			Throwable cause = ex.getCause();
			// Only the direct cause is inspected. A SocketException with any message other than
			// Connection reset, or any other cause type, is still rethrown.
			if (cause != null && (cause.getClass().getName().equals("java.net.SocketException") && "Connection reset".equals(cause.getMessage())
					|| cause instanceof java.io.EOFException))
				; //A connection reset by peer or closed before the answer is normal here, indicating, that the matlab server has successfully shut down!
			else
				throw new MatlabException("Could not execute exit command.", ex);
		}
	}

	public void addJarToStaticPath(String jarFile) throws MatlabException {
		try {
			rmiServer.addJarToStaticPath(jarFile);
		} catch (Exception ex) {
			throw new MatlabException(String.format("Could not add jar file [%s] to server.", jarFile), ex);
		}		
	}
}
