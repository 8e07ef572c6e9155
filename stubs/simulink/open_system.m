function open_system(name)
% Part of the Simulink stand-in: opens a model or library from its model file (see
% simulink_system) and makes it the current system.
global SIMULINK_SYSTEMS SIMULINK_CURRENT
if isempty(SIMULINK_SYSTEMS)
    SIMULINK_SYSTEMS = containers.Map();
end
if ~isKey(SIMULINK_SYSTEMS, name)
    file = which(name);
    if isempty(file)
        error('Simulink:standin:noFile', 'There is no model file for ''%s''.', name);
    end
    clear(name);  % read the file as it is now
    rows = feval(name);
    params = containers.Map(strcat(rows(:, 1), '|', rows(:, 2)), rows(:, 3), 'UniformValues', false);
    params('|FileName') = file;
    params('|Dirty') = 'off';
    params('|SimulationStatus') = 'stopped';
    params('|SimulationTime') = 0;
    SIMULINK_SYSTEMS(name) = params;
end
SIMULINK_CURRENT = name;
end
