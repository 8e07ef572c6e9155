/*
 * Pairs a struct field name with its converted MATLAB element and renders both as XML for
 * MStruct's output.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;

/**
 * Represents a value of a MATLAB Struct.
 */
public class MStructField {

	private final String fieldName;
	private final AbstractMElement<?> fieldValue;
	
	public MStructField(String fieldName, AbstractMElement<?> value) {
		this.fieldName=fieldName;
		this.fieldValue=value;
	}
	
	public String getName(){
		return this.fieldName;
	}
	
	public AbstractMElement<?> getValue(){
		return this.fieldValue;
	}
	
	/**
	 * The name goes into the fieldName attribute; a null value yields an element with no child,
	 * and a present value is indented four spaces deeper.
	 */
	public String getXmlString(String indent){
		String xmlStringStart = indent+"<mStructField fieldName=\"%s\">"+"\r\n" ;
		String xmlStringEnd = indent+"</mStructField>"+"\r\n";
		StringBuilder xmlString = new StringBuilder();
		xmlString.append(String.format(xmlStringStart,this.fieldName));
		if (this.fieldValue != null)
			xmlString.append(this.fieldValue.getXmlString(indent+"    "));
		xmlString.append(xmlStringEnd);
		return xmlString.toString();
	}
	
	@Override
	public String toString() {
		return getXmlString("");
	}

}
