package psdi.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Base of the tools that list the metadata classes: the root directory, the log file and
 * the connection to the database that maximo.properties names.
 */
public class ListMetaDataClasses
{
	// Log file variables
	FileOutputStream fo = null;
	PrintStream out = null;

	/**
	 * Get the root directory of application (the first directory of the class path), else
	 * the working directory
	 *
	 *
	 * @return String
	 */
	public String getRootDirectory() throws Exception
	{
		// The URL path keeps spaces as %20. Only that escape is decoded; any other escape stays as
		// it is.
		URL url = getClass().getResource("/");
		if (url == null)
		{
			return System.getProperty("user.dir");
		}
		return new File(url.getFile().replaceAll("%20", " ")).getPath();
	}

	/**
	 * Set up the log file in the log directory under the root directory
	 *
	 *
	 * @param filename
	 */
	public void setupLogfile(String filename) throws Exception
	{
		File logDir = new File(getRootDirectory(), "log");
		// A failed mkdir is only printed; the FileOutputStream below then throws
		// FileNotFoundException.
		if (!logDir.isDirectory() && !logDir.mkdir())
		{
			System.out.println("Could not create log directory " + logDir);
		}
		// false truncates an earlier log of the same name.
		fo = new FileOutputStream(new File(logDir, filename), false);
		out = new PrintStream(fo);
	}

	/**
	 * Open a connection to the database named by mxe.db.url, mxe.db.user and
	 * mxe.db.password in the maximo.properties found on the class path. Auto-commit is off.
	 *
	 *
	 * @return Connection
	 */
	public Connection getConnection() throws Exception
	{
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/maximo.properties"))
		{
			// If maximo.properties is not on the class path, in is null and load throws
			// NullPointerException.
			properties.load(in);
		}
		Connection con = DriverManager.getConnection(properties.getProperty("mxe.db.url"),
				properties.getProperty("mxe.db.user"), properties.getProperty("mxe.db.password"));
		// Nothing the caller changes persists until it commits.
		con.setAutoCommit(false);
		return con;
	}
}
