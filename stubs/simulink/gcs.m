function system = gcs()
% Part of the Simulink stand-in: the current system, the one opened last ('' when there is none).
global SIMULINK_CURRENT
system = char(SIMULINK_CURRENT);
end
