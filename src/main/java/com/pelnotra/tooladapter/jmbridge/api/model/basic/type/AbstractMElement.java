/*
 * Abstract holder for one value of type T, fixed at construction. Subclasses supply the type tag,
 * the text form and an indented XML line. getValueAsString gives them a text form of the value
 * that tolerates null.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic.type;

public abstract class AbstractMElement<T> {
	// ********************************************************************* //
	// Protected Members
	// ********************************************************************* //
	
	/** The plain basic element. */
	protected final T value;

	// ********************************************************************* //
	// Public constructor
	// ********************************************************************* //	
	public AbstractMElement(T value) {
		this.value = value;
	}

	// ********************************************************************* //
	// Public Methods
	// ********************************************************************* //
	public T getValue() {
		return value;
	}
	
	/**
	 * Returns null, not the text "null", when no value is held, so callers that embed the result
	 * must handle null themselves.
	 */
	public String getValueAsString() {
		if (value != null)
			return value.toString();
		else
			return null;
	}
	
	public abstract MType getType();
	
	public abstract String toString();

	public abstract String getXmlString(String indentStr);
}
