/*
 * Builds one comment row. setup inflates the layout and looks up its child views, then copies a
 * comment's fields into them only when a CommentObject was passed to the constructor. The name,
 * HTML-converted text, like and dislike counts, net like result coloured by its sign, moderation
 * label, update time, avatar and user-type badge all come from that single CommentObject. The
 * Context must be a MainActivity, because setup casts it, and the two layout constructors only
 * inflate and look up views.
 */
package com.norbevan.ppdukraineexam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.UserTypeEnum;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentItemView extends FrameLayout {

    /**
     * Hosting activity, obtained by casting the Context in setup; any other Context type makes
     * construction throw ClassCastException.
     */
    private MainActivity controller;

    private TextView nameTextView, moderatorLabel, timeTextView, contentTextView, likeCountTextView,
            dislikeCountTextView, likeResultTextView, userTypeTextView;
    private CircleImageView avatarCircleImageView;

    private CommentObject commentObject;

    public CommentItemView(@NonNull Context context, CommentObject commentObject) {
        super(context);
        // Must be assigned before setup runs, since setup checks it to decide whether to bind any
        // data.
        this.commentObject = commentObject;
        setup(context);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        controller = (MainActivity) context;
        inflate(context, R.layout.comment_item_view, this);

        // Views are looked up before binding because updateComponents writes into every one of
        // them.
        getComponentsFromLayout();
        // A row inflated from a layout has no comment to show.
        if (commentObject == null) {
            return;
        }
        updateComponents();
        addListeners();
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
    }

    private void updateComponents() {
        nameTextView.setText(commentObject.getName());
        // The comment text goes through Tools.fromHtml before display, while the name is set as
        // plain text.
        contentTextView.setText(Tools.fromHtml(commentObject.getText()));
        likeCountTextView.setText("" + commentObject.getLikesCount());
        dislikeCountTextView.setText("" + commentObject.getDislikesCount());
        int likeResult = commentObject.getLikeResult();
        // The colour is chosen from the same likeResult value that is displayed, so the number and
        // its colour always agree.
        likeResultTextView.setTextColor(getColorForLikeResult(likeResult));
        likeResultTextView.setText("" + likeResult);
        moderatorLabel.setVisibility(commentObject.isModerated() ? View.VISIBLE : View.GONE);
        timeTextView.setText(commentObject.getUpdateAt());
        // Picasso fetches the avatar URL asynchronously and fills the image view when the image
        // arrives.
        Picasso.get().load(commentObject.getAvatarUrl()).into(avatarCircleImageView);

        // There are three cases: DEFAULT hides the badge, TEACHER shows the teacher string in the
        // teacher colour, and every other type shows the moderator string in the positive-like
        // colour.
        if (commentObject.getUserType() == UserTypeEnum.DEFAULT) {
            userTypeTextView.setVisibility(View.GONE);
        } else {
            userTypeTextView.setVisibility(View.VISIBLE);

            if (commentObject.getUserType() == UserTypeEnum.TEACHER) {
                userTypeTextView.setTextColor(getResources().getColor(R.color.site_teacher_color));
                userTypeTextView.setText(getResources().getString(R.string.teacher));
            } else {
                userTypeTextView.setTextColor(getResources().getColor(R.color.site_like_positive_count));
                userTypeTextView.setText(getResources().getString(R.string.moderator));
            }
        }
    }

    /**
     * Maps the sign of the net likes to a colour: for example 3 gives the positive colour, -2 the
     * negative one and 0 the zero colour.
     */
    private int getColorForLikeResult(int likeResult) {
        if (likeResult > 0)
            return getContext().getResources().getColor(R.color.site_like_positive_count);
        else if (likeResult < 0)
            return getContext().getResources().getColor(R.color.site_like_negative_count);
        else
            return getContext().getResources().getColor(R.color.site_like_zero_count);
    }

    private void addListeners() {

    }
}
