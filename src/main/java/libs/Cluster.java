package libs;

import java.util.List;

// A group of overlapping reads.
public class Cluster {
	public List<MapData> readList;
	// index in readList of the most expressed read, the first one on a tie
	public int referenceIndex = 0;

	public Cluster(List<MapData> readList){
		this.readList = readList;
		for(int i=1; i<readList.size(); i++){
			if(readList.get(i).count > readList.get(referenceIndex).count){
				referenceIndex = i;
			}
		}
	}

	public int getClusterStart(){
		int start = Integer.MAX_VALUE;
		for(MapData md: readList){
			start = Math.min(start, md.start);
		}
		return start;
	}

	public int getClusterEnd(){
		int end = Integer.MIN_VALUE;
		for(MapData md: readList){
			end = Math.max(end, md.end);
		}
		return end;
	}

	// Share of the read count whose start equals the reference read's start.
	public double get5pFluctuation(){
		int refStart = readList.get(referenceIndex).start;
		int same = 0;
		for(MapData md: readList){
			if(md.start == refStart){
				same += md.count;
			}
		}
		return same / MapData.getTotalCount(readList)[1];
	}

	public double getDominant2AllRatio(){
		return readList.get(referenceIndex).count / MapData.getTotalCount(readList)[1];
	}
}
