/*
 * Runs the kernel and SVM stages of package Test: the command-line entry point in a child JVM,
 * predict.main on a hand-written precomputed-kernel model, and tempImpl's conversion of kernel
 * files into LIBSVM rows followed by training and prediction. Kernel files start with a header
 * line and then hold rows "i, j, values"; the expected LIBSVM lines show each row becoming a
 * label, a 1-based serial "0:n" and one entry per sample.
 */
package Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files without a folder are written by the code in the working folder (surefire's, under target/). */
public class kernelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String write(String name, String... lines) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	static List<String> read(String name) throws IOException {
		return Files.readAllLines(new File(name).toPath());
	}

	/**
	 * Starts Test.test in a child JVM with this JVM's class path and dir as working folder, so its
	 * relative output files land in dir; stdout and stderr go to main.log, whose text is returned
	 * and serves as the failure message when the exit code is not 0.
	 */
	static String runMain(File dir, String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), "Test.test"));
		cmd.addAll(Arrays.asList(args));
		File log = new File(dir, "main.log");
		int rc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		String out = new String(Files.readAllBytes(log.toPath()));
		assertEquals(out, 0, rc);
		return out;
	}

	@Test
	public void graphKernelCommand() throws Exception {
		String d = tmp.getRoot() + File.separator;
		// positives: CreateFileW --> ReadFile; negatives: GetModuleHandleA --> LoadLibraryA
		for (String s : new String[] { "p1", "p2", "n1", "n2" }) {
			String a = s.startsWith("p") ? "CreateFileW" : "GetModuleHandleA";
			String b = s.startsWith("p") ? "ReadFile" : "LoadLibraryA";
			write(s + "_GNode", a + "*401000\tx\t1", b + "*402000\tx\t1");
			write(s + "_GEdge", a + "*401000\t" + b + "*402000\tx\ty");
		}
		write("train.txt", "@NegativeSet", d + "n1", d + "n2", "@Fam", d + "p1", d + "p2");
		write("test.txt", "@NegativeSet", d + "n2", "@Fam", d + "p1");

		assertTrue(runMain(tmp.getRoot()).startsWith("fileTrain"));
		// 0.5 and 5 reappear in the names of the files checked below, such as K_GNode0.55 and
		// KernelFileSVM5.
		String out = runMain(tmp.getRoot(), "train.txt", "_GNode", "_GEdge", "K", "0.5", "5", "test.txt");
		assertTrue(out, out.contains("1/1\t1/1\tACC100.0") && out.contains("FPR 0.0\tTPR 1.0"));

		// common graph of p1 and p2: A <-> B; walk k sums 2 * 0.5^(k+1), plus the shared-node term 2/2
		List<String> kernel = read(d + "K_GNode0.55");
		assertEquals("1\t2\t2\t4", kernel.get(0));
		// Row 0, 1 holds five running sums: 2/2 + 2 * 0.5 = 2.0, then adding 2 * 0.25 gives 2.5,
		// and so on down to 2.9375.
		assertTrue(kernel.contains("0\t1\t2.0\t2.5\t2.75\t2.875\t2.9375"));
		// Samples 0 and 2 share no node, so every walk length gives 0.
		assertTrue(kernel.contains("0\t2\t0.0\t0.0\t0.0\t0.0\t0.0"));
		assertEquals("-1\t1\t1\t4", read(d + "KTest_GNode0.55").get(0));
		for (String f : new String[] { "KernelFileSVM5", "KernelFileSVMTest5", "trainingModel", "KernelFileSVMTest5_output" })
			assertTrue(f, new File(tmp.getRoot(), f).exists());
	}

	@Test
	public void predictFromModel() throws IOException {
		String model = write("model", "svm_type c_svc", "kernel_type precomputed", "rho 0.5", "label 1 -1", "SV",
				"1 0:1 ", "-1 0:2 ");
		String data = write("data", "1\t0:1\t1:2\t2:0", "-1\t0:2\t1:0\t2:2", "-1\t0:3\t1:1\t2:0");
		predict.main(new String[] { data, model, "2" });
		// predict writes one value for each data line to the data path plus "_output", and sets
		// its static TPR and FPR fields.
		assertEquals(Arrays.asList("0.6", "-1.0", "0.2"), read(data + "_output"));
		assertEquals(1.0, predict.TPR, 0);
		assertEquals(0.5, predict.FPR, 0);
	}

	@Test
	public void svmTrainingThenPredict() throws IOException {
		// precomputed kernel of samples 0, 1 (positive) and 2, 3
		String train = write("train", "1\t2\t2\t4", "0\t0\t0\t0\t0\t0\t2", "0\t1\t0\t0\t0\t0\t2", "1\t1\t0\t0\t0\t0\t2",
				"2\t2\t0\t0\t0\t0\t2", "2\t3\t0\t0\t0\t0\t2", "3\t3\t0\t0\t0\t0\t2");
		tempImpl a = new tempImpl();
		// The last value of each kernel row fills both (i, j) and (j, i), and pairs with no row
		// get 0.0; for instance the row 0, 1 ending in 2 gives 2:2.0 for serial 1 and 1:2.0 for
		// serial 2.
		a.GeneratePosKernel(train, 5, new int[] { 0 }, new int[] { 1 }, 3, "posClass");
		assertEquals(Arrays.asList("1\t0:1\t1:2.0\t2:2.0\t3:0.0\t4:0.0", "1\t0:2\t1:2.0\t2:2.0\t3:0.0\t4:0.0",
				"-1\t0:3\t1:0.0\t2:0.0\t3:2.0\t4:2.0", "-1\t0:4\t1:0.0\t2:0.0\t3:2.0\t4:2.0"), read("posClass"));
		// Trains on posClass and then predicts into predictOutput, both in the working folder.
		tempImpl.svmTraining("posClass");

		// Test sample 0 shares weight only with training sample 1 and test sample 1 only with
		// training sample 3, so the expected labels are 1.0 and -1.0.
		String test = write("test", "-1\t1\t1\t4", "0\t1\t0\t0\t0\t0\t2", "1\t3\t0\t0\t0\t0\t2");
		a.GenerateKernel(test, 5, true, "testClass");
		tempImpl.svmPredict("testClass");
		assertEquals(Arrays.asList("1.0", "-1.0"), read("predictOutput"));
	}

	@Test
	public void generatePosTakesTwoBlocks() throws IOException {
		String train = write("train", "1\t2\t2\t4", "0\t0\t0\t0\t0\t0\t1", "0\t2\t0\t0\t0\t0\t2", "0\t3\t0\t0\t0\t0\t3",
				"2\t3\t0\t0\t0\t0\t4", "1\t1\t0\t0\t0\t0\t9");
		String out = tmp.getRoot() + File.separator + "pos";
		// Only samples 0, 2 and 3 are kept, matching the ranges 0 to 0 and 2 to 3: the row for
		// sample 1, worth 9, is dropped, sample 0 alone is labelled 1, and the absent diagonals of
		// 2 and 3 become 0.0.
		new tempImpl().GeneratePos(train, 5, 0, 0, 2, 3, out);
		assertEquals(Arrays.asList("1\t0:1\t1:1.0\t2:2.0\t3:3.0", "-1\t0:2\t1:2.0\t2:0.0\t3:4.0",
				"-1\t0:3\t1:3.0\t2:4.0\t3:0.0"), read(out));
	}
}
