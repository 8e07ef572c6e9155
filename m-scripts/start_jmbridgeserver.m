function start_jmbridgeserver(port, startupListenerPort)
% Starts JMBridge's RMI server in MATLAB's JVM: puts its own folder on the MATLAB path and
% target/jmbridge.jar of the JMBridge directory on the Java path, binds the server, which sends the
% start notice to startupListenerPort, and keeps it referenced.
global JMBRIDGE_SERVER
addpath(fileparts(mfilename('fullpath')));
javaaddpath(fullfile(fileparts(fileparts(mfilename('fullpath'))), 'target', 'jmbridge.jar'));
JMBRIDGE_SERVER = javaObject('com.pelnotra.tooladapter.jmbridge.net.server.MatlabRmiServer', ...
    port, startupListenerPort);
JMBRIDGE_SERVER.bind();
end
