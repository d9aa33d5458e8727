package psdi.server;

import java.io.InputStream;
import java.util.HashMap;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a product description file (applications/maximo/properties/product/&lt;id&gt;.xml).
 */
public class VersionXML
{
	/**
	 * Read a product description file; a file that is not well-formed XML throws
	 *
	 *
	 * @param in
	 * @return HashMap of the root's child elements, name to text
	 */
	public static HashMap<String, Object> isOKToGo(InputStream in) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// No DTD validation. Only the root's direct children are read, each as its own trimmed
		// text.
		Element root = new SAXBuilder(false).build(in).getRootElement();
		for (Object child : root.getChildren())
		{
			Element element = (Element) child;
			// A child name that repeats keeps the text of the last one.
			map.put(element.getName(), element.getTextTrim());
		}
		return map;
	}
}
