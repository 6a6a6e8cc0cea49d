/*
 * Checks App's string conversion and its main entry point against a local PostgreSQL label
 * database. The second test seeds five pricerlabel rows with ids 101 to 105, runs main once, then
 * reads the rows back and compares each row's full_sweep_required and home_trx_list with the
 * expected arrays at the same index.
 */
package se.tortevio.inithometrxlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class AppTest {
    @Test
    public void convertStringGivesTheStoredForm() throws Exception {
        // Null input must come back as null rather than throw.
        assertNull(App.convertString(null));
        assertEquals("LnvUi7Mxe8aSp58dAwc=", App.convertString("räksmörgås"));
    }

    // Needs the stand-in database of stubs/db.sh; the test JVM gets PRICER_HOME=stubs/pricer_home.
    @Test
    public void mainUpdatesEveryRowAndCommits() throws Exception {
        // These four arrays are parallel: index i describes row 101 + i. Row 103 shows that a null
        // list leaves false and a null home_trx_list.
        String[] subcells = {"ab", "abc", "abcd", "abcde", null};
        String[] lists = {"1,2,3", "hello", null, "1,2,3", "hello"};
        boolean[] fullSweepRequired = {true, false, false, true, true};
        String[] homeTrxLists = {"WvqedIMw", "TyvwVB98", null, "WvqedIMw", "TyvwVB98"};
        try (Connection con = DriverManager.getConnection(
                "jdbc:postgresql://localhost:5432/label", "label", "label")) {
            // Clearing ids above 100 first lets the test rerun without duplicate-key failures,
            // leaving lower ids untouched.
            con.createStatement().execute("DELETE FROM pricerlabel WHERE id > 100");
            PreparedStatement insert = con.prepareStatement("INSERT INTO pricerlabel"
                    + " (id, subcells, lasttrxresponselist) VALUES (?, ?, ?)");
            for (int i = 0; i < subcells.length; i++) {
                insert.setInt(1, 101 + i);
                insert.setString(2, subcells[i]);
                insert.setString(3, lists[i]);
                insert.executeUpdate();
            }
            // The inserts are already committed under JDBC's default auto-commit, so main sees
            // them.
            App.main(new String[0]);
            ResultSet rs = con.createStatement().executeQuery("SELECT full_sweep_required,"
                    + " home_trx_list FROM pricerlabel WHERE id > 100 ORDER BY id");
            for (int i = 0; i < subcells.length; i++) {
                // ORDER BY id keeps each fetched row aligned with its array index.
                assertTrue(rs.next());
                assertEquals(fullSweepRequired[i], rs.getBoolean(1));
                assertEquals(homeTrxLists[i], rs.getString(2));
            }
        }
    }
}
