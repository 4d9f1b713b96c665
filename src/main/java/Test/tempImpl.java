/*
 * Turns tab-separated kernel-value files into labelled kernel matrices, in plain text or LibSVM
 * precomputed-kernel form, then trains and tests one-vs-rest SVM classifiers on them. ReadFile
 * parses a header and entries into a dense matrix and stores the positive, negative and training
 * counts in instance fields. WriteFile and WriteFileLibSVM read those fields, so a read must come
 * before each write on the same object. GeneratePos and GeneratePosKernel set labels by index
 * ranges instead of by those counts. svmTraining and svmPredict share the model file name
 * trainingModel, and the test drivers chain kernel generation, training and prediction for each
 * class.
 */
package Test;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class tempImpl {

	/**
	 * Returns null for an empty or missing file, and a possibly partly filled matrix if reading
	 * fails midway. Entries not listed in the file stay 0. It overwrites pos, ne and numTrain on
	 * every call.
	 */
	double [][] ReadFile(String filename, int id) {
		FileReader r;
		double [][] A = null;

		try {
			r = new FileReader(filename);
			BufferedReader b = new BufferedReader(r);
			String l = b.readLine();
			if(l==null){
				r.close();
				return A;
			}
			// header: symmetric flag, positives, negatives, number of training samples
			String [] sp = l.split("\t");
			// If the flag field does not parse, the default of 1 stays, so the matrix is filled
			// symmetrically.
			int check = 1;
			try {
				check= Integer.parseInt(sp[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// The count fields have no guard, so a malformed or short header throws out of this
			// method.
			pos = Integer.parseInt(sp[1]);
			ne = Integer.parseInt(sp[2]);
			numTrain = Integer.parseInt(sp[3]);
			// Each entry's row index must be below pos+ne and its column below numTrain. When
			// mirroring, the reverse must also hold, or an ArrayIndexOutOfBoundsException escapes.
			A = new double[pos+ne][numTrain];
			while ((l=b.readLine())!=null)
			{
				sp = l.split("\t");
				int i = Integer.parseInt(sp[0]);
				int j = Integer.parseInt(sp[1]);
				// The first two fields are the indices, so id picks the value column: id 5 reads
				// sp[6], the fifth value after i and j.
				double v = Double.parseDouble(sp[1+id]);
				A[i][j] = v;
				// Mirroring lets a file list only one triangle of a symmetric kernel.
				if(check ==1)
					A[j][i] = v;
			}			
			
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return A;
	}

	/**
	 * Writes one row per sample: a label of 1 for the first pos rows and -1 for the rest, then the
	 * numTrain values separated by tabs.
	 */
	void WriteFile(String filename, double [][] A) {
		
		try {
			PrintWriter w = new PrintWriter(filename);
			int n= pos+ne;
			int m = numTrain;
			for (int i = 0; i < n; i++) {
				
				
				
				
				if(i<pos)
					w.print("1");
				else
					w.print("-1");
				
				for(int j=0;j<m;j++)
					w.print("\t"+A[i][j]);
				
				// The last row gets no trailing newline.
				if(i<n-1)
					w.println();
			}
			
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * Like WriteFile, but uses index:value pairs. With pos=1, row 0 starts "1\t0:1\t1:" followed
	 * by A[0][0].
	 */
	void WriteFileLibSVM(String filename, double [][] A) {
		
		try {
			PrintWriter w = new PrintWriter(filename);
			int n= pos+ne;
			int m = numTrain;
			for (int i = 0; i < n; i++) {
				
				
				
				
				if(i<pos)
					w.print("1");
				else
					w.print("-1");
				// In LibSVM's precomputed-kernel format, feature 0 holds the 1-based sample serial
				// number, and the kernel values follow from feature 1.
				w.print("\t0:"+(i+1));
				for(int j=0;j<m;j++)
					w.print("\t"+(j+1) + ":"+A[i][j]);
				
				if(i<n-1)
					w.println();
			}
			
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * Extracts the submatrix for the index ranges [s1,e1] and [s2,e2] and writes it in LibSVM
	 * form, labelling the first range as positive. It assumes s1<=e1<s2<=e2, and that the read
	 * matrix covers indices up to e2 in both dimensions.
	 */
	public void GeneratePos(String filename, int id, 
			int s1, int e1, int s2, int e2, String output) {
		double [][] A = ReadFile(filename, id);
		
		// The output is square, its size being the total count of indices in both ranges.
		int s = (e1-s1+1)+(e2-s2+1);
		double [][]aa=new double[s][s];
		int ii, jj;
		for(int i=s1;i<=e2;i++){
			// Example with s1=0, e1=2, s2=5, e2=6: i=0..2 map to rows 0..2, i=5 maps to 5-5+2+1=3
			// and i=6 to 4, while i=3 and 4 get -1.
			if( s1<=i && i<=e1)
				ii = i-s1;
			else if(s2<=i && i<=e2)
				ii = i-s2+e1+1;
			else 
				ii=-1;

			// The ii>=0 test skips the whole inner loop for indices in the gap between the two
			// ranges.
			for(int j=s1;ii>=0 && j<=e2;j++){
				if( s1<=j && j<=e1)
					jj = j-s1;
				else if(s2<=j && j<=e2)
					jj = j-s2+e1+1;
				else 
					jj=-1;
				
				if(jj>=0){
					aa[ii][jj] = A[i][j];
				}
			}
		}
		
		
		
		try {
			PrintWriter w = new PrintWriter(output);
			for (int i = 0; i < s; i++) {
				// Rows taken from the first range are labelled 1 and rows from the second range
				// -1.
				if(i<e1-s1+1)
					w.print("1");
				else
					w.print("-1");
				
				w.print("\t0:"+(i+1));
				for(int j=0;j<s;j++)
					w.print("\t"+(j+1) + ":"+aa[i][j]);
				
				if(i<s-1)
					w.println();
			}
			
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		}
		
	}
	
	double max=0;
	/**
	 * Returns true if i lies in any inclusive range [s1[k], e1[k]], where s1 and e1 are paired by
	 * position. Empty arrays give false.
	 */
	private boolean checkInside(int i, int [] s1, int [] e1) {
		for(int j=0;j<s1.length;j++)
			if(s1[j]<=i && i<=e1[j])
				return true;
		
		return false;
	}
	
	/**
	 * Writes the square kernel over indices 0..e2 in LibSVM form. A row is labelled 1 if its index
	 * falls in one of the given ranges and -1 otherwise, which sets up one class against all
	 * others.
	 */
	public void GeneratePosKernel(String filename, int id, 
			int [] s1, int []e1, int e2, String output) {
		
		double [][] A = ReadFile(filename, id);
		
		
		
		
		try {
			PrintWriter w = new PrintWriter(output);
			for (int i = 0; i <= e2; i++) {
				if(checkInside(i, s1, e1))
					w.print("1");
				else
					w.print("-1");
				
				// String concatenation gives "\t0:" followed by the 1-based serial number.
				w.print("\t" + 0+":"+(i+1));
				for(int j=0;j<=e2;j++){

					w.print("\t"+(j+1) + ":"+A[i][j]);
				}
				
				// Row e2 is the last row, so it gets no newline.
				if(i<e2)
					w.println();
			}
			
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		}
				
	}
	
	
	
	/**
	 * Set by ReadFile from the file header and read by both writers to size rows and pick labels.
	 */
	int pos, ne, numTrain;
	/**
	 * Labels come from the header counts here, so the file's own positive rows get 1.
	 */
	public void GenerateKernel(String filename, int id, boolean svm, String output){
		double [][] A = ReadFile(filename, id);
		
		if(svm)
			WriteFileLibSVM(output, A);
		else
			WriteFile(output, A);
	}
	
	/**
	 * Trains on the given LibSVM file and writes the model to trainingModel in the working
	 * directory, replacing any earlier model.
	 */
	public static void svmTraining(String trainSvmData ){
		System.err.println("Waiting for svm training...");
		
		// -t 4: precomputed kernel
		String [] argv= new String [6];
	    argv[0]="-h"; 
	    argv[1]="0";
	    argv[2]="-t"; 
	    argv[3]="4";
	    
	    
	    
	   argv[4]=trainSvmData;
	   argv[5]="trainingModel";
	   svm_train.main(argv);
	}
	
	/**
	 * Predicts with whatever model is currently stored in trainingModel, writing the results to
	 * predictOutput.
	 */
	public static void svmPredict(String testSvmData){
		System.err.println("Waiting for svm predicting...");
		String [] argv = new String[3];
		argv[0] = testSvmData;
		argv[1]="trainingModel";
		argv[2]="predictOutput";
	
		try {
			svm_predict.main(argv);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the second multiclass driver, then ends the process.
	 */
	public static void main(String[] args) {
		TestMulticlass_ver2();
		
		System.exit(0);
		
		tempImpl a = new tempImpl();
		
		String filename, outputTrain, outputTest;
		
		
		
		
		
		
		filename = "Balanced\\OutputKernelNGA_NGA0.5f5";
		outputTrain = "Kernel";
		int id = Integer.parseInt(args[2]);
		boolean svm=true;
		id=5;
		// The id is appended to the output name, so id 5 writes Kernel5, the file that svmTraining
		// reads afterwards.
		a.GenerateKernel(filename, id, svm,  outputTrain+id);
		
		filename = "Balanced\\OutputKernelNGATest_NGA0.5f5";
		outputTest = "KernelFileSVMTest";
		
		a.GenerateKernel(filename, id, svm,   outputTest+id);
		
		svmTraining(outputTrain+id);
		
		System.out.println(outputTest+id);
		
		predict.main(new String[] {outputTest+id, "trainingModel", "3152"});
		
	}
	
	
	/**
	 * Each block trains one class against the rest and predicts on the test kernel. Because every
	 * block overwrites trainingModel, each block's steps must stay in order: generate, train,
	 * convert the test file, predict.
	 */
	static void TestMulticlass_ver2(){
		String filename, outputTrain;
		int id = 5;
		boolean svm = true;
		tempImpl a = new tempImpl();
		filename = "Balanced\\OutputKernelcfg_cfgAPI0.5f5";
		String filenameTest = "Balanced\\OutputKernelcfgTest_cfgAPI0.5f5";

		
		outputTrain = "TrojanSpy";
		// Rows 725 to 816 of the 2018 rows (indices 0 to 2017) are labelled 1, for example row 800
		// gets 1 and row 100 gets -1.
		a.GeneratePosKernel(filename, id, 
				new int [] {725},new int []{816}, 2017, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		// The test file is regenerated for each class with labels taken from its header, not from
		// this class's ranges.
		a.GenerateKernel(filenameTest, id, svm,  outputTrain +"Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		
		
		outputTrain = "TrojanDownloader";
		a.GeneratePosKernel(filename, id, 
				new int [] {350}, new int [] {512}, 2017, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		
		outputTrain = "TrojanDropper";
		a.GeneratePosKernel(filename, id, 
				new int [] {513}, new int [] {598}, 2017,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "TrojanProxy";
		a.GeneratePosKernel(filename, id, 
				new int [] {599},new int [] {632}, 2017,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "TrojanPSW";
		a.GeneratePosKernel(filename, id, 
				new int [] {633},new int [] {724}, 2017,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm, outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "Trojan";
		// Two ranges here: rows 288 to 349 and 817 to 842 are both positive.
		a.GeneratePosKernel(filename, id, 
				new int [] {288, 817},new int [] {349, 842}, 2017,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "Virus";
		a.GeneratePosKernel(filename, id, 
				new int []{843}, new int []{870}, 2017,
				outputTrain + "class");
		svmTraining(outputTrain +"class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "Ransomware";
		a.GeneratePosKernel(filename, id, 
				new int []{ 871}, new int []{ 1008}, 2017,
				outputTrain +"class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest,  id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "EmailWorm";
		a.GeneratePosKernel(filename, id, 
				new int []{259}, new int []{287}, 2017, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id,  svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		

		outputTrain = "Backdoor";
		a.GeneratePosKernel(filename, id,
				new int [] { 0}, new int [] {258}, 2017, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "4266"});
		
		
		
		System.exit(0);
	

	}
	
	
	/**
	 * Follows the same per-class steps as the second driver, using other input files, other ranges
	 * and a matrix of 3133 rows.
	 */
	void TestMulticlass_ver1(){
		String filename, outputTrain;
		int id = 5;
		boolean svm = true;
		tempImpl a = new tempImpl();
		
		
		
		filename = "outputKernel\\OutputKernelNGA_NGA0.5f5";
		String filenameTest = "outputKernel\\OutputKernelTest_NGA0.5f5";
		
		outputTrain = "TrojanSpy";
		// Three separate ranges mark the positives here, checked by checkInside row by row.
		a.GeneratePosKernel(filename, id, 
				new int [] {0, 330, 1287},new int []{59, 389, 1418}, 3132, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain +"Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		
		System.exit(0);
		outputTrain = "TrojanDownloader";
		a.GeneratePosKernel(filename, id, 
				new int [] {240, 390, 700, 1137}, new int [] {329, 449, 759, 1286}, 3132, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		
		outputTrain = "TrojanDropper";
		a.GeneratePosKernel(filename, id, 
				new int [] {120, 450, 1419}, new int [] {179, 509, 1478}, 3132,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "TrojanProxy";
		a.GeneratePosKernel(filename, id, 
				new int [] {760},new int [] {834}, 3132,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "TrojanPSW";
		a.GeneratePosKernel(filename, id, 
				new int [] {510,180},new int [] {639,239}, 3132,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm, outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "Trojan";
		a.GeneratePosKernel(filename, id, 
				new int [] {60, 2064},new int [] {119, 2123}, 3132,
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "Virus";
		a.GeneratePosKernel(filename, id, 
				new int []{2009}, new int []{2063}, 3132,
				outputTrain + "class");
		svmTraining(outputTrain +"class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "Ransomware";
		a.GeneratePosKernel(filename, id, 
				new int []{ 835}, new int []{1136}, 3132,
				outputTrain +"class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest,  id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "EmailWorm";
		a.GeneratePosKernel(filename, id, 
				new int []{640}, new int []{699}, 3132, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id,  svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		

		outputTrain = "Backdoor";
		a.GeneratePosKernel(filename, id,
				new int [] { 1479}, new int [] {2008}, 3132, 
				outputTrain + "class");
		svmTraining(outputTrain + "class");
		a.GenerateKernel(filenameTest, id, svm,  outputTrain + "Test");
		predict.main(new String[] {outputTrain +"Test", "trainingModel", "3152"});
		
		
		
		System.exit(0);
		
		
		
		
	}

}
