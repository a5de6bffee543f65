package com.norbevan.ppdukraineexam.model;

import android.app.Activity;
import android.content.SharedPreferences;

import com.norbevan.ppdukraineexam.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stores favorite question ids in the "favorites" preferences as one comma-separated string. For
 * example, ids 5 and 12 are stored as "5,12,".
 */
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

	public boolean isFavorites(QuestionData question) {
		return data.contains(question.getId());
	}

	public void changeStatus(QuestionData question) {
		// Boxed so that remove() uses the object overload rather than removing by position.
		Integer favoriteId = new Integer(question.getId());
		if (isFavorites(question)) {
			data.remove(favoriteId);
		} else {
			data.add(favoriteId);
		}
		saveData();
	}

	private void saveData() {
		String result = "";
		for (Integer s : data) {
			result = result + s + ",";
		}
		pref.edit().putString("data", result).commit();
	}

	private void loadData() {
		// A missing or empty value gives an empty list, and the trailing comma yields no token. A
		// non-numeric token throws out of the constructor.
		String result = pref.getString("data", "");
		StringTokenizer tokenizer = new StringTokenizer(result, ",");
		data = new ArrayList<Integer>();
		while (tokenizer.hasMoreElements()) {
			Integer val = Integer.parseInt(tokenizer.nextToken());
			data.add(val);
		}
	}

	/**
	 * Ids with no matching question are skipped.
	 */
	public TicketData createTicket(MainActivity context) {
		TicketData ticketData = new TicketData(-1);
		for (Integer id : data) {
			QuestionData question = context.getQuestion(id);
			if (question != null) {
				ticketData.addQuestion(question);
			}
		}
		return ticketData;
	}
}
