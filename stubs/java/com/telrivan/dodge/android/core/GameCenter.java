package com.telrivan.dodge.android.core;

import com.telrivan.dodge.android.jni.JNI;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game-services client (sign-in, achievements, leaderboards): it keeps what it
 * is given on the device, and its screen is a line in the log.
 */
public class GameCenter {
	private static final GameCenter instance = new GameCenter();
	private final Set<String> achievements = new LinkedHashSet<String>();
	private final Map<String, Long> scores = new LinkedHashMap<String, Long>();

	public static GameCenter getInstance() {
		return instance;
	}

	public void submitScore(String board, long score) {
		scores.put(board, score);
	}

	public void unlockAcvievment(String id) {
		achievements.add(id);
		JNI.getInstance().achievementReportSucceeded(id);
	}

	public void showAllAchievments() {
		LOG.d("GameCenter", "achievements " + achievements + " scores " + scores);
	}
}
