/*
 * Builds one folded 62-nt candidate with three sense reads in two clusters, derives its features
 * and classifies it. The fold and the region share one sequence, and the reads give 1-based
 * inclusive coordinates on it. The feature object is annotated with the mature only, and
 * calcFeatures runs before the feature string is printed, the order the tests also follow before
 * reading results. Classification takes five named thresholds and prints the flag array, or a note
 * when it returns null.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libs.BedDataRegion;
import libs.Cluster;
import libs.MapData;
import libs.RNAfeaturesData;
import libs.RNAfoldData;

// Features and classification of one candidate hairpin. Run from the project's root:
// mvn -B -q package -DskipTests && java -cp target/classes examples/FeaturesExample.java
public class FeaturesExample {
	public static void main(String[] args) {
		String sequence = "GAUGAGGUAGUAGGUUGUAUAGUUAGGCAUUCAAGACUAACUAUACAACCUACUACCUCAUC";
		String structure = "..((((((((((((((((((((((((..........)))))))))))))))))))))))).."; // from RNAfold
		MapData mature = new MapData("UGAGGUAGUAGGUUGUAUAGUU", 3, 24, "+", 100, 1);
		// Starts one position after the mature, so the first cluster's reads do not all share one
		// 5' start: 100 of its 110 counts do.
		MapData matureVariant = new MapData("GAGGUAGUAGGUUGUAUAGUU", 4, 24, "+", 10, 1);
		MapData star = new MapData("CUAUACAACCUACUACCUCAUC", 41, 62, "+", 20, 1);
		List<MapData> reads = new ArrayList<MapData>(Arrays.asList(mature, matureVariant, star));
		List<Cluster> clusters = new ArrayList<Cluster>();
		clusters.add(new Cluster(Arrays.asList(mature, matureVariant)));
		clusters.add(new Cluster(Arrays.asList(star)));

		RNAfoldData fold = new RNAfoldData(sequence, structure, -35.2, reads);
		RNAfeaturesData features = new RNAfeaturesData(fold, new BedDataRegion("candidate1", sequence), clusters);
		features.setAnnotation(3, 24, -1, -1);
		features.calcFeatures();
		System.out.println(features.getFeatureString());

		Map<String, Double> thresholds = new HashMap<String, Double>();
		thresholds.put("5pFluctDominant", 0.8);
		thresholds.put("inClusterRatio", 0.8);
		thresholds.put("dominant2AllRatio", 0.5);
		thresholds.put("matureBinding", 16.0);
		thresholds.put("minLoopLength", 5.0);
		int[] flags = features.isCanonicalMicroRNA(thresholds);
		System.out.println("canonical microRNA flags: " + (flags == null ? "null (not canonical)" : Arrays.toString(flags)));
	}
}
