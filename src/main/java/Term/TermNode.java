/*
 * Represents a single named term with positive and negative frequencies and a set of associated
 * strings, identified by name alone. It shares Term's weighting, and getWeight needs computeWeight
 * to have filled w1 and w2 first.
 */
package Term;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TermNode extends Term {
	public String name;
	public Set<String> var;
	public Map<String,Term> TermVar;
	
	public TermNode(String term){
		posFreq=0;
		negFreq=0;
		name=term;
		var=new HashSet<String> ();
	}
	
	public TermNode(String term,double pos, double neg){
		posFreq=pos;
		negFreq=neg;
		name=term;
		var=new HashSet<String> ();
	}
	
	/**
	 * Same layout as an edge row, but with one name column in front of the frequency, DF and
	 * per-method weight columns.
	 */
	public String getWeight(){
		String ret = this.name+"\t"+this.posFreq+"\t"+negFreq+"\t"+posDF+"\t"+negDF;
		for (int i = 0; i< w1.length; i++ ){
			ret+="\t"+this.PosWeight[i]+"\t"+this.NegWeight[i]+"\t"+w1[i]+"\t"+w2[i];
		}
		return ret;
	}
		
	public String getVar(){
		String ret = name;
		Iterator <String> it = var.iterator();
		while(it.hasNext()){
			ret+="\t"+it.next();
		}
		return ret;
	}
	
	@Override
	public String toString(){
		return "("+name+","+ this.posFreq+","+this.negFreq+","+this.PosWeight+","+this.NegWeight+")";
	}
	
	@Override
	public boolean equals(Object t){
		if(((TermNode)t).name.compareTo(name)==0)
			return true;
		return false;
	}
	
	public boolean equals(String t){
		if(t.compareTo(name)==0)
			return true;
		return false;
	}
		
}
