/*
 * A RecyclerView adapter over an array of code strings; each row shows a code and its preview
 * image. Subclasses decide only how a code becomes a drawable name. Binding looks that name up at
 * run time and loads the image with Picasso. Tapping a row reports its code string through the
 * OnPropertyChangeListener given to the constructor.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;

public abstract class ChooseResourceToCommentListAdapter extends RecyclerView.Adapter<ChooseResourceToCommentListAdapter.ThisViewHolder> {

    private String[] data;
    private Context context;
    /**
     * This is the listener value at construction time; it is never replaced afterwards.
     */
    private OnPropertyChangeListener listener;

    public ChooseResourceToCommentListAdapter(String[] data, Context context, OnPropertyChangeListener listener){
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ThisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup mainView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_razmetka_or_sign_row_view, parent, false);

        return new ThisViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(final ThisViewHolder thisViewHolder, int position) {
        final String code = data[position];
        thisViewHolder.codeTextView.setText(code);

        String resName = getImageResName(code);
        // getIdentifier finds a drawable by name in this app's package and returns 0 when no
        // drawable has that name, so each code in the array needs a matching preview drawable.
        int imageRes = context.getResources().getIdentifier(resName,"drawable", context.getPackageName());
        Picasso.get().load(imageRes).into(thisViewHolder.image);

        // The click listener is reset on every bind, so a recycled row reports the code of its
        // current position.
        thisViewHolder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if(listener != null) {
                    listener.onChanged(code);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    protected abstract String getImageResName(String code);

    /**
     * Caches the row's three child views, so binding does not search the layout each time.
     */
    public static class ThisViewHolder extends RecyclerView.ViewHolder {
        public TextView codeTextView;
        public ImageView image;
        public LinearLayout mainContainer;

        public ThisViewHolder(ViewGroup mainView) {
            super(mainView);

            codeTextView = mainView.findViewById(R.id.codeTextView);
            image = mainView.findViewById(R.id.image);
            mainContainer = mainView.findViewById(R.id.mainContainer);
        }
    }
}
