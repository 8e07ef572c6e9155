function value = get_param(path, parameter)
% Part of the Simulink stand-in: a parameter of an open model or of a block in it. SimulationTime
% is the time in seconds that the model's simulation has been running.
[params, ~, block] = simulink_system(path);
key = [block '|' parameter];
if ~isKey(params, key)
    error('Simulink:standin:noParameter', '''%s'' has no parameter named ''%s''.', path, parameter);
end
value = params(key);
if strcmp(key, '|SimulationTime') && strcmp(params('|SimulationStatus'), 'running')
    value = value + (now - params(' runningSince')) * 86400;
end
end
