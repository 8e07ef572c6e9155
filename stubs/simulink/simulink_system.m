function [params, system, block] = simulink_system(path)
% Part of the Simulink stand-in (Simulink can't be had here; see the README): the parameters of the
% open system that holds the given block path, a containers.Map by 'block|parameter' ('' being the
% model itself), and the system's and block's names.
% A model file of the stand-in is an M function named as its model: called with no arguments it
% returns the model's parameters as rows {block, parameter, value}; called as
% name([],[],[],'compile'|'term') it puts the open model into compile mode or out of it.
global SIMULINK_SYSTEMS
[system, block] = strtok(path, '/');
block = block(2:end);
if isempty(SIMULINK_SYSTEMS) || ~isKey(SIMULINK_SYSTEMS, system)
    error('Simulink:standin:notOpen', 'There is no open system named ''%s''.', system);
end
params = SIMULINK_SYSTEMS(system);
end
