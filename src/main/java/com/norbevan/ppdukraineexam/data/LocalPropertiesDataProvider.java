/*
 * Holds app-wide flags, counters, timestamps and strings as one LocalProperties object built from
 * a key-value map. The values are loaded from SecureStorage with per-key defaults and written back
 * in one SharedPreferences edit. The same eighteen keys appear in the load and in the save, so a
 * new property must be added to both with a matching type. Reads are cached after the first load,
 * and both update methods replace the cache and persist it.
 */
package com.norbevan.ppdukraineexam.data;

import android.content.SharedPreferences;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.localproperties.LocalProperties;
import com.norbevan.ppdukraineexam.model.localproperties.LocalPropertiesParams;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;

import java.util.HashMap;

public class LocalPropertiesDataProvider extends DataProvider  implements LocalPropertiesParams {

    /**
     * Null until the first getDataFromLocal; clear sets it back to null.
     */
    private LocalProperties data;
    private SecureStorage localStorage;

    public LocalPropertiesDataProvider(){
        localStorage = new SecureStorage(LocalPropertiesDataProvider.class.getName());
    }

    @Override
    public Object getDataFromLocal() {
        // Missing keys fall back to the defaults given here. Most flags start false, and counters
        // and dates start at 0. IS_FIRST_LAUNCH, IS_FIRST_LOGIN and
        // IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE start true, the purchase token starts null,
        // and APPS_CLICKED_IN_LIBRARY starts empty.
        if (data == null){
            HashMap<String, Object> map = new HashMap<>();
            map.put("IS_RATED", localStorage.loadBoolean("IS_RATED", false));
            map.put("IS_RATE_DIALOG_SHOWED", localStorage.loadBoolean("IS_RATE_DIALOG_SHOWED", false));
            // Counts are loaded as int and the two dates as long, matching the putInt and putLong
            // calls in saveDataToLocal.
            map.put("SESSION_COUNT", localStorage.loadInt("SESSION_COUNT", 0));
            map.put("FIRST_LAUNCH_DATE", localStorage.loadLong("FIRST_LAUNCH_DATE", 0));
            map.put("LAST_SESSION_DATE", localStorage.loadLong("LAST_SESSION_DATE", 0));
            map.put("IS_FIRST_LAUNCH", localStorage.loadBoolean("IS_FIRST_LAUNCH", true));
            map.put("IS_FIRST_LOGIN", localStorage.loadBoolean("IS_FIRST_LOGIN", true));
            map.put("IS_BUY_ANDROID_PART_DIALOG_SHOWED", localStorage.loadBoolean("IS_BUY_ANDROID_PART_DIALOG_SHOWED", false));
            map.put("IS_TELEGRAM_PROMO_SHOWED", localStorage.loadBoolean("IS_TELEGRAM_PROMO_SHOWED", false));
            map.put("TEST_RUN_COUNT", localStorage.loadInt("TEST_RUN_COUNT", 0));
            map.put("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN", localStorage.loadString("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN", null));
            map.put("IS_NEW_QUESTIONS_DIALOG_SHOWED", localStorage.loadBoolean("IS_NEW_QUESTIONS_DIALOG_SHOWED", false));
            map.put("QUESTIONS_TYPE", localStorage.loadInt("QUESTIONS_TYPE", 0));
            map.put("APPS_CLICKED_IN_LIBRARY", localStorage.loadString("APPS_CLICKED_IN_LIBRARY", ""));
            map.put("IS_PDD_PROMO_CLICKED_IN_TEST_MODE", localStorage.loadBoolean("IS_PDD_PROMO_CLICKED_IN_TEST_MODE", false));
            map.put("IS_PDD_PROMO_SHOWED", localStorage.loadBoolean("IS_PDD_PROMO_SHOWED", false));
            map.put("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE", localStorage.loadBoolean("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE", false));
            map.put("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE", localStorage.loadBoolean("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE", true));
            data = new LocalProperties(map);
        }
        return data;
    }

    @Override
    public boolean updateDataOnLocal(Object data) {
        if (!(data instanceof LocalProperties))
            return false;

        // Has the same effect as saveDataToLocal, which repeats the type check and the assignment.
        this.data = (LocalProperties) data;
        return saveDataToLocal(this.data);
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        if (!(data instanceof LocalProperties))
            return false;

        this.data = (LocalProperties) data;
        // All eighteen values go into a single editor, so the one apply call writes them together.
        SharedPreferences.Editor editor = localStorage.getEditor();
        editor.putBoolean("IS_RATED", this.data.getBoolean("IS_RATED"));
        editor.putBoolean("IS_RATE_DIALOG_SHOWED", this.data.getBoolean("IS_RATE_DIALOG_SHOWED"));
        editor.putInt("SESSION_COUNT", this.data.getInt("SESSION_COUNT"));
        editor.putLong("FIRST_LAUNCH_DATE", this.data.getLong("FIRST_LAUNCH_DATE"));
        editor.putLong("LAST_SESSION_DATE", this.data.getLong("LAST_SESSION_DATE"));
        editor.putBoolean("IS_FIRST_LAUNCH", this.data.getBoolean("IS_FIRST_LAUNCH"));
        editor.putBoolean("IS_FIRST_LOGIN", this.data.getBoolean("IS_FIRST_LOGIN"));
        editor.putBoolean("IS_BUY_ANDROID_PART_DIALOG_SHOWED", this.data.getBoolean("IS_BUY_ANDROID_PART_DIALOG_SHOWED"));
        editor.putBoolean("IS_TELEGRAM_PROMO_SHOWED", this.data.getBoolean("IS_TELEGRAM_PROMO_SHOWED"));
        editor.putInt("TEST_RUN_COUNT", this.data.getInt("TEST_RUN_COUNT"));
        editor.putString("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN", this.data.getString("GOOGLE_SUBSCRIPTION_3_MONTH_PURCHASE_TOKEN"));
        editor.putBoolean("IS_NEW_QUESTIONS_DIALOG_SHOWED", this.data.getBoolean("IS_NEW_QUESTIONS_DIALOG_SHOWED"));
        editor.putInt("QUESTIONS_TYPE", this.data.getInt("QUESTIONS_TYPE"));
        editor.putString("APPS_CLICKED_IN_LIBRARY", this.data.getString("APPS_CLICKED_IN_LIBRARY"));
        editor.putBoolean("IS_PDD_PROMO_CLICKED_IN_TEST_MODE", this.data.getBoolean("IS_PDD_PROMO_CLICKED_IN_TEST_MODE"));
        editor.putBoolean("IS_PDD_PROMO_SHOWED", this.data.getBoolean("IS_PDD_PROMO_SHOWED"));
        editor.putBoolean("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE", this.data.getBoolean("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE"));
        editor.putBoolean("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE", this.data.getBoolean("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE"));
        // SharedPreferences.apply updates memory at once and writes to disk in the background
        // without reporting failure. The true returned below therefore does not confirm the disk
        // write.
        editor.apply();

        return true;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.LOCAL_PROPERTIES;
    }

    @Override
    public void clear() {
        // Only drops the cache; the stored values remain and the next getDataFromLocal reloads
        // them.
        data = null;
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }
}
