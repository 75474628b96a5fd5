/*
 * Holds one player's played cards, with their type and value both computed once through Poke when
 * it is built.
 */
package com.daldavel.landlords2;

/**
 * 牌组
 */
public class Card {
	int[] pokes;
	int value = 0;
	int pokeType = 0;
	int personID;

	/** 创建第ID个人的牌组 */
	public Card(int[] _pokes, int _personID) {
		personID = _personID;
		pokes = _pokes;
		pokeType = Poke.getPokeType(pokes);
		value = Poke.getPokeTypeValue(pokes, pokeType);
	}
}
