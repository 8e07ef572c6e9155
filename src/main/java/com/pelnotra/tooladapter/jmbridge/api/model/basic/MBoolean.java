/*
 * Holds a MATLAB logical value tagged as BOOL; getAsMParamString renders it as true or false,
 * which MATLAB parses as logical literals, or as null when no value is set.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MBaseElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

/**
 * Represents a MATLAB Boolean.
 */
public class MBoolean extends MBaseElement {

	public MBoolean(boolean value) {
		super(new Boolean(value), MType.BOOL);
	}
	
	public MBoolean(Boolean value) {
		super(value, MType.BOOL);
	}

	@Override
	public String getAsMParamString() {
		return value!=null ? value.toString() : null;
	}


}
