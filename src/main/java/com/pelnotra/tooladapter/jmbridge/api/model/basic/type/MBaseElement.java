/*
 * Base for elements that pair an untyped Object value with an MType tag, both fixed at
 * construction. Each element renders as a single self-closing XML line, and toString reuses that
 * line with no indent. The parameter-string form is left to subclasses.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic.type;

public abstract class MBaseElement extends AbstractMElement<Object> {
	// ********************************************************************* //
	// Private Members
	// ********************************************************************* //
	
	private final MType baseElementType;
	
	// ********************************************************************* //
	// Public constructor
	// ********************************************************************* //	
	public MBaseElement(Object value, MType baseElementType) {
		super(value);
		this.baseElementType = baseElementType;
	}
	
	// ********************************************************************* //
	// Public Methods
	// ********************************************************************* //
	@Override
	public MType getType() {
		return baseElementType;
	}
	
	// ********************************************************************* //
	// Additional Public Methods
	// ********************************************************************* //
	
	@Override
	public String getXmlString(String indentStr) {
		// The indent goes before the tag and the line ends with CRLF. For example, indent "  ", a
		// type whose text is T and value 5 give '  <mBaseElement type="T" value="5" />' plus CRLF.
		// A null value is passed to %s and prints as null.
		String xmlString = indentStr + "<mBaseElement type=\"%s\" value=\"%s\" />" + "\r\n";
		
		return String.format(xmlString, baseElementType.toString(), this.getValueAsString());
	}
	
	@Override
	public String toString() {
		return getXmlString("");
	}

	public abstract String getAsMParamString();
}
