/*
 * Pins down by example the Utils helpers that join two texts with a connector, group codes into
 * lines by first letter, and normalise code fields.
 */
package de.bramevex.azh.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void combineStringJoinsWithConnectorAndSkipsContainedText() {
        assertEquals("a", Utils.combineString("a", "", true, ","));
        assertEquals("b", Utils.combineString("", "b", true, ","));
        assertEquals("a, b", Utils.combineString("a", "b", true, ","));
        // "A10" is contained in "A10.1", so with the flag true only the first text is kept. With
        // false on the next line both are joined, and a space follows the connector.
        assertEquals("A10.1", Utils.combineString("A10.1", "A10", true, ","));
        assertEquals("A10.1 / A10", Utils.combineString("A10.1", "A10", false, " /"));
    }

    @Test
    public void joinCodesGroupsByFirstLetter() {
        // An empty list gives "-" rather than an empty string.
        assertEquals("-", Utils.joinCodes(Collections.emptyList()));
        // A01 and A02 share "A" and are joined with " / ", while B03 starts a new line.
        assertEquals("A01 / A02\nB03", Utils.joinCodes(Arrays.asList("A01", "A02", "B03")));
    }

    @Test
    public void trimCodeFieldDropsOneTrailingDash() {
        assertEquals("A01", Utils.trimCodeField(" A01- "));
        // Only one trailing dash is removed, so "A01--" keeps one.
        assertEquals("A01-", Utils.trimCodeField("A01--"));
        assertEquals("A01", Utils.trimCodeField("A01"));
    }

    @Test
    public void replaceLastSpecialSymbolStripsTrailingSymbolsAndUpperCases() {
        assertEquals("A01", Utils.replaceLastSpecialSymbol(" a01.- "));
        // All trailing symbols in "+*!" are stripped, but the inner "." of "M54.5" survives.
        assertEquals("G35", Utils.replaceLastSpecialSymbol("G35+*!"));
        assertEquals("M54.5", Utils.replaceLastSpecialSymbol("m54.5"));
    }
}
