/*
 * Turns the ranked node and edge lists from ComputeRelevance into small subgraphs. Each subgraph
 * is written as a node file, an edge file and a Graphviz dot file. Initial must succeed first,
 * because it fills lstNodes, lstEdges and fName, which S1, S2 and S3 read. S1 keeps the best nodes
 * and links them. S2 keeps the best nodes, plus each node's heaviest touching edge and that edge's
 * endpoints. S3 picks the best edges, keeps their endpoints, and links those endpoints.
 */
package Algorithm;

import Term.TermEdge;
import Term.TermNode;
import Term.Term;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class ComputeGraph {
	
	/**
	 * Arrays of Map.Entry in ranked order, cast back to their key/term types when used;
	 * createEdgeS1 treats a lower index as preferred.
	 */
	Object[] lstEdges;
	Object[] lstNodes;
	String path;
	String fName;
	
	String suffixNode;
	String suffixEdge;
	
	public ComputeGraph(String nodeSuffix, String edgeSuffix) {
		// The default output directory is a fixed base plus the node suffix folder; setOutputPath
		// replaces the whole path and drops that folder.
		this.path = "D:\\workspace" + "\\temp\\"+"spec"+File.separator;
		this.suffixNode = nodeSuffix;
		this.suffixEdge = edgeSuffix;
		this.path += this.suffixNode+File.separator;
	}

	/**
	 * When Compute returns -1 the lists and fName stay unset, so S1 to S3 must not follow such a
	 * call.
	 */
	public void Initial(String filename, String posName, int wtype, int ftype) throws IOException {
		ComputeRelevance relevance = new ComputeRelevance(suffixNode, suffixEdge);
		if (relevance.Compute(filename, posName) == -1){
			return;
		}
		
		this.lstNodes = relevance.GetSortedNodeList(wtype, ftype);
		this.lstEdges = relevance.GetSortedEdgeList(wtype, ftype);
		this.fName =  posName;
	}
	
	public void setOutputPath(String output){
		this.path = output + File.separator+File.separator;
	}
	
	public int S3(int n, int wtype, int ftype) throws IOException{
		S3(this.lstNodes,this.lstEdges, n, wtype, ftype);
		return 3;
	}
	/**
	 * The n best edges serve only to choose nodes. createEdgeS1 then rebuilds the edges among
	 * those nodes, so the written edges may differ from the chosen ones.
	 */
	void S3(Object[] lstNodes,Object[] lstEdges, int n, int wtype, int ftype) throws IOException {
		ArrayList<Map.Entry<String, TermNode>> nNodes =  new ArrayList<Map.Entry<String, TermNode>>();
		ArrayList<Map.Entry<String, TermEdge>> nEdges = getnBest(lstEdges, n, wtype,ftype);
		nNodes = createNodeS3(nEdges,nNodes);
		nEdges = createEdgeS1(lstEdges,nNodes);
		
		// File names encode n, strategy, wtype, ftype and fName, e.g. n10_S3_w1_f2_x_Node.txt for
		// fName "x"; existing files are overwritten.
		String filename = path + "n" + n + "_S3_"+ "w" + wtype + "_f"+ftype+"_"+this.fName+ "_Node.txt";
		WriteFileNode(filename, nNodes, wtype,ftype);

		filename = path + "n" + n  + "_S3_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_Edge.txt";
		WriteFileEdge(filename, nEdges, wtype,ftype);
		
		filename = path + "n" + n  + "_S3_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_graph.dot";
		WriteDotFile(filename, nNodes,nEdges, wtype,ftype);
	}
	private ArrayList<Entry<String, TermNode>> createNodeS3(ArrayList<Entry<String, TermEdge>> nEdges, ArrayList<Entry<String, TermNode>> nNodes) {
		Iterator <Entry<String, TermEdge>>it = nEdges.iterator();
		while (it.hasNext()){
			Entry<String,TermEdge> e = it.next();
			String[] names = e.getKey().split(Pattern.quote("-->"));
			
			updatenNodes(names[0],nNodes);
			updatenNodes(names[1],nNodes);
		}
		
		return nNodes;
	}
	public int S2(int n, int wtype, int ftype) throws IOException {
		S2(this.lstNodes,this.lstEdges,n, wtype, ftype);
		return 2;
	}

	void S2(Object[] lstNodes, Object[] lstEdges, int n, int wtype, int ftype) throws IOException {
		ArrayList<Map.Entry<String, TermNode>> nNodes = getnBest(lstNodes, n, wtype, ftype);
		ArrayList<Map.Entry<String, TermEdge>> nEdges = createEdgeS2(lstEdges,nNodes,wtype, ftype);
		
		String filename = path + "n" + n + "_S2_"+ "w" + wtype + "_f"+ftype+"_"+this.fName+ "_Node.txt";
		WriteFileNode(filename, nNodes, wtype,ftype);

		filename = path + "n" + n  + "_S2_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_Edge.txt";
		WriteFileEdge(filename, nEdges, wtype,ftype);
		
		filename = path + "n" + n  + "_S2_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_graph.dot";
		WriteDotFile(filename, nNodes,nEdges, wtype,ftype);
	}

	/**
	 * Each chosen node adds the best edge that touches it. The ends of those edges then join
	 * nNodes if they are absent, so more than n nodes can be written. An edge that is best for
	 * both of its ends is added once per end.
	 */
	private ArrayList<Entry<String, TermEdge>> createEdgeS2(Object[] lst, ArrayList<Entry<String, TermNode>> nNodes, int wtype, int ftype) {
		ArrayList<Map.Entry<String, TermEdge>> ret = new  ArrayList<Map.Entry<String, TermEdge>>();
		for (int i=0;i<nNodes.size();i++){
			ret = findMaxEdges(nNodes.get(i).getKey(), lst,wtype,ftype, ret);
		}
		for (int i=0;i<ret.size();i++){
			String[] names = ret.get(i).getKey().split(Pattern.quote("-->"));
			
			updatenNodes(names[0],nNodes);
			updatenNodes(names[1],nNodes);
		}
		return ret;
	}
	/**
	 * An edge matches when its key starts with "key-->" or ends with "-->key". The first match is
	 * taken whatever its weight; later matches replace it only when strictly heavier, so ties keep
	 * the earlier entry. Nothing is added if no edge matches.
	 */
	private ArrayList<Entry<String, TermEdge>> findMaxEdges(String key, Object[] lst, int wtype, int ftype, ArrayList<Entry<String, TermEdge>> ret) {
		int maxi = -1;
		double maxv = 0;
		for (int i=0;i<lst.length;i++){
			@SuppressWarnings("unchecked")
			Entry<String,TermEdge> e =(Entry<String, TermEdge>) lst[i];
			if (e.getKey().startsWith(key + "-->") || e.getKey().endsWith("-->" + key)){
				double v = e.getValue().getW(wtype,ftype);
				if (v > maxv || maxi == -1){
					maxi = i;
					maxv = v;
				}
			}
		}
		if (maxi >-1){
			ret.add((Entry<String, TermEdge>) lst[maxi]);
		}
		return ret;
	}
	/**
	 * Returns -1 if name is already present. Otherwise it appends the entry from lstNodes with
	 * that key and returns the new size; a name absent from lstNodes is not added.
	 */
	private int updatenNodes(String name, ArrayList<Entry<String, TermNode>> nNodes) {
		Iterator<Entry<String, TermNode>> it = nNodes.iterator();
		while (it.hasNext()){
			Entry<String,TermNode> e = it.next();
			if (e.getKey().compareTo(name)==0){
				return -1;
			}
		}
		Entry<String,TermNode> t = findNode(lstNodes,name);
		if (t != null){
			nNodes.add(t);
		}
		return nNodes.size();
	}
	@SuppressWarnings("unchecked")
	private Entry<String, TermNode> findNode(Object[] lst, String name) {
		for (int i=0;i<this.lstNodes.length;i++){
			Entry<String, TermNode> t = (Entry<String, TermNode>)lst[i];
			if (t.getKey().compareTo(name)==0){
				return t;
			}
		}
		return null;
	}
	public int S1(int n,int wtype, int ftype) throws IOException{
		S1(this.lstNodes,this.lstEdges,n, wtype,ftype);
		return 1;
	}
	/**
	 * Keeps getnBest's nodes; each node then gets at most one outgoing edge to another kept node.
	 */
	void S1(Object[] lstNodes,Object[] lstEdges, int n, int wtype, int ftype) throws IOException {
		//select Node
		ArrayList<Map.Entry<String, TermNode>> nNodes = getnBest(lstNodes, n, wtype, ftype);
		
		String filename = path + "n" + n + "_S1_"+ "w" + wtype + "_f"+ftype+"_"+this.fName+ "_Node.txt";
		WriteFileNode(filename, nNodes, wtype,ftype);

		ArrayList<Map.Entry<String, TermEdge>> nEdges = createEdgeS1(lstEdges,nNodes);
		filename = path + "n" + n  + "_S1_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_Edge.txt";
		WriteFileEdge(filename, nEdges, wtype,ftype);
		
		filename = path + "n" + n  + "_S1_"+ "w" +  wtype + "_f"+ftype+"_"+this.fName +  "_graph.dot";
		WriteDotFile(filename, nNodes,nEdges, wtype,ftype);
	}

	private void WriteFileEdge(String filename, ArrayList<Entry<String, TermEdge>> nEdges, int wtype, int ftype) throws IOException {
		PrintWriter w = new PrintWriter(filename);
		Iterator<Entry<String, TermEdge>> it = nEdges.iterator();
		while (it.hasNext()){
			Entry<String, TermEdge> e = it.next();
			TermEdge t = e.getValue();
			// Each line is key, tab and weight, followed by PrintTermVar's tab-led pairs, e.g.
			// "a-->b\t0.5\tv1\t0.3".
			w.print(e.getKey() + "\t" + t.getW(wtype,ftype));
			
			String outS = PrintTermVar(t.TermVar,wtype,ftype);
			if (outS != null){
				w.println(outS);
			}else{
				w.println();
			}
		}
		w.close();
	}

	private void WriteDotFile(String filename, ArrayList<Entry<String, TermNode>> nNodes, ArrayList<Entry<String, TermEdge>> nEdges, int wtype, int ftype) throws IOException {
		PrintWriter w = new PrintWriter(filename);
		// "\\n" writes a backslash and n, which Graphviz reads as a line break inside a label.
		w.println("digraph graphname { node [style=rounded]; label=\""+ filename +"\";" );
		Iterator<Entry<String, TermNode>> itn =  nNodes.iterator();
		while (itn.hasNext()){
			Entry<String, TermNode> e = itn.next();
			TermNode t= e.getValue();
			
			String outS = PrintTermVar(t.TermVar,wtype,ftype);
			w.print(dotName(e.getKey()) + "\t [shape=record label=\"{" + e.getKey() + "\\n" + t.getW(wtype,ftype));
			
			if (outS != null){
				// outS starts with a tab, so sp[0] is empty and the pairs sit at 1-2, 3-4 and so
				// on. Nodes with variables are drawn red, and all others black.
				String[] sp = outS.split("\t");
				w.print("|{");
				w.print(sp[1] +" "+ sp[2] );
				for (int i=3;i<sp.length;i+=2){
					w.print( "\\n"+sp[i]+" "+sp[i+1]);
				}
				w.print("}");
				w.println("}\" color=red];");
			}else{
				w.println("}\" color=black];");
			}
		}
		
		Iterator<Entry<String, TermEdge>> it = nEdges.iterator();
		while (it.hasNext()){
			Entry<String, TermEdge> e = it.next();
			TermEdge t = e.getValue();
			String name = e.getKey().replaceAll("-->", "->");
			w.print(dotName(name) +"\t [label=\"" + t.getW(wtype,ftype));
			String outS = PrintTermVar(t.TermVar,wtype,ftype);
			if (outS != null){
				String[] sp = outS.split("\t");
				for (int i=1;i<sp.length;i+=2){
					w.print( "\\n"+sp[i]+"\\n"+sp[i+1]);
				}
				w.println("\" color=red];");
			}else{
				w.println("\" color=black];");
			}
		}
		w.println("}");
		w.close();
	}

	/**
	 * Maps @, ?, $ and . to _. Node ids and edge statements both pass through it, so their names
	 * match.
	 */
	private String dotName(String name) {
		name = name.replaceAll("@", "_");
		name = name.replaceAll("\\?", "_");
		name = name.replaceAll("\\$", "_");
		name = name.replaceAll("\\.", "_");
		return name;
	}

	/**
	 * For node i, finds every edge i-->j to another kept node and keeps only the one with the
	 * lowest index; sId == lst.length means none was found. Example: a-->b at index 7 and a-->c at
	 * 2 keep only a-->c for a.
	 */
	private ArrayList<Map.Entry<String, TermEdge>> createEdgeS1(Object[] lst, ArrayList<Map.Entry<String, TermNode>> nNodes ) {
		ArrayList<Map.Entry<String, TermEdge>> ret = new  ArrayList<Map.Entry<String, TermEdge>>();
		for (int i=0;i< nNodes.size();i++){
			Integer sId = lst.length;
			for (int j=0;j< nNodes.size();j++){
				if (i!=j){
					String name = nNodes.get(i).getKey() + "-->" + nNodes.get(j).getKey();
					Integer id = findEdges(lst,name);
					if (id != null && sId > id ){
						sId = id;					
					}
				}
			}
			if (sId < lst.length){
				ret.add((Map.Entry<String, TermEdge>) lst[sId]);
			}
		}
		return ret;
	}
	private Integer findEdges(Object[] lst, String name) {
		for (int i=0;i<lst.length;i++){
			@SuppressWarnings("unchecked")
			Entry<String,TermEdge> t = (Entry<String, TermEdge>) lst[i];
			if (t.getKey().compareTo(name)==0){
				return i;
			}
		}
		return null;
	}
	private void WriteFileNode(String filename, ArrayList<Entry<String, TermNode>> nNodes, int wtype,int ftype) throws IOException {
		PrintWriter w = new PrintWriter(filename);
		Iterator<Entry<String, TermNode>> it = nNodes.iterator();
		while (it.hasNext()){
			Entry<String, TermNode> e = it.next();
			TermNode t = e.getValue();
			w.print(e.getKey() + "\t" + t.getW(wtype,ftype));
			
			String outS = PrintTermVar(t.TermVar,wtype,ftype);
			if (outS != null){
				w.println(outS);
			}else{
				w.println();
			}
		}
		w.close();
	}
	/**
	 * Returns null for a null map. Otherwise it sorts the variables with
	 * ComputeRelevance.sortTermWeight and returns them as "\tname\tweight" repeated; an empty map
	 * gives "".
	 */
	private String PrintTermVar(Map<String, Term> termVar, int wtype, int ftype) {
		if (termVar == null){
			return null;
		}
		Object[] vars = termVar.entrySet().toArray();
		ComputeRelevance.sortTermWeight(vars,wtype,ftype);
		String ret = "";
		for (int i=0;i<vars.length;i++){
			@SuppressWarnings("unchecked")
			Entry<String, Term> varT = (Entry<String, Term>) vars[i];
			ret += "\t"+varT.getKey() + "\t" + varT.getValue().getW(wtype,ftype);	
		}
		return ret;
	}

	/**
	 * Counts a new level each time the weight differs from the previous one, and stops once n
	 * levels are open; leading zero weights open none. Example: n=2 with weights 5,5,3,3,2 takes
	 * 5, 5 and 3, then stops, leaving out the second 3.
	 */
	private <T extends Term> ArrayList<Map.Entry<String,T>> getnBest(Object[] lst, int n, int wtype, int ftype) {
		
		ArrayList<Map.Entry<String,T>> ret = new ArrayList<Map.Entry<String,T>>();
		
		int i = 0;
		double vc = 0;
		for (int j=0;j<lst.length && i<n;j++){
			@SuppressWarnings("unchecked")
			Map.Entry<String,T> e = (Map.Entry<String,T>)lst[j];
			T term = e.getValue();
			double v = term.getW(wtype,ftype);
			ret.add(e);
			if (v != vc){
				i++;
				vc = v;
			}
			if (vc == 0d){
				vc = v;
			}
		}
		return ret;
	
	}
}
