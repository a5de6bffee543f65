/*
 * Binds a list of group-student records to RecyclerView rows, one row per record in list order.
 * The constructor reads the current user and the localized "last visit" label once. Each bind
 * fills the avatar, name, pro badge, last-visit text, score and progress, and highlights the
 * signed-in student's own row. Tapping a row stores that record on the main activity under the
 * "my_group_student" key, which MyGroupStudentDetailsViewFragment reads back through
 * getCommunicationValue, and then switches the activity to the student details state.
 */
package com.norbevan.ppdukraineexam.view.mygroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.web.model.mygroup.MyGroupStudentWebData;

import java.util.List;

public class MyGroupListAdapter extends RecyclerView.Adapter<MyGroupListAdapter.StudentViewHolder> {

    /**
     * Held by reference, so getItemCount and every bind read the caller's list as it is now.
     * Changes made to it elsewhere need an adapter notify call to reach the rows.
     */
    private List<MyGroupStudentWebData> data;
    /**
     * Captured once at construction. If the login state or id changes later, the row highlight
     * does not follow until a new adapter is built.
     */
    private User user;
    private int whiteColor;
    private int greenColor;
    private int darkColor;
    /**
     * Looked up once here rather than on every bind, then joined with a space to each row's
     * last-visit value.
     */
    private String lastVisitString;

    public MyGroupListAdapter(List<MyGroupStudentWebData> data, MainActivity activity) {
        this.data = data;

        this.user = DataControllerHelper.getUser();
        this.whiteColor = ContextCompat.getColor(activity, R.color.white);
        this.greenColor = ContextCompat.getColor(activity, R.color.site_like_positive_count);
        this.darkColor = ContextCompat.getColor(activity, R.color.dark);

        this.lastVisitString = activity.getString(R.string.last_visit);
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself. The cast requires the layout root to be a ViewGroup, since the
        // holder constructor takes one.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_group_item_view, parent, false);

        StudentViewHolder vh = new StudentViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        MyGroupStudentWebData item = data.get(position);

        String url = item.getAvatar();
        // Picasso runs only for a non-empty URL. A null or empty avatar cancels a pending load of
        // the recycled row and shows the layout's default avatar.
        if (url != null && url.length() > 0) {
            Picasso.get()
                    .load(url)
                    .into(holder.avatarImageView);
        } else {
            Picasso.get().cancelRequest(holder.avatarImageView);
            holder.avatarImageView.setImageResource(R.drawable.avatar_achievement);
        }

        holder.nameTextView.setText(item.getName());

        holder.proAccountStatusImageView.setImageResource(
                item.isHasProAccount() ? R.drawable.pro_account_activated : R.drawable.pro_account_disabled);

        holder.lastVisitTextView.setText(lastVisitString + " " + item.getLastVisit());
        // Two decimals in the default locale, so 4.5 shows as "4.50", or "4,50" where a comma is
        // the decimal separator.
        holder.gradeTextView.setText(String.format("%.02f", item.getAcademicPerformanceScore()));
        // The fraction is scaled and truncated, not rounded: 0.876 becomes 87.6, then 87, then
        // "87%".
        holder.willingnessTextView.setText(
                ((int) (item.getProgress() * 100)) + "%");

        // Both conditions must hold. An unauthorized user never gets a highlighted row, even when
        // the ids happen to match.
        boolean isCurrentStudent = user.isAuthorized() && user.getId() == item.getId();
        holder.mainContainer.setBackgroundResource(
                isCurrentStudent ? R.drawable.green_rect_with_border : R.drawable.white_rect_with_border);

        //set listeners
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled row always opens the
                // record bound last. The activity comes from the static instance, not from the
                // constructor argument.
                MainActivity instance = MainActivity.getInstance();
                // The record is stored before the state changes, so it is already present when the
                // details screen asks for it.
                instance.setCommunicationValue("my_group_student", item);
                instance.setState(ViewStateController.ViewStateEnum.MY_GROUP_STUDENT_DETAILS);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse the references instead of
     * calling findViewById again.
     */
    public static class StudentViewHolder extends RecyclerView.ViewHolder {

        public View mainContainer;
        public ImageView avatarImageView;
        public TextView nameTextView;
        public ImageView proAccountStatusImageView;
        public TextView lastVisitTextView;
        public TextView gradeTextView;
        public TextView willingnessTextView;

        public StudentViewHolder(ViewGroup v) {
            super(v);

            mainContainer = v.findViewById(R.id.mainContainer);
            avatarImageView = v.findViewById(R.id.avatarImageView);
            nameTextView = v.findViewById(R.id.nameTextView);
            proAccountStatusImageView = v.findViewById(R.id.proAccountStatusImageView);
            lastVisitTextView = v.findViewById(R.id.lastVisitTextView);
            gradeTextView = v.findViewById(R.id.gradeTextView);
            willingnessTextView = v.findViewById(R.id.willingnessTextView);
        }
    }
}
