/*
 * Reads question lists, section lists and a category-to-sections map from JSON assets under
 * "json/". The locale overloads pick a Ukrainian or Russian file and delegate to the filename
 * overloads, which read the whole asset through getStringFromFile and build one model per array
 * element. Errors are printed, and whatever was built up to that point is returned.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDataLoader {

	public List<QuestionData> load(Locale locale, Context context) {
		String language = locale.toString();
		System.out.println("json parse: " + language);
		// Only the exact string "uk_UA" picks Ukrainian; any other locale, including "uk" with no
		// country, gets the Russian file.
		if (language.equals("uk_UA")) {
			return load(context, "questionsUa.json");
		} else {
			return load(context, "questionsRu.json");
		}
	}

	public List<QuestionData> load(Context context, String filename) {
		List<QuestionData> result = new ArrayList<QuestionData>();
		try {
			String jsonString = getStringFromFile("json/" + filename, context);
			JSONArray array = new JSONArray(jsonString);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				QuestionData q = new QuestionData(object);
				result.add(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("***: " + e.getMessage());
		}
		return result;
	}

	public List<Section> loadSections(Locale locale, Context context) {
		String language = locale.toString();
		System.out.println("json parse: " + language);
		if (language.equals("uk_UA")) {
			return loadSections(context, "sectionsUa.json");
		} else {
			return loadSections(context, "sectionsRu.json");
		}
	}

	public List<Section> loadSections(Context context, String filename) {
		List<Section> result = new ArrayList<Section>();
		try {
			String jsonString = getStringFromFile("json/" + filename, context);
			JSONArray array = new JSONArray(jsonString);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				Section section = new Section(object);
				result.add(section);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("***: " + e.getMessage());
		}
		return result;
	}

	/**
	 * readLine drops line breaks, so "\n" is appended back after every line, and non-empty input
	 * always ends with a newline. The reader decodes with the default charset.
	 */
	public String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public String getStringFromFile(String filePath, Context context) throws Exception {
		AssetManager am = context.getAssets();
		InputStream is = am.open(filePath);
		String ret = convertStreamToString(is);
		is.close();
		return ret;
	}

	/**
	 * Entries sharing a "categories" value merge into one list in file order, keeping duplicates.
	 * Example: "B" with ["1","2"] and then "B" with ["2","5"] gives "B" → ["1","2","2","5"]. A
	 * parse error returns the map built so far.
	 */
	public Map<String, List<String>> loadExamSectionsForQuestions(Context context) {
		Map<String, List<String>> result = new HashMap<>();
		try {
			String jsonString = getStringFromFile("json/exam_sections_for_questions.json", context);
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String category = object.getString("categories");
				List<String> sections = result.get(category);
				if (sections == null) {
					sections = new ArrayList<>();
				}
				JSONArray questionSections = object.getJSONArray("question_sections");
				for (int j = 0; j < questionSections.length(); j++) {
					sections.add(questionSections.getString(j));
				}
				result.put(category, sections);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
