/*
 * Holds a MATLAB text value tagged STRING; getAsMParamString renders it as a character literal
 * with single quotes doubled, so it's becomes 'it''s', and a null value stays null.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MBaseElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

/**
 * Represents a MATLAB String.
 */
public class MString extends MBaseElement {

	public MString(String value) {
		super(value, MType.STRING);
	}

	@Override
	public String getAsMParamString() {
		return value!=null ? String.format("'%s'", value.toString().replace("'", "''")) : null;
	}

}
