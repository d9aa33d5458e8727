package psdi.tools;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Computes the install order of the products from what each product depends on.
 */
public class DependencyCheck
{
	/**
	 * Messages pile up across calls and nothing here clears them, so a reused checker keeps
	 * reporting earlier errors.
	 */
	List<String> errors = new ArrayList<String>();

	/**
	 * Put each product after every product it depends on, otherwise in the order given. A
	 * product that depends on one not in the list, or on one left out, is left out too.
	 *
	 *
	 * @param productIds
	 * @param depends for each product, its comma separated list of products, "" for none
	 * @return List of the products in install order
	 */
	public List<String> computeInstallOrder(List<String> productIds, List<String> depends)
	{
		HashMap<String, List<String>> dependsOn = new HashMap<String, List<String>>();
		for (int i = 0; i < productIds.size(); i++)
		{
			List<String> dependList = new ArrayList<String>();
			// depends must line up with productIds by index. An empty or comma-only entry gives an
			// empty list, so that product is ready at once.
			StringTokenizer st = new StringTokenizer(depends.get(i), ",");
			while (st.hasMoreTokens())
			{
				dependList.add(st.nextToken().trim());
			}
			// A product id listed twice keeps only the later dependency list.
			dependsOn.put(productIds.get(i), dependList);
		}

		List<String> installOrder = new ArrayList<String>();
		List<String> waiting = new ArrayList<String>(productIds);
		boolean placed = true;
		while (placed)
		{
			placed = false;
			// Rescan from the start after each placement. The break avoids a
			// ConcurrentModificationException from the remove, and it puts the earliest ready
			// product first. For example, a_customer, mid(base,top), top(base), base, other gives
			// a_customer, base, top, mid, other.
			for (String product : waiting)
			{
				if (installOrder.containsAll(dependsOn.get(product)))
				{
					installOrder.add(product);
					waiting.remove(product);
					placed = true;
					break;
				}
			}
		}

		// Products still waiting have an unmet dependency, including cycles and self-dependency.
		// One message is written per unmet dependency, not per product.
		for (String product : waiting)
		{
			for (String depend : dependsOn.get(product))
			{
				if (!productIds.contains(depend))
				{
					errors.add("Product \"" + product + "\" depends on \"" + depend + "\", which is not found.");
				}
				else if (!installOrder.contains(depend))
				{
					errors.add("Product \"" + product + "\" depends on \"" + depend
							+ "\", which is left out of the install order (dependency cycle or missing dependency).");
				}
			}
		}
		return installOrder;
	}

	public boolean hasErrors()
	{
		return !errors.isEmpty();
	}

	public void printErrors(PrintStream ps)
	{
		for (String error : errors)
		{
			ps.println(error);
		}
	}
}
