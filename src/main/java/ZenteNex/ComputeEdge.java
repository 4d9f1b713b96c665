/*
 * Parses a sample's edge file into a map from "source-->target" to the variable names listed on
 * that edge's line. ReadDataEdge opens the file named by the sample name plus a suffix and passes
 * each non-empty line to ReadEdge. ReadEdge splits the line on tabs and returns source, target,
 * weight and variable list, in that order.
 */
package ZenteNex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ComputeEdge extends ComputeNode {

	public Map<String, List<String>> sEdges;
	/**
	 * Only the last element of each parsed edge, the variable list, is stored. A line with fewer
	 * than five fields stores null in place of a list.
	 */
	public Map<String, List<String>> ReadDataEdge(String filename, String suffix)
			throws IOException {
		Map<String, List<String>> edges = new HashMap<String, List<String>>();
		String fname = filename + suffix;
		FileReader fileReader = new FileReader(fname);
		BufferedReader reader = new BufferedReader(fileReader);
		String line, name;
		List<String> v;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			List<Object> edge = ReadEdge(line);
			if (edge == null)
				continue;
			name = edge.get(0) + "-->" + edge.get(1);

			if (edges == null)
				edges = new HashMap<String, List<String>>();
			
			// the edge keeps the variable list of its last occurrence
			v = (List<String>) edge.get(edge.size() - 1);
			edges.put(name, v);
		}
		fileReader.close();

		return edges;
	}

	private List<Object> ReadEdge(String line) {
		if (line == null || line.isEmpty())
			return null;
		List<Object> ret = new ArrayList<Object>();
		String[] sp = line.split("\t");
		// The node name is the first field up to any '*', or the third field when suffixNode is
		// "_EapiNode". Unless the name starts with '_', it is cut at the first '_', so "ABC_12*x"
		// becomes "ABC" while "_ABC_12" is kept whole.
		String name0 = sp[0].split("\\*")[0];
		if(suffixNode.compareTo("_EapiNode") == 0) name0 = sp[2];
		if (!name0.startsWith("_"))
			name0 = name0.split("_")[0];
		ret.add(name0);

		String name1 = sp[1].split("\\*")[0];
		if(suffixNode.compareTo("_EapiNode") == 0) name1 = sp[3];
		if (!name1.startsWith("_"))
			name1 = name1.split("_")[0];
		ret.add(name1);

		Integer v = 1;
		if (sp.length > 4)
			v = Integer.parseInt(sp[4]);
		
		ret.add(v);

		// with fewer than 5 fields, there is no variable node attached
		// to this edge.
		if (sp.length < 5) {
			ret.add(null);
			return ret;
		}
		List<String> lstVar = new ArrayList<String>();
		// Variables start at the sixth field, so a line with exactly five fields yields an empty
		// list rather than null.
		for (int i = 5; i < sp.length; i++)
			lstVar.add(sp[i]);
		ret.add(lstVar);

		return ret;
	}
}
