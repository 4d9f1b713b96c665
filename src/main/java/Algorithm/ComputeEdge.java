/*
 * Builds weighted edges between pairs of names from per-sample text files and scores them against
 * the positive and negative sample lists inherited from ComputeNode. ComputeEdgeWeight reads the
 * negative files and then the chosen positive files through ReadDataEdge. ReadDataEdge parses each
 * line with ReadEdge and accumulates counts in sEdges and in the per-sample totals S. Only after
 * the mean of S is known do every edge and each of its variable terms compute a weight.
 */
package Algorithm;

import Term.TermEdge;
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

class ComputeEdge extends ComputeNode {

	/**
	 * Keyed "from-->to", the form ComputeGraph splits on; it is created when the first line is
	 * accepted and stays null before that.
	 */
	Map<String, TermEdge> sEdges;
	
	/**
	 * Returns -1 when posName has no list, else 1. S gets one total per sample: positives fill
	 * slots 0 to nPos-1 and negatives start at nPos, so reading negatives first does not clash.
	 */
	public int ComputeEdgeWeight(String posName) throws IOException {
		
		List<String> lst = this.posSet.get(posName);
		if (lst==null){
			return -1;
		}
		this.nNeg = this.lstNeg.size();
		this.nPos = lst.size();
		this.S = new double[this.nNeg + this.nPos];
		
		//preprocess
		ReadDataEdge(lstNeg, -1, suffixEdge);
		ReadDataEdge(lst, +1, suffixEdge);
		// AVG is the mean per-sample total, e.g. totals {4, 2, 0} give 2.0; every computeWeight
		// call below needs S and AVG complete.
		AVG = 0.0;
		for (int i=0;i<this.nNeg+this.nPos;i++){
			AVG += S[i];
		}
		AVG = AVG / (this.nNeg + this.nPos);
		
		//compute
		Iterator<Map.Entry<String,TermEdge>> it =  sEdges.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<String,TermEdge> thisEntry = it.next();
			TermEdge term = thisEntry.getValue();
			// Each term receives the sample counts here, since computeWeight is passed only S and
			// AVG.
			term.numNeg = this.nNeg;
			term.numPos = this.nPos;
			term.computeWeight(this.S,this.AVG);
			if (term.TermVar==null){
				continue;
			}
			Iterator<Map.Entry<String, Term>> it1 = term.TermVar.entrySet().iterator(); 
			while (it1.hasNext()){
				
				Map.Entry<String,Term> thisEntry1 = it1.next();
				Term term1 = thisEntry1.getValue();

				term1.numNeg = this.nNeg;
				term1.numPos = this.nPos;
				term1.computeWeight(this.S,this.AVG);
			}
		}
		return 1;
	}
	
	public TermEdge getEdge(String term){
		return sEdges.get(term);
	}
	
	/**
	 * i is the slot in S and TF for the current file: it starts at 0 for sign +1 and at nPos for
	 * sign -1. Each accepted line adds its count to TF[i], to posFreq or negFreq and to S[i], and
	 * raises posDF or negDF by one per line. Files that do not exist are skipped.
	 */
	void ReadDataEdge(List<String> lst, int sign, String suffix) throws IOException {
		Iterator<String> it = lst.iterator();
		int i = 0;
		if (sign == -1){
			i = nPos;
		}
		if (sign == +1){
			i = 0;
		}
		while (it.hasNext()){
			String fname = it.next() + suffix;
			File file = new File(fname);
		    if (!file.exists()) {
		        continue;
		    }
			FileReader fileReader = new FileReader(fname);
			BufferedReader reader = new BufferedReader(fileReader);
			
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()){
					continue;
				}
				List<Object> edge = ReadEdge(line);
				if (edge == null){
					continue;
				}
				
				String name = edge.get(0) + "-->" + edge.get(1);
				if (this.sEdges == null){
					this.sEdges = new HashMap<String,TermEdge>();
				}
				
				TermEdge term = this.sEdges.get(name);
				if (term == null){
					term = new TermEdge(new String[] {(String) edge.get(0),(String)edge.get(1)});
				}
				if (term.TF == null){
					term.TF = new HashMap<Integer,Integer>();
				}
				if (sign == +1){
					Integer v = term.TF.get(i);
					if (v==null){
						v = 0;
					}
					term.TF.put(i, v + (Integer) edge.get(2));
					term.posFreq += (Integer) edge.get(2);
					term.posDF++;
					
					term.TermVar = AddTermVar(term.TermVar,(List<String>) edge.get(3),i, sign);
				}
				if (sign ==-1){
					Integer v = term.TF.get(i);
					if (v==null){
						v = 0;
					}
					term.TF.put(i, v + (Integer) edge.get(2));
					term.negFreq += (Integer) edge.get(2);
					term.negDF++;
					
					term.TermVar = AddTermVar(term.TermVar,(List<String>) edge.get(3),i, sign);
				}
				
				this.S[i]+= (Integer) edge.get(2);
				
				this.sEdges.put(name, term);
			}
			i++;

			fileReader.close();
		}
	}

	/**
	 * Returns [from, to, count, variables] or null. The line must have at least two tab-separated
	 * fields. Lines are rejected when the first two fields are equal, contain @, $ or ?, start
	 * with _, contain ExitProcess, or either is shorter than four characters.
	 */
	private List<Object> ReadEdge(String line) {
		if (line == null || line.isEmpty()){
			return null;
		}
		List<Object> ret = new ArrayList<Object>();
		String[] sp = line.split("\t");
		if (sp[0].compareTo(sp[1])==0){
			return null;
		}
		//remove noise
		if (sp[0].contains("@")|| sp[0].contains("$")|| sp[0].contains("?")){
			return null;
		}
		if (sp[1].contains("@")|| sp[1].contains("$")|| sp[1].contains("?")){
			return null;
		}
		if (sp[1].startsWith("_")||sp[0].startsWith("_")){
			return null;
		}
		if (sp[0].contains("ExitProcess") || sp[1].contains("ExitProcess")){
			return null;
		}
		//ignore short API
		if (sp[0].length() >= 4 && sp[1].length() >= 4){
			// The name is the text before the first '*', or the third field (the fourth for the
			// target) when suffixNode is "_EapiNode". A name not starting with '_' is then cut at
			// its first '_', so "ReadFile_2*40" gives "ReadFile".
			String name0 = sp[0].split("\\*")[0];
			if (this.suffixNode.compareTo("_EapiNode") == 0){
				name0 = sp[2];
			}
			if (!name0.startsWith("_")){
				name0 = name0.split("_")[0];
			}
			ret.add(name0); //remove address
			
			String name1 = sp[1].split("\\*")[0];
			if (this.suffixNode.compareTo("_EapiNode") == 0){
				name1 = sp[3];
			}
			if (!name1.startsWith("_")){
				name1 = name1.split("_")[0];
			}
			ret.add(name1); //remove address
			
			Integer v = 1;
			// The fifth field is the count and must parse as an integer; without it each line
			// counts once.
			if (sp.length > 4){
				v =  Integer.parseInt(sp[4]);
			}
			ret.add(v);  
			
			// Up to four fields give null variables and exactly five give an empty list. Fields
			// from the sixth on become the variables; e.g. "...\t3\tv1\tv2" gives count 3 and [v1,
			// v2].
			if (sp.length < 5){
				ret.add(null);
				return ret;
			}
			
			List<String> lstVar = new ArrayList<String>();
			for (int i = 5;i<sp.length;i++){
				lstVar.add(sp[i]);
			}
			ret.add(lstVar);
		}else{
			return null;
		}
		return ret;
	}
}
