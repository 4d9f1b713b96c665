/*
 * Stand-in for LIBSVM's svm_predict command-line tool (not in the served jar):
 * svm_predict <data> <model> <output> predicts each line of the data file with
 * libsvm.svm, writes one predicted label a line and prints the accuracy.
 */
package Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import libsvm.svm;
import libsvm.svm_model;

public class svm_predict {

	public static void main(String[] argv) throws IOException {
		svm_model model = svm.svm_load_model(argv[1]);
		BufferedReader reader = new BufferedReader(new FileReader(argv[0]));
		PrintWriter w = new PrintWriter(argv[2]);
		int correct = 0, total = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line, " \t\n\r\f:");
			if (!st.hasMoreTokens())
				continue;
			double target = Double.parseDouble(st.nextToken());
			double v = svm.svm_predict(model, svm_train.readNodes(st));
			w.println(v);
			if (v == target)
				correct++;
			total++;
		}
		reader.close();
		w.close();
		System.out.println("Accuracy = " + 100.0 * correct / total + "% (" + correct + "/" + total
				+ ") (classification)");
	}
}
