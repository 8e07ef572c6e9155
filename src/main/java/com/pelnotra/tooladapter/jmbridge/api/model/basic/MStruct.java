/*
 * Represents one MATLAB struct as an ordered array of named fields plus a name index built once in
 * the constructor. Positional access, XML output and iteration use the array, while name lookups
 * and getFieldNames use the map.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a MATLAB Struct.
 */
public class MStruct extends AbstractMElement<MStructField[]> implements Iterable<MStructField> {
	
	/**
	 * Filled only by the constructor; when two fields share a name, the later one wins here, while
	 * the array keeps both.
	 */
	private final HashMap<String,MStructField> structFields = new HashMap<String,MStructField>();

	public MStruct(MStructField[] structFields) {
		super(structFields);
		if(structFields!=null){
			for (MStructField structField : structFields) {
				this.structFields.put(structField.getName(),structField);
			}
		}	
	}
	
	public MStructField[] getFields(){
		return value;
	}
	
	/**
	 * The returned set is a read-only view of the map's keys, in HashMap order rather than field
	 * order.
	 */
	public Set<String> getFieldNames() {
		return Collections.unmodifiableSet(this.structFields.keySet());
	}
	
	public boolean isField(String field){
		return this.structFields.containsKey(field);
	}
	
	public int getSize(){
		return value!=null ? value.length : 0;
	}
	
	/**
	 * Any index outside 0..length-1, or a null field array, gives null instead of throwing.
	 */
	public MStructField getElementAt(int i){
		return value!=null && i>=0 && i<=value.length-1 ? value[i] : null;
	}
	
	public MStructField getMStructFieldByName(String fieldName){
		return this.structFields.get(fieldName);
	}
	
	@Override
	public MType getType() {
		return MType.STRUCT;
	}

	@Override
	public String getXmlString(String indent){
		String xmlStringStart = indent+"<mStruct>"+"\r\n" ;
		String xmlStringEnd = indent+"</mStruct>"+"\r\n";
		if(this.value==null){
			return indent+"<mStruct/>"+"\r\n";
		}
		StringBuilder xmlString = new StringBuilder();
		xmlString.append(xmlStringStart);
		// Each field renders its own element one level deeper, which gives nested XML for nested
		// structs.
		for (MStructField mStructField : value) {
			xmlString.append(mStructField.getXmlString(indent+"    "));
		}
		xmlString.append(xmlStringEnd);
		return xmlString.toString();
	}

	@Override
	public String toString() {
		return getXmlString("");
	}

	@Override
	public Iterator<MStructField> iterator() {
		return new Iterator<MStructField>() {
		    private int position = 0;

		    @Override
		    public boolean hasNext() {
		        return position < MStruct.this.value.length;
		    }

		    @Override
		    public MStructField next() {
		        return MStruct.this.value[position++];
		    }

		    @Override
		    public void remove() {
		        // ignore
		    }

			

		};
		
	}

}
