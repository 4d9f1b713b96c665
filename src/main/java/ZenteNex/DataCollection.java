/*
 * Reads a description file that lists sample names in sets, each set headed by a line starting
 * with '@'. The "@NegativeSet" header fills lstNeg, and every other header becomes a key of
 * posSet. ReadDescription finds a header, and ReadSet collects the lines under it until the next
 * header. ReadSet returns that header so it is handled without being read again.
 */
package ZenteNex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DataCollection {
	/**
	 * These suffixes are appended to a sample name to form its node and edge file names.
	 */
	protected String suffixNode = "_NGA";
	protected String suffixEdge = "_DGA";
	public int nPos, nNeg;
	public List<String> lstNeg;
	public Map<String, List<String>> posSet;

	public void setSuffix(String node, String edge){
		suffixNode = node;
		suffixEdge = edge;
	}
	public void PrintposSet() {
		Iterator<Map.Entry<String, List<String>>> it = posSet.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> thisEntry = it.next();
			System.out.println(thisEntry.getKey() + "\t"
					+ thisEntry.getValue().size());

		}
	}

	public void ReadDescription(String filename) throws IOException {
		FileReader fileReader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fileReader);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			// Lines before the first header are skipped. A repeated positive header adds to the
			// list already stored under it. ReadSet returns null at end of file, which ends this
			// loop.
			while (line != null && line.startsWith("@")) {
				if (line.compareTo("@NegativeSet") == 0) {
					if (lstNeg == null)
						lstNeg = new ArrayList<String>();
					line = ReadSet(reader, lstNeg);
				} else if (line.startsWith("@")) {
					if (posSet == null)
						posSet = new HashMap<String, List<String>>();
					String posName = line;
					List<String> lstPos = posSet.get(posName);
					if (lstPos == null)
						lstPos = new ArrayList<String>();
					line = ReadSet(reader, lstPos);
					
					posSet.put(posName, lstPos);
				}
			}
		}
		// At least one "@NegativeSet" header is required, since lstNeg stays null without one.
		nNeg = lstNeg.size();
		fileReader.close();
	}

	private String ReadSet(BufferedReader reader, List<String> lst)
			throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			// The next set
			if (line.startsWith("@"))
				return line;
		
			lst.add(line);
		}
		return null;
	}
	
	
}
