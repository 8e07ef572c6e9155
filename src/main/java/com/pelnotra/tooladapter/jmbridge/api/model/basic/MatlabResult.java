/*
 * Wraps the raw object MATLAB returns for an evaluated command and converts it once, at
 * construction, into a tree of MArray, MStruct, MString, MNumber and MBoolean elements. Callers
 * either read the raw object directly or read the converted output arguments by index. Struct data
 * is recognised by its shape, a pair of field names and records, before any other array handling.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;

import java.lang.reflect.Array;

public class MatlabResult {

	private final Object result;
	private final MArray outputArgs; 
	
	/**
	 * A converted MArray becomes the output list itself, any other element is wrapped as a
	 * one-element list, and null leaves the list null, so getOutputArgsSize reports 0.
	 */
	public MatlabResult(Object result){
		this.result=result;
		AbstractMElement<?> mElementResult = transformToMElement(this.result);
		this.outputArgs = mElementResult instanceof MArray ? (MArray) mElementResult
				: mElementResult != null ? new MArray(mElementResult) : null;
	}
	
	public Object getRawResult(){
		return this.result;
	}

	/**
	 * This method will get the number of objects which were returned by a
	 * MATLAB result
	 * 
	 * @return the number of objects
	 */
	public int getOutputArgsSize() {
		return outputArgs!=null ? outputArgs.getSize() : 0;
	}

	/**
	 * This method will give the object which can be found at the position of
	 * the int
	 * 
	 * @param i
	 *            the position of the needed object
	 * @return the object at the position
	 */
	public AbstractMElement<?> getOutputArgAt(int i) {
		return outputArgs!=null ? outputArgs.getElementAt(i) : null;
	}
	
	public MArray getOutputArgs() {
		return this.outputArgs;
	}

	@Override
	public String toString() {
		if(outputArgs==null)
			return "[null]";
        return outputArgs.toString();
	}
	
	/**
	 * Vacuously true for an empty array; otherwise every entry must be an Object[] of exactly the
	 * given length.
	 */
	public static boolean allElementsHaveLength(Object[] objs, int length) {
	    for (Object obj : objs) {
	        if (!(obj instanceof Object[]) || Array.getLength(obj) != length) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * The shape is {String[] names, Object[] records}, with each record an Object[] holding one
	 * value per name; an empty record list also qualifies. Any two-element Object[] of this shape
	 * is read as a struct, never as a two-cell array.
	 */
	public static boolean isMatlabStructArray(Object obj) {
		if(!(obj instanceof Object[])){
			return false;	
		}
		Object[] objarr = (Object[]) obj;
	    return (objarr.length == 2 && objarr[0] instanceof String[] && objarr[1] instanceof Object[] && (Array.getLength(objarr[1])==0 ||  allElementsHaveLength((Object[]) objarr[1],Array.getLength(objarr[0]))));
	}

	
	public static AbstractMElement<?> transformToMElement(Object object) {
		if (object == null) {
			return null;
		} else if (object.getClass().isArray()){
			if (object instanceof Object[]) {
		        Object[] objects = (Object[]) object;
		        // For names {"a","b"} and one record {double[]{1.0}, String[]{"x"}}, this yields
		        // an MArray holding one MStruct with a=1.0 and b="x".
		        if(isMatlabStructArray(object)){
		        	String[] fieldNames = (String[]) objects[0];
		        	Object[] structs = (Object[]) objects[1];
		        	MStruct[] mStructs = new MStruct[structs.length];
		        	for (int iStruct=0;iStruct<structs.length;iStruct++) {
		        		Object[] fieldValues = (Object[]) structs[iStruct];
		        		MStructField[] structFields = new MStructField[fieldNames.length];
		        		for (int iStructField=0;iStructField<fieldNames.length;iStructField++) {
		        			structFields[iStructField]=new MStructField(fieldNames[iStructField],transformToMElement(fieldValues[iStructField]));
		        		}
		        		mStructs[iStruct]=new MStruct(structFields);
		        	}
		        	return new MArray(mStructs);
		        }
		        AbstractMElement<?>[] arrayElements = new AbstractMElement<?>[objects.length];
		        for (int i = 0; i < objects.length; i++) {
		        	arrayElements[i] = transformToMElement(objects[i]);
		        }
		        return new MArray(arrayElements);
			}
			int length = Array.getLength(object);
			// Length 0 also goes here and yields an empty MArray; only a single-element array is
			// unwrapped to a scalar below.
			if (length != 1 && (object instanceof double[] || object instanceof boolean[])) {
				// a vector of numbers or logicals becomes an array of its elements
				AbstractMElement<?>[] arrayElements = new AbstractMElement<?>[length];
				for (int i = 0; i < length; i++) {
					Object element = Array.get(object, i);
					arrayElements[i] = element instanceof Double ? new MNumber((Double) element) : new MBoolean((Boolean) element);
				}
				return new MArray(arrayElements);
			}
			if(object instanceof String[]){
				return new MString(((String[]) object)[0]);
			}
			if(object instanceof double[]){
				return new MNumber(new Double(((double[]) object)[0]));
			}
			if(object instanceof boolean[]){
				return new MBoolean(((boolean[]) object)[0]);
			}
		} else if(object instanceof String)
			return new MString((String) object);
		// Other primitive arrays, such as int[], and any other object type give null.
		return null;
	}
}
