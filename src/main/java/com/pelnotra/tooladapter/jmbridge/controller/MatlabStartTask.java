/*
 * Launches MATLAB to run start_jmbridgeserver with the server and listener ports. It then blocks
 * until one UDP datagram arrives on the listener port, and returns the running process. As a
 * Callable it can be submitted to an executor. cleanUpAfterStartException destroys whatever
 * process and socket that call left behind.
 */
package com.pelnotra.tooladapter.jmbridge.controller;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.Callable;

public class MatlabStartTask implements Callable<Process> {
	public static final String JMBX_SCRIPTS = "/m-scripts/";
	public static final String JMBX_SERVER_STARTER = "start_jmbridgeserver(%s, %s);";
	private final String matlabPath;
	private final int jmbServerPort;
	private final int jmbStartupListenerPort;
	private final String jmbScriptPath;
	private DatagramSocket serverSocket;
	private Process matlabProcess;
	
	public MatlabStartTask(String matlabPath, int jmbServerPort, int jmbStartupListenerPort, String jmbRootPath) {
		this.matlabPath = matlabPath;
		this.jmbServerPort = jmbServerPort;
		this.jmbStartupListenerPort = jmbStartupListenerPort;
		this.jmbScriptPath = jmbRootPath + JMBX_SCRIPTS;
		
		this.matlabProcess = null;
		this.serverSocket = null;
	}

	@Override
	public Process call() throws Exception {
		File matlabWorkingDirectory = new File(jmbScriptPath);

		// With ports 1099 and 5000 this runs: matlabPath -r "start_jmbridgeserver(1099, 5000);".
		// The working directory is jmbRootPath followed by /m-scripts/.
		ProcessBuilder pBuilder = new ProcessBuilder(matlabPath, "-r", String.format(JMBX_SERVER_STARTER, jmbServerPort, jmbStartupListenerPort));
		pBuilder.directory(matlabWorkingDirectory);
		
		// The listener is bound before MATLAB starts, so the server's acknowledgment cannot arrive
		// before anyone is listening.
		serverSocket = new DatagramSocket(jmbStartupListenerPort);

		matlabProcess = pBuilder.start(); // Starts the MATLAB process

		// Six bytes hold the three-byte ok!/!ok marker the server sends. receive blocks with no
		// timeout and the content is not checked, so any datagram ends the wait.
		byte[] ackData = new byte[6];
		DatagramPacket receivePacket = new DatagramPacket(ackData, ackData.length);

		serverSocket.receive(receivePacket);

		serverSocket.close();
		
		return matlabProcess;
	}
	
	/**
	 * Each resource is released only if present and then set to null, so a second call does
	 * nothing more. waitFor lets the process end before returning unless the thread is
	 * interrupted.
	 */
	public void cleanUpAfterStartException() {
		if(matlabProcess != null) {
			matlabProcess.destroy();
			try {
				matlabProcess.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			matlabProcess = null;
		}
		
		if(serverSocket != null) {
			serverSocket.close();
			serverSocket = null;
		}
	}
}
