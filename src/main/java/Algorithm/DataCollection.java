/*
 * Holds the sample lists, the shared per-sample totals S and their mean AVG used by the weighting
 * subclasses. ReadDescription parses a file of sections headed by lines that start with @. Samples
 * under @NegativeSet go to lstNeg, and any other header names a positive set keyed by the whole
 * header line, with the @ included. AddTermVar folds one record's term list into a term's
 * per-variable counts.
 */
package Algorithm;

import Term.Term;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DataCollection {
	protected String suffixNode = "_NGA";
	protected String suffixEdge = "_DGA";

	public int nPos;
	public int nNeg;
	protected double[] S; // for each sample, set S[i] = F_i
	protected double AVG;

	public List<String> lstNeg; // name of samples in Negative Set

	public Map<String, List<String>> posSet; // name of samples in each Positive
												// Set

	public void ReadDescription(String filename) throws IOException {

		FileReader r = new FileReader(filename);
		BufferedReader b = new BufferedReader(r);
		String line;
		while ((line = b.readLine()) != null) {
			if (line.isEmpty())
				continue;
			// ReadSet returns the next header it meets, so this loop handles that header at once
			// instead of losing it, and a null return ends the loop at end of input. Lines before
			// the first header are skipped, and a repeated header appends to the same list.
			while (line != null && line.startsWith("@")) {
				if (line.compareTo("@NegativeSet") == 0) {
					if (this.lstNeg == null)
						this.lstNeg = new ArrayList<String>();
					line = ReadSet(b, this.lstNeg);
				} else if (line.startsWith("@")) {
					if (this.posSet == null)
						this.posSet = new HashMap<String, List<String>>();
					String posName = line;
					List<String> lstPos = this.posSet.get(posName);
					if (lstPos == null)
						lstPos = new ArrayList<String>();
					line = ReadSet(b, lstPos);
					this.posSet.put(posName, lstPos);
				}
			}
		}
		// The file needs a @NegativeSet section, since lstNeg is only created there.
		this.nNeg = this.lstNeg.size();

		r.close();
	}

	private String ReadSet(BufferedReader b, List<String> lst)
			throws IOException {

		String line;
		while ((line = b.readLine()) != null) {
			if (line.isEmpty())
				continue;
			if (line.startsWith("@")) {

				return line;
			}
			lst.add(line);
		}
		return null;
	}

	
	/**
	 * Every occurrence in list adds one to freq, DF and TF[id]. For example, [x, x] with id 2 and
	 * label 1 gives x posFreq 2, posDF 2 and TF {2=2}. A null list returns termVar unchanged,
	 * possibly null.
	 */
	protected Map<String, Term> AddTermVar(Map<String, Term> termVar,
			List<String> list, int id, int label) {
		if (list == null)
			return termVar;
		if (termVar == null)
			termVar = new HashMap<String, Term>();

		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String term = it.next();
			Term termValue = termVar.get(term);
			if (termValue == null) {
				termValue = new Term();
			}

			if (termValue.TF == null)
				termValue.TF = new HashMap<Integer, Integer>();
			if (label == 1) {
				termValue.posFreq++;
				termValue.posDF++;
				Integer count = termValue.TF.get(id);	//occur in one file could be multiple times
				if (count == null)
					count = 0;
				termValue.TF.put(id, count.intValue() + 1);

			}
			if (label == -1) {
				Integer count = termValue.TF.get(id);
				if (count == null)
					count = 0;
				termValue.TF.put(id, count.intValue() + 1);

				termValue.negFreq++;
				termValue.negDF++;
			}
			termVar.put(term, termValue);

		}
		return termVar;
	}

}
