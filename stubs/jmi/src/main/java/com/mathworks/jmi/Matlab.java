package com.mathworks.jmi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Stand-in for MATLAB's JMI entry class (MATLAB supplies the real one at run time). It does the
 * work through GNU Octave's Java interface: whenMatlabReady queues the work on Octave's own thread,
 * and fevalConsoleOutput calls an M function there and hands its result on in the shape MATLAB's
 * JMI gives: Object[] for a cell, double[] for numbers, boolean[] for logicals, String for text.
 * It must be on Octave's static (system) class path.
 */
public class Matlab {

    /** The stand-in's M helper: calls a function and boxes a cell result as Object[]. */
    private static final String FEVAL_HELPER = "jmiStandinFeval";

    private static final String OCTAVE = "org.octave.Octave";

    static {
        // Octave's natives are bound only once its interpreter library is loaded by a class on the
        // system class path; the Octave process has it mapped already.
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                int start = line.indexOf('/');
                if (start >= 0 && line.contains("liboctinterp")) {
                    System.load(line.substring(start));
                    break;
                }
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void whenMatlabReady(Runnable runnable) {
        callOctave("invokeLater", new Class<?>[]{Runnable.class}, runnable);
    }

    public void fevalConsoleOutput(String function, Object[] args, int nargout, CompletionObserver observer) {
        Object[] argin = new Object[args.length + 1];
        argin[0] = function;
        System.arraycopy(args, 0, argin, 1, args.length);
        Object[] argout = new Object[1];
        Object done = callOctave("call", new Class<?>[]{String.class, Object[].class, Object[].class},
                FEVAL_HELPER, argin, argout);
        if (!Boolean.TRUE.equals(done)) {
            throw new IllegalStateException("Octave could not call " + function + ".");
        }
        observer.completed(0, toJmiShape(argout[0]));
    }

    /** Octave hands a scalar over as Double or Boolean, where MATLAB's JMI gives an array. */
    private static Object toJmiShape(Object value) {
        if (value instanceof Double) {
            return new double[]{(Double) value};
        }
        if (value instanceof Boolean) {
            return new boolean[]{(Boolean) value};
        }
        if (value != null && value.getClass() == Object[].class) {
            Object[] cell = (Object[]) value;
            for (int i = 0; i < cell.length; i++) {
                cell[i] = toJmiShape(cell[i]);
            }
        }
        return value;
    }

    private static Object callOctave(String method, Class<?>[] types, Object... args) {
        try {
            Method octaveMethod = Class.forName(OCTAVE).getMethod(method, types);
            return octaveMethod.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Octave's Java interface failed: " + e, e);
        }
    }
}
