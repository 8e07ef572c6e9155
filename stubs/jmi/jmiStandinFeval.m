function result = jmiStandinFeval(name, varargin)
% Part of the JMI stand-in (GNU Octave in MATLAB's place): calls an M function and returns its
% result with every cell boxed as java.lang.Object[], which Octave's own conversion leaves out.
result = box(feval(name, varargin{:}));
end

function value = box(value)
if iscell(value)
    elements = value;
    value = javaArray('java.lang.Object', numel(elements));
    for i = 1:numel(elements)
        value(i) = box(elements{i});
    end
end
end
