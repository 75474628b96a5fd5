/*
 * Loads the card-table bitmaps once, when the single shared instance is built, and hands them out
 * through getters. Sprite sheets for digits, speech bubbles, tips, card ranks and suits are cut
 * into sub-rectangles on first request. Those Rect objects are cached in arrays and rebuilt only
 * while a slot is null or empty. getPokeImage builds a card face by drawing a background, a rank
 * cell and a suit cell onto a new bitmap, then keeps it in a map keyed by card and size so each
 * face is built once. Sizes and spacings are read from the loaded bitmaps in the constructor, so
 * every getter depends on construction having completed.
 */
package com.daldavel.landlords2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.HashMap;

public class Ui {
	public static final int ERROR_CARD_GROUP = 0;
	public static final int ERROR_CARD_SMALL = 1;
	private Context _context;
	/**
	 * Cache of finished card faces, keyed as "poke" + card + "_" + size name; for example,
	 * "poke-1_MID" holds the MID card back shared by every negative card.
	 */
	private HashMap<String, Bitmap>_imageStorePokes;
	private Rect[]speakPopRect;
	private Rect[]numberRect;
	private Rect[]tipRect;
	/**
	 * Rank cells for 13 values in 2 styles, for two sheet groups: BIG uses the first 26 slots,
	 * while MID and SMALL share the last 26.
	 */
	private Rect[]_pokeNumSrcRect;
	/**
	 * Suit cells for 4 suits, times the two sheet groups (BIG, then MID and SMALL together).
	 */
	private Rect[]_pokeMarkSrcRect;
	/**
	 * One destination rect per size, indexed SMALL=0, MID=1, BIG=2 by getPokeNumTargetRect; the
	 * mark array below uses the same order.
	 */
	private Rect[]_pokeNumTargetRect;
	private Rect[]_pokeMarkTargetRect;
	private Paint _paint;
	private Bitmap _numbers;
	private Bitmap speakPop;
	private Bitmap tipsImage;
	private Bitmap _background;
	/**
	 * Reused for every getCenterDrawPoint result, so a returned point is overwritten by the next
	 * call.
	 */
	private Point _textPointTmp;
	private Bitmap _actionButtonGreen;
	private Bitmap _actionButtonBlue;
	private Bitmap _actionTextBuchu;
	private Bitmap _actionTextBujiao;
	private Bitmap _actionTextChongxuan;
	private Bitmap _actionTextChupai;
	private Bitmap _actionTextTishi;
	private Bitmap _actionText1Fen;
	private Bitmap _actionText2Fen;
	private Bitmap _actionText3Fen;
	private Bitmap _logoBossMan;
	private Bitmap _logoBossWoman;
	private Bitmap _logoFamerMan;
	private Bitmap _logoFamerWoman;
	private Bitmap _logoUnknow;
	private Bitmap _logoHighlight;
	private Bitmap _pokebg1;
	private Bitmap _pokebg2;
	private Bitmap _pokebg3;
	private Bitmap _pokebk1;
	private Bitmap _pokebk2;
	private Bitmap _pokebk3;
	private Bitmap _pokeMark1;
	private Bitmap _pokeMark2;
	private Bitmap _pokeNum1;
	private Bitmap _pokeNum2;
	private Bitmap _pokeDaWang1;
	private Bitmap _pokeDaWang2;
	private Bitmap _pokeDaWang3;
	private Bitmap _pokeXiaoWang1;
	private Bitmap _pokeXiaoWang2;
	private Bitmap _pokeXiaoWang3;
	private Bitmap _pokeMask1;
	private Bitmap _robot;
	private Bitmap _feiji;
	private Bitmap _zouni;
	private Bitmap _rocket;
	private Bitmap[]_zhadanImages;
	private int _logoWidth;
	private int _pokeHight1;
	private int _pokeWidth1;
	private int _pokeHight2;
	private int _pokeWidth2;
	private int _pokeSpaceX;
	private int _pokeSpaceY;
	
	private static Ui instance;
	/**
	 * Lazily creates the instance under a class lock; only the context passed on the first call is
	 * used, and later arguments are ignored once an instance exists.
	 */
	public static Ui getInstance(Context context) {
		if (instance == null) {
			synchronized (Ui.class) {
				if (instance == null)
					instance = new Ui(context);
			}
		}
		return instance;
	}
	
	public Ui(Context context) {
		_context = context;
		_imageStorePokes = new HashMap<String, Bitmap>();
		speakPopRect = new Rect[3];
		numberRect = new Rect[11];
		tipRect = new Rect[2];
		_pokeNumSrcRect = new Rect[13*2*2];
		_pokeMarkSrcRect = new Rect[2*4];
		_pokeNumTargetRect = new Rect[3];
		_pokeMarkTargetRect = new Rect[3];
		_paint = new Paint();
		
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);
		
		_numbers = getImage(R.drawable.number);
		speakPop = getImage(R.drawable.pop);
		tipsImage = getImage(R.drawable.tip);
		
		_background = getImage(R.drawable.background);
		// The background is scaled only when it is smaller than the screen in either dimension; it
		// is then stretched to the exact screen size, without keeping its aspect ratio.
		if (_background.getHeight() < DDZ.SCREEN_HEIGHT
				|| _background.getWidth() < DDZ.SCREEN_WIDTH) {
			_background = Bitmap.createScaledBitmap(_background,
					DDZ.SCREEN_WIDTH, DDZ.SCREEN_HEIGHT, false);
		}
		Log.v("dev", "h="+DDZ.SCREEN_HEIGHT+" w="+DDZ.SCREEN_WIDTH);
		
		_textPointTmp = new Point();
		
		_actionButtonGreen = getImage(R.drawable.btn_green);
		_actionButtonBlue  = getImage(R.drawable.btn_blue);

		_actionTextBuchu = getImage(R.drawable.buchu);
		_actionTextBujiao = getImage(R.drawable.bujiao);
		_actionTextChongxuan = getImage(R.drawable.chongxuan);
		_actionTextChupai = getImage(R.drawable.chupai);
		_actionTextTishi = getImage(R.drawable.tishi);
		_actionText1Fen = getImage(R.drawable.yifen);
		_actionText2Fen = getImage(R.drawable.liangfen);
		_actionText3Fen = getImage(R.drawable.sanfen);
		
		_logoBossMan = getImage(R.drawable.logo_boss_man);
		_logoBossWoman = getImage(R.drawable.logo_boss_woman);
		_logoFamerMan = getImage(R.drawable.logo_famer_man);
		_logoFamerWoman = getImage(R.drawable.logo_famer_woman);
		_logoUnknow = getImage(R.drawable.logo_unknow);
		_logoHighlight = getImage(R.drawable.logo_highlight);
		
		_pokebg1 = getImage(R.drawable.pokebg1);
		_pokebg2 = getImage(R.drawable.pokebg2);
		_pokebg3 = getImage(R.drawable.pokebg3);
		
		_pokebk1 = getImage(R.drawable.pokebk1);
		_pokebk2 = getImage(R.drawable.pokebk2);
		_pokebk3 = getImage(R.drawable.pokebk3);
		
		_pokeMark1 = getImage(R.drawable.pokemark1);
		_pokeMark2 = getImage(R.drawable.pokemark2);
		_pokeNum1 = getImage(R.drawable.pokenum1);
		_pokeNum2 = getImage(R.drawable.pokenum2);
		_pokeDaWang1 = getImage(R.drawable.poke_dawang1);
		_pokeDaWang2 = getImage(R.drawable.poke_dawang2);
		_pokeDaWang3 = getImage(R.drawable.poke_dawang3);
		_pokeXiaoWang1 = getImage(R.drawable.poke_xiaowang1);
		_pokeXiaoWang2 = getImage(R.drawable.poke_xiaowang2);
		_pokeXiaoWang3 = getImage(R.drawable.poke_xiaowang3);
		_pokeMask1 = getImage(R.drawable.poke_mask1);
		_robot = getImage(R.drawable.robot);
		_feiji = getImage(R.drawable.feiji);
		_zouni = getImage(R.drawable.go);
		_rocket = getImage(R.drawable.rocket);
		// Bomb frames come from resources named zhadan_1 through zhadan_10, looked up by name; a
		// missing name leaves a null entry in the array.
		_zhadanImages = new Bitmap[10];
		for (int i = 0; i < 10; ++i) {
			_zhadanImages[i] = getImage("zhadan_" + (i+1));
		}

		// 初始化静态数据
		_logoWidth = _logoBossMan.getHeight();
		_pokeHight1 = _pokebg1.getHeight();
		_pokeWidth1 = _pokebg1.getWidth();
		_pokeHight2 = _pokebg2.getHeight();
		_pokeWidth2 = _pokebg2.getWidth();
		// Card spacings derive from the MID card width; for example, a width of 60 gives a
		// horizontal step of 24 and a vertical step of 40, with integer division truncating.
		_pokeSpaceX = _pokeWidth2*2/5;
		_pokeSpaceY = _pokeWidth2*2/3;
	}
	
	/**
	 * Resolves a drawable by resource name. getIdentifier returns 0 when no such resource exists,
	 * so the id > 0 check makes this return null instead of decoding.
	 */
	private Bitmap getImage(String fileName) {
		Bitmap bmp = null;
		int id = _context.getResources().getIdentifier(
				fileName, "drawable",
				_context.getPackageName());
		if (id > 0)
			bmp = getImage(id);
		return bmp;
	}
	
	/**
	 * Decode failures that throw are logged and swallowed, so callers receive null rather than an
	 * exception.
	 */
	private Bitmap getImage(int id) {
		Bitmap image = null;
		Log.v("dev", "load image id = "+id);
		try {
			image = BitmapFactory.decodeResource(_context.getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	public Bitmap getFeijiImg() {
		return _feiji;
	}
	public Bitmap getRocket() {
		return _rocket;
	}
	public Bitmap getZouniImg() {
		return _zouni;
	}
	public Bitmap[] getZhadanImages() {
		return _zhadanImages;
	}
	public Bitmap getRobot() {
		return _robot;
	}
	public Bitmap getBackgroundImg() {
		return _background;
	}
	public Bitmap getTipImg() {
		return tipsImage;
	}
	/**
	 * The tip sheet holds two images stacked vertically; index 0 is the top half and index 1 the
	 * bottom. For a height of 80, index 1 spans y 40 to 80. Any other index returns null.
	 */
	public Rect getTipRect(int index) {
		Rect ret = null;
		if (index >= 0 && index <= 1) {
			if (tipRect[index] == null || tipRect[index].isEmpty()) {
				tipRect[index] = new Rect();
				int hight = tipsImage.getHeight()/2;
				int width = tipsImage.getWidth();
				int x = 0;
				int y = 0+index*hight;
				int bottom = hight*(index+1);
				tipRect[index].set(x, y, width, bottom);
			}
			ret = tipRect[index];
		}
		return ret;
	}
	public Bitmap getNumberImg() {
		return _numbers;
	}

	/**
	 * The digit sheet holds ten equal cells side by side. For a sheet 200 px wide, index 3 maps to
	 * x 60 to 80 across the full height. Indexes outside 0 to 9 return null.
	 */
	public Rect getNumberRect(int index) {
		Rect ret = null;
		if (index >= 0 && index <= 9) {
			if (numberRect[index] == null || numberRect[index].isEmpty()) {
				numberRect[index] = new Rect();
				int width = (int)( _numbers.getWidth() * (1.0/10.0) );
				int hight = _numbers.getHeight();
				int left = 0+index*width;
				int top = 0;
				int right = width * (index + 1);
				int bottom = hight;
				numberRect[index].set(left, top, right, bottom);
			}
			ret = numberRect[index];
		}
		return ret;
	}
	public Bitmap getPokeBgMaskImg() {
		return _pokeMask1;
	}
	public Bitmap getSpeakPopImg() { return speakPop; }
	/**
	 * The bubble sheet is split into three equal horizontal cells, and popType picks one of them;
	 * values outside 0 to 2 return null.
	 */
	public Rect getSpeakPop(int popType) {
		Rect ret = null;
		if (popType >= 0 && popType <= 2) {
			if (speakPopRect[popType] == null || speakPopRect[popType].isEmpty()) {
				int hight = speakPop.getHeight();
				int width = speakPop.getWidth()/3;
				speakPopRect[popType] = new Rect();
				int left = width * (popType);
				int top = 0;
				int right = width * (popType) + width;
				int bottom = hight;
				speakPopRect[popType].set(left, top, right, bottom);
			}
			ret = speakPopRect[popType];
		}
		return ret;
	}
	public enum ButtonType {
		BUTTON_GREEN, BUTTON_BLUE
	}

	public Bitmap getActionButton(ButtonType type) {
		Bitmap image = null;
		switch (type) {
		case BUTTON_GREEN:
			image = _actionButtonGreen;
			break;
		case BUTTON_BLUE:
			image = _actionButtonBlue;
			break;

		}
		return image;
	}

	public enum TextType {
		TEXT_BUCHU, TEXT_BUJIAO, TEXT_CHONGXUAN, TEXT_CHUPAI, TEXT_TISHI, TEXT_1FEN, TEXT_2FEN, TEXT_3FEN
	}

	public Bitmap getButtonText(TextType type) {
		Bitmap image = null;
		switch (type) {
		case TEXT_BUCHU:
			image = _actionTextBuchu;
			break;
		case TEXT_BUJIAO:
			image = _actionTextBujiao;
			break;
		case TEXT_CHONGXUAN:
			image = _actionTextChongxuan;
			break;
		case TEXT_CHUPAI:
			image = _actionTextChupai;
			break;
		case TEXT_TISHI:
			image = _actionTextTishi;
			break;
		case TEXT_1FEN:
			image = _actionText1Fen;
			break;
		case TEXT_2FEN:
			image = _actionText2Fen;
			break;
		case TEXT_3FEN:
			image = _actionText3Fen;
			break;
		}
		return image;
	}
	
	/**
	 * 计算物品位于中心点的坐标
	 * 
	 * @param boundRect
	 *            物品容器区域
	 * @param image
	 *            等待计算的区域
	 * @return 返回计算结果
	 */
	public Point getCenterDrawPoint(Rect boundRect, Bitmap image) {
		// Centres the image in boundRect; for a bound centred at (100,50) and a 40x20 image, the
		// point is (80,40). The shared point must be read before the next call.
		_textPointTmp.set(
				boundRect.centerX() - image.getWidth() / 2,
				boundRect.centerY() - image.getHeight() / 2);
		return _textPointTmp;
	}
	
	/**
	 * 获取logo的边长
	 * @return 返回logo的边长
	 */
	public int getLogoWidth() {
		return _logoWidth;
	}
	public enum LogoType {
		BOSS_MAN, BOSS_WOMAN, FAMER_MAN, FAMER_WOMAN, HIGHLIGHT, UNKNOW
	}
	
	/**
	 * The direction argument does not affect the choice; only the logo type selects the bitmap.
	 */
	public Bitmap getLogo(LogoType type, Direction direction){
		Bitmap image = null;
		switch (type) {
		case BOSS_MAN:
			image = _logoBossMan;
			break;
		case BOSS_WOMAN:
			image =  _logoBossWoman;
			break;
		case FAMER_MAN:
			image = _logoFamerMan;
			break;
		case FAMER_WOMAN:
			image = _logoFamerWoman;
			break;
		case HIGHLIGHT:
			image = _logoHighlight;
			break;
		case UNKNOW:
			image = _logoUnknow;
			break;
		}
		return image;
	}
	public enum Direction {
		FRONT, REVERSE
	}
	
	public enum PokeSize {
		BIG, MID, SMALL
	}
	public Bitmap getPokeBkImage( PokeSize size ) {
		Bitmap image = null;
		switch (size) {
		case BIG:
			image = _pokebk1;
			break;
		case MID:
			image = _pokebk2;
			break;
		case SMALL:
			image = _pokebk3;
			break;
		}
		return image;
	}
	/**
	 * A value of 17 selects the big-joker art; any other value selects the small-joker art at the
	 * same size.
	 */
	public Bitmap getPokeWang(int wangVal, PokeSize size) {
		Bitmap image = null;
		switch (size) {
		case BIG:
			image = wangVal == 17 ? _pokeDaWang1 : _pokeXiaoWang1;
			break;
		case MID:
			image = wangVal == 17 ? _pokeDaWang2 : _pokeXiaoWang2;
			break;
		case SMALL:
			image = wangVal == 17 ? _pokeDaWang3 : _pokeXiaoWang3;
			break;
		}
		return image;
	}
	
	/**
	 * SMALL shares the MID suit sheet, since there is no third mark bitmap.
	 */
	public Bitmap getPokeMarkImage(PokeSize size) {
		Bitmap image = null;
		switch (size) {
		case BIG:
			image = _pokeMark1;
			break;
		case MID:
			image = _pokeMark2;
			break;
		case SMALL:
			image = _pokeMark2;
			break;
		}
		return image;
	}
	
	public Bitmap getPokeBackgroundImage(PokeSize size) {
		Bitmap image = null;
		switch (size) {
		case BIG:
			image = _pokebg1;
			break;
		case MID:
			image = _pokebg2;
			break;
		case SMALL:
			image = _pokebg3;
			break;
		}
		return image;
	}
	/**
	 * SMALL reuses the MID rank sheet, in the same way as the suit marks.
	 */
	public Bitmap getPokeNumImage(PokeSize size) {
		Bitmap image = null;
		switch (size) {
		case BIG:
			image = _pokeNum1;
			break;
		case MID:
			image = _pokeNum2;
			break;
		case SMALL:
			image = _pokeNum2;
			break;
		}
		return image;
	}
	public Rect getPokeNumSrcRect(int card, PokeSize size) {
		// The rank sheet is laid out as 13 columns by value and 2 rows by card parity. The column
		// stays inside the sheet only for values 3 to 15.
		int value = Poke.getPokeValue(card);
		int styleIndex = card % 2;
		int valueIndex = value - 3;
		// For example, an odd card of value 5 at MID size gives 13 + 2 + 26 = 41.
		int cacheIndex = (styleIndex==0?0:13) + valueIndex + (size==PokeSize.BIG ? 0 : 26);
		 
		if (_pokeNumSrcRect[cacheIndex] == null || _pokeNumSrcRect[cacheIndex].isEmpty()) {
			Bitmap mark = size ==PokeSize.BIG ? _pokeNum1 : _pokeNum2;
			int width = mark.getWidth()/13;
			int hight = mark.getHeight()/2;
			_pokeNumSrcRect[cacheIndex] = new Rect();
			// Each cell is trimmed by 2 px on its left edge only: right ends exactly at the cell
			// boundary, so the rect is width - 2 wide.
			_pokeNumSrcRect[cacheIndex].left = valueIndex*width + 2;
			_pokeNumSrcRect[cacheIndex].top = styleIndex*hight;
			_pokeNumSrcRect[cacheIndex].right = _pokeNumSrcRect[cacheIndex].left + width - 2;
			_pokeNumSrcRect[cacheIndex].bottom = _pokeNumSrcRect[cacheIndex].top + hight;
		}
		return _pokeNumSrcRect[cacheIndex];
	}
	public Rect getPokeMarkSrcRect(int card, PokeSize size) {
		// The suit is chosen by card modulo 4; the four suit cells sit side by side across the
		// mark sheet's full height.
		int valueIndex = card % 4;
		int cacheIndex = valueIndex + (size==PokeSize.BIG?0:4);
		if (_pokeMarkSrcRect[cacheIndex] == null || _pokeMarkSrcRect[cacheIndex].isEmpty()) {
			Bitmap mark = size == PokeSize.BIG ? _pokeMark1 : _pokeMark2;
			int width = mark.getWidth()/4;
			_pokeMarkSrcRect[cacheIndex] = new Rect();
			_pokeMarkSrcRect[cacheIndex].left = valueIndex * width;
			_pokeMarkSrcRect[cacheIndex].top = 0;
			_pokeMarkSrcRect[cacheIndex].right = _pokeMarkSrcRect[cacheIndex].left + width;
			_pokeMarkSrcRect[cacheIndex].bottom = mark.getHeight();
		}
		return _pokeMarkSrcRect[cacheIndex];
	}
	
	/**
	 * Places the rank cell centred on one fifth of the card width for BIG and MID, and on half the
	 * width for SMALL. Card 0's source rect supplies the size, because every cell in a sheet has
	 * the same dimensions.
	 */
	public Rect getPokeNumTargetRect(PokeSize size) {
		int position = 0;
		int baseX = 0;
		switch (size) {
		case BIG:
			baseX = _pokebg1.getWidth()/5;
			position = 2;
			break;
		case MID:
			baseX = _pokebg2.getWidth()/5;
			position = 1;
			break;
		default:
			baseX = _pokebg3.getWidth()/2;
			break;
		}
		if (_pokeNumTargetRect[position] == null || _pokeNumTargetRect[position].isEmpty()) {
			Rect srcRect = getPokeNumSrcRect(0, size);
			_pokeNumTargetRect[position] = new Rect();
			_pokeNumTargetRect[position].left = baseX - srcRect.width()/2;
			// Top equals left, so the rank is inset by the same amount on both axes. This matches
			// the diagonal placement getPokeImage uses, where numberPositionY equals
			// numberPositionX.
			_pokeNumTargetRect[position].top = _pokeNumTargetRect[position].left;
			_pokeNumTargetRect[position].right = _pokeNumTargetRect[position].left + srcRect.width();
			_pokeNumTargetRect[position].bottom = _pokeNumTargetRect[position].top + srcRect.height();
		}
		return _pokeNumTargetRect[position];
	}
	
	public Rect getPokeMarkTargetRect(PokeSize size) {
		int position = 0;
		switch (size) {
		case BIG:
			position = 2;
			break;
		case MID:
			position = 1;
			break;
		default:
			break;
		}
		if (_pokeMarkTargetRect[position] == null || _pokeMarkTargetRect[position].isEmpty()) {
			Rect numRect = getPokeNumTargetRect(size);
			Rect markRect = getPokeMarkSrcRect(0, size);
			_pokeMarkTargetRect[position] = new Rect();
			_pokeMarkTargetRect[position].left = numRect.centerX() - markRect.width()/2;
			// The suit mark starts 10% below the rank's bottom edge; for a bottom of 40, its top
			// is 44.
			_pokeMarkTargetRect[position].top = (int)(numRect.bottom * 1.1);
			_pokeMarkTargetRect[position].right = _pokeMarkTargetRect[position].left + markRect.width();
			_pokeMarkTargetRect[position].bottom = _pokeMarkTargetRect[position].top + markRect.height();
		}
		return _pokeMarkTargetRect[position];
	}
	
	/**
	 * Builds a face only on a cache miss; later calls with the same card and size return the same
	 * bitmap object. Negative cards are folded to -1 first so all of them share one cached back
	 * image.
	 */
	public Bitmap getPokeImage( int card, PokeSize size) {
		Bitmap newImg = null;
		switch (size) {
		case BIG:
		case MID:
		case SMALL:
			if (card < 0) {
				card = -1;
			}
			String key = "poke" + card + "_" + size;
			if (_imageStorePokes.containsKey(key))
				newImg = _imageStorePokes.get(key);
			else {
				if (card < 0) {
					newImg = getPokeBkImage(size);
					_imageStorePokes.put(key, newImg);
				} else {
					Bitmap bg = null;
					Bitmap mark = null;
					Bitmap num = null;
					int value = Poke.getPokeValue(card);
					// Jokers use ready-made art instead of a composed face. This break leaves the
					// outer switch, skipping the composition below.
					if (value == 16 || value == 17)
					{
						newImg = getPokeWang(value, size);
						_imageStorePokes.put(key, newImg);
						break;
					}
					switch (size) {
					case BIG:
						bg = _pokebg1;
						mark = _pokeMark1;
						num = _pokeNum1;
						break;
					case MID:
						bg = _pokebg2;
						mark = _pokeMark2;
						num = _pokeNum2;
						break;
					case SMALL:
						bg = _pokebg3;
						mark = _pokeMark2;
						num = _pokeNum2;
						break;
					}

					int markHight = mark.getHeight();
					int markWidth = mark.getWidth() / 4;
					// The suit cell uses card modulo 4, while the rank row uses card modulo 2,
					// matching getPokeMarkSrcRect and getPokeNumSrcRect.
					int markStyleIndex = card % 4;
					int numberStyleIndex = card % 2;
					int numberHight = num.getHeight() / 2;
					int numberWidth = num.getWidth() / 13;
					int numberIndex = value - 3;
					
					// src区域在原始图片位置为numberStyleIndex and numberIndex
					Rect numberRectSrc = new Rect(
							numberIndex * numberWidth,
							numberStyleIndex * numberHight,
							numberIndex*numberWidth + numberWidth,
							numberStyleIndex*numberHight+numberHight);
					Rect markRectSrc = new Rect(markStyleIndex * markWidth, 0,
							markStyleIndex * markWidth + markWidth, markHight);
					
					int cardW = bg.getWidth();
					int cardH = bg.getHeight();
					// Each face is a new ARGB_8888 bitmap the size of the background, so the
					// background must be drawn first for rank and mark to appear on top.
					newImg = Bitmap.createBitmap(cardW, cardH, Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(newImg);
					cv.drawBitmap(bg, 0, 0, null);
					
					// BIG and MID draw the rank in the top-left corner, then the mark a twentieth
					// of the card height below it. For cardW 100, the rank is centred on x 20 and
					// its top is 20 minus half the cell width.
					if (size != PokeSize.SMALL) {
						// draw numberRect
						int numberPositionX = cardW / 5;
						int numberPositionY = numberPositionX;
						Rect numberRectTo = new Rect(
								numberPositionX - numberRectSrc.width() / 2,
								numberPositionY - numberRectSrc.width() / 2,
								numberRectSrc.width() / 2 + numberPositionX,
								numberPositionY - numberRectSrc.width() / 2
										+ numberRectSrc.height());
						// draw markRect
						Rect markRectTo = new Rect(numberPositionX
								- markRectSrc.width() / 2, numberRectTo.bottom
								+ cardH / 20,
								markRectSrc.width() / 2 + numberPositionX,
								numberRectTo.bottom
										+ cardH / 20 + markRectSrc.height());
						cv.drawBitmap(num, numberRectSrc, numberRectTo, _paint);
						cv.drawBitmap(mark, markRectSrc, markRectTo, _paint);
						
						// bottom-right side, drawn rotated by 180 degrees
						cv.rotate(180f, cardW / 2, cardH / 2);
						cv.drawBitmap(num, numberRectSrc, numberRectTo, _paint);
						cv.drawBitmap(mark, markRectSrc, markRectTo, _paint);
						cv.save(Canvas.ALL_SAVE_FLAG);
						cv.restore();
					} else {
						// draw numberRect
						int numberPositionX = cardW / 2;
						int numberPositionY = cardH / 2;
						Rect numberRectTo = new Rect(
								numberPositionX - numberRectSrc.width() / 2,
								numberPositionY - numberRectSrc.height() - cardH / 40,
								numberRectSrc.width() / 2 + numberPositionX,
								numberPositionY - cardH / 40);
						// draw markRect
						Rect markRectTo = new Rect(numberPositionX - markRectSrc.width() / 2,
								cardH / 40 + numberPositionY,
								markRectSrc.width() / 2 + numberPositionX,
								cardH / 40 + numberPositionY+markRectSrc.height());
						
						cv.drawBitmap(num, numberRectSrc, numberRectTo, _paint);
						cv.drawBitmap(mark, markRectSrc, markRectTo, _paint);
						
						cv.save(Canvas.ALL_SAVE_FLAG);
					}
					// Only composed faces reach this line; joker and back images are stored by
					// their own branches.
					_imageStorePokes.put(key, newImg);
				}
			}
			break;
		}
		return newImg;
	}
	
	/**
	 * Heights come from the BIG and MID backgrounds measured at construction; SMALL yields 0 here.
	 */
	public int getPokeHight(PokeSize size) {
		int hight = 0;
		switch (size) {
		case BIG:
			hight = _pokeHight1;
			break;
		case MID:
			hight = _pokeHight2;
			break;
		case SMALL:
			hight = 0;
			break;
		default:
			break;
		}
		return hight;
	}
	
	/**
	 * Widths follow the same rule as getPokeHight: values are measured for BIG and MID, and SMALL
	 * yields 0.
	 */
	public int getPokeWidth(PokeSize size) {
		int width = 0;
		switch (size) {
		case BIG:
			width = _pokeWidth1;
			break;
		case MID:
			width = _pokeWidth2;
			break;
		case SMALL:
			width = 0;
			break;
		default:
			break;
		}
		return width;
	}
	
	public int getPokeSpaceX() {
		return _pokeSpaceX;
	}
	
	public int getPokeSpaceY() {
		return _pokeSpaceY;
	}
}
