/*
 * Posts a SOAP envelope as UTF-8 over HttpURLConnection, using one timeout for both connect and
 * read, then parses the reply back into the envelope. For a status of 400 or above, the reply is
 * read from the error stream.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for ksoap2, which no registry here serves: POSTs an envelope to a URL over HTTP and
 * reads the reply back into it.
 */
public class HttpTransportSE {

    public boolean debug;
    public String requestDump;
    public String responseDump;
    private final String m_sUrl;
    private final int m_iTimeout;

    public HttpTransportSE(String sUrl, int iTimeout) {
        m_sUrl = sUrl;
        m_iTimeout = iTimeout;
    }

    public void call(String sSoapAction, SoapSerializationEnvelope oEnvelope) throws IOException, XmlPullParserException {
        String sRequest = oEnvelope.writeRequest();
        requestDump = debug ? sRequest : null;
        responseDump = null;

        HttpURLConnection oConnection = (HttpURLConnection) new URL(m_sUrl).openConnection();
        oConnection.setConnectTimeout(m_iTimeout);
        oConnection.setReadTimeout(m_iTimeout);
        oConnection.setRequestMethod("POST");
        oConnection.setDoOutput(true);
        if (oEnvelope.version == SoapSerializationEnvelope.VER12) {
            oConnection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + sSoapAction + "\"");
        } else {
            oConnection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            oConnection.setRequestProperty("SOAPAction", sSoapAction);
        }
        try {
            try (OutputStream oOut = oConnection.getOutputStream()) {
                oOut.write(sRequest.getBytes(StandardCharsets.UTF_8));
            }
            // a fault comes with an error status, its envelope in the error stream
            int iStatus = oConnection.getResponseCode();
            InputStream oIn = iStatus >= 400 ? oConnection.getErrorStream() : oConnection.getInputStream();
            if (oIn == null) {
                throw new IOException("HTTP request failed, HTTP status: " + iStatus);
            }
            ByteArrayOutputStream oReply = new ByteArrayOutputStream();
            try (InputStream oStream = oIn) {
                byte[] oBuffer = new byte[8192];
                for (int iRead; (iRead = oStream.read(oBuffer)) != -1; ) {
                    oReply.write(oBuffer, 0, iRead);
                }
            }
            if (debug) {
                responseDump = oReply.toString("UTF-8");
            }
            oEnvelope.readResponse(new ByteArrayInputStream(oReply.toByteArray()));
        } finally {
            oConnection.disconnect();
        }
    }
}
