/*
 * Sends file-write and file-existence requests to a SOAP 1.2 web service through ksoap2 and copies
 * the reply fields back into the caller's holder object. WriteFile and VerifyFile each build a
 * request of named properties with AddProperty, then pass it to CallWebServiceWithRetry, which
 * calls CallWebService and may repeat the call after a connect timeout. CallWebService stores the
 * reply body in m_oSoapResponse and any failure text in m_sLastError, and the public methods read
 * both after the call, so these fields are shared by every call on an instance. Each public call
 * returns 0 on success or 1 on failure, and LastError() gives the reason.
 */
package com.nortatec.android.glass.facelookupglass;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FIO
{
    private String LOG_TAG = "FIO.java";
    /**
     * Static, so each constructor call replaces the URL for all instances, including ones created
     * earlier.
     */
    private static String m_sURL;
    /**
     * Used both as the namespace of each request element and as the prefix of each SOAP action,
     * e.g. m_sNameSpace + "/W".
     */
    private static String m_sNameSpace = "http://nortatec.com/FIO/FIOService";
    private SoapObject m_oSoapResponse;
    private String m_sLastError = "";
    /**
     * Milliseconds, passed to HttpTransportSE and also matched in the retry check as the text
     * "after 30000ms".
     */
    private int m_iTimeout = 30000;
    /**
     * Upper bound on extra calls after the first call times out.
     */
    private int m_iRetryOnTimeoutCount = 1;
    private boolean m_bRetryOnTimeout = true;

    public FIO(String URL)
    {
        m_sURL = URL;
    }

    public String LastError(){
        return m_sLastError;
    }

    public int getTimeout()
    {
        return m_iTimeout;
    }
    public void setTimeout(int value)
    {
        m_iTimeout = value;
    }

    public boolean getRetryOnTimeout()
    {
        return m_bRetryOnTimeout;
    }
    public void setRetryOnTimeout(boolean value)
    {
        m_bRetryOnTimeout = value;
    }

    public int getRetryOnTimeoutCount()
    {
        return m_iRetryOnTimeoutCount;
    }
    public void setRetryOnTimeoutCount(int value)
    {
        m_iRetryOnTimeoutCount = value;
    }

    //private methods
    private void AddProperty(SoapObject oRequest,String sName, Object oValue, Type oType)
    {
        PropertyInfo prop=new PropertyInfo();
        prop.setName(sName);
        prop.setValue(oValue);
        prop.setType(oType);
        oRequest.addProperty(prop);
    }

    /**
     * Retries only when the error text reads like a connect timeout for the current m_iTimeout,
     * e.g. "failed to connect to" and "after 30000ms", and m_bRetryOnTimeout is set; other
     * failures return at once.
     */
    private int CallWebServiceWithRetry(String sSoapAction,SoapObject oRequest) throws IOException, XmlPullParserException {
        int iRetryOnTimeoutCount = 0;
        int iRet;
        iRet = CallWebService(sSoapAction, oRequest);
        if (iRet!=0)
        {
            Log.e(LOG_TAG,m_sLastError);
            // retry only when the failure was a connection timeout
            if (m_bRetryOnTimeout && m_sLastError.toLowerCase(Locale.getDefault()).contains("failed to connect to") &&
                    m_sLastError.toLowerCase(Locale.getDefault()).contains("after "+m_iTimeout+"ms"))
            {
                do {
                    iRet = CallWebService(sSoapAction, oRequest);
                    if (iRet!=0)
                    {
                        // CallWebService rewrites m_sLastError on every attempt, so each failed
                        // retry is logged with a single leading '*'.
                        m_sLastError = "*" + m_sLastError;
                        Log.e(LOG_TAG,m_sLastError);
                    }
                    iRetryOnTimeoutCount++;
                } while (iRet != 0 && iRetryOnTimeoutCount < m_iRetryOnTimeoutCount);
            }
        }
        return iRet;
    }
    /**
     * Builds a SOAP 1.2 envelope around the request and posts it to m_sURL. It returns 0 only when
     * the reply body is a SoapObject rather than a fault, leaving that body in m_oSoapResponse;
     * any exception is caught here and turned into 1 with m_sLastError set.
     */
    private int CallWebService(String sSoapAction,SoapObject oRequest) throws IOException, XmlPullParserException {

        int iResult ;

        HttpTransportSE oHttpTransport = new HttpTransportSE(m_sURL,m_iTimeout);

        try {

            Log.d(LOG_TAG, "Instantiate SoapSerializationEnvelope");

            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
            Log.d(LOG_TAG, "MarshalBase64 - register soap envelope");
            // Lets byte arrays, such as FIOWriter's file data, travel as base64 text.
            new MarshalBase64().register(oEnvelope);

            // Makes ksoap2 write parameters in the style .NET services expect, qualified with the
            // request namespace.
            oEnvelope.dotNet = true;

            Log.d(LOG_TAG, "SoapSerializationEnvelope - set output");
            oEnvelope.setOutputSoapObject(oRequest);

            Log.d(LOG_TAG, "Instantiate HttpTransportSE with URL: " + m_sURL);
            oHttpTransport = new HttpTransportSE(m_sURL,m_iTimeout);

            // Keeps requestDump and responseDump, which the catch block logs.
            oHttpTransport.debug = true;

            Log.d(LOG_TAG, "Call HTTPTransportSE");

            oHttpTransport.call(sSoapAction, oEnvelope);

            Log.d(LOG_TAG, "Soap Response");

            // A fault is logged and clears m_oSoapResponse, so the null check below reports it.
            if (oEnvelope.bodyIn.getClass().toString().contains("SoapFault"))
            {
                SoapFault oSF = (SoapFault)oEnvelope.bodyIn;
                Log.e(LOG_TAG, oSF.faultstring.toString());
                Log.e(LOG_TAG, oSF.toString());
                m_oSoapResponse = null;
            }
            else
            {
                 m_oSoapResponse = (SoapObject) oEnvelope.bodyIn;
            }
            if (m_oSoapResponse == null)
            {
                m_sLastError = "Null response object returned";
                iResult = 1;
            }
            else
            {
                iResult = 0;
            }
        }
        catch (Exception e)
        {
            m_sLastError = "Error: " + e.getMessage();
            Log.w(LOG_TAG, "Error calling Web Service");
            Log.e(LOG_TAG, m_sLastError);
            e.printStackTrace();

            // A dump stays null when the failure came before anything was sent or received.
            if (oHttpTransport.requestDump!=null)
            {
                Log.w(LOG_TAG, "CallWebService::MakeTheCallErrorDumpRequest");
                Log.e(LOG_TAG, oHttpTransport.requestDump);
            }

            if (oHttpTransport.responseDump!=null)
            {
                Log.w(LOG_TAG, "CallWebService::MakeTheCallErrorDumpResponse");
                Log.e(LOG_TAG, oHttpTransport.responseDump);
            }

            Log.w(LOG_TAG, "CallWebService::MakeTheCallErrorDone");

            iResult = 1;
        }
        return iResult;
    }

    //public methods
    public int WriteFile(FIOWriter oFIOWriter,boolean bLocal)
    {
        int iRet;
        String sMethodName;
        // bLocal picks the "WLocal" operation, otherwise "W"; the action is then the namespace
        // plus "/W" or "/WLocal".
        if (bLocal == true){sMethodName="WLocal";}
        else{sMethodName="W";}
        String sSoapAction=m_sNameSpace+"/"+sMethodName;

        try
        {
            SoapObject oSoapRequest = new SoapObject(m_sNameSpace, sMethodName);
            AddProperty(oSoapRequest,"N",oFIOWriter.getPath(),String.class);
            AddProperty(oSoapRequest,"C",oFIOWriter.getFileData(),Byte[].class);
            // E goes out empty; the service's error text comes back under the same name and is
            // read below.
            AddProperty(oSoapRequest,"E","",String.class);

            Log.d(LOG_TAG, "Call Web Service to Write File");
            iRet = CallWebServiceWithRetry(sSoapAction, oSoapRequest);
            // On failure the writer's error is left unchanged, so callers must check the return
            // code and LastError().
            if (iRet == 0)
            {
                //process SOAP response
                oFIOWriter.setError(m_oSoapResponse.getPropertyAsString("E"));
                iRet = 0;
            }
        }
        catch (Exception e)
        {
            m_sLastError = "Error: " + e.getMessage();
            iRet = 1;
        }

        return iRet;
    }

    public int VerifyFile(FIOExists oFIOExists)
    {
        int iRet;
        // Unlike WriteFile there is no remote variant; every check goes to "XLocal".
        String sMethodName = "XLocal";
        String sSoapAction=m_sNameSpace+"/"+sMethodName;

        try
        {
            SoapObject oSoapRequest = new SoapObject(m_sNameSpace, sMethodName);
            AddProperty(oSoapRequest,"N",oFIOExists.getPath(),String.class);
            AddProperty(oSoapRequest,"F",oFIOExists.getFileExists(),boolean.class);
            AddProperty(oSoapRequest,"E","",String.class);

            Log.d(LOG_TAG, "Call Web Service to Verify File");
            iRet = CallWebServiceWithRetry(sSoapAction, oSoapRequest);
            if (iRet == 0)
            {
                //process SOAP response
                boolean bFileExists;
                // Case-insensitive, so "True" or "TRUE" both give true; any other text, including
                // empty, gives false.
                bFileExists = (m_oSoapResponse.getPropertyAsString("F").equalsIgnoreCase("true"));
                oFIOExists.setFileExists(bFileExists);
                oFIOExists.setError(m_oSoapResponse.getPropertyAsString("E"));
                iRet = 0;
            }
        }
        catch (Exception e)
        {
            m_sLastError = "Error: " + e.getMessage();
            iRet = 1;
        }

        return iRet;
    }
}
