/*
 * Loads every sound effect and spoken card-call clip into one SoundPool when the singleton is
 * first built, then exposes play methods that choose a clip by voice set (male when isMan is true,
 * female otherwise) and, for some calls, by card value or a random pick. getInstance builds the
 * instance once, and the constructor's loadSound runs all loads in sequence, raising the static
 * count each time so getProgress can report loading progress. Every play goes through playSound,
 * which is silent while the volume flag is false. The flag starts false, so setVolume(true) must
 * be called before anything is heard.
 */
package com.daldavel.landlords2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Random;

public class Sounds {

	private static Sounds instance = null;
	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test keeps two threads that both saw null from building two pools. count is reset just
	 * before construction so progress starts from zero, and the Context passed on later calls is
	 * ignored.
	 */
	public static Sounds getInstance(Context context){
		if(instance==null){
			synchronized(Sounds.class){
				if(instance==null){
					count=0;
					instance= new Sounds(context);
				}
			}
		}
		return instance;
	}
	
	private static int count;
	/**
	 * Truncating integer percentage of loads done: after 60 loads it gives 60*100/120 = 50. The
	 * result is not clamped, so more than 120 loads would report over 100.
	 */
	public static int getProgress(){
		return count*100/120;
	}
	
	private SoundPool sounds;
	private Random _rand;
	private boolean _volume;
	
	private Sounds(Context context) {
		loadSound(context);
	}
	
	/**
	 * Registers one raw resource with the pool at priority 1 and returns the pool's sound ID,
	 * which the play methods later hand to SoundPool.play. SoundPool loads asynchronously, so an
	 * ID can come back before its clip is ready to play.
	 */
	private int load(Context context, int resId){
		count++;
		return sounds.load(context, resId, 1);
	}

	private void loadSound(Context context) 
	{
		// At most 10 streams can sound at once, on the music stream. The bomb, rocket and plane
		// methods each start two streams together.
		sounds= new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		_rand = new Random();
		
		 // Each returned ID is kept in the field or array slot that the matching play method
		 // reads. The order of loads only changes when count rises.
		 effect_dispatch = load(context, R.raw.effect_dispatch);
		 effect_aircraft = load(context, R.raw.effect_aircraft);
		 effect_bomb = load(context, R.raw.effect_bomb);
		 effect_lose = load(context, R.raw.effect_lose);
		 effect_out_card = load(context, R.raw.effect_out_card);
		 effect_start = load(context, R.raw.effect_start);
		 effect_win = load(context, R.raw.effect_win);
		
		 m_bjdz = load(context, R.raw.m_bjdz);
		 m_bobm = load(context, R.raw.m_bobm);
		 m_bobm_big = load(context, R.raw.m_bobm_big);
		 m_bqdz = load(context, R.raw.m_bqdz);
		 m_four_take2 = load(context, R.raw.m_four_take2);
		 m_four_take_double2 = load(context, R.raw.m_four_take_double2);
		 m_jdz = load(context, R.raw.m_jdz);
		 m_liandui = load(context, R.raw.m_liandui);
		 m_plane = load(context, R.raw.m_plane);
		 m_qdz = load(context, R.raw.m_qdz);
		 m_rocket = load(context, R.raw.m_rocket);
		 m_straight = load(context, R.raw.m_straight);
		 m_three = load(context, R.raw.m_three);
		 m_three_take1 = load(context, R.raw.m_three_take1);
		 m_three_take_double2 = load(context, R.raw.m_three_take_double2);
		
		 w_bjdz = load(context, R.raw.w_bjdz);
		 w_bobm = load(context, R.raw.w_bobm);
		 w_bobm_big = load(context, R.raw.w_bobm_big);
		 w_bqdz = load(context, R.raw.w_bqdz);
		 w_four_take2 = load(context, R.raw.w_four_take2);
		 w_four_take_double2 = load(context, R.raw.w_four_take_double2);
		 w_jdz = load(context, R.raw.w_jdz);
		 w_liandui = load(context, R.raw.w_liandui);
		 w_plane = load(context, R.raw.w_plane);
		 w_qdz = load(context, R.raw.w_qdz);
		 w_rocket = load(context, R.raw.w_rocket);
		 w_straight = load(context, R.raw.w_straight);
		 w_three = load(context, R.raw.w_three);
		 w_three_take1 = load(context, R.raw.w_three_take1);
		 w_three_take_double2 = load(context, R.raw.w_three_take_double2);

		// Arrays are indexed by the value the play methods receive, so m_duipai starts at slot 3
		// and m_remain and m_score at slot 1. Slots not assigned here keep the default 0.
		m_big[0]=load(context, R.raw.m_big_00);
		m_big[1]=load(context, R.raw.m_big_01);
		m_big[2]=load(context, R.raw.m_big_02);
		
		m_danpai[0]= load(context, R.raw.m_danpai_00);
		m_danpai[1]= load(context, R.raw.m_danpai_01);
		m_danpai[3]= load(context, R.raw.m_danpai_03);
		m_danpai[4]= load(context, R.raw.m_danpai_04);
		m_danpai[5]= load(context, R.raw.m_danpai_05);
		m_danpai[6]= load(context, R.raw.m_danpai_06);
		m_danpai[7]= load(context, R.raw.m_danpai_07);
		m_danpai[8]= load(context, R.raw.m_danpai_08);
		m_danpai[9]= load(context, R.raw.m_danpai_09);
		m_danpai[10]= load(context, R.raw.m_danpai_10);
		m_danpai[11]= load(context, R.raw.m_danpai_11);
		m_danpai[12]= load(context, R.raw.m_danpai_12);
		m_danpai[13]= load(context, R.raw.m_danpai_13);
		m_danpai[14]= load(context, R.raw.m_danpai_14);
		m_danpai[15]= load(context, R.raw.m_danpai_15);
		
		m_duipai[3]= load(context, R.raw.m_duipai_03);
		m_duipai[4]= load(context, R.raw.m_duipai_04);
		m_duipai[5]= load(context, R.raw.m_duipai_05);
		m_duipai[6]=load(context, R.raw.m_duipai_06);
		m_duipai[7]=load(context, R.raw.m_duipai_07);
		m_duipai[8]=load(context, R.raw.m_duipai_08);
		m_duipai[9]=load(context, R.raw.m_duipai_09);
		m_duipai[10]=load(context, R.raw.m_duipai_10);
		m_duipai[11]=load(context, R.raw.m_duipai_11);
		m_duipai[12]=load(context, R.raw.m_duipai_12);
		m_duipai[13]=load(context, R.raw.m_duipai_13);
		m_duipai[14]=load(context, R.raw.m_duipai_14);
		m_duipai[15]=load(context, R.raw.m_duipai_15);

		m_pass[0]=load(context, R.raw.m_pass_00);
		m_pass[1]=load(context, R.raw.m_pass_01);
		m_pass[2]=load(context, R.raw.m_pass_02);
		m_pass[3]=load(context, R.raw.m_pass_03);
	
		m_remain[1]=load(context, R.raw.m_remain_01);
		m_remain[2]=load(context, R.raw.m_remain_02);
		
		m_score[1]=load(context, R.raw.m_score_01);
		m_score[2]=load(context, R.raw.m_score_02);
		m_score[3]=load(context, R.raw.m_score_03);
		

		w_big[0]=load(context, R.raw.w_big_00);
		w_big[1]=load(context, R.raw.w_big_01);
		w_big[2]=load(context, R.raw.w_big_02);
		
		w_danpai[0]= load(context, R.raw.w_danpai_00);
		w_danpai[1]= load(context, R.raw.w_danpai_01);
		w_danpai[3]= load(context, R.raw.w_danpai_03);
		w_danpai[4]= load(context, R.raw.w_danpai_04);
		w_danpai[5]= load(context, R.raw.w_danpai_05);
		w_danpai[6]= load(context, R.raw.w_danpai_06);
		w_danpai[7]= load(context, R.raw.w_danpai_07);
		w_danpai[8]= load(context, R.raw.w_danpai_08);
		w_danpai[9]= load(context, R.raw.w_danpai_09);
		w_danpai[10]= load(context, R.raw.w_danpai_10);
		w_danpai[11]= load(context, R.raw.w_danpai_11);
		w_danpai[12]= load(context, R.raw.w_danpai_12);
		w_danpai[13]= load(context, R.raw.w_danpai_13);
		w_danpai[14]= load(context, R.raw.w_danpai_14);
		w_danpai[15]= load(context, R.raw.w_danpai_15);
		
		w_duipai[3]= load(context, R.raw.w_duipai_03);
		w_duipai[4]= load(context, R.raw.w_duipai_04);
		w_duipai[5]= load(context, R.raw.w_duipai_05);
		w_duipai[6]=load(context, R.raw.w_duipai_06);
		w_duipai[7]=load(context, R.raw.w_duipai_07);
		w_duipai[8]=load(context, R.raw.w_duipai_08);
		w_duipai[9]=load(context, R.raw.w_duipai_09);
		w_duipai[10]=load(context, R.raw.w_duipai_10);
		w_duipai[11]=load(context, R.raw.w_duipai_11);
		w_duipai[12]=load(context, R.raw.w_duipai_12);
		w_duipai[13]=load(context, R.raw.w_duipai_13);
		w_duipai[14]=load(context, R.raw.w_duipai_14);
		w_duipai[15]=load(context, R.raw.w_duipai_15);

		w_pass[0]=load(context, R.raw.w_pass_00);
		w_pass[1]=load(context, R.raw.w_pass_01);
		w_pass[2]=load(context, R.raw.w_pass_02);
		w_pass[3]=load(context, R.raw.w_pass_03);
	
		w_remain[1]=load(context, R.raw.w_remain_01);
		w_remain[2]=load(context, R.raw.w_remain_02);
		
		w_score[1]=load(context, R.raw.w_score_01);
		w_score[2]=load(context, R.raw.w_score_02);
		w_score[3]=load(context, R.raw.w_score_03);
		
		 effect_level_up= load(context, R.raw.effect_level_up);
		 effect_level_down = load(context, R.raw.effect_level_down);
		 effect_change_logo = load(context, R.raw.effect_change_logo);
	}

	/**
	 * Plays at full left and right volume, priority 1, no loop, normal rate, and returns the
	 * stream ID from SoundPool.play. It returns 0 when muted or when play throws, because the
	 * exception is swallowed; playDispatch treats 0 as "no stream".
	 */
	private int playSound(int sound) {
		if (_volume) {
			try {
				return sounds.play(sound, 1.0f, 1.0f, 1, 0, 1.0f);
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	/**
	 * Takes a stream ID, not a sound ID, and pauses that stream rather than stopping it.
	 */
	private void stopSound(int id){
		sounds.pause(id);
	}

	
	public void setVolume(boolean volume) {
		_volume = volume;
	}

	public boolean getVolume() {
		return _volume;
	}
	
	public void playChangeLogo() {
		playSound(effect_change_logo);
	}
	
	public void playLevelUp() {
		playSound(effect_level_up);
	}

	public void playLevelDown() {
		playSound(effect_level_down);
	}
	

	/**
	 * Only one dispatch stream is tracked. A previous stream (ID above 0) is paused before a new
	 * one starts, so repeated calls don't overlap. When muted, the stored ID becomes 0 and the
	 * next call skips the pause.
	 */
	public void playDispatch() {
		if(effect_dispatch_playid>0)
			stopDispatch();
			
		effect_dispatch_playid = playSound(effect_dispatch);
	}
	public void stopDispatch(){
		stopSound(effect_dispatch_playid);
	}

	public void playGiveCard() {
		playSound(effect_out_card);
	}
	
	public void playStart() {
		playSound(effect_start);
	}
	
	public void playWin() {
		playSound(effect_win);
	}
	
	public void playLose() {
		playSound(effect_lose);
	}
	
	/**
	 * nextInt(3) yields 0, 1 or 2, so two calls in three play the score clip and one in three
	 * plays the generic call clip. score indexes m_score or w_score directly, so it must be 0 to
	 * 3. Only the chosen ternary branch is evaluated, so an out-of-range score throws
	 * ArrayIndexOutOfBoundsException only when the score clip is picked.
	 */
	public void playJiaodizhu(int score,boolean isMan){
		boolean say_score = _rand.nextInt(3)>0;
		if(isMan){
			playSound(say_score?(m_score[score]):m_jdz);
		}else{
			playSound(say_score?(w_score[score]):w_jdz);
		}
	}

	/**
	 * Uses the same two-in-three split as playJiaodizhu, with the qdz clips as the alternative.
	 */
	public void playQiangdizhu(int score,boolean isMan){
		boolean say_score = _rand.nextInt(3)>0;
		if(isMan){
			playSound(say_score?(m_score[score]):m_qdz);
		}else{
			playSound(say_score?(w_score[score]):w_qdz);
		}
	}

	public void playBuJiaodizhu(boolean isMan){
		if(isMan){
			playSound(m_bjdz);
		}else{
			playSound(w_bjdz);
		}
	}
	
	public void playBuQiangdizhu(boolean isMan){
		if(isMan){
			playSound(m_bqdz);
		}else{
			playSound(w_bqdz);
		}
	}
	
	/**
	 * Values 16 and 17 are folded onto slots 0 and 1, so i=17 plays m_danpai[1]. Any value still
	 * outside 0 to 15 is ignored without sound, so callers need no range check.
	 */
	public void playDanpai(int i,boolean isMan){
		if(i==16)
			i=0;
		if(i==17)
			i=1;
		if(i>=0 && i<=15){
			if(isMan)
				playSound(m_danpai[i]);
			else
				playSound(w_danpai[i]);	
		}
			
	}

	/**
	 * Only values 3 to 15 play; any other value returns without sound.
	 */
	public void playDuipai(int i,boolean isMan){
		if(i<3 || i>15)
			return;
		if(isMan)
			playSound(m_duipai[i]);
		else
			playSound(w_duipai[i]);
	}

	/**
	 * nextInt(3) picks one of three clips uniformly on each call.
	 */
	public void playGuanshang(boolean isMan){
		int i = _rand.nextInt(3);
		if(isMan)
			playSound(m_big[i]);
		else
			playSound(w_big[i]);	
	}
	
	/**
	 * nextInt(4) picks one of four clips uniformly on each call.
	 */
	public void playBuyao(boolean isMan){
		int i = _rand.nextInt(4);
			if(isMan)
				playSound(m_pass[i]);
			else
				playSound(w_pass[i]);	
	}
	
	/**
	 * The voice clip and effect_bomb start back to back, so they play over each other on two pool
	 * streams.
	 */
	public void playWangzha(boolean isMan){
		if(isMan)
			playSound(m_rocket);
		else
			playSound(w_rocket);
		playSound(effect_bomb);
	}

	public void playZhadan(boolean isMan){
		if(isMan)
			playSound(m_bobm);
		else
			playSound(w_bobm);
		playSound(effect_bomb);
	}
	
	public void playFanzha(boolean isMan){
		if(isMan)
			playSound(m_bobm_big);
		else
			playSound(w_bobm_big);
		playSound(effect_bomb);
	}
	
	/**
	 * Only counts 1 and 2 have clips; 0, negatives and 3 or more play nothing. The parameter hides
	 * the static load counter inside this method.
	 */
	public void playBaojing(int count,boolean isMan){
		if(count>0 && count<3){
			if(isMan)
				playSound(m_remain[count]);
			else
				playSound(w_remain[count]);
		}	
	}
	
	//San Zhang
	public void playSanzhang(boolean isMan){
		if(isMan)
			playSound(m_three);
		else
			playSound(w_three);
	}
	
	//San Dai Yi 
	public void playSandaiyi(boolean isMan){
		if(isMan)
			playSound(m_three_take1);
		else
			playSound(w_three_take1);
	}
	
	//San Shun
	public void playSanshun(boolean isMan){playDanshun(isMan);}
	
	//San Dai Er
	public void playSandaier(boolean isMan){
		if(isMan)
			playSound(m_three_take_double2);
		else
			playSound(w_three_take_double2);
	}
	
	//Si Dai er
	public void playSidaier(boolean isMan){
		if(isMan)
			playSound(m_four_take2);
		else
			playSound(w_four_take2);
	}
	
	//Si Dai Liang Dui
	public void playSidailiangdui(boolean isMan){
		if(isMan)
			playSound(m_four_take_double2);
		else
			playSound(w_four_take_double2);
	}
	
	//Dan Shun
	public void playDanshun(boolean isMan){
		if(isMan)
			playSound(m_straight);
		else
			playSound(w_straight);
	}
	
	//Shuang Shun(Liandui)
	public void playShuangshun(boolean isMan){
		if(isMan)
			playSound(m_liandui);
		else
			playSound(w_liandui);	
	}

	//Feiji
	public void playFeiji(boolean isMan){
		if(isMan)
			playSound(m_plane);
		else
			playSound(w_plane);
		// The aircraft effect is layered on the voice clip as a second stream.
		playSound(effect_aircraft);
	}
	

	/**
	 * Each size lets a caller's value index the array directly: 16 slots cover card values 0 to
	 * 15, and 3 or 4 slots match the random picks and counts used above.
	 */
	private int[]  m_big = new int[3];
	private int[]  m_danpai = new int[16];
	private int[]  m_duipai = new int[16];
	private int[]  m_pass = new int[4];
	private int[]  m_remain = new int[3];
	private int[]  m_score = new int[4];

	private int[]  w_big = new int[3];	
	private int[]  w_danpai = new int[16];
	private int[]  w_duipai = new int[16];
	private int[]  w_pass = new int[4];
	private int[]  w_remain = new int[3];
	private int[]  w_score = new int[4];

	/**
	 * Holds the stream ID of the last dispatch playback, not a sound ID; 0 means no stream is
	 * tracked.
	 */
	private int effect_dispatch_playid;
	private int effect_dispatch;
	private int effect_aircraft;
	private int effect_bomb;
	private int effect_lose;
	private int effect_out_card;
	private int effect_start;
	private int effect_win;
	
	private int  m_bjdz;
	private int  m_bobm;
	private int  m_bobm_big;
	private int  m_bqdz;
	private int  m_four_take2;
	private int  m_four_take_double2;
	private int  m_jdz;
	private int  m_liandui;
	private int  m_plane;
	private int  m_qdz;
	private int  m_rocket;
	private int  m_straight;
	private int  m_three;
	private int  m_three_take1;
	private int  m_three_take_double2;

	private int  w_bjdz;
	private int  w_bobm;
	private int  w_bobm_big;
	private int  w_bqdz;
	private int  w_four_take2;
	private int  w_four_take_double2;
	private int  w_jdz;
	private int  w_liandui;
	private int  w_plane;
	private int  w_qdz;
	private int  w_rocket;
	private int  w_straight;
	private int  w_three;
	private int  w_three_take1;
	private int  w_three_take_double2;
	
	private int  effect_level_up;
	private int effect_level_down;
	private int effect_change_logo;
}
