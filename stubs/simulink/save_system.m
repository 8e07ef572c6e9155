function save_system(name, newName)
% Part of the Simulink stand-in: writes the model file of an open system (see simulink_system);
% given a new name, it writes that one beside the old file, and the open system takes the name.
global SIMULINK_SYSTEMS SIMULINK_CURRENT
params = simulink_system(name);
if nargin > 1
    [folder, ~, ext] = fileparts(params('|FileName'));
    params('|FileName') = fullfile(folder, [newName ext]);
    remove(SIMULINK_SYSTEMS, name);
    SIMULINK_SYSTEMS(newName) = params;
    if strcmp(SIMULINK_CURRENT, name)
        SIMULINK_CURRENT = newName;
    end
    name = newName;
end
file = fopen(params('|FileName'), 'w');
fprintf(file, 'function params = %s(varargin)\n%% Model file of the Simulink stand-in (see simulink_system).\nparams = {\n', name);
for key = keys(params)
    bar = find(key{1} == '|', 1);
    if ~isempty(bar) && ~any(strcmp(key{1}, {'|FileName', '|Dirty', '|SimulationStatus', '|SimulationTime'}))
        fprintf(file, '    %s, %s, %s\n', literal(key{1}(1:bar - 1)), literal(key{1}(bar + 1:end)), literal(params(key{1})));
    end
end
fprintf(file, '};\nif nargin == 4, simulink_compile(mfilename, varargin{4}); end\n');
fclose(file);
params('|Dirty') = 'off';
end

function text = literal(value)
if ischar(value)
    text = ['''' strrep(value, '''', '''''') ''''];
else
    text = mat2str(value);
end
end
