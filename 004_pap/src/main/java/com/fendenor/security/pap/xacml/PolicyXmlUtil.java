package com.fendenor.security.pap.xacml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

/**
 * Pretty-prints policy XML and validates it against the XACML 3.0 schema, read from the classpath
 * together with the xml.xsd it imports, so that no network is needed.
 */
public class PolicyXmlUtil
{
  private static final Schema XACML_SCHEMA = loadSchema();

  private static Schema loadSchema()
  {
    try
    {
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      DOMImplementationLS ls = (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
      factory.setResourceResolver((type, namespace, publicId, systemId, baseUri) -> {
        if (!XMLConstants.XML_NS_URI.equals(namespace))
          return null;
        LSInput input = ls.createLSInput();
        input.setByteStream(PolicyXmlUtil.class.getResourceAsStream("/xml.xsd"));
        input.setSystemId(systemId);
        return input;
      });
      return factory.newSchema(PolicyXmlUtil.class.getResource("/xacml-core-v3-schema-wd-17.xsd"));
    }
    catch (Exception e)
    {
      throw new IllegalStateException("XACML 3.0 schema not loaded", e);
    }
  }

  /**
   * Returns "" for a valid XACML 3.0 document, else the parser's message.
   */
  public static String validate(String xml)
  {
    try
    {
      XACML_SCHEMA.newValidator().validate(new StreamSource(new StringReader(xml)));
      return "";
    }
    catch (SAXException | IOException e)
    {
      return e.getMessage();
    }
  }

  public static String prettyPrintXml(String xml) throws TransformerException
  {
    Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    StringWriter out = new StringWriter();
    // white space between tags is dropped first, so that the indentation is the transformer's own
    transformer.transform(new StreamSource(new StringReader(xml.replaceAll(">\\s+<", "><"))), new StreamResult(out));
    return out.toString();
  }
}
