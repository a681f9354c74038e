/*
 * Derives descriptive features of one candidate hairpin from three inputs: its fold data, its
 * genomic region and its list of read clusters. Unless coordinates are annotated, the read at
 * referenceIndex of cluster 0 serves as the mature, and cluster 1 is the usual partner. Callers
 * construct the object, optionally call setAnnotation and setDetectionType, then run calcFeatures
 * (or calcFeat451) before reading any getter, getFeatureString or the classifier. calcFeatures
 * writes matureArm, indexMature, indexStar and stemloop into the shared foldData object, and most
 * later getters read those values back. All coordinates are 1-based and inclusive.
 */
package libs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RNAfeaturesData {
	RNAfoldData foldData;
	public BedDataRegion bedDataRegion;
	List<Cluster> clusterList;
	boolean matureIsOnStem = false;
	boolean theoStarIsOnStem = false;
	boolean matureHasReads = false;
	boolean annotatedMatureIsTop = false;
	/**
	 * Start and end of the theoretical star derived from the fold; null until calcFeatures sets
	 * it, and reset to null when it falls outside the fold sequence.
	 */
	int[] starCoordinates;
	boolean theoStarHasReads = false;
	boolean theoStarHasLaxReads = false;
	boolean starHasReads = false;
	/**
	 * Both start true; calcFeatures sets them to false when the matching coordinates were never
	 * set to non-negative values.
	 */
	boolean matureAnnotation = true;
	boolean starAnnotation = true;
	int loopLength;
	String famName = null;
	String name = null;
	String name5p;
	String name3p;
	/**
	 * A value of -1 means "not annotated"; calcFeatures then fills the mature pair from cluster 0.
	 */
	int matureStart = -1;
	int matureEnd = -1;
	int starStart = -1;
	int starEnd = -1;
	/**
	 * Positions in clusterList; -1 means no cluster was matched.
	 */
	int matureClusterIndex=-1;
	int starClusterIndex=-1;
	int nonMadatoryParametersHold = -1;
	/**
	 * The value "RNAcofold" makes the read-count and theoretical-star getters use cluster
	 * reference reads instead of foldData indices.
	 */
	String detectionType = "RNAfold";

	public RNAfeaturesData(RNAfoldData foldData, BedDataRegion bedDataRegion,List<Cluster> clusterList){
		this.foldData = foldData;
		this.bedDataRegion = bedDataRegion;
		this.clusterList = clusterList;
	}

	public void setDetectionType(String type){
		this.detectionType = type;
	}

	/**
	 * Negative coordinates leave the matching cluster index at -1, and calcFeatures later treats
	 * that pair as unannotated.
	 */
	public void setAnnotation(int matureStart, int matureEnd, int starStart, int starEnd){
		this.matureStart = matureStart;
		this.matureEnd = matureEnd;
		this.starStart = starStart;
		this.starEnd = starEnd;
		if(this.matureStart>=0 && this.matureEnd>=0){
			matureClusterIndex = this.getClusterIndex(this.matureStart, this.matureEnd);
		}
		if(this.starStart>=0 && this.starEnd>=0){
			starClusterIndex = this.getClusterIndex(this.starStart, this.starEnd);
		}

	}

	/**
	 * Returns the position of the first cluster whose read list yields a non-negative
	 * RNAfoldData.getIndex for this range; returns -1 when no cluster matches or the list is
	 * empty.
	 */
	public int getClusterIndex(int start, int end){
		int i=0;
		for(Cluster cl: clusterList){
			int matIndex = RNAfoldData.getIndex(cl.readList, start, end);
			if( matIndex >= 0){
				return i; 
			}
			i++;
		}
		return -1;
	}

	/**
	 * Same scan as getClusterIndex but with RNAfoldData.getIndexLax; calcFeatures uses it as the
	 * fallback when the strict lookup finds nothing.
	 */
	public int getClusterIndexLax(int start, int end){
		int i=0;
		for(Cluster cl: clusterList){
			int matIndex = RNAfoldData.getIndexLax(cl.readList, start, end);
			if( matIndex >= 0){
				return i; 
			}
			i++;
		}
		return -1;
	}


	/**
	 * Alternative to calcFeatures that always takes cluster 0's reference read as the mature and
	 * sets only the arm and the mature read lookup. Star fields and matureIsOnStem are not
	 * touched.
	 */
	public void calcFeat451(){
		MapData mature = clusterList.get(0).readList.get(clusterList.get(0).referenceIndex);
		matureClusterIndex=0;
		matureStart = mature.start;
		matureEnd = mature.end;
		// Arm is chosen by position against the loop. With loopStart 30 and loopEnd 40, a mature
		// at 10..25 is 5p, at 45..66 is 3p, and at 32..38 is "Undef".
		if(matureStart < foldData.loopStart){
			foldData.matureArm = "5p";
		}else if(matureEnd > foldData.loopEnd ){
			foldData.matureArm = "3p";
		}else{
			foldData.matureArm = "Undef";
		}

		String matureSeq = bedDataRegion.sequence.substring(matureStart-1, matureEnd);
		matureHasReads = foldData.setIndexMature( matureSeq );
	}

	/**
	 * Counts the paired positions '(' or ')' of the structure inside the mature range; returns -1
	 * when the range runs past either end of the structure. For "..((..))" with mature 3..6,
	 * indices 2..5 read "((..", giving 2.
	 */
	public int getMatureBindings() {
		char[] c = foldData.structure.toCharArray();
		int back=0;
		if(matureStart-1>=0 && matureEnd<=c.length){
			for (int i=matureStart-1; i<matureEnd; i++){
				if (c[i] == ')' || c[i] == '('){
					back++;
				}
			}		

			return back;
		}else{
			return -1;
		}
	}

	/**
	 * True when matureEnd lies within one position of loopEnd (loopEnd 40 accepts 39..41); as a
	 * side effect it overwrites foldData.matureArm.
	 */
	public boolean has451aLoopOverlap5p(){
		if(matureEnd <= foldData.loopEnd +1 && matureEnd >= foldData.loopEnd -1){
			foldData.matureArm = "5p";
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Mirror of the 5p check: matureStart must lie within one position of loopStart, and the arm
	 * is then set to "3p".
	 */
	public boolean has451aLoopOverlap3p(){
		if(matureStart <= foldData.loopStart +1 && matureStart >= foldData.loopStart -1){
			foldData.matureArm = "3p";
			return true;		
		}else{
			return false;	
		}
	}

	public boolean hasHairpin(){
		return foldData.hairpin;
	}

	public void calcFeatures(){
		// Without an annotated mature, the reference read of cluster 0 becomes the mature and is
		// marked as unannotated.
		if(matureStart<0 || matureEnd<0){
			matureClusterIndex = 0;
			matureAnnotation = false;
			MapData mature = clusterList.get(0).readList.get(clusterList.get(0).referenceIndex);
			matureStart = mature.start;
			matureEnd = mature.end;
		}
		if(starStart<0 || starEnd<0){
			starAnnotation = false;
		}

		// The boolean result gates every later mature and theoretical-star step.
		matureIsOnStem = foldData.setMatureCoordinates(matureStart, matureEnd);
		String matureSeq = null;
		// matureSeq stays null when the range leaves the fold sequence.
		if(matureStart>0 && matureEnd<=foldData.sequence.length()){
			matureSeq = bedDataRegion.sequence.substring(matureStart-1, matureEnd);
		}
		if(matureIsOnStem){
			matureHasReads = foldData.setIndexMature( matureSeq );
		}

		if(matureIsOnStem){
			// calcStarCoordinates may return null, in which case every theoretical-star step below
			// is skipped.
			starCoordinates = foldData.calcStarCoordinates(matureStart, matureEnd);
			if(starCoordinates!=null){
				// Star coordinates below 1 or beyond the fold length are logged at level 3 and
				// dropped, so getSequence and substring are never given them.
				if (starCoordinates[0] <= 0) {
					IO.log(GVars.logFile,
							3,
							"The coordinates of the theoretical star sequence are out of range! (start < 1)"
									+ name, true);
					starCoordinates = null;
				} else if (starCoordinates[1] > foldData.sequence
						.length()) {
					IO.log(GVars.logFile,
							3,
							"The coordinates of the theoretical star sequence are out of range! (end > sequence length)"
									+ name, true);
					starCoordinates = null;
				}
			}
		}
		
		// The annotated star is looked up on its own, independent of the theoretical star.
		if(starStart>=0 && starEnd>=0){
			String starSeq = null;
			if(starStart>0 && starEnd<=foldData.sequence.length()){
				starSeq = bedDataRegion.sequence.substring(starStart-1, starEnd);
			}
			starHasReads = foldData.setIndexStar(starSeq);
		}

		if(starCoordinates!=null){
			// Strict match first; the lax cluster match is used only when no strict match exists.
			starClusterIndex=getClusterIndex(starCoordinates[0], starCoordinates[1]);
			if(starClusterIndex<0){
				starClusterIndex=getClusterIndexLax(starCoordinates[0], starCoordinates[1]);
			}
			String starSeq = null;
			if(starCoordinates[0]>0 && starCoordinates[1]<=foldData.sequence.length()){
				starSeq = bedDataRegion.sequence.substring(starCoordinates[0]-1, starCoordinates[1]);
			}
			//check if star seq has reads to be tested
			theoStarIsOnStem = true;
			foldData.stemloop = true;
			int ind = foldData.getIndex(starSeq); 
			// Computed here because getFeatureString reports the stored loopLength field rather
			// than calling getLoopLength again.
			loopLength = getLoopLength();
			if (ind>=0){
				theoStarHasReads = true;
				foldData.indexStar = ind;
			}
			// A lax hit counts only if that read's sequence occurs somewhere in the fold sequence;
			// otherwise indexStar keeps its previous value.
			if(!theoStarHasReads){
				ind = foldData.getIndexLax(starCoordinates[0], starCoordinates[1]);
				if (ind>=0){
					if (foldData.sequence.contains(foldData.readList.get(ind).read)){
						theoStarHasLaxReads = true;
						foldData.indexStar = ind;
					}
				}
			}
		}
	}


	/**
	 * Fewer than two clusters gives false; otherwise cluster 1's span is on the stem unless
	 * checkArm returns "NA".
	 */
	public boolean checkIfMinorClusterisOnStem(){
		if (clusterList.size() >= 2 ){
			String arm = foldData.checkArm(clusterList.get(1).getClusterStart(), clusterList.get(1).getClusterEnd());
			if(arm.equals("NA")){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	/**
	 * Because getMatureArm returns only "5p" or "3p", exactly one branch runs, and an "Undef" arm
	 * is named as 3p.
	 */
	public void setNames(String matureName, String starName){
		if(getMatureArm().equals("5p")){
			name5p = matureName;
			name3p = starName;
		}else if(getMatureArm().equals("3p")){
			name3p = matureName;
			name5p = starName;
		}
	}

	/**
	 * Gap between the inner ends of the two arms. Annotated star coordinates take precedence;
	 * otherwise starCoordinates must be non-null. Example: 5p mature 10..31 with star 50..71 gives
	 * 50 - 31 = 19.
	 */
	public int getLoopLength(){
		if(starStart>0 && starEnd>0){
			if(getMatureArm().equals("5p")){
				return starStart - matureEnd;
			}else{
				return matureStart - starEnd;
			}
		}else{
			if(getMatureArm().equals("5p")){
				return starCoordinates[0] - matureEnd;
			}else{
				return matureStart - starCoordinates[1];
			}
		}
	}

	/**
	 * Needs at least two clusters. Both cluster ends are excluded from the count: a 5p cluster 0
	 * ending at 31 and a cluster 1 starting at 50 give 18.
	 */
	public int getDistanceBetweenMainClusters(){
		if(getMatureArm().equals("5p")){
			return clusterList.get(1).getClusterStart() - clusterList.get(0).getClusterEnd() - 1;
		}else{
			return clusterList.get(0).getClusterStart() - clusterList.get(1).getClusterEnd() - 1;
		}
	}

	/**
	 * Six tab-separated columns followed by one semicolon-separated key=value list. Star and
	 * theoretical-star keys appear only when those coordinates exist. The mature range must lie
	 * inside the fold sequence, because getSequence is called on it without a check.
	 */
	public String getFeatureString() {
		StringBuffer sb = new StringBuffer();

		// name of region
		sb.append(bedDataRegion.name + "\t");
		// name of mature
		sb.append(getMatureName() + "\t");
		// readcount of mature
		sb.append(getMatureRC()+ "\t");
		
		sb.append(get5pFluctuation(0) + "\t");
		
		sb.append(getInClusterRatioSense() + "\t");
		
		sb.append(getPreLength() + "\t");
		
		// Feature string: matureAnnotation just checks whether the mature coords were annotated (true)

		sb.append("matureAnnotation=" + matureAnnotation + ";");
		sb.append("matureIsOnStem=" + matureIsOnStem + ";");
		sb.append("matureHasReads=" + matureHasReads + ";");
		sb.append("annotMatureIsTop=" + annotatedMatureIsTop() + ";");
		sb.append("matureStart=" + matureStart + ";");
		sb.append("matureEnd=" + matureEnd + ";");
		sb.append("matureSeq=" + getSequence(matureStart, matureEnd) + ";");
		sb.append("matureRC="+ getMatureRC() +  ";");
		sb.append("starRC="+ getStarRC() + ";");
		sb.append("starAnnotation=" + starAnnotation + ";");
		sb.append("loopLength=" + loopLength + ";");

		if(starStart>=0){
			sb.append("starStart=" + starStart + ";");
			sb.append("starEnd=" + starEnd + ";");
			sb.append("starSeq=" + getSequence(starStart, starEnd) + ";");
			sb.append("starHasReads=" + starHasReads + ";");
		}
		if(starCoordinates!=null){
			sb.append("theoStarStart=" + starCoordinates[0] + ";");
			sb.append("theoStarEnd=" + starCoordinates[1] + ";");
			sb.append("theoStarSeq=" + getSequence(starCoordinates[0], starCoordinates[1]) + ";");
			sb.append("theoStarHasReads="+ theoStarHasReads + ";");
		}
		sb.append("inClusterRatio=" + getInClusterRatioSense() + ";");
		sb.append("matureStar2ClusterRelation=" + checkMatureStart2ClusterRelation() + ";");
		sb.append("annotStarIsTheoStar=" + annotStarIsTheoStar() + ";");
		sb.append("matureArm=" + foldData.matureArm + ";");
		sb.append("preMiRlength=" + getPreLength() + ";");
		sb.append("star5pFluc=" + get5pFluctuation(1) + ";");
		sb.append("mature5pFluc=" + get5pFluctuation(0) + ";");
		sb.append("mfe=" + foldData.mfe + ";");
		sb.append("noCluster=" + clusterList.size() + ";");


		return sb.toString();
	}


	/**
	 * Unlike get5pFluctuation, this follows matureClusterIndex and logs a warning with -1 when
	 * that index is outside the list.
	 */
	public double getMature5pFluctuation(){
		if(matureClusterIndex>=0 && matureClusterIndex<clusterList.size()){
			return clusterList.get(matureClusterIndex).get5pFluctuation();
		}else{
			IO.warning("The cluster index of the cluster which represents the mature sequence is out of range: "+String.valueOf(matureClusterIndex));
			return -1;
		}
	}
	
	/**
	 * Returns -4 when the list has no cluster at this index; for example, index 1 with a single
	 * cluster gives -4.
	 */
	public double get5pFluctuation(int index){
		if ((clusterList.size()-1) < index){
			return -4;
		}else{
			return clusterList.get(index).get5pFluctuation();
		}
	}



	/**
	 * With "RNAcofold", the count comes from cluster 0's reference read; otherwise from
	 * foldData.readList at indexMature, and -1 when no mature read was found.
	 */
	public int getMatureRC(){
		if(this.detectionType.equals("RNAcofold")){
			return clusterList.get(0).readList.get(clusterList.get(0).referenceIndex).count;
		}
		if(foldData.indexMature>=0){
			return foldData.readList.get(foldData.indexMature).count;
		}
		return -1;
	}

	public int getStarRC(){
		// Needs a second cluster when the detection type is "RNAcofold".
		if(this.detectionType.equals("RNAcofold")){
			return clusterList.get(1).readList.get(clusterList.get(1).referenceIndex).count;
		}
		if(foldData.indexStar>=0){
			return foldData.readList.get(foldData.indexStar).count;		
		}
		return -1;
	}

	/**
	 * Picks mature or star by arm; an arm that is neither "5p" nor "3p" yields -1, unlike
	 * getMatureArm, which folds it into 3p.
	 */
	public  int get5pRC(){
		if(foldData.matureArm.equals("5p")){
			return getMatureRC();
		}else if(foldData.matureArm.equals("3p")){
			return getStarRC();
		}

		return -1;
	}

	public int get3pRC(){
		if(foldData.matureArm.equals("3p")){
			return getMatureRC();
		}else if(foldData.matureArm.equals("5p")){
			return getStarRC();
		}

		return -1;
	}

	/**
	 * Element 4 of the MapData.getTotalCount array, truncated to int; getInClusterRatioSense uses
	 * the same element.
	 */
	public int getMatureRCcluster(){
		double[] count = MapData.getTotalCount(clusterList.get(0).readList);
		return (int) count[4]; 
	}

	public int getStarRCcluster(){
		if(clusterList.size()>1){
			double[] count = MapData.getTotalCount(clusterList.get(1).readList);
			return (int) count[4]; 
		}
		return -1;
	}
	
	/**
	 * Element 5 of the same totals array, kept as a double.
	 */
	public double getMatureRCAdjcluster(){
		double[] count = MapData.getTotalCount(clusterList.get(0).readList);
		return count[5]; 
	}

	public double getStarRCAdjcluster(){
		if(clusterList.size()>1){
			double[] count = MapData.getTotalCount(clusterList.get(1).readList);
			return count[5]; 
		}
		return -1;	
		}

	public  int getRC5pCluster(){
		if(foldData.matureArm.equals("5p")){
			return getMatureRCcluster();
		}else if(foldData.matureArm.equals("3p")){
			return getStarRCcluster();
		}

		return -1;
	}
	
	public  double getRCAdj5pCluster(){
		if(foldData.matureArm.equals("5p")){
			return getMatureRCAdjcluster();
		}else if(foldData.matureArm.equals("3p")){
			return getStarRCAdjcluster();
		}

		return -1;
	}
	
	public  double getRCAdj3pCluster(){
		if(foldData.matureArm.equals("3p")){
			return getMatureRCAdjcluster();
		}else if(foldData.matureArm.equals("5p")){
			return getStarRCAdjcluster();
		}
		return -1;
	}

	public int getRC3pCluster(){
		if(foldData.matureArm.equals("3p")){
			return getMatureRCcluster();
		}else if(foldData.matureArm.equals("5p")){
			return getStarRCcluster();
		}

		return -1;
	}

	/**
	 * Element 3 of the totals array, truncated to int.
	 */
	public int getMatureURcluster(){
		double[] count = MapData.getTotalCount(clusterList.get(0).readList);
		return (int)count[3]; 
	}

	public int getStarURcluster(){
		if(clusterList.size()>1){
			double[] count = MapData.getTotalCount(clusterList.get(1).readList);
			return (int) count[3]; 
		}
		return -1;
	}

	public  int getUR5pCluster(){
		if(foldData.matureArm.equals("5p")){
			return getMatureURcluster();
		}else if(foldData.matureArm.equals("3p")){
			return getStarURcluster();
		}

		return -1;
	}

	public int getUR3pCluster(){
		if(foldData.matureArm.equals("3p")){
			return getMatureURcluster();
		}else if(foldData.matureArm.equals("5p")){
			return getStarURcluster();
		}

		return -1;
	}

	/**
	 * Any arm other than "5p", including "Undef", is reported as "3p".
	 */
	public String getMatureArm(){
		if(foldData.matureArm.equals("5p")){
			return "5p";
		}else{
			return "3p";
		}
	}
	
	public String getMatureName(){
		if(getMatureArm().equals("5p")){
			return name5p;
		}else if(getMatureArm().equals("3p")){
			return name3p;
		}else{
			return "NA";
		}
	}
	
	public String getStarArm(){
		if(foldData.matureArm.equals("5p")){
			return "3p";
		}else{
			return "5p";
		}
	}

	public double getInClusterRatioSense(){
		// A single cluster counts as fully in-cluster; an empty list gives 0.
		if (clusterList.size()==1){
			return 1;
		}else if (clusterList.size() >= 2){
			double[] count = MapData.getTotalCount(foldData.readList);
			// Zero-filled arrays so that a missing mature or star cluster adds nothing to the
			// numerator.
			double [] count1 = new double[9];
			if(matureClusterIndex>=0){
				count1 = MapData.getTotalCount(clusterList.get(matureClusterIndex).readList);
			}
			double [] count2 = new double[9];
			if(starClusterIndex>=0){
				count2 = MapData.getTotalCount(clusterList.get(starClusterIndex).readList);
			}
			int loopReads = 0;
			// Cluster 2's reads are subtracted as loop reads only when mature is cluster 0, star
			// is cluster 1, and cluster 2 lies strictly between them in either orientation.
			if(clusterList.size()>=3 && matureClusterIndex==0 && starClusterIndex==1){
				if(clusterList.get(2).getClusterStart()>clusterList.get(0).getClusterEnd() && clusterList.get(2).getClusterEnd()<clusterList.get(1).getClusterStart() ){
					loopReads= (int) MapData.getTotalCount(clusterList.get(2).readList)[4];
				}
				else if(clusterList.get(2).getClusterStart()>clusterList.get(1).getClusterEnd() && clusterList.get(2).getClusterEnd()<clusterList.get(0).getClusterStart()){
					loopReads= (int) MapData.getTotalCount(clusterList.get(2).readList)[4];
				}
			}

			// Mature and star cluster reads divided by all reads minus loop reads. For example,
			// (800 + 100) / (1000 - 50) ≈ 0.947. count1 and count2 stay all zeros when no mature or
			// star cluster was found.
			double back =  (count1[4]+count2[4])/(count[4]- loopReads);
			return back;
		}else{
			return 0;
		}
	}
	
	/**
	 * Share of element 4 that falls in cluster 0, measured against the same element over all fold
	 * reads.
	 */
	public double getInClusterRatioSense451(){
		if (clusterList.size()==1){
			return 1;
		}else if (clusterList.size() >= 2){
			double[] count = MapData.getTotalCount(foldData.readList);
			double [] count1 = MapData.getTotalCount(clusterList.get(0).readList);
			double back =  count1[4]/count[4];
			return back;
		}else{
			return 0;
		}
	}

	/**
	 * Ratio of element 7 to element 1 over all fold reads; a single cluster gives 0.
	 */
	public double getAsenseSenseRatio(){
		if (clusterList.size()==1){
			return 0;
		}else if (clusterList.size() >= 2){
			double[] count = MapData.getTotalCount(foldData.readList);
			double back =  count[7]/count[1];
			return back;
		}else{
			return 0;
		}
	}

	/**
	 * A lone cluster always passes; otherwise a theoretical star must exist, the mature must be
	 * cluster 0 and the star cluster 1.
	 */
	public boolean checkMatureStart2ClusterRelation(){
		if (clusterList.size()==1){
			return true;
		}else if (starCoordinates==null){
			return false;
		}else if (matureClusterIndex==0 && starClusterIndex==1){
			return true;
		}
		return false;
	}

	private boolean checkMatureStart2ClusterRelationAnnot() {
		if (clusterList.size()==1){
			return true;
		}else{
			int matIndex = RNAfoldData.getIndex(clusterList.get(0).readList, matureStart, matureEnd);
			int starIndex = RNAfoldData.getIndex(clusterList.get(1).readList, starStart, starEnd);
			if(matIndex>=0 && starIndex>=0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 1-based inclusive slice of the fold sequence: start 3, end 5 returns indices 2..4.
	 */
	private String getSequence(int start, int end) {
		return foldData.sequence.substring(start - 1, end);
	}

	public String getMatureSequence(){
		if (matureStart>=0){
			return foldData.sequence.substring(matureStart - 1, matureEnd);
		}
		return null;
	}

	public String getStarSequence(){
		if (starStart >= 0){
			return foldData.sequence.substring(starStart - 1, starEnd);
		}
		return null;
	}

	/**
	 * With "RNAcofold", the read of cluster 1's reference entry stands in for the computed star.
	 */
	public String getTheoStarSequence(){
		if(this.detectionType.equals("RNAcofold")){
			return clusterList.get(1).readList.get(clusterList.get(1).referenceIndex).read;
		}
		if(starCoordinates!=null){
			return foldData.sequence.substring(starCoordinates[0] - 1, starCoordinates[1]);
		}
		return null;
	}

	/**
	 * The star side uses the theoretical star, not the annotated one; an undefined arm returns
	 * null.
	 */
	public String get5pSequence(){
		if(foldData.matureArm.equals("5p")){
			return getMatureSequence();
		}else if(foldData.matureArm.equals("3p")){
			return getTheoStarSequence();
		}
		return null;
	}

	public String get3pSequence(){
		if(foldData.matureArm.equals("3p")){
			return getMatureSequence();
		}else if(foldData.matureArm.equals("5p")){
			return getTheoStarSequence();
		}

		return null;
	}

	/**
	 * Three-valued as a string. "NA" when the mature was not annotated, because it was then taken
	 * from this same read.
	 */
	private String annotatedMatureIsTop() {
		if(matureAnnotation){
			MapData mostExpressed = clusterList.get(0).readList.get(clusterList.get(0).referenceIndex);
			if (mostExpressed.start == matureStart && mostExpressed.end == matureEnd) {
				return "true";
			} else {
				return "false";
			}
		}
		return "NA";
	}

	/**
	 * Span from the outer end of one arm to the other, inclusive. A 5p mature at 10..31 with star
	 * 50..71 gives 71 - 10 + 1 = 62; -1 without a stem mature or star coordinates.
	 */
	private int getPreLength() {
		if(matureIsOnStem && starCoordinates!=null){
			int length = 0;
			if (foldData.matureArm.equals("5p")) {
				length = starCoordinates[1] - matureStart + 1;
			} else {
				length = matureEnd - starCoordinates[0] + 1;
			}
			return length;
		}else{
			return -1;
		}
	}

	/**
	 * "NA" without an annotated star, "NotCalc" without star coordinates, otherwise an exact
	 * coordinate comparison.
	 */
	private String annotStarIsTheoStar() {
		if(starStart<0){
			return "NA";
		}else if(starCoordinates==null){
			return "NotCalc";
		}else if(starStart==starCoordinates[0] && starEnd==starCoordinates[1]){
			return "true";
		}else{
			return "false";
		}
	}
	
	public String getDuplexType(){
		if (checkMatureStart2ClusterRelation()){
			return "duplex";
		}else{
			return "other";
		}
	}
	
	public boolean isHomolog(){
		if(this.famName==null){
			return false;
		}else{
			return true;
		}
	}
	
	public String getDuplexQual(){
		if(theoStarHasReads){
			return "exact";
		}else if(theoStarHasLaxReads){
			return "lax";
		}
		return "NA";
	}



	// ##############
	// ### classifier
	// ##############

	public int[] getNonMadotary(Map<String, Double> thresholds) {
		int back[] = new int[6];
		if(getMature5pFluctuation()>=thresholds.get("5pFluctDominant")){
			back[0] = 1;
		}
		if(getInClusterRatioSense()>=thresholds.get("inClusterRatio")){
			back[1] = 1;
		}
		if (getDominant2AllRatioMature()>=thresholds.get("dominant2AllRatio")){
			back[2] = 1;
		}
		if (getMatureBindings()>=thresholds.get("matureBinding")){
			back[3] = 1;
		}
		if (checkMatureStart2ClusterRelation()){
			back[4] = 1;
		}
		if (clusterList.size() <= 3){
			back[5] = 1;
		}
		return back;
	}


	public int[] isCanonicalMicroRNA(Map<String, Double> thresholds) {
		// Flags are computed before the gates, so their warnings are logged even for candidates
		// that are then rejected.
		int[] back = getNonMadotary(thresholds);
		
		if(!matureIsOnStem){
			return null;
		}
		// Either an exact or a lax read on the theoretical star is enough.
		if(!theoStarHasReads){
			if(!theoStarHasLaxReads){
				return null;
			}
		}
 
		if(!theoStarIsOnStem){
			return null;
		}
		// Recomputes the loop length rather than using the stored field.
		if(getLoopLength()<thresholds.get("minLoopLength")){
			return null;
		}

		return back;
	}


	/**
	 * -1 when no mature cluster was matched; otherwise delegates to that cluster.
	 */
	public double getDominant2AllRatioMature() {
		if(matureClusterIndex<0){
			return -1;
		}
		return clusterList.get(matureClusterIndex).getDominant2AllRatio();
	}

	/**
	 * Sorts the list in place by foldData.getRCsense, highest first; Collections.sort is stable,
	 * so ties keep their input order.
	 */
	public static void sortRCdesc(List<RNAfeaturesData> list){
		Comparator<RNAfeaturesData> comparator = new Comparator<RNAfeaturesData>() {
			@Override
			public int compare(RNAfeaturesData o1, RNAfeaturesData o2) {
				// Returning 1 when o1 is smaller places larger counts earlier.
				if(o1.foldData.getRCsense()<o2.foldData.getRCsense()){
					return 1;
				}else if(o1.foldData.getRCsense()>o2.foldData.getRCsense()){
					return -1;
				}
				return 0;
			}
		};
		Collections.sort(list,comparator);
	}

}
