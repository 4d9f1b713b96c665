/*
 * Computes pairwise kernel values between samples and writes them as tab-separated rows. For each
 * pair, dotNode scores the overlap of the two node maps. dotproduct reduces the two edge maps to
 * the edges they share into a symmetric adjacency matrix, and similarity turns that matrix into
 * Len running, lambda-weighted sums. The node score is added to each of those Len values.
 * ComputeKernel pairs the training samples with one another, and ComputeKernelTest pairs each
 * sample of a second description file with every training sample.
 */
package ZenteNex;

import GarleVia.JCublas2Matrix;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RDWGraph {
	private float infinity = Float.MAX_VALUE;
	ComputeEdge desc;
	public RDWGraph(String filename, String suffixNode, String suffixEdge) throws IOException {
		desc = new ComputeEdge();
		desc.ReadDescription(filename);
		// ReadDescription reads only set names, so suffixes set afterwards still govern every
		// later file read.
		desc.setSuffix(suffixNode, suffixEdge);
		iStart = 0;
	}

	public void ComputeKernel(int Len, float lambda, String fname) throws IOException {
		// Positive samples come first, in map iteration order, then the negatives. The indices
		// written on each row are positions in this list.
		Iterator<Map.Entry<String, List<String>>> it = desc.posSet.entrySet().iterator();
		List<String> allList = new ArrayList<String>();
		int neg = 0,pos = 0;

		while (it.hasNext()) {
			Map.Entry<String, List<String>> tEntry = it.next();
			List<String> lst = tEntry.getValue();
			
			Iterator<String> it1 = lst.iterator();
			while (it1.hasNext()) {
				allList.add(it1.next());
				pos++;
			}
		}
		Iterator<String> it1 = desc.lstNeg.iterator();
		while (it1.hasNext()) {
			allList.add(it1.next());
			neg++;
		}
		PrintWriter w = new PrintWriter(fname);
		//output pos, neg sample size.
		w.println("1\t"+pos+"\t"+neg+"\t"+(pos+neg));		
		int ElapsedTime = 0;
		// This is the number of pairs with j >= i, diagonal included. For 4 samples it is
		// (16-4)/2+4 = 10.
		int RemainTime = (allList.size() * allList.size()-allList.size()) / 2 + allList
				.size();
		System.out.println(RemainTime);
		long t = System.currentTimeMillis();
		for (int i = iStart; i < allList.size(); i++) {
			// Row i's maps are read once per row, while column j's files are read again for every
			// pair.
			Map<String, Double> n1 = desc.ReadDataNode(allList.get(i),
					desc.suffixNode);
			Map<String, List<String>> e1 = desc.ReadDataEdge(allList.get(i),
					desc.suffixEdge);
			for (int j = i; j < allList.size(); j++) {
				ElapsedTime++;
				double vnode = 0;
				double[] v = null;
				Map<String, Double> n2 = desc.ReadDataNode(allList.get(j),
						desc.suffixNode);

				vnode = dotNode(n1, n2);
				Map<String, List<String>> e2 = desc.ReadDataEdge(allList.get(j),
						desc.suffixEdge);
				Integer size = 0;

				float[] A = dotproduct(e1, e2);
				e2.clear();
				// A holds an n×n matrix, so n is the square root of its length; 9 entries give n =
				// 3.
				size = (int) Math.sqrt(A.length);

				v = similarity(size, A, lambda, Len);

				w.print( i + "\t" + j);
				if (v != null)
					for (int k = 0; k < Len; k++)
						w.print( "\t"+(v[k]+vnode));
				else
					for (int k = 0; k < Len; k++)
						w.print("\t"+ infinity);
				w.println();
			}
			// The progress line shows row, elapsed whole seconds, pairs left, seconds per pair and
			// an estimate of remaining seconds. The estimate is left/done × elapsed, so 90 left
			// after 10 done in 5 s gives 45 s.
			long ti = (System.currentTimeMillis() - t) / 1000;
			System.out.print( i + "\t" +ti+"s\t");
			System.out.print((RemainTime - ElapsedTime) + ":");
			System.out.print(String.format("%.3f",ti * 1.0 / ElapsedTime)+ "..");
			System.out.println(String.format("%.3fs", (RemainTime - ElapsedTime) * 1.0
					/ ElapsedTime * ti));
		}
		w.close();
	}

	/**
	 * Divides the number of n1's keys also found in n2 by the smaller map's size, using 1 when
	 * that size is 0. For example, {a,b,c} and {b,c} give 2/2 = 1.0, and a null map scores 0.
	 */
	private double dotNode(Map<String, Double> n1, Map<String, Double> n2) {
		if (n1 == null || n2 == null)
			return 0;
		Iterator<Map.Entry<String, Double>> it = n1.entrySet().iterator();
		double v = 0;
		while (it.hasNext()) {
			Map.Entry<String, Double> thisEntry = it.next();
			if (n2.containsKey(thisEntry.getKey()))
				v++;
		}
		double min = n1.size() < n2.size() ? n1.size() : n2.size();
		min = min==0?1:min;
		return v / min;
	}

	/**
	 * Rows before iStart are skipped and not written by either kernel method.
	 */
	public int iStart = 0;

	public void ComputeKernelTest(int Len, float lambda, String testFile,
			String fname) throws IOException {
		// read all data and the samples of testFile
		Iterator<Map.Entry<String, List<String>>> it = desc.posSet.entrySet()
				.iterator();
		List<String> allList = new ArrayList<String>();

		while (it.hasNext()) {
			Map.Entry<String, List<String>> tEntry = it.next();
			List<String> lst = tEntry.getValue();
			Iterator<String> it1 = lst.iterator();
			while (it1.hasNext()) {
				allList.add(it1.next());
			}
		}
		Iterator<String> it1 = desc.lstNeg.iterator();
		while (it1.hasNext()) {
			allList.add(it1.next());
		}

		List<String> lstTest = new ArrayList<String>();
		ComputeEdge descTest = readTestFile(testFile);

		it = descTest.posSet.entrySet().iterator();
		int negTest = 0, posTest = 0;
		while (it.hasNext()) {
			Map.Entry<String, List<String>> tEntry = it.next();
			List<String> lst = tEntry.getValue();

			it1 = lst.iterator();
			while (it1.hasNext()) {
				lstTest.add(it1.next());
				posTest++;
			}
		}
		it1 = descTest.lstNeg.iterator();
		while (it1.hasNext()) {
			lstTest.add(it1.next());
			negTest++;
		}
		PrintWriter w = new PrintWriter(fname);
		// The header uses -1 to mark a test run, followed by test positives, test negatives and
		// training size. Each row pairs test index i with training index j.
		w.println("-1\t"+posTest+"\t"+negTest+"\t"+(allList.size()));

		int ElapsedTime = 0;
		// There is one pair per test and training sample, so 3 test samples and 20 training
		// samples give 60.
		int RemainTime = lstTest.size() * allList.size();
		System.out.println(RemainTime);
		long t = System.currentTimeMillis();
		for (int i = iStart; i < lstTest.size(); i++) {
			Map<String, Double> n1 = desc.ReadDataNode(lstTest.get(i),
					desc.suffixNode);
			Map<String, List<String>> e1 = desc.ReadDataEdge(lstTest.get(i),
					desc.suffixEdge);
			for (int j = 0; j < allList.size(); j++) {
				ElapsedTime++;
				double vnode = 0;
				double[] v = null;
				Map<String, Double> n2 = desc.ReadDataNode(allList.get(j),
						desc.suffixNode);

				vnode = dotNode(n1, n2);
				Map<String, List<String>> e2 = desc.ReadDataEdge(allList.get(j),
						desc.suffixEdge);
				Integer size = 0;

				float[] A = dotproduct(e1, e2);
				e2.clear();
				size = (int) Math.sqrt(A.length);

				v = similarity(size, A, lambda, Len);

				w.print(i + "\t" + j);
				if (v != null)
					for (int k = 0; k < Len; k++)
						w.print( "\t"+(v[k]+vnode));
				else
					for (int k = 0; k < Len; k++)
						w.print( "\t"+infinity);
				
				w.println();
			}
			long ti = (System.currentTimeMillis() - t) / 1000;
			System.out.print(i + "\t" + ti+"s\t");
			System.out.print((RemainTime - ElapsedTime) + ":");
			System.out.print( String.format("%.3f", ti * 1.0 / ElapsedTime)
					+ "..");
			System.out.println(
					String.format("%.3fs",
							(RemainTime - ElapsedTime) * 1.0 / ElapsedTime
									* ti));
		}
		w.close();
	}

	/**
	 * A read failure is printed rather than thrown, and the test description takes this graph's
	 * suffixes.
	 */
	private ComputeEdge readTestFile(String filename) {
		ComputeEdge ret = new ComputeEdge();
		try {
			ret.ReadDescription(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ret.setSuffix(desc.suffixNode, desc.suffixEdge);
		return ret;
	}

	/**
	 * Returns T running totals, where result[k] is result[k-1] plus the sum of MQ after scaling by
	 * lambda^(k+1). For lambda 0.5 the scale factors are 0.5, 0.25 and 0.125. An empty matrix
	 * gives T zeros.
	 */
	private double[] similarity(int n, float[] A, float lambda, int T) {
		double[] result = new double[T];
		if (n == 0) {
			return result;
		}

		int sizem = n;

		float[] M = new float[sizem * sizem];

		JCublas2Matrix.copyVector(sizem, sizem, A, M);
		
		float[] MQ = new float[sizem];
		
		for (int i = 0; i < sizem; i++)
			MQ[i] = 1;
		float[] MQ0 = new float[sizem];
		JCublas2Matrix.copyVector(1, sizem, MQ, MQ0);
		for (int k = 0; k < T; k++) {
			JCublas2Matrix.multiply(sizem, sizem, sizem, M, A, M);
			JCublas2Matrix.multiply(sizem, sizem, 1, M, MQ0, MQ);

			float alpha = (float) Math.pow(lambda, k + 1);
			JCublas2Matrix.multScalarMatrix(sizem, alpha, MQ);
			if (k == 0)
				result[k] += JCublas2Matrix.sumVector(sizem, MQ);
			else
				result[k] += result[k - 1]
						+ JCublas2Matrix.sumVector(sizem, MQ);
		}

		return result;
	}

	/**
	 * Keeps an edge key found in both maps when the two variable lists share an entry, or when e1
	 * has no list for it. An empty list in e1 never matches. Endpoints get matrix indices in
	 * first-seen order, and a null map yields an empty array.
	 */
	private float[] dotproduct(Map<String, List<String>> e1,
			Map<String, List<String>> e2) {
		if (e1 == null || e2 == null)
			return new float[0];
		
		Set<String> edgeSet = new HashSet<String>();
		List<String> nodeList = new ArrayList<String>();
		Iterator<Map.Entry<String, List<String>>> it = e1.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> tEntry = it.next();
			List<String> lst1 = tEntry.getValue();
			List<String> lst2 = e2.get(tEntry.getKey());
			if(lst2!=null&&lst1!=null){
				for(int i = 0;i<lst2.size();i++)
					if(lst1.contains(lst2.get(i))){
						edgeSet.add(tEntry.getKey());
						String[] sp = tEntry.getKey().split("-->");
						if(!nodeList.contains(sp[0])) nodeList.add(sp[0]);
						if(!nodeList.contains(sp[1])) nodeList.add(sp[1]);
						break;
					}
			}
			else if(lst1==null&&e2.containsKey(tEntry.getKey())){
					edgeSet.add(tEntry.getKey());
					String[] sp = tEntry.getKey().split("-->");
					if(!nodeList.contains(sp[0])) nodeList.add(sp[0]);
					if(!nodeList.contains(sp[1])) nodeList.add(sp[1]);
			}
		}
		Iterator<String> it1 = edgeSet.iterator();
		float[] A = new float[nodeList.size()*nodeList.size()];
		//full matrix
		while(it1.hasNext()){
			String[] sp = it1.next().split("-->");
			int i = nodeList.indexOf(sp[0]);
			int j = nodeList.indexOf(sp[1]);
			
			A[i+j*nodeList.size()] = 1;
			A[j+i*nodeList.size()] = 1;
		}
		return A;
	}
}
