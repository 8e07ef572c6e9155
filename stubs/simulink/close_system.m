function close_system(name, saveFlag)
% Part of the Simulink stand-in: closes an open system, after saving it when saveFlag is 1.
global SIMULINK_SYSTEMS SIMULINK_CURRENT
if nargin > 1 && saveFlag
    save_system(name);
end
remove(SIMULINK_SYSTEMS, name);
if strcmp(SIMULINK_CURRENT, name)
    SIMULINK_CURRENT = '';
end
end
