package com.daldavel.landlords2;

import java.util.ArrayList;
import java.util.List;

/**
 * 手牌分析: splits a hand into valid groups, the rocket and the bombs first, then the straights,
 * the trios (in planes where they run) with their wings, the pairs and the singles.
 */
public class AnalyzePoke {
	private static AnalyzePoke instance;

	public static AnalyzePoke getInstance() {
		if (instance == null) {
			synchronized (AnalyzePoke.class) {
				if (instance == null)
					instance = new AnalyzePoke();
			}
		}
		return instance;
	}

	/** True when every card of the hand went into a valid group. */
	public boolean testAnalyze(int[] pokes) {
		int total = 0;
		for (int[] group : split(pokes)) {
			if (Poke.getPokeType(group) == 12)
				return false;
			total += group.length;
		}
		return total == pokes.length;
	}

	List<int[]> split(int[] pokes) {
		// The ids of each value 3..17 that are not yet in a group. Ids outside 0..53 join none.
		List<List<Integer>> left = new ArrayList<List<Integer>>();
		for (int v = 0; v <= 17; v++) {
			left.add(new ArrayList<Integer>());
		}
		for (int i = 0; i < pokes.length; i++) {
			if (pokes[i] >= 0 && pokes[i] <= 53)
				left.get(Poke.getPokeValue(pokes[i])).add(pokes[i]);
		}
		List<int[]> groups = new ArrayList<int[]>();
		if (left.get(16).size() == 1 && left.get(17).size() == 1) {
			List<Integer> rocket = new ArrayList<Integer>();
			take(left, rocket, 16, 1);
			take(left, rocket, 17, 1);
			groups.add(Poke.toArray(rocket));
		}
		for (int v = 3; v <= 15; v++) {
			if (left.get(v).size() == 4)
				groups.add(Poke.toArray(take(left, new ArrayList<Integer>(), v, 4)));
		}
		// Straights of five or more from the values that hold no trio, the lowest first.
		for (int v = 3; v <= 10;) {
			int end = v;
			while (end <= 14 && left.get(end).size() > 0 && left.get(end).size() < 3)
				end++;
			if (end - v < 5) {
				v++;
				continue;
			}
			List<Integer> straight = new ArrayList<Integer>();
			for (int s = v; s < end; s++) {
				take(left, straight, s, 1);
			}
			groups.add(Poke.toArray(straight));
		}
		// Trios, each run of them up to the A one plane; then the wings that they take.
		List<List<Integer>> trioRuns = new ArrayList<List<Integer>>();
		for (int v = 3; v <= 15; v++) {
			if (left.get(v).size() != 3)
				continue;
			List<Integer> run = new ArrayList<Integer>();
			take(left, run, v, 3);
			while (v < 14 && left.get(v + 1).size() == 3)
				take(left, run, ++v, 3);
			trioRuns.add(run);
		}
		for (List<Integer> run : trioRuns) {
			int k = run.size() / 3;
			int size = count(left, 1) >= k ? 1 : count(left, 2) >= k ? 2 : 0;
			for (int v = 3; v <= 17 && size > 0 && k > 0; v++) {
				if (left.get(v).size() == size) {
					take(left, run, v, size);
					k--;
				}
			}
			groups.add(Poke.toArray(run));
		}
		for (int size = 2; size >= 1; size--) {
			for (int v = 3; v <= 17; v++) {
				if (left.get(v).size() == size)
					groups.add(Poke.toArray(take(left, new ArrayList<Integer>(), v, size)));
			}
		}
		return groups;
	}

	/** How many values have exactly size cards left. */
	private int count(List<List<Integer>> left, int size) {
		int n = 0;
		for (List<Integer> ids : left) {
			if (ids.size() == size)
				n++;
		}
		return n;
	}

	/** Moves count ids of the value from left to group, and returns the group. */
	private List<Integer> take(List<List<Integer>> left, List<Integer> group, int value, int count) {
		for (int i = 0; i < count; i++) {
			group.add(left.get(value).remove(0));
		}
		return group;
	}
}
