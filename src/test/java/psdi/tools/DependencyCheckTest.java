/*
 * Calls DependencyCheck.computeInstallOrder directly and checks both the order it returns and the
 * errors it collects.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class DependencyCheckTest
{
	@Test
	public void putsDependenciesFirstAndKeepsTheOrderOtherwise()
	{
		DependencyCheck checker = new DependencyCheck();
		// Each pass places the first waiting product whose dependencies are all placed. That gives
		// a_customer, then base, then top (needs base), then mid (needs base and top), then other.
		assertEquals(Arrays.asList("a_customer", "base", "top", "mid", "other"),
				checker.computeInstallOrder(Arrays.asList("a_customer", "mid", "top", "base", "other"),
						Arrays.asList("", "base,top", "base", "", "")));
		assertFalse(checker.hasErrors());
	}

	@Test
	public void leavesOutAndReportsMissingDependenciesAndCycles()
	{
		DependencyCheck checker = new DependencyCheck();
		// lost needs gone, which is not in the list, and one and two need each other, so none of
		// the three is placed. Only ok is returned, and one error is printed for each of their
		// dependencies, in waiting order.
		assertEquals(Arrays.asList("ok"), checker.computeInstallOrder(Arrays.asList("ok", "lost", "one", "two"),
				Arrays.asList("", "gone", "two", "one")));
		assertTrue(checker.hasErrors());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		checker.printErrors(new PrintStream(printed, true));
		String[] lines = printed.toString().split("\\R");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].startsWith("Product \"lost\" depends on \"gone\", which is not found"));
		assertTrue(lines[1], lines[1].startsWith("Product \"one\" depends on \"two\", which is left out"));
		assertTrue(lines[2], lines[2].startsWith("Product \"two\" depends on \"one\", which is left out"));
	}
}
