/*
 * Two Robolectric checks of the app's resources. The first inflates every layout named in LOOKUPS
 * into a fresh FrameLayout and checks that each listed id resolves to a view of the listed type.
 * It collects every fault into one failure message instead of stopping at the first, and type()
 * resolves the short type names through PACKAGES. The second switches the saved locale through
 * every LanguageEnum value and checks that the asset files yield sections, regions and
 * achievements, then exam section lists and repair manual promos, restoring the locale in between.
 */
package com.norbevan.ppdukraineexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every layout of the live code inflates with the views it looks up; the assets parse. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** "layout Type:id,id ..." from the resource survey (notes/resources.md §1, live code) and the classes written since; root = the root view. */
    private static final String[] LOOKUPS = {
            "achievements_details_layout ImageView:closeImageView,image,mailClosedContainer TextView:titleTextView,conditionTextView,progressTextView,pointsTextView,frequencyTextView,descriptionTextView CircleProgress:progressBar LinearLayout:mailOpenedContainer",
            "achievements_layout RecyclerView:recyclerView TextView:doneAchievementsStatTextView View:loaderContainer",
            "achievements_row_view TextView:progressTextView,titleTextView,conditionTextView ImageView:image,imageNew View:mainContainer CircleProgress:progressBar",
            "activate_email_dialog_layout ImageView:closeImageView",
            "activate_pro_account_0_layout",
            "activate_pro_account_1_layout",
            "activate_pro_account_2_layout",
            "activate_pro_account_3_layout",
            "activate_pro_account_4_layout",
            "activity_main View:loaderContainer BottomNavigationView:navigation ViewGroup:content_frame",
            "back_state_dialog_v2_layout View:yesButton",
            "back_title_view ImageView:backImageView TextView:titleTextView",
            "category_view GridLayout:viewsContainer TextView:categoryTextView Button:cancelButton,okButton",
            "change_password_layout TextView:changePasswordTextView,errorTextView,checkOldPasswordTextView,checkNewPasswordTextView,checkConfirmPasswordTextView EditText:oldPasswordEditText,newPasswordEditText,confirmPasswordEditText ImageView:showHideOldPasswordImageView,showHideNewPasswordImageView,showHideConfirmPasswordImageView",
            "change_password_using_code_layout TextView:changePasswordTextView,checkPasswordTextView,checkCodeTextView,errorTextView,restorePasswordTextView EditText:codeEditText,passwordEditText ImageView:showHidePasswordImageView",
            "choose_razmetka_or_sign_layout RecyclerView:recyclerView View:closeImageView TextView:hintTextView",
            "choose_razmetka_or_sign_row_view TextView:codeTextView ImageView:image LinearLayout:mainContainer",
            "comment_item_view TextView:nameTextView,timeTextView,moderatorLabel,likeCountTextView,dislikeCountTextView,likeResultTextView,userTypeTextView,replyToCommentTextView CommentTextView:contentTextView CircleImageView:avatarCircleImageView View:imagesScrollView,editCommentTextView LinearLayout:imagesContainer ImageView:likeButton,dislikeButton",
            "comments_view TextView:closeCommentsButton,infoLabel,sortByPopularityButton,sortByOrderButton,createCommentTextView ProgressBar:progressView LinearLayout:commentsContainer View:sortingContainer ScrollView:commentsScrollContainer",
            "digital_library_view FrameLayout:pddContainer,carDrivingContainer,medicalAidContainer,myLawyerContainer,carTutorialContainer View:repairManualsTotalContainer LinearLayout:repairManualsContainer",
            "education_view LinearLayout:questionOnSectionsButton,randomTicketButton,workOnExceptionsButton,favoritesButton,examButton ImageView:settingsButton ProgressView:progressView TextView:exceptionsCountTextView,favoritesCountTextView,progressTextView,newQuestionsLabel,oldQuestionsLabel,lastUpdateTimeLabel,lastUpdateTimeTextView Switch:questionsTypeSwitch View:lastUpdateContainer",
            "exam_result_failed_layout ImageView:closeImageView TextView:errorCountTextView,timeSpentTextView,proAccountLabel,pointsEarnedTextView,ratingPositionTextView,positionDeltaTextView Button:closeButton,restartButton,proAccountButton View:ratingPositionContainer,achievementsContainer LinearLayout:achievementsLinearLayout",
            "exam_result_passed_layout ImageView:closeImageView TextView:errorCountTextView,timeSpentTextView,proAccountLabel,pointsEarnedTextView,ratingPositionTextView,positionDeltaTextView Button:closeButton,restartButton,proAccountButton View:ratingPositionContainer,achievementsContainer LinearLayout:achievementsLinearLayout",
            "examing_view View:mainContainer,doneImageView,selectionRect,centerContainer,bottomContainer,rateQuestionTotalContainer,rateQuestionContainer,showExpertCommentButton LinearLayout:examinViewQuestionNumbers,examingViewAnswerOptions TextView:examingViewTicketNumberTextView,examingViewQuestionTextView,timeLabel,timeTextView,topInfoTextView,showCommentsButton,sectionTittleLabel,allRightAnswersButton,errorAnswerButton,rightAnswerButton,likeQuestionCountTextView,dislikeQuestionCountTextView ImageView:examingViewImageView HorizontalScrollView:examingViewQuestionNumersScrollView ScrollView:educationViewScrollView ImageButton:playStopImageButton,restartImageButton,favoritesImageButton,likeQuestionButton,dislikeQuestionButton,showExpertCommentImageButton,goToPddImageButton,showCommentsImageButton ViewGroup:pauseContainer Button:playButton BlinkAnimationView:goToPddButton CommentsView:commentsView ProgressBar:rateQuestionProgressBar",
            "exceptions_content_item_view TextView:nameTextView,questionsCountTextView,answeredQuestionsCountTextView,doneQuestionCountTextView,progressTextView ProgressBar:resultProgressBar View:statusView",
            "exceptions_content_layout ListView:sectionsListView Switch:allSwitch TextView:infoLabel",
            "favorites_result_layout ImageView:closeImageView Button:restartButton,proAccountButton,leftAndAnalyzeExceptionsButton TextView:proAccountLabel",
            "fullscreen_image_dialog_layout View:closeImageView SubsamplingScaleImageView:image",
            "install_pdd_big_dialog View:yesButton",
            "language_view Button:ruButton,uaButton ImageView:ruCheckedImageView,uaCheckedImageView",
            "learn_section_result_layout ImageView:closeImageView Button:prevSectionButton,sectionsButton,leftAndAnalyzeExceptionsButton,nextSectionButton,proAccountButton TextView:proAccountLabel",
            "library_view_tabs ViewPager:view_pager TabLayout:tabs",
            "loading_view View:progressContainer,refreshContainer,refreshTextView,alphaProgressContainer",
            "login_layout TextView:loginTextView,registrationTextView,checkPasswordTextView,checkEmailTextView,errorTextView,restorePasswordTextView EditText:emailEditText,passwordEditText SignInButton:googleSignInButton LoginButton:facebookSignInButton ImageView:showHidePasswordImageView LinearLayout:facebookSignInButtonView,googleSignInButtonView View:loaderContainer BackTitleView:topBar",
            "logout_dialog_layout View:yesButton",
            "my_comments_inner_layout RecyclerView:recyclerView TextView:infoLabel View:loaderContainer",
            "my_comments_layout ViewPager:viewPager TabLayout:tabs View:loaderContainer,infoLabel,mainContainer,commentatorRatingDetailsTextView TextView:commentsCountTextView,commentatorRatingTextView",
            "my_comments_row_view TextView:topTextView,nameAndTimeTextView,contentTextView,goToQuestionTextView,likeResultTextView CircleImageView:avatarCircleImageView HorizontalScrollView:imagesScrollView LinearLayout:imagesContainer",
            "my_group_item_view View:mainContainer ImageView:avatarImageView,proAccountStatusImageView TextView:nameTextView,lastVisitTextView,gradeTextView,willingnessTextView",
            "my_group_student_view TextView:categoryTextView,lastVisitTextView,answeredQuestionCountTextView,totalQuestionCountTextView,rightAnswerCountTextView,errorAnswerCountTextView,fioTextView,academicPerformanceScoreTextView,bestTimeTextView,overallTestingTimeTextView,attemptsPassingExamTextView,successfulAttemptsTextView View:statusEducationView,accountTypeDetailsTextView,totalAnsweredQuestionCountDetailsTextView,academicPerformanceScoreDetailsTextView,overallProgressDetailsTextView ImageView:accountTypeImageView,avatarImageView ArcProgress:overallProgressProgress",
            "my_group_view View:exitFromGroupTextView TextView:nameTextView,groupRatingTextView,teacherNameTextView,drivingSchoolNameTextView,cityTextView,teacherRatingTextView,teacherGroupCountTextView,teacherStudentCountTextView RecyclerView:studentsRecyclerView ImageView:teacherAvatarImageView LoadingView:loadingView",
            "paper_library_view View:examContainer,pdd1Container,pdd2Container,carDrivingContainer,carStructureContainer,medicalAidContainer,lawyerContainer",
            "personal_data_layout TextView:saveTextView,fioLabel,emailLabel,errorTextView,checkPhoneTextView,checkCityTextView EditText:fioEditText,carModelEditText Spinner:regionSpinner,citySpinner,drivingLicenseSpinner,insuranceSpinner,drivingSchoolSpinner View:drivingSchoolSpinnerContainer,changePasswordTextView MaskedEditText:phoneEditText LinearLayout:mainContainer ImageView:avatarImageView,plusImageView LoadingView:loadingView",
            "privacy_policy_layout WebView:webView",
            "profile_view TextView:logoutTextView,fioTextView,ratingTextView,bestTimeTextView,academicPerformanceScoreTextView,newAchievementsCountTextView Button:personalDataButton,achievementsButton,statisticsButton,myCommentsButton View:settingsButton,myGroupButton,myGroupContainer ImageView:avatarImageView",
            "progress_layout ProgressBar:loadMoreProgressBar",
            "progress_view View:progressDoneView",
            "quest_profile_view TextView:loginTextView,newAchievementsCountTextView Button:personalDataButton,achievementsButton,statisticsButton,myCommentsButton View:settingsButton,myGroupButton,myGroupContainer",
            "random_ticket_result_layout ImageView:closeImageView TextView:errorCountTextView,timeSpentTextView,proAccountLabel,pointsEarnedTextView,ratingPositionTextView,positionDeltaTextView Button:closeButton,restartButton,proAccountButton View:ratingPositionContainer,achievementsContainer LinearLayout:achievementsLinearLayout",
            "rate_layout ImageView:star0ImageView,star1ImageView,star2ImageView,star3ImageView,star4ImageView Button:rateButton TextView:cancelButton",
            "rating_view_inner Spinner:regionSpinner TextView:byPeriodFilterTextView,byValueFilterTextView,countFilterTextView,infoLabel RecyclerView:recyclerView LinearLayout:countFilterContainer,notExistInRatingDescriptionContainer ImageView:countFilterImageView SegmentedGroup:rangeSegment RadioButton:monthButton",
            "rating_view_tabs TextView:inRatingCountTextView ViewPager:view_pager TabLayout:tabs",
            "registration1_layout TextView:nextTextView,checkPasswordTextView,checkConfirmPasswordTextView,checkEmailTextView,checkAcceptAgreementsTextView,errorTextView,privacyPolicyTextView,userAgreementTextView EditText:passwordEditText,confirmPasswordEditText,emailEditText ImageView:showHidePasswordImageView,showHideConfirmPasswordImageView LoginButton:facebookSignInButton LinearLayout:facebookSignInButtonView,googleSignInButtonView CheckBox:acceptAgrementCheckBox",
            "registration2_layout EditText:fioEditText TextView:checkFioTextView,checkCityTextView,errorTextView,registrationTextView Spinner:regionSpinner,citySpinner",
            "repair_manual_library_item_view TextView:title ImageView:image",
            "restart_dialog_layout View:yesButton",
            "restore_password_layout TextView:checkEmailTextView,errorTextView EditText:emailEditText View:restorePasswordTextView",
            "section_item_view TextView:nameTextView,questionsCountTextView,doneQuestionCountTextView,proLabel,proButton,progressTextView ProgressBar:resultProgressBar View:proContainer,detailsContainer,mainContainer,progressContainer",
            "sections_view_layout ListView:sectionsListView Switch:shuffleSwitch",
            "settings_view Button:accountTypeButton,categoryButton,languageButton,rateButton,privacyButton View:goToTelegramChanelButton TextView:accountTypeLabel,categoryLabel,languageLabel",
            "show_more_comments_view TextView:text",
            "spinner_dropdown_view TextView:root",
            "spinner_row_2_view TextView:root",
            "spinner_row_view TextView:root",
            "splash_layout ProgressBar:loadingProgressBar View:loadingContainer,leftImageView,rightImageView,lastUpdateContainer TextView:lastUpdateTimeLabel,lastUpdateTimeTextView",
            "user_rating_row_view TextView:indexTextView,nameTextView,valueTextView LinearLayout:mainContainer",
            "user_statistic_view TextView:academicPerformanceScoreTextView,ratingTextView,bestTimeTextView,overallTestingTimeTextView,attemptsPassingExamTextView,successfulAttemptsTextView,attemptsWithoutErrorsTextView ArcProgress:averageExamScoreProgress,overallProgressProgress View:academicPerformanceScoreDetailsTextView,ratingDetailsTextView,averageExamScoreDetailsTextView,overallProgressDetailsTextView,loaderContainer",
            "work_on_exceptions_result_layout ImageView:closeImageView Button:sectionsButton,leftAndAnalyzeExceptionsButton,proAccountButton TextView:proAccountLabel",
            "write_comment_layout ImageView:boldImageView,italicImageView,underlineImageView View:sendTextView,addRazmetkaImageView,addSignImageView,addImageImageView,imagesScrollView,loaderContainer,warningContainer LinearLayout:imagesContainer CommentEditText:commentEditText",
            "message_dialog_layout TextView:titleTextView,messageTextView",
            "expert_comment_dialog_layout TextView:messageTextView",
            "need_login_dialog_layout View:yesButton",
            "telegram_promo_dialog_layout View:yesButton",
            "back_compatibility_dialog_layout View:yesButton,noButton",
            "welcome_layout View:proAccountButton,continueButton",
    };

    /** The live view.comments before view., which also holds old-version CommentsView and CommentItemView. */
    private static final String[] PACKAGES = {"android.widget.", "android.view.", "android.webkit.",
            "androidx.recyclerview.widget.", "androidx.viewpager.widget.", "com.google.android.material.tabs.",
            "com.google.android.material.bottomnavigation.", "com.norbevan.ppdukraineexam.view.comments.",
            "com.norbevan.ppdukraineexam.view.", "com.norbevan.ppdukraineexam.view.base.",
            "com.norbevan.ppdukraineexam.view.base.progressbar.", "com.norbevan.ppdukraineexam.view.base.animation.",
            "com.norbevan.ppdukraineexam.view.comments.editor.", "de.hdodenhof.circleimageview.",
            "com.davemorrissey.labs.subscaleview.", "info.hoang8f.android.segmented.",
            "br.com.sapereaude.maskedEditText.", "com.google.android.gms.common.", "com.facebook.login.widget."};

    /**
     * Each LOOKUPS line is split on spaces: the first token is a field name in R.layout, each
     * later token is Type:id,id, and the id root stands for the layout's own root view. For
     * example, "spinner_row_view TextView:root" inflates spinner_row_view and checks that its root
     * is a TextView, while "activate_pro_account_0_layout" has no later tokens, so only its
     * inflation is checked.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        // The activity is the inflation context, so layouts are inflated with its theme.
        MainActivity activity = AppHost.startHome();
        Map<String, String> lookups = new HashMap<>();
        for (String line : LOOKUPS) {
            // Keyed by layout name; a layout listed twice keeps only its later line, which leaves
            // the map smaller than LOOKUPS and makes the final count check fail.
            lookups.put(line.split(" ")[0], line);
        }
        // Faults are gathered instead of asserted one at a time, so a single run reports every
        // broken layout and id.
        List<String> faults = new ArrayList<>();
        // Counts only layouts that inflated without an exception.
        int checked = 0;
        // Walks the public static fields of the generated R.layout class; layouts with no LOOKUPS
        // line are skipped.
        for (Field field : R.layout.class.getFields()) {
            // Removing the line marks it as found, so whatever stays in lookups afterwards names a
            // layout with no R.layout field.
            String line = lookups.remove(field.getName());
            if (line == null) {
                continue;
            }
            // A new FrameLayout per layout keeps earlier layouts out of the search and gives the
            // root a parent for its layout attributes; with attachToRoot true, the inflated root
            // becomes child 0, which the root id relies on.
            FrameLayout parent = new FrameLayout(activity);
            try {
                // field.getInt(null) reads the static resource id; an inflation failure arrives as
                // a RuntimeException such as InflateException.
                LayoutInflater.from(activity).inflate(field.getInt(null), parent, true);
            } catch (RuntimeException e) {
                // Records the failure and skips the id checks without counting the layout, so both
                // the fault list and the final count check fail.
                faults.add(field.getName() + ": " + e);
                continue;
            }
            checked++;
            // Token 0 is the layout name, so the loop below starts at index 1.
            String[] parts = line.split(" ");
            for (int i = 1; i < parts.length; i++) {
                // type() throws AssertionError for a name it cannot load, which ends the test at
                // once instead of adding a fault.
                Class<?> type = type(parts[i].split(":")[0]);
                for (String id : parts[i].split(":")[1].split(",")) {
                    // An id missing from R.id makes getField throw NoSuchFieldException, which the
                    // method's throws clause lets end the test. findViewById searches the parent
                    // and all its descendants, so the view need not be a direct child.
                    View view = id.equals("root") ? parent.getChildAt(0)
                            : parent.findViewById(R.id.class.getField(id).getInt(null));
                    // isInstance is false for null, so an absent view is reported as missing, and
                    // a subclass of the listed type passes; a fault would read, for example,
                    // "settings_view/languageLabel: missing, not TextView".
                    if (!type.isInstance(view)) {
                        faults.add(field.getName() + "/" + id + ": " + (view == null ? "missing" : view.getClass().getName())
                                + ", not " + type.getSimpleName());
                    }
                }
            }
        }
        // Leftover keys are LOOKUPS layouts with no field in R.layout.
        assertEquals("layouts not in R: " + lookups.keySet(), 0, lookups.size());
        // The failure message lists all faults, one per line.
        assertEquals(String.join("\n", faults), 0, faults.size());
        // Equals LOOKUPS.length only when every line had a unique layout name, matched an R.layout
        // field and inflated.
        assertEquals(LOOKUPS.length, checked);
    }

    /**
     * Resolves a short class name by trying each PACKAGES prefix in order and returning the first
     * class that loads, so order settles names found in more than one package. View becomes
     * android.view.View because android.widget has no View, and a name present in both
     * view.comments. and view. resolves to the view.comments. class.
     */
    private static Class<?> type(String name) {
        for (String pkg : PACKAGES) {
            try {
                // Class.forName loads and initializes the class through the caller's class loader;
                // a ClassNotFoundException just moves on to the next prefix.
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when no prefix gave a loadable class.
        throw new AssertionError("no class " + name);
    }

    /**
     * For every locale and every question bank it checks the section count, id range and text. It
     * checks region and achievement counts per locale, and after restoring the locale it checks
     * the exam section lists and repair manual promos once.
     */
    @Test
    public void assetFilesParseIntoSeveralItems() {
        AppHost.startHome();
        // The same AssetsStorage instance serves every locale in the loop.
        AssetsStorage assets = new AssetsStorage();
        // Kept so the locale saved before the loop can be put back afterwards.
        LanguageEnum before = DataControllerHelper.getLocale();
        for (LanguageEnum locale : LanguageEnum.values()) {
            // The locale is switched by saving it through DataController, the same store
            // DataControllerHelper.getLocale read above.
            DataController.getInstance().saveDataToLocal(DataProviderEnum.LOCALE, locale);
            for (QuestionBankTypeEnum bank : QuestionBankTypeEnum.values()) {
                List<Section> sections = assets.loadSections(bank);
                // The message names the locale and bank, so a failure shows which pair had fewer
                // than three sections.
                assertTrue(locale + " " + bank, sections.size() >= 3);
                // GREENWAY section ids must lie in 1..100 and every other bank's in 101..200; for
                // instance, with GSC firstId is 101, so an id of 100 or 201 fails.
                int firstId = bank == QuestionBankTypeEnum.GREENWAY ? 1 : 101;
                for (Section section : sections) {
                    assertTrue(section.getId() >= firstId && section.getId() < firstId + 100);
                    // Each section needs non-empty text.
                    assertTrue(section.getText() != null && !section.getText().isEmpty());
                }
            }
            List<Region> regions = assets.loadRegions();
            assertTrue(regions.size() >= 3);
            // Only the first region's toString is checked, and only for null.
            assertNotNull(regions.get(0).toString());
            assertTrue(assets.loadAchievements().size() >= 3);
        }
        // Restores the locale read before the loop; the exam section checks below run under it.
        DataController.getInstance().saveDataToLocal(DataProviderEnum.LOCALE, before);
        // Each map value is a list of strings of ids joined by ';'.
        Map<String, List<String>> exam = assets.loadExamSectionsForQuestions(QuestionBankTypeEnum.GREENWAY);
        assertTrue(exam.size() >= 3);
        // Under key "B" the second entry is "1;2" for GREENWAY and "101;102" for GSC, the same
        // offset of 100 as the section id ranges above.
        assertEquals("1;2", exam.get("B").get(1));
        assertEquals("101;102", assets.loadExamSectionsForQuestions(QuestionBankTypeEnum.GSC).get("B").get(1));
        // The promo list is loaded twice, once for its size and once for the first title.
        assertTrue(assets.loadRepairManualPromoList().size() >= 3);
        assertNotNull(assets.loadRepairManualPromoList().get(0).getTitle());
    }
}
