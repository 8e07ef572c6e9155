/*
 * RMI server running inside MATLAB. It exports itself on a socket bound only to localhost,
 * registers in a registry it creates on the given port, and reports readiness to the start
 * listener by UDP. Each eval or feval becomes a JmiCommand queued with Matlab.whenMatlabReady,
 * while the RMI thread waits on lock. It wakes when completed stores the result, whether completed
 * is called by MATLAB or by the command's own failure path. executeJmiCommand is synchronized, so
 * the shared result and completed fields serve one command at a time.
 */
package com.pelnotra.tooladapter.jmbridge.net.server;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.pelnotra.tooladapter.jmbridge.util.StaticClassPathModifier;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class MatlabRmiServer extends UnicastRemoteObject implements IRemoteMatlab, CompletionObserver {
	private static final long serialVersionUID = -8063748156781715127L;

	public static final String MATLAB_RMI_SERVER_NAME = "com.pelnotra.matlab.jmbx_rmi_server"; 
	public static final String MATLAB_RMI_SERVER_DEFAULT_ADDRESS = "localhost";
	public static final String RMI_STARTUP_OK = "ok!";
	public static final String RMI_STARTUP_FAILED = "!ok";
	public static final String COMMAND_WRAPPER = "jmiCommandWrapper";

	/** The server and its registry listen on MATLAB_RMI_SERVER_DEFAULT_ADDRESS alone. */
	private static final RMIServerSocketFactory LOCAL_SOCKET_FACTORY =
			port -> new ServerSocket(port, 0, InetAddress.getByName(MATLAB_RMI_SERVER_DEFAULT_ADDRESS));

	static {
		// the stub hands clients the address that the server listens on
		System.setProperty("java.rmi.server.hostname", MATLAB_RMI_SERVER_DEFAULT_ADDRESS);
	}
	
	/**
	 * Runs on MATLAB's thread. It passes the command string and result count to jmiCommandWrapper
	 * through fevalConsoleOutput, with the enclosing server as completion observer.
	 */
	class JmiCommand implements Runnable {
		private String evalString;
		private int nExpectedResults;
		
		private JmiCommandExecutionException jmiCommandExecutionException = null;
		
		public JmiCommand(String evalString, int nExpectedResults) {
			// A null command string becomes empty, so the wrapper never receives null.
			this.evalString = evalString == null ? "" : evalString;
			this.nExpectedResults = nExpectedResults;
		}
		
		/**
		 * Builds functionName(args); for example, disp with params {"it's", 3} gives disp('it''s',
		 * 3);. A null or empty name yields an empty command string.
		 */
		public JmiCommand(String functionName, int nExpectedResults, Object[] params) {
			this.nExpectedResults = nExpectedResults;
			StringBuilder completeEvalString = new StringBuilder();
			if(functionName != null && !functionName.isEmpty()) {
				completeEvalString.append(functionName);
				completeEvalString.append("(");
				completeEvalString.append(getMParametersAsString(params));
				completeEvalString.append(");");
			}
			this.evalString =  completeEvalString.toString();
		}		
		
		/**
		 * Strings become MATLAB character literals in single quotes with inner quotes doubled.
		 * Other values use their toString, and null appends as null.
		 */
		private String getMParametersAsString(Object... params) {
			if(params == null || params.length == 0)
				return "";
			
			StringBuilder sBuilder = new StringBuilder();
			
			for(int i=0; i< params.length; i++) {
				if(params[i] instanceof String) {
					sBuilder.append("'");
					sBuilder.append(((String) params[i]).replace("'", "''"));
					sBuilder.append("'");	
				} else {
					sBuilder.append(params[i]);
				}
				if(i < params.length-1)
					sBuilder.append(", ");
			}
			return sBuilder.toString();
		}
		
		public String getExecutionString() {
			return evalString;
		}
		
		public void throwCachedException() throws JmiCommandExecutionException {
			if(jmiCommandExecutionException != null)
				throw jmiCommandExecutionException;
		}
		
		@Override
		public void run() {
			try {
				Matlab matlab = new Matlab();

				Object[] commandWrapperParams = new Object[2];
				commandWrapperParams[0] = this.evalString;
				commandWrapperParams[1] = this.nExpectedResults;

				matlab.fevalConsoleOutput(COMMAND_WRAPPER, commandWrapperParams, 0, MatlabRmiServer.this);
			} catch (Exception ex) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("Could not execute JmiCommand: ");
				sBuilder.append(this.evalString);
				sBuilder.append(". ");
				sBuilder.append(ex.getMessage());
				
				jmiCommandExecutionException = new JmiCommandExecutionException(sBuilder.toString(), ex);
				
				// Completing with a null result wakes the waiting caller, which then rethrows the
				// cached exception. Without this call the caller would keep waiting.
				completed(0, null);
			}
		}
	}
	
	private Object result;
	private boolean completed;
	/**
	 * Guards result and completed, which completed writes and executeJmiCommand reads.
	 */
	private Object lock = new Object();
	private int port;
	private int startupListenerPort;
	private Registry registry; 
	
	public MatlabRmiServer(int port, int startupListenerPort) throws RemoteException {
		// Port 0 exports the object on an anonymous port bound to localhost by the factory. The
		// registry port is used only in bind.
		super(0, null, LOCAL_SOCKET_FACTORY);
		this.port = port;
		this.startupListenerPort = startupListenerPort;
		this.registry = null;
	}

	public void bind() throws MatlabRmiException {
		try {		
			// The codebase is the canonical location of the jar or directory holding this class.
			String jmbxJarPath = MatlabRmiServer.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			File jmbxJarFile = new File(jmbxJarPath).getCanonicalFile();

		    System.setProperty("java.rmi.server.useCodebaseOnly", "true");
		    System.setProperty("java.rmi.server.codebase", jmbxJarFile.toURI().toString());
	    } catch (Exception ex) {
	    	throw new MatlabRmiException("Could not set the codebase and rmi classloader. " + ex.getMessage(), ex);
	    }
		
		try {
			// The registry is created on the first bind only and reused afterwards; rebind
			// replaces any entry already under the name.
			if(registry == null)
				registry = LocateRegistry.createRegistry(port, null, LOCAL_SOCKET_FACTORY);
	        registry.rebind(MATLAB_RMI_SERVER_NAME, this);
	    } catch(Exception ex) {
	    	throw new MatlabRmiException("Cannot create registry entry and rebind the server. " + ex.getMessage(), ex);
	    }
		
	    try {
	    	// The three-byte ok! marker goes to localhost on the listener port, where
	    	// MatlabStartTask is blocked waiting for it.
	    	DatagramSocket clientSocket = new DatagramSocket();
	    	byte[] sendData = RMI_STARTUP_OK.getBytes();

			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(MATLAB_RMI_SERVER_DEFAULT_ADDRESS), startupListenerPort);
			clientSocket.send(sendPacket);
			
			try {
				clientSocket.close();
			} catch (Exception ex) { }
        } catch (Exception ex) {
			throw new MatlabRmiException("Could not notify jmbx rmi server startup listener. " + ex.getMessage(), ex);
		}	    
	}
	
	public void unbind() throws MatlabRmiException {
		try {
	        // Needs a prior successful bind; otherwise the failure surfaces as MatlabRmiException.
	        registry.unbind(MATLAB_RMI_SERVER_NAME);
		} catch (Exception ex) {
			throw new MatlabRmiException("Could not unbind the rmi server. " + ex.getMessage(), ex);
		}
	}

	@Override
	public void completed(int commandId, Object result) {
		// notifyAll wakes the RMI thread waiting in executeJmiCommand.
		synchronized (this.lock) {
			this.result = result;
			this.completed = true;
			this.lock.notifyAll();
		}
	}
	
	@Override
	public void addJarToStaticPath(String jarFile) throws RemoteException {
		try {
			StaticClassPathModifier.addFile(jarFile);
		} catch (Exception ex) {
			throw new MatlabException(String.format("Could not add jar file [%s] to static path of matlab. ", ex.getMessage()), ex);
		}		
	}

	@Override
	public Object eval(String evalString, int nExpectedResults) throws MatlabException {
		JmiCommand jmiCommand = new JmiCommand(evalString, nExpectedResults);
		
		return executeJmiCommand(jmiCommand);
	}

	@Override
	public Object feval(String functionName, int nExpectedResults,	Object[] functionParams) throws MatlabException {
		JmiCommand jmiCommand = new JmiCommand(functionName, nExpectedResults, functionParams);
		
		return executeJmiCommand(jmiCommand);
	}
	
	// synchronized: one command at a time, so that each caller reads the result of its own command
	private synchronized Object executeJmiCommand(JmiCommand jmiCommand) throws MatlabException {
		
		try {
			// completed is reset under lock before the command is queued, so a completion cannot
			// slip in unseen between queueing and waiting. The while loop also absorbs spurious
			// wakeups.
			synchronized (lock) {
				completed = false;
				Matlab.whenMatlabReady(jmiCommand);
				
				while (!completed)
					lock.wait();
				
				// A failure while starting the command is rethrown first. Otherwise a result that
				// is itself an Exception is rethrown. Both end up wrapped in MatlabException
				// naming the command string.
				jmiCommand.throwCachedException();
				
				if (result instanceof Exception)
					throw (Exception)result;
			}
		} catch(Exception ex) {
			throw new MatlabException(String.format("Exception during eval execution [%s].", jmiCommand.getExecutionString()), ex);
		}
		// Read after the inner lock is released; the method's own lock keeps another command from
		// replacing result first.
		return result;
	}
	
	/**
	 * Joins items with a comma and a space, e.g. (1, "a", null) gives 1, a, null. A null array
	 * gives null and an empty array an empty string.
	 */
	public static String getObjectsAsString(Object... objects) {

		if (objects == null) {
			return "null";
		} else {
			String objectsAsString = "";
			for (int i = 0; i < objects.length; i++) {
				objectsAsString += objects[i];
				if (i < objects.length - 1)
					objectsAsString += ", ";
			}
			return objectsAsString;
		}
	}	
}
