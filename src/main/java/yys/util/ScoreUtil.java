/*
 * Keeps two persistent counters, the ad score and the road score, in the given SharedPreferences.
 * Each add call reads the current value (0 if the key is absent), adds one and commits the result.
 * For example, a stored 4 becomes 5.
 */
package yys.util;

import android.content.SharedPreferences;

public class ScoreUtil {
	private static final String AD_SCORE_KEY = "AD_SCORE_KEY";
	private static final String ROAD_SCORE_KEY = "ROAD_SCORE_KEY";
	public static int getAdScore(SharedPreferences spf) {
		int score = spf.getInt(AD_SCORE_KEY, 0);
		return score;
	}

	public static void addAdScore(SharedPreferences spf) {
		int score = getAdScore(spf);
		score ++;
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(AD_SCORE_KEY, score);
		editor.commit();
	}
	
	public static int getRoadScore(SharedPreferences spf) {
		int score = spf.getInt(ROAD_SCORE_KEY, 0);
		return score;
	}

	public static void addRoadScore(SharedPreferences spf) {
		int score = getRoadScore(spf);
		score ++;
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(ROAD_SCORE_KEY, score);
		editor.commit();
	}	
}
