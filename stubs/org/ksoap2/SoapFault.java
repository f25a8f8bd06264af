package org.ksoap2;

import java.io.IOException;

/**
 * Replacement for ksoap2, which no registry here serves: a SOAP fault read from a reply, with the
 * fault's text.
 */
public class SoapFault extends IOException {

    public String faultstring;

    public SoapFault(String sFaultString) {
        super(sFaultString);
        faultstring = sFaultString;
    }
}
