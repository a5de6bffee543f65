/*
 * Renders one comment row: author name, time, moderated label, rich content, like and dislike
 * counts, like result, avatar, user-type badge and a horizontal strip of attached images. setup
 * inflates the layout and caches its child views. Then, only when a CommentObject was passed in,
 * it decides whether the comment belongs to the current user and fills and wires the views. A like
 * or dislike tap sends the new rate status through WebManager; on an error-free reply, the
 * CommentObject takes the server's counts and updateComponents redraws the row. Reply and edit
 * taps are forwarded to listeners set by the owner.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.CommentsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.OnEventListener;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.UserTypeEnum;
import com.norbevan.ppdukraineexam.view.base.FullscreenImageDialog;
import com.norbevan.ppdukraineexam.view.comments.editor.CommentTextView;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.RateCommentResponseWebData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentItemView extends FrameLayout {

    /**
     * This is null when the view is built from XML attributes; setup then stops after the view
     * lookups.
     */
    private CommentObject commentObject;

    private TextView nameTextView;
    private TextView timeTextView;
    private TextView moderatorLabel;
    private CommentTextView contentTextView;
    private TextView likeCountTextView;
    private TextView dislikeCountTextView;
    private TextView likeResultTextView;
    private TextView userTypeTextView;
    private CircleImageView avatarCircleImageView;
    private TextView replyToCommentTextView;
    private View imagesScrollView;
    private LinearLayout imagesContainer;
    private View editCommentTextView;
    private ImageView likeButton;
    private ImageView dislikeButton;

    /**
     * The constructing Context cast to MainActivity. It is used for toasts, colours, the loader
     * and dialogs.
     */
    private MainActivity controller;
    private OnEventListener replyListener;
    private OnEventListener editListener;

    /**
     * Set once in setup. When true, the reply action is hidden, the edit action is shown, and
     * rating is refused with a toast.
     */
    private boolean isMyComment;

    /**
     * The comment is stored before setup runs, because setup reads it to fill the views.
     */
    public CommentItemView(Context context, CommentObject commentObject) {
        super(context);
        this.commentObject = commentObject;
        setup(context);
    }

    /**
     * The layout-inflation constructors leave commentObject null, so the row keeps the bare layout
     * and gets no click listeners.
     */
    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        // A context that is not a MainActivity makes this cast throw ClassCastException during
        // construction.
        controller = (MainActivity) context;

        inflate(context, R.layout.comment_item_view, this);
        // The view lookups must follow the inflate, since the ids are searched among the inflated
        // children.
        getComponentsFromLayout();
        // A row inflated from a layout has no comment to show.
        if (commentObject == null) {
            return;
        }

        // Compares the comment author's id with the id of the user from DataControllerHelper.
        isMyComment = commentObject.getUserId() == DataControllerHelper.getUser().getId();
        updateComponents();
        addListeners();
    }

    private void addListeners() {
        // Reply and edit taps call their listener with null as the event argument, and do nothing
        // when no listener is set.
        replyToCommentTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyListener != null) {
                    replyListener.onEvent(null);
                }
            }
        });

        editCommentTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editListener != null) {
                    editListener.onEvent(null);
                }
            }
        });

        // The like button toggles: tapping it on a liked comment sends NEUTRAL, and from NEUTRAL
        // or DISLIKE it sends LIKE. An unauthorized user gets the login message instead, and the
        // author gets a toast; neither case sends a request.
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataControllerHelper.getUser().isAuthorized()) {
                    if (isMyComment) {
                        Toast.makeText(controller, R.string.сant_rate_your_comment, Toast.LENGTH_SHORT).show();
                    } else {
                        RateStatusEnum newStatus = commentObject.getRateStatus() == RateStatusEnum.LIKE ? RateStatusEnum.NEUTRAL : RateStatusEnum.LIKE;
                        sendNewRateStatusToServer(newStatus);
                    }
                } else {
                    new MessageController().showNeedLoginMessage(controller);
                }
            }
        });

        // The dislike button mirrors like: DISLIKE goes to NEUTRAL, and any other status goes to
        // DISLIKE.
        dislikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataControllerHelper.getUser().isAuthorized()) {
                    if (isMyComment) {
                        Toast.makeText(controller, R.string.сant_rate_your_comment, Toast.LENGTH_SHORT).show();
                    } else {
                        RateStatusEnum newStatus = commentObject.getRateStatus() == RateStatusEnum.DISLIKE ? RateStatusEnum.NEUTRAL : RateStatusEnum.DISLIKE;
                        sendNewRateStatusToServer(newStatus);
                    }
                } else {
                    new MessageController().showNeedLoginMessage(controller);
                }
            }
        });
    }

    /**
     * The loader is shown before the request and hidden in both callbacks. The new status is
     * stored locally only after a reply without an error, so a failed request leaves the buttons
     * and counts as they were.
     */
    private void sendNewRateStatusToServer(final RateStatusEnum newRateStatus){
        controller.setLoaderVisibility(true);

        User user = DataControllerHelper.getUser();

        WebManager.getInstance().rateComment(user.getId(), user.getDeviceId(), newRateStatus, commentObject.getId()).enqueue(new Callback<RateCommentResponseWebData>() {
            @Override
            public void onResponse(@NonNull Call<RateCommentResponseWebData> call, @NonNull Response<RateCommentResponseWebData> response) {
                controller.setLoaderVisibility(false);

                RateCommentResponseWebData responseWebData = response.body();

                // Retrofit gives a null body for a non-successful HTTP response, so that case also
                // ends here with the connection toast.
                if(responseWebData == null) {
                    Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                } else {
                    if(responseWebData.getError() == null) {
                        commentObject.setRateStatus(newRateStatus);
                        // The counts are taken from the server reply rather than adjusted locally,
                        // and then the whole row is redrawn from commentObject.
                        commentObject.setLikesCount(responseWebData.getLikes());
                        commentObject.setDislikesCount(responseWebData.getDislikes());

                        updateComponents();
                    } else {
                        Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<RateCommentResponseWebData> call, @NonNull Throwable t) {
                controller.setLoaderVisibility(false);
                Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    private void getComponentsFromLayout() {
        nameTextView = findViewById(R.id.nameTextView);
        timeTextView = findViewById(R.id.timeTextView);
        moderatorLabel = findViewById(R.id.moderatorLabel);
        contentTextView = findViewById(R.id.contentTextView);
        likeCountTextView = findViewById(R.id.likeCountTextView);
        dislikeCountTextView = findViewById(R.id.dislikeCountTextView);
        likeResultTextView = findViewById(R.id.likeResultTextView);
        userTypeTextView = findViewById(R.id.userTypeTextView);
        avatarCircleImageView = findViewById(R.id.avatarCircleImageView);
        replyToCommentTextView = findViewById(R.id.replyToCommentTextView);
        imagesScrollView = findViewById(R.id.imagesScrollView);
        imagesContainer = findViewById(R.id.imagesContainer);
        editCommentTextView = findViewById(R.id.editCommentTextView);
        likeButton = findViewById(R.id.likeButton);
        dislikeButton = findViewById(R.id.dislikeButton);
    }

    /**
     * Reads everything from commentObject, so it can run again after a rating to refresh the row.
     * It also rebuilds the image strip each time.
     */
    private void updateComponents(){
        nameTextView.setText(commentObject.getName());

        CommentsController commentsController = new CommentsController();

        contentTextView.setText(commentsController.createRichText(commentObject, controller));

        // Appending an empty string turns the int into text; setText with a bare int would be read
        // as a string resource id.
        likeCountTextView.setText(commentObject.getLikesCount() + "");
        dislikeCountTextView.setText(commentObject.getDislikesCount() + "");

        int likesResult = commentObject.getLikeResult();

        // The colour for the like result comes from CommentsController, based on that value.
        likeResultTextView.setTextColor(commentsController.getColorForLikeResult(likesResult, controller));
        likeResultTextView.setText(likesResult + "");

        moderatorLabel.setVisibility(commentObject.isModerated() ? VISIBLE : GONE);
        timeTextView.setText(commentsController.getTimeAgoString(commentObject));

        Picasso.get().load(commentObject.getAvatarUrl()).into(avatarCircleImageView);

        // DEFAULT hides the badge. TEACHER gets the teacher colour and text. Any other type is
        // shown with the moderator text in the positive-like colour.
        if(commentObject.getUserType() == UserTypeEnum.DEFAULT) {
            userTypeTextView.setVisibility(GONE);
        } else {
            userTypeTextView.setVisibility(VISIBLE);
            if(commentObject.getUserType() == UserTypeEnum.TEACHER) {
                userTypeTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_teacher_color));
                userTypeTextView.setText(getResources().getString(R.string.teacher));
            } else {
                userTypeTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_like_positive_count));
                userTypeTextView.setText(getResources().getString(R.string.moderator));
            }
        }

        List<String> imagesUrls = commentObject.getImages();
        if(imagesUrls != null && imagesUrls.size() > 0) {
            // Clearing the container first keeps a redraw from adding the same images twice.
            imagesContainer.removeAllViews();

            int i = 0;
            for(String url : imagesUrls) {
                ImageView imageView = new ImageView(controller);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The first image gets no left margin and each later one gets 13dp, so three
                // images get 0, 13 and 13dp.
                layoutParams.setMargins(i == 0 ? 0 : Tools.fromDPToPX(13), 0, 0, 0);

                imageView.setLayoutParams(layoutParams);
                imageView.setAdjustViewBounds(true);

                Picasso.get().load(url).into(imageView);

                imagesContainer.addView(imageView);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each thumbnail opens its own ImageView in a FullscreenImageDialog.
                        new FullscreenImageDialog(controller).show(imageView);
                    }
                });

                i++;
            }

            imagesScrollView.setVisibility(VISIBLE);
        } else {
            imagesScrollView.setVisibility(GONE);
        }

        // Reply is offered only on other users' comments, and edit only on the user's own.
        replyToCommentTextView.setVisibility(isMyComment ? GONE : VISIBLE);
        editCommentTextView.setVisibility(isMyComment ? VISIBLE : GONE);

        RateStatusEnum rateStatus = commentObject.getRateStatus();
        // Alpha 255 is fully opaque and 102 is 40%, so only the button that matches the current
        // status looks active; NEUTRAL dims both buttons.
        likeButton.setImageAlpha(rateStatus == RateStatusEnum.LIKE ? 255 : 102);
        dislikeButton.setImageAlpha(rateStatus == RateStatusEnum.DISLIKE ? 255 : 102);
    }

    public void setReplyListener(OnEventListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setEditListener(OnEventListener editListener) {
        this.editListener = editListener;
    }
}
