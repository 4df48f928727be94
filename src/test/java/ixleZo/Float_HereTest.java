/*
 * Checks that two Float_Here values differing only after the second decimal make one HashSet key,
 * so equals and hashCode agree for them.
 */
package ixleZo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class Float_HereTest {
    @Test
    public void equalValuesAreOneKey() {
        // 1.231 and 1.234 both show as 1.23.
        assertEquals(1, new HashSet<>(Arrays.asList(new Float_Here(1.231f), new Float_Here(1.234f))).size());
    }
}
