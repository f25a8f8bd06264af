/*
 * Holds the path and bytes that WriteFile uploads and receives the service's error text; path and
 * error start empty, the data starts null.
 */
package com.nortatec.android.glass.facelookupglass;

public class FIOWriter{

    private String m_sPath="";
    private byte[] m_oFileData ;
    private String m_sError="";

    //String
    public String getPath(){return m_sPath;}
    public void setPath(String value){m_sPath=value;}

    //Byte array
    public byte[] getFileData(){return m_oFileData;}
    public void setFileData(byte[] value){m_oFileData=value;}

    //String
    public String getError(){return m_sError;}
    public void setError(String value){m_sError=value;}

}
