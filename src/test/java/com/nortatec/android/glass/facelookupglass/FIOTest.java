/*
 * Runs FIO's write and verify calls against a local HTTP file service, started fresh for each test
 * on a free port and storing files in a temporary folder. Tests read the written bytes back from
 * that folder or check the result objects. They tell a failed call, which returns 1 with LastError
 * set, from an error reported by the service, which returns 0 with the text held in the writer.
 */
package com.nortatec.android.glass.facelookupglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import fio.FIOService;

/**
 * FIO's calls against the file-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FIOTest {

    @Rule
    public TemporaryFolder m_oFolder = new TemporaryFolder();

    private HttpServer m_oServer;
    private String m_sURL;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        m_oServer = FIOService.start(0, m_oFolder.getRoot());
        m_sURL = "http://localhost:" + m_oServer.getAddress().getPort() + FIOService.PATH;
    }

    @After
    public void tearDown() {
        m_oServer.stop(0);
    }

    private int write(String sPath, byte[] oData, boolean bLocal, FIOWriter oFIOWriter) {
        oFIOWriter.setPath(sPath);
        oFIOWriter.setFileData(oData);
        return new FIO(m_sURL).WriteFile(oFIOWriter, bLocal);
    }

    @Test
    public void writeFileStoresTheBytesOrReturnsTheServiceError() throws Exception {
        // The data includes zero, 0xFF and the XML characters < and &, all of which must come back
        // byte for byte.
        byte[] oData = {0, 1, 2, (byte) 0xFF, '<', '&'};
        FIOWriter oFIOWriter = new FIOWriter();
        assertEquals(0, write("local.jpg", oData, true, oFIOWriter));
        assertEquals("", oFIOWriter.getError());
        assertArrayEquals(oData, Files.readAllBytes(new File(m_oFolder.getRoot(), "local.jpg").toPath()));

        // With bLocal false the same data must land in the same folder.
        assertEquals(0, write("remote.jpg", oData, false, oFIOWriter));
        assertArrayEquals(oData, Files.readAllBytes(new File(m_oFolder.getRoot(), "remote.jpg").toPath()));

        // the call succeeds, the service's own error comes back in E
        assertEquals(0, write("no/such/folder.jpg", oData, true, oFIOWriter));
        assertTrue(oFIOWriter.getError(), oFIOWriter.getError().contains("no/such/folder.jpg"));
    }

    @Test
    public void verifyFileTellsStoredFromMissing() {
        assertEquals(0, write("stored.jpg", new byte[] {7}, true, new FIOWriter()));
        FIOExists oFIOExists = new FIOExists();
        oFIOExists.setPath("stored.jpg");
        assertEquals(0, new FIO(m_sURL).VerifyFile(oFIOExists));
        assertTrue(oFIOExists.getFileExists());
        assertEquals("", oFIOExists.getError());

        oFIOExists.setPath("missing.jpg");
        assertEquals(0, new FIO(m_sURL).VerifyFile(oFIOExists));
        assertFalse(oFIOExists.getFileExists());
    }

    @Test
    public void faultReturnsOneWithLastError() {
        FIO oFIO = new FIO(m_sURL);
        assertEquals(0, oFIO.VerifyFile(new FIOExists()));
        new FIO(m_sURL + "/Nowhere"); // the URL is shared, so oFIO's next call gets a fault
        assertEquals(1, oFIO.VerifyFile(new FIOExists()));
        // A fault makes the call return 1 rather than throw, and LastError gives this fixed text,
        // not the fault's reason.
        assertEquals("Null response object returned", oFIO.LastError());
    }
}
