/*
 * Copies derived values into every row of the pricerlabel table, using database settings read from
 * an XML file under the PRICER_HOME directory. The connection is opened with auto-commit off, so
 * all row updates take effect only at the single commit after the loop. Each row gets
 * FULL_SWEEP_REQUIRED from the length of SUBCELLS and HOME_TRX_LIST from an encoded copy of
 * LASTTRXRESPONSELIST.
 */
package se.tortevio.inithometrxlist;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

public class App {
    @SuppressWarnings("resource")
    public static void main(String[] args) throws Exception {
        new App().run();
    }

    private void run() throws Exception {
        Connection con = getConnection();
        // The result set must be updatable for updateBoolean, updateString and updateRow to write
        // back to the current row.
        try (Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
                ResultSet rs = stmt.executeQuery("SELECT * FROM pricerlabel")) {
            while (rs.next()) {
                String subcells = rs.getString("SUBCELLS");
                boolean fullSweepRequired = true;
                // A full sweep is skipped only when SUBCELLS has 3 or 4 characters; null, shorter
                // or longer values keep it required.
                if (subcells != null && subcells.length() >= 3
                        && subcells.length() <= 4) {
                    fullSweepRequired = false;
                }
                rs.updateBoolean("FULL_SWEEP_REQUIRED", fullSweepRequired);
                rs.updateString("HOME_TRX_LIST",
                        convertString(rs.getString("LASTTRXRESPONSELIST")));
                rs.updateRow();
            }
        }
        // If any row throws, this commit is never reached.
        con.commit();
    }

    /**
     * Appends a checksum byte to the UTF-8 bytes, masks the data bytes with a key derived from it,
     * and Base64-encodes the result; null passes through. For "A": checksum 0x41, key 0x1A, bytes
     * [0x5B, 0x41], output "W0E=".
     */
    public static String convertString(String s) throws UnsupportedEncodingException {
        if (s == null) {
            return null;
        }
        byte[] b = s.getBytes("UTF-8");
        byte[] b2 = new byte[b.length + 1];
        System.arraycopy(b, 0, b2, 0, b.length);
        byte crc = 0;
        for (int i = 0; i < b2.length - 1; i++) {
            // The int sum of byte and index is narrowed back to a byte by the compound assignment.
            crc ^= b2[i] + i;
        }
        b2[b2.length - 1] = crc;
        crc ^= 0x5B;
        for (int i = 0; i < b2.length - 1; i++) {
            // The checksum byte itself stays unmasked; shifted key bits above the low eight are
            // dropped.
            b2[i] ^= crc << i % 5;
        }
        return new String(Base64.encodeBase64(b2), "UTF-8");
    }

    private Connection getConnection() throws Exception {
        String pricerHome = System.getenv("PRICER_HOME");
        File configurationFile = new File(new File(new File(pricerHome,
                "R3Server"), "config"), "DatabaseConfiguration.xml");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(configurationFile);
        // Only the first matching element is used; a missing one makes item(0) return null and
        // throws.
        String databaseAddress = doc.getElementsByTagName("DatabaseAddress").item(0)
                .getTextContent();
        String database = doc.getElementsByTagName("Database").item(0)
                .getTextContent();
        String user = doc.getElementsByTagName("User").item(0)
                .getTextContent();
        String passwd = doc.getElementsByTagName("Password").item(0)
                .getTextContent();
        String urlPart = doc.getElementsByTagName("Url").item(0)
                .getTextContent();
        String port = doc.getElementsByTagName("Port").item(0)
                .getTextContent();
        String url = urlPart + databaseAddress + ":" + port + "/" + database;
        Connection connection = DriverManager.getConnection(url, user, passwd);
        connection.setAutoCommit(false);
        return connection;
    }
}
