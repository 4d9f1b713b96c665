/*
 * Runs the weighting for one positive set and exposes the weighted nodes and edges as arrays of
 * map entries. Compute must run first: it loads the description, computes node and then edge
 * weights through ComputeEdge, and copies both entry sets into arrays. The getters then sort those
 * arrays in place by descending getW(wtype, ftype), and save or Print writes them out.
 */
package Algorithm;

import Term.Term;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Computes node and edge weights for a positive set and sorts nodes and edges
 * by weight.
 */
public class ComputeRelevance {
	Object[] lstNodes;
	Object[] lstEdges;
	String suffixNode;
	String suffixEdge;
	
	public ComputeRelevance(String sNode, String sEdge) {
		this.suffixNode = sNode;
		this.suffixEdge = sEdge;
	}

	public <T extends Term> void save(String fname, Object[] lst, int wtype,
			int ftype) {
		if (lst == null)
			return;
		// Each entry becomes a line "name,weight". If the file cannot be opened, the stack trace
		// is printed and nothing is written.
		try {
			PrintWriter w = new PrintWriter(fname);
			for (int i = 0; i < lst.length; i++) {
				String name = ((Map.Entry<String, Object>) lst[i])
						.getKey();
				Object value = ((Map.Entry<String, Object>) lst[i]).getValue();
				w.print(name + "," + ((T) value).getW(wtype, ftype) + "\n");
			}
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public int Compute(String filename, String posName) throws IOException {
		ComputeEdge edges = new ComputeEdge();
		edges.ReadDescription(filename);
		edges.suffixEdge = suffixEdge;
		edges.suffixNode = suffixNode;
		List<String> lstPos = edges.posSet.get(posName);
		// Returns -1 when posName is not a positive set in the description, and 1 after both
		// weightings otherwise.
		if (lstPos == null)
			return -1;
		edges.nPos = lstPos.size();

		edges.ComputeNodeWeight(posName);
		edges.ComputeEdgeWeight(posName);

		lstEdges = edges.sEdges.entrySet().toArray();
		lstNodes = edges.sNodes.entrySet().toArray();
		return 1;
	}

	public Object[] GetSortedEdgeList(int wtype, int ftype) {
		this.sortTermWeight(lstEdges, wtype, ftype);
		return lstEdges;
	}

	public Object[] GetSortedNodeList(int wtype, int ftype) {
		this.sortTermWeight(lstNodes, wtype, ftype);
		return lstNodes;
	}

	public static <T extends Term> void sortTermWeight(Object[] lst,
			final int wtype, final int ftype) {
		// Sorts the highest weight first: compare returns the sign of rv - lv, so weights 0.2 and
		// 0.7 come out as 0.7, 0.2.
		Arrays.sort(lst, new Comparator<Object>() {
			public int compare(Object lhs, Object rhs) {
				Object lvalue = ((Map.Entry<String, Object>) lhs).getValue();
				Object rvalue = ((Map.Entry<String, Object>) rhs).getValue();

				double rv = ((T) rvalue).getW(wtype, ftype);
				double lv = ((T) lvalue).getW(wtype, ftype);
				return rv - lv == 0 ? 0 : rv - lv > 0 ? 1 : -1;
			}
		});
	}

	<T extends Term> void Print(Object[] lst, int n, int wtype, int ftype) {
		System.out.println("---");
		// n must not exceed lst.length; each entry prints as name:weight, followed by a tab.
		for (int i = 0; i < n; i++) {
			String name = ((Map.Entry<String, Object>) lst[i])
					.getKey();
			Object value = ((Map.Entry<String, Object>) lst[i]).getValue();
			System.out
					.print(name + ":" + ((T) value).getW(wtype, ftype) + "\t");
		}
		System.out.println("---");
	}

}
