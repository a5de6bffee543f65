/*
 * Lets the user pick question categories on a grid of category labels and saves the choice. On
 * start the stored categories are copied into tempCategories, sorted, and mapped through toReal()
 * into realTempCategories. From those, the set of categories that may still be toggled is computed
 * against every combination from CategoriesController. Each tap toggles one category in
 * tempCategories, rebuilds both sets and then redraws the grid, the summary text and the OK
 * button, so the sets must be rebuilt before any redraw. OK persists tempCategories and goes back;
 * Cancel goes back without saving.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.CategoriesController;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.model.CategoryEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryViewFragment extends BaseFragment {

    private GridLayout viewsContainer;
    private TextView categoryTextView;
    private List<TextView> views;
    private Button cancelButton;
    private Button okButton;
    /**
     * Categories the user currently has selected, kept sorted by sort index; they are only
     * persisted when OK is pressed.
     */
    private List<CategoryEnum> tempCategories;
    /**
     * The selected categories mapped through toReal(); rebuilt from scratch on every update, so
     * two selections that map to the same real category collapse into one entry.
     */
    private HashSet<CategoryEnum> realTempCategories;
    /**
     * Categories whose labels are drawn as enabled and clickable even when not selected; derived
     * from realTempCategories and the category combinations.
     */
    private Set<CategoryEnum> categoriesToEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.category_view, null);
        viewsContainer = (GridLayout) view.findViewById(R.id.viewsContainer);
        categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        okButton = (Button) view.findViewById(R.id.okButton);

        views = new ArrayList<>();
        // Only visible children are collected, and each must be a TextView whose text is exactly a
        // CategoryEnum constant name, because getViewCategoryEnum resolves the label with valueOf.
        for (int i = 0; i < viewsContainer.getChildCount(); i++) {
            View v = viewsContainer.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                TextView tv = (TextView) v;
                views.add(tv);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new list is built here, so taps change only this screen's list until OK saves it.
        updateTempCategories(new ArrayList<>(DataControllerHelper.getUserQuestionsCategories()));
        addListeners();
        updateViewComponents();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void updateTempCategories(List<CategoryEnum> categories) {
        this.tempCategories = categories;
        realTempCategories = new HashSet<>();

        // Sorts in place by ascending sort index; when called from a tap, the list passed in is
        // tempCategories itself.
        Collections.sort(tempCategories, new Comparator<CategoryEnum>() {
            @Override
            public int compare(CategoryEnum categoryEnum, CategoryEnum t1) {
                return categoryEnum.getSortIndex() - t1.getSortIndex();
            }
        });

        for (CategoryEnum category : tempCategories) {
            realTempCategories.add(category.toReal());
        }
        // Must run after realTempCategories is rebuilt, since the enabled set is derived from it.
        updateCategoriesToEnabled();
    }

    private void updateCategoriesToEnabled() {
        categoriesToEnabled = new HashSet<>();
        CategoriesController categoriesController = new CategoriesController();

        // The enabled set is the union over all combinations, so a category is enabled if any one
        // combination allows it.
        for (List<CategoryEnum> combination : categoriesController.getAllCategoriesSet()) {
            Set<CategoryEnum> selectedCategoryToEnabled = getCategoryToEnabled(combination);
            categoriesToEnabled.addAll(selectedCategoryToEnabled);
        }
    }

    private Set<CategoryEnum> getCategoryToEnabled(List<CategoryEnum> categories) {
        CategoriesController categoriesController = new CategoriesController();
        HashSet<CategoryEnum> categoryToEnable = new HashSet<>();

        //combination extends the selected categories: its extra categories can be enabled
        if (categories.size() > realTempCategories.size() && isContainsAllCategories(categories)){
            for (CategoryEnum category : categories) {
                if (!realTempCategories.contains(category)) {
                    categoryToEnable.addAll(categoriesController.getSynonyms(category));
                }
            }
        }

        //add selected synonyms
        for (CategoryEnum category : realTempCategories) {
            categoryToEnable.addAll(categoriesController.getSynonyms(category));
        }

        return categoryToEnable;
    }

    /**
     * Returns true when every selected real category appears in the combination; with an empty
     * selection it returns true.
     */
    private boolean isContainsAllCategories(List<CategoryEnum> combination) {
        for (CategoryEnum category : realTempCategories) {
            if (!combination.contains(category)) {
                return false;
            }
        }
        return true;
    }

    private void updateViewComponents() {
        CategoriesController categoriesController = new CategoriesController();
        categoryTextView.setText(categoriesController.getUserCategoriesString(tempCategories));

        // Every label is first reset to the disabled look and made unclickable, then upgraded;
        // selection wins over enabled, and a label in neither set cannot be tapped.
        for (TextView view : views) {
            view.setBackgroundResource(R.drawable.category_disabled);
            view.setTextColor(getResources().getColor(R.color.dark_quater_alpha));
            view.setClickable(false);

            // Selection is checked against tempCategories, not the mapped real set, so only the
            // exact category that was tapped shows as selected.
            if (isViewSelected(view)) {
                view.setBackgroundResource(R.drawable.category_selected);
                view.setTextColor(getResources().getColor(R.color.dark));
                view.setClickable(true);
            } else if (isViewMustBeEnabled(view)) {
                view.setBackgroundResource(R.drawable.category_enabled);
                view.setTextColor(getResources().getColor(R.color.dark_alpha));
                view.setClickable(true);
            }
        }

        //show ok button
        SectionsController sectionsController = new SectionsController();
        List<String> sectionIds = sectionsController.getSectionIdListByCategories(tempCategories);
        // INVISIBLE rather than GONE keeps the button's layout space; the button hides when no
        // section list is returned for the current selection.
        okButton.setVisibility(sectionIds == null ? View.INVISIBLE : View.VISIBLE);
    }

    private boolean isViewMustBeEnabled(TextView view) {
        CategoryEnum viewValue = getViewCategoryEnum(view);
        return categoriesToEnabled.contains(viewValue);
    }

    private boolean isViewSelected(TextView view) {
        CategoryEnum viewValue = getViewCategoryEnum(view);
        return tempCategories.contains(viewValue);
    }

    private CategoryEnum getViewCategoryEnum(TextView view) {
        return CategoryEnum.valueOf(view.getText().toString());
    }

    @Override
    public void init() {
        super.init();
    }

    protected void addListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving, so the edits in tempCategories are dropped.
                controller.onBackPressed();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader shown here is hidden again in both the success and failure callbacks.
                controller.setLoaderVisibility(true);
                DataController.getInstance().updateDataSynchronized(
                        DataProviderEnum.USER_QUESTIONS_CATEGORIES,
                        CategoryViewFragment.this.tempCategories,
                        new OnCompletedListener() {
                            @Override
                            public void onSuccess(Object object) {
                                controller.setLoaderVisibility(false);
                                controller.onBackPressed();
                            }

                            @Override
                            public void onFailed(String errorString) {
                                controller.setLoaderVisibility(false);
                                SessionController sessionController = new SessionController();
                                // On failure the screen is left only if checkSessionValid returns
                                // true for the error; otherwise it stays open with the unsaved
                                // selection.
                                if (sessionController.checkSessionValid(errorString)) {
                                    CategoryViewFragment.this.controller.onBackPressed();
                                }
                            }
                        });
            }
        });

        for (final TextView view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryEnum category = getViewCategoryEnum((TextView) v);
                    // A tap toggles the category: if present it is removed, otherwise added. The
                    // list is then resorted and the enabled set recomputed before the redraw.
                    if (tempCategories.contains(category)) {
                        tempCategories.remove(category);
                    } else {
                        tempCategories.add(category);
                    }
                    updateTempCategories(tempCategories);
                    updateViewComponents();
                }
            });
        }
    }
}
