/*
 * Exercises RNAfeaturesData on the one hairpin SEQ/STR, reading results through its getters and
 * feature string. The helpers cut reads from SEQ by 1-based inclusive coordinates, wrap each extra
 * read array in a Cluster and fold the reads onto SEQ. annotated() is the shared fixture: mature
 * 3..24, variant 4..24 and star 41..62 in two clusters, annotated and with features computed. Each
 * test then checks a feature string, classification flags, per-arm counts, a log line or a sort
 * order.
 */
package libs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The jobs: a 62-nt hairpin whose stem pairs 3..26 with 60..37, loop 27..36.
public class RNAfeaturesDataTest {
	static final String SEQ = "GAUGAGGUAGUAGGUUGUAUAGUUAGGCAUUCAAGACUAACUAUACAACCUACUACCUCAUC";
	static final String STR = "..((((((((((((((((((((((((..........))))))))))))))))))))))))..";
	static final MapData M = read(3, 24, 100);
	/**
	 * Holds positions 4..24; hits of 2 halve its adjusted count to 5, which is why the 5p
	 * cluster's adjusted count below is 100 + 5 = 105.
	 */
	static final MapData V = new MapData(SEQ.substring(3, 24), 4, 24, "+", 10, 2);
	static final MapData S = read(41, 62, 20);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MapData read(int start, int end, int count){
		// Subtracting 1 from start turns 1-based inclusive coordinates into substring's 0-based
		// half-open range: read(3, 24, n) takes the 22 nt at positions 3..24.
		return new MapData(SEQ.substring(start - 1, end), start, end, "+", count, 1);
	}

	/**
	 * The first array becomes the fold's read list; each further array becomes one Cluster, whose
	 * reference is its highest-count read.
	 */
	static RNAfeaturesData make(MapData[] reads, MapData[]... clusters){
		List<Cluster> clusterList = new ArrayList<Cluster>();
		for(MapData[] c: clusters){
			clusterList.add(new Cluster(Arrays.asList(c)));
		}
		RNAfoldData fold = new RNAfoldData(SEQ, STR, -35.2, new ArrayList<MapData>(Arrays.asList(reads)));
		return new RNAfeaturesData(fold, new BedDataRegion("cand", SEQ), clusterList);
	}

	static RNAfeaturesData annotated(){
		RNAfeaturesData f = make(new MapData[]{M, V, S}, new MapData[]{M, V}, new MapData[]{S});
		f.setAnnotation(3, 24, 41, 62);
		f.calcFeatures();
		return f;
	}

	static Map<String, Double> thresholds(double fluct, double inCluster, double dominant, double binding, double loop){
		Map<String, Double> t = new HashMap<String, Double>();
		t.put("5pFluctDominant", fluct);
		t.put("inClusterRatio", inCluster);
		t.put("dominant2AllRatio", dominant);
		t.put("matureBinding", binding);
		t.put("minLoopLength", loop);
		return t;
	}

	@Test
	public void annotatedCandidateFeatures(){
		// Mature 5' fluctuation: in the first cluster, 100 of the 110 counts start at 3, the
		// reference read's start.
		double fluct = 100.0 / 110;
		// Among the expected values, preMiRlength 60 spans 3..62, and loopLength 17 equals star
		// start 41 minus mature end 24.
		assertEquals("cand\tnull\t100\t" + fluct + "\t1.0\t60\tmatureAnnotation=true;matureIsOnStem=true;"
				+ "matureHasReads=true;annotMatureIsTop=true;matureStart=3;matureEnd=24;matureSeq=" + M.read
				+ ";matureRC=100;starRC=20;starAnnotation=true;loopLength=17;starStart=41;starEnd=62;starSeq=" + S.read
				+ ";starHasReads=true;theoStarStart=41;theoStarEnd=62;"
				+ "theoStarSeq=" + S.read + ";theoStarHasReads=true;inClusterRatio=1.0;matureStar2ClusterRelation=true;"
				+ "annotStarIsTheoStar=true;matureArm=5p;preMiRlength=60;star5pFluc=1.0;mature5pFluc=" + fluct
				+ ";mfe=-35.2;noCluster=2;", annotated().getFeatureString());
	}

	@Test
	public void unannotatedMatureFallsBackToCluster0On3p(){
		// With no annotation, the mature comes from cluster 0's reference read, here on the 3p
		// arm, so the theoretical star is mirrored onto 3..24.
		MapData mature = read(41, 62, 100);
		MapData star = read(3, 24, 20);
		RNAfeaturesData f = make(new MapData[]{star, mature}, new MapData[]{mature}, new MapData[]{star});
		f.setAnnotation(-1, -1, -1, -1);
		f.calcFeatures();
		String s = f.getFeatureString();
		assertTrue(s, s.contains("matureAnnotation=false;matureIsOnStem=true;matureHasReads=true;annotMatureIsTop=NA;matureStart=41;matureEnd=62;"));
		assertTrue(s, s.contains("loopLength=17;theoStarStart=3;theoStarEnd=24;"));
		assertTrue(s, s.contains("matureArm=3p;preMiRlength=60;"));
		assertEquals(100, f.get3pRC());
		assertEquals(20, f.get5pRC());
	}

	@Test
	public void outOfRangeTheoreticalStarIsLoggedAndDropped() throws Exception {
		File log = tmp.newFile("log.txt");
		// Redirects the log into the temporary folder so the message written during calcFeatures
		// can be read back below.
		GVars.logFile = log.getPath();
		// Mature at the very 5' end: getPartner(20) = 43, and unpaired position 1 takes the pair
		// 3-60 as 60 + 2 = 62, plus 2 gives 64, past the 62-nt sequence.
		MapData mature = read(1, 22, 50);
		RNAfeaturesData f = make(new MapData[]{mature}, new MapData[]{mature});
		f.setAnnotation(1, 22, -1, -1);
		f.calcFeatures();
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("out of range! (end > sequence length)"));
		assertFalse(f.getFeatureString().contains("theoStar"));
		assertNull(f.getTheoStarSequence());
	}

	@Test
	public void canonicalClassificationFlags(){
		RNAfeaturesData f = annotated();
		assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1}, f.isCanonicalMicroRNA(thresholds(0.8, 0.8, 0.5, 16, 5)));
		// 5p fluctuation and dominant ratio 100/110, 22 paired positions in the mature
		assertArrayEquals(new int[]{0, 1, 0, 0, 1, 1}, f.getNonMadotary(thresholds(0.95, 0.8, 0.95, 23, 5)));
	}

	@Test
	public void notCanonical(){
		Map<String, Double> t = thresholds(0, 0, 0, 0, 5);
		// A minimum loop length of 18 exceeds this candidate's loop length of 17.
		assertNull("loop 17 is short", annotated().isCanonicalMicroRNA(thresholds(0, 0, 0, 0, 18)));
		RNAfeaturesData noStar = make(new MapData[]{M, V}, new MapData[]{M, V});
		noStar.setAnnotation(3, 24, -1, -1);
		noStar.calcFeatures();
		assertNull("star without reads", noStar.isCanonicalMicroRNA(t));
		// Covers 25..46 and so spans the terminal loop 27..36, lying on neither arm.
		MapData onLoop = read(25, 46, 50);
		RNAfeaturesData offStem = make(new MapData[]{onLoop}, new MapData[]{onLoop});
		offStem.setAnnotation(-1, -1, -1, -1);
		offStem.calcFeatures();
		assertNull("mature off the stem", offStem.isCanonicalMicroRNA(t));
		assertTrue(offStem.getFeatureString().contains("matureIsOnStem=false;"));
	}

	@Test
	public void mir451Path(){
		// Ends at 36, the last unpaired loop position, so only positions 15..26 are paired, giving
		// the binding count of 12.
		MapData mature = read(15, 36, 80);
		RNAfeaturesData f = make(new MapData[]{mature, S}, new MapData[]{mature}, new MapData[]{S});
		f.calcFeat451();
		assertEquals("5p", f.foldData.matureArm);
		assertTrue(f.matureHasReads);
		assertEquals(12, f.getMatureBindings());
		// 0.8 equals 80 / (80 + 20), the mature's count over all sense counts.
		assertEquals(0.8, f.getInClusterRatioSense451(), 1e-9);
		assertTrue(f.hasHairpin());
		assertFalse(f.has451aLoopOverlap3p());
		assertTrue("ends at the loop end 36", f.has451aLoopOverlap5p());
	}

	@Test
	public void perArmFigures(){
		RNAfeaturesData f = annotated();
		assertEquals(100, f.get5pRC());
		assertEquals(20, f.get3pRC());
		// 110 sums the mature and variant counts; the adjusted 105 below counts the variant as 10
		// / 2.
		assertEquals(110, f.getRC5pCluster());
		assertEquals(20, f.getRC3pCluster());
		assertEquals(2, f.getUR5pCluster());
		assertEquals(1, f.getUR3pCluster());
		assertEquals(105.0, f.getRCAdj5pCluster(), 1e-9);
		assertEquals(20.0, f.getRCAdj3pCluster(), 1e-9);
		assertEquals(M.read, f.get5pSequence());
		assertEquals(S.read, f.get3pSequence());
		f.setNames("mir-5p", "mir-3p");
		assertEquals("mir-5p", f.getMatureName());
		assertEquals("3p", f.getStarArm());
	}

	@Test
	public void cofoldModeReadsTheClusters(){
		RNAfeaturesData f = make(new MapData[]{M, V, S}, new MapData[]{M, V}, new MapData[]{S});
		f.setDetectionType("RNAcofold");
		assertEquals(100, f.getMatureRC());
		assertEquals(20, f.getStarRC());
		assertEquals(S.read, f.getTheoStarSequence());
	}

	@Test
	public void clusterRelations(){
		MapData loop = read(28, 35, 10);
		MapData antisense = new MapData("GAUGAG", 1, 6, "-", 30, 1);
		RNAfeaturesData f = make(new MapData[]{M, V, S, loop, antisense}, new MapData[]{M, V}, new MapData[]{S}, new MapData[]{loop});
		f.setAnnotation(3, 24, -1, -1);
		f.calcFeatures();
		// 16 positions, 25..40, lie between the first cluster's end 24 and the second's start 41.
		assertEquals(16, f.getDistanceBetweenMainClusters());
		assertTrue(f.checkIfMinorClusterisOnStem());
		assertEquals("duplex", f.getDuplexType());
		assertEquals("exact", f.getDuplexQual());
		assertEquals("loop reads left out", 1.0, f.getInClusterRatioSense(), 1e-9);
		// 30 antisense counts over all 170 counts: 100 + 10 + 20 + 10 sense plus 30.
		assertEquals(30.0 / 170, f.getAsenseSenseRatio(), 1e-9);
		assertEquals(100.0 / 110, f.getMature5pFluctuation(), 1e-9);
		assertEquals(-4, f.get5pFluctuation(3), 0);
		assertFalse(f.isHomolog());

		// Starts at 42, one off the theoretical star 41..62, so only a lookup allowing 2 positions
		// either side finds it.
		MapData shortStar = read(42, 62, 20);
		RNAfeaturesData lax = make(new MapData[]{M, shortStar}, new MapData[]{M}, new MapData[]{shortStar});
		lax.setAnnotation(3, 24, -1, -1);
		lax.calcFeatures();
		assertEquals("lax", lax.getDuplexQual());
		assertEquals("duplex", lax.getDuplexType());

		RNAfeaturesData noCluster = make(new MapData[]{M, S}, new MapData[]{M}, new MapData[]{S});
		// The annotated mature 5..24 matches no read's start, and the test expects -1 for the
		// cluster-based ratios.
		noCluster.setAnnotation(5, 24, -1, -1);
		noCluster.calcFeatures();
		assertEquals(-1, noCluster.getMature5pFluctuation(), 0);
		assertEquals(-1, noCluster.getDominant2AllRatioMature(), 0);
		assertTrue(noCluster.getFeatureString().contains("inClusterRatio=" + 20.0 / 120 + ";"));
		assertArrayEquals(new int[]{0, 0, 0, 1, 0, 1}, noCluster.isCanonicalMicroRNA(thresholds(0, 0.5, 0, 16, 5)));
	}

	@Test
	public void sortBySenseReadCount(){
		RNAfeaturesData a = make(new MapData[]{read(3, 24, 50)});
		RNAfeaturesData b = make(new MapData[]{read(3, 24, 130)});
		RNAfeaturesData c = make(new MapData[]{read(3, 24, 50), new MapData("GAUGAG", 1, 6, "-", 500, 1)});
		List<RNAfeaturesData> list = new ArrayList<RNAfeaturesData>(Arrays.asList(a, b, c));
		// b's 130 sense counts lead; c ties a at 50 sense counts and stays after it despite its
		// 500 antisense counts.
		RNAfeaturesData.sortRCdesc(list);
		assertEquals(Arrays.asList(b, a, c), list);
	}
}
