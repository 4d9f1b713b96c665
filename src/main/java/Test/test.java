/*
 * Runs one of two pipelines chosen from the command line. With "train" or "predict" first,
 * TFIDFRun either builds per-family specifications through ComputeGraph or loads them into a
 * Detection to label one test file. Otherwise seven arguments drive a kernel pipeline: RDWGraph
 * writes training and test kernels, tempImpl turns them into SVM kernel files and trains, and
 * predict.main scores the test kernel. The static fileTrain and fileTest are shared state that
 * argument parsing overwrites before readPosName and the detection helpers read them.
 */
package Test;

import Algorithm.ComputeGraph;
import Algorithm.Detection;

import ZenteNex.RDWGraph;

import GarleVia.JCublas2Matrix;
import GarleVia.JCudaSamplesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class test {

	/**
	 * Family names come from whichever file this holds when readPosName runs, so the predict
	 * branch must assign it before calling detectMaliciousBehavior.
	 */
	static String fileTrain = "TrainSet-5425-Copy.txt";
	static String fileTest = "TestSet-5425-Copy.txt";

	public static void main(String[] args) {
		
		
		//TFIDF Approach
		if (args.length > 0 && (args[0].compareTo("train") == 0 || args[0].compareTo("predict") == 0)) {
			TFIDFRun(args);
			// Exiting here keeps the mode arguments from being reparsed as kernel-pipeline
			// arguments.
			System.exit(0);
		}

		try {
			if (args.length < 7) {
				System.out
						.println("fileTrain\t suffixNode\t suffixEdge\t outputFile\t lambda\t Len\t fileTest");
				System.exit(0);
			}
			fileTrain = args[0];
			String type1 = args[1];
			String type2 = args[2];
			String output = args[3];
			float lambda = Float.parseFloat(args[4]);
			int Len = Integer.parseInt(args[5]);
			fileTest = args[6];

			// Step 1: Extract random walk String
			RDWGraph RDWa = new RDWGraph(fileTrain, type1, type2);

			if (args.length == 8)
				RDWa.iStart = Integer.parseInt(args[7]);
			RDWa.ComputeKernel(Len, lambda, output + type1 + args[4] + args[5]);
			RDWa.ComputeKernelTest(Len, lambda, fileTest, output + "Test" + type1 + args[4] + args[5]);

			tempImpl a = new tempImpl();

			// Step 2: Generate kernel for SVM
			String filename = output + type1 + args[4] + args[5];
			String outputTrain = "KernelFileSVM";
			// id is appended to both kernel file names ("KernelFileSVM5"), so training and
			// prediction read files made with the same id.
			int id = 5;
			boolean svm = true;
			a.GenerateKernel(filename, id, svm, outputTrain + id);
			filename = output + "Test" + type1 + args[4] + args[5];
			String outputTest = "KernelFileSVMTest";
			a.GenerateKernel(filename, id, svm, outputTest + id);
			// Step 3: SVM training
			tempImpl.svmTraining(outputTrain + id);

			// Step 4: Prediction
			predict.main(new String[] { outputTest + id, "trainingModel",
					String.valueOf(a.numTrain) });

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		System.exit(0);

		
		long thoigian = System.currentTimeMillis();
		runExtract("_NGA", "_DGA", 15);
		System.out.println("Extracting time:"
				+ ((System.currentTimeMillis() - thoigian) * 1.0 / 1000));
		runDetect("_NGA", "_DGA", 15);
		System.exit(0);

		try {

			int N = 50;
			int wtype = 2;
			int ftype = 0;
			String filename = fileTrain;
			
			String posName = "@Email-Worm";

			String suffixNode = "_NGA";
			String suffixEdge = "_DGA";
			ComputeGraph a = new ComputeGraph(suffixNode, suffixEdge);

			a.Initial(filename, posName, wtype, ftype);

			Detection d = new Detection(suffixNode, suffixEdge);
			int s = a.S1(N, wtype, ftype);
			d.readSpecification("H:\\workspace\\TFIDF\\spec\\"+ suffixNode + "\\n" + N + "_S"+s+"_w"
					+ wtype + "_f"+ftype+"_" + posName);
 
			s = a.S2(N, wtype, ftype);
			d.readSpecification("H:\\workspace\\TFIDF\\spec\\"+ suffixNode + "\\n" + N + "_S"+s+"_w"
					+ wtype + "_f"+ftype+"_" + posName);
			s = a.S3(N, wtype, ftype);
			d.readSpecification("H:\\workspace\\TFIDF\\spec\\"+ suffixNode + "\\n" + N + "_S"+s+"_w"
					+ wtype + "_f"+ftype+"_" + posName);
			filename = "H:\\workspace\\PCDataset\\DGAAug2017\\malDGA\\AllGroups\\Test\\VirusShare_3f3ac70456410e3db31bdad959cc490c";
			int [] ret = d.readTest(filename);
			System.out.println(ret[0]+"\t"+ret[1]);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Argument layouts differ by one position because predict also takes the training file. The
	 * graph type becomes both suffixes, e.g. "X" gives "_XNode" and "_XEdge".
	 */
	static void TFIDFRun(String[] args) {
		if (args[0].compareTo("train") == 0) {
			if (args.length < 8) {
				System.out.println("TrainingFile\t OutputPath\t GraphType N WeightType FunctionType Strategy");
				return;
			}
		
			String filename = args[1];
			String output= args[2];
			String snode="_"+args[3]+"Node";
			String sedge="_"+args[3]+"Edge";
			int N=Integer.parseInt(args[4]);
			int wtype=Integer.parseInt(args[5]);
			int ftype=Integer.parseInt(args[6]);
			int strategy=Integer.parseInt(args[7]);
			ComputeMaliciousGraph(filename, output, snode, sedge, N, wtype, ftype, strategy);
		

		}
		// A separate test rather than else; a "train" call evaluates it but cannot match.
		if (args[0].compareTo("predict") == 0) {
			if (args.length < 9) {
				System.out.println("TraingFile\t TestFile\t SpecificationPath\t GraphType N WeightType FunctionType Strategy");
				return;
			}
			// Sets the shared training file so detectMaliciousBehavior takes its family list from
			// it.
			fileTrain = args[1];
			String filename = args[2];
			String output= args[3];
			String snode="_"+args[4]+"Node";
			String sedge="_"+args[4]+"Edge";
			int N=Integer.parseInt(args[5]);
			int wtype=Integer.parseInt(args[6]);
			int ftype=Integer.parseInt(args[7]);
			int strategy=Integer.parseInt(args[8]);
			boolean dect=detectMaliciousBehavior(filename, output, snode, sedge, N, wtype, ftype, strategy);
			if(dect) {
				System.out.println("Malicious!");
			}
			else {
				System.out.println("Benign!");
			}

		}

	}
	
	/**
	 * Sweeps strategies 1–3, weight types 1–2, function types 0–3 and n from 5 to N in steps of 5,
	 * writing one result line per configuration to Output.txt; N = 15 gives 3·2·4·3 = 72 lines.
	 */
	private static void runDetect(String snode , String sedge, int N) {
		try {
			
			// Detection
			String suffixNode = snode;
			String suffixEdge = sedge;
			String path = "D:\\workspace\\temp\\";
			int wtype = 1, ftype = 3; 
			String filename = fileTrain;
			Set<String> posName = readPosName(filename);
			System.out.println("#families:" + posName.size());
			PrintWriter w = new PrintWriter("Output.txt");
			for (int s = 1; s < 4; s++) {
				for (wtype = 1; wtype <= 2; wtype++) {
					for (ftype = 0; ftype <= 3; ftype++) {
						for (int n = 5; n <= N; n += 5) {
							System.out.print(n);
							Iterator<String> it = posName.iterator();
							// A fresh Detection per configuration keeps specifications from one
							// setting out of the next.
							Detection d = new Detection(suffixNode, suffixEdge);

							while (it.hasNext()) {
								String name = it.next();
								d.readSpecification(path + "spec\\"
										+ suffixNode + "\\n" + n + "_S" + (s)
										+ "_w" + wtype + "_f" + ftype + "_"
										+ name);

							}
							d.specification = "n" + n + "_S" + s +  "_w" + wtype
									+ "_f" + ftype;
							double time = System.currentTimeMillis();
							int[] results = d.readFileTest(fileTest);
							// Elapsed milliseconds divided by 1000.0 gives seconds, written after
							// the two counts.
							time = (System.currentTimeMillis() - time) / 1000.0;
							w.println("n" + n + "_S" + s +  "_w" + wtype + "_f"
									+ ftype + "\t" + results[0] + "\t"
									+ results[1] + "\t" + time);
						}
					
					}
				}
				System.out.println();
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every family's specification named "n<n>_S<strategy>_w<wtype>_f<ftype>_<family>" under
	 * specPath, then runs readTest on the one file.
	 */
	private static boolean detectMaliciousBehavior(String filename, String specPath, String snode, String sedge, int n, int wtype, int ftype, int strategy) {
		boolean ret=false;
		try {
			
			// Detection
			String suffixNode = snode;
			String suffixEdge = sedge;
			String path =specPath + File.separator; 
			
			Set<String> posName = readPosName(fileTrain);
		
			Iterator<String> it = posName.iterator();
			Detection d = new Detection(suffixNode, suffixEdge);

			while (it.hasNext()) {
				String name = it.next();
				d.readSpecification(path + "n" + n + "_S" + strategy
						+ "_w" + wtype + "_f" + ftype + "_"
						+ name);

			}
			d.specification = "n" + n + "_S" + strategy + "_w" + wtype
					+ "_f" + ftype;
			
				int[] results = d.readTest(filename);
				// Only results[1] decides the label; any positive count means malicious and
				// results[0] is ignored.
				if(results[1]>0) {
					ret=true;
				}
				
		} catch (IOException e) {
			// Unlike the other helpers, which print the trace, this rethrows unchecked so a
			// missing specification stops prediction.
			throw new UncheckedIOException(e);
		}
		return ret;
		
	}
	
	/**
	 * Builds one ComputeGraph per family, because Initial is given the family name; a strategy
	 * outside 1–3 runs Initial and setOutputPath but writes no strategy output.
	 */
	static void ComputeMaliciousGraph(String filename, String output, String snode, String sedge, int N, int wtype, int ftype,int strategy) {
		System.out.println("Compute malicious graph...");
		fileTrain=filename;
		try {
			Set<String> posName = readPosName(filename);

			Iterator<String> it = posName.iterator();
			while (it.hasNext()) {
				String name = it.next();
				ComputeGraph a = new ComputeGraph(snode,sedge);
				a.Initial(filename, name, wtype, ftype);
				a.setOutputPath(output);
				 switch (strategy) {
				 	case 1:
				 		a.S1(N, wtype, ftype);
				 		break;
				 	case 2:
				 		a.S2(N, wtype, ftype);
				 		break;
				 	case 3:
				 		a.S3(N, wtype, ftype);
				 		break;
				
				 }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * For each family, one Initial per weight/function pair (eight pairs) feeds S1, S2 and S3 at
	 * every n from 5 to N in steps of 5.
	 */
	private static void runExtract(String snode, String sedge, int N) {

		int wtype;
		int ftype;
		try {
			 //Extraction
			wtype = 1;
			ftype = 3;
			String filename = fileTrain;

			Set<String> posName = readPosName(filename);
			System.out.println("#families:" + posName.size());
			Iterator<String> it = posName.iterator();
			while (it.hasNext()) {
				String name = it.next();
				System.out.print("\t" + name + " ");
				for (wtype = 1; wtype <= 2; wtype++) {
					for (ftype = 0; ftype <= 3; ftype++) {
						ComputeGraph a = new ComputeGraph(snode, sedge);
						a.Initial(filename, name, wtype, ftype);
						for (int n = 5; n <= N; n += 5) {
							System.out.print(n);
							a.S1(n, wtype, ftype);
							System.out.print(".");
							a.S2(n, wtype, ftype);
							System.out.print(".");
							a.S3(n, wtype, ftype);
							System.out.print(".");
						}
					}
				}
				System.out.println();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static Set<String> readPosName(String filename) throws IOException {
		Set<String> ret = new HashSet<String>();
		FileReader r = new FileReader(filename);
		BufferedReader b = new BufferedReader(r);
		String l;
		while ((l = b.readLine()) != null) {
			if (!l.startsWith("@"))
				continue;
			if (l.compareTo("@NegativeSet") == 0)
				continue;
			ret.add(l);
		}
		r.close();
		return ret;
	}

	/**
	 * MQ starts as the uniform vector 1/n; each of ten rounds multiplies the matrices, multiplies
	 * the result with MQ0, scales by lambda^(k+1) (0.7, 0.49, 0.343, …) and adds the vector's sum
	 * to result.
	 */
	private static void TestMatrix(int n) {
		int sizem = n;
		float[] M = JCudaSamplesUtils.createRandomFloatData(sizem * sizem);
		float[] M0 = new float[sizem * sizem];

		JCublas2Matrix.copyVector(sizem, sizem, M, M0);
		float[] MQ = new float[sizem];
		for (int i = 0; i < sizem; i++)
			MQ[i] = 1.0f / sizem;
		float[] MQ0 = new float[sizem];

		// Copied with one row so MQ0 keeps the uniform start while MQ is overwritten in the loop.
		JCublas2Matrix.copyVector(1, sizem, MQ, MQ0);

		float result = 0;
		float lambda = 0.7f;
		for (int k = 0; k < 10; k++) {
			JCublas2Matrix.multiply(sizem, sizem, sizem, M0, M, M);
			JCublas2Matrix.multiply(sizem, sizem, 1, M, MQ0, MQ);
			float alpha = (float) Math.pow(lambda, k + 1);
			JCublas2Matrix.multScalarMatrix(sizem, alpha, MQ);
			result += JCublas2Matrix.sumVector(sizem, MQ);

		}
		System.out.println(n + "\tResult: " + result);
	}

	/**
	 * Prints the absolute path of the relative "spec" before and after setting user.dir.
	 */
	private static void changeWorkingDirectory() {
		File file = new File("spec");

		// Print the current working directory.
		System.out.println("Current Working Directory: "
				+ file.getAbsolutePath());
		System.setProperty("user.dir", "H:\\workspace\\temp");
		System.out.println("New Current Working Directory: "
				+ file.getAbsolutePath());
		return;

	}
	
	/**
	 * Writes f1's lines until the first whose leading tab field equals num, then f2's lines whose
	 * leading field is at least num. With num 3, f1 rows 0,1,2 and f2 rows 3,4,… make fout.
	 */
	private static void CombineFile(String f1, int num, String f2, String fout) {
		try {
			PrintWriter w = new PrintWriter(fout);			
			FileReader r = new FileReader(f1);
			BufferedReader b = new BufferedReader(r);
			String l;
			
			while ((l = b.readLine()) != null) {
				String[] sp =l.split("\t");
				// A non-numeric first field throws NumberFormatException, which the IOException
				// handler does not catch.
				int i= Integer.parseInt(sp[0]);
				if(i==num) 
					break;
				w.println(l);				
			}
			r.close();
			
			r = new FileReader(f2);
			b = new BufferedReader(r);
			while ((l = b.readLine()) != null) {
				String[] sp =l.split("\t");
				int i= Integer.parseInt(sp[0]);
				if(i < num)
					continue;
				w.println(l);				
			}
			w.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
