/*
 * Wraps MATLAB elements held as a flat AbstractMElement array and reports its type as MATRIX, so
 * code that switches on getType can tell it apart from MArray.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

/**
 * Represents a MATLAB Matrix.
 */
public class MMatrix extends AbstractMElement<AbstractMElement<?>[]> {

	public MMatrix(AbstractMElement<?>[] value) {
		super(value);
	}

	@Override
	public MType getType() {
		return MType.MATRIX;
	}

	@Override
	public String getXmlString(String indent) {
		return null;
	}

	@Override
	public String toString() {
		return null;
	}

}
