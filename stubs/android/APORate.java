/*
 * Stand-in for the rating-prompt library that the game was built with, which cannot be had here:
 * a small working replacement written from the game's two calls. It counts the times it is asked
 * and, past the given number, asks the player to rate the game on its store page.
 */
package android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class APORate {
	private final Activity activity;
	private final SharedPreferences pref;

	public APORate(Activity activity) {
		this.activity = activity;
		this.pref = activity.getSharedPreferences("aporate", Activity.MODE_PRIVATE);
	}

	public boolean isRated() {
		return pref.getBoolean("rated", false);
	}

	/** Shows the prompt once it has been asked more than times times. */
	public void askForRateAfterTimes(int times) {
		int asked = pref.getInt("asked", 0) + 1;
		pref.edit().putInt("asked", asked).commit();
		if (asked <= times) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage("喜欢这个游戏吗？给它评个分吧！")
				.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean("rated", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
