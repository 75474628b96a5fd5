/*
 * Runs a card game screen. onCreate first shows a loading layout: one background thread posts
 * ONLOADING ticks that animate a logo and show the sound-loading percentage, while a second thread
 * builds the Sounds and Ui singletons, clears _isLoading and posts LOAD_GAMEVIEW. All view work
 * goes through activityHandler on the main thread, and SHOW_RESULT and RESET_TOOLBAR are public so
 * code outside this class can post them. startGameview swaps in the game layout, wires the
 * toolbar, inflates the result panel and sets up the banner and interstitial ads. At the end of a
 * round, showActivityResult adds the round scores to the stored totals, recomputes the player's
 * level and reveals the result panel in timed steps.
 */
package com.daldavel.landlords2;

import android.APORate;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

@SuppressLint("HandlerLeak")
public class GameActivity extends Activity {
    /**
     * Message codes for activityHandler. Only SHOW_RESULT and RESET_TOOLBAR are public, so only
     * those two are meant to be posted from outside this class.
     */
    private static final int LOAD_GAMEVIEW = 1;
    public static final int SHOW_RESULT = 2;
    public static final int RESET_TOOLBAR = 3;
    private static final int ONLOADING = 4;

    private GameView _gameview = null;
    private View _resultView = null;
    private RelativeLayout _resultViewContainer;
    /**
     * Keeps the loading-tick thread looping. It is set true in onCreate and cleared by the init
     * thread just before LOAD_GAMEVIEW is posted, which ends the tick loop.
     */
    private boolean _isLoading = false;
    private ImageView _ivLogo;
    private TextView _tvText;
    /**
     * _sounds and _ui are assigned on the init thread before it posts LOAD_GAMEVIEW, so handlers
     * that run after the game view starts can use them.
     */
    private Sounds _sounds;
    private InterstitialAd _interstitialAd;

    private Ui _ui;

    /**
     * The handler is made with the no-argument constructor while the activity is being built, so
     * it is bound to the main thread's looper. The worker threads post here so that every view
     * change happens on that thread.
     */
    public Handler activityHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_GAMEVIEW:
                startGameview();
                break;
            case SHOW_RESULT:
                showActivityResult();
                break;
            case RESET_TOOLBAR:
                resetToolbar();
                break;
            case ONLOADING:
                onLoading(msg.arg1);
                break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);

        _isLoading = true;
        _ivLogo = (ImageView)findViewById(R.id.level_logos);
        _tvText = (TextView)findViewById(R.id.loading_text);
        // Sends a tick every 160 ms carrying a level from 1 to 20 in a cycle. The logo therefore
        // runs through image levels 1 to 20 about every 3.2 s until _isLoading turns false.
        new Thread() {
            @Override
            public void run() {
                int loopTimes = 1;
                while (_isLoading) {
                    try {
                        Thread.sleep(160);
                    } catch (Exception ex) {
                    }
                    // After tick 20 is sent, loopTimes becomes 21. This check resets it to 1
                    // before the next send, so arg1 never leaves the range 1 to 20.
                    if (loopTimes > 20) {
                        loopTimes = 1;
                    }
                    Message msg = new Message();
                    msg.what = ONLOADING;
                    msg.arg1 = loopTimes;
                    activityHandler.sendMessage(msg);
                    loopTimes++;
                }
            }
        }.start();

        // Building the singletons happens off the main thread, so the loading screen keeps
        // animating while they load.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = LOAD_GAMEVIEW;
                _sounds = Sounds.getInstance(getApplicationContext());
                _ui = Ui.getInstance(getApplicationContext());
                // The flag is cleared before the message is sent, which stops the tick loop once
                // the game layout is requested.
                _isLoading = false;
                activityHandler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    protected void onPause() {
        // _gameview is null until startGameview runs, so lifecycle pauses during loading do
        // nothing.
        if (_gameview != null) {
            // PAUSE_AUTO marks a lifecycle pause, kept apart from the PAUSE_MENUAL pause that
            // pauseGame uses. onResume lifts only the PAUSE_AUTO kind.
            _gameview.pauseGame(GameView.GameStatus.PAUSE_AUTO);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (_gameview != null) {
            _gameview.resumeGame(GameView.GameStatus.PAUSE_AUTO);
        }
        super.onResume();
    }

    /**
     * level sets the loading logo's image level. While progress is below 100, the logo advances
     * and the text shows the current percentage. At 100 the logo stops changing and the text stays
     * fixed at 100%. Any exception thrown during the update is swallowed.
     */
    private void onLoading(int level) {
        try {
            if (Sounds.getProgress() < 100) {
                _ivLogo.setImageLevel(level);
                _tvText.setText("努力加载中，请稍等..." + Sounds.getProgress() + "%");
            } else {
                _tvText.setText("努力加载中，请稍等...100%");
            }
        } catch (Exception e) {

        }
    }

    private void startGameview() {
        // Replaces the loading layout, so every view looked up below belongs to the game layout.
        setContentView(R.layout.gaming);
        _gameview = (GameView) findViewById(R.id.gameview);

        Button btnAuto = (Button) findViewById(R.id.toolbar_btn_auto);
        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _gameview.setAutoPlay();
            }
        });

        Button btnSetting = (Button) findViewById(R.id.toolbar_btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by onButtonMusic picks the sound-on or sound-off background
                // for the button.
                boolean isOn = _gameview.onButtonMusic();
                Button btn = (Button) findViewById(R.id.toolbar_btn_setting);
                btn.setBackgroundResource(isOn ? R.drawable.tbbtn_soundon : R.drawable.tbbtn_soundoff);
            }
        });

        Button btnPause = (Button) findViewById(R.id.toolbar_btn_exit);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseGame();
            }
        });

        _resultViewContainer = (RelativeLayout) findViewById(R.id.resultview);
        // The result panel is inflated once and left unattached. showActivityResult adds it to the
        // container the first time a round ends, and later rounds reuse it.
        _resultView = LayoutInflater.from(this).inflate(R.layout.result, null);
        // Setting a listener makes the panel clickable even with a null listener, so touches on it
        // are consumed rather than passed to the game view beneath.
        _resultView.setOnClickListener(null);

        // This must run during setup because it creates _interstitialAd, which callRateDialog
        // reads later.
        addAdView();

        Button restartBtn = (Button)_resultView.findViewById(R.id.restart_game);
        restartBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarting hides both the result panel and the banner that showActivityResult
                // made visible.
                _gameview.restartGame();
                _resultView.setVisibility(View.GONE);
                showAd(false);
            }
        });
    }

    /**
     * Pauses with PAUSE_MENUAL and shows the exit dialog only while the game is not stopped. Yes
     * stops the game and closes the activity, No resumes from the manual pause, and Restart calls
     * restartGame.
     */
    public void pauseGame() {
        // game maybe not finish loading, maybe exception will happened.
        if (_gameview != null) {
            _gameview.pauseGame(GameView.GameStatus.PAUSE_MENUAL);
            if (!_gameview.isGameStoped()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // setCancelable(false) stops the dialog from being dismissed without a choice, so
                // the manual pause is always followed by one of the three actions.
                builder.setMessage(getString(R.string.text_on_exit)).setCancelable(false).setTitle(R.string.exit)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                _gameview.stopGame();
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                _gameview.resumeGame(GameView.GameStatus.PAUSE_MENUAL);
                            }
                        }).setNeutralButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _gameview.restartGame();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the game view exists, back and home are consumed and open the pause dialog. Before
        // that, they get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && _gameview != null) {
            pauseGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resetToolbar() {
        ImageView dipai1 = (ImageView) findViewById(R.id.dipai1);
        ImageView dipai2 = (ImageView) findViewById(R.id.dipai2);
        ImageView dipai3 = (ImageView) findViewById(R.id.dipai3);
        TextView difen = (TextView) findViewById(R.id.difen);
        TextView beishu = (TextView) findViewById(R.id.beishu);
        // A negative GameView.boss shows three card images from getPokeImage(-1) and zeros for the
        // base score and multiplier. Otherwise it shows the cards in threePokes with currentScore
        // and scoreTimes.
        if (GameView.boss < 0) {
            dipai1.setImageBitmap(_ui.getPokeImage(-1, Ui.PokeSize.SMALL));
            dipai2.setImageBitmap(_ui.getPokeImage(-1, Ui.PokeSize.SMALL));
            dipai3.setImageBitmap(_ui.getPokeImage(-1, Ui.PokeSize.SMALL));
            difen.setText("底分:0");
            beishu.setText("倍数:0");
        } else {
            dipai1.setImageBitmap(_ui.getPokeImage(GameView.threePokes[0], Ui.PokeSize.SMALL));
            dipai2.setImageBitmap(_ui.getPokeImage(GameView.threePokes[1], Ui.PokeSize.SMALL));
            dipai3.setImageBitmap(_ui.getPokeImage(GameView.threePokes[2], Ui.PokeSize.SMALL));
            difen.setText("底分:" + GameView.currentScore);
            beishu.setText("倍数:" + GameView.scoreTimes);
        }
    }

    private void showActivityResult() {

        // The banner is shown only while the result panel is up. The restart button hides it
        // again.
        showAd(true);

        // Index 0 is the user and 1 and 2 are the other two players, matching the score labels
        // below. Each stored total becomes the old total plus the round score. For example, a
        // stored 120 and a round score of -30 store 90.
        final int[] scores = _gameview.getScores();
        int[] scoresBase = new int[3];
        scoresBase[0] = DDZ.getScore(getApplicationContext(), 0);
        scoresBase[1] = DDZ.getScore(getApplicationContext(), 1);
        scoresBase[2] = DDZ.getScore(getApplicationContext(), 2);
        for (int i = 0; i < 3; i++) {
            DDZ.setScore(getApplicationContext(), i, scoresBase[i] + scores[i]);
        }

        int userScore = scoresBase[0] + scores[0];
        // curLevel comes from the new total and perLevel from the old one. With the example above,
        // the levels for 90 and 120 are compared to decide whether the level-change step runs.
        final int curLevel = DDZ.getLevel(userScore);
        final int perLevel = DDZ.getLevel(scoresBase[0]);

        final LinearLayout llScore = (LinearLayout)_resultView.findViewById(R.id.score_layout);
        final Button btnRestart = (Button)_resultView.findViewById(R.id.restart_game);
        final ImageView ivLevelup = (ImageView)_resultView.findViewById(R.id.img_level);
        final ImageView ivWin = (ImageView)_resultView.findViewById(R.id.img_win);
        final ImageView ivLogo = (ImageView)_resultView.findViewById(R.id.player_head_logo);
        final ImageView ivLogoFrame = (ImageView)_resultView.findViewById(R.id.player_head_frame);
        final TextView tvCurRoleTextView = (TextView)_resultView.findViewById(R.id.player_level_name);

        llScore.setVisibility(View.INVISIBLE);
        btnRestart.setVisibility(View.INVISIBLE);
        ivLevelup.setVisibility(View.GONE);
        ivWin.setVisibility(View.GONE);

        ((TextView)_resultView.findViewById(R.id.player_score)).setText(scores[0] + "");
        ((TextView)_resultView.findViewById(R.id.player1_score)).setText(scores[1] + "");
        ((TextView)_resultView.findViewById(R.id.player2_score)).setText(scores[2] + "");
        ((TextView)_resultView.findViewById(R.id.player_total_score)).setText(userScore + "");

        // The panel first shows the previous level. Step 4 of the timed reveal switches it to
        // curLevel, so the player sees the change happen.
        ivLogo.setImageLevel(perLevel);
        ivLogoFrame.setBackgroundDrawable(null); // Remove Background
        // getBackground is later cast to AnimationDrawable, so this resource has to be a frame
        // animation.
        ivLogoFrame.setBackgroundResource(R.anim.result_changelogo);
        tvCurRoleTextView.setText(DDZ.getLevelText(perLevel));

        if (curLevel < DDZ.LEVEL_MAX) {
            // Shows the points still needed to reach the next level. For example, if the next
            // level needs 500 and the total is 420, it shows 80. At LEVEL_MAX the other branch
            // shows a top-level message and clears the count.
            int lackScore = DDZ.getLevelScore(curLevel + 1) - userScore;
            ((TextView)_resultView.findViewById(R.id.player_lack_score)).setText(lackScore + "");
            ((TextView)_resultView.findViewById(R.id.player_role_name)).setText(DDZ.getLevelText(curLevel + 1));
        } else {
            ((TextView)_resultView.findViewById(R.id.player_text1)).setText("您已达到斗地主的最高境界");
            ((TextView)_resultView.findViewById(R.id.player_text2)).setText("");
            ((TextView)_resultView.findViewById(R.id.player_lack_score)).setText("");
            ((TextView)_resultView.findViewById(R.id.player_role_name)).setText(DDZ.getLevelText(DDZ.LEVEL_MAX));
        }

        boolean showLevelUp = false;
        // A rise or a fall both set the flag. The same image view is reused with either the up or
        // the down drawable.
        if (curLevel > perLevel) {
            showLevelUp = true;
            ivLevelup.setImageResource(R.drawable.level_up);
        } else if (curLevel < perLevel) {
            showLevelUp = true;
            ivLevelup.setImageResource(R.drawable.level_down);
        }
        final boolean isShowLevelUp = showLevelUp;

        // The image choice depends on the sign of the user's score and on whether GameView.boss is
        // 0. A score of exactly 0 picks the loss image here but the win sound below, because the
        // sound test is scores[0] < 0.
        if (scores[0] > 0) {
            if (GameView.boss == 0) {
                ivWin.setImageResource(R.drawable.win_dizhu);
            } else {
                ivWin.setImageResource(R.drawable.win_nongmin);
            }
        } else {
            if (GameView.boss == 0) {
                ivWin.setImageResource(R.drawable.loss_dizhu);
            } else {
                ivWin.setImageResource(R.drawable.loss_nongmin);
            }
        }

        // play the win or lose sound
        if (scores[0] < 0) {
            _sounds.playLose();
        } else {
            _sounds.playWin();
        }

        // The panel is attached only if it has no parent, so later rounds don't add it twice.
        if (_resultView.getParent() == null) {
            _resultViewContainer.addView(_resultView);
        }
        _resultView.setVisibility(View.VISIBLE);
        _resultView.requestLayout();
        ivWin.setVisibility(View.VISIBLE);

        final Animation animLevelUp = AnimationUtils.loadAnimation(this, R.anim.result_upgrade);

        final AnimationDrawable frameAnimation = (AnimationDrawable) ivLogoFrame.getBackground();
        // Handles the reveal steps on the main thread. Step 1 swaps the win image for the scores,
        // step 3 plays the level sound and animation, step 4 runs the logo change, and step 2
        // shows the restart button and calls callRateDialog.
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    ivWin.setVisibility(View.INVISIBLE);
                    llScore.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btnRestart.setVisibility(View.VISIBLE);
                    callRateDialog();
                    break;
                case 3:
                    if (scores[0] < 0) {
                        _sounds.playLevelDown();
                    } else {
                        _sounds.playLevelUp();
                    }
                    ivLevelup.startAnimation(animLevelUp);
                    ivLevelup.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    _sounds.playChangeLogo();
                    frameAnimation.start();
                    ivLogo.setImageLevel(curLevel);
                    tvCurRoleTextView.setText(DDZ.getLevelText(curLevel));
                    break;
                default:
                    break;
                }
            }
        };

        // Posts the steps on a timeline. Step 1 comes at 3000 ms. If the level changed, step 3
        // comes 2000 ms later and step 4 another 2000 ms after that. Step 2 comes 700 ms after the
        // last step, so restart appears at 3.7 s without a level change or at 7.7 s with one.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    Message msg1 = new Message();
                    msg1.what = 1;
                    resultHandler.sendMessage(msg1);
                    if(isShowLevelUp) {
                        sleep(2000);
                        Message msg3 = new Message();
                        msg3.what = 3;
                        resultHandler.sendMessage(msg3);
                        sleep(2000);
                        Message msg4 = new Message();
                        msg4.what = 4;
                        resultHandler.sendMessage(msg4);
                    }
                    sleep(700);
                    Message msg2 = new Message();
                    msg2.what = 2;
                    resultHandler.sendMessage(msg2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * If the APORate instance reports not rated, askForRateAfterTimes(0) is called. Otherwise,
     * when an interstitial is already loaded, nextInt(4) < 1 shows it on about one result in four.
     */
    private void callRateDialog() {
        APORate rate = new APORate(this);
        if (!rate.isRated()) {
            rate.askForRateAfterTimes(0);
        } else {
            if(_interstitialAd.isLoaded()) {
                Random r = new Random();
                if (r.nextInt(4) < 1) {
                    _interstitialAd.show();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Builds the banner in code, aligned to the bottom of ad_layout, which starts invisible until
     * showAd reveals it. It also creates the interstitial, loads it once here and reloads it after
     * each close, so callRateDialog usually finds one ready.
     */
    @SuppressLint("InlinedApi") private void addAdView() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.INVISIBLE);

        // Create an ad.
        AdView adView = new AdView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        adView.setBackgroundColor(0xff000000);
        adLayout.addView(adView, layoutParams);
        adView.setBackgroundColor(0x00000000); // android.R.color.transparent; 透明

        adView.setAdSize(AdSize.BANNER);
        // The ad unit and test device IDs come from string resources rather than being written
        // into the code.
        adView.setAdUnitId(getString(R.string.banner_id));

        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice(getString(R.string.test_device_id))
            .build();

        adView.loadAd(adRequest);

        // Create the interstitial
        _interstitialAd = new InterstitialAd(this);
        _interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest iAdRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice(getString(R.string.test_device_id))
            .build();

        // load the interstitial ads
        _interstitialAd.loadAd(iAdRequest);

        // add listeners to the interstitial ads
        _interstitialAd.setAdListener(new AdListener() {
            // A shown interstitial can't be shown again, so a fresh request is loaded whenever one
            // is closed.
            @Override
            public void onAdClosed() {
                // request a new interstitial ad after the current one is closed
                AdRequest iAdRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(getString(R.string.test_device_id))
                    .build();
                // load the interstitial ads
                _interstitialAd.loadAd(iAdRequest);
            }
        });
    }

    private void showAd(boolean isShow) {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        // INVISIBLE keeps the banner's space in the layout, so showing or hiding it doesn't shift
        // the views around it.
        adLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
