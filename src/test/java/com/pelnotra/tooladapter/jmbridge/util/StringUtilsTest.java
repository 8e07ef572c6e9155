/*
 * Tests the StringUtils helpers that build quoted eval calls and clean text for display or file
 * names.
 */
package com.pelnotra.tooladapter.jmbridge.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class StringUtilsTest {

    @Test
    public void createsParametrizedEvalStrings() {
        // Each argument is single-quoted with inner quotes doubled, a null argument becomes an
        // empty literal, and a null function name gives null.
        assertEquals("f('a', 'it''s', '');", StringUtils.createParametrizedEvalString("f", "a", "it's", null));
        assertEquals("f();", StringUtils.createParametrizedEvalString("f"));
        assertNull(StringUtils.createParametrizedEvalString(null, "a"));
    }

    @Test
    public void cleansText() {
        assertEquals("a b c d", StringUtils.clearLineFeeds("a\r\nb\nc\rd"));
        assertEquals("<b>\nÄ\nü", StringUtils.unescapeHtmlString("&lt;b&gt;<br> &Auml;<BR>&uuml;"));
        assertEquals("ab c", StringUtils.unescapeHtmlStringWithoutNewLine("a<br> b<br>c"));
        assertEquals("a_b_c_d_ ", StringUtils.unescapeFileNameString("a/b:c\\d?\n"));
        assertNull(StringUtils.unescapeHtmlString(null));
    }
}
