package com.pelnotra.tooladapter.jmbridge.api;

/**
 * Put into a jar by MatlabIT, so that M code can use it once the jar is on the Java path.
 */
public class JavaPathProbe {

    @Override
    public String toString() {
        return "probe";
    }
}
