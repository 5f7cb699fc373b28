package DortaVio;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Reads a SOAP request (a request whose path has an <code>@soap</code> segment) into a request
 * of a session: besides the parameters of the web request, the element in the SOAP body names
 * the operation (<code>data:soapaction</code>), and its child elements are the inputs.
 */
public class SoapRequestParser extends HttpRequestParser
{
	@Override
	public void parse(RequestContext rctx, RequestAccess request) throws SqlException
	{
		super.parse(rctx, request);
		String body;
		try
		{
			body = request.getBody();
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:SoapRequest", "The SOAP request could not be read: " + e.getMessage(), e);
		}
		if (StringUtils.isNullOrEmpty(body) || body.trim().length() == 0)
			throw new SqlException("rsb:SoapRequest", "The SOAP request has no envelope.");
		Element envelope = XmlInputWriter.parseXml(body);
		if (!"Envelope".equals(XmlInputWriter.localName(envelope)))
			throw new SqlException("rsb:SoapRequest", "The SOAP request has no Envelope element.");
		Element soapBody = XmlInputWriter.firstChild(envelope, "Body");
		if (soapBody == null)
			throw new SqlException("rsb:SoapRequest", "The SOAP envelope has no Body element.");
		Element operation = XmlInputWriter.firstChild(soapBody, null);
		if (operation == null)
			throw new SqlException("rsb:SoapRequest", "The SOAP body names no operation.");
		rctx.getDataItem().set("data:soapaction", XmlInputWriter.localName(operation));
		XmlInputWriter.addElements(rctx.getItem(ServiceContext.INPUT_ITEM), operation);
	}
}
