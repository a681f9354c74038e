/*
 * Checks the rules the feature code builds on: the terminal loop and arm of a dot-bracket fold,
 * the theoretical star, exact and lax read lookup, the nine-slot count layout and a cluster's
 * reference read.
 */
package libs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// The rules the jobs rest on: fold, read lookup, counts and clusters.
public class RulesTest {

	static RNAfoldData fold(String structure){
		// replaceAll treats the dot as a regex matching any character, so the sequence is all A
		// with the structure's length.
		return new RNAfoldData(structure.replaceAll(".", "A"), structure, 0, new ArrayList<MapData>());
	}

	@Test
	public void terminalLoopAndHairpin(){
		// The first ')' sits at 9, so loopEnd is 8; the last '(' before it is at 5, so loopStart
		// is 6, and 5..6 touches the loop.
		RNAfoldData bulge = fold("((.((...))))");
		assertEquals(6, bulge.loopStart);
		assertEquals(8, bulge.loopEnd);
		assertTrue(bulge.hairpin);
		assertEquals("NA", bulge.checkArm(5, 6));
		// A '(' after the first ')' means no single hairpin; the loop taken is the first one,
		// 3..4.
		RNAfoldData two = fold("((..))((..))");
		assertEquals(3, two.loopStart);
		assertEquals(4, two.loopEnd);
		assertFalse(two.hairpin);
		assertEquals("5p", two.checkArm(1, 2));
		assertEquals("3p", two.checkArm(5, 12));
	}

	@Test
	public void theoreticalStarFromUnpairedEnds(){
		RNAfoldData f = fold(RNAfeaturesDataTest.STR);
		// end - 2 = 28 lies in the loop: nearest pair 26-37 gives 37 + (26 - 28) = 35
		assertArrayEquals(new int[]{35, 57}, f.calcStarCoordinates(8, 30));
		// getPartner(60) = 3 and getPartner(41) = 22, plus 2 gives 24.
		assertArrayEquals(new int[]{3, 24}, f.calcStarCoordinates(41, 62));
		assertNull(fold("......").calcStarCoordinates(1, 3));
	}

	@Test
	public void exactAndLaxReadLookup(){
		List<MapData> list = Arrays.asList(new MapData("AAAA", 5, 8, "+", 1, 1), new MapData("CCCC", 10, 31, "+", 1, 1));
		assertEquals(1, RNAfoldData.getIndex(list, 10, 31));
		assertEquals(-1, RNAfoldData.getIndex(list, 11, 31));
		// Start 12 and end 29 each differ by 2 from 10..31, within the lax limit; start 13 below
		// differs by 3.
		assertEquals(1, RNAfoldData.getIndexLax(list, 12, 29));
		assertEquals(-1, RNAfoldData.getIndexLax(list, 13, 31));
		RNAfoldData f = new RNAfoldData("AAAACCCC", "........", 0, list);
		assertEquals(1, f.getIndex("CCCC"));
		assertEquals(-1, f.getIndex("CCC"));
	}

	@Test
	public void totalCountLayout(){
		List<MapData> list = Arrays.asList(new MapData("A", 1, 1, "+", 10, 1), new MapData("C", 2, 2, "+", 6, 3),
				new MapData("G", 3, 3, "-", 4, 2));
		// Adjusted counts are 10 / 1 + 6 / 3 + 4 / 2 = 14; the sense slots hold the two '+' reads,
		// the antisense slots the one '-' read.
		assertArrayEquals(new double[]{3, 20, 14, 2, 16, 12, 1, 4, 2}, MapData.getTotalCount(list), 1e-9);
	}

	@Test
	public void clusterReferenceAndFluctuation(){
		Cluster c = new Cluster(Arrays.asList(new MapData("A", 10, 30, "+", 5, 1), new MapData("C", 12, 32, "+", 9, 1),
				new MapData("G", 12, 31, "+", 9, 1), new MapData("U", 11, 30, "+", 2, 1)));
		assertEquals("first of the tie", 1, c.referenceIndex);
		assertEquals(10, c.getClusterStart());
		assertEquals(32, c.getClusterEnd());
		// Reference start 12 is shared by the two 9-count reads: 18 of 25.
		assertEquals(18.0 / 25, c.get5pFluctuation(), 1e-9);
		assertEquals(9.0 / 25, c.getDominant2AllRatio(), 1e-9);
	}
}
