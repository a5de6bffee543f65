/*
 * Drives screen navigation for the activity. Each ViewStateEnum value maps either to one fragment
 * shown in R.id.content_frame or, for EXIT and RULES, to an action on the activity. setState swaps
 * the fragment through a transaction and records the state it left in prevState. onBackPressed
 * first lets the current fragment handle back; otherwise getBackState gives a fixed parent screen,
 * which is entered through setState. MY_GROUP, SECTIONS, REGISTRATION1 and REGISTRATION2 keep
 * their fragments in a per-controller map for reuse, and only state and prevState survive
 * serialization.
 */
package com.norbevan.ppdukraineexam.controller;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.view.CategoryViewFragment;
import com.norbevan.ppdukraineexam.view.EducationViewFragment;
import com.norbevan.ppdukraineexam.view.LanguageViewFragment;
import com.norbevan.ppdukraineexam.view.PersonalDataViewFragment;
import com.norbevan.ppdukraineexam.view.PrivacyPolicyViewFragment;
import com.norbevan.ppdukraineexam.view.ProfileViewFragment;
import com.norbevan.ppdukraineexam.view.SettingsViewFragment;
import com.norbevan.ppdukraineexam.view.SplashViewFragment;
import com.norbevan.ppdukraineexam.view.UserStatisticsViewFragment;
import com.norbevan.ppdukraineexam.view.achievements.AchievementsViewFragment;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.comments.MyCommentsViewFragment;
import com.norbevan.ppdukraineexam.view.exceptions.MyExceptionsContentViewFrarment;
import com.norbevan.ppdukraineexam.view.library.LibraryViewTabsFragment;
import com.norbevan.ppdukraineexam.view.login.ChangePasswordUsingCodeViewFragment;
import com.norbevan.ppdukraineexam.view.login.ChangePasswordViewFragment;
import com.norbevan.ppdukraineexam.view.login.LoginViewFragment;
import com.norbevan.ppdukraineexam.view.login.RestorePasswordViewFragment;
import com.norbevan.ppdukraineexam.view.mygroup.MyGroupStudentDetailsViewFragment;
import com.norbevan.ppdukraineexam.view.mygroup.MyGroupViewFragment;
import com.norbevan.ppdukraineexam.view.rating.RatingViewTabsFragment;
import com.norbevan.ppdukraineexam.view.registration.Registration1ViewFragment;
import com.norbevan.ppdukraineexam.view.registration.Registration2ViewFragment;
import com.norbevan.ppdukraineexam.view.registration.WelcomeViewFragment;
import com.norbevan.ppdukraineexam.view.sections.SectionsViewFrarment;
import com.norbevan.ppdukraineexam.view.tests.ExamViewFragment;
import com.norbevan.ppdukraineexam.view.tests.FavoritesViewFragment;
import com.norbevan.ppdukraineexam.view.tests.LearnSectionViewFragment;
import com.norbevan.ppdukraineexam.view.tests.MyExceptionsViewFragment;
import com.norbevan.ppdukraineexam.view.tests.RandomTicketViewFragment;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Under Java serialization, enum fields are written by constant name. Renaming a ViewStateEnum
 * constant therefore stops earlier saved instances from deserializing, while reordering the
 * constants does not.
 */
public class ViewStateController implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * state starts at SPLASH, so the first setState to any other value records SPLASH as
     * prevState. prevState stays null until the first real change of state.
     */
    private ViewStateEnum state = ViewStateEnum.SPLASH, prevState;
    /**
     * currentFragment, manager, controller and backStack are not serialized. After
     * deserialization, setController must run before anything that uses them (any setState, EXIT,
     * RULES, the SETTINGS back rule, the rate dialog).
     */
    private transient BaseFragment currentFragment;
    private transient FragmentManager manager;
    private transient MainActivity controller;

    /**
     * Cache of reusable fragments keyed by state, filled only by the MY_GROUP, SECTIONS,
     * REGISTRATION1 and REGISTRATION2 cases. Entries are never removed; MY_GROUP overwrites its
     * entry whenever it builds a new fragment. It is not the FragmentManager back stack, since no
     * transaction here calls addToBackStack.
     */
    private transient Map<ViewStateEnum, BaseFragment> backStack;

    /**
     * Returns the last state passed to setState other than EXIT. After RULES it returns RULES,
     * even though the fragment on screen is still the earlier one.
     */
    public ViewStateEnum getCurrentViewState() {
        return state;
    }

    /**
     * Call this after deserialization, because controller, manager and backStack are transient and
     * would otherwise be null. The manager is taken from the given activity and the cache starts
     * empty.
     */
    public void setController(MainActivity controller) {
        this.controller = controller;
        this.manager = controller.getSupportFragmentManager();
        // A new map drops any cached fragments, so SECTIONS and both registration steps are
        // rebuilt on their next visit.
        backStack = new HashMap<>();
    }

    /**
     * The FragmentManager is taken from the activity given here (or later to setController) and
     * used for the transactions that follow.
     */
    public ViewStateController(MainActivity controller) {
        this.controller = controller;
        this.manager = controller.getSupportFragmentManager();
        backStack = new HashMap<>();
    }

    /**
     * The new fragment gets null arguments, except on the cases that never call setArguments.
     */
    public void setState(ViewStateEnum vse) {
        this.setState(vse, null);
    }

    public void setState(ViewStateEnum vse, Bundle bundle) {
        // The previous state is recorded on every change of state, including EXIT and RULES; a
        // restart of the current state keeps it. It is read later by the MY_GROUP cache check and
        // by the LEARN_SECTION back rule. valueOf(toString()) returns the same constant only while
        // the enum keeps the default toString().
        if (vse != state) {
            prevState = ViewStateEnum.valueOf(state.toString());
        }
        // Set only by the cached cases; every other case assigns currentFragment directly.
        BaseFragment fragment = null;
        // vse must not be null: a switch on null throws NullPointerException, and by then
        // prevState has already been overwritten.
        switch (vse) {
            case MY_GROUP_STUDENT_DETAILS:
                // Most fragment cases follow these steps: begin a transaction with fade
                // animations, replace whatever is in R.id.content_frame, then
                // commitAllowingStateLoss. That commit does not throw after the activity has saved
                // its state, but the change may be lost if that state is restored. The commit is
                // scheduled, so the fragment is not yet attached when setState returns.
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new MyGroupStudentDetailsViewFragment();
                // The bundle becomes the fragment's arguments as given, null included.
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case MY_GROUP:
                // Reuse happens only when returning from a student's details. For example, PROFILE
                // -> MY_GROUP -> MY_GROUP_STUDENT_DETAILS -> back: setState(MY_GROUP) sets
                // prevState to MY_GROUP_STUDENT_DETAILS, so the cached fragment is shown again.
                // Arriving from PROFILE gives prevState PROFILE, so a fresh fragment is built and
                // replaces the cached one.
                if (backStack.containsKey(ViewStateEnum.MY_GROUP) && prevState == ViewStateEnum.MY_GROUP_STUDENT_DETAILS) {
                    fragment = backStack.get(ViewStateEnum.MY_GROUP);
                }
                if (fragment == null) {
                    fragment = new MyGroupViewFragment();
                    backStack.put(vse, fragment);
                }

                // No setArguments on this path, so a bundle passed for MY_GROUP is ignored whether
                // the fragment is new or cached.
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = fragment;
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case WELCOME:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new WelcomeViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case CHANGE_PASSWORD:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new ChangePasswordViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case MY_COMMENTS:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new MyCommentsViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case STATISTICS:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new UserStatisticsViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case ACHIEVEMENTS:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new AchievementsViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case PERSONAL_DATA:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new PersonalDataViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case CHANGE_PASSWORD_USING_CODE:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new ChangePasswordUsingCodeViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case RESTORE_PASSWORD:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new RestorePasswordViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case LANGUAGE:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new LanguageViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case LIBRARY:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new LibraryViewTabsFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case PROFILE:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new ProfileViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case EDUCATION:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new EducationViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case RATING:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new RatingViewTabsFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case SETTINGS:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new SettingsViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case FAVORITES:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new FavoritesViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case PRIVACY_POLICY:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new PrivacyPolicyViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case MY_EXСEPTIONS:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new MyExceptionsViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case CATEGORY:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new CategoryViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case EXAM:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new ExamViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case RANDOM_TICKET:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new RandomTicketViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case LEARN_SECTION:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new LearnSectionViewFragment();
                currentFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case SECTIONS:
                // SECTIONS reuses its cached fragment on every visit, whatever the previous state.
                // For example, LEARN_SECTION -> back -> SECTIONS shows the same instance again,
                // with no bundle applied.
                if (backStack.containsKey(ViewStateEnum.SECTIONS)) {
                    fragment = backStack.get(ViewStateEnum.SECTIONS);
                }

                if (fragment == null) {
                    fragment = new SectionsViewFrarment();
                    backStack.put(vse, fragment);
                }

                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = fragment;
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case MY_EXCEPTIONS_CONTENT:
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new MyExceptionsContentViewFrarment();
                // setArguments is not called here, so any bundle passed for MY_EXCEPTIONS_CONTENT
                // is ignored.
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case SPLASH:
                // The splash screen is the one swap made without custom animations, and it takes
                // no bundle.
                ft = manager.beginTransaction();
                currentFragment = new SplashViewFragment();
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            case EXIT:
                // EXIT leaves the fragment unchanged. It shows the logout dialog, and the activity
                // is finished only from the listener's onFinish.
                new MessageController().showTemplateDialog(R.layout.logout_dialog_layout, true, new OnFinishListener() {
                    @Override
                    public void onFinish(Object obj, String message) {
                        controller.finish();
                    }
                });
                break;

            case RULES:
                // RULES asks the activity to run the other app or open its store page, and the
                // current fragment stays on screen. state still becomes RULES below, so if that
                // fragment does not handle back itself, the next back press reaches EXIT through
                // getBackState's default.
                controller.runAppOrOpenPlayMarket(MainActivity.PDD_APP);
                break;
            case LOGIN:
                // LOGIN gets no arguments, so a bundle passed with it is ignored.
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = new LoginViewFragment();
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case REGISTRATION1:
                // Each registration step is built on its first visit and reused afterwards, so
                // REGISTRATION2 -> back -> REGISTRATION1 shows the same instance. The cache lasts
                // until setController or a new controller replaces the map, and no bundle is
                // applied.
                if (backStack.containsKey(ViewStateEnum.REGISTRATION1)) {
                    fragment = backStack.get(ViewStateEnum.REGISTRATION1);
                }

                if (fragment == null) {
                    fragment = new Registration1ViewFragment();
                    backStack.put(vse, fragment);
                }

                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = fragment;
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;
            case REGISTRATION2:
                // Cached like REGISTRATION1, so the step's fragment instance survives going back
                // to step one and forward again.
                if (backStack.containsKey(ViewStateEnum.REGISTRATION2)) {
                    fragment = backStack.get(ViewStateEnum.REGISTRATION2);
                }

                if (fragment == null) {
                    fragment = new Registration2ViewFragment();
                    backStack.put(vse, fragment);
                }

                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                currentFragment = fragment;
                ft.replace(R.id.content_frame, currentFragment);
                ft.commitAllowingStateLoss();
                break;

            default:
                break;
        }
        // EXIT is never stored as state. If the dialog does not end the activity, the earlier
        // state stays current, and restartPage rebuilds that screen rather than reopening the
        // dialog.
        if (vse != ViewStateEnum.EXIT) {
            state = ViewStateEnum.valueOf(vse.toString());
        }
    }

    /**
     * Handles a back press for the activity. The fragment consulted is the last one swapped in,
     * which after EXIT or RULES is still the screen shown before them.
     */
    public void onBackPressed() {
        // A fragment may handle back itself through a public onBackPressed(); otherwise go to the previous state
        try {
            // getMethod sees only public methods, inherited ones included, so a private or
            // protected onBackPressed is not found and the default navigation runs.
            Method m = currentFragment.getClass().getMethod("onBackPressed");
            m.invoke(currentFragment);
        } catch (Exception e) {
            doBackState();
        }
    }

    /**
     * Navigates to the fixed parent of the current state. A null parent, on SPLASH or WELCOME,
     * makes back do nothing here.
     */
    private void doBackState() {
        ViewStateEnum backState = getBackState(state);
        if (backState != null) {
            // For root screens the parent is EXIT, so this shows the exit dialog instead of
            // changing screens.
            setState(backState);
            // The rate dialog is offered only after returning to EDUCATION by back, for example
            // from SECTIONS, RANDOM_TICKET, MY_EXCEPTIONS_CONTENT, or from SETTINGS with the tests
            // tab selected. setState has already scheduled the EDUCATION fragment by the time it
            // is asked.
            if (backState == ViewStateEnum.EDUCATION)
                controller.tryShowRateDialog();
        }
    }

    /**
     * Maps a state to the screen back leads to: null means stay, EXIT means show the exit dialog.
     * Only the argument is switched on, but LEARN_SECTION reads the field prevState and SETTINGS
     * reads the activity's bottom navigation. The answer therefore depends on the controller's
     * current state, and SETTINGS needs setController to have run.
     */
    public ViewStateEnum getBackState(ViewStateEnum state) {
        switch (state) {
            case LOGIN:
            case ACHIEVEMENTS:
            case MY_GROUP:
            case MY_COMMENTS:
            case STATISTICS:
            case PERSONAL_DATA:
                return ViewStateEnum.PROFILE;
            case MY_GROUP_STUDENT_DETAILS:
                return ViewStateEnum.MY_GROUP;
            case RESTORE_PASSWORD:
            case REGISTRATION1:
                return ViewStateEnum.LOGIN;
            case REGISTRATION2:
                return ViewStateEnum.REGISTRATION1;
            case CHANGE_PASSWORD_USING_CODE:
                return ViewStateEnum.RESTORE_PASSWORD;
            case CHANGE_PASSWORD:
                return ViewStateEnum.PERSONAL_DATA;
            case SETTINGS:
                // The parent of SETTINGS follows the selected bottom tab: the tests tab leads to
                // EDUCATION, any other tab to PROFILE.
                if (controller.getBottomNavigationView().getSelectedItemId() == R.id.tests)
                    return ViewStateEnum.EDUCATION;
                return ViewStateEnum.PROFILE;
            case CATEGORY:
            case PRIVACY_POLICY:
            case LANGUAGE:
                return ViewStateEnum.SETTINGS;
            case RANDOM_TICKET:
            case SECTIONS:
            case MY_EXCEPTIONS_CONTENT:
                return ViewStateEnum.EDUCATION;
            case LEARN_SECTION:
                // prevState is the screen left when LEARN_SECTION was entered. MY_COMMENTS ->
                // LEARN_SECTION -> back returns to MY_COMMENTS, while SECTIONS -> LEARN_SECTION ->
                // back returns to SECTIONS and its cached fragment.
                if (prevState == ViewStateEnum.MY_COMMENTS) {
                    return prevState;
                } else {
                    return ViewStateEnum.SECTIONS;
                }
            // With no back target, the press is dropped on the splash and welcome screens.
            case SPLASH:
            case WELCOME:
                return null;
            default:
                // Every state not listed is treated as a root, so back opens the exit dialog. This
                // covers PROFILE, EDUCATION, LIBRARY, RATING, FAVORITES, EXAM, RULES and
                // MY_EXСEPTIONS.
                return ViewStateEnum.EXIT;
        }
    }

    /**
     * Null until the first change of state. Restarting the current state leaves it unchanged.
     */
    public ViewStateEnum getPrevState() {
        return prevState;
    }

    public void restartPage() {
        // This re-enters the current state without a bundle and keeps prevState. A restart on
        // SECTIONS or REGISTRATION1/2 reuses the cached fragment.
        setState(state);
    }

    /**
     * Every constant has its own case in setState, and EXIT and RULES run actions instead of
     * showing a fragment. A new constant needs a case there, and a case in getBackState unless
     * back from it should open the exit dialog.
     */
    public static enum ViewStateEnum {
        MY_GROUP_STUDENT_DETAILS,
        MY_GROUP,
        WELCOME, CHANGE_PASSWORD, MY_COMMENTS,
        STATISTICS, ACHIEVEMENTS,
        PERSONAL_DATA, CHANGE_PASSWORD_USING_CODE,
        RESTORE_PASSWORD, LANGUAGE, LIBRARY,
        PROFILE, EDUCATION, RATING,
        SETTINGS, FAVORITES, PRIVACY_POLICY, MY_EXСEPTIONS,
        MY_EXCEPTIONS_CONTENT, SPLASH, EXIT,
        SECTIONS, EXAM, RULES, LEARN_SECTION, CATEGORY, RANDOM_TICKET,
        LOGIN,
        REGISTRATION1,
        REGISTRATION2
    }
}
