function names = find_system(varargin)
% Part of the Simulink stand-in: the names of the open systems whose parameters match the given
% name-value pairs; 'name' matches the system's name, and no blocks are searched ('SearchDepth' 0).
global SIMULINK_SYSTEMS
names = {};
if isempty(SIMULINK_SYSTEMS)
    return;
end
for name = keys(SIMULINK_SYSTEMS)
    params = SIMULINK_SYSTEMS(name{1});
    match = true;
    for i = 1:2:numel(varargin)
        key = ['|' varargin{i}];
        if strcmp(varargin{i}, 'name')
            match = match && strcmp(name{1}, varargin{i + 1});
        elseif ~strcmp(varargin{i}, 'SearchDepth')
            match = match && isKey(params, key) && isequal(params(key), varargin{i + 1});
        end
    end
    if match
        names{end + 1, 1} = name{1};
    end
end
end
