/*
 * Maps each DataProviderEnum constant to a new provider instance, so every call returns a fresh
 * object whose internal caches are not shared with earlier calls. The optional storage is used
 * only for USER_STATISTICS, LOCALE, USER_QUESTIONS_CATEGORIES, FAVORITES and QUESTION_BANK_TYPE,
 * where it is cast to SecureStorage. Every other constant ignores it and builds its own storage,
 * if any.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.Storage;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;

public class DataProviderFactory {

    public DataProvider getDataProvider(DataProviderEnum providerEnum){
        // A null storage makes each provider use its default constructor.
        return getDataProvider(providerEnum, null);
    }

    public DataProvider getDataProvider(DataProviderEnum providerEnum, Storage localStorage){
        // A null providerEnum throws NullPointerException in the switch.
        switch (providerEnum){
            case ACHIEVEMENTS:
                return new AchievementsDataProvider();

            case ACHIEVEMENT_STATISTICS:
                // The storage argument is ignored here, so this provider always uses its default
                // SecureStorage.
                return new AchievementStatisticsDataProvider();

            case LOCAL_PROPERTIES:
                return new LocalPropertiesDataProvider();

            case QUESTIONS:
                return new QuestionsDataProvider();

            case EXAM_SECTIONS_FOR_QUESTIONS:
                return new ExamSectionsForQuestionsDataProvider();

            case USER_STATISTICS:
                // A non-null storage that is not a SecureStorage throws ClassCastException here
                // and in the other four storage-aware cases.
                if (localStorage == null){
                    return new UserStatisticsDataProvider();
                } else {
                    return new UserStatisticsDataProvider((SecureStorage) localStorage);
                }

            case TOTAL_USERS_COUNT:
                return new TotalUsersCountDataProvider();

            case SECTIONS:
                return new SectionsDataProvider();

            case REPAIR_MANUAL_PROMO:
                return new RepairManualPromoDataProvider();

            case REGIONS:
                return new RegionsDataProvider();

            case CITIES:
                return new CitiesDataProvider();

            case DRIVING_SCHOOLS:
                return new DrivingSchoolsDataProvider();

            case LOCALE:
                if (localStorage == null){
                    return new LocaleDataProvider();
                } else {
                    return new LocaleDataProvider((SecureStorage) localStorage);
                }

            case USER:
                return new UserDataProvider();

            case USER_QUESTIONS_CATEGORIES:
                if (localStorage == null){
                    return new UserQuestionsCategoriesDataProvider();
                } else {
                    return new UserQuestionsCategoriesDataProvider((SecureStorage) localStorage);
                }

            case FAVORITES:
                if (localStorage == null){
                    return new FavoritesDataProvider();
                } else {
                    return new FavoritesDataProvider((SecureStorage) localStorage);
                }

            case QUESTION_BANK_TYPE:
                if (localStorage == null){
                    return new QuestionBankTypeDataProvider();
                } else {
                    return new QuestionBankTypeDataProvider((SecureStorage) localStorage);
                }

            case QUESTION_BANK_LAST_UPDATE_TIME:
                return new QuestionBankLastUpdateTimeDataProvider();

            default:
                // Any constant not listed above yields null, so callers must check for it.
                return null;
        }
    }
}
