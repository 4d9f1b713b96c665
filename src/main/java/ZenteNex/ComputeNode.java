/*
 * Counts how many lines of a tab-separated node file share each name. ReadDataNode opens filename
 * plus suffix, hands each nonempty line to ReadNode, and tallies the name that ReadNode returns
 * first.
 */
package ZenteNex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ComputeNode extends DataCollection {
	Map<String, Double> sNodes;

	public ComputeNode() {
	}

	public Map<String, Double> ReadDataNode(String filename, String suffix)
			throws IOException {
		// Stays null if no line parses, so an empty file yields null rather than an empty map.
		Map<String, Double> nodes = null;
		String fname = filename + suffix;
		FileReader fileReader = new FileReader(fname);
		BufferedReader reader = new BufferedReader(fileReader);
		String line, name;
		Double v;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			List<Object> node = ReadNode(line);
			if (node == null)
				continue;
			name = (String) node.get(0);
			if (nodes == null)
				nodes = new HashMap<String, Double>();

			v = nodes.get(name);
			if (v == null)
				v = 0.0;
			// Each line adds exactly one, whatever count ReadNode parsed.
			v++;
			nodes.put(name, v);
		}
		fileReader.close();

		return nodes;
	}
	
	private List<Object> ReadNode(String line) {
		if (line == null || line.isEmpty())
			return null;
		List<Object> ret = new ArrayList<Object>();
		String[] sp = line.split("\t");
		String name = sp[0].split("\\*")[0];
		if(suffixNode.compareTo("_EapiNode") == 0) name = sp[1];
		
		// Names without a leading underscore are cut at the first underscore, so "abc_2" becomes
		// "abc".
		if (!name.startsWith("_"))
			name = name.split("_")[0];
		ret.add(name);

		Integer v = 1;
		if (sp.length > 1)
			v = Integer.parseInt(sp[sp.length-1]);
		
		ret.add(v);

		// with fewer than 4 fields, there is no variable node attached
		// to this node.
		if (sp.length < 4) {
			ret.add(null);
			return ret;
		}
		List<String> lstVar = new ArrayList<String>();
		// Takes the fields between the second and the last; five fields give indexes 2 and 3.
		for (int i = 2; i < sp.length-1; i++)
			lstVar.add(sp[i]);
		ret.add(lstVar);
		return ret;
	}
}
