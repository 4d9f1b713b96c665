/*
 * Stand-in for LIBSVM's svm_train command-line tool, which the served libsvm
 * jar does not hold (and which sits in the default package, out of reach of
 * package Test). It reads the options tempImpl passes (-h shrinking, -t kernel
 * type), then the data file and the model file, trains a C-SVC with LIBSVM's
 * usual defaults through libsvm.svm and saves the model.
 */
package Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import libsvm.svm;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class svm_train {

	/** The index:value pairs left in a data line. */
	static svm_node[] readNodes(StringTokenizer st) {
		svm_node[] x = new svm_node[st.countTokens() / 2];
		for (int j = 0; j < x.length; j++) {
			x[j] = new svm_node();
			x[j].index = Integer.parseInt(st.nextToken());
			x[j].value = Double.parseDouble(st.nextToken());
		}
		return x;
	}

	public static void main(String[] argv) {
		svm_parameter param = new svm_parameter();
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.RBF;
		param.degree = 3;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-3;
		param.p = 0.1;
		param.shrinking = 1;
		int i = 0;
		for (; i < argv.length && argv[i].startsWith("-"); i += 2) {
			if (argv[i].compareTo("-h") == 0)
				param.shrinking = Integer.parseInt(argv[i + 1]);
			else if (argv[i].compareTo("-t") == 0)
				param.kernel_type = Integer.parseInt(argv[i + 1]);
			else
				System.err.println("Unknown option: " + argv[i]);
		}
		try {
			List<Double> labels = new ArrayList<Double>();
			List<svm_node[]> rows = new ArrayList<svm_node[]>();
			int maxIndex = 0;
			BufferedReader reader = new BufferedReader(new FileReader(argv[i]));
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r\f:");
				if (!st.hasMoreTokens())
					continue;
				labels.add(Double.parseDouble(st.nextToken()));
				svm_node[] x = readNodes(st);
				rows.add(x);
				if (x.length > 0)
					maxIndex = Math.max(maxIndex, x[x.length - 1].index);
			}
			reader.close();

			svm_problem prob = new svm_problem();
			prob.l = labels.size();
			prob.x = rows.toArray(new svm_node[0][]);
			prob.y = new double[prob.l];
			for (int j = 0; j < prob.l; j++)
				prob.y[j] = labels.get(j);
			if (param.gamma == 0 && maxIndex > 0)
				param.gamma = 1.0 / maxIndex;

			String error = svm.svm_check_parameter(prob, param);
			if (error != null) {
				System.err.println("ERROR: " + error);
				return;
			}
			svm.svm_save_model(argv[i + 1], svm.svm_train(prob, param));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
