/*
 * Runs the main menu: it sets the screen size with the longer side as width, shows the stored
 * player's score, level title and head image, opens the game screen or a settings panel, and keeps
 * sound switches and scores in the private "landlords" preferences. The static level helpers turn
 * a score into a 1-based level through the levelScore thresholds, and a level into its levelText
 * title. showPlayInfo depends on them and on getScore, and it runs again on every resume, so a
 * score changed elsewhere shows on return.
 */
package com.daldavel.landlords2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DDZ extends Activity {
	/**
	 * These are set only in onCreate, so other code reading them needs this activity to have been
	 * created first; width always holds the longer side.
	 */
	public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int SCREEN_BORDER;		//边距
	
    //等级称号
    public final static String[] levelText = {"包身工", "长工", "佃户", "贫农", "渔夫",
    	"猎人", "中农", "富农", "掌柜", "商人", "小财主",
    	"大财主", "小地主", "大地主", "知县", "知府", "总督",
    	"巡抚", "丞相", "帝王" };
    
    /**
     * Number of levels, 20, taken from levelScore in onCreate; getLevel returns it for scores at
     * or above the last threshold.
     */
    public static int LEVEL_MAX;
   
    //各等级所需得分
	public static final int[] levelScore = {
		0, 10, 25, 40, 80, 140, 230, 365, 500, 700,
    	1000, 1500, 2200, 3000, 4000, 7700, 10000, 20000, 36000, 70000
	};
	
	private LinearLayout setView;
    private RelativeLayout setLayout;
    private DDZ instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.instance = this;
        setContentView(R.layout.menu);
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth(), dh = currentDisplay.getHeight();
        // Whichever side is longer becomes the width. For example, a 480x800 portrait display
        // gives width 800 and height 480, so later drawing always assumes landscape.
        if (dh > dw) {
        	SCREEN_HEIGHT = dw;
        	SCREEN_WIDTH = dh;
        } else {
        	SCREEN_HEIGHT = dh;
        	SCREEN_WIDTH = dw;
        }
        SCREEN_BORDER = 5;
        
        LEVEL_MAX = levelScore.length;
        
        setView = (LinearLayout) findViewById(R.id.menu_set_view);
        // Setting a listener, even a null one, makes the panel clickable, so it takes its own taps
        // instead of letting them fall through.
        setView.setOnClickListener(null);
        setLayout = (RelativeLayout) findViewById(R.id.menu_set_layout);
        // A tap on the settings layout that no child takes hides the whole layout.
        setLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout.setVisibility(View.GONE);				
			}       	
        });
        
        showPlayInfo();
        Button moneyButton = (Button)findViewById(R.id.menu_btn_money);
        moneyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        
        Button startButton = (Button)findViewById(R.id.menu_btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DDZ.this, GameActivity.class);
				startActivity(intent);				
			}       	
        });

        
        //点击，显示设置界面
        Button setButton = (Button) findViewById(R.id.menu_btn_set);
        setButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				showSetLayout();
			}
		});
        
        Button moreButton = (Button)findViewById(R.id.menu_btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        CheckBox soundCheck = (CheckBox) findViewById(R.id.menu_sounds_set);
    	// Each check box starts from its stored switch, which defaults to on, and writes every
    	// change straight back.
    	soundCheck.setChecked(DDZ.getGameVolume(getApplicationContext()));
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DDZ.setGameVolume(getApplicationContext(), isChecked);
			}
		});

		CheckBox musicCheck = (CheckBox) findViewById(R.id.menu_music_set);
		musicCheck.setChecked(DDZ.getBgVolume(getApplicationContext()));
		musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DDZ.setBgVolume(getApplicationContext(), isChecked);
			}
		});
    }

    @Override
    protected void onResume() {
    	// Refreshes on each return so that a score saved while playing shows at once.
    	showPlayInfo();
    	super.onResume();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {    
        } else {  
        }
	}
    /**
     * 显示积分情况
     */
    private void showPlayInfo() {
    	// Only player id 0 is shown here; a player with no stored score reads as 12, which
    	// getLevel maps to level 2.
    	int score = DDZ.getScore(getApplicationContext(), 0);
    	int level = DDZ.getLevel(score);
        //显示头像
    	ImageView head_img = (ImageView) findViewById(R.id.menu_img_head);
    	// The level selects the matching level of the head drawable.
    	head_img.setImageLevel(level);
    	//显示等级名称
    	TextView role_text = (TextView) findViewById(R.id.menu_role);
    	String role = DDZ.getLevelText(level);
        role_text.setText(role);
    	//得分        
    	TextView money_text = (TextView) findViewById(R.id.menu_money);
    	money_text.setText("" + score);
    }
    
    private void showSetLayout() {
    	if (setLayout.getVisibility() != View.VISIBLE) {
    		setLayout.setVisibility(View.VISIBLE);
    	}
    }
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back first closes an open settings panel and stops there. Here the panel is hidden
	    	// with INVISIBLE, while a tap hides it with GONE; showSetLayout reopens it from either
	    	// state.
	    	if (this.setLayout.getVisibility() == View.VISIBLE) {
	    		this.setLayout.setVisibility(View.INVISIBLE);
	    		return false;
	    	}
		    // With no panel open, back finishes the menu and is then still passed on to the
		    // default handling.
		    this.instance.finish();
	    }
		
		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onDestroy() {
		// Ends the whole process once the menu is destroyed.
		System.exit(0);
		super.onDestroy();
	}

    /**
     * 根据等级，获得称号
     * @param level
     * @return
     */
	public static String getLevelText(int level) {
    	// Levels are 1-based, so level 1 reads levelText[0]; a level of 0, below 0 or above 20
    	// gives an empty string.
    	level = level - 1;
		if (level < 0 || level >= levelText.length) {
			return "";
		} else {		
	    	return levelText[level];
	    }
    }
	/**
	 * 根据等级，获得分数
	 * @param level
	 * @return
	 */
	public static int getLevelScore(int level) {
		// Uses the same 1-based mapping, so level 3 returns 25. The bound is checked against
		// levelText, which has as many entries as levelScore; out of range gives 0.
		level = level - 1;
        if (level < 0 || level >= levelText.length) {
        	return 0;
        } else {
        	return levelScore[level];
        }
    }
	/**
	 * 根据分数，获得等级
	 * @param score
	 * @return
	 */
	public static int getLevel(int score) {
		// Finds the first threshold above the score, and the level is that threshold's index. For
		// example, 12 is not below 10 but is below 25 at i = 1, so it gives level 2; a negative
		// score gives 1. Scores of 70000 or more leave the loop without a match and get LEVEL_MAX,
		// which stays 0 until onCreate has run.
		int level = LEVEL_MAX;
    	for (int i = 0; i < levelScore.length - 1; i++) {
    		if (score < levelScore[i + 1]) {
    			level = i + 1;
    			break;
    		}
    	}
    	return level;
	}
	    	
    public static void setBgVolume(Context context, boolean value) {
    	// All settings share the private preference file "landlords", and commit writes the value
    	// before returning.
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("bgVolume", value);
		editor.commit();
    }
    public static boolean getBgVolume(Context context) {
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
		// Music counts as on when it has never been set.
		return pref.getBoolean("bgVolume", true);
    }
    public static void setGameVolume(Context context, boolean value) {
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("gameVolume", value);
		editor.commit();
    }
    public static boolean getGameVolume(Context context) {
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
		return pref.getBoolean("gameVolume", true);
    }
    
    
    public static void setScore(Context context, int id, int sc) {
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Each player id has its own key; for example, id 0 uses "score0".
		editor.putInt("score" + id, sc);
		editor.commit();
    }
    public static int getScore(Context context, int id) {
    	SharedPreferences pref = context.getSharedPreferences("landlords", MODE_PRIVATE);
    	// A score that was never stored reads as 12.
    	return pref.getInt("score" + id, 12);
    }

}
