package com.daldavel.landlords2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 牌型规则与出牌选择
 * Card ids 0..51 have the value id/4+3 (3..15, 11 J, 12 Q, 13 K, 14 A, 15 the two) and the suit
 * id%4; 52 is the small joker (16) and 53 the big one (17).
 * Group types: 1 single, 2 pair, 3 trio, 4 trio with one, 5 straight, 6 straight of pairs,
 * 7 straight of trios, 8 plane, 9 four with two, 10 bomb, 11 rocket, 12 no valid group,
 * 13 trio with a pair, 14 four with two pairs.
 */
public class Poke {
	private static Random _rand = new Random();

	public static int getPokeValue(int id) {
		if (id == 52)
			return 16;
		if (id == 53)
			return 17;
		return id / 4 + 3;
	}

	/** 排序: by value, highest first, as the hand is shown. */
	public static void sort(int[] pokes) {
		for (int i = 1; i < pokes.length; i++) {
			int id = pokes[i];
			int j = i - 1;
			while (j >= 0 && (getPokeValue(pokes[j]) < getPokeValue(id)
					|| (getPokeValue(pokes[j]) == getPokeValue(id) && pokes[j] < id))) {
				pokes[j + 1] = pokes[j];
				j--;
			}
			pokes[j + 1] = id;
		}
	}

	/** 洗牌 */
	public static void shuffle(int[] pokes) {
		for (int i = pokes.length - 1; i > 0; i--) {
			int j = _rand.nextInt(i + 1);
			int t = pokes[i];
			pokes[i] = pokes[j];
			pokes[j] = t;
		}
	}

	public static boolean inRect(int x, int y, int left, int top, int width, int height) {
		return x >= left && x <= left + width && y >= top && y <= top + height;
	}

	/** How many cards of each value (index 3..17) the group holds. */
	private static int[] counts(int[] pokes) {
		int[] c = new int[18];
		for (int i = 0; i < pokes.length; i++) {
			c[getPokeValue(pokes[i])]++;
		}
		return c;
	}

	/**
	 * The highest value ending k consecutive values up to the A, each with at least min cards, or
	 * -1.
	 */
	private static int runTop(int[] c, int k, int min) {
		for (int top = 14; top - k + 1 >= 3; top--) {
			int i = 0;
			while (i < k && c[top - i] >= min)
				i++;
			if (i == k)
				return top;
		}
		return -1;
	}

	/**
	 * A plane of n cards is k trios in a row (k >= 2) with k singles (n = 4k) or with k pairs
	 * (n = 5k). Returns the top trio's value, or -1 when the cards are no plane.
	 */
	private static int planeTop(int[] c, int n) {
		if (n % 4 == 0 && n >= 8) {
			int top = runTop(c, n / 4, 3);
			if (top > 0)
				return top;
		}
		if (n % 5 == 0 && n >= 10) {
			int k = n / 5;
			int top = runTop(c, k, 3);
			if (top < 0)
				return -1;
			for (int v = 3; v <= 17; v++) {
				boolean inRun = v <= top && v > top - k;
				if (inRun ? c[v] != 3 : c[v] != 0 && c[v] != 2)
					return -1;
			}
			return top;
		}
		return -1;
	}

	public static int getPokeType(int[] pokes) {
		int n = pokes.length;
		int[] c = counts(pokes);
		int[] byCount = new int[5]; // how many values have 1, 2, 3 or 4 cards
		int kinds = 0, min = 18, max = 0;
		for (int v = 3; v <= 17; v++) {
			if (c[v] > 0) {
				kinds++;
				byCount[c[v]]++;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (n == 0)
			return 12;
		if (n == 1)
			return 1;
		if (n == 2 && c[16] == 1 && c[17] == 1)
			return 11;
		if (kinds == 1)
			return n == 2 ? 2 : n == 3 ? 3 : 10;
		if (n == 4 && byCount[3] == 1)
			return 4;
		if (n == 5 && byCount[3] == 1 && byCount[2] == 1)
			return 13;
		// Twos and jokers join no straight.
		boolean inRow = max <= 14 && max - min + 1 == kinds;
		if (inRow && n >= 5 && byCount[1] == kinds)
			return 5;
		if (inRow && kinds >= 3 && byCount[2] == kinds)
			return 6;
		if (inRow && kinds >= 2 && byCount[3] == kinds)
			return 7;
		if (n == 6 && byCount[4] == 1)
			return 9;
		if (n == 8 && byCount[4] == 1 && byCount[2] == 2)
			return 14;
		if (planeTop(c, n) > 0)
			return 8;
		return 12;
	}

	/**
	 * The rank that decides a comparison: the value of the largest set (the single, the pair, the
	 * trio or the four), the highest value of a straight, the top trio of a plane.
	 */
	public static int getPokeTypeValue(int[] pokes, int type) {
		int[] c = counts(pokes);
		switch (type) {
		case 8:
			return planeTop(c, pokes.length);
		case 11:
			return 17;
		case 12:
			return 0;
		}
		int best = 0;
		for (int v = 3; v <= 17; v++) {
			if (c[v] > 0 && c[v] >= c[best])
				best = v;
		}
		return best;
	}

	/** a beats b: the rocket beats all, a bomb any other group, else the same type and size higher. */
	public static boolean compare(Card a, Card b) {
		if (a.pokeType == 12)
			return false;
		if (a.pokeType == 11)
			return true;
		if (b.pokeType == 11)
			return false;
		if (a.pokeType == 10 && b.pokeType != 10)
			return true;
		return a.pokeType == b.pokeType && a.pokes.length == b.pokes.length && a.value > b.value;
	}

	/**
	 * 主动出牌: the whole hand when it is one group, else the lowest of the hand's groups, bombs and
	 * the rocket last.
	 */
	public static int[] outCardByItsself(int[] pokes, Person last, Person next) {
		if (getPokeType(pokes) != 12)
			return pokes.clone();
		int[] best = null;
		int bestRank = 0;
		for (int[] group : AnalyzePoke.getInstance().split(pokes)) {
			int type = getPokeType(group);
			int rank = getPokeTypeValue(group, type) + (type == 10 || type == 11 ? 100 : 0);
			if (best == null || rank < bestRank || (rank == bestRank && group.length > best.length)) {
				best = group;
				bestRank = rank;
			}
		}
		return best;
	}

	/**
	 * 跟牌: the smallest group that beats card, or null to pass. A farmer lets its partner's play
	 * stand; last and next are the players before and after this one.
	 */
	public static int[] findTheRightCard(Card card, int[] pokes, Person last, Person next) {
		int self = 3 - last.getPlayerId() - next.getPlayerId();
		if (self != GameView.boss && card.personID != GameView.boss)
			return null;
		return findBigThanCardSimple2(card, pokes, 100);
	}

	/**
	 * 提示: the smallest group of pokes that beats card and whose rank is at most maxValue, a bomb
	 * or the rocket only when no group of card's type does; null when none does.
	 */
	public static int[] findBigThanCardSimple2(Card card, int[] pokes, int maxValue) {
		int[] c = counts(pokes);
		for (int v = card.value + 1; v <= Math.min(maxValue, 17); v++) {
			int[] group = build(card, v, pokes, c);
			if (group != null && compare(new Card(group, card.personID), card))
				return group;
		}
		if (card.pokeType != 10 && card.pokeType != 11) {
			for (int v = 3; v <= Math.min(maxValue, 15); v++) {
				if (c[v] == 4)
					return toArray(take(pokes, new ArrayList<Integer>(), v, 4));
			}
		}
		if (card.pokeType != 11 && maxValue >= 17 && c[16] == 1 && c[17] == 1)
			return new int[] { 52, 53 };
		return null;
	}

	/** A group of card's type and size whose rank is top, from pokes, or null. */
	private static int[] build(Card card, int top, int[] pokes, int[] c) {
		int n = card.pokes.length;
		List<Integer> out = new ArrayList<Integer>();
		switch (card.pokeType) {
		case 1:
		case 2:
		case 3:
		case 10:
			return c[top] >= n ? toArray(take(pokes, out, top, n)) : null;
		case 4:
		case 13:
		case 9:
		case 14: {
			int set = card.pokeType == 4 || card.pokeType == 13 ? 3 : 4;
			int wings = card.pokeType == 9 || card.pokeType == 14 ? 2 : 1;
			int wingSize = (n - set) / wings;
			if (c[top] < set)
				return null;
			take(pokes, out, top, set);
			return addWings(pokes, c, out, top, 1, wings, wingSize);
		}
		case 5:
		case 6:
		case 7: {
			int size = card.pokeType - 4;
			return addRun(pokes, c, out, top, n / size, size);
		}
		case 8: {
			int k = n % 4 == 0 && runTop(counts(card.pokes), n / 4, 3) > 0 ? n / 4 : n / 5;
			if (addRun(pokes, c, out, top, k, 3) == null)
				return null;
			return addWings(pokes, c, out, top, k, k, (n - 3 * k) / k);
		}
		}
		return null;
	}

	/** Adds size cards of each of the k values ending at top (at most the A), or returns null. */
	private static int[] addRun(int[] pokes, int[] c, List<Integer> out, int top, int k, int size) {
		if (top > 14 || top - k + 1 < 3)
			return null;
		for (int v = top - k + 1; v <= top; v++) {
			if (c[v] < size)
				return null;
		}
		for (int v = top - k + 1; v <= top; v++) {
			take(pokes, out, v, size);
		}
		return toArray(out);
	}

	/**
	 * Adds count wings of size cards, each of another value than the run of k values ending at
	 * top: the lowest values first, those that break no larger set before the others.
	 */
	private static int[] addWings(int[] pokes, int[] c, List<Integer> out, int top, int k,
			int count, int size) {
		for (int pass = 0; pass < 2 && count > 0; pass++) {
			for (int v = 3; v <= 17 && count > 0; v++) {
				boolean inRun = v <= top && v > top - k;
				if (!inRun && (pass == 0 ? c[v] == size : c[v] > size)) {
					take(pokes, out, v, size);
					count--;
				}
			}
		}
		return count == 0 ? toArray(out) : null;
	}

	/** Adds count cards of the value from pokes to out, and returns out. */
	private static List<Integer> take(int[] pokes, List<Integer> out, int value, int count) {
		for (int i = 0; i < pokes.length && count > 0; i++) {
			if (getPokeValue(pokes[i]) == value) {
				out.add(pokes[i]);
				count--;
			}
		}
		return out;
	}

	static int[] toArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}
}
