package com.pelnotra.tooladapter.jmbridge.api.model.basic.type;

/**
 * The types of MATLAB elements. The numeric ones carry MATLAB's class names in upper case.
 */
public enum MType {
	ARRAY, MATRIX, STRUCT, STRING, BOOL,
	DOUBLE, SINGLE, INT8, UINT8, INT16, UINT16, INT32, UINT32, INT64, UINT64
}
