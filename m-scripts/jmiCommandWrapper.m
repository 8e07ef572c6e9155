function result = jmiCommandWrapper(evalString, nExpectedResults)
% Runs a command of MatlabRmiServer: evaluates evalString in the base workspace with
% nExpectedResults outputs and returns them as a cell. A struct output becomes
% {field names, {values of each element}}, the shape MatlabResult reads as a struct array.
% A MATLAB error is returned as a JmiCommandExecutionException, which MatlabRmiServer throws.
try
    outputs = cell(1, double(nExpectedResults));
    if isempty(outputs)
        evalin('base', evalString);
    else
        [outputs{:}] = evalin('base', evalString);
    end
    result = cellfun(@structToCell, outputs, 'UniformOutput', false);
catch err
    stack = arrayfun(@(s) sprintf('%s:%d', s.name, s.line), err.stack, 'UniformOutput', false);
    result = javaObject('com.pelnotra.tooladapter.jmbridge.net.server.JmiCommandExecutionException', ...
        err.identifier, err.message, strjoin(stack, ', '));
end
end

function value = structToCell(value)
if isstruct(value)
    names = fieldnames(value);
    fieldNames = javaArray('java.lang.String', numel(names));
    for i = 1:numel(names)
        fieldNames(i) = names{i};
    end
    elements = cell(1, numel(value));
    for i = 1:numel(value)
        elements{i} = cellfun(@structToCell, struct2cell(value(i))', 'UniformOutput', false);
    end
    value = {fieldNames, elements};
end
end
