/*
 * Holds one seat's hand of card ids, its screen layout and its turn state, and updates and draws
 * them for the game view. The constructor fixes the layout rectangles for seat id 0 (bottom), 1
 * (top left) or 2 (top right). After that, loopFapai drives the dealing animation, and paint,
 * paintFapai and paintHandPokes draw from the shared pokes and flag arrays. For seat 0, onTuch
 * marks touched cards in waitForFlag, and commitFlag folds them into pokesFlag on ACTION_UP;
 * chupai then plays the flagged cards, while chupaiAI and onTishi choose cards through Poke. The
 * played Card is kept in card for painting, and bBuyao and iQiangFen carry the pass and bid state
 * that paint reads.
 */
package com.daldavel.landlords2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.daldavel.landlords2.Ui.Direction;
import com.daldavel.landlords2.Ui.LogoType;
import com.daldavel.landlords2.Ui.PokeSize;
import com.daldavel.landlords2.Ui.TextType;

import java.util.Random;

public class Person {
	/**
	 * Seat index. It selects the layout branch in initPosition and the mirrored logo for seat 2,
	 * and it decides whether the hand is drawn face up (0) or as one counted back.
	 */
	private int id;
	/**
	 * Card ids in hand. chupai and chupaiAI replace this array instead of editing its length, so
	 * pokesFlag indexes always refer to the current array.
	 */
	private int[] pokes;
	private boolean isMan;
	/**
	 * Selected (lifted) state per hand index. It is three slots longer than the dealt hand, and
	 * addPokes does not resize it.
	 */
	private boolean[] pokesFlag;
	/**
	 * Indexes touched during the current gesture; commitFlag toggles them into pokesFlag and then
	 * resets them.
	 */
	private boolean[] waitForFlag; 
	private Card card;
	private GameView gameview;
	private Person last;
	private Person next;

	private Ui ui;

	private static Random _rand = new Random();
	/**
	 * Frame counter used only by loopFapai.
	 */
	private int _fps;
	
	/**
	 * Number of cards shown so far in the dealing animation.
	 */
	private int fapaiCount;
	private int pokeLeft;
	private int fapaiLeft;
	private int fapaiSpace;
	private int cardTop;
	private int cardLeft;
	private Rect rcLogo;
	private Rect rcSpeakPop;
	private Rect pokeRect;
	private int pokeTop;
	private int pokeSpace;
	private int pokesSelectCount;
	private Matrix _logoMatrix;
	private Matrix _highlightMatrix;
	private Bitmap _logo;
	/**
	 * Cards per row when seats 1 and 2 lay out played cards; the constructor recomputes it.
	 */
	private int MAX_LINE_COUNT = 10;
	
	/**
	 * Set by onTouchBuyao; while set and card is null, paint shows the pass bubble.
	 */
	public boolean bBuyao;
	/**
	 * -1 means no bid yet, so paint draws no bid bubble; after qiangDiZhu it holds 0 to 3.
	 */
	public int iQiangFen;

	public Person(int[] pokes, int id, GameView gameview, Context context) {
		this.gameview = gameview;
		this.id = id;
		this.pokes = pokes;

		this.pokesFlag = new boolean[pokes.length + 3];
		this.waitForFlag = new boolean[pokes.length + 3];
		this._fps = 0;
		// Seat 0 is always a man; other seats are chosen at random.
		this.isMan = _rand.nextInt(2) != 0;
		if (this.id == 0) {
			this.isMan = true;
		}

		this.ui = Ui.getInstance(context);
		this.pokesSelectCount = 0;

		this.rcLogo = new Rect();
		this.pokeRect = new Rect();
		this.rcSpeakPop = new Rect();
		this.bBuyao = false;
		this.iQiangFen = -1;

		this._logoMatrix = new Matrix();
		this._highlightMatrix = new Matrix();
		// Counts how many mid-size cards fit in a row across half the screen after the logo and
		// one full card width. Example: width 800, logo 80, card 60, spaceX 20 gives
		// (400-80-60)/20 = 13.
		MAX_LINE_COUNT = (DDZ.SCREEN_WIDTH/2 - ui.getLogoWidth() - ui.getPokeWidth(PokeSize.MID)) / ui.getPokeSpaceX();
		Log.v("dve", "MAX_LINE_COUNT=" + MAX_LINE_COUNT);

		// initPosition must run first, because refreshLogo mirrors around the centre of rcLogo.
		initPosition();
		refreshLogo();
	}

	/**
	 * Places the logo, speech bubble and hand area for the seat. Ids other than 0 to 2 leave the
	 * rectangles empty.
	 */
	private void initPosition() {
		int popHight = ui.getSpeakPop(this.id).height();
		int popWidth = ui.getSpeakPop(this.id).width();

		switch (this.id) {
		case 0:
			rcLogo.set(DDZ.SCREEN_BORDER,
					DDZ.SCREEN_HEIGHT - ui.getPokeHight(PokeSize.BIG) - DDZ.SCREEN_BORDER
							* 2 - ui.getLogoWidth(), DDZ.SCREEN_BORDER
							+ ui.getLogoWidth(), DDZ.SCREEN_HEIGHT
							- ui.getPokeHight(PokeSize.BIG) - DDZ.SCREEN_BORDER * 2);
			_logoMatrix.setTranslate(rcLogo.left, rcLogo.top);

			// Seat 0's cards sit one border above the screen bottom; paintPokeH computes their
			// left edge at draw time.
			pokeTop = DDZ.SCREEN_HEIGHT - DDZ.SCREEN_BORDER
					- ui.getPokeHight(PokeSize.BIG);

			rcSpeakPop.left = rcLogo.right;
			// Seat 0's bubble sits right of the logo, with its bottom at the logo's mid-height.
			rcSpeakPop.bottom = rcLogo.top + ui.getLogoWidth() / 2;
			rcSpeakPop.top = rcSpeakPop.bottom - popHight;
			rcSpeakPop.right = rcSpeakPop.left + popWidth;

			break;
		case 1:
			rcLogo.set(DDZ.SCREEN_BORDER, DDZ.SCREEN_BORDER, DDZ.SCREEN_BORDER
					+ ui.getLogoWidth(), DDZ.SCREEN_BORDER + ui.getLogoWidth());
			_logoMatrix.setTranslate(rcLogo.left, rcLogo.top);

			// Seats 1 and 2 show a single card back below the logo, inset by a tenth of the logo
			// width.
			pokeLeft = DDZ.SCREEN_BORDER + (int) (ui.getLogoWidth() * 0.1);
			pokeTop = DDZ.SCREEN_BORDER + ui.getLogoWidth();
			pokeRect.set(pokeLeft, pokeTop, pokeLeft
					+ ui.getPokeWidth(PokeSize.MID), pokeTop
					+ ui.getPokeHight(PokeSize.MID));

			rcSpeakPop.left = rcLogo.right + 5;
			rcSpeakPop.top = (int) (rcLogo.top + ui.getLogoWidth() * 0.9);
			rcSpeakPop.right = rcSpeakPop.left + popWidth;
			rcSpeakPop.bottom = rcSpeakPop.top + popHight;
			break;
		case 2:
			rcLogo.set(DDZ.SCREEN_WIDTH - DDZ.SCREEN_BORDER
					- ui.getLogoWidth(), DDZ.SCREEN_BORDER, DDZ.SCREEN_WIDTH
					- DDZ.SCREEN_BORDER, DDZ.SCREEN_BORDER + ui.getLogoWidth());
			_logoMatrix.setTranslate(rcLogo.left, rcLogo.top);

			pokeLeft = DDZ.SCREEN_WIDTH - DDZ.SCREEN_BORDER
					- (int) (ui.getLogoWidth() * 0.1)
					- ui.getPokeWidth(PokeSize.MID);
			pokeTop = DDZ.SCREEN_BORDER + ui.getLogoWidth();
			pokeRect.set(pokeLeft, pokeTop, pokeLeft
					+ ui.getPokeWidth(PokeSize.MID), pokeTop
					+ ui.getPokeHight(PokeSize.MID));

			// Seat 2's logo is at the right edge, so its bubble extends leftward from the logo.
			rcSpeakPop.right = rcLogo.left;
			rcSpeakPop.top = (int) (rcLogo.top + ui.getLogoWidth() * 0.9);
			rcSpeakPop.left = rcSpeakPop.right - popWidth;
			rcSpeakPop.bottom = rcSpeakPop.top + popHight;
			break;
		}

		Bitmap highlight = ui.getLogo(LogoType.HIGHLIGHT,Direction.FRONT);
		Point pt = ui.getCenterDrawPoint(rcLogo, highlight);
		_highlightMatrix.setTranslate(pt.x,pt.y);
		
		// Dealing layout spreads 17 slots (16 gaps) across the screen, caps the gap at four fifths
		// of a card, then centres the row. Example: width 800, card 100 gives gap 700/16 = 43,
		// left (800-100-688)/2 = 6.
		fapaiSpace = (DDZ.SCREEN_WIDTH - ui.getPokeWidth(PokeSize.BIG)) / 16;
		if (fapaiSpace > ui.getPokeWidth(PokeSize.BIG) * 4 / 5) {
			fapaiSpace = ui.getPokeWidth(PokeSize.BIG) * 4 / 5;
		}
		fapaiLeft = (DDZ.SCREEN_WIDTH - ui.getPokeWidth(PokeSize.BIG) - fapaiSpace * 16) / 2;

	}

	public boolean isMan() {
		return isMan;
	}

	public int getPlayerId() {
		return this.id;
	}

	/**
	 * 每3帧增加一次发牌计数，如果发牌状态结束，返回 false，否则 true
	 * 
	 * @return
	 */
	public boolean loopFapai() {
		// fapaiCount grows on frames 0, 3, 6 and so on; once it reaches the hand length, the call
		// returns false without counting the frame. With 17 cards the last increment is at frame
		// 48, and frame 51 returns false.
		if (_fps % 3 == 0) {
			if (fapaiCount >= pokes.length) {
				return false;
			} else {
				fapaiCount++;
			}
		}
		_fps++;
		return true;
	}

	public int[] getPokes() {
		return this.pokes;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	/**
	 * Appends newPokes after the current cards, then applies Poke.sort to the merged array;
	 * pokesFlag keeps its old length.
	 */
	public void addPokes(int[] newPokes) {
		int[] newPersonPokes = new int[this.pokes.length + newPokes.length];
		int i = 0;
		for (i = 0; i < this.pokes.length; i++) {
			newPersonPokes[i] = pokes[i];
		}

		for (int j = 0; j < newPokes.length; j++) {
			newPersonPokes[i + j] = newPokes[j];
		}

		this.pokes = newPersonPokes;
		Poke.sort(this.pokes);
	}

	/**
	 * Neighbouring players, passed to the Poke helpers that choose AI and hint plays.
	 */
	public void setPosition(Person last, Person next) {
		this.last = last;
		this.next = next;
	}

	/**
	 * 根据目前叫分情况，计算自己的几分
	 * 
	 * @param currentFen
	 * @return 0表示不叫，最多叫3分
	 */
	public int qiangDiZhu(int currentFen) {
		// randFen is 0 to 6. Zero resets the bid, and any other value is added to the previous
		// iQiangFen, which starts at -1. Example: -1+2 = 1 beats currentFen 0 and stays 1, but
		// against currentFen 1 it becomes 0; -1+6 = 5 is clamped to 3.
		Random rd = new Random();
		int randFen = rd.nextInt(7);
		
		if(randFen >0){
			iQiangFen = iQiangFen + randFen;
		}else{
			iQiangFen = 0;
		}
		if (iQiangFen > currentFen) {
			iQiangFen = (iQiangFen > 3)?3:iQiangFen;
		}else{
			iQiangFen = 0;
		}
		return iQiangFen;
	}

	/**
	 * While GameView.boss is negative the unknown logo is used; otherwise the boss or farmer logo
	 * is chosen by isMan. Seat 2 uses REVERSE, and once boss is set each call also flips both
	 * matrices around the logo centre, so two such calls cancel out.
	 */
	public void refreshLogo() {
		Log.v("dve", "boss="+GameView.boss);
		if (GameView.boss < 0) {
			_logo = ui.getLogo(LogoType.UNKNOW, (id == 2)?Direction.REVERSE:Direction.FRONT);
		} else {
			if(GameView.boss ==id){

				_logo = ui.getLogo(isMan?LogoType.BOSS_MAN:LogoType.BOSS_WOMAN, (id == 2)?Direction.REVERSE:Direction.FRONT);
			}else{

				_logo = ui.getLogo(isMan?LogoType.FAMER_MAN:LogoType.FAMER_WOMAN, (id == 2)?Direction.REVERSE:Direction.FRONT);
			}
			
			if(2 == id){
				_logoMatrix.postScale(-1, 1, rcLogo.centerX(), rcLogo.centerY());
				_highlightMatrix.postScale(-1, 1, rcLogo.centerX(), rcLogo.centerY());
			}
		}
	}

	private void paintLogo(Canvas canvas) {
		// Drawn before the logo so the logo sits on top; only the current player is highlighted.
		if (GameView.currentPerson == id) {
			canvas.drawBitmap(ui.getLogo(LogoType.HIGHLIGHT,Direction.FRONT), _highlightMatrix, null);
		}
		canvas.drawBitmap(_logo, _logoMatrix, null );
	}

	/**
	 * Draws number digit by digit from the number sheet, centred in pokeRect, sizing every digit
	 * by digit 0's rectangle. Example: 17 with digit width 20 starts at centerX-20 and covers two
	 * 20-pixel cells.
	 */
	private void showPokeCount(Canvas canvas,int number) {
		int centerX = pokeRect.left + pokeRect.width() / 2;
		int centerY = pokeRect.top + pokeRect.height() / 2;

		// 显示数字
		String strN = number + "";
		int nHight = ui.getNumberRect(0).height();
		int nWidth = ui.getNumberRect(0).width();

		Rect des = new Rect();
		int startX = centerX - nWidth / 2 * strN.length();
		for (int i = 0; i < strN.length(); i++) {
			int n = Integer.parseInt(strN.substring(i, i + 1));
			des.set(nWidth * i + startX, centerY - nHight / 2, nWidth * (i + 1)
					+ startX, centerY + nHight / 2);
			canvas.drawBitmap(ui.getNumberImg(), ui.getNumberRect(n), des,
					null);
		}
	}

	/**
	 * A count of zero draws nothing, so an empty hand shows no back.
	 */
	private void paintPokeV(Canvas canvas,int count) {
		if (count >= 1) {
			canvas.drawBitmap(ui.getPokeBkImage(PokeSize.MID), pokeRect.left,
					pokeRect.top, null);

			showPokeCount(canvas, count);
		}
	}
	
	/**
	 * Ids outside 0 to 53, such as the -1 markers, are skipped. Values 16 and 17 use one whole
	 * bitmap. Other cards draw the corner number and mark, then rotate 180 degrees about the card
	 * centre to draw the opposite corner; save and restore keep the transform local.
	 */
	private void drawPoke(int x,int y,int pokeId, PokeSize size,Canvas canvas){
		if(pokeId<0 || pokeId > 53){
			return;
		}
		
		canvas.save();
		canvas.translate(x, y);

		int pokeVal = Poke.getPokeValue(pokeId);
		if(16 == pokeVal || 17 == pokeVal){
			canvas.drawBitmap(ui.getPokeWang(pokeVal,size),0,0,null);
			canvas.restore();
			return;
		}
		canvas.drawBitmap(ui.getPokeBackgroundImage(size),0,0,null);
		canvas.drawBitmap(ui.getPokeNumImage(size), ui.getPokeNumSrcRect(pokeId, size), ui.getPokeNumTargetRect(size), null);
		canvas.drawBitmap(ui.getPokeMarkImage(size), ui.getPokeMarkSrcRect(pokeId, size), ui.getPokeMarkTargetRect(size), null);
		canvas.rotate(180, ui.getPokeWidth(size)/2, ui.getPokeHight(size)/2);
		canvas.drawBitmap(ui.getPokeNumImage(size), ui.getPokeNumSrcRect(pokeId, size), ui.getPokeNumTargetRect(size), null);
		canvas.drawBitmap(ui.getPokeMarkImage(size), ui.getPokeMarkSrcRect(pokeId, size), ui.getPokeMarkTargetRect(size), null);
		canvas.restore();
	}

	/**
	 * Recomputes pokeSpace and pokeLeft on every frame, and onTuch hit-tests with these same
	 * values. Example: width 800, card 100, 20 cards gives space 700/19 = 36, left (800-100-684)/2
	 * = 8. A single card uses space 0 and is centred.
	 */
	private void paintPokeH(Canvas canvas) {
		if (pokes == null)
			return;

		int pokesLen = pokes.length;
		if (pokesLen <= 1) {
			pokeSpace = 0;
		} else {
			pokeSpace = (DDZ.SCREEN_WIDTH - ui.getPokeWidth(PokeSize.BIG))
					/ (pokesLen - 1);
			if (pokeSpace > ui.getPokeWidth(PokeSize.BIG) * 4 / 5) {
				pokeSpace = ui.getPokeWidth(PokeSize.BIG) * 4 / 5;
			}
		}

		pokeLeft = (DDZ.SCREEN_WIDTH - ui.getPokeWidth(PokeSize.BIG) - pokeSpace
				* (pokesLen - 1)) / 2;

		for (int i = 0; i < pokesLen; i++) {
			int pokeId = pokes[i];

			int lift = 0;
			if (pokesFlag[i]) {
				// A selected card is raised by a fifth of its height; onTuch uses the same lift.
				lift = ui.getPokeHight(PokeSize.BIG) / 5;
			}
			drawPoke(pokeLeft + pokeSpace * i,pokeTop - lift,pokeId,PokeSize.BIG,canvas);

			// The mask marks cards touched in the gesture that is still in progress.
			if (waitForFlag[i]) {
				Bitmap bgMask = ui.getPokeBgMaskImg();
				canvas.drawBitmap(bgMask, pokeLeft + pokeSpace * i, pokeTop
						- lift, null);
			}
		}
	}

	private void paintBuyao(Canvas canvas) {
		Bitmap tmpImage = ui.getButtonText(TextType.TEXT_BUCHU);
		canvas.drawBitmap(ui.getSpeakPopImg(), ui.getSpeakPop(id),
				rcSpeakPop, null);

		Point pt = ui.getCenterDrawPoint(rcSpeakPop, tmpImage);
		canvas.drawBitmap(tmpImage, pt.x, pt.y, null);
	}

	/**
	 * paint calls this only when iQiangFen is at least 0, and qiangDiZhu keeps it at most 3.
	 */
	private void paintQiangdizhu(Canvas canvas) {
		Bitmap img = null;
		switch(iQiangFen){
			case 0:
				img = ui.getButtonText(TextType.TEXT_BUJIAO);
				break;
			case 1:
				img = ui.getButtonText(TextType.TEXT_1FEN);
				break;
			case 2:
				img = ui.getButtonText(TextType.TEXT_2FEN);
				break;
			case 3:
				img = ui.getButtonText(TextType.TEXT_3FEN);
				break;
		}

		canvas.drawBitmap(ui.getSpeakPopImg(), ui.getSpeakPop(id),
				rcSpeakPop, null);

		Point pt = ui.getCenterDrawPoint(rcSpeakPop, img);
		canvas.drawBitmap(img, pt.x, pt.y, null);
	}

	/**
	 * The parameter shadows the hand field. Seat 0 gets one centred row above its hand with a
	 * 30-pixel gap. Seats 1 and 2 wrap rows of MAX_LINE_COUNT, and seat 2 is anchored so the first
	 * row ends left of its logo.
	 */
	private void paintOutPokes(Canvas canvas, int[] pokes) {

		if (pokes == null) {
			return;
		}

		int cardLen = pokes.length;
		switch (id) {
		case 0:
			cardLeft = (DDZ.SCREEN_WIDTH - ui.getPokeSpaceX() * cardLen - ui
					.getPokeWidth(PokeSize.MID)) / 2;
			cardTop = DDZ.SCREEN_HEIGHT
					- DDZ.SCREEN_BORDER
					- ui.getPokeHight(PokeSize.BIG)
					- ui.getPokeHight(PokeSize.MID)
					- 30;
			break;
		case 1:
			cardLeft = DDZ.SCREEN_BORDER + ui.getLogoWidth() + 15;
			cardTop = pokeTop;

			break;
		case 2:
			// Uses the shorter of the play and a full row, so a short play stays next to the logo.
			// Example: MAX_LINE_COUNT 13 and 5 cards gives 5.
			int i = (cardLen > MAX_LINE_COUNT)?MAX_LINE_COUNT:cardLen;
			cardLeft = DDZ.SCREEN_WIDTH - DDZ.SCREEN_BORDER - ui.getLogoWidth()
					- ui.getPokeSpaceX()
					* i
					- ui.getPokeWidth(PokeSize.MID) - 5;
			cardTop = pokeTop;
			break;
		}

		for (int i = 0; i < cardLen; i++) {
			int pokeId = pokes[i];
			
			int x=0,y=0;
			if(id == 0){
				x = cardLeft + ui.getPokeSpaceX()*i;
				y= cardTop;
			}else {
				// Example with MAX_LINE_COUNT 13: index 14 goes to column 1 of row 1.
				x = cardLeft + (i%MAX_LINE_COUNT)*ui.getPokeSpaceX();
				y = cardTop + (i/MAX_LINE_COUNT)*ui.getPokeSpaceY();
			}
			drawPoke(x,y,pokeId,PokeSize.MID,canvas);
		}
	}

	/**
	 * Draw order: logo, bid bubble, then the played card or pass bubble, then the hand. A played
	 * card takes precedence over bBuyao.
	 */
	public void paint(Canvas canvas) {
		// 画头像
		paintLogo(canvas);
		if (iQiangFen >= 0) {
			paintQiangdizhu(canvas);
		}

		// 画叫牌
		if (bBuyao && card == null) {
			paintBuyao(canvas);
		} else if (card != null) {
			try {
				paintOutPokes(canvas, card.pokes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 画手牌
		try {
			if (id == 0) {
				paintPokeH(canvas);
			} else {
				// Other seats show only a back and the remaining count.
				paintPokeV(canvas,pokes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 画牌
	 * @param canvas
	 */
	public void paintHandPokes(Canvas canvas) {
		paintLogo(canvas);
		// Other seats' remaining cards are laid out face up with the played-card layout.
		if (id == 0) {
			paintPokeH(canvas);
		} else {
			paintOutPokes(canvas, this.pokes);
		}
	}

	/**
	 * Seat 0 shows fapaiCount backs along the dealing layout set in initPosition; other seats show
	 * one back with the count.
	 */
	public void paintFapai(Canvas canvas) {
		paintLogo(canvas);
		if (id == 0) {
			for (int i = 0; i < fapaiCount; i++) {
				canvas.drawBitmap(ui.getPokeBkImage(PokeSize.BIG), fapaiLeft + fapaiSpace * i,pokeTop, null);
			}

		} else {
			paintPokeV(canvas,fapaiCount);
		}
	}

	/**
	 * card is cleared so paint shows the pass bubble instead of the last play.
	 */
	public void onTouchBuyao() {
		bBuyao = true;
		card = null;
		clearFlag();
	}

	/**
	 * Leads with outCardByItsself when card is null and follows with findTheRightCard otherwise. A
	 * null choice returns null and leaves the hand as it was.
	 */
	public Card chupaiAI(Card card) {
		int[] pokeWanted = null;
		Card thiscard;
		if (card == null) {
			pokeWanted = Poke.outCardByItsself(this.pokes, last, next);
		}else{
			pokeWanted = Poke.findTheRightCard(card, this.pokes, last, next);
		}

		if (pokeWanted == null) {
			return null;
		} else {
			synchronized (this.pokes) {
				// Each wanted id marks its first matching entry -1, then the hand is compacted.
				// Example: [3,5,5,9] with [5] becomes [3,-1,5,9], then [3,5,9].
				for (int i = 0; i < pokeWanted.length; i++) {
					for (int j = 0; j < this.pokes.length; j++) {
						if (this.pokes[j] == pokeWanted[i]) {
							this.pokes[j] = -1;
							break;
						}
					}
				}
				// Stays empty when the play uses the whole hand.
				int[] newpokes = new int[] {};
				if (this.pokes.length - pokeWanted.length > 0) {
					newpokes = new int[this.pokes.length - pokeWanted.length];
				}
				int j = 0;
				for (int i = 0; i < this.pokes.length; i++) {
					if (this.pokes[i] != -1) {
						newpokes[j] = this.pokes[i];
						j++;
					}
				}
				this.pokes = newpokes;
			}
			thiscard = new Card(pokeWanted, id);
			// Kept in card so paint shows this play.
			if (this.card == null) {
				this.card = thiscard;
			} else {
				synchronized (this.card) {
					this.card = thiscard;
				}

			}
			return thiscard;
		}
	}

	public Card chupai(Card card) {
		int count = 0;
		// Selected cards are gathered in hand order.
		for (int i = 0; i < this.pokes.length; i++) {
			if (pokesFlag[i]) {
				count++;
			}
		}
		int[] cardPokes = new int[count];
		int j = 0;
		for (int i = 0; i < this.pokes.length; i++) {
			if (pokesFlag[i]) {
				cardPokes[j] = this.pokes[i];
				j++;
			}
		}
		Card thiscard;
		
		// Type 12 is refused with the ERROR_CARD_GROUP tip before any state changes.
		if(Poke.getPokeType(cardPokes) == 12){
			gameview.showTips(Ui.ERROR_CARD_GROUP);
			return null;
		}
		
		thiscard = new Card(cardPokes, id);

		// When leading, any type other than 12 is accepted.
		if (card == null) {
			if (this.card == null) {
				this.card = thiscard;
			} else {
				synchronized (this.card) {
					this.card = thiscard;
				}
			}
			int[] newPokes = new int[this.pokes.length - count];
			int ni = 0;
			for (int i = 0; i < this.pokes.length; i++) {
				if (!pokesFlag[i]) {
					newPokes[ni] = this.pokes[i];
					ni++;
				}
			}
			synchronized (this.pokes) {
				this.pokes = newPokes;
			}
			// The new flag array matches the new hand exactly, without the three spare slots.
			pokesFlag = new boolean[this.pokes.length];
			pokesSelectCount = 0;
		} else {
			// When following, the play must beat the given card. Otherwise the ERROR_CARD_SMALL tip
			// shows and the hand and selection stay as they were.
			if (Poke.compare(thiscard, card)) {
				if (this.card == null) {
					this.card = thiscard;
				} else {
					synchronized (this.card) {
						this.card = thiscard;
					}
				}
				int[] newPokes = new int[this.pokes.length - count];
				int ni = 0;
				for (int i = 0; i < this.pokes.length; i++) {
					if (!pokesFlag[i]) {
						newPokes[ni] = this.pokes[i];
						ni++;
					}
				}
				synchronized (this.pokes) {
					this.pokes = newPokes;
				}
				pokesFlag = new boolean[this.pokes.length];
				pokesSelectCount = 0;
			} else {
				gameview.showTips(Ui.ERROR_CARD_SMALL);
				thiscard = null;
			}
		}
		return thiscard;
	}

	/**
	 * Hint: clears the selection, asks Poke for a play, then flags the first matching index for
	 * each wanted id. Returns false when Poke finds none.
	 */
	public boolean onTishi(Card card) {
		clearFlag();
		int[] pokeWanted = null;
		if (card == null) {
			pokeWanted = Poke.outCardByItsself(this.pokes, last, next);
		}else{
			pokeWanted = Poke.findBigThanCardSimple2(card, this.pokes, 100);
		}
		
		if (pokeWanted != null) {
			pokesSelectCount = 0;
			for (int i = 0; i < pokeWanted.length; i++) {
				for (int j = 0; j < this.pokes.length; j++) {
					if (this.pokes[j] == pokeWanted[i]) {
						pokesFlag[j] = true;
						pokesSelectCount++;
						break;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Toggles each touched index that lies within the hand, clears all of waitForFlag, then
	 * recounts the selection.
	 */
	private void commitFlag() {
		for (int i = 0; i < waitForFlag.length; i++) {
			if (i < this.pokes.length) {
				if (waitForFlag[i]) {
					pokesFlag[i] = !pokesFlag[i];
				}
			}
			waitForFlag[i] = false;
		}

		pokesSelectCount = 0;
		for (int i = this.pokes.length - 1; i >= 0; i--) {
			if (pokesFlag[i] == true) {
				pokesSelectCount++;
			}
		}
	}

	/**
	 * Touches above pokeTop are ignored unless it is ACTION_UP, so a release anywhere still
	 * commits, and a lifted card's raised strip is only hit on release.
	 */
	public void onTuch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (y < pokeTop && event.getAction() != MotionEvent.ACTION_UP)
			return;

		
		// Every card under the point is marked. Each card's hit area is the pokeSpace-wide strip
		// left visible, except the last card, which is hit across its full width.
		for (int i = this.pokes.length - 1; i >= 0; i--) {
			int width = pokeSpace;
			if (i == this.pokes.length - 1) {
				width = ui.getPokeWidth(PokeSize.BIG);
			}

			int lift = (pokesFlag[i] ? ui.getPokeHight(PokeSize.BIG) / 5
					: 0);
			if (Poke.inRect(x, y, pokeLeft + pokeSpace * i, pokeTop
					- lift, width, ui.getPokeHight(PokeSize.BIG))) {

				waitForFlag[i] = true;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			commitFlag();
		}
	}

	/**
	 * Clears selection for current hand indexes only; waitForFlag is left as it is.
	 */
	public void clearFlag() {
		for (int i = this.pokes.length - 1; i >= 0; i--) {
			pokesFlag[i] = false;
		}

		pokesSelectCount = 0;
	}

	public int getSelectPokeCount() {
		return pokesSelectCount;
	}
}
