/*
 * Keeps a list of integer favorites in memory. It is loaded once, when constructed, from the
 * private "favorites" preferences, where it is stored as a comma-separated string under the key
 * "data".
 */
package com.norbevan.ppdukraineexam.backcompatibility.stage1;

import android.app.Activity;
import android.content.SharedPreferences;

import com.norbevan.ppdukraineexam.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FavoritesManager {
	private SharedPreferences pref;
	private List<Integer> data;

	public FavoritesManager(MainActivity context) {
		pref = context.getSharedPreferences("favorites", Activity.MODE_PRIVATE);
		loadData();
	}

	public boolean isHasData() {
		return data.size() > 0;
	}

	private void saveData() {
		String result = "";
		// Each value is followed by a comma, so [3, 7] is written as "3,7,".
		for (Integer s : data) {
			result = result + s + ",";
		}
		pref.edit().putString("data", result).commit();
	}

	private void loadData() {
		String result = pref.getString("data", "");
		// StringTokenizer skips empty tokens, so the trailing comma and an empty stored string add
		// no entries; a non-numeric token makes parseInt throw out of the constructor.
		StringTokenizer tokenizer = new StringTokenizer(result, ",");
		data = new ArrayList<Integer>();
		while (tokenizer.hasMoreElements()) {
			Integer val = Integer.parseInt(tokenizer.nextToken());
			data.add(val);
		}
	}

	/**
	 * Returns the list the manager itself holds, so a caller's edits change what isHasData
	 * reports.
	 */
	public List<Integer> getData() {
		return data;
	}
}
