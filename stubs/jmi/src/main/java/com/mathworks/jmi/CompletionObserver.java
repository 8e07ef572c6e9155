package com.mathworks.jmi;

/**
 * Stand-in for MATLAB's JMI callback (MATLAB supplies the real one): receives the result of an
 * asynchronous feval.
 */
public interface CompletionObserver {

    void completed(int commandId, Object result);
}
