/*
 * Scores a labelled sparse-feature data file against per-feature weights read from a model file,
 * then writes per-row predictions and summary rates. prediction reads the "rho" bias and, after
 * the "SV" line, the weights from args[1], sizing the weight array from args[2]. It then streams
 * args[0], subtracts the bias from each row's weighted sum, and counts correct signs. Results go
 * to the static rate fields and to an output file whose name depends on idSub. That file is
 * written twice: the second pass replaces the table with each prediction divided by the largest
 * absolute prediction.
 */
package Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class predict {

	/**
	 * From zero upward, the value is appended before "_output" in the output name, so data file
	 * "x" with idSub 3 gives "x3_output", while -1 gives "x_output".
	 */
	public static int idSub = -1;

	static void prediction(String [] args) {
		
		
			
			int n = Integer.parseInt(args[2]);
			// Indexed by feature number minus one, so args[2] must be at least the largest feature
			// number in either file.
			double [] al = new double [n];
			int po = 0, ne = 0;
			int tpo = 0, tne = 0;
			double b = 0;

			try {
				String f = args[1];
				FileReader reader = new FileReader(f);
				BufferedReader br = new BufferedReader(reader);
				String line;

				// read the bias term from the model header
				while ((line=br.readLine())!=null) 
				{
					String [] split = line.split(" ");
					if(split.length <2)
						split = line.split("\t");
					if(split[0].compareTo("rho")==0){
						
						b = Double.parseDouble(split[1]);
						break;
					}
				}
				// skip to the support vector section
				while ((line=br.readLine())!=null)
				{
					if(line.trim().compareTo("SV")==0)
						break;
				}
				// each support vector line: alpha followed by "0:<index>"
				while ((line=br.readLine())!=null)
				{
					String [] split = line.split(" ");
					double alpha = Double.parseDouble(split[0]);
					
					String [] split1 = split[1].split(":");
					// The number after the colon is 1-based, so the line "0.5 0:7" stores 0.5 in
					// al[6].
					int id = (int) Double.parseDouble(split1[1]) - 1;
					
					al[id] = alpha;
				}

				reader.close();

				f = args[0];
				reader = new FileReader(f);
				br = new BufferedReader(reader);

				
				if(idSub>-1)
					f += idSub +"_output";
				else
					f += "_output";
				
				PrintWriter w = new PrintWriter(f);
				List<Double> preValue = new ArrayList<>();
				double MaxPreValue=0;
				w.println("GroundTruth"+"\t"+"Predict");
				while ((line=br.readLine())!=null) 
				{
					String [] split = line.split("\t");
					if(split.length <2)
						split = line.split(" ");

					int truth = Integer.parseInt(split[0]);
					double predict = 0;

					// Features start at token 2, so token 1 is never used; each "k:v" adds v times
					// al[k-1].
					for(int i=2;i<split.length;i++) {
						String [] split1=split[i].split(":");
						int id = (int) Double.parseDouble(split1[0]) - 1;
						double v = Double.parseDouble(split1[1]);
						predict += v * al[id];
					}
					predict -= b;
					preValue.add(predict);
					if( Math.abs(predict)>MaxPreValue)
						MaxPreValue = Math.abs(predict);
						
					w.println(truth + "\t" + predict);
					
					// A zero prediction is counted as neither a true negative nor a true positive,
					// and a zero truth falls into ne below.
					if(truth<0 && predict<0)
						tne++;
					if(truth>0 && predict>0)
						tpo++;
					if(truth>0) po++; else ne++;
				}

				reader.close();
				// Balanced accuracy in percent, for example 8/10 negatives and 6/10 positives
				// gives 100 × (0.8 + 0.6) / 2 = 70.
				w.println(tne+"/" + ne + "\t"+tpo+"/"+po+"\t" +100 * (tne/(1.0*ne) + tpo/(1.0*po))*0.5 );
				w.println("FPR "+(1.0-tne/(1.0*ne)) + "\t" + "TPR " + tpo / (1.0 * po));
				w.close();
				
				TPR = (tpo * 1.0) / po;
				TNR = (tne * 1.0) / ne;
				FPR = 1 - TNR;
				// Algebraically equals (TPR + TNR) / 2, the same figure as acc / 100.
				BCR = 1 - ((FPR + (1 - TPR))/2) ;
				ACC = ((tpo+tne) * 1.0) / (po+ne);
				
				
				
				// overwrite the output with the normalized prediction values
				w = new PrintWriter(f);
				double v;
				for (int i = 0; i < preValue.size(); i++) {
					v = preValue.get(i) / MaxPreValue;
					w.println(v);
				}
				w.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			System.out.println(tne+"/" + ne + "\t"+tpo+"/"+po+"\t"+ "ACC" +100 * (tne/(1.0*ne) + tpo/(1.0*po))*0.5 );
			System.out.println("FPR "+(1.0-tne/(1.0*ne)) + "\t" + "TPR " + tpo / (1.0 * po));
			acc = 100 * (tne/(1.0*ne) + tpo/(1.0*po))*0.5;
	}
	
	public static double TPR, TNR, FPR, BCR, ACC, acc=0;

	public static void main(String[] args) {
		prediction(args);

	}

}
