/*
 * Loads a specification of node and edge names with weighted variables, then flags a sample when
 * one of its spec nodes that is a start node reaches an end node through a path of the sample's
 * spec edges. readSpecification must run before any test, because readTest reads spcNodes,
 * spcEdges, startNode and endNode. readFileTest walks a description file and tests each sample
 * through readTest. It tallies detected positives and undetected negatives and writes one verdict
 * line per sample to a file named from specification.
 */
package Algorithm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Detection {

	Map<String, Map<String, Double>> spcNodes = null;
	Map<String, Map<String, Double>> spcEdges = null;
	Set<String> startNode;
	Set<String> endNode;
	String suffixNode;
	String suffixEdge;
	public String specification = "n35_S1_w2_f0";

	public Detection(String suffixNode, String suffixEdge) {
		this.suffixNode = suffixNode;
		this.suffixEdge = suffixEdge;
		this.startNode = new HashSet<String>();
		this.endNode = new HashSet<String>();
	}

	/**
	 * Nodes must be read before edges: readspcNode puts every spec node into startNode and
	 * endNode, and readspcEdge then removes names from both sets.
	 */
	public void readSpecification(String filename) throws IOException {
		this.spcNodes = this.readspcNode(filename + "_Node.txt", spcNodes,
				this.startNode);

		this.spcEdges = this.readspcEdge(filename + "_Edge.txt", spcEdges,
				this.startNode);
	}

	public int[] readTest(String filename) throws IOException {
		Map<String, Map<String, Double>> lstNodes = null;
		Map<String, Map<String, Double>> lstEdges = null;

		lstNodes = this.readNode(filename + suffixNode);
		lstEdges = this.readEdge(filename + suffixEdge);

		// Each search starts from a start node present among the sample's kept nodes, with a path
		// holding only that node; one successful search flags the sample.
		Iterator<String> it = this.startNode.iterator();
		int detect = 0;
		while (it.hasNext()) {
			String name = it.next();
			if (!lstNodes.containsKey(name))
				continue;
			Set<String> lstNode = new HashSet<String>();
			lstNode.add(name);
			name = FindEdge(name, lstEdges, lstNode);
			if (name != null) {
				detect = 1;
			}
		}
		if (detect > 0)
			System.out.println(filename);
		// Returns the number of kept spec nodes in the sample and 1 if it is flagged, else 0.
		return new int[] { lstNodes.size(), detect };
	}

	/**
	 * Depth-first search over the sample's edge keys "from-->to". lstNode is the current path: a
	 * target already on it is skipped to avoid cycles, and it is removed again on backtrack. A
	 * match needs an end node and a path of at least two nodes, so a node that is both start and
	 * end does not match alone. For example, start A, edges A-->C and C-->B and end B give the
	 * path [A, C, B].
	 */
	private String FindEdge(String name,
			Map<String, Map<String, Double>> lst, Set<String> lstNode) {
		if (this.endNode.contains(name) && lstNode.size() > 1) {
			System.out.println(lstNode);
			return name;
		}

		Iterator<Entry<String, Map<String, Double>>> it = lst.entrySet()
				.iterator();
		while (it.hasNext()) {
			String n = it.next().getKey();

			String[] parts = n.split("-->");
			if (lstNode.contains(parts[1]))
				continue;

			if (name.compareTo(parts[0]) == 0) {
				lstNode.add(parts[1]);
				String ret = FindEdge(parts[1], lst, lstNode);
				if (ret != null)
					return ret;
				lstNode.remove(parts[1]);
			}
		}
		return null;
	}

	public int[] readFileTest(String filename) throws IOException {
		PrintWriter writer = null;
		int[] result;
		int[] counts = new int[2];

		FileReader fileReader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		// Samples before any header, or under any header other than @NegativeSet, count as
		// positive.
		int label = 1;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			if (line.startsWith("@NegativeSet")) {
				label = -1;
				continue;
			}
			if (line.startsWith("@")) {
				label = 1;
				continue;
			}

			result = this.readTest(line);
			// counts[0] tallies flagged positive samples with at least one kept node, and
			// counts[1] tallies unflagged negative samples.
			if (result[0] > 0 && result[1] > 0 && label > 0)
				counts[0] += 1;
			if (result[1] == 0 && label < 0)
				counts[1] += 1;

			// The output file is opened on the first sample, so an input with no samples writes no
			// file.
			if (writer == null)
				writer = new PrintWriter(specification +"_output.txt");

			if (result[1] > 0)
				writer.println(line + "	Malicious!");
			else
				writer.println(line + "	Benign!");

		}
		fileReader.close();
		if (writer != null)
			writer.close();
		return counts;
	}

	private Map<String, Map<String, Double>> readEdge(String filename)
			throws IOException {
		Map<String, Map<String, Double>> edges = new HashMap<String, Map<String, Double>>();

		FileReader fileReader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			String[] fields = line.split("	");
			// Endpoints are normalised like node names, taking fields 2 and 3 under the _EapiNode
			// suffix, and only edges named in the spec are kept.
			String n1 = (fields[0].split("\\*"))[0];
			if (suffixNode.compareTo(
					"_EapiNode") == 0)
				n1 = fields[2];
			if (!n1.startsWith("_"))
				n1 = n1.split("_")[0];
			String n2 = (fields[1].split("\\*"))[0];
			if (suffixNode.compareTo(
					"_EapiNode") == 0)
				n2 = fields[3];

			if (!n2.startsWith("_"))
				n2 = n2.split("_")[0];
			String name = n1 + "-->" + n2;

			Map<String, Double> specVars = this.spcEdges.get(name);
			if (specVars == null)
				continue;
			Map<String, Double> vars = edges.get(name);
			if (vars == null)
				vars = new HashMap<String, Double>();
			// Variables start at field index 4. An edge whose spec lists variables is kept only
			// once at least one of them has matched, with matches accumulating across repeated
			// lines. An edge whose spec lists none is kept with an empty map.
			for (int i = 4; i < fields.length; i++) {
				if (specVars.isEmpty())
					break;
				Double v = specVars.get(fields[i]);
				if (v != null)
					vars.put(fields[i], v);
			}
			if (!specVars.isEmpty()) {
				if (specVars.isEmpty() || vars.isEmpty())
					continue;
			}

			edges.put(name, vars);

		}
		fileReader.close();
		return edges;
	}

	private Map<String, Map<String, Double>> readNode(String filename)
			throws NumberFormatException, IOException {
		Map<String, Map<String, Double>> nodes = new HashMap<String, Map<String, Double>>();

		FileReader fileReader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			String[] fields = line.split("	");
			String name = (fields[0].split("\\*"))[0];

			if (suffixNode.compareTo(
					"_EapiNode") == 0)
				name = fields[1];

			if (!name.startsWith("_"))
				name = name.split("_")[0];
			Map<String, Double> specVars = this.spcNodes.get(name);
			if (specVars == null)
				continue;
			Map<String, Double> vars = nodes.get(name);
			if (vars == null)
				vars = new HashMap<String, Double>();
			// As for edges, but the variables are the fields from index 2 up to the
			// second-to-last.
			for (int i = 2; i < fields.length - 1; i++) {
				if (specVars.isEmpty())
					break;
				Double v = specVars.get(fields[i]);
				if (v != null)
					vars.put(fields[i], v);
			}
			if (!specVars.isEmpty()) {

				if (specVars.isEmpty() || vars.isEmpty())
					continue;
			}

			nodes.put(name, vars);

		}
		fileReader.close();

		return nodes;
	}

	private Map<String, Map<String, Double>> readspcEdge(String filename,
			Map<String, Map<String, Double>> lst, Set<String> start)
			throws IOException {

		FileReader fileReader = new FileReader(filename);
		if (lst == null)
			lst = new HashMap<String, Map<String, Double>>();
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			String[] fields = line.split("	");
			String name = fields[0];
			Map<String, Double> vars = lst.get(name);
			if (vars == null)
				vars = new HashMap<String, Double>();

			// Fields from index 2 on are variable/value pairs and must come complete; a repeated
			// variable keeps its largest value, so a=0.3 then a=0.5 keeps 0.5.
			for (int i = 2; i < fields.length; i += 2) {
				double v = Double.parseDouble(fields[i + 1]);
				Double existing = vars.get(fields[i]);
				if (existing == null)
					existing = v;
				if (existing < v)
					existing = v;

				vars.put(fields[i], existing);
			}
			lst.put(name, vars);

		}
		fileReader.close();
		Iterator<Entry<String, Map<String, Double>>> it = lst.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, Map<String, Double>> entry = it.next();
			// Each key must contain -->. For each edge A-->B that has no reverse B-->A, B stops
			// being a start node and A stops being an end node, so a lone spec edge A-->B leaves A
			// as start and B as end.
			String[] names = entry.getKey().split("-->");
			String key = names[1] + "-->" + names[0];
			if (!lst.containsKey(key)) {
				if (start != null)
					start.remove(names[1]);
				if (this.endNode != null)
					this.endNode.remove(names[0]);
			}
		}

		return lst;
	}

	private Map<String, Map<String, Double>> readspcNode(String filename,
			Map<String, Map<String, Double>> lst, Set<String> start)
			throws IOException {
		if (lst == null)
			lst = new HashMap<String, Map<String, Double>>();
		FileReader fileReader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			String[] fields = line.split("	");
			Map<String, Double> vars = lst.get(fields[0]);
			if (vars == null)
				vars = new HashMap<String, Double>();

			for (int i = 2; i < fields.length; i += 2) {
				double v = Double.parseDouble(fields[i + 1]);
				Double existing = vars.get(fields[i]);
				if (existing == null)
					existing = v;

				if (existing < v)
					existing = v;

				vars.put(fields[i], existing);
			}
			lst.put(fields[0], vars);
			// Every spec node begins as both a start and an end node until the edge spec is read.
			if (start != null)
				start.add(fields[0]);
			if (this.endNode != null)
				this.endNode.add(fields[0]);
		}
		fileReader.close();
		return lst;
	}

}
