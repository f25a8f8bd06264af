package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ksoap2, which no registry here serves: a request, or a reply, as an element
 * name in a namespace with its properties in order.
 */
public class SoapObject {

    final String m_sNamespace;
    final String m_sName;
    final List<PropertyInfo> m_oProperties = new ArrayList<>();

    public SoapObject(String sNamespace, String sName) {
        m_sNamespace = sNamespace;
        m_sName = sName;
    }

    public void addProperty(PropertyInfo oProperty) {
        m_oProperties.add(oProperty);
    }

    public String getPropertyAsString(String sName) {
        for (PropertyInfo oProperty : m_oProperties) {
            if (oProperty.m_sName.equals(sName)) {
                return String.valueOf(oProperty.m_oValue);
            }
        }
        throw new RuntimeException("illegal property: " + sName);
    }
}
