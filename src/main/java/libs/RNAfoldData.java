package libs;

import java.util.List;

// A folded candidate precursor (RNAfold dot-bracket structure and mfe) and the reads on it.
// Positions are 1-based and inclusive.
public class RNAfoldData {
	public String sequence;
	public String structure;
	public double mfe;
	public List<MapData> readList;
	// the unpaired stretch of the terminal loop
	public int loopStart;
	public int loopEnd;
	public boolean hairpin;
	public String matureArm = "NA";
	public boolean stemloop = false;
	public int indexMature = -1;
	public int indexStar = -1;
	// partner[i] is the position paired with position i, 0 when unpaired
	private int[] partner;

	public RNAfoldData(String sequence, String structure, double mfe, List<MapData> readList){
		this.sequence = sequence;
		this.structure = structure;
		this.mfe = mfe;
		this.readList = readList;
		partner = new int[structure.length() + 1];
		int[] stack = new int[structure.length()];
		int top = 0;
		for(int i=1; i<=structure.length(); i++){
			char c = structure.charAt(i-1);
			if(c == '('){
				stack[top++] = i;
			}else if(c == ')'){
				int j = stack[--top];
				partner[i] = j;
				partner[j] = i;
			}
		}
		// the first ')' closes the terminal loop that opens after the last '(' before it
		int first = structure.indexOf(')');
		hairpin = first >= 0 && structure.indexOf('(', first) < 0;
		if(first < 0){
			first = structure.length();
		}
		loopStart = structure.lastIndexOf('(', first) + 2;
		loopEnd = first;
	}

	public String checkArm(int start, int end){
		if(end < loopStart){
			return "5p";
		}else if(start > loopEnd){
			return "3p";
		}
		return "NA";
	}

	public boolean setMatureCoordinates(int start, int end){
		matureArm = checkArm(start, end);
		return !matureArm.equals("NA");
	}

	// The position paired with i; an unpaired i is taken from the nearest paired position p (the
	// lower one on a tie) as partner(p) + (p - i). -1 when the structure has no pair.
	private int getPartner(int i){
		int p = -1;
		for(int j=1; j<partner.length; j++){
			if(partner[j] > 0 && (p < 0 || Math.abs(j - i) < Math.abs(p - i))){
				p = j;
			}
		}
		if(p < 0){
			return -1;
		}
		return partner[p] + (p - i);
	}

	/**
	 * The theoretical star of a duplex with 2-nt 3' overhangs, on the opposite arm. Null when the
	 * structure has no pair; the coordinates may fall outside the sequence.
	 */
	public int[] calcStarCoordinates(int matureStart, int matureEnd){
		if(structure.indexOf(')') < 0){
			return null;
		}
		return new int[]{getPartner(matureEnd - 2), getPartner(matureStart) + 2};
	}

	public static int getIndex(List<MapData> list, int start, int end){
		for(int i=0; i<list.size(); i++){
			if(list.get(i).start == start && list.get(i).end == end){
				return i;
			}
		}
		return -1;
	}

	// First read whose start and end each lie within 2 positions of those given.
	public static int getIndexLax(List<MapData> list, int start, int end){
		for(int i=0; i<list.size(); i++){
			if(Math.abs(list.get(i).start - start) <= 2 && Math.abs(list.get(i).end - end) <= 2){
				return i;
			}
		}
		return -1;
	}

	public int getIndex(String seq){
		for(int i=0; i<readList.size(); i++){
			if(readList.get(i).read.equals(seq)){
				return i;
			}
		}
		return -1;
	}

	public int getIndexLax(int start, int end){
		return getIndexLax(readList, start, end);
	}

	public boolean setIndexMature(String seq){
		indexMature = getIndex(seq);
		return indexMature >= 0;
	}

	public boolean setIndexStar(String seq){
		indexStar = getIndex(seq);
		return indexStar >= 0;
	}

	public double getRCsense(){
		return MapData.getTotalCount(readList)[4];
	}
}
