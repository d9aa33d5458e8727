/*
 * Runs the AddOnListMetaDataClasses tool as a child java process over a fresh StandInMaximo copy,
 * then checks the files and exit codes it leaves. The first test writes aviation's classnames.dat
 * and services.dat by hand and expects the transportation files to hold only entries that are in
 * neither those files nor the script files. The second test expects exit code 1 with a message for
 * a missing -c, for an unknown option, and for an output path that is a directory.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddOnListMetaDataClassesTest
{
	/**
	 * Each test gets its own home folder, so files written by one test cannot reach the other.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void writesOnlyTheClassesAndServicesNotFoundInTheBaseOrEarlierAddOns() throws Exception
	{
		StandInMaximo maximo = new StandInMaximo(home.getRoot());
		maximo.write(maximo.toolsDir, "en/aviation/classnames.dat", "[TABLES]", "",
				"ASSET;psdi.plusa.app.asset.PlusAAssetSet", "PLUSAFLIGHT;psdi.plusa.app.flight.FlightSet", "",
				"[COLUMNS]", "", "ASSET;ASSETNUM;psdi.plusa.app.asset.PlusAFldAssetnum");
		maximo.write(maximo.toolsDir, "en/aviation/services.dat", "[Services]", "",
				"ASSET;psdi.plusa.app.asset.PlusAAssetService;");

		// The printed output is the assertion message, so a wrong exit code shows what the tool
		// said. Aviation comes before transportation in -c, and the expected transportation files
		// lack PLUSAFLIGHT and the PlusA ASSET entries written for aviation above.
		assertEquals(maximo.output, 0, maximo.run("AddOnListMetaDataClasses", "-caviation,transportation", "-bscript"));
		assertEquals(String.join("\r\n", "[TABLES]", "",
				"CUSTTABLE;custom.app.CustTableSet",
				"PERSON;custom.app.person.MyPersonSet",
				"PLUSTVEHICLE;psdi.plust.app.vehicle.VehicleSet",
				"SYNONYMDOMAIN;",
				"WORKORDER;psdi.plust.app.workorder.PlusTWOSet",
				"", "[COLUMNS]", "",
				"ASSET;DESCRIPTION;",
				"WORKORDER;STATUS;custom.app.workorder.FldStatus",
				"WORKORDER;WONUM;psdi.plust.app.workorder.PlusTFldWonum",
				""), maximo.read("en/transportation/classnames.dat"));
		assertEquals(String.join("\r\n", "[Services]", "",
				"CUSTSVC;custom.app.CustService;",
				"PERSON;custom.app.person.MyPersonService;",
				"PLUSTVEHICLE;psdi.plust.app.vehicle.VehicleService;",
				""), maximo.read("en/transportation/services.dat"));
	}

	@Test
	public void stopsWithoutProductsOnAnUnknownParameterOrWhenAFileCannotBeWritten() throws Exception
	{
		StandInMaximo maximo = new StandInMaximo(home.getRoot());
		assertEquals(1, maximo.run("AddOnListMetaDataClasses", "-bscript"));
		assertTrue(maximo.output, maximo.output.contains("-c parameter was not specified."));
		assertEquals(1, maximo.run("AddOnListMetaDataClasses", "-x"));
		assertTrue(maximo.output, maximo.output.contains("Invalid parameter"));
		// A directory placed at the path of transportation/classnames.dat makes that file
		// unwritable, which should end the run with exit code 1.
		new File(maximo.toolsDir, "en/transportation/classnames.dat").mkdirs();
		assertEquals(1, maximo.run("AddOnListMetaDataClasses", "-caviation,transportation"));
		assertTrue(maximo.output, maximo.output.contains("Problem writing addon classes File classnames.dat"));
	}
}
