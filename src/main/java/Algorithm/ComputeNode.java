/*
 * Builds per-term statistics for one positive set against the negative set from each sample's node
 * file, then has every collected TermNode, and each Term in its TermVar map, compute its weight.
 * ComputeNodeWeight sizes the shared per-sample totals S, calls ReadDataNode for negatives and
 * then positives, and averages S into AVG before weighting. ReadDataNode parses each line with
 * ReadNode and accumulates the results into sNodes.
 */
package Algorithm;

import Term.TermNode;
import Term.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class ComputeNode extends DataCollection {
	Map<String, TermNode> sNodes;
	public int maxNode = Integer.MIN_VALUE;
	public int minNode = Integer.MAX_VALUE;

	public ComputeNode() {
	}

	public int ComputeNodeWeight(String posName) throws IOException {
		List<String> lst = this.posSet.get(posName);
		if (lst == null)
			return -1;
		// nPos must be set before the negatives are read, because ReadDataNode starts negative
		// sample ids at nPos. Positives fill S[0..nPos-1] and negatives fill the slots after them.
		nNeg = this.lstNeg.size();
		nPos = lst.size();

		S = new double[nNeg + nPos];

		ReadDataNode(lstNeg, -1, suffixNode);
		ReadDataNode(lst, 1, suffixNode);

		// AVG is the mean per-sample total; for example, S = {3, 5, 4} gives AVG = 4.
		AVG = 0;
		for (int i = 0; i < nNeg + nPos; i++)
			AVG += S[i];
		AVG /= nNeg + nPos;

		// compute weight
		Set<Entry<String, TermNode>> sets = sNodes.entrySet();
		Iterator<Entry<String, TermNode>> it = sets.iterator();
		while (it.hasNext()) {
			Entry<String, TermNode> entry = it.next();
			TermNode term = entry.getValue();
			// Every term is weighted with the full sample counts and the same S and AVG, and so
			// are its per-variable Terms when it has any.
			term.numNeg = nNeg;
			term.numPos = nPos;

			term.computeWeight(S, AVG);
			if (term.TermVar == null)
				continue;
			Iterator<Entry<String, Term>> it1 = term.TermVar.entrySet()
					.iterator();
			while (it1.hasNext()) {
				Entry<String, Term> term1 = it1.next();
				Term t = term1.getValue();
				t.numNeg = nNeg;
				t.numPos = nPos;
				t.computeWeight(S, AVG);
			}
		}

		return 1;
	}

	public TermNode getNode(String term) {
		return this.sNodes.get(term);
	}

	/**
	 * 
	 * @param names
	 *            filename
	 * @param label
	 *            -1 negative; 1 positive
	 * @throws IOException
	 */
	void ReadDataNode(List<String> names, int label, String suffix)
			throws IOException {
		// Sample ids index S and the TF maps. A listed file that does not exist is skipped without
		// advancing setId, so the next file takes its id and the last slot of that range stays 0.
		Iterator<String> it = names.iterator();
		int setId = 0;
		if (label == -1)
			setId = nPos;
		if (label == 1) {
			setId = 0;
		}

		while (it.hasNext()) {
			String fname = it.next() + suffix;
			File f = new File(fname);
			if (!f.exists())
				continue;
			FileReader fileReader = new FileReader(fname);
			BufferedReader reader = new BufferedReader(fileReader);
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty())
					continue;

				List<Object> node = ReadNode(line);
				if (node == null)
					continue;
				if (this.maxNode < node.size())
					this.maxNode = node.size();
				if (this.minNode > node.size())
					this.minNode = node.size();
				String name = (String) node.get(0);				
				if (this.sNodes == null)
					this.sNodes = new HashMap<String, TermNode>();
				TermNode term = this.sNodes.get(name);
				if (term == null) {
					term = new TermNode(name);
				}
				if (term.TF == null)
					term.TF = new HashMap<Integer, Integer>();

				// The record's count is added to this sample's TF entry and to posFreq, while
				// posDF rises by one per record, not per file.
				if (label == 1) {
					Integer count = term.TF.get(setId);
					if (count == null)
						count = 0;
					term.TF.put(setId, count.intValue()+(Integer) node.get(1));

					term.posFreq += (Integer) node.get(1);
					term.posDF++;
					
					term.TermVar = AddTermVar(term.TermVar,
							(List<String>) node.get(2), setId, label);

				}
				if (label == -1) {
					Integer count = term.TF.get(setId);
					if (count == null)
						count = 0;
					term.TF.put(setId, count.intValue()+(Integer)node.get(1));

					term.negFreq += (Integer) node.get(1);
					term.negDF++;
					term.TermVar = AddTermVar(term.TermVar,
							(List<String>) node.get(2), setId, label);
				}
				
				this.S[setId] += (Integer) node.get(1);
				this.sNodes.put(name, term);

			}
			setId++;
			fileReader.close();
		}
	}

	/**
	 * Parses one tab-separated record into [name, count, term list or null]. For example, the
	 * fields Open*1, B, x, y, 5 give name Open, count 5 (the last field) and terms [x, y] (the
	 * fields from index 2 up to the second-to-last). A record with fewer than 4 fields gets a null
	 * list.
	 */
	private List<Object> ReadNode(String line) {
		if (line == null || line.isEmpty())
			return null;

		List<Object> ret = new ArrayList<Object>();

		String[] fields = line.split("\t");
		// Records whose first field is shorter than 4 characters, starts with an underscore, or
		// contains @, $, ? or ExitProcess return null and never reach sNodes or S.
		if (fields[0].length() < 4 || fields[0].contains("@")
				|| fields[0].contains("$") || fields[0].contains("?")
				|| fields[0].startsWith("_") || fields[0].contains("ExitProcess"))
			return null;
		String name = (fields[0].split("\\*"))[0];
		if (suffixNode.compareTo(
				"_EapiNode") == 0)
			name = fields[1];

		// A name is cut at its first underscore unless it starts with one, so Reg_Open becomes
		// Reg.
		if (!name.startsWith("_"))
			name = name.split("_")[0];

		ret.add(name);
		Integer count = 1;
		if (fields.length > 1)
			count = Integer.parseInt(fields[fields.length - 1]);
		ret.add(count);
		if (fields.length < 4) {
			ret.add(null);
			return ret;
		}
		List<String> termList = new ArrayList<String>();
		for (int i = 2; i < fields.length - 1; i++) {
			termList.add(fields[i]);
		}

		ret.add(termList);
		return ret;

	}

	

}
