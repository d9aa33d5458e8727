package psdi.configure;

import org.jdom.DefaultJDOMFactory;

/**
 * JDOM factory for the XML files of one directory; they need nothing beyond JDOM's default.
 */
public class ConfigXMLFactory extends DefaultJDOMFactory
{
	/**
	 * The directory path is not kept; every file is built by JDOM's default factory.
	 */
	public ConfigXMLFactory(String directoryPath)
	{
	}
}
