/*
 * Holds the path passed to VerifyFile and receives back whether the file exists and any service
 * error text; path and error start empty, the flag false.
 */
package com.nortatec.android.glass.facelookupglass;

public class FIOExists{

    private String m_sPath="";
    private String m_sError="";
    private boolean m_bFileExists ;

    //String
    public String getPath(){return m_sPath;}
    public void setPath(String value){m_sPath=value;}

    //Boolean
    public boolean getFileExists(){return m_bFileExists;}
    public void setFileExists(boolean value){m_bFileExists=value;}

    //String
    public String getError(){return m_sError;}
    public void setError(String value){m_sError=value;}

}
