package psdi.tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * A copy of the stand-in Maximo installation (stubs/maximo) in a folder of the test's, where
 * the tools start as the README starts them: from tools/maximo with "." first on the class path.
 */
class StandInMaximo
{
	final File toolsDir;
	final File propertiesDir;
	String output;

	StandInMaximo(File home) throws Exception
	{
		toolsDir = new File(home, "tools/maximo");
		propertiesDir = new File(home, "applications/maximo/properties");
		// The relative path resolves against the working directory, so the tests must run from the
		// project root.
		copy(Paths.get("stubs/maximo/applications"), new File(home, "applications").toPath());
		// Of the tools tree only en/script is copied; the other en directories come from the tests
		// or the tools.
		copy(Paths.get("stubs/maximo/tools/maximo/en/script"), new File(toolsDir, "en/script").toPath());
	}

	private static void copy(Path from, Path to) throws Exception
	{
		try (Stream<Path> paths = Files.walk(from))
		{
			// Files.walk lists a directory before its contents, so targets exist before files are
			// copied in.
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
				{
					Files.createDirectories(target);
				}
				else
				{
					// Files.copy fails when the target exists, so each copy needs an empty home.
					Files.copy(path, target);
				}
			}
		}
	}

	/** Start psdi.tools.&lt;tool&gt; in a child java; its output goes to {@link #output}. */
	int run(String tool, String... args) throws Exception
	{
		// "." first makes tools/maximo the first class path root, so getRootDirectory and the log
		// directory resolve there. propertiesDir puts maximo.properties and the product files on
		// the class path.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp",
				"." + File.pathSeparator + propertiesDir + File.pathSeparator + System.getProperty("java.class.path"),
				"psdi.tools." + tool));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(toolsDir).redirectErrorStream(true).start();
		// Read the whole output before waitFor, otherwise a child that fills the pipe would block
		// forever.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(toolsDir, path).toPath()), StandardCharsets.UTF_8);
	}

	void write(File dir, String path, String... lines) throws Exception
	{
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		// CRLF with a trailing line break, the same as the files the tools write.
		Files.write(file.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
