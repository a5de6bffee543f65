/*
 * Reads the app's bundled assets (JSON lists for questions, sections, regions, achievements and
 * promos, a map of exam sections, and an SQL dump) into model objects, and writes text or bytes to
 * files on device storage. Most loaders build a per-bank, per-locale path with createFilePath,
 * then read it through getStringFromFile or getBytesFromFile, which open assets via
 * MainActivity.getInstance(). They then parse a JSON array one element at a time. Question files
 * are read as bytes and passed through SecurityController.decrypt first. Every loader catches
 * exceptions and returns whatever it built before the failure, so callers get an empty or partial
 * collection instead of an exception.
 */
package com.norbevan.ppdukraineexam.storage.local;

import android.os.Environment;
import android.util.Log;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SecurityController;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.RepairManualPromo;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.Storage;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementFactory;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsStorage implements Storage {

    /**
     * Asset subfolder and suffix that createFilePath and loadExamSectionsForQuestions wrap around
     * bare file names.
     */
    private static final String JSON_FOLDER = "json/";
    private static final String JSON_FORMAT = ".json";
    /**
     * Markers searched for in total.sql. DISK_NAME ends with the opening quote, so the key starts
     * right after it, and ATTACHMENT_ID ends with the space before the number.
     */
    private static final String DISK_NAME = "disk_name = '";
    private static final String ATTACHMENT_ID = "attachment_id = ";

    public List<QuestionData> loadQuestions(QuestionBankTypeEnum questionsBank) {
        // Uses the current locale from DataControllerHelper.
        return loadQuestions(questionsBank, DataControllerHelper.getLocale());
    }

    public List<QuestionData> loadQuestions(QuestionBankTypeEnum questionsBank, LanguageEnum locale) {
        // GREENWAY selects the Greenway file and every other bank type gets the Gsc file; for
        // example, GREENWAY with UA reads json/secureQuestionsGreenwayUa.json.
        return loadQuestions(createFilePath(questionsBank == QuestionBankTypeEnum.GREENWAY ? "secureQuestionsGreenway" : "secureQuestionsGsc", locale));
    }

    private List<QuestionData> loadQuestions(String path) {
        List<QuestionData> questions = new ArrayList<>();
        try {
            // The asset holds bytes that SecurityController.decrypt turns into JSON array text; a
            // new SecurityController is created on each call.
            byte[] encrypted = getBytesFromFile(path);
            SecurityController securityController = new SecurityController();
            String data = securityController.decrypt(encrypted);
            JSONArray qs = new JSONArray(data);
            int size = qs.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = qs.getJSONObject(i);
                questions.add(new QuestionData(object));
            }
        } catch (Exception e) {
            // On any failure, questions parsed before the error stay in the returned list.
            e.printStackTrace();
        }
        return questions;
    }

    private String createFilePath(String fileName, LanguageEnum locale) {
        // Only UA picks the Ua suffix, and any other locale gets Ru, so "regions" with UA gives
        // json/regionsUa.json.
        return JSON_FOLDER + fileName + (locale == LanguageEnum.UA ? "Ua" : "Ru") + JSON_FORMAT;
    }

    public List<Section> loadSections(QuestionBankTypeEnum bankType) {
        LanguageEnum locale = DataControllerHelper.getLocale();
        // As with questions, a non-GREENWAY bank reads the Gsc variant, for example
        // json/sectionsGscRu.json.
        String path = createFilePath(bankType == QuestionBankTypeEnum.GREENWAY ? "sections" : "sectionsGsc", locale);
        return loadSections(path);
    }

    private List<Section> loadSections(String path) {
        List<Section> sections = new ArrayList<>();
        try {
            String data = getStringFromFile(path);

            JSONArray secs = new JSONArray(data);
            int size = secs.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = secs.getJSONObject(i);
                sections.add(new Section(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    public String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset. Every line gets a trailing newline, so CRLF
        // endings become plain newlines and a non-empty result always ends in one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the stream it wraps.
        reader.close();
        return sb.toString();
    }

    public Map<String, List<String>> loadExamSectionsForQuestions(QuestionBankTypeEnum bankType) {
        Map<String, List<String>> examSects = new HashMap<>();
        try {
            // A single asset serves every locale; bankType only changes how the section ids are
            // written.
            String data = getStringFromFile(JSON_FOLDER + "exam_sections_for_questions" + JSON_FORMAT);
            JSONArray secs = new JSONArray(data);
            for (int i = 0; i < secs.length(); i++) {
                JSONObject object = secs.getJSONObject(i);
                String category = object.getString("categories");
                // Reusing the existing list merges entries whose categories value repeats, instead
                // of replacing the earlier ids.
                List<String> ids = examSects.get(category);
                if (ids == null) {
                    ids = new ArrayList<>();
                }

                JSONArray qsIds = object.getJSONArray("question_sections");
                for (int j = 0; j < qsIds.length(); j++) {
                    String forCat = qsIds.getString(j);

                    if (bankType == QuestionBankTypeEnum.GREENWAY) {
                        ids.add(forCat);
                    } else {
                        // Non-Greenway section ids are shifted by 100
                        String[] forCatParts = forCat.split(";");
                        int size = forCatParts.length;
                        forCat = "";
                        for (int y = 0; y < size; y++) {
                            forCat += (Integer.parseInt(forCatParts[y]) + 100) + ";";
                        }
                        ids.add(Tools.removeLastSymbol(forCat));
                    }
                }

                examSects.put(category, ids);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examSects;
    }

    /**
     * Writes data to a text file on external storage
     */
    public void writeToFile(String fileName, String data) {
        try {
            // Files go to a fixed folder under the external storage root. A failed mkdirs is only
            // logged; the later write then fails with an IOException, which is caught.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/folderName/");
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Log.e("ALERT", "could not create the directories");
                }
            }
            // Create a path where we will place the data on external storage
            File file = new File(folder, fileName + ".txt");
            System.out.println("DEVTAG: DEBUG: " + file.getAbsolutePath().toString());
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream is opened without append, so an existing file is overwritten.
            FileOutputStream fOut = new FileOutputStream(file);
            // Encodes with the platform default charset.
            byte[] bytes = data.getBytes();
            fOut.write(bytes);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getDownloadsDir() {
        // Needs MainActivity.getInstance() for the app's private files directory; the result of
        // mkdir is not checked.
        File internalStorage = MainActivity.getInstance().getFilesDir();
        File targetDir = new File(internalStorage, "downloads");
        if (!targetDir.isDirectory()) {
            targetDir.mkdir();
        }
        return targetDir;
    }

    public void writeToInternalFile(String fileName, String data) {
        // Encodes with the platform default charset before delegating.
        writeToInternalFile(fileName, data.getBytes());
    }

    public void writeToInternalFile(String fileName, byte[] bytes) {
        File targetDir = getDownloadsDir();
        try {
            // The .json suffix is always added, so "x" is written as downloads/x.json, replacing
            // any earlier content.
            File file = new File(targetDir, fileName + JSON_FORMAT);
            System.out.println("DEVTAG: DEBUG: " + file.getAbsolutePath().toString());
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            fOut.write(bytes);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // read file from assets folder
    public String getStringFromFile(String filePath) throws Exception {
        // filePath is relative to the assets root, for example json/regionsRu.json.
        InputStream fin = MainActivity.getInstance().getAssets().open(filePath);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    // read file from assets folder
    public byte[] getBytesFromFile(String filePath) {
        try (InputStream fin = MainActivity.getInstance().getAssets().open(filePath)) {

            // Copies in 8 KB chunks until read returns -1.
            byte[] byteBuffer = new byte[8192];

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int len = 0;

            while ((len = fin.read(byteBuffer)) != -1) {
                outputStream.write(byteBuffer, 0, len);
            }

            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the list loaders, a failure here yields null rather than an empty result.
            return null;
        }
    }

    public List<Region> loadRegions() {
        List<Region> regions = new ArrayList<>();
        String regionsFileName = createFilePath("regions", DataControllerHelper.getLocale());
        try {
            String data = getStringFromFile(regionsFileName);
            JSONArray regs = new JSONArray(data);
            int size = regs.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = regs.getJSONObject(i);
                regions.add(new Region(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regions;
    }

    public List<RepairManualPromo> loadRepairManualPromoList() {
        List<RepairManualPromo> manuals = new ArrayList<>();
        // Always reads the Ru file, whatever the current locale is.
        String jsonFileName = createFilePath("repairManualPromo", LanguageEnum.RU);
        try {
            String data = getStringFromFile(jsonFileName);
            JSONArray promos = new JSONArray(data);
            int size = promos.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = promos.getJSONObject(i);
                RepairManualPromo manual = new RepairManualPromo(object);

                manuals.add(manual);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manuals;
    }

    public List<Achievement> loadAchievements() {
        List<Achievement> achievements = new ArrayList<>();
        String jsonFileName = createFilePath("achievements", DataControllerHelper.getLocale());
        try {
            String data = getStringFromFile(jsonFileName);
            JSONArray achives = new JSONArray(data);
            int size = achives.length();
            AchievementFactory factory = new AchievementFactory();
            for (int i = 0; i < size; i++) {
                JSONObject object = achives.getJSONObject(i);
                Achievement achievement = factory.getAchievement(object);
                // The factory may return null for an entry, and such entries are skipped.
                if (achievement != null) {
                    achievements.add(achievement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return achievements;
    }

    public Map<Integer, String> loadQuestionIdsAndImagesKeys() {
        Map<Integer, String> questionIdsAndImagesKeys = new HashMap<>();
        try {
            // Scans the raw SQL text for disk_name = '...' followed by attachment_id = N, and maps
            // N to the disk name with dashes replaced by underscores.
            String data = getStringFromFile("total.sql");
            int startIndex = data.indexOf(DISK_NAME) + DISK_NAME.length();
            int endIndex;
            int attachmentIdIndexStart;
            int attachmentIdIndexEnd;
            String key;
            String attachmentId;
            while (startIndex > 0) {
                // For example, disk_name = 'ab-cd' followed later by attachment_id = 42 and a
                // space maps 42 to ab_cd. A repeated id keeps the last key seen.
                endIndex = data.indexOf("'", startIndex);
                key = data.substring(startIndex, endIndex).replaceAll("-", "_");
                // The id is searched for after the key's closing quote and must be followed by a
                // space. Otherwise substring or parseInt throws, and the method returns the pairs
                // collected so far.
                attachmentIdIndexStart = data.indexOf(ATTACHMENT_ID, endIndex) + ATTACHMENT_ID.length();
                attachmentIdIndexEnd = data.indexOf(" ", attachmentIdIndexStart);
                attachmentId = data.substring(attachmentIdIndexStart, attachmentIdIndexEnd);
                questionIdsAndImagesKeys.put(Integer.parseInt(attachmentId), key);
                // When no further marker exists, indexOf returns -1, the skip below is not
                // applied, and the loop ends.
                startIndex = data.indexOf(DISK_NAME, attachmentIdIndexEnd);
                // Skip past the marker to the start of the next key
                if (startIndex > 0) {
                    startIndex += DISK_NAME.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionIdsAndImagesKeys;
    }
}
