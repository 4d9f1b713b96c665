package Term;

import java.util.List;
import java.util.Map;

public class Graph {
	List<Term> listAPIs;				//API
	/**
	 * These maps are static, so every Graph instance shares one node map and one edge map.
	 */
	public static Map<String, TermNode> listAPI;
	List<TermEdge> listEdges;			//cac cap API2 API1
	public static Map<String, TermEdge> listEdge;

}
