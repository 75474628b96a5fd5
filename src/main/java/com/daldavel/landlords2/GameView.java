/*
 * Runs a three-seat card game on a SurfaceView: a status machine in gameLogic deals 17 cards to
 * each seat, runs the bidding for the boss seat, alternates turns and scores the finished hand,
 * while paint draws the scene chosen by _paintStatus with animated sprites on top. Each gameLogic
 * call counts one frame in _currentFps. The counter is reset on every status change and every turn
 * change, so AI moves and delayed transitions wait for FPS_TIME_OUT or a set number of calls.
 * Touches on the four action buttons feed the same qiangdizhu, chupai, buyao and tishi paths that
 * the AI and auto mode use. Round state lives in public static fields. Results reach the hosting
 * GameActivity through its handler, and the first bidder is stored in SharedPreferences so it
 * changes between games.
 */
package com.daldavel.landlords2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener
{
    /**
     * Per-seat result of the last finished game, filled by loopGaming and returned by getScores;
     * the three values always sum to zero.
     */
    private static final int[] _personScore = new int[3];
    /**
     * Seat whose hand emptied first; -1 from init until loopGaming detects the end.
     */
    private static int winId = -1;
    /**
     * Leftover cards from deck positions 51 to 53, added to the boss's hand by setDZ.
     */
    public static int[] threePokes = new int[3];
    /**
     * Seats 0 to 2. Seat 0 is driven by touch or auto mode; seats 1 and 2 bid through qiangDiZhu
     * and play through chupaiAI.
     */
    public static Person[] persons = new Person[3];
    /**
     * Card ids 0 to 53, shuffled and dealt by init.
     */
    public static int[] deskPokes = new int[54];
    /**
     * Highest bid so far, from 0 to 3; it is the base of the final score.
     */
    public static int currentScore = 0;
    /**
     * Score multiplier, doubled in chupaiEffect by every bomb (type 10) or rocket (type 11).
     */
    public static int scoreTimes = 1;
    /**
     * Seat of the boss, or -1 while bidding; paintActionButton uses this to choose between bid
     * buttons and play buttons.
     */
    public static int boss = -1;
    /**
     * Seat that acts now; nextPerson moves it 0 to 2 to 1 to 0.
     */
    public static int currentPerson = -1;
    /**
     * Plays and passes since the round began; 0 means the current seat leads and may not pass.
     */
    public static int currentCircle = 0;
    /**
     * Play that must be beaten in this round; null when a new round starts.
     */
    private static Card currentCard = null;
    private static Sounds sounds;
    /**
     * Means no tip is shown; any cardErrorId above it selects a tip region in paintActionButton.
     */
    public int ERROR_OK = -1;
    private CanvasThread _gameThread = null;
    private Context context = null;
    private Ui ui;
    private boolean bgVolume;
    private MediaPlayer music;
    /**
     * Frames waited before an AI bid or play, before settling the bid, before entering PLAYING
     * after the boss is chosen, and before leaving STOPPING.
     */
    private final int FPS_TIME_OUT = 30;
    private Paint _imgPaint = new Paint();
    /**
     * Hands of the three seats, 17 cards each before the boss gets threePokes.
     */
    private int[][] personPokes = new int[3][17];
    /**
     * Running animations; gameLogic advances them and drops finished ones, and paint draws
     * whatever remains.
     */
    private ArrayList<Sprite> _sprites = new ArrayList<Sprite>();
    /**
     * Frames since the last reset, wrapped to 0 above 1024.
     */
    private int _currentFps = 0;
    // 资源定义
    private Rect rcChupai = new Rect();
    /**
     * Leftmost button: pass, or refuse to bid.
     */
    private Rect rcBuyao = new Rect();
    /**
     * Second button: clear the selection, or bid 1.
     */
    private Rect rcChongxuan = new Rect();
    /**
     * Third button: hint, or bid 2.
     */
    private Rect rcTishi = new Rect();
    /**
     * Area above the buttons where card-error tips are drawn.
     */
    private Rect rcTips = new Rect();
    private int cardErrorId;
    private boolean _enableAuto; // 是否允许自动出牌（闹钟按钮）
    private GameStatus _nextStatus; // 即将更改到的状态
    private int _nextStatusWait; // 等待的fps
    private GameStatus _paintStatus; // 绘制场景
    private GameStatus _gameStatus;// 游戏状态
    private GameStatus _gameStatusWhenPause; // 当收到暂停消息后，记录等待之前的状态
                                             // （创建后默认为READY）
    public enum GameStatus
    {
        READY, // 游戏初始化
        FAPAI, // 发牌中
        PLAYING, // 游戏中
        QDZ, // 抢地主
        STOPPING, // 游戏结束
        STOPED, // 正在关闭游戏
        PAUSE_AUTO, // 被系统暂停
        PAUSE_MENUAL, // 被用户暂停
        WAIT_CHANGESTATUS
        // 等待fps次后切换至所设定的状态
    }

    /**
     * Registers the view as its own surface callback and touch listener and creates the drawing
     * thread, which surfaceCreated starts. Status READY makes the first gameLogic call deal a
     * game.
     */
    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        getHolder().addCallback(this);
        setOnTouchListener(this);
        setFocusable(true);
        setLongClickable(true);
        requestFocus();

        _gameThread = new CanvasThread(getHolder(), this);
        _gameStatus = GameStatus.READY;
        _gameStatusWhenPause = GameStatus.READY;

        initResource(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A Java Thread can be started only once, so when surfaceDestroyed has already ended the
        // previous thread, a fresh one is built before starting.
        if (_gameThread.getState() == Thread.State.TERMINATED)
        {
            _gameThread = new CanvasThread(getHolder(), this);
            _gameThread.setRunning(true);
            _gameThread.start();
        }
        else
        {
            _gameThread.setRunning(true);
            _gameThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // After the run flag is cleared, join is retried through interrupts so this method returns
        // only once the drawing thread has finished and no longer touches the surface.
        boolean retry = true;
        _gameThread.setRunning(false);
        while (retry)
        {
            try
            {
                _gameThread.join();
                retry = false;
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * 初始化一些必要资源
     * 
     * @param context
     */
    private void initResource(Context context)
    {
        // Loads the shared Ui, the volume settings and the looping background music, then lays out
        // the button rectangles used by paintActionButton and onTouch.
        ui = Ui.getInstance(context);
        bgVolume = DDZ.getBgVolume(context);

        music = MediaPlayer.create(context, R.raw.music_background);
        music.setLooping(true);
        sounds = Sounds.getInstance(context);

        // 获得游戏音量
        sounds.setVolume(DDZ.getGameVolume(context));

        // 定义按钮
        Bitmap actionButton = ui.getActionButton(Ui.ButtonType.BUTTON_BLUE);
        int btnH = actionButton.getHeight();
        int btnw = actionButton.getWidth();
        // Buttons sit above the row of big cards at the bottom border, starting right of the logo.
        final int buttonTop = DDZ.SCREEN_HEIGHT - DDZ.SCREEN_BORDER * 2
                - ui.getPokeHight(Ui.PokeSize.BIG) - btnH;
        int buttonLeft = DDZ.SCREEN_BORDER * 2 + ui.getLogoWidth();

        // Left to right the order is rcBuyao, a gap of a tenth of a button, then rcChongxuan,
        // rcTishi and rcChupai touching. With btnw 100 and start L they span L to L+100, L+110 to
        // L+210, L+210 to L+310 and L+310 to L+410.
        rcBuyao.set(buttonLeft, buttonTop, buttonLeft + btnw, buttonTop + btnH);
        buttonLeft = (int) (buttonLeft + btnw * 1.1);
        rcChongxuan.set(buttonLeft, buttonTop,
                buttonLeft + btnw, buttonTop + btnH);
        buttonLeft = buttonLeft + btnw;
        rcTishi.set(buttonLeft, buttonTop,
                buttonLeft + btnw, buttonTop + btnH);
        buttonLeft = buttonLeft + btnw;
        rcChupai.set(buttonLeft, buttonTop,
                buttonLeft + btnw, buttonTop + btnH);

        // The tip area is centred on the width of tip region 0 and placed directly above the
        // buttons; its width comes from the whole tip image.
        final int tipsLeft = (DDZ.SCREEN_WIDTH - ui.getTipRect(0).width()) / 2;
        final int tipsTop = buttonTop - ui.getTipRect(0).height();
        rcTips.set(tipsLeft, tipsTop, ui.getTipImg().getWidth() + tipsLeft,
                ui.getTipRect(0).height() + tipsTop);
    }

    /**
     * Advances one frame: counts it, runs the handler for the current status, then steps the
     * sprites. The pause statuses and STOPED match no case, so game logic freezes while sprites
     * keep animating. The returned status lets the caller see the result of this frame.
     */
    public GameStatus gameLogic()
    {
        _currentFps++;
        switch (_gameStatus)
        {
        case READY:
            setGameStatus(GameStatus.FAPAI);
            init();
            break;
        case FAPAI: // 发牌中
            loopFapai(); // 执行发牌逻辑
            break;
        case PLAYING: // 游戏中
            loopGaming();
            break;
        case QDZ: // 抢地主
            qiangdizhu(-1);
            break;
        case STOPPING: // 正在停止游戏，不做任何逻辑，直至进入STOPED
            onGameFinish();
            break;
        case WAIT_CHANGESTATUS: // 等待设定的fps次后，将_nextStatus转换为_gameStatus
            changeStatusTo(_nextStatus, 0, false);
            break;
        }

        if (_sprites.size() > 0)
        {
            for (int i = 0; i < _sprites.size(); i++)
            {
                Sprite sprite = _sprites.get(i);
                if (sprite.isFinish())
                {// 已完成，删除该精灵
                    // Decrementing i keeps the loop on the element that shifted into the removed
                    // slot.
                    _sprites.remove(i--);
                }
                else
                {
                    sprite.logic();
                }
            }
        }

        // 计数到一定值后归零
        if (_currentFps > 1024)
        {
            _currentFps = 0;
        }
        return _gameStatus;
    }

    // 根据出牌类型不同，播放管上音效或是出牌音效
    private void chupaiEffect(final Card card)
    {
        sounds.playGiveCard();

        // 1：单牌，2：对牌，10：炸弹，11：王炸
        if (currentCard == null
                || (card.pokeType == 1
                        || card.pokeType == 2
                        || card.pokeType == 10
                        || card.pokeType == 11))
        {
            switch (card.pokeType)
            {
            case 1: // 单牌
                sounds.playDanpai(card.value, persons[currentPerson].isMan());
                break;
            case 2: // 对牌
                sounds.playDuipai(card.value, persons[currentPerson].isMan());
                break;
            case 3: // 三张
                sounds.playSanzhang(persons[currentPerson].isMan());
                break;
            case 4: // 三带一
                sounds.playSandaiyi(persons[currentPerson].isMan());
                break;
            case 5: // 单顺
                effectShunzi();
                sounds.playDanshun(persons[currentPerson].isMan());
                break;
            case 6: // 双顺
                sounds.playShuangshun(persons[currentPerson].isMan());
                break;
            case 7: // 三顺
                sounds.playSanshun(persons[currentPerson].isMan());
                break;
            case 8: // 飞机
                effectFeiji();
                sounds.playFeiji(persons[currentPerson].isMan());
                break;
            case 9: // 四带二
                sounds.playSidaier(persons[currentPerson].isMan());
                break;
            case 10: // 炸弹
                // A bomb over an earlier bomb gets a different sound. Both bombs and rockets
                // double scoreTimes, and the toolbar is reset after the change.
                effectZhadan();
                scoreTimes *= 2;
                sendMessageToActivity(GameActivity.RESET_TOOLBAR);
                if (currentCard != null && currentCard.pokeType == 10)
                    sounds.playFanzha(persons[currentPerson].isMan());
                else
                    sounds.playZhadan(persons[currentPerson].isMan());
                break;
            case 11: // 王炸
                effectWangzha();
                scoreTimes *= 2;
                sendMessageToActivity(GameActivity.RESET_TOOLBAR);
                sounds.playWangzha(persons[currentPerson].isMan());
                break;
            // 三带一对
            case 13:
                sounds.playSandaier(persons[currentPerson].isMan());
                break;
            case 14: // 四带两对
                sounds.playSidailiangdui(persons[currentPerson].isMan());
                break;
            }

            // With one or two cards left, a warning sound is posted 400 ms later. pid keeps the
            // seat because every caller runs nextPerson right after this method returns.
            if (persons[currentPerson].getPokes().length < 3
                    && persons[currentPerson].getPokes().length > 0)
            {
                final int pid = currentPerson;
                final Runnable action = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sounds.playBaojing(persons[pid].getPokes().length,
                        		persons[pid].isMan());
                    }
                };
                postDelayed(action, 400);
            }
        }
        else // 管上
        {
            sounds.playGuanshang(persons[currentPerson].isMan());
        }
    }

    /**
     * Two sprites: an image held at bottom centre, and a plane moving across the vertical middle
     * from just off the left edge to the right edge.
     */
    public void effectFeiji()
    {
        Bitmap zouni = ui.getZouniImg();
        Sprite one = new Sprite(zouni, 1.0F);
        int x = DDZ.SCREEN_WIDTH / 2;
        int y = DDZ.SCREEN_HEIGHT - DDZ.SCREEN_BORDER - zouni.getHeight() / 2;
        one.setPosition(
                x, y);

        Bitmap feiji = ui.getFeijiImg();
        Sprite two = new Sprite(feiji, 0.0F);
        y = DDZ.SCREEN_HEIGHT / 2;
        two.setMove(0 - feiji.getWidth(), y, DDZ.SCREEN_WIDTH,
                y, 1.0F);

        _sprites.add(two);
        _sprites.add(one);
    }

    /**
     * The rocket travels up the horizontal centre from below the bottom edge to the top.
     */
    public void effectWangzha()
    {
        Bitmap rocket = ui.getRocket();
        Sprite one = new Sprite(rocket, 0.0F);
        final int x = DDZ.SCREEN_WIDTH / 2;
        one.setMove(x, DDZ.SCREEN_HEIGHT + rocket.getHeight(), x, 0, 1.0F);
        _sprites.add(one);
    }

    /**
     * A frame-sequence sprite built from the bomb images.
     */
    public void effectZhadan()
    {
        Sprite ef = new Sprite(ui.getZhadanImages());
        _sprites.add(ef);
    }

    public void effectShunzi()
    {
    }

    /**
     * Picks between calling and grabbing sounds. While currentScore is still 0 a bid counts as a
     * call, afterwards as a grab, and fen of 0 or less plays the refusal variant. This relies on
     * being called before currentScore is raised, as qiangdizhu does.
     */
    private void playSoundEffectQiangdizhu(final int fen)
    {
        if (fen > 0)
        {
            if (currentScore <= 0)
                sounds.playJiaodizhu(fen, persons[currentPerson].isMan());
            else
                sounds.playQiangdizhu(fen, persons[currentPerson].isMan());
        }
        else
        {// 不抢/不叫
            if (currentScore <= 0)
                sounds.playBuJiaodizhu(persons[currentPerson].isMan());
            else
                sounds.playBuQiangdizhu(persons[currentPerson].isMan());
        }
    }

    /**
     * Every change resets the frame counter. A pause request is ignored when already paused;
     * otherwise it stores the status to resume in _gameStatusWhenPause, using the pending target
     * if a wait is running, and keeps drawing that scene. WAIT_CHANGESTATUS leaves _paintStatus
     * alone, so the previous scene stays on screen during the wait.
     */
    private void setGameStatus(GameStatus status)
    {
        _currentFps = 0;
        if (status == GameStatus.WAIT_CHANGESTATUS)
        {
            _gameStatus = status;
        }
        else if (status == GameStatus.PAUSE_MENUAL
                || status == GameStatus.PAUSE_AUTO)
        {
            if (_gameStatus != GameStatus.PAUSE_AUTO
                    && _gameStatus != GameStatus.PAUSE_MENUAL)
            {// 当前状态不是暂停的时候，才接受暂停通知
                _gameStatusWhenPause = _gameStatus == GameStatus.WAIT_CHANGESTATUS ? _nextStatus
                        : _gameStatus;
                _gameStatus = status;
                _paintStatus = _gameStatusWhenPause;
            }
        }
        else
        {
            _gameStatus = status;
            _paintStatus = _gameStatus;
        }
    }

    /**
     * isSet==true时，设定在fpsWait次后切换到status；否则等待次数已到时执行切换
     * 
     * @param status
     * @param fpsWait
     * @param isSet
     */
    private void changeStatusTo(GameStatus status, int fpsWait, boolean isSet)
    {
        // Example: changeStatusTo(QDZ, 20, true) enters WAIT_CHANGESTATUS with the counter at 0.
        // gameLogic increments before calling back here, so the 20th following call sees 20 and
        // switches to QDZ.
        if (isSet)
        {
            _currentFps = 0;
            _nextStatus = status;
            _nextStatusWait = fpsWait;
            setGameStatus(GameStatus.WAIT_CHANGESTATUS);
        }
        else if (_currentFps >= _nextStatusWait)
        {
            setGameStatus(_nextStatus);
        }
    }

    private void qiangdizhu(int fen)
    {
        // A bid from seat 0 comes from onTouch with fen from 0 to 3 and counts at once;
        // currentScore keeps the larger of the old and new values. gameLogic passes -1 each frame,
        // which only reaches the timed branch below.
        if (currentPerson == 0 && fen >= 0)
        {
            playSoundEffectQiangdizhu(fen);

            persons[currentPerson].iQiangFen = fen;
            currentScore = fen <= currentScore ? currentScore : fen;

            nextPerson();
        }
        else if (_currentFps >= FPS_TIME_OUT)
        {
            // Once FPS_TIME_OUT frames pass in this turn, any seat with a bid of 3 becomes boss at
            // once.
            for (int i = 0; i < persons.length; i++)
            {// 混合情况，某个人出现3分，则必定由他取得地主
                if (persons[i].iQiangFen >= 3)
                {
                    currentScore = 3;
                    setDZ(i);
                    _currentFps = 0;
                    changeStatusTo(GameStatus.PLAYING, FPS_TIME_OUT, true);
                    return;
                }
            }

            // 是否所有人都不抢/不叫
            int max = 0;
            int dz = -1;
            // The scan picks the first seat with the highest positive bid. A negative iQiangFen,
            // the value setDZ also resets to, clears dz and ends the scan, so nobody is chosen
            // until every seat has a bid. Example: bids 1, 0 and 2 give max 2, dz 2 and
            // currentScore 2.
            for (int i = 0; i < persons.length; i++)
            {// 获得抢分最大者
                if (persons[i].iQiangFen > max)
                {
                    dz = i;
                    max = persons[i].iQiangFen;
                    if (max == 3)
                    { // 已有一人抢3分，则处于结束状态
                        break;
                    }
                }
                else if (persons[i].iQiangFen < 0)
                {
                    dz = -1;
                    break;
                }
            }

            if (dz >= 0)
            {
                currentScore = max;
                setDZ(dz);
                _currentFps = 0;
                changeStatusTo(GameStatus.PLAYING, FPS_TIME_OUT, true);
            }
            else if (currentPerson == 1 || currentPerson == 2)
            {// 机器人抢地主
                int f = persons[currentPerson].qiangDiZhu(currentScore);
                playSoundEffectQiangdizhu(f);
                f = f <= currentScore ? currentScore : f;
                currentScore = f;
                nextPerson();
            }
        }
    }

    private void onGameFinish()
    {
        // Holds the finished table for FPS_TIME_OUT frames before stopping music and notifying the
        // activity with SHOW_RESULT.
        if (_currentFps >= FPS_TIME_OUT)
        {// 在静默一段时间后，再执行完成后的动作
            setGameStatus(GameStatus.STOPED);

            stopMusic();

            sendMessageToActivity(GameActivity.SHOW_RESULT);
        }
    }

    public boolean isGameStoped()
    {
        return _gameStatus == GameStatus.STOPED;
    }

    /**
     * Rewinds before pausing so the next start plays from the beginning. Player errors are
     * swallowed.
     */
    private void stopMusic()
    {
        try
        {
            if (music.isPlaying())
            {
                music.seekTo(0);
                music.pause();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Turns music and sound effects on only when the music is not playing and effects are off;
     * music starts again only if the stored setting allows it. Every other case turns both off.
     * Returns whether sound is now on.
     */
    public boolean onButtonMusic()
    {
        if (!music.isPlaying() && !sounds.getVolume())
        {// 音乐和音效都关闭时，打开音乐和音效
            sounds.setVolume(true);
            bgVolume = DDZ.getBgVolume(context);
            if (bgVolume)
                music.start();
            return true;
        }
        else
        {// 否则，关闭音乐和音效
            bgVolume = false;
            sounds.setVolume(false);
            music.pause();
            return false;
        }
    }

    private void loopGaming()
    {
        // 判断游戏结束
        for (int i = 0; i < persons.length; i++)
        {
            if (persons[i].getPokes().length == 0)
            {// 游戏结束
                winId = i;
                _currentFps = 0;
                setGameStatus(GameStatus.STOPPING);
                if (boss == winId)
                {// 地主获胜
                    // Example: currentScore 2 and scoreTimes 4 give the winning boss +16 and each
                    // farmer -8. If the farmers win, each gets +8 and the boss -16.
                    for (int ii = 0; ii < _personScore.length; ii++)
                    {
                        if (ii == boss)
                            _personScore[ii] = currentScore * scoreTimes * 2;
                        else
                            _personScore[ii] = 0 - currentScore * scoreTimes;
                    }
                }
                else
                {// 农民获胜
                    for (int ii = 0; ii < _personScore.length; ii++)
                    {
                        if (ii != boss)
                            _personScore[ii] = currentScore * scoreTimes;
                        else
                            _personScore[ii] = 0 - currentScore * scoreTimes
                                    * 2;
                    }
                }
                return;
            }
        }

        // AI seats act after FPS_TIME_OUT frames of their turn, and a null from chupaiAI is a
        // pass.
        if (_currentFps > FPS_TIME_OUT && (currentPerson == 1 || currentPerson == 2))
        {
            // AI
            Card tempcard = persons[currentPerson].chupaiAI(currentCard);
            if (tempcard != null)
            {
                chupaiEffect(tempcard);

                currentCard = tempcard;
                currentCircle++;
                nextPerson();
            }
            else
            {
                buyao();
            }
        }
        else if (_enableAuto && _currentFps > FPS_TIME_OUT)
        {// 玩家自动模式
            tishi();
            if (persons[0].getSelectPokeCount() > 0)
            {
                Card card = persons[0].chupai(currentCard);
                if (card != null)
                {
                    chupaiEffect(card);

                    currentCard = card;
                    currentCircle++;
                    nextPerson();
                }
            }
        }
    }

    private void loopFapai()
    {
        // 发牌动画逻辑
        boolean fapai = persons[0].loopFapai();
        persons[1].loopFapai();
        persons[2].loopFapai();

        if (!fapai)
        {
            sounds.stopDispatch();
            changeStatusTo(GameStatus.QDZ, 20, true);
        }
    }

    /**
     * Resets round state, shuffles, deals, sorts each hand and builds the seats. Then it checks
     * every hand with AnalyzePoke and redeals until all three pass.
     */
    private void init()
    {
        deskPokes = new int[54];
        personPokes = new int[3][17];
        threePokes = new int[3];

        _enableAuto = false;
        boss = -1;
        winId = -1;

        currentScore = 0;
        currentCard = null;
        scoreTimes = 1;
        currentCircle = 0;
        cardErrorId = ERROR_OK;
        _gameStatusWhenPause = GameStatus.READY;

        // 执行初始化
        for (int i = 0; i < deskPokes.length; i++)
        {
            deskPokes[i] = i;
        }
        Poke.shuffle(deskPokes); // 洗牌
        fenpai(deskPokes);
        
        for (int i = 0; i < 3; i++)
        {
            Poke.sort(personPokes[i]); // 排序
            persons[i] = new Person(personPokes[i], i, this, context);
        }
        persons[0].setPosition(persons[1], persons[2]);
        persons[1].setPosition(persons[2], persons[0]);
        persons[2].setPosition(persons[0], persons[1]);

        AnalyzePoke ana = AnalyzePoke.getInstance();
        for (int i = 0; i < persons.length; i++)
        {
            if (!ana.testAnalyze(personPokes[i]))
            {// 三家中有一家手中不能解为合法的牌型，则重发
                // The nested call repeats the whole setup; returning stops this call from carrying
                // on with the rejected deal.
                init();
                return;
            }
        }

        // 获得FirstPlayer
        currentPerson = (new Random()).nextInt(3);
        
        if(currentPerson == getFirstPlayerInLastCircle())
        {// 此次首抢玩家与上一轮的相同，顺延至下一家
            nextPerson();
        }
        
        // 保存此轮FirstPlayer
        setFirstPlayer(currentPerson);
        
        // 播放背景音乐
        if (bgVolume)
        {
            music.seekTo(0);
            music.start();
        }
        
        // Sprites from the previous game are dropped so old animations do not play over the new
        // deal.
        if (_sprites != null && _sprites.size() > 0)
        {
            _sprites.clear();
        }
        
        sendMessageToActivity(GameActivity.RESET_TOOLBAR);
        sounds.playDispatch(); // 在发牌前准备就绪后再开始播放发牌音乐

    }

    /**
     * Makes the boss lead the first round and resets every seat's bid to -1 before refreshing its
     * label. It then hands the boss the three leftover cards.
     */
    private void setDZ(int personId)
    {
        boss = personId;
        currentPerson = boss;
        // 修改人物标签
        for (int i = 0; i < 3; i++)
        {
            persons[i].iQiangFen = -1;
            persons[i].refreshLogo();
        }
        // 加底牌
        persons[boss].addPokes(threePokes);

        sounds.playStart(); // 播放选定地主后出牌音效

        sendMessageToActivity(GameActivity.RESET_TOOLBAR);
    }

    private void fenpai(int[] pokes)
    {
        // Card i goes to seat i/17, slot i%17. Cards 0 to 16 go to seat 0, 17 to 33 to seat 1 and
        // 34 to 50 to seat 2; card 20, for example, lands in seat 1, slot 3.
        for (int i = 0; i < 51; i++)
        {
            personPokes[i / 17][i % 17] = pokes[i];
        }
        threePokes[0] = pokes[51];
        threePokes[1] = pokes[52];
        threePokes[2] = pokes[53];
    }

    /**
     * Draws the background, then the scene for _paintStatus, then the sprites on top. Pause and
     * wait statuses keep drawing the table, and STOPED draws only the hands.
     */
    public void paint(Canvas canvas)
    {
        canvas.drawBitmap(ui.getBackgroundImg(), 0, 0, null);
        switch (_paintStatus)
        {
        case FAPAI:
            paintFapai(canvas);
            break;
        case PLAYING:
        case QDZ:
        case STOPPING:
        case PAUSE_AUTO:
        case PAUSE_MENUAL:
        case WAIT_CHANGESTATUS:
            paintGaming(canvas);
            break;
        case STOPED:
            paintHandPokes(canvas);
            break;
        }

        if (_sprites.size() > 0)
        {
            for (int i = 0; i < _sprites.size(); i++)
            {
                Sprite sprite = _sprites.get(i);
                sprite.paint(canvas);
            }
        }
    }

    /**
     * Two layouts, chosen by whether a boss exists yet. Bid buttons whose value does not exceed
     * currentScore are drawn at alpha 120; with currentScore 1 the 1-point button is dimmed and
     * the 2-point button is not. The whole bid bar is hidden once the bid reaches 3.
     */
    private void paintActionButton(Canvas canvas)
    {
        // 背景
        final Bitmap btnGreen = ui.getActionButton(Ui.ButtonType.BUTTON_GREEN);
        final Bitmap btnBlue = ui.getActionButton(Ui.ButtonType.BUTTON_BLUE);
        Bitmap tmpText;
        if (boss < 0)
        { // 抢地主
            if (currentScore >= 3)
                return;

            // 不叫
            tmpText = ui.getButtonText(Ui.TextType.TEXT_BUJIAO);
            canvas.drawBitmap(btnBlue, rcBuyao.left, rcBuyao.top, null);
            Point pt = ui.getCenterDrawPoint(rcBuyao, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, null);
            // 1分
            tmpText = ui.getButtonText(Ui.TextType.TEXT_1FEN);
            _imgPaint.setAlpha(currentScore < 1 ? 255 : 120);
            canvas.drawBitmap(btnBlue, rcChongxuan.left, rcChongxuan.top,
                    _imgPaint);
            pt = ui.getCenterDrawPoint(rcChongxuan, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, _imgPaint);
            // 2分
            tmpText = ui.getButtonText(Ui.TextType.TEXT_2FEN);
            _imgPaint.setAlpha(currentScore >= 2 ? 120 : 255);
            canvas.drawBitmap(btnBlue, rcTishi.left, rcTishi.top, _imgPaint);
            pt = ui.getCenterDrawPoint(rcTishi, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, _imgPaint);
            // 3分
            tmpText = ui.getButtonText(Ui.TextType.TEXT_3FEN);
            canvas.drawBitmap(btnBlue, rcChupai.left, rcChupai.top, null);
            pt = ui.getCenterDrawPoint(rcChupai, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, null);
        }
        else
        { // 出牌
            // 不出
            if (currentCircle != 0)
            { // 不是每圈的第一次出牌
                tmpText = ui.getButtonText(Ui.TextType.TEXT_BUCHU);
                canvas.drawBitmap(btnBlue, rcBuyao.left, rcBuyao.top, null);
                Point pt = ui.getCenterDrawPoint(rcBuyao, tmpText);
                canvas.drawBitmap(tmpText, pt.x, pt.y, null);
            }

            // 重选
            tmpText = ui.getButtonText(Ui.TextType.TEXT_CHONGXUAN);
            // This alpha also applies to the play button drawn last, so both dim while no card is
            // selected.
            _imgPaint.setAlpha(persons[0].getSelectPokeCount() > 0 ? 255 : 120);
            canvas.drawBitmap(btnBlue, rcChongxuan.left, rcChongxuan.top,
                    _imgPaint);
            Point pt = ui.getCenterDrawPoint(rcChongxuan, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, _imgPaint);
            // 提示
            tmpText = ui.getButtonText(Ui.TextType.TEXT_TISHI);
            canvas.drawBitmap(btnBlue, rcTishi.left, rcTishi.top, null);
            pt = ui.getCenterDrawPoint(rcTishi, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, null);
            // 出牌
            tmpText = ui.getButtonText(Ui.TextType.TEXT_CHUPAI);
            canvas.drawBitmap(btnGreen, rcChupai.left, rcChupai.top, _imgPaint);
            pt = ui.getCenterDrawPoint(rcChupai, tmpText);
            canvas.drawBitmap(tmpText, pt.x, pt.y, _imgPaint);
        }

        // The tip set through showTips stays visible until the next touch event resets it.
        if (cardErrorId > ERROR_OK)
        {// 点击出牌时的错误提示
            canvas.drawBitmap(ui.getTipImg(), ui.getTipRect(cardErrorId),
                    rcTips, null);
        }
    }

    private void paintGaming(Canvas canvas)
    {
        // Seat 0 is drawn last so its cards lie above the others. The buttons appear only on its
        // turn.
        persons[2].paint(canvas);
        persons[1].paint(canvas);
        persons[0].paint(canvas);

        if (currentPerson == 0)
        {
            // 绘制按钮
            paintActionButton(canvas);
        }
        if (_enableAuto)
        {
            Bitmap robot = ui.getRobot();
            canvas.drawBitmap(robot,
                    (DDZ.SCREEN_WIDTH - robot.getWidth()) / 2,
                    DDZ.SCREEN_HEIGHT - robot.getHeight() - DDZ.SCREEN_BORDER,
                    null);
        }
    }

    private void paintHandPokes(Canvas canvas)
    {
        persons[0].paintHandPokes(canvas);
        persons[1].paintHandPokes(canvas);
        persons[2].paintHandPokes(canvas);
    }

    private void paintFapai(Canvas canvas)
    {
        persons[0].paintFapai(canvas);
        persons[1].paintFapai(canvas);
        persons[2].paintFapai(canvas);
    }

    public void restartGame()
    {
        // Sets READY directly without setGameStatus, so the next gameLogic call deals a new game
        // and resets the counter and paint scene there.
        _gameStatus = GameStatus.READY;
    }

    public void resumeGame(GameStatus resumeStatus)
    {
        // Resumes only a pause of the same kind, so a system resume does not lift a user pause and
        // a user resume does not lift a system pause.
        if (_gameStatus == resumeStatus)
        {// 当前状态为需要恢复的状态
            setGameStatus(_gameStatusWhenPause);

            if (bgVolume && !music.isPlaying())
                music.start();
        }
    }

    public void pauseGame(GameStatus pauseStatus)
    {
        // Only dealing, bidding and playing can pause; waits and the finish are left running. Auto
        // play is switched off.
        if (_gameStatus == GameStatus.PLAYING
                || _gameStatus == GameStatus.QDZ
                || _gameStatus == GameStatus.FAPAI)
        {// 游戏过程中，执行暂停
            sounds.stopDispatch(); // 停止发牌音效

            setGameStatus(pauseStatus);
            _enableAuto = false;
            if (music.isPlaying())
                music.pause();
        }
    }

    /**
     * 停止绘制，释放音效控制
     * 
     */
    public void stopGame()
    {
        // Only clears the thread's run flag; unlike surfaceDestroyed it does not wait for the
        // thread to end.
        _gameThread.setRunning(false);

        if (music.isPlaying())
            music.stop();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The view leaves its window only when the activity ends; the music is released then.
        super.onDetachedFromWindow();
        music.release();
    }

    public void setAutoPlay()
    {
        // pauseGame switches this back off, so auto play must be re-enabled after a pause.
        _enableAuto = !_enableAuto;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Any touch event clears the current error tip.
        showTips(ERROR_OK);

        // Only during play does seat 0 receive raw touches, which drive card selection.
        if (_gameStatus == GameStatus.PLAYING)
        {
            persons[0].onTuch(v, event);
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // 当前游戏状态可响应Touch事件，并且最后一点已经起来
        if (event.getAction() == MotionEvent.ACTION_UP
                && _gameStatus != GameStatus.STOPPING
                && _gameStatus != GameStatus.STOPED
                && currentPerson == 0)
        { 
            // 出牌
            if (Poke.inRect(x, y,
                    rcChupai.left, rcChupai.top,
                    rcChupai.width(), rcChupai.height()))
            {
                // 抢地主时，默认点了3
                if (_gameStatus == GameStatus.QDZ && currentScore < 3)
                    qiangdizhu(3);
                else if (persons[0].getSelectPokeCount() > 0)
                {// 出牌时，必须已经选取了卡牌
                    Card card = persons[0].chupai(currentCard);
                    if (card != null)
                    {
                        // 出牌音效播放
                        chupaiEffect(card);

                        currentCard = card;
                        currentCircle++;
                        nextPerson();
                    }
                }
            }

            // 不要
            if (Poke.inRect(x, y,
                    rcBuyao.left, rcBuyao.top,
                    rcBuyao.width(), rcBuyao.height()))
            {
                if (_gameStatus == GameStatus.QDZ)
                {// 抢地主时，表示不叫
                    qiangdizhu(0);
                }
                else if (currentCircle != 0)
                {
                    buyao();
                }// 每圈第一次出牌，不能不出
            }

            // 提示
            if (Poke.inRect(x, y,
                    rcTishi.left, rcTishi.top,
                    rcTishi.width(), rcTishi.height()))
            {
                if (_gameStatus == GameStatus.QDZ && currentScore < 2)
                {// 抢地主时，默认点了2
                    qiangdizhu(2);
                }
                else
                {
                    tishi();
                }
            }

            // 重选
            if (Poke.inRect(x, y,
                    rcChongxuan.left, rcChongxuan.top,
                    rcChongxuan.width(), rcChongxuan.height()))
            {
                if (_gameStatus == GameStatus.QDZ && currentScore < 1)
                {// 抢地主时，默认点了1
                    qiangdizhu(1);
                }
                else
                {
                    persons[0].clearFlag();
                }
            }
        }

        return true;
    }

    private void tishi()
    {
        // Asks the current seat for a hint against the standing play. When it finds nothing, the
        // seat passes.
        if (!persons[currentPerson].onTishi(currentCard))
            buyao();
    }

    /**
     * Records a pass and moves the turn on. When the turn comes back to the seat recorded in
     * currentCard.personID, a new round starts. Example: seat 1 plays, seat 0 passes, seat 2
     * passes, the turn returns to 1, and seat 1 leads with currentCard null.
     */
    private void buyao()
    {
        sounds.playBuyao(persons[currentPerson].isMan());
        persons[currentPerson].onTouchBuyao();
        currentCircle++;
        nextPerson();

        if (currentCard != null && currentPerson == currentCard.personID)
        {// 轮回到上次出牌的人，开始新的一圈
            currentCircle = 0;
            currentCard = null;
            persons[currentPerson].setCard(null);
        }
    }

    private void nextPerson()
    {
        // The order is 0, 2, 1. Resetting the counter gives the new seat a full FPS_TIME_OUT
        // before an AI or auto move. That seat's pass flag and shown card are cleared.
        switch (currentPerson)
        {
        case 0:
            currentPerson = 2;
            break;
        case 1:
            currentPerson = 0;
            break;
        case 2:
            currentPerson = 1;
            break;
        }

        _currentFps = 0;

        persons[currentPerson].bBuyao = false;
        persons[currentPerson].setCard(null);
    }

    public void showTips(int id)
    {
        // id selects a tip region in Ui; ERROR_OK hides the tip.
        cardErrorId = id;
    }

    /**
     * 向GameActivity发送消息
     * 
     * @param what
     */
    private void sendMessageToActivity(int what)
    {
        // The view's context must be a GameActivity, or the cast fails. The message goes through
        // that activity's handler, which runs it on the handler's looper thread.
        Message msg = new Message();
        msg.what = what;
        ((GameActivity) context).activityHandler.sendMessage(msg);
    }
    
    /**
     * 设置新一轮的第一个玩家Id
     * 
     * @param userId
     */
    private void setFirstPlayer(int userId)
    {
        // The first bidder is kept under lastDz in the private landlords preferences. commit
        // writes it synchronously, before init continues.
        SharedPreferences sharedPreferences = context.getSharedPreferences("landlords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lastDz", userId);
        editor.commit();
    }
    
    /**
     * 获得上一轮第一个玩家Id
     */
    private int getFirstPlayerInLastCircle()
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("landlords", Context.MODE_PRIVATE);
        // Returns 0 when no game has stored a value yet.
        return sharedPreferences.getInt("lastDz", 0);
    }

    public int[] getScores()
    {
        // Returns the shared array itself, which the next finished game overwrites.
        return _personScore;
    }
}
