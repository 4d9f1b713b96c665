/*
 * Drives test.TFIDFRun's train and predict commands on example graphs found on the class path and
 * checks what they print. For each of stages 1 to 3 it mines a specification into a temporary
 * folder, checks the node, edge and dot files, then expects a malicious sample to be flagged and a
 * benign one not.
 */
package Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class tfidfTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System.out is swapped for a buffer and restored in finally, so a throwing command still
	 * leaves the real stream in place.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			test.TFIDFRun(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void trainThenPredict() throws Exception {
		// The folder holding mal1_APINode serves as the base for every sample path.
		String dir = new File(getClass().getResource("/examples/mal1_APINode").toURI()).getParent() + File.separator;
		File desc = tmp.newFile("train.txt");
		Files.write(desc.toPath(), Arrays.asList("@NegativeSet", dir + "benign1", dir + "benign2", "@Trojan",
				dir + "mal1", dir + "mal2", dir + "mal3", dir + "mal4"));
		String spec = tmp.newFolder("spec").getPath();

		for (String s : new String[] { "1", "2", "3" }) {
			// API, 3, 2, 0 and the stage reappear as n3, w2, f0 and S1 to S3 in the names checked
			// next.
			run("train", desc.getPath(), spec, "API", "3", "2", "0", s);
			for (String suffix : new String[] { "_Node.txt", "_Edge.txt", "_graph.dot" })
				assertTrue(new File(spec, "n3_S" + s + "_w2_f0_@Trojan" + suffix).exists());
			String found = run("predict", desc.getPath(), dir + "mal3", spec, "API", "3", "2", "0", s);
			assertTrue(found, found.contains("WriteProcessMemory") && found.trim().endsWith("Malicious!"));
			assertEquals("Benign!", run("predict", desc.getPath(), dir + "benign1", spec, "API", "3", "2", "0", s).trim());
		}
		// a specification that was never mined gives no verdict
		assertThrows(UncheckedIOException.class, () -> run("predict", desc.getPath(), dir + "mal3", spec, "API", "4", "2", "0", "1"));
	}

	@Test
	public void tooFewArgumentsPrintUsage() {
		assertTrue(run("train", "a").startsWith("TrainingFile"));
		// Each command prints its own usage text when it gets too few arguments.
		assertTrue(run("predict", "a").startsWith("TraingFile"));
	}
}
