/*
 * Wraps an ordered list of MATLAB elements, such as the output arguments of a call or the elements
 * of a vector, and lets callers index it, iterate it or render it as XML. Index access checks
 * bounds and returns null instead of throwing, while the iterator walks the wrapped array
 * directly.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

import java.util.Iterator;

/**
 * Represents a MATLAB Array.
 */
public class MArray extends AbstractMElement<AbstractMElement<?>[]> implements Iterable<AbstractMElement<?>>{

	public MArray(AbstractMElement<?>... values){
		super(values);
	}
	
	public int getSize(){
		return value!=null ? value.length : 0;
	}
	
	/**
	 * An index out of range gives null, and so does any index when the array is null; a slot
	 * holding null also gives null.
	 */
	public AbstractMElement<?> getElementAt(int i){
		if(i<0 || i>=getSize())
			return null;
		return value!=null ? value[i] : null;
	}
	
	public String getElementAtAsString(int i){
		AbstractMElement<?> value = getElementAt(i); 
		return value!=null ? value.getValueAsString() : null;
	}
	
	@Override
	public MType getType() {
		return MType.ARRAY;
	}

	@Override
	public String getXmlString(String indent){
		String xmlStringStart = indent+"<mArray>"+"\r\n" ;
		String xmlStringEnd = indent+"</mArray>"+"\r\n";
		if(this.value==null){
			return indent+"<mArray/>"+"\r\n";
		}
		StringBuilder xmlString = new StringBuilder();
		xmlString.append(xmlStringStart);
		// Null slots are skipped, so an array [x, null, y] renders only x and y, each indented
		// four more spaces.
		for (AbstractMElement<?> mElement : value) {
			if (mElement != null)
				xmlString.append(mElement.getXmlString(indent+"    "));
		}
		xmlString.append(xmlStringEnd);
		return xmlString.toString();
	}

	@Override
	public String toString() {
		return getXmlString("");
	}

	@Override
	public Iterator<AbstractMElement<?>> iterator() {
		return new Iterator<AbstractMElement<?>>() {
		    private int position = 0;

		    @Override
		    public boolean hasNext() {
		        return position < MArray.this.value.length;
		    }

		    @Override
		    public AbstractMElement<?> next() {
		        return MArray.this.value[position++];
		    }

		    @Override
		    public void remove() {
		        // ignore
		    }

			

		};
		
	}


}
