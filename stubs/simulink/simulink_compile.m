function simulink_compile(name, flag)
% Part of the Simulink stand-in: the model call name([],[],[],'compile'|'term'), which the model file
% hands on here, puts the open model into compile mode (SimulationStatus paused) or out of it.
params = simulink_system(name);
states = struct('compile', 'paused', 'term', 'stopped');
params('|SimulationStatus') = states.(flag);
end
