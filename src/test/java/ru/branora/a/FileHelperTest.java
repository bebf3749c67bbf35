/*
 * JUnit test checking that FileHelper.findFile returns null for null or empty input.
 */
package ru.branora.a;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileHelperTest {

    @Test
    public void findsNothingWithoutSelection() {
        assertNull(FileHelper.findFile(null));
        assertNull(FileHelper.findFile(new String[0]));
    }
}
