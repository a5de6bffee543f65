/*
 * Feeds a RecyclerView with a list of comments. Each row shows the question text, the comment,
 * author and time ago, the like result and any attached images. Pages are appended with addAll,
 * and each load is bracketed by addLoadingFooter and removeLoadingFooter. The footer is a blank
 * CommentObject kept last in the same list and drawn as a progress row while isLoadingAdded is
 * true. Tapping the question text or the go-to-question label stores a LinkToComment on the
 * activity and switches it to the learn-section state.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.CommentsController;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.LinkToComment;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.question.QuestionLink;
import com.norbevan.ppdukraineexam.view.base.FullscreenImageDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.List;

public class MyCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; LOADING marks the footer row.
     */
    private static final int ITEM = 1;
    private static final int LOADING = 0;
    private MainActivity controller;
    /**
     * True while the last element of data is the placeholder footer; getItemViewType relies on it.
     */
    private boolean isLoadingAdded = false;
    /**
     * Starts as an empty LinkedList; setData stores the caller's list reference itself, so later
     * adds go into that list.
     */
    private List<CommentObject> data;
    private QuestionsController questionsController;

    public MyCommentsAdapter(Context context) {
        this.controller = (MainActivity) context;
        data = new LinkedList<>();
        questionsController = new QuestionsController();
    }

    /**
     * No notify call is made, so the rows on screen change only when the adapter is next
     * refreshed.
     */
    public void setData(List<CommentObject> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for a type other than ITEM or LOADING, and getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                View viewItem = inflater.inflate(R.layout.my_comments_row_view, parent, false);
                viewHolder = new MyCommentsViewHolder(viewItem);
                break;
            case LOADING:
                View viewLoading = inflater.inflate(R.layout.progress_layout, parent, false);
                viewHolder = new LoadingViewHolder(viewLoading);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Read before the type switch, so the footer row also fetches its blank placeholder.
        final CommentObject item = data.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final MyCommentsViewHolder ciViewHolder = (MyCommentsViewHolder) holder;
                int likeResult = item.getLikeResult();
                CommentsController commentsController = new CommentsController();
                // CommentsController picks the colour from the like result value.
                ciViewHolder.likeResultTextView.setTextColor(commentsController.getColorForLikeResult(likeResult, controller));
                ciViewHolder.likeResultTextView.setText(likeResult + "");
                ciViewHolder.contentTextView.setText(commentsController.createRichText(item, controller));
                // Author name and relative time, joined by a bullet.
                ciViewHolder.nameAndTimeTextView.setText(item.getName() + " \u2022 " + commentsController.getTimeAgoString(item));
                QuestionLink qLink = item.getQuestionLink();
                // The question is looked up locally by the link's id; if none is found the header
                // is blank, and goToQuestion does nothing.
                QuestionData qData = questionsController.getQuestion(qLink.getId());
                if(qData != null) {
                    ciViewHolder.topTextView.setText(qData.getContent());
                } else {
                    ciViewHolder.topTextView.setText("");
                }
                Picasso.get().load(item.getAvatarUrl()).into(ciViewHolder.avatarCircleImageView);
                ciViewHolder.topTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToQuestion(item);
                    }
                });
                ciViewHolder.goToQuestionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToQuestion(item);
                    }
                });
                // The strip is rebuilt only when there are images, and cleared first because a
                // recycled holder still holds the previous row's image views.
                List<String> images = item.getImages();
                if(images != null && images.size() > 0) {
                    ciViewHolder.imagesContainer.removeAllViews();
                    int i = 0;
                    for(String imageLink : images) {
                        // Each image path is appended to a base address from the ppd.images.url
                        // system property, falling back to a built-in default.
                        String url = System.getProperty("ppd.images.url", "https://images-host.example/") + imageLink;
                        final ImageView imageView = new ImageView(controller);
                        FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // 13dp gap before every image except the first.
                        lP.setMargins(i == 0 ? 0 : Tools.fromDPToPX(13), 0, 0, 0);
                        imageView.setLayoutParams(lP);
                        // Width follows the image's aspect ratio at the strip's height.
                        imageView.setAdjustViewBounds(true);
                        Picasso.get().load(url).into(imageView);
                        ciViewHolder.imagesContainer.addView(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog receives the ImageView itself rather than the
                                // address.
                                new FullscreenImageDialog(controller).show(imageView);
                            }
                        });
                        i++;
                    }
                    ciViewHolder.imagesScrollView.setVisibility(View.VISIBLE);
                } else {
                    ciViewHolder.imagesScrollView.setVisibility(View.GONE);
                }
                break;
            case LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.loadMoreProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the navigation target from the question's section, the question and the comment. It
     * is stored on the activity under the key linkToComment before the state changes, so it is in
     * place when the new state is entered.
     */
    private void goToQuestion(CommentObject item) {
        QuestionData questionData = questionsController.getQuestion(item.getQuestionLink().getId());
        if(questionData == null) {
            return;
        }
        SectionsController sectionsController = new SectionsController();
        Section section = sectionsController.getSection(questionData);
        LinkToComment linkToComment = new LinkToComment(section, questionData, item);
        controller.setCommunicationValue("linkToComment", linkToComment);
        controller.setState(ViewStateController.ViewStateEnum.LEARN_SECTION);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the flag is set. With 10
        // elements and the footer added, position 9 is LOADING and positions 0 to 8 are ITEM.
        return (position == data.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * The placeholder is a blank CommentObject, appended and announced through add.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new CommentObject());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes whatever element is last, which the flag assumes is the footer.
        int position = data.size() - 1;
        CommentObject footer = getItem(position);

        if (footer != null) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void add(CommentObject commentObject) {
        data.add(commentObject);
        // Each call notifies one insert, at the new last index.
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Each element goes through add, so each gets its own insert notification.
     */
    public void addAll(List<CommentObject> dataList) {
        for (CommentObject commentObject : dataList) {
            add(commentObject);
        }
    }

    public CommentObject getItem(int position) {
        return data.get(position);
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    public class MyCommentsViewHolder extends RecyclerView.ViewHolder {
        private final TextView topTextView;
        private final TextView goToQuestionTextView;
        private final TextView contentTextView;
        private final TextView nameAndTimeTextView;
        private final TextView likeResultTextView;
        private final CircleImageView avatarCircleImageView;
        private final HorizontalScrollView imagesScrollView;
        private final LinearLayout imagesContainer;
        public MyCommentsViewHolder(@NonNull View itemView) {
            super(itemView);

            topTextView = itemView.findViewById(R.id.topTextView);
            nameAndTimeTextView = itemView.findViewById(R.id.nameAndTimeTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            goToQuestionTextView = itemView.findViewById(R.id.goToQuestionTextView);
            likeResultTextView = itemView.findViewById(R.id.likeResultTextView);
            avatarCircleImageView = itemView.findViewById(R.id.avatarCircleImageView);
            imagesScrollView = itemView.findViewById(R.id.imagesScrollView);
            imagesContainer = itemView.findViewById(R.id.imagesContainer);
        }
    }

    /**
     * Footer holder; onBindViewHolder makes its progress bar visible.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadMoreProgressBar;
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);

            loadMoreProgressBar = itemView.findViewById(R.id.loadMoreProgressBar);
        }
    }
}
