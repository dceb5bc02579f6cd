/*
 * Checks that SBNProcedure.setLocation splits a location tag after its dash on "|" into up to
 * three levels, with missing levels set to empty strings.
 */
package com.beldeno.android.ergonomics.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The location selector's row tags ("P-p", "S-p|s", "T-p|s|t"), parsed by
 * SBNErgoEvaluation.setLocation(String), which SBNProcedure uses.
 */
public class SBNProcedureTest {

    @Test
    public void locationTagsSplitIntoThreeLevels() {
        SBNProcedure procedure = new SBNProcedure();
        procedure.setLocation("T-Plant|Line 1|Cell 3");
        assertEquals(new SBNLocation("Plant", "Line 1", "Cell 3"), procedure.getLocation());
        procedure.setLocation("S-Plant|Line 1");
        // An S tag has only two parts, so the tertiary level comes back as "" and not null.
        assertEquals(new SBNLocation("Plant", "Line 1", ""), procedure.getLocation());
        procedure.setLocation("P-Plant");
        // A P tag sets only the primary level, so format gives the bare name with no separator.
        assertEquals("Plant", procedure.getLocation().format());
    }
}
