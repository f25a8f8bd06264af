package org.ksoap2.serialization;

import android.util.Base64;
import android.util.Xml;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for ksoap2, which no registry here serves: writes the request as a SOAP envelope
 * and reads the reply's body into bodyIn, a SoapObject or a SoapFault.
 */
public class SoapSerializationEnvelope {

    /** version 120 is SOAP 1.2; any other, SOAP 1.1 */
    public static final int VER12 = 120;

    public final int version;
    /** Request parameters in the method's namespace, as .NET services read them. */
    public boolean dotNet;
    public Object bodyIn;
    boolean m_bBase64;
    private SoapObject m_oBodyOut;

    public SoapSerializationEnvelope(int iVersion) {
        version = iVersion;
    }

    public void setOutputSoapObject(SoapObject oRequest) {
        m_oBodyOut = oRequest;
    }

    public String writeRequest() {
        StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(version == VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/")
                .append("\"><soap:Body>");
        String sTag = dotNet ? m_oBodyOut.m_sName : "n0:" + m_oBodyOut.m_sName;
        oXml.append('<').append(sTag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(m_oBodyOut.m_sNamespace)).append("\">");
        for (PropertyInfo oProperty : m_oBodyOut.m_oProperties) {
            oXml.append('<').append(oProperty.m_sName).append('>');
            if (oProperty.m_oValue instanceof byte[]) {
                if (!m_bBase64) {
                    throw new RuntimeException("Cannot serialize: byte[] without MarshalBase64");
                }
                oXml.append(Base64.encodeToString((byte[]) oProperty.m_oValue, Base64.NO_WRAP));
            } else if (oProperty.m_oValue != null) {
                oXml.append(escape(oProperty.m_oValue.toString()));
            }
            oXml.append("</").append(oProperty.m_sName).append('>');
        }
        return oXml.append("</").append(sTag).append("></soap:Body></soap:Envelope>").toString();
    }

    public void readResponse(InputStream oIn) throws IOException, XmlPullParserException {
        XmlPullParser oParser = Xml.newPullParser();
        oParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        oParser.setInput(oIn, null);
        int iEvent;
        while ((iEvent = oParser.next()) != XmlPullParser.START_TAG || !"Body".equals(oParser.getName())) {
            if (iEvent == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
        }
        oParser.nextTag();
        if ("Fault".equals(oParser.getName())) {
            // SOAP 1.2 puts the text in Reason/Text, SOAP 1.1 in faultstring
            String sFaultString = "";
            while (!(oParser.next() == XmlPullParser.END_TAG && "Fault".equals(oParser.getName()))) {
                if (oParser.getEventType() == XmlPullParser.START_TAG
                        && ("Text".equals(oParser.getName()) || "faultstring".equals(oParser.getName()))) {
                    sFaultString = oParser.nextText();
                }
            }
            // Every fault becomes a plain SoapFault with faultstring set, whereas ksoap2 builds a
            // SoapFault12 for a SOAP 1.2 reply.
            bodyIn = new SoapFault(sFaultString);
            return;
        }
        SoapObject oReply = new SoapObject(oParser.getNamespace(), oParser.getName());
        while (oParser.nextTag() == XmlPullParser.START_TAG) {
            PropertyInfo oProperty = new PropertyInfo();
            oProperty.setName(oParser.getName());
            // Each child's text is stored as a String, and a nested element makes nextText throw,
            // whereas ksoap2 reads values as SoapPrimitive and nested elements as SoapObject.
            oProperty.setValue(oParser.nextText());
            oReply.addProperty(oProperty);
        }
        bodyIn = oReply;
    }

    private static String escape(String sText) {
        return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
