/*
 * Exercises the relevance, graph-mining and detection classes on small tab-separated node and edge
 * files written to a JUnit temporary folder, with a description file that lists sample paths under
 * "@NegativeSet" and a family header. Each test writes its inputs through write, runs one class,
 * then checks the keys of its node and edge arrays, as gathered by keys, or the files it writes.
 * Together they pin down which API names survive filtering, the column names are read from for
 * each file suffix, which edges S2 keeps, and how Detection labels samples against a
 * specification.
 */
package Algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComputeRelevanceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes each line followed by a line separator into a file of that name in the temporary
	 * folder, and returns its path so it can be listed in a description file.
	 */
	String write(String name, String... lines) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	/**
	 * Each array element must be a Map.Entry; its keys go into a sorted set, so assertions see
	 * names in alphabetical order whatever the array order, and a repeated key appears once.
	 */
	static TreeSet<Object> keys(Object[] entries) {
		TreeSet<Object> ret = new TreeSet<Object>();
		for (Object e : entries)
			ret.add(((Map.Entry<?, ?>) e).getKey());
		return ret;
	}

	@Test
	public void noiseIsFilteredAndMissingSamplesSkipped() throws IOException {
		String sample = tmp.getRoot() + File.separator + "s1";
		// Of these names only CreateFileW and ReadFile are expected to remain, so "*401000" and
		// "_2" must be cut while names with @, $, ?, a leading underscore, Abc and ExitProcess are
		// dropped.
		write("s1_ANode", "CreateFileW*401000\tx\t2", "Get@Proc\tx\t1", "Get$Proc\tx\t1", "Get?Proc\tx\t1",
				"_internal\tx\t1", "Abc\tx\t1", "ExitProcess\tx\t1", "ReadFile_2\tx\tfile.txt\t1");
		// The self-loop and every edge touching a dropped name must vanish; only
		// CreateFileW-->ReadFile is expected, which the last line, with address and suffix, also
		// yields.
		write("s1_AEdge", "CreateFileW\tCreateFileW\tx\ty\t1", "CreateFileW\tRead@File", "Get$Proc\tReadFile",
				"CreateFileW\tRead?File", "_sub\tReadFile", "CreateFileW\t_sub", "CreateFileW\tExitProcess",
				"Abc\tReadFile", "CreateFileW*401000\tReadFile_2\tx\ty\t3\tfile.txt");
		// The negative set lists a sample with no files, which Compute has to skip rather than
		// fail on.
		String desc = write("d.txt", "@NegativeSet", tmp.getRoot() + File.separator + "missing", "@Fam", sample);

		ComputeRelevance r = new ComputeRelevance("_ANode", "_AEdge");
		assertEquals(1, r.Compute(desc, "@Fam"));
		assertEquals(Arrays.asList("CreateFileW", "ReadFile"), Arrays.asList(keys(r.lstNodes).toArray()));
		assertEquals(Arrays.asList("CreateFileW-->ReadFile"), Arrays.asList(keys(r.lstEdges).toArray()));

		String out = tmp.getRoot() + File.separator + "nodes.csv";
		// The regex accepts a name, a comma and a signed decimal score, possibly in exponent form.
		r.save(out, r.GetSortedNodeList(2, 0), 2, 0);
		List<String> lines = Files.readAllLines(new File(out).toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("(CreateFileW|ReadFile),-?[0-9.E-]+"));

		// A family header that the description lacks makes Compute return -1.
		assertEquals(-1, new ComputeRelevance("_ANode", "_AEdge").Compute(desc, "@Unknown"));
	}

	@Test
	public void eapiGraphsTakeNamesFromOtherColumns() throws IOException {
		String sample = tmp.getRoot() + File.separator + "s1";
		// Here the first column is a subroutine label, so API names have to come from the second
		// node column and from the third and fourth edge columns.
		write("s1_EapiNode", "sub_401000\tCreateFileW\t1", "sub_402000\tReadFile\t1");
		write("s1_EapiEdge", "sub_401000\tsub_402000\tCreateFileW\tReadFile\t1");
		String desc = write("d.txt", "@NegativeSet", "@Fam", sample);

		ComputeRelevance r = new ComputeRelevance("_EapiNode", "_EapiEdge");
		r.Compute(desc, "@Fam");
		assertEquals(Arrays.asList("CreateFileW", "ReadFile"), Arrays.asList(keys(r.lstNodes).toArray()));
		assertEquals(Arrays.asList("CreateFileW-->ReadFile"), Arrays.asList(keys(r.lstEdges).toArray()));
	}

	@Test
	public void s2TakesOnlyEdgesOfTheSelectedNode() throws IOException {
		// ReadFile is the best node; its name is part of ReadFileEx, whose edge weighs more.
		// p4 to p6 have no files: with six positives, log(N / (df + 1)) stays above zero
		write("p1_ANode", "ReadFile\tx\t1", "CloseHandle\tx\t1", "CreateFileW\tx\t1", "ReadFileEx\tx\t1");
		write("p1_AEdge", "ReadFile\tCloseHandle\tx\ty", "CreateFileW\tReadFileEx\tx\ty");
		write("p2_ANode", "ReadFile\tx\t1", "CreateFileW\tx\t1", "ReadFileEx\tx\t1");
		write("p2_AEdge", "CreateFileW\tReadFileEx\tx\ty");
		write("p3_ANode", "ReadFile\tx\t1");
		String d = tmp.getRoot() + File.separator;
		String desc = write("d.txt", "@NegativeSet", "@Fam", d + "p1", d + "p2", d + "p3", d + "p4", d + "p5", d + "p6");

		ComputeGraph g = new ComputeGraph("_ANode", "_AEdge");
		// Initial loads the samples before S2 works on them; the 2 and 0 passed to both reappear
		// as w2 and f0 in the file name S2 writes.
		g.Initial(desc, "@Fam", 2, 0);
		// Sends S2's file into the temporary folder, where the read below looks for it.
		g.setOutputPath(tmp.getRoot().getPath());
		g.S2(1, 2, 0);
		List<String> edges = Files.readAllLines(new File(d + "n1_S2_w2_f0_@Fam_Edge.txt").toPath());
		// CreateFileW-->ReadFileEx occurs in two samples yet is expected to be left out, so S2
		// must keep only edges starting at ReadFile and must not match ReadFileEx as ReadFile.
		assertEquals(1, edges.size());
		assertTrue(edges.get(0), edges.get(0).startsWith("ReadFile-->CloseHandle\t"));
	}

	@Test
	public void detectionNeedsTheSpecificationVariables() throws IOException {
		// The specification path is the node file's path without "_Node.txt", so Detection adds
		// the _Node.txt and _Edge.txt suffixes itself.
		String spec = write("spec_Node.txt", "RegOpenKeyExW\t1.0\tHKLM\t1.0", "RegSetValueExW\t1.0").replace("_Node.txt", "");
		write("spec_Edge.txt", "RegOpenKeyExW-->RegSetValueExW\t1.0");
		write("a_ANode", "RegOpenKeyExW\tRegOpenKeyExW\tHKLM\t1", "RegSetValueExW\tRegSetValueExW\t1");
		write("a_AEdge", "RegOpenKeyExW\tRegSetValueExW\tx\ty\t1");
		write("b_ANode", "RegOpenKeyExW\tRegOpenKeyExW\tHKCU\t1", "RegSetValueExW\tRegSetValueExW\t1");
		write("b_AEdge", "RegOpenKeyExW\tRegSetValueExW\tx\ty\t1");
		String a = tmp.getRoot() + File.separator + "a", b = tmp.getRoot() + File.separator + "b";

		Detection d = new Detection("_ANode", "_AEdge");
		d.readSpecification(spec);
		assertEquals(1, d.readTest(a)[1]);
		// b has the same APIs and edge as a but HKCU instead of HKLM, so the specification's
		// variable alone decides that b does not match.
		assertEquals(0, d.readTest(b)[1]);

		d.specification = spec;
		int[] counts = d.readFileTest(write("test.txt", "@NegativeSet", b, "@Fam", a));
		assertEquals(Arrays.asList(1, 1), Arrays.asList(counts[0], counts[1]));
		// Each sample path is paired with its verdict, in the order the description lists them.
		assertEquals(Arrays.asList(b + "\tBenign!", a + "\tMalicious!"),
				Files.readAllLines(new File(spec + "_output.txt").toPath()));
	}
}
