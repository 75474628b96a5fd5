package com.daldavel.landlords2;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 画布内容帧刷新线程
 */
public class CanvasThread extends Thread {
	private SurfaceHolder _surfaceHolder;
	private GameView _gameview;
	private boolean _run = false;
	
	public CanvasThread(SurfaceHolder surfaceHolder, GameView gameview) {
		_surfaceHolder = surfaceHolder;
		_gameview = gameview;
	}
	
	public void setRunning(boolean run) {
		_run = run;
	}
	
	public static final int MAX_FPS = 30;     // desired fps
	private static final int MAX_FRAME_SKIPS = 5;     // maximum number of frames to be skipped
	/**
	 * Integer division gives 1000 / 30 = 33 ms, so the real rate is a little above 30 fps.
	 */
	private static final int FRAME_PERIOD = 1000 / MAX_FPS; // the frame period

	@Override
	public void run() {
		Canvas canvas;
		while (_run) {
			canvas = null;
			
			try {
				canvas = _surfaceHolder.lockCanvas();
				// The sleep and the catch-up updates run while the canvas is still locked, so each
				// frame is posted only after its full period has passed.
				synchronized (_surfaceHolder) {
					long beginTime;     // the time when the cycle begun
					long timeDiff;        // the time it took for the cycle to execute
					int sleepTime;        // ms to sleep (<0 if we're behind)
					int framesSkipped;    // number of frames being skipped
					beginTime = System.currentTimeMillis();
					framesSkipped = 0;    // resetting the frames skipped
					// update game state
					// render state to the screen
					GameView.GameStatus gs = _gameview.gameLogic();
					// While auto-paused, logic still runs and the canvas is still posted, but
					// nothing new is painted on it.
					if (gs != GameView.GameStatus.PAUSE_AUTO) {
						_gameview.paint(canvas);
					}
					// calculate how long did the cycle take
					timeDiff = System.currentTimeMillis() - beginTime;
					// calculate sleep time
					sleepTime = (int)(FRAME_PERIOD - timeDiff);

					if (sleepTime > 0) {
						// if sleepTime > 0 we're OK
						try {
							// send the thread to sleep for a short period
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {}
					}

					// Runs logic without painting, at most MAX_FRAME_SKIPS times. For example, an
					// 80 ms cycle gives -47 ms, then -14 ms, then 19 ms, which is two extra
					// updates.
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
						// we need to catch up
						// update without rendering
						_gameview.gameLogic();
						// add frame period to check if in next frame
						sleepTime += FRAME_PERIOD;
						framesSkipped++;
					}
				}
			} finally {
				// lockCanvas returns null when the surface is not ready. Only a locked canvas is
				// posted, and this still happens if gameLogic or paint throws.
				if (canvas != null) {
					_surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
}
