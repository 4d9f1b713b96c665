/*
 * Represents a directed pair of node names as a Term, carrying positive and negative frequencies
 * and a set of associated strings in var, and formats them as tab-separated rows. Weights come
 * from Term's computeWeight, which fills PosWeight, NegWeight, w1 and w2; getWeight reads all
 * four, so it must run after that.
 */
package Term;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TermEdge extends Term{
	public String []listNodes;
	public Set<String> var;
	public Map<String,Term> TermVar;
	
	public TermEdge(String []nodes){
		posFreq=0;
		negFreq=0;
		listNodes=nodes;
		var=new HashSet<String> ();
	}
	
	public TermEdge(String node1,String node2){
		posFreq=0;
		negFreq=0;
		listNodes=new String[2];
		listNodes[0]=node1;
		listNodes[1]=node2;
		var=new HashSet<String> ();
	}
	
	public TermEdge(String node1,String node2, double pos,double neg){
		posFreq=pos;
		negFreq=neg;
		listNodes=new String[2];
		listNodes[0]=node1;
		listNodes[1]=node2;
		var=new HashSet<String> ();
	}
	
	
	/**
	 * One row holds both node names, posFreq, negFreq, posDF and negDF, then four columns per
	 * weighting method: PosWeight, NegWeight, w1 and w2, in that order.
	 */
	public String getWeight(){
		String name = this.listNodes[0]+"\t"+listNodes[1];
		String ret =name +"\t"+ this.posFreq+"\t"+negFreq+"\t"+posDF+"\t"+negDF;
		for (int i = 0; i< w1.length; i++ ){
			ret+="\t"+this.PosWeight[i]+"\t"+this.NegWeight[i]+"\t"+w1[i]+"\t"+w2[i];
		}
		return ret;
	}
	
	
	public String getVar(){
		String ret = this.listNodes[0]+"\t"+listNodes[1];
		Iterator <String> it = var.iterator();
		while(it.hasNext()){
			ret+="\t"+it.next();
		}
		return ret;
	}
	
	@Override
	public boolean equals(Object t){
		// Edges match on the first two node names in order, so (a,b) and (b,a) are different.
		TermEdge term=(TermEdge)t;
		if(Objects.equals(term.listNodes[0], this.listNodes[0]) && Objects.equals(term.listNodes[1], this.listNodes[1]))
				return true;
		return false;
	}
	
	public boolean equals(String node1,String node2){
		if(Objects.equals(node1, this.listNodes[0]) && Objects.equals(node2, this.listNodes[1]))
			return true;
		return false;
	}
	
	@Override
	public String toString(){
		return "("+listNodes[0]+","+listNodes[1]+","+ this.posFreq+","+this.negFreq+","+this.PosWeight+","+this.NegWeight+")";
	}
	
}
