/*
 * Checks the card rules and the robots' choices through Card and Person as the game uses them:
 * group types and ranks, comparisons, the hint against a given play, following or passing between
 * partners, and leads from shuffled hands. Hands are built from card values through Table.cards,
 * and table wires three seats together with a chosen landlord before any robot plays.
 */
package com.daldavel.landlords2;

import static com.daldavel.landlords2.Table.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The card rules and the robots, through Card and Person as the game uses them. */
@RunWith(RobolectricTestRunner.class)
public class PokeTest {
	private Context context;

	@Before
	public void menu() {
		context = Robolectric.buildActivity(DDZ.class).setup().get(); // sets the screen size
	}

	/**
	 * A group from values, played by seat 1.
	 */
	private static Card card(int... values) {
		return new Card(cards(values), 1);
	}

	/** Seats 0, 1, 2 with the hands, in the game's order; the landlord is boss. */
	private Person[] table(int boss, int[]... hands) {
		// The landlord is a static that the robots read, so it is set before the seats are built.
		GameView.boss = boss;
		Person[] p = new Person[3];
		for (int i = 0; i < 3; i++) {
			Poke.sort(hands[i]);
			p[i] = new Person(hands[i], i, null, context);
		}
		// Each seat is given the other two in the same rotation.
		p[0].setPosition(p[1], p[2]);
		p[1].setPosition(p[2], p[0]);
		p[2].setPosition(p[0], p[1]);
		return p;
	}

	/** What seat 0's hint selects against card, played. */
	private Card hint(Card card, int... hand) {
		Person me = table(0, cards(hand), new int[0], new int[0])[0];
		// With no hint the result is null; otherwise the selected cards are played and returned.
		if (!me.onTishi(card))
			return null;
		Card played = me.chupai(card);
		assertNotNull(played);
		return played;
	}

	@Test
	public void recognisesEveryGroupAndRefusesOthers() {
		// The expected types follow Poke's numbering. For 3,3,3,4,4,4,9,17 the eight cards split
		// as two trios in a row with two singles, so it is a plane ranked 4; 14,14,14,15,15,15 is
		// no plane because a run of trios cannot reach the 2s.
		int[][] groups = { // type, rank, then the values
				{ 1, 16, 16 }, { 2, 15, 15, 15 }, { 3, 9, 9, 9, 9 }, { 4, 6, 6, 3, 6, 6 },
				{ 13, 12, 12, 4, 12, 4, 12 }, { 5, 7, 3, 4, 5, 6, 7 }, { 5, 14, 10, 11, 12, 13, 14 },
				{ 6, 5, 3, 3, 4, 4, 5, 5 }, { 7, 9, 8, 8, 8, 9, 9, 9 }, { 8, 4, 3, 3, 3, 4, 4, 4, 9, 17 },
				{ 8, 11, 10, 10, 10, 11, 11, 11, 5, 5, 6, 6 }, { 9, 8, 8, 8, 8, 8, 3, 5 },
				{ 14, 8, 8, 8, 8, 8, 3, 3, 5, 5 }, { 10, 15, 15, 15, 15, 15 }, { 11, 17, 16, 17 },
				{ 12, 0, 3, 4 }, { 12, 0, 16, 17, 3 }, { 12, 0, 11, 12, 13, 14, 15 },
				{ 12, 0, 3, 4, 5, 6 }, { 12, 0, 3, 3, 4, 4 }, { 12, 0, 5, 5, 5, 3, 4 },
				{ 12, 0, 3, 3, 3, 4, 4, 4, 5, 6, 6 }, { 12, 0, 14, 14, 14, 15, 15, 15 } };
		for (int[] g : groups) {
			Card c = card(Arrays.copyOfRange(g, 2, g.length));
			assertEquals(Arrays.toString(g), g[0], c.pokeType);
			if (g[0] != 12)
				assertEquals(Arrays.toString(g), g[1], c.value);
		}
		assertEquals(16, Poke.getPokeValue(52));
		assertEquals(17, Poke.getPokeValue(53));
		assertEquals(15, Poke.getPokeValue(51));
	}

	@Test
	public void compareAcrossTypes() {
		assertTrue(Poke.compare(card(6), card(5)));
		assertFalse(Poke.compare(card(5), card(5)));
		assertFalse(Poke.compare(card(6, 6), card(5)));
		// Two straights of different lengths never compare.
		assertFalse(Poke.compare(card(4, 5, 6, 7, 8, 9), card(3, 4, 5, 6, 7)));
		assertTrue(Poke.compare(card(3, 3, 3, 3), card(10, 11, 12, 13, 14)));
		assertTrue(Poke.compare(card(4, 4, 4, 4), card(3, 3, 3, 3)));
		// A trio with one against a bomb falls through to the same-type check and loses.
		assertFalse(Poke.compare(card(14, 14, 14, 3), card(3, 3, 3, 3)));
		assertTrue(Poke.compare(card(16, 17), card(15, 15, 15, 15)));
		assertFalse(Poke.compare(card(15, 15, 15, 15), card(16, 17)));
		// 3 and 5 form no group, so they beat nothing.
		assertFalse(Poke.compare(card(3, 5), card(4)));
	}

	@Test
	public void hintFindsTheSmallestGroupThatBeats() {
		assertEquals(6, hint(card(5), 3, 6, 9, 9).value);
		assertEquals(6, hint(card(4, 4), 3, 3, 8, 8, 6, 6).value);
		// The lowest trio above 5 is the 7s, and its wing is the lone 3 rather than one card
		// broken out of the pair of 8s.
		Card trio = hint(card(5, 5, 5, 4), 9, 9, 9, 7, 7, 7, 3, 8, 8);
		assertEquals(4, trio.pokeType);
		assertEquals(7, trio.value);
		assertTrue(Arrays.stream(trio.pokes).anyMatch(id -> Poke.getPokeValue(id) == 3));
		Card straight = hint(card(3, 4, 5, 6, 7), 4, 5, 6, 7, 8, 9, 9);
		assertEquals(5, straight.pokeType);
		assertEquals(8, straight.value);
		assertEquals(8, hint(card(3, 3, 3, 4, 4, 4, 9, 10), 7, 7, 7, 8, 8, 8, 5, 6, 3).pokeType);
		// Nothing single beats a 2 here, so the bomb comes out.
		assertEquals(10, hint(card(15), 3, 3, 3, 3, 5).pokeType);
		// The bomb of 4s loses to the 6s, so only the rocket is left.
		assertEquals(11, hint(card(6, 6, 6, 6), 4, 4, 4, 4, 16, 17).pokeType);
		assertNull(hint(card(14), 3, 4, 13));
		assertNull(hint(card(16, 17), 15, 15, 15, 15));
	}

	@Test
	public void robotsBeatTheOpponentAndLetThePartnerStand() {
		// Seat 0 is the landlord; seats 1 and 2 are partners.
		Person[] p = table(0, cards(3, 3), cards(9, 9, 5), cards(8, 8, 4));
		Card byLandlord = new Card(cards(7, 7), 0);
		// Seat 2, a farmer, beats the landlord's pair of 7s with its 8s.
		Card robot = p[2].chupaiAI(byLandlord);
		assertEquals(8, robot.value);
		assertEquals(1, p[2].getPokes().length);
		// Seat 1 lets its partner's 8s stand and keeps all three cards.
		assertNull(p[1].chupaiAI(robot));
		assertEquals(3, p[1].getPokes().length);
		// With only a 4 left, seat 2 cannot beat the landlord's 2 and passes.
		assertNull(p[2].chupaiAI(new Card(cards(15), 0)));

		// The landlord beats either farmer.
		p = table(1, cards(10), cards(15, 6, 6), cards(4));
		// As landlord, seat 1 beats a farmer's ace with its 2.
		assertEquals(15, p[1].chupaiAI(new Card(cards(14), 0)).value);
	}

	@Test
	public void robotsLeadValidGroupsFromDealtHands() {
		int[] deck = new int[54];
		for (int round = 0; round < 200; round++) {
			for (int i = 0; i < 54; i++)
				deck[i] = i;
			Poke.shuffle(deck);
			// Hand sizes run 17, 18, 19, 20 as the rounds go, so both farmer and landlord sizes
			// are covered.
			int[] hand = Arrays.copyOf(deck, 17 + round % 4);
			Poke.sort(hand);
			for (int i = 1; i < hand.length; i++)
				assertTrue(Poke.getPokeValue(hand[i - 1]) >= Poke.getPokeValue(hand[i]));
			// Every card of a shuffled hand falls into a valid group.
			assertTrue(AnalyzePoke.getInstance().testAnalyze(hand));
			Person robot = table(1, new int[0], hand.clone(), new int[0])[1];
			Card lead = robot.chupaiAI(null);
			assertNotEquals(12, lead.pokeType);
			// The lead leaves the hand, and every card in it came from the hand.
			assertEquals(hand.length - lead.pokes.length, robot.getPokes().length);
			for (int id : lead.pokes)
				assertTrue(Arrays.stream(hand).anyMatch(h -> h == id));
		}
		// A hand that is one group goes out whole.
		Person last = table(1, new int[0], cards(5, 5, 5, 6), new int[0])[1];
		// 5,5,5,6 is one group, a trio with one, so all four cards are led.
		assertEquals(4, last.chupaiAI(null).pokes.length);
		// Id 60 is outside 0..53 and joins no group, so only one of the two cards is counted and
		// the split fails.
		assertFalse(AnalyzePoke.getInstance().testAnalyze(new int[] { 3, 60 }));
	}
}
