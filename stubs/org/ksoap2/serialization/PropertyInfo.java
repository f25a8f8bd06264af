package org.ksoap2.serialization;

/**
 * Replacement for ksoap2, which no registry here serves: one named parameter of a request or
 * value of a reply.
 */
public class PropertyInfo {

    String m_sName;
    Object m_oValue;
    Object m_oType;

    public void setName(String sName) { m_sName = sName; }
    public void setValue(Object oValue) { m_oValue = oValue; }
    public void setType(Object oType) { m_oType = oType; }
}
