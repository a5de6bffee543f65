/*
 * Loads and shows the signed-in user's group: its name and rating, the teacher's profile and the
 * student list. The inflated view is kept in the fragment, so a repeated onCreateView sets
 * isLoaded, and onActivityCreated then skips lookup and loading, leaving the earlier content in
 * place. Loading is an asynchronous WebManager call. The loading view shows progress, and on
 * failure it offers a retry that reruns loadData. The exit button appears only after a successful
 * load. It confirms through a dialog, then sends a leave request that, on success, sets the user's
 * group id to 0, saves the user, and goes back if this screen is still current.
 */
package com.norbevan.ppdukraineexam.view.mygroup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.LoadingView;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;
import com.norbevan.ppdukraineexam.web.model.mygroup.GetMyGroupResponseWebData;
import com.norbevan.ppdukraineexam.web.model.mygroup.MyGroupWebData;
import com.norbevan.ppdukraineexam.web.model.mygroup.TeacherWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyGroupViewFragment extends BaseFragment {

    /**
     * Set only when onCreateView finds an already inflated view, meaning the fields and data from
     * the first pass are still valid.
     */
    private boolean isLoaded = false;

    private LoadingView loadingView;

    private TextView nameTextView;
    private TextView groupRatingTextView;

    private TextView teacherNameTextView;
    private TextView drivingSchoolNameTextView;
    private TextView cityTextView;
    private TextView teacherRatingTextView;

    private TextView teacherGroupCountTextView;
    private TextView teacherStudentCountTextView;

    private RecyclerView studentsRecyclerView;
    private ImageView teacherAvatarImageView;
    private View exitFromGroupTextView;

    /**
     * Assigned only on a successful response. updateViewComponents dereferences it and runs only
     * after that assignment.
     */
    private MyGroupWebData data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inherited view while this fragment instance lives, instead of inflating
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.my_group_view, null);
        } else {
            isLoaded = true;
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLoaded) {
            return;
        }

        getComponentsFromLayout();

        loadData();
    }

    private void loadData() {
        loadingView.showLoading();
        User user = DataControllerHelper.getUser();

        // The user's id and device id from DataControllerHelper identify the request.
        Call<GetMyGroupResponseWebData> call = WebManager.getInstance().getMyGroup(user.getId(), user.getDeviceId());
        call.enqueue(new Callback<GetMyGroupResponseWebData>() {
            @Override
            public void onResponse(Call<GetMyGroupResponseWebData> call, Response<GetMyGroupResponseWebData> response) {
                GetMyGroupResponseWebData body = response.body();
                // Retrofit returns a null body for non-2xx responses or an empty body, and both
                // cases take the retry path.
                if (body == null) {
                    loadingFailed();
                } else {
                    String error = body.getError();
                    // When checkSessionValid returns false, neither loadingCompleted nor
                    // loadingFailed runs here.
                    boolean isValid = new SessionController().checkSessionValid(error);
                    if (isValid) {
                        if (error == null) {
                            data = body.getResult();
                            // Sorts in place before the adapter receives the list, so the row
                            // order is whatever sortStudents produces.
                            data.sortStudents();

                            loadingCompleted();
                        } else {
                            loadingFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyGroupResponseWebData> call, Throwable t) {
                loadingFailed();
            }
        });
    }

    private void loadingFailed() {
        // The retry action reruns the whole request, which shows the loading state again first.
        loadingView.loadingFailed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void loadingCompleted() {
        // Views and listeners are set up before the loading overlay is dismissed, so the content
        // appears already filled.
        updateViewComponents();
        addListeners();

        loadingView.loadingCompleted();
    }

    private void getComponentsFromLayout() {
        exitFromGroupTextView = view.findViewById(R.id.exitFromGroupTextView);
        nameTextView = view.findViewById(R.id.nameTextView);
        groupRatingTextView = view.findViewById(R.id.groupRatingTextView);
        teacherNameTextView = view.findViewById(R.id.teacherNameTextView);
        drivingSchoolNameTextView = view.findViewById(R.id.drivingSchoolNameTextView);
        cityTextView = view.findViewById(R.id.cityTextView);
        teacherRatingTextView = view.findViewById(R.id.teacherRatingTextView);

        teacherGroupCountTextView = view.findViewById(R.id.teacherGroupCountTextView);
        teacherStudentCountTextView = view.findViewById(R.id.teacherStudentCountTextView);
        studentsRecyclerView = view.findViewById(R.id.studentsRecyclerView);
        teacherAvatarImageView = view.findViewById(R.id.teacherAvatarImageView);
        loadingView = view.findViewById(R.id.loadingView);
    }

    private void updateViewComponents() {
        nameTextView.setText(data.getName());
        // Formatted with two decimals in the default locale, for example 3.456 becomes "3.46".
        groupRatingTextView.setText(String.format("%.02f", data.getRating()));

        TeacherWebData teacher = data.getTeacher();
        teacherNameTextView.setText(teacher.getName());
        drivingSchoolNameTextView.setText(teacher.getDrivingSchoolName());
        cityTextView.setText(teacher.getCity());
        teacherRatingTextView.setText(teacher.getRating());
        teacherGroupCountTextView.setText(teacher.getGroupCount());
        teacherStudentCountTextView.setText(teacher.getStudentCount());

        String url = teacher.getAvatar();
        if (url != null && url.length() > 0) {
            Picasso.get()
                    .load(url)
                    .into(teacherAvatarImageView);
        }

        //show student list
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(controller);
        studentsRecyclerView.setLayoutManager(layoutManager);

        // The adapter reads data.getStudents() directly, and the controller is passed as the
        // MainActivity it needs.
        MyGroupListAdapter studentsListAdapter = new MyGroupListAdapter(data.getStudents(), controller);
        studentsRecyclerView.setAdapter(studentsListAdapter);

        // Making the button visible here means leaving a group is only offered once group data has
        // loaded.
        exitFromGroupTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void addListeners() {
        exitFromGroupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageController messageController = new MessageController();
                // The dialog's result arguments are not read. Reaching onFinish is enough to start
                // leaveGroup.
                messageController.showLogoutDialog(controller, new OnFinishListener() {
                    @Override
                    public void onFinish(Object result, String userErrorString) {
                        leaveGroup();
                    }
                });
            }
        });
    }

    private void leaveGroup() {
        // A global loader is shown, and both callbacks hide it before handling the outcome.
        controller.setLoaderVisibility(true);

        User user = DataControllerHelper.getUser();
        Call<BaseResponseWebData> call = WebManager.getInstance().leaveGroup(user.getId(), user.getDeviceId());
        call.enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                controller.setLoaderVisibility(false);

                BaseResponseWebData body = response.body();
                if (body == null) {
                    leaveGroupFailed();
                } else {
                    if (body.getError() == null) {
                        // The change is saved through DataControllerHelper, so later reads of the
                        // user see group id 0.
                        user.setGroupId(0);
                        DataControllerHelper.saveUser(user);

                        // Goes back only if the activity is still in the MY_GROUP state. If the
                        // user moved to another screen during the request, that screen stays.
                        if (controller.getCurrentViewState() == ViewStateController.ViewStateEnum.MY_GROUP) {
                            controller.onBackPressed();
                        }
                    } else {
                        leaveGroupFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);

                leaveGroupFailed();
            }
        });
    }

    private void leaveGroupFailed() {
        // Every leave failure, including an error returned by the server, shows this same
        // connection message.
        Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
    }

}
