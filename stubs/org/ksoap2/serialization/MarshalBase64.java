package org.ksoap2.serialization;

/**
 * Replacement for ksoap2, which no registry here serves: once registered, an envelope writes
 * byte[] values as base64.
 */
public class MarshalBase64 {

    public void register(SoapSerializationEnvelope oEnvelope) {
        oEnvelope.m_bBase64 = true;
    }
}
