/*
 * Tests Converter's handling of result arrays: building a SimStruct from an Object[] according to
 * how many arrays it holds, rendering arrays and structs as text, and printing a command's
 * response to standard output, which the printed helper captures as a string.
 */
package com.pelnotra.tooladapter.jmbridge.util;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class ConverterTest {

    private final double[] t = {1, 2, 3};
    private final double[] x = {4};
    private final double[] y = {5, 6};

    @Test
    public void convertsToSimStructByLength() {
        // One array fills only t, and each further element fills x and then y with the same array
        // reference; an empty input leaves all three null.
        SimStruct one = Converter.convertToSimStruct(new Object[]{t});
        assertSame(t, one.getT());
        assertNull(one.getX());
        SimStruct two = Converter.convertToSimStruct(new Object[]{t, x});
        assertSame(x, two.getX());
        assertNull(two.getY());
        SimStruct three = Converter.convertToSimStruct(new Object[]{t, x, y});
        assertSame(y, three.getY());
        SimStruct other = Converter.convertToSimStruct(new Object[0]);
        assertNull(other.getT());
    }

    @Test
    public void convertsToStringWithEveryValue() {
        assertEquals("1.0 2.0 3.0 ", Converter.convertToString(t));
        assertEquals("t: \n1.0 2.0 3.0 \nx: \n4.0 \ny: \n5.0 6.0 ", Converter.convertToString(new SimStruct(t, x, y)));
        // Only the first element of an Object[] is rendered; the rest are ignored.
        assertEquals("first", Converter.convertToString(new Object[]{"first", "second"}));
    }

    @Test
    public void printsResponses() {
        String line = "---------------------------------------------------------------------------------------------------------------";
        // Each value of a double[] response is printed on its own "-->" line, with the command
        // name and two separator lines around them.
        assertEquals("\n" + line + "\ncommand: size\n--> 1.0\n--> 3.0\n" + line + "\n\n", printed("size", new Object[]{new double[]{1, 3}}));
        assertEquals("\n" + line + "\ncommand: pwd\n--> /tmp\n" + line + "\n\n", printed("pwd", new String[]{"/tmp"}));
        assertTrue(printed("none", null).contains("--> empty response"));
    }

    private static String printed(String command, Object[] response) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Swapping System.out for a buffer captures the printed output, and the finally block
        // restores the original stream even if printing throws, so later tests still write to the
        // console.
        System.setOut(new PrintStream(buffer, true));
        try {
            new Converter().printResponseObject(command, response);
        } finally {
            System.setOut(out);
        }
        // Platform line separators become "\n" so the expected strings match on any operating
        // system.
        return buffer.toString().replace(System.lineSeparator(), "\n");
    }
}
