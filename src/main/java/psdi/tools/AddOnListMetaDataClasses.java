/*
 * Writes a classnames.dat and a services.dat for the last product in a comma-separated list. The
 * files hold only the object, attribute and service class mappings from the connected database
 * that the base directory's or the earlier products' .dat files do not already pair with the same
 * class. main parses the -b and -c arguments and opens a connection and a log file through
 * inherited methods. It then loads the base files and each earlier product's files into ordered
 * lists of maps, reads the database mappings into maps sorted by key, and hands everything to
 * writeAddOnDATFile. The inherited log writer `out` must be set up by setupLogfile before any
 * method logs, and writeAddOnDATFile closes it, so that call has to come last.
 */
package psdi.tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AddOnListMetaDataClasses extends ListMetaDataClasses
{

	public AddOnListMetaDataClasses()
	{

	}

	/**
	 * Builds "listmetadataclass" plus a yyyyMMddHHmmss stamp of the current local time plus
	 * ".log". Each field is padded to two digits, and the month gets +1 because Calendar months
	 * start at 0; for example, month index 2 becomes "03".
	 */
	public String getScriptErrorFileName() throws Exception
	{
		String newFileName = null;

		try
		{
			GregorianCalendar c = new GregorianCalendar();
			newFileName = new StringBuilder("listmetadataclass").append(c.get(Calendar.YEAR))
					.append(c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : "" + (c.get(Calendar.MONTH) + 1))
					.append(c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : "" + c.get(Calendar.DATE))
					.append(c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : "" + c.get(Calendar.HOUR_OF_DAY))
					.append(c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : "" + c.get(Calendar.MINUTE))
					.append(c.get(Calendar.SECOND) < 10 ? "0" + c.get(Calendar.SECOND) : "" + c.get(Calendar.SECOND))
					.append(".log").toString();
			return newFileName;
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged.
			throw e;
		}
	}

	/**
	 * Sort the HashMap content by key
	 *
	 *
	 * @param unSortedHashMap
	 * @return HashMap
	 */
	public HashMap<String, String> sortHashMap(HashMap<String, String> unSortedHashMap)
	{
		// Sorts the entries by the keys' natural String order, which is case-sensitive, then
		// copies them into a LinkedHashMap. Although the declared type is HashMap, iterating the
		// result yields ascending keys, and the writers depend on that to produce sorted files.
		List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>(unSortedHashMap.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<String, String>>()
		{
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2)
			{
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		HashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
		Iterator<Map.Entry<String, String>> it = list.iterator();
		while (it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}

		return sortedMap;
	}

	public static void main(String argv[])
	{
		AddOnListMetaDataClasses rm = null;
		String productList = null;
		String baseDir = null;
		Connection con = null;
		String newMSFileName = null;

		try
		{
			// Each argument is a two-character flag followed directly by its value, so "-bscript"
			// gives flag "-b" and value "script". An argument shorter than two characters makes
			// substring throw, which reaches the outer catch and exits with 1.
			for (int i = 0; i < argv.length; i++)
			{
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || (paramValue != null && paramValue.length() <= 0))
				{
					paramValue = "";
				}

				// Prints the usage text and exits with 0 before any connection is opened.
				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
				{
					System.out
							.println("Usage : -b<base classfiles.dat/services.dat directory name> -c<comma delimited list of delivered addon products in a hierarchical order> -h<help>\n");
					System.exit(0);
				}
				else if (paramName.equalsIgnoreCase("-c"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception(
								"-c parameter was specified but no output subdirectory was specified.");
					}
					productList = paramValue;
				}
				else if (paramName.equalsIgnoreCase("-b"))
				{
					if (paramValue.equals(""))
					{
						throw new Exception(
								"-b parameter was specified but no subdirectory with base classfiles.dat/services.dat was specified.");
					}
					baseDir = paramValue;
				}
				else
				{
					// Any flag other than -h, -c or -b aborts the run through the outer catch.
					throw new Exception("Invalid parameter: " + paramName);
				}
			}
			rm = new AddOnListMetaDataClasses();
			// -c is required; without it nothing is read or written.
			if (productList == null || (productList != null && productList.length() <= 0))
			{
				throw new Exception("-c parameter was not specified.");
			}

			// Without -b, the base files are read from the "script" subdirectory under root/en.
			if (baseDir == null || (baseDir != null && baseDir.length() <= 0))
			{
				baseDir = "script";
			}

			// Create Connection
			try
			{
				// If no connection can be obtained, the program exits with 1 before a log file is
				// created.
				con = rm.getConnection();
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
				System.out.println("Error getting connection from the database.");
				System.exit(1);
			}

			// Create log file
			newMSFileName = rm.getScriptErrorFileName();
			System.out.println("Log file: " + newMSFileName);
			// Must run before any method writes to `out`.
			rm.setupLogfile(newMSFileName);

			List<HashMap<String, String>> listOfClassesHashMaps = new ArrayList<HashMap<String, String>>();
			List<HashMap<String, String>> listOfServicesHashMaps = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> baseClasses = new HashMap<String, String>();
			HashMap<String, String> baseServices = new HashMap<String, String>();

			// Create base Classes HashMap
			baseClasses = rm.createClassesHashMap(baseDir, "");
			baseServices = rm.createServicesHashMap(baseDir, "");

			// Add baseClasses to first position of the list of HashMaps
			listOfClassesHashMaps.add(0, baseClasses);
			listOfServicesHashMaps.add(0, baseServices);

			// Starts a progress line that the loops below extend with "/product" segments.
			System.out.println("Products : " + "TPAE");

			// This first pass only counts the tokens and keeps the last one; for "a,b,c" it gives
			// count 3 and lastAddOnProduct "c".
			StringTokenizer st = new StringTokenizer(productList, ",");

			int count = 0;
			String lastAddOnProduct = "";
			while (st.hasMoreTokens())
			{
				count++;
				lastAddOnProduct = st.nextToken();
			}

			String addOnProduct = "";

			StringTokenizer st1 = new StringTokenizer(productList, ",");
			// A second tokenizer supplies the first count-1 products, so "a,b,c" loads a at index
			// 1 and b at index 2. The last product's own files are never read, and with a single
			// product this loop does not run.
			for (int i = 1; i < count; i++)
			{
				addOnProduct = st1.nextToken();
				System.out.print("/" + addOnProduct);
				HashMap<String, String> addOnClasses = new HashMap<String, String>();
				HashMap<String, String> addOnServices = new HashMap<String, String>();
				// Create addon Classes HashMap
				addOnClasses = rm.createClassesHashMap(addOnProduct, "");
				addOnServices = rm.createServicesHashMap(addOnProduct, "");

				// Add the addon HashMaps to the lists of HashMaps
				listOfClassesHashMaps.add(i, addOnClasses);
				listOfServicesHashMaps.add(i, addOnServices);
			}
			System.out.print("/" + lastAddOnProduct);
			HashMap<String, String> lastAddOnClassesUnsorted = new HashMap<String, String>();
			HashMap<String, String> lastAddOnServicesUnsorted = new HashMap<String, String>();
			HashMap<String, String> lastAddOnClasses = new HashMap<String, String>();
			HashMap<String, String> lastAddOnServices = new HashMap<String, String>();

			// The last product's entries come from the database tables, not from its files.
			lastAddOnClassesUnsorted = rm.createAddOnClassesHashMap(con);
			lastAddOnServicesUnsorted = rm.createAddOnServicesHashMap(con);
			// Sorting lets each output file list its keys in ascending order.
			lastAddOnClasses = rm.sortHashMap(lastAddOnClassesUnsorted);
			lastAddOnServices = rm.sortHashMap(lastAddOnServicesUnsorted);
			rm.writeAddOnDATFile(listOfClassesHashMaps, listOfServicesHashMaps, lastAddOnClasses,
					lastAddOnServices, lastAddOnProduct);
			// The commit happens only after both files are written; an exception before this point
			// goes to the catch, which rolls back instead.
			if (con != null)
			{
				con.commit();
				con.close();
			}
		}
		catch (Exception e)
		{
			// Errors from rollback or close are ignored, and the process exits with 1.
			e.printStackTrace();
			try
			{
				if (con != null)
				{
					con.rollback();
					con.close();
				}
			}
			catch (Exception ee)
			{
			}
			System.exit(1);
		}
		System.exit(0);

	}

	/**
	 * mkdirs signals a directory it cannot create by returning false rather than throwing, so such
	 * a case shows up later, when the writers open files in root/en/productDir.
	 */
	public void createProductDir(String productDir) throws Exception
	{
		String rootDir = getRootDirectory();
		String addOnDir = rootDir + File.separator + "en" + File.separator + productDir;
		try
		{
			new File(addOnDir).mkdirs();
		}
		catch (Exception e)
		{
			System.out.println("Problem creating addon directory " + productDir);
			out.println("Problem creating addon directory " + productDir);
			throw e;
		}
	}

	/**
	 * Create a classes HashMap for the specified location
	 *
	 *
	 * @param product
	 * @param source
	 * @return HashMap
	 */
	public HashMap<String, String> createClassesHashMap(String product, String source)
			throws Exception
	{
		// Initialize variables
		String rootDir = getRootDirectory();
		// The input is read from root/en/product/classnames.dat.
		String scriptDir = rootDir + File.separator + "en" + File.separator + product;
		FileReader reader = null;
		File inputFile = null;
		BufferedReader buffReader = null;
		String fnClassNames = "classnames.dat";
		HashMap<String, String> baseClasses = new HashMap<String, String>();

		try
		{
			inputFile = new File(scriptDir, fnClassNames);

			// A missing file returns an empty map, which contrasts with the single-entry map below
			// for a file without entries.
			if (!inputFile.exists())
			{
				return baseClasses;
			}

			reader = new FileReader(inputFile);
			buffReader = new BufferedReader(reader);
			// The first loop reads until a line exactly equal to "[COLUMNS]", so the file must
			// contain that line. If it does not, readLine returns null at end of file and equals
			// throws, which the catch logs and rethrows.
			int i = 0;
			String tableClassName;
			// Read table names from the file
			while (!(tableClassName = buffReader.readLine()).equals("[COLUMNS]"))
			{
				// Table lines have the form "T;x.Y" and give key "T" and value "x.Y" plus source.
				// Lines whose first ';' is missing or at position 0 are skipped, and this drops
				// headers such as "[TABLES]" and blank lines.
				i = tableClassName.indexOf(";");
				if (i > 0)
				{
					baseClasses.put(tableClassName.substring(0, i),
							tableClassName.substring(i + 1, tableClassName.length()) + source);
				}
			}
			// Read column names from the file
			while ((tableClassName = buffReader.readLine()) != null)
			{
				// Column lines have the form "T;C;x.Y" and give key "T;C" and value "x.Y",
				// matching the "object;attribute" keys built from the database. A line with fewer
				// than two ';' makes i equal -1 and is skipped.
				i = tableClassName.indexOf(";");
				i = tableClassName.indexOf(";", i + 1);
				if (i > 0)
				{
					baseClasses.put(tableClassName.substring(0, i),
							tableClassName.substring(i + 1, tableClassName.length()) + source);
				}
			}
			// A file that holds only headers still yields a non-empty map, with one entry whose
			// key and value are both empty.
			if (baseClasses.size() == 0)
			{
				baseClasses.put("", "");
			}

			return baseClasses;
		}
		catch (Exception e)
		{
			System.out.println("Problem creating classes hash map");
			out.println("Problem creating classes hash map");
			throw (e);
		}
		finally
		{
			// Closing the FileReader releases the file that the BufferedReader wraps.
			if (reader != null)
			{
				reader.close();
			}
		}
	}

	public HashMap<String, String> createServicesHashMap(String product, String source)
			throws Exception
	{
		// Initialize variables
		String rootDir = getRootDirectory();
		String scriptDir = rootDir + File.separator + "en" + File.separator + product;
		FileReader reader = null;
		File inputFile = null;
		BufferedReader buffReader = null;
		String fnServices = "services.dat";
		HashMap<String, String> baseServices = new HashMap<String, String>();

		try
		{
			inputFile = new File(scriptDir, fnServices);

			// A missing services.dat returns an empty map.
			if (!inputFile.exists())
			{
				return baseServices;
			}

			reader = new FileReader(inputFile);
			buffReader = new BufferedReader(reader);
			int i = 0;
			String serviceClassName;
			// Read service names from the file
			while ((serviceClassName = buffReader.readLine()) != null)
			{
				// Lines have the form "S;x.Y" and optionally end with ';'. That trailing ';' is
				// stripped, so "S;x.Y;" gives key "S" and value "x.Y", the same form
				// writeAddOnServicesDATFile compares against. Lines without ';' after position 0,
				// such as "[Services]", are skipped.
				i = serviceClassName.indexOf(";");
				if (i > 0)
				{
					if (serviceClassName.endsWith(";"))
					{
						baseServices.put(serviceClassName.substring(0, i),
								serviceClassName.substring(i + 1, serviceClassName.length() - 1)
										+ source);
					}
					else
					{
						baseServices.put(serviceClassName.substring(0, i),
								serviceClassName.substring(i + 1, serviceClassName.length())
										+ source);
					}

				}
			}
			return baseServices;
		}
		catch (Exception e)
		{
			System.out.println("Problem  creating base services hash map");
			out.println("Problem  creating base services hash map");
			throw (e);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}

	/**
	 * Create an addon classes HashMap from the database
	 *
	 *
	 * @param con
	 * @return HashMap
	 */

	public HashMap<String, String> createAddOnClassesHashMap(Connection con) throws Exception
	{
		// Keys are object names from maxobject and "object;attribute" from maxattribute, the same
		// shapes as the file keys, so isTable can tell them apart.
		HashMap<String, String> addOnClasses = new HashMap<String, String>();
		Statement s = null;
		Statement s2 = null;
		try
		{
			String classSQL = "select objectname,classname from maxobject order by objectname asc";
			String classSQL2 = "select objectname,attributename,classname from maxattribute order by objectname,attributename asc";

			s = con.createStatement();
			s2 = con.createStatement();
			// Two statements stay open together because both result sets are read in this method;
			// closing the statements in finally also closes their result sets.
			ResultSet rs = s.executeQuery(classSQL);
			ResultSet rs2 = s2.executeQuery(classSQL2);

			while (rs.next())
			{
				String tableName = rs.getString(1);
				String className = rs.getString(2);

				// A null class name becomes "", so such an object is written with an empty class
				// unless an earlier map has the same key mapped to "".
				if (className == null)
				{
					className = "";
				}

				addOnClasses.put(tableName, className);
			}

			while (rs2.next())
			{
				String tableName = rs2.getString(1);
				String attributeName = rs2.getString(2);
				String className = rs2.getString(3);

				if (className == null)
				{
					className = "";
				}
				// Object and attribute entries share one map; the ';' in the key keeps the two
				// kinds distinct.
				addOnClasses.put(tableName + ";" + attributeName, className);
			}

			return addOnClasses;
		}
		catch (Exception e)
		{
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw (e);
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}

			if (s2 != null)
			{
				s2.close();
			}
		}
	}

	public HashMap<String, String> createAddOnServicesHashMap(Connection con) throws Exception
	{
		HashMap<String, String> addOnServices = new HashMap<String, String>();
		Statement s = null;
		try
		{
			String servicesSQL = "select servicename,classname from maxservice order by servicename asc";

			s = con.createStatement();
			ResultSet rs = s.executeQuery(servicesSQL);

			while (rs.next())
			{
				String serviceName = rs.getString(1);
				String className = rs.getString(2);
				// Unlike the classes map, each value gets a trailing ';', matching the
				// services.dat line form. A null class name becomes "null;" through string
				// concatenation.
				addOnServices.put(serviceName, className + ";");
			}

			return addOnServices;
		}
		catch (Exception e)
		{
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw (e);
		}
		finally
		{
			if (s != null)
			{
				s.close();
			}
		}
	}

	/**
	 * Write the addon classes and services .dat files. Only entries whose key/value pair
	 * is not found in the base or earlier addon HashMaps are written; an entry with the
	 * same key but a different class name is written.
	 *
	 *
	 * @param listOfClassesHashMaps
	 * @param listOfServicesHashMaps
	 * @param lastAddOnClasses
	 * @param lastAddOnServices
	 * @param lastAddOnProduct
	 */
	public void writeAddOnDATFile(List<HashMap<String, String>> listOfClassesHashMaps,
			List<HashMap<String, String>> listOfServicesHashMaps,
			HashMap<String, String> lastAddOnClasses, HashMap<String, String> lastAddOnServices,
			String lastAddOnProduct) throws Exception
	{
		// Both writers log through `out`. Whether writing succeeds or fails, the finally block
		// flushes and closes `out`, so nothing may log through it after this call.
		try
		{
			String rootDir = getRootDirectory();
			createProductDir(lastAddOnProduct);
			writeAddOnMaxObjDATFile(listOfClassesHashMaps, lastAddOnClasses, rootDir,
					lastAddOnProduct);
			writeAddOnServicesDATFile(listOfServicesHashMaps, lastAddOnServices, rootDir,
					lastAddOnProduct);
		}
		catch (Exception e)
		{
			// The stack trace is captured as text and written to the log before the exception is
			// rethrown.
			ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(stackOut, true));
			out.println(stackOut.toString());
			throw e;
		}
		finally
		{
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
	}

	public void writeAddOnMaxObjDATFile(List<HashMap<String, String>> listOfClassesHashMaps,
			HashMap<String, String> lastAddOnClasses, String rootDir, String productDir)
			throws Exception
	{
		// Initialize variables
		String fnClassNames = "classnames.dat";
		FileWriter writer = null;
		File outputFile = null;

		try
		{
			String scriptDir = rootDir + File.separator + "en" + File.separator + productDir;
			outputFile = new File(scriptDir, fnClassNames);
			// FileWriter replaces any existing classnames.dat, and the directory must already
			// exist (createProductDir runs first).
			writer = new FileWriter(outputFile);

			System.out.println("Writing addon classes file " + outputFile.getName());
			out.println("Writing addon classes file " + outputFile.getName());

			Set<Map.Entry<String, String>> addOnTableSet = lastAddOnClasses.entrySet();
			Iterator<Map.Entry<String, String>> it1 = addOnTableSet.iterator();
			String key = null;
			String value = null;

			// The output uses CRLF line endings and a blank line after each section header.
			writer.write("[TABLES]" + "\r\n" + "\r\n");

			// The same sorted map is iterated twice. The first pass writes object keys, which
			// contain no ';', under [TABLES]; the second writes attribute keys under [COLUMNS].
			while (it1.hasNext())
			{
				Map.Entry<String, String> me = it1.next();
				key = me.getKey();
				value = me.getValue();

				// An entry is skipped only when an earlier map holds the same key with an equal
				// class. If the base has "T" mapped to "x.A" and the database gives "T" mapped to
				// "x.B", the line "T;x.B" is written.
				if (isTable(key) && !isValueFound(listOfClassesHashMaps, key, value))
				{
					writer.write(key + ";" + value + "\r\n");
				}
			}

			Set<Map.Entry<String, String>> addOnColSet = lastAddOnClasses.entrySet();
			Iterator<Map.Entry<String, String>> it2 = addOnColSet.iterator();

			writer.write("\r\n" + "[COLUMNS]" + "\r\n" + "\r\n");

			while (it2.hasNext())
			{
				Map.Entry<String, String> me = it2.next();
				key = me.getKey();
				value = me.getValue();
				// This uses the same rule as the table pass, applied only to "object;attribute"
				// keys.
				if (!isTable(key) && !isValueFound(listOfClassesHashMaps, key, value))
				{
					writer.write(key + ";" + value + "\r\n");
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Problem writing addon classes File " + fnClassNames);
			out.println("Problem writing addon classes File " + fnClassNames);
			throw e;
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	public void writeAddOnServicesDATFile(List<HashMap<String, String>> listOfServicesHashMaps,
			HashMap<String, String> lastAddOnServices, String rootDir, String productDir)
			throws Exception
	{
		// Initialize variables
		String fnServices = "services.dat";
		FileWriter writer = null;
		File outputFile = null;

		try
		{
			String scriptDir = rootDir + File.separator + "en" + File.separator + productDir;
			// FileWriter replaces any existing services.dat in the product directory.
			outputFile = new File(scriptDir, fnServices);
			writer = new FileWriter(outputFile);

			System.out.println("Writing addon services dat file " + outputFile.getName());
			out.println("Writing addon services dat file " + outputFile.getName());

			Set<Map.Entry<String, String>> addOnSet = lastAddOnServices.entrySet();
			Iterator<Map.Entry<String, String>> it1 = addOnSet.iterator();
			String key = null;
			String value = null;

			writer.write("[Services]" + "\r\n" + "\r\n");

			while (it1.hasNext())
			{
				Map.Entry<String, String> me = it1.next();
				key = me.getKey();
				value = me.getValue();

				// The trailing ';' is removed only for the comparison, because the file maps store
				// values without it. The written line keeps it, as in "S;x.Y;". Every value has at
				// least ";" from createAddOnServicesHashMap, so substring has a character to drop.
				if (!isValueFound(listOfServicesHashMaps, key, value.substring(0, value.length() - 1)))
				{
					writer.write(key + ";" + value + "\r\n");
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Problem writing addon services File " + fnServices);
			out.println("Problem writing addon services File " + fnServices);
			throw e;
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	/**
	 * Check if this is a table name (do not include ";" or column name)
	 *
	 *
	 * @param key
	 * @return boolean
	 */
	public boolean isTable(String key) throws Exception
	{
		// A key without ';' is an object name; a key such as "T;C" is an attribute.
		if (key.indexOf(";") == -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Search for a key/value pair in base or selected AddOn HashMaps
	 *
	 *
	 * @param listOfClassesHashMaps
	 * @param key
	 * @param value
	 * @return boolean
	 */
	public boolean isValueFound(List<HashMap<String, String>> listOfClassesHashMaps, String key,
			String value) throws Exception
	{
		// Scans the maps in list order and returns true as soon as one maps the key to an equal
		// value. An absent key, a null value or a different value moves on to the next map. Only
		// the break keeps found true, so an empty list returns false.
		boolean found = false;

		for (HashMap<String, String> map : listOfClassesHashMaps)
		{
			if (map.get(key) == null)
			{
				found = false;
			}
			else if (map.get(key).equals(value))
			{
				found = true;
				break;
			}
			found = false;
		}
		return found;
	}
}
