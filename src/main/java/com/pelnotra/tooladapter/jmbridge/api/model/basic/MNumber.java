/*
 * Holds a numeric MATLAB value together with the MType that names its class; getAsMParamString
 * renders the value with Java's toString.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MBaseElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

/**
 * Represents a MATLAB Number.
 */
public class MNumber extends MBaseElement {

	/**
	 * The type name is upper-cased and looked up with MType.valueOf, so "double" maps to DOUBLE; a
	 * name matching no constant throws IllegalArgumentException, and a null name throws
	 * NullPointerException.
	 */
	public MNumber(byte value, String matlabNumType) {
		super(value, MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(short value, String matlabNumType) {
		super(value, MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(int value, String matlabNumType) {
		super(value, MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(long value, String matlabNumType) {
		super(value, MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(float value, String matlabNumType) {
		super(new Float(value), MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(double value, String matlabNumType) {
		super(new Double(value), MType.valueOf(matlabNumType.toUpperCase()));
	}
	
	public MNumber(Double value) {
		super(value, MType.DOUBLE);
	}

	@Override
	public String getAsMParamString() {
		return value!=null ? value.toString() : null;
	}

}
