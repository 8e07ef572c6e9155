/*
 * Unit tests of how MatlabResult turns the raw object returned from MATLAB into elements, how it
 * recognises struct arrays, and how elements write themselves as XML.
 */
package com.pelnotra.tooladapter.jmbridge.api.model.basic;

import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.AbstractMElement;
import com.pelnotra.tooladapter.jmbridge.api.model.basic.type.MType;
import org.junit.Test;

import static org.junit.Assert.*;

public class MatlabResultTest {

    @Test
    public void turnsWhatMatlabHandsBackIntoElements() {
        // An outer Object[] gives one output argument per entry. A double[] or String[] becomes an
        // MArray, a one-entry boolean[] becomes a single Boolean, and a nested Object[] becomes an
        // MArray of mixed elements.
        MatlabResult result = new MatlabResult(new Object[]{new double[]{2, 3}, new boolean[]{true}, "text",
                new String[]{"a", "b"}, new Object[]{"inner", new double[]{4}}});
        assertEquals(5, result.getOutputArgsSize());
        assertEquals("3.0", ((MArray) result.getOutputArgAt(0)).getElementAtAsString(1));
        assertEquals(Boolean.TRUE, result.getOutputArgAt(1).getValue());
        assertEquals("text", result.getOutputArgAt(2).getValueAsString());
        assertEquals("b", ((MArray) result.getOutputArgAt(3)).getElementAtAsString(1));
        MArray inner = (MArray) result.getOutputArgAt(4);
        assertEquals("inner", inner.getElementAtAsString(0));
        assertEquals("4.0", inner.getElementAtAsString(1));
        // Asking past the last argument returns null rather than throwing.
        assertNull(result.getOutputArgAt(5));

        // A null result and an empty double[] both give no arguments. A one-entry double[] gives a
        // single element of type DOUBLE.
        MatlabResult none = new MatlabResult(null);
        assertNull(none.getRawResult());
        assertNull(none.getOutputArgAt(0));
        assertEquals(0, none.getOutputArgsSize());
        assertEquals(0, new MatlabResult(new double[0]).getOutputArgsSize());
        assertEquals(MType.DOUBLE, new MatlabResult(new double[]{2}).getOutputArgAt(0).getType());
    }

    @Test
    public void readsStructArrays() {
        // A struct array is an Object[] of two parts: a String[] of field names, and an Object[]
        // of rows holding one value per name. Two rows give two MStructs.
        Object versions = new Object[]{new String[]{"Name", "Version"},
                new Object[]{new Object[]{"MATLAB", "9.1"}, new Object[]{"Simulink", new double[]{8.8}}}};
        MatlabResult result = new MatlabResult(versions);
        assertEquals(2, result.getOutputArgsSize());
        MStruct first = (MStruct) result.getOutputArgAt(0);
        assertEquals("9.1", first.getMStructFieldByName("Version").getValue().getValueAsString());
        assertEquals(8.8, ((MStruct) result.getOutputArgAt(1)).getMStructFieldByName("Version").getValue().getValue());
        // A field name that is not present gives null.
        assertNull(first.getMStructFieldByName("Release"));

        // Field names with zero rows give zero arguments.
        assertEquals(0, new MatlabResult(new Object[]{new String[]{"Name"}, new Object[0]}).getOutputArgsSize());
        // values that do not match the field names are no struct
        Object mismatch = new Object[]{new String[]{"Name"}, new Object[]{new Object[]{"a", "b"}}};
        // One name but two values in the row fail the struct check, so the value is read as a
        // plain array.
        assertFalse(MatlabResult.isMatlabStructArray(mismatch));
        assertTrue(new MatlabResult(mismatch).getOutputArgAt(0) instanceof MArray);
    }

    @Test
    public void writesNestedValuesAsXml() {
        MStruct struct = new MStruct(new MStructField[]{
                new MStructField("v", new MArray(new MNumber(1.0), new MBoolean(true), new MString("x")))});
        // Each nesting level indents by four spaces, and every line ends in CRLF. Base elements
        // carry their type and value as attributes.
        assertEquals("<mStruct>\r\n"
                + "    <mStructField fieldName=\"v\">\r\n"
                + "        <mArray>\r\n"
                + "            <mBaseElement type=\"DOUBLE\" value=\"1.0\" />\r\n"
                + "            <mBaseElement type=\"BOOL\" value=\"true\" />\r\n"
                + "            <mBaseElement type=\"STRING\" value=\"x\" />\r\n"
                + "        </mArray>\r\n"
                + "    </mStructField>\r\n"
                + "</mStruct>\r\n", struct.toString());
        // Null contents give a self-closing tag, and getXmlString puts the given indent in front.
        assertEquals("<mStruct/>\r\n", new MStruct(null).toString());
        assertEquals("  <mArray/>\r\n", new MArray((AbstractMElement<?>[]) null).getXmlString("  "));
        // The "uint16" class name maps to type UINT16, and the value 7 is printed without a
        // decimal part.
        assertEquals("<mBaseElement type=\"UINT16\" value=\"7\" />\r\n", new MNumber(7, "uint16").toString());
        // values of a type that is not read are left out
        assertEquals("<mArray>\r\n    <mBaseElement type=\"STRING\" value=\"x\" />\r\n</mArray>\r\n",
                new MatlabResult(new Object[]{"x", 7}).toString());
        assertEquals("<mArray>\r\n    <mStruct>\r\n        <mStructField fieldName=\"n\">\r\n        </mStructField>\r\n"
                + "    </mStruct>\r\n</mArray>\r\n", new MatlabResult(new Object[]{new String[]{"n"}, new Object[]{new Object[]{7}}}).toString());
    }
}
