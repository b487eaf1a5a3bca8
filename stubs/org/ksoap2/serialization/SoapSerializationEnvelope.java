// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request body from a
// SoapObject and reads the result element of the answer.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the method's result element; null before an answer was parsed. */
    public Object getResponse() {
        // The library returns a SoapPrimitive or SoapObject here; this stub returns a plain
        // String, so only toString() gives the same text.
        return bodyIn;
    }

    public String createRequest() throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("utf-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.setPrefix("", request.namespace);
        xml.startTag(request.namespace, request.name);
        for (PropertyInfo property : request.properties) {
            xml.startTag(dotNet ? request.namespace : "", property.name);
            xml.text(property.value == null ? "" : property.value.toString());
            xml.endTag(dotNet ? request.namespace : "", property.name);
        }
        xml.endTag(request.namespace, request.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    /** Reads the answer: the first element inside the response element, or a fault's message. */
    public void parseResponse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            boolean fault = false;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Fault")) {
                    fault = true;
                } else if (fault && parser.getName().equals("faultstring")) {
                    // The library reports a fault as a SoapFault, an IOException subclass; here it
                    // is a plain IOException whose message is the faultstring.
                    throw new IOException(parser.nextText());
                } else if (!fault && parser.getDepth() == 4) {
                    bodyIn = parser.nextText();
                    return;
                }
            }
            throw new IOException(fault ? "SOAP fault" : "No result in the SOAP response");
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
