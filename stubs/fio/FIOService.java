package fio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the FIO file service, which can't be had here: SOAP 1.2 over the JDK's HTTP
 * server at PATH, namespace NAMESPACE. W and WLocal write the base64 C to N under its folder and
 * reply E, empty on success, else the error; XLocal replies F, true or false for N under its
 * folder, and E. Anything else gets a SOAP fault.
 * Run: java stubs/fio/FIOService.java [port, 8731 as in fio_url] [folder, fio-files]
 */
public class FIOService {

    public static final String NAMESPACE = "http://nortatec.com/FIO/FIOService";
    public static final String PATH = "/FIOService";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    public static HttpServer start(int iPort, File oFolder) throws IOException {
        HttpServer oServer = HttpServer.create(new InetSocketAddress("localhost", iPort), 0);
        oServer.createContext("/", oExchange -> handle(oExchange, oFolder));
        oServer.start();
        return oServer;
    }

    public static void main(String[] args) throws IOException {
        int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        File oFolder = new File(args.length > 1 ? args[1] : "fio-files");
        oFolder.mkdirs();
        start(iPort, oFolder);
        System.out.println("FIO file service on http://localhost:" + iPort + PATH + ", files in " + oFolder.getAbsolutePath());
    }

    private static void handle(HttpExchange oExchange, File oFolder) throws IOException {
        int iStatus = 200;
        String sReply;
        try {
            DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
            oFactory.setNamespaceAware(true);
            Node oBody = oFactory.newDocumentBuilder().parse(oExchange.getRequestBody())
                    .getElementsByTagNameNS(SOAP12, "Body").item(0);
            Element oRequest = firstElement(oBody);
            String sMethod = oRequest.getLocalName();
            if (!PATH.equals(oExchange.getRequestURI().getPath()) || !NAMESPACE.equals(oRequest.getNamespaceURI())) {
                throw new IllegalArgumentException("No such service: " + oExchange.getRequestURI().getPath() + " " + oRequest.getNamespaceURI());
            }
            File oFile = new File(oFolder, parameter(oRequest, "N"));
            if (sMethod.equals("W") || sMethod.equals("WLocal")) {
                String sError = "";
                try {
                    Files.write(oFile.toPath(), Base64.getDecoder().decode(parameter(oRequest, "C")));
                } catch (IOException | IllegalArgumentException e) {
                    sError = e.toString();
                }
                sReply = reply(sMethod, "<E>" + escape(sError) + "</E>");
            } else if (sMethod.equals("XLocal")) {
                sReply = reply(sMethod, "<F>" + oFile.isFile() + "</F><E></E>");
            } else {
                throw new IllegalArgumentException("No such method: " + sMethod);
            }
        } catch (Exception e) {
            iStatus = 500;
            sReply = envelope("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>");
        }
        byte[] oBytes = sReply.getBytes(StandardCharsets.UTF_8);
        oExchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        oExchange.sendResponseHeaders(iStatus, oBytes.length);
        try (OutputStream oOut = oExchange.getResponseBody()) {
            oOut.write(oBytes);
        }
    }

    private static Element firstElement(Node oParent) {
        Node oNode = oParent.getFirstChild();
        while (!(oNode instanceof Element)) {
            oNode = oNode.getNextSibling();
        }
        return (Element) oNode;
    }

    private static String parameter(Element oRequest, String sName) {
        for (Node oNode = oRequest.getFirstChild(); oNode != null; oNode = oNode.getNextSibling()) {
            if (oNode instanceof Element && sName.equals(oNode.getLocalName())) {
                return oNode.getTextContent();
            }
        }
        throw new IllegalArgumentException("Missing parameter " + sName);
    }

    private static String reply(String sMethod, String sResult) {
        return envelope("<" + sMethod + "Response xmlns=\"" + NAMESPACE + "\">" + sResult + "</" + sMethod + "Response>");
    }

    private static String envelope(String sBody) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body>"
                + sBody + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String sText) {
        return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
