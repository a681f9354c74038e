package libs;

import java.util.List;

// One distinct read mapped on the region.
public class MapData {
	public String read;
	public int start;
	public int end;
	// "+" sense to the region, "-" antisense
	public String strand;
	public int count;
	// number of genome loci the read maps to
	public int hits;

	public MapData(String read, int start, int end, String strand, int count, int hits){
		this.read = read;
		this.start = start;
		this.end = end;
		this.strand = strand;
		this.count = count;
		this.hits = hits;
	}

	/**
	 * Unique reads, read count and adjusted read count (count / hits): [0..2] of all reads,
	 * [3..5] of the sense reads, [6..8] of the antisense reads.
	 */
	public static double[] getTotalCount(List<MapData> list){
		double[] back = new double[9];
		for(MapData md: list){
			int offset = 6;
			if(md.strand.equals("+")){
				offset = 3;
			}
			double adjusted = (double) md.count / md.hits;
			back[0]++;
			back[1] += md.count;
			back[2] += adjusted;
			back[offset]++;
			back[offset+1] += md.count;
			back[offset+2] += adjusted;
		}
		return back;
	}
}
