/*
 * Tests the ListCustomMetaDataClasses and CustomMetaDataClassesReport tools, both run as child
 * processes over a StandInMaximo copy, and several ListCustomMetaDataClasses methods called
 * directly on a database connection. A single class-wide run of ListCustomMetaDataClasses sets up
 * the shared home. The first test checks that run's files, and the report test runs in the same
 * home. Other tests build their own copy in otherHome. Expected entries read
 * key;class[source](product), with > joining a class to the class that extends it.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListCustomMetaDataClassesTest
{
	/**
	 * A ClassRule folder lives for the whole class, so the copy and its one run in
	 * listCustomClasses serve every test that uses the static maximo.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	/**
	 * This folder is fresh for each test, for tests that change product files or XML without
	 * touching the shared copy.
	 */
	@Rule
	public TemporaryFolder otherHome = new TemporaryFolder();

	/**
	 * Set once before any test: the shared installation, and the exit code of its single run.
	 */
	static StandInMaximo maximo;
	static int exitCode;

	@BeforeClass
	public static void listCustomClasses() throws Exception
	{
		maximo = new StandInMaximo(home.getRoot());
		// Only the exit code is kept here; listsTheCustomClassesOfTheDatabase asserts it with the
		// printed output as message.
		exitCode = maximo.run("ListCustomMetaDataClasses");
	}

	@Test
	public void listsTheCustomClassesOfTheDatabase() throws Exception
	{
		assertEquals(maximo.output, 0, exitCode);
		assertTrue(maximo.output, maximo.output.contains("Product install order: [aviation, transportation]"));
		// The lines are in key order. A dat class and the class replacing it are joined by >, and
		// a class known to no dat or xml file stands alone as no xml from custom_no_xml.
		assertEquals(String.join("\r\n", "[TABLES]", "",
				"ASSET;psdi.app.asset.AssetSet[dat](script)>psdi.plusa.app.asset.PlusAAssetSet[xml](aviation)",
				"CUSTTABLE;custom.app.CustTableSet[no xml](custom_no_xml)",
				"PERSON;psdi.app.person.PersonSet[dat](script)>custom.app.person.MyPersonSet[no xml](custom_no_xml)",
				"PLUSAFLIGHT;psdi.plusa.app.flight.FlightSet[xml](aviation)",
				"PLUSTVEHICLE;psdi.plust.app.vehicle.VehicleSet[xml](transportation)",
				"WORKORDER;psdi.app.workorder.WOSet[dat](script)>psdi.plust.app.workorder.PlusTWOSet[xml](transportation)",
				"", "[COLUMNS]", "",
				"ASSET;ASSETNUM;psdi.app.asset.FldAssetnum[dat](script)>psdi.plusa.app.asset.PlusAFldAssetnum[xml](aviation)",
				"WORKORDER;STATUS;custom.app.workorder.FldStatus[no xml](custom_no_xml)",
				"WORKORDER;WONUM;psdi.app.workorder.FldWonum[dat](script)>psdi.plust.app.workorder.PlusTFldWonum[xml](transportation)",
				""), maximo.read("en/classnames.ext"));
		assertEquals(String.join("\r\n", "[Services]", "",
				"ASSET;psdi.app.asset.AssetService[dat](script)>psdi.plusa.app.asset.PlusAAssetService[xml](aviation)",
				"CUSTSVC;custom.app.CustService[no xml](custom_no_xml)",
				"PERSON;psdi.app.person.PersonService[dat](script)>custom.app.person.MyPersonService[no xml](custom_no_xml)",
				"PLUSTVEHICLE;psdi.plust.app.vehicle.VehicleService[xml](transportation)",
				""), maximo.read("en/services.ext"));

		ListCustomMetaDataClasses rm = new ListCustomMetaDataClasses();
		Element classes = rm.openXML(maximo.toolsDir.getPath(), "en/classnames.xml");
		// Worked counts: 2 custom objects out of 8 give percentobj 25, and 1 custom attribute out
		// of 5 gives percentattr 20.
		assertEquals(Arrays.asList("script,aviation,transportation", "25", "8", "2", "20", "5", "1"),
				Arrays.asList(classes.getAttributeValue("products"), classes.getAttributeValue("percentobj"),
						classes.getAttributeValue("totalobj"), classes.getAttributeValue("custobj"),
						classes.getAttributeValue("percentattr"), classes.getAttributeValue("totalattr"),
						classes.getAttributeValue("custattr")));
		// Children are read by position. In key order ASSET is the first object and CUSTTABLE the
		// second; WORKORDER is the second attributes child, and its second child is WONUM, after
		// STATUS.
		Element asset = (Element) classes.getChild("objects").getChildren().get(0);
		assertEquals("ASSET psdi.app.asset.AssetSet dat script", describe(asset));
		// The extending class sits in a nested extension element that has no name attribute, so
		// describe prints null for it.
		assertEquals("null psdi.plusa.app.asset.PlusAAssetSet xml aviation", describe(asset.getChild("extension")));
		Element custom = (Element) classes.getChild("objects").getChildren().get(1);
		assertEquals("CUSTTABLE custom.app.CustTableSet no xml custom_no_xml", describe(custom));
		Element workorder = (Element) classes.getChild("attributes").getChildren().get(1);
		assertEquals("WORKORDER", workorder.getAttributeValue("name"));
		assertEquals("null psdi.plust.app.workorder.PlusTFldWonum xml transportation",
				describe(((Element) workorder.getChildren().get(1)).getChild("extension")));

		Element services = rm.openXML(maximo.toolsDir.getPath(), "en/services.xml");
		// 2 custom services out of 5 give percentsrv 40.
		assertEquals(Arrays.asList("script,aviation,transportation", "40", "5", "2"),
				Arrays.asList(services.getAttributeValue("products"), services.getAttributeValue("percentsrv"),
						services.getAttributeValue("totalsrv"), services.getAttributeValue("custsrv")));
		// In key order the services are ASSET, CUSTSVC, PERSON, so index 2 is PERSON.
		Element person = (Element) services.getChild("services").getChildren().get(2);
		assertEquals("PERSON psdi.app.person.PersonService dat script", describe(person));
		assertEquals("null custom.app.person.MyPersonService no xml custom_no_xml", describe(person.getChild("extension")));
	}

	/**
	 * Joins name, classname, source and product with spaces. getAttributeValue returns null for a
	 * missing attribute, and the concatenation prints it as null.
	 */
	private static String describe(Element element)
	{
		return element.getAttributeValue("name") + " " + element.getAttributeValue("classname") + " "
				+ element.getAttributeValue("source") + " " + element.getAttributeValue("product");
	}

	@Test
	public void reportsTheCustomClassesInAWorkbook() throws Exception
	{
		assertEquals(maximo.output, 0, maximo.run("CustomMetaDataClassesReport"));
		// Logs go under log in the root directory, the first class-path entry, which run sets to .
		// inside toolsDir. The filter finds the report without knowing the middle of its name.
		File[] reports = new File(maximo.toolsDir, "log").listFiles((dir, name) -> name.startsWith("customizationreport")
				&& name.endsWith(".xls"));
		assertEquals(1, reports.length);
		try (FileInputStream in = new FileInputStream(reports[0]))
		{
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			// Each entry gives a sheet, the key to find in column 0, the column that should hold
			// the class, and the class itself. Columns 1 to 4 are TPAE, Aviation, Transportation
			// and custom_no_xml, as the header rows show.
			String[][] classInColumn = { { "Services", "PLUSTVEHICLE", "3", "psdi.plust.app.vehicle.VehicleService" },
					{ "Objects", "PLUSAFLIGHT", "2", "psdi.plusa.app.flight.FlightSet" },
					{ "Attributes", "WORKORDER - STATUS", "4", "custom.app.workorder.FldStatus" } };
			for (String[] expected : classInColumn)
			{
				HSSFSheet sheet = workbook.getSheet(expected[0]);
				assertEquals("Product Name|TPAE|Aviation|Transportation|custom_no_xml|", row(sheet, 1));
				assertEquals("Product XML|tpae|aviation|transportation|custom_no_xml|", row(sheet, 2));
				assertEquals("Type|dat|xml|xml|no xml|", row(sheet, 3));
				// Header cells in row 1 are expected to be filled grey, and the type cells in row
				// 3 white.
				assertEquals(HSSFColor.GREY_25_PERCENT.index, sheet.getRow(1).getCell(1).getCellStyle().getFillForegroundColor());
				assertEquals(HSSFColor.WHITE.index, sheet.getRow(3).getCell(1).getCellStyle().getFillForegroundColor());
				// Data rows start at 4, below the three header rows, and the loop walks down until
				// column 0 holds the expected key.
				int r = 4;
				while (!sheet.getRow(r).getCell(0).getStringCellValue().equals(expected[1]))
				{
					r++;
				}
				assertEquals(expected[3], sheet.getRow(r).getCell(Integer.parseInt(expected[2])).getStringCellValue());
			}
		}
	}

	@Test
	public void listsAndReportsTwentyOrMoreProducts() throws Exception
	{
		StandInMaximo many = new StandInMaximo(otherHome.getRoot());
		// Adds twenty product files, p10 through p29, each holding only a name, with no depends or
		// extensions.
		for (int p = 10; p < 30; p++)
		{
			many.write(many.propertiesDir, "product/p" + p + ".xml", "<product><name>P" + p + "</name></product>");
		}
		assertEquals(many.output, 0, many.run("ListCustomMetaDataClasses"));
		// The printed output should hold p29 directly followed by transportation, and the report
		// should then also succeed with this many products.
		assertTrue(many.output, many.output.contains("/p29/transportation"));
		assertEquals(many.output, 0, many.run("CustomMetaDataClassesReport"));
	}

	@Test
	public void writesAChainedExtensionOneLevelDeeper() throws Exception
	{
		StandInMaximo chained = new StandInMaximo(otherHome.getRoot());
		// Rewrites transportation.xml so that it depends on aviation and gives ASSET its own
		// class, chaining script, aviation and transportation on one key.
		chained.write(chained.propertiesDir, "product/transportation.xml", "<product><name>Transportation</name>",
				"<depends>aviation</depends><extensions>",
				"<mboset objectname=\"ASSET\">psdi.plust.app.asset.PlusTAssetSet</mboset></extensions></product>");
		assertEquals(chained.output, 0, chained.run("ListCustomMetaDataClasses"));
		// The expected text fixes the nesting, two more spaces for each level, and the CRLF line
		// ends of the written XML.
		assertTrue(chained.read("en/classnames.xml"), chained.read("en/classnames.xml").contains(String.join("\r\n",
				"      <extension classname=\"psdi.plusa.app.asset.PlusAAssetSet\" source=\"xml\" product=\"aviation\">",
				"        <extension classname=\"psdi.plust.app.asset.PlusTAssetSet\" source=\"xml\" product=\"transportation\">",
				"        </extension>", "      </extension>")));
	}

	@Test
	public void reportsAnElementWithoutClassnameByItsExtensions() throws Exception
	{
		StandInMaximo maximo = new StandInMaximo(otherHome.getRoot());
		// Writes both XML files by hand, so the report runs in a home where
		// ListCustomMetaDataClasses never ran. The service has no classname, only an extension.
		maximo.write(maximo.toolsDir, "en/services.xml",
				"<customization products=\"script\" percentsrv=\"0\" totalsrv=\"1\" custsrv=\"0\"><services>",
				"<service name=\"CUSTSVC\" source=\"no xml\" product=\"custom_no_xml\">",
				"<extension classname=\"custom.app.CustService\" source=\"no xml\" product=\"custom_no_xml\"/>",
				"</service></services></customization>");
		maximo.write(maximo.toolsDir, "en/classnames.xml", "<customization products=\"script\" percentobj=\"0\" totalobj=\"1\""
				+ " custobj=\"0\" percentattr=\"0\" totalattr=\"1\" custattr=\"0\"><objects/><attributes/></customization>");
		assertEquals(maximo.output, 0, maximo.run("CustomMetaDataClassesReport"));
		File[] reports = new File(maximo.toolsDir, "log").listFiles((dir, name) -> name.endsWith(".xls"));
		try (FileInputStream in = new FileInputStream(reports[0]))
		{
			HSSFSheet sheet = new HSSFWorkbook(in).getSheet("Services");
			// Row 4 is the first data row, and column 2 is expected to hold the extension's class
			// for the service that has no classname of its own.
			assertEquals("CUSTSVC", sheet.getRow(4).getCell(0).getStringCellValue());
			assertEquals("custom.app.CustService", sheet.getRow(4).getCell(2).getStringCellValue());
		}
	}

	/**
	 * Joins the string values of row r, each followed by |, from column 0 up to getLastCellNum,
	 * which POI gives as one past the last cell.
	 */
	private static String row(HSSFSheet sheet, int r)
	{
		StringBuilder cells = new StringBuilder();
		for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++)
		{
			cells.append(sheet.getRow(r).getCell(c).getStringCellValue()).append("|");
		}
		return cells.toString();
	}

	/**
	 * Opens the database from maximo.properties through getConnection, with auto-commit off. It
	 * creates temp maxobject, maxattribute and maxservice tables, then runs the given inserts.
	 * Temp tables last only for this connection, so they go when the caller's try block closes it.
	 */
	private static Connection connectionWithTables(String... sql) throws Exception
	{
		Connection con = new ListCustomMetaDataClasses().getConnection();
		try (Statement s = con.createStatement())
		{
			s.execute("create temp table maxobject (objectname varchar(30), classname varchar(256))");
			s.execute("create temp table maxattribute (objectname varchar(30), attributename varchar(50), classname varchar(256))");
			s.execute("create temp table maxservice (servicename varchar(18), classname varchar(256))");
			for (String statement : sql)
			{
				s.execute(statement);
			}
		}
		return con;
	}

	/**
	 * Three entries in the key;class[source](product) form. Against rows, BASE matches the
	 * database class, ADDON's database class is its aviation extension, and CHANGED differs.
	 */
	private static HashMap<String, String> known(String prefix)
	{
		HashMap<String, String> ext = new HashMap<String, String>();
		ext.put(prefix + "BASE", "b.Base[dat](script)");
		ext.put(prefix + "ADDON", "b.Addon[dat](script)>a.Addon[xml](aviation)");
		ext.put(prefix + "CHANGED", "b.Changed[dat](script)");
		return ext;
	}

	/**
	 * Five value tuples, NOCLASS with a null class. For maxattribute the prefix T',' closes the
	 * object name and opens the attribute name, so those keys match known("T;").
	 */
	private static String rows(String prefix)
	{
		return "('" + prefix + "CUSTOM','c.Custom'),('" + prefix + "BASE','b.Base'),('" + prefix + "ADDON','a.Addon'),('"
				+ prefix + "CHANGED','c.Changed'),('" + prefix + "NOCLASS',null)";
	}

	/**
	 * Expected result for the five rows: CUSTOM added as no xml, BASE dropped, ADDON unchanged,
	 * CHANGED extended by the database class, and NOCLASS absent, leaving three entries.
	 */
	private static void assertCleaned(HashMap<String, String> ext, String prefix)
	{
		assertEquals("c.Custom[no xml](custom_no_xml)", ext.get(prefix + "CUSTOM"));
		assertNull(ext.get(prefix + "BASE"));
		assertEquals("b.Addon[dat](script)>a.Addon[xml](aviation)", ext.get(prefix + "ADDON"));
		assertEquals("b.Changed[dat](script)>c.Changed[no xml](custom_no_xml)", ext.get(prefix + "CHANGED"));
		assertNull(ext.get(prefix + "NOCLASS"));
		assertEquals(3, ext.size());
	}

	@Test
	public void cleanClassesKeepsOnlyWhatDiffersFromTheDatFiles() throws Exception
	{
		HashMap<String, String> ext = known("");
		// Object and attribute entries go into one map, as cleanClassesExtensionHashMap takes both
		// tables at once.
		ext.putAll(known("T;"));
		ListCustomMetaDataClasses rm = new ListCustomMetaDataClasses();
		try (Connection con = connectionWithTables("insert into maxobject values " + rows(""),
				"insert into maxattribute values " + rows("T','")))
		{
			rm.cleanClassesExtensionHashMap(ext, con);
		}
		HashMap<String, String> objects = new HashMap<String, String>();
		HashMap<String, String> attributes = new HashMap<String, String>();
		for (String key : ext.keySet())
		{
			(rm.isTable(key) ? objects : attributes).put(key, ext.get(key));
		}
		assertCleaned(objects, "");
		assertCleaned(attributes, "T;");
		// Five rows in each table, two custom (CUSTOM and CHANGED), give 2/5 = 40 percent for both
		// objects and attributes.
		assertEquals(Arrays.asList(5.0, 2.0, 40.0, 5.0, 2.0, 40.0), Arrays.asList(rm.totalObjects, rm.custObjects,
				rm.custObjectsPercent, rm.totalAttributes, rm.custAttributes, rm.custAttributesPercent));
	}

	@Test
	public void cleanServicesKeepsOnlyWhatDiffersFromTheDatFiles() throws Exception
	{
		HashMap<String, String> ext = known("");
		ListCustomMetaDataClasses rm = new ListCustomMetaDataClasses();
		try (Connection con = connectionWithTables("insert into maxservice values " + rows("")))
		{
			rm.cleanServicesExtensionHashMap(ext, con);
		}
		assertCleaned(ext, "");
		// The same five rows in maxservice give the same 5 total, 2 custom and 40 percent.
		assertEquals(Arrays.asList(5.0, 2.0, 40.0), Arrays.asList(rm.totalServices, rm.custServices, rm.custServicesPercent));
	}

	@Test
	public void classesExtensionJoinsOneKeyAcrossProducts() throws Exception
	{
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("ASSET", "b.Asset[dat](script)");
		script.put("PERSON", "b.Person[dat](script)");
		// The empty key, given with an empty value, is expected to be absent from the result.
		script.put("", "");
		HashMap<String, String> aviation = new HashMap<String, String>();
		aviation.put("ASSET", "a.Asset[xml](aviation)");
		aviation.put("PERSON", "b.Person[dat](script)");
		HashMap<String, String> ext = new ListCustomMetaDataClasses()
				.createClassesExtensionHashMap(Arrays.asList(script, aviation));
		assertEquals(2, ext.size());
		// ASSET differs between the products, so aviation's class is joined after script's with >.
		// PERSON is the same in both and stays one entry.
		assertEquals("b.Asset[dat](script)>a.Asset[xml](aviation)", ext.get("ASSET"));
		assertEquals("b.Person[dat](script)", ext.get("PERSON"));
	}

	@Test
	public void stopsOnAnUnreadableProductFileOrAnUnknownParameter() throws Exception
	{
		StandInMaximo broken = new StandInMaximo(otherHome.getRoot());
		// The name element is never closed, so the file is not well-formed and cannot be read as
		// XML.
		broken.write(broken.propertiesDir, "product/broken.xml", "<product><name>Broken</product>");
		assertEquals(broken.output, 1, broken.run("ListCustomMetaDataClasses"));
		assertTrue(broken.output, broken.output.contains("Error reading product description file broken.xml"));
		// An unknown option is expected to give exit code 1 with its own message.
		assertEquals(1, broken.run("ListCustomMetaDataClasses", "-x"));
		assertTrue(broken.output, broken.output.contains("Invalid parameter"));
	}
}
