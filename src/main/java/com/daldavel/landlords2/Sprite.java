/*
 * Draws a bitmap or frame sequence centred on a point that can glide from a start position to an
 * end position. Call logic and then paint on each tick, and drop the sprite once isFinish is true.
 * With a duration, frames loop until the update count runs out; without one, the sprite ends after
 * its last frame.
 */
package com.daldavel.landlords2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Sprite 
{
	private Bitmap[] _bitmaps = null;
	
	private float _startX = 0;
	private float _startY = 0;
	private float _stepX = 0;
	private float _stepY = 0;
	private float _endX = 0;
	private float _endY = 0;
	
	private float _curX = 0;
	private float _curY = 0;
	private int _updateTimes = 0;
	private int _curUpdateTimes = 0;
	private int _curImageIndex = 0;
	private int _imageSpaceTime = 0;
	private boolean _isFinish = false;

	public Sprite(Bitmap bitmap,float updateSeconds)
	{
		initSprite(new Bitmap[] {bitmap},updateSeconds);
	}
	
	public Sprite(Bitmap[] bitmap) {
		initSprite(bitmap,0);
	}

	private void initSprite(Bitmap[] bitmap,float updateSeconds)
	{
		_imageSpaceTime = 2;
		_isFinish = false;
		_bitmaps = bitmap;
		if (updateSeconds > 0)
			_updateTimes = (int) (updateSeconds * CanvasThread.MAX_FPS);
		_curX = DDZ.SCREEN_WIDTH/2;
		_curY = DDZ.SCREEN_HEIGHT/2;
	}
	
	public boolean isFinish()
	{
		return _isFinish;
	}

	public void logic()
	{
		if (_isFinish) return;

		// With a duration, the sprite ends once the counter reaches _updateTimes. For 15 updates
		// that happens on the 16th call, after 15 moves.
		if (_updateTimes > 0 && _curUpdateTimes >= _updateTimes)
		{
			_isFinish = true;
			return;
		}

		_curUpdateTimes++;
		
		if(_stepX !=0)
			_curX += _stepX;
		if(_stepY !=0)
			_curY += _stepY;

		// Frames advance on every second call. With no duration, a 4-frame sprite reaches frame 3
		// on call 6 and is marked finished on call 8.
		if (_curUpdateTimes % _imageSpaceTime == 0)
		{
			if (_curImageIndex >= _bitmaps.length - 1)
			{
				if (_updateTimes <= 0)
					_isFinish = true;
				else
					_curImageIndex = 0;
			}
			else
			{
				_curImageIndex += 1;
			}
		}
	}
	
	public void setMove(int posStartX,int posStartY,int posEndX,int posEndY,float updateSeconds)
	{
		_updateTimes = (int) (updateSeconds * CanvasThread.MAX_FPS);
		
		_startX = posStartX;
		_startY = posStartY;
		_endX = posEndX;
		_endY = posEndY;
		
		_curX = _startX;
		_curY = _startY;
		
		if (_updateTimes > 0)
		{
			// The step spreads the distance evenly: x from 0 to 300 over 15 updates gives 20 per
			// update, reaching 300 on the last move. With 0 updates, the earlier step values are
			// kept.
			_stepX = (_endX - _startX) / _updateTimes;
			
			_stepY = (_endY - _startY) / _updateTimes;
		}
	}
	
	public void setPosition(int posX,int posY)
	{
		_curX = posX;
		_curY = posY;
	}
	

	public void paint(Canvas canvas)
	{
		final Bitmap image = _bitmaps[_curImageIndex];
		// Offsets by half the bitmap's size so the image is centred on the current point.
		canvas.drawBitmap(image, _curX - image.getWidth()/2, _curY - image.getHeight()/2, null);
	}
}
