/*
 * A dialog base that shows a four-column grid of codes to pick for a comment, with a hint line and
 * a close button. onCreateView inflates the shared layout and looks up its views.
 * onActivityCreated then builds the grid from the adapter a subclass returns, sets the subclass's
 * hint text and wires the close button. A pick is reported through the OnPropertyChangeListener
 * given to setOnSelectedListener.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;

public abstract class ChooseResourceToCommentDialogFragment extends DialogFragment {

    /**
     * Protected so that subclasses can pass it to their adapter. The adapter keeps the value it is
     * given, so this listener must be set before onActivityCreated, or picks will not reach it.
     */
    protected OnPropertyChangeListener listener;

    private RecyclerView recyclerView;
    private View closeImageView;
    private TextView hintTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.choose_razmetka_or_sign_layout, container, false);
        getComponentsFromLayout(parentView);

        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view lookups from onCreateView must already have run, because these steps use the
        // cached views.
        setupComponents();
        updateComponents();
        addListeners();
    }

    public void setOnSelectedListener(OnPropertyChangeListener listener) {
        this.listener = listener;
    }

    private void setupComponents() {
        // The grid shows four codes per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        ChooseResourceToCommentListAdapter adapter = getAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void getComponentsFromLayout(View parentView) {
        recyclerView = parentView.findViewById(R.id.recyclerView);
        closeImageView = parentView.findViewById(R.id.closeImageView);
        hintTextView = parentView.findViewById(R.id.hintTextView);
    }

    private void updateComponents() {
        hintTextView.setText(getHintText());
    }

    private void addListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Called once per onActivityCreated, when the grid is built.
     */
    protected abstract ChooseResourceToCommentListAdapter getAdapter();

    /**
     * Returns a string resource id, which is passed to TextView.setText(int).
     */
    protected abstract int getHintText();
}
