/*
 * Drives navigation inside one MainActivity by mapping each VIEW_STATE to an action. Most states
 * begin a transaction, set slide animations, put a new fragment into content_frame and commit with
 * state loss allowed. RULES and PARKING launch another app or its store page, RATE shows a dialog,
 * and EXIT finishes the activity. Only state and prevState are written when the object is
 * serialized. SECTIONS and MENU fragments are also cached in backStack, and only SECTIONS reuses
 * its cached instance. The back button first goes to the current fragment's public onBackPressed
 * through reflection, and otherwise falls back to a fixed map of parent states.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.CategoryViewFragment;
import com.norbevan.ppdukraineexam.view.ExamViewFragment;
import com.norbevan.ppdukraineexam.view.ExeptionWorkResultViewFragment;
import com.norbevan.ppdukraineexam.view.FavoritesViewFragment;
import com.norbevan.ppdukraineexam.view.LearnSectionResultViewFragment;
import com.norbevan.ppdukraineexam.view.LearnSectionViewFragment;
import com.norbevan.ppdukraineexam.view.LoginViewFragment;
import com.norbevan.ppdukraineexam.view.MenuViewFragment;
import com.norbevan.ppdukraineexam.view.MyExeptionsContentViewFrarment;
import com.norbevan.ppdukraineexam.view.MyExeptionsViewFragment;
import com.norbevan.ppdukraineexam.view.PrivacyPolicyViewFragment;
import com.norbevan.ppdukraineexam.view.RandomTicketViewFragment;
import com.norbevan.ppdukraineexam.view.RegistrationView1Fragment;
import com.norbevan.ppdukraineexam.view.ResultViewFragment;
import com.norbevan.ppdukraineexam.view.SectionsViewFrarment;
import com.norbevan.ppdukraineexam.view.SplashViewFragment;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Switches the single content frame between screens by state. controller, manager, backStack and
 * currentFragment are transient: after deserialization setController must be called, and
 * currentFragment stays null until the next setState.
 */
public class ViewStateController implements Serializable {

    public enum VIEW_STATE {
        SIGNS, FAVORITES, PRIVACY_POLICY, MY_EXСEPTIONS, MY_EXEPTIONS_CONTENT, EXEPTION_WORK_RESULT, SPLASH, EXIT, MENU, SECTIONS, EXAM, RULES, RATE, LEARN_SECTION, RESULT, LEARN_SECTION_RESULT, PARKING, CATEGORY, RANDOM_TICKET, LOGIN, REGISTRATION1, REGISTRATION2
    }

    public VIEW_STATE getCurrentViewState() {
        return state;
    };

    /**
     * The cache holds at most one fragment per state and is filled only by setState for SECTIONS
     * and MENU. Being transient, it is rebuilt empty by setController after deserialization.
     */
    private transient Map<VIEW_STATE, BaseFragment> backStack;

    /**
     * The starting screen is SPLASH. This is the last state recorded by setState, and it is never
     * EXIT.
     */
    private VIEW_STATE state = VIEW_STATE.SPLASH;

    /**
     * This is the state active just before the latest setState call. EXAM, LEARN_SECTION and
     * RANDOM_TICKET use it to choose their animation direction.
     */
    private VIEW_STATE prevState;

    private transient FragmentManager manager;

    private transient BaseFragment currentFragment;

    private transient MainActivity controller;

    private static final long serialVersionUID = 1L;

    /**
     * Takes the fragment manager of the given activity and starts an empty cache, so later
     * transactions go to this activity.
     */
    public void setController(MainActivity controller) {
        this.controller = controller;
        manager = controller.getSupportFragmentManager();
        backStack = new HashMap<VIEW_STATE, BaseFragment>();
    }

    /**
     * The fragment manager is captured here and used for every later transaction until
     * setController gives another activity.
     */
    public ViewStateController(MainActivity controller) {
        this.controller = controller;
        manager = controller.getSupportFragmentManager();
        backStack = new HashMap<VIEW_STATE, BaseFragment>();
    }

    public void setState(VIEW_STATE state) {
        setState(state, null);
    }

    public void setState(VIEW_STATE state, Bundle args) {
        // valueOf(toString()) gives back the same enum constant, so this records the outgoing
        // state even when the switch below does nothing for the new one.
        prevState = VIEW_STATE.valueOf(this.state.toString());
        Fragment fragmentToShow = null;
        FragmentTransaction fragmentTransaction = null;
        // The switch has no default, so a state without a case here changes no screen but is still
        // recorded below.
        switch (state) {
            case PRIVACY_POLICY: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new PrivacyPolicyViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                // commitAllowingStateLoss lets the switch happen even after the activity has saved
                // its state, instead of throwing. The change may then be lost if the activity is
                // restored.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case FAVORITES: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new FavoritesViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case MY_EXСEPTIONS: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new MyExeptionsViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case EXEPTION_WORK_RESULT: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new ExeptionWorkResultViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            // This screen, like LOGIN, REGISTRATION1, MENU and SPLASH, ignores any args passed in.
            case MY_EXEPTIONS_CONTENT: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new MyExeptionsContentViewFrarment();
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case LEARN_SECTION_RESULT: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new LearnSectionResultViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case LOGIN: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new LoginViewFragment();
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case REGISTRATION1: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new RegistrationView1Fragment();
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case CATEGORY: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new CategoryViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case RESULT: {
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = new ResultViewFragment();
                if (args != null) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case RULES: {
                // No fragment is replaced, so currentFragment keeps the previous screen while
                // state still becomes RULES. The same holds for PARKING and RATE.
                controller.runAppOrOpenPlayMarket("com.monolit.pddua");
                break;
            }
            case PARKING: {
                controller.runAppOrOpenPlayMarket("com.norbevan.parking");
                break;
            }
            case MENU: {
                fragmentTransaction = manager.beginTransaction();
                // The menu slides in from the left, the reverse of the forward screens, so going
                // back to it looks like moving backwards.
                fragmentTransaction.setCustomAnimations(R.anim.left_to_center,
                        R.anim.center_to_right);
                currentFragment = new MenuViewFragment();
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case SECTIONS: {
                Fragment fragment = null;
                // Returning to SECTIONS reuses the fragment cached on an earlier visit, if there
                // is one, rather than building a new one.
                if (backStack.containsKey(VIEW_STATE.SECTIONS)) {
                    fragment = backStack.get(VIEW_STATE.SECTIONS);
                }
                fragmentToShow = fragment != null ? fragment : new SectionsViewFrarment();
                fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
                        R.anim.center_to_left);
                currentFragment = (BaseFragment) fragmentToShow;
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case EXAM: {
                fragmentTransaction = manager.beginTransaction();
                // Coming from RESULT, the screen slides in sideways. From anywhere else it slides
                // vertically.
                if (prevState == VIEW_STATE.RESULT) {
                    fragmentTransaction.setCustomAnimations(
                            R.anim.left_to_center, R.anim.center_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.up_to_center,
                            R.anim.center_to_down);
                }
                currentFragment = new ExamViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case LEARN_SECTION: {
                fragmentTransaction = manager.beginTransaction();
                if (prevState == VIEW_STATE.RESULT) {
                    fragmentTransaction.setCustomAnimations(
                            R.anim.left_to_center, R.anim.center_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.up_to_center,
                            R.anim.center_to_down);
                }
                currentFragment = new LearnSectionViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case RANDOM_TICKET: {
                fragmentTransaction = manager.beginTransaction();
                if (prevState == VIEW_STATE.RESULT) {
                    fragmentTransaction.setCustomAnimations(
                            R.anim.left_to_center, R.anim.center_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.up_to_center,
                            R.anim.center_to_down);
                }
                currentFragment = new RandomTicketViewFragment();
                if (null != args) {
                    currentFragment.setArguments(args);
                }
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case RATE: {
                controller.showRateDialog();
                break;
            }
            case EXIT: {
                // The activity is closed here, and the check below keeps EXIT out of state.
                controller.finish();
                break;
            }
            case SPLASH: {
                // The splash screen is shown without any custom animation.
                fragmentTransaction = manager.beginTransaction();
                currentFragment = new SplashViewFragment();
                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
        }
        // EXIT is never stored, so state still names the last real screen after the activity is
        // finished.
        if (state != VIEW_STATE.EXIT) {
            this.state = VIEW_STATE.valueOf(state.toString());
        }

        // The check runs after state is updated, so the fragment is cached under the state just
        // shown. A later SECTIONS call picks its entry up.
        if (state == VIEW_STATE.SECTIONS || state == VIEW_STATE.MENU) {
            if (this.currentFragment != null) {
                backStack.put(this.state, currentFragment);
            }
        }
    }

    public void onBackPressed() {
        try {
            // getMethod finds only public methods, including inherited ones. If currentFragment is
            // null, if the method is missing, or if the method itself throws (wrapped by invoke),
            // the catch falls back to the fixed back map.
            Method method = currentFragment.getClass().getMethod("onBackPressed");
            method.invoke(currentFragment);
        } catch (Exception e) {
            doBackState();
        }
    }

    private void doBackState() {
        // A null result (from SPLASH) means back is ignored and nothing changes.
        VIEW_STATE nextState = getBackState(state);
        if (nextState != null) {
            setState(nextState);
            if (nextState == VIEW_STATE.MENU) {
                // The rate dialog is offered only after a back press lands on MENU, and only after
                // the menu transaction has been committed.
                controller.tryShowRateDialog();
            }
        }
    }

    /**
     * Maps each state to its parent. For example, REGISTRATION2 goes back to REGISTRATION1, then
     * LOGIN, then MENU, and LEARN_SECTION goes back to SECTIONS. MENU and any state not listed map
     * to EXIT, so back from them closes the activity.
     */
    private VIEW_STATE getBackState(VIEW_STATE state) {
        VIEW_STATE nextState = null;

        switch (state) {
            case RESULT:
            case EXAM:
            case RANDOM_TICKET:
            case PRIVACY_POLICY:
            case CATEGORY:
            case SECTIONS:
            case MY_EXEPTIONS_CONTENT:
            case LOGIN:
                nextState = VIEW_STATE.MENU;
                break;
            case LEARN_SECTION:
            case LEARN_SECTION_RESULT:
                nextState = VIEW_STATE.SECTIONS;
                break;
            case EXEPTION_WORK_RESULT:
                nextState = VIEW_STATE.MY_EXEPTIONS_CONTENT;
                break;
            case SPLASH:
                nextState = null;
                break;
            case REGISTRATION1:
                nextState = VIEW_STATE.LOGIN;
                break;
            case REGISTRATION2:
                nextState = VIEW_STATE.REGISTRATION1;
                break;
            default:
                nextState = VIEW_STATE.EXIT;
        }

        return nextState;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Returns true once the activity is started, and false when no app can handle the intent.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            controller.startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

}
