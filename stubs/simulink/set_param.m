function set_param(path, varargin)
% Part of the Simulink stand-in: sets parameter-value pairs of an open model or of a block in it,
% which marks the model Dirty; the model's SimulationCommand moves its SimulationStatus between
% stopped, running and paused.
[params, system, block] = simulink_system(path);
for i = 1:2:numel(varargin)
    [parameter, value] = varargin{i:i + 1};
    if isempty(block) && strcmp(parameter, 'SimulationCommand')
        simulation_command(params, system, lower(value));
    elseif ~isempty(block) && ~any(strncmp(keys(params), [block '|'], numel(block) + 1))
        error('Simulink:standin:noBlock', 'There is no block ''%s''.', path);
    else
        params([block '|' parameter]) = value;
        params('|Dirty') = 'on';
    end
end
end

function simulation_command(params, system, command)
status = params('|SimulationStatus');
allowed = struct('start', 'stopped', 'stop', 'stopped running paused', 'pause', 'running', ...
    'continue', 'paused', 'update', 'stopped running paused');
if ~isfield(allowed, command) || isempty(strfind(allowed.(command), status))
    error('Simulink:standin:command', 'Cannot %s the simulation of ''%s'' while it is %s.', command, system, status);
end
if strcmp(status, 'running')
    params('|SimulationTime') = params('|SimulationTime') + (now - params(' runningSince')) * 86400;
end
if strcmp(command, 'stop')
    params('|SimulationTime') = 0;
end
next = struct('start', 'running', 'stop', 'stopped', 'pause', 'paused', 'continue', 'running', 'update', status);
params('|SimulationStatus') = next.(command);
params(' runningSince') = now;
end
