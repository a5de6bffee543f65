/*
 * A dialog for writing a new comment or editing an existing one, with bold, italic and underline
 * toggles, sign and markup pickers and attached photos. The host calls one of the init overloads
 * before showing it; onCreateView binds the views, then onActivityCreated runs setupComponents,
 * which in edit mode fills in the text and downloads the comment's existing images on a background
 * thread before the toolbar is enabled. Attached images live in attachedImages as strings: remote
 * URLs for the edited comment's images, file URIs for newly picked ones. On send,
 * convertToSendingFormat turns both kinds into local file paths for the WebManager add or update
 * call, and the shared responseCallback closes the dialog and notifies the listener when the
 * server reports no error.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.FullscreenImageDialog;
import com.norbevan.ppdukraineexam.view.comments.editor.CommentEditText;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteCommentDialogFragment extends DialogFragment {

    /**
     * Minimum pixel width and height a picked image must have; tryToUsePickedImage rejects, for
     * example, a 299x800 photo.
     */
    private static final int MIN_IMAGE_WIDTH = 300;
    private static final int MIN_IMAGE_HEIGHT = 300;
    /**
     * 2 MiB, that is 2,097,152 bytes, compared with the picked file's length on disk rather than
     * with the decoded bitmap.
     */
    private static final long MAX_IMAGE_SIZE = 1024 * 1024 * 2;
    private static final int MAX_DIMENSION = 640;
    /**
     * A non-null value puts the dialog in edit mode: setupComponents shows the warning and
     * preloads its text and images, and sendCommentToServerSide calls updateComment instead of
     * addComment. Only the second init overload sets it.
     */
    private CommentObject commentObjectToUpdate;
    /**
     * Set by both init overloads, but only the addComment request sends it.
     */
    private int questionId;
    private View loaderContainer;
    /**
     * The most recently enqueued add or update call, kept so onCancel can abort it if the user
     * backs out while it is running.
     */
    private Call<BaseResponseWebData> sendingRequest;
    private ImageView boldImageView;
    private ImageView italicImageView;
    private ImageView underlineImageView;
    private CommentEditText commentEditText;
    private View sendTextView;
    private View imagesScrollView;
    private LinearLayout imagesContainer;
    private List<String> attachedImages;
    /**
     * Maps each downloaded URL to the external-storage path it was saved to. It is only created in
     * edit mode when the comment has images, and convertToSendingFormat reads it for every "http"
     * entry.
     */
    private HashMap<String,String> urlToFilePairs;
    private View addRazmetkaImageView;
    private View addSignImageView;
    private View addImageImageView;
    private View warningContainer;
    /**
     * Only sent when adding a comment; it keeps its default of 0 when the edit overload of init is
     * used.
     */
    private int parentId;
    /**
     * Receives Boolean true after a successful add or update; may be null.
     */
    private OnPropertyChangeListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.write_comment_layout, container, false);
        // Must run before setupComponents, which is reached from onActivityCreated and uses these
        // view fields.
        getComponentsFromLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every branch of setupComponents ends by calling onSuccess, either at once or after the
        // download thread, unless an edited comment's image fails to download, which closes the
        // dialog. Toolbar and send listeners are only attached then, so nothing can be sent
        // before the edited comment's images are ready.
        setupComponents(new OnCompletedListener() {
            @Override
            public void onSuccess(Object object) {
                loaderContainer.setVisibility(View.GONE);
                updateComponents();
                addListeners();
            }
        });
    }

    /**
     * Sets up a new comment: commentObjectToUpdate stays null, so sending goes through addComment
     * with this parentId and questionId. Call before the dialog is shown.
     */
    public void init(int parentId, int questionId, OnPropertyChangeListener listener) {
        this.parentId = parentId;
        this.questionId = questionId;
        this.listener = listener;
    }

    /**
     * Sets up an edit of an existing comment; its id, not parentId, identifies what the update
     * request changes.
     */
    public void init(CommentObject commentObjectToUpdate, int questionId, OnPropertyChangeListener listener) {
        this.commentObjectToUpdate = commentObjectToUpdate;
        this.questionId = questionId;
        this.listener = listener;
    }

    /**
     * Takes one of three paths: a new comment, an edit without images, or an edit with images. The
     * first two finish synchronously; the last defers onCompletedListener until the downloads end.
     */
    private void setupComponents(final OnCompletedListener onCompletedListener) {
        attachedImages = new ArrayList<>();
        if (commentObjectToUpdate != null) {
            warningContainer.setVisibility(View.VISIBLE);
            commentEditText.setupText(commentObjectToUpdate.getText());
            if (commentObjectToUpdate.getImages() != null && commentObjectToUpdate.getImages().size() > 0) {
                loaderContainer.setVisibility(View.VISIBLE);
                urlToFilePairs = new HashMap<>();
                // Each image is fetched and written to a file on this thread, and the result is
                // handed back to the view's thread through commentEditText.post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String urlString: commentObjectToUpdate.getImages()) {
                            Bitmap bitmap = Tools.loadBitmapFromURL(urlString);
                            if (bitmap != null) {
                                // The file name is the URL's last path segment, so a URL ending in
                                // /img/a.jpg is saved as <external storage>/a.jpg. Two URLs with
                                // the same last segment write to the same path.
                                String filename = urlString.substring(urlString.lastIndexOf('/') + 1);
                                String savePathString = Environment.getExternalStorageDirectory().getPath() + "/" + filename;
                                File imageFile = new File(savePathString);
                                try {
                                    imageFile.createNewFile();
                                    FileOutputStream out = new FileOutputStream(imageFile);
                                    // Whatever the source format, the image is re-encoded as JPEG
                                    // at quality 100 before being stored.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                    // A URL is kept only if its bitmap was loaded and written out.
                                    // If one fails here, the edit is not offered (see below), as
                                    // sending it without that image would delete it.
                                    attachedImages.add(urlString);
                                    urlToFilePairs.put(urlString, savePathString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        commentEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                // For example, if a comment has 3 images and only 2 were saved, 2
                                // < 3, so the user sees the connection message and the dialog
                                // closes without enabling editing.
                                if (attachedImages.size() < commentObjectToUpdate.getImages().size()) {
                                    Toast.makeText(commentEditText.getContext(), R.string.check_internet_connection, Toast.LENGTH_LONG).show();
                                    dismissAllowingStateLoss();
                                    return;
                                }
                                commentEditText.requestFocus();
                                onCompletedListener.onSuccess(null);
                            }
                        });
                    }
                }).start();
            } else {
                commentEditText.requestFocus();
                onCompletedListener.onSuccess(null);
            }
        } else {
            warningContainer.setVisibility(View.GONE);
            commentEditText.requestFocus();
            onCompletedListener.onSuccess(null);
        }
    }

    private void getComponentsFromLayout(View view) {
        boldImageView = view.findViewById(R.id.boldImageView);
        italicImageView = view.findViewById(R.id.italicImageView);
        underlineImageView = view.findViewById(R.id.underlineImageView);
        sendTextView = view.findViewById(R.id.sendTextView);
        addRazmetkaImageView = view.findViewById(R.id.addRazmetkaImageView);
        addSignImageView = view.findViewById(R.id.addSignImageView);
        addImageImageView = view.findViewById(R.id.addImageImageView);
        imagesScrollView = view.findViewById(R.id.imagesScrollView);
        imagesContainer = view.findViewById(R.id.imagesContainer);
        commentEditText = view.findViewById(R.id.commentEditText);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        warningContainer = view.findViewById(R.id.warningContainer);
    }

    private void updateComponents() {
        updateToolsComponents();
        updateImagesComponents();
    }

    /**
     * Mirrors the editor's three style flags in the toolbar: an active icon on a dark rounded
     * background when a flag is on, otherwise the plain icon on a transparent background. It runs
     * after every toggle and on every selection change.
     */
    private void updateToolsComponents() {
        if (commentEditText.isBold()) {
            boldImageView.setImageResource(R.drawable.ic_bold_active);
            boldImageView.setBackgroundResource(R.drawable.dark_round_rect);
        } else {
            boldImageView.setImageResource(R.drawable.ic_bold);
            boldImageView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        }
        if (commentEditText.isItalic()) {
            italicImageView.setImageResource(R.drawable.ic_italic_active);
            italicImageView.setBackgroundResource(R.drawable.dark_round_rect);
        } else {
            italicImageView.setImageResource(R.drawable.ic_italic);
            italicImageView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        }
        if (commentEditText.isUnderline()) {
            underlineImageView.setImageResource(R.drawable.ic_underline_active);
            underlineImageView.setBackgroundResource(R.drawable.dark_round_rect);
        } else {
            underlineImageView.setImageResource(R.drawable.ic_underline);
            underlineImageView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        }
    }

    /**
     * Rebuilds the whole thumbnail strip from attachedImages on every call. Clearing the container
     * first keeps old thumbnails from piling up, and an empty list hides the strip.
     */
    private void updateImagesComponents() {
        if (attachedImages.size() > 0) {
            imagesContainer.removeAllViews();
            int index = 0;
            for (final String imageSrc : attachedImages) {
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The first thumbnail has no left margin and each later one gets 13dp, which
                // spaces them apart in the horizontal strip.
                layoutParams.setMargins(index++ == 0 ? 0 : Tools.fromDPToPX(13), 0, 0 ,0);
                frameLayout.setLayoutParams(layoutParams);
                final ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setAdjustViewBounds(true);
                Picasso.get().load(imageSrc).into(imageView);
                frameLayout.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new FullscreenImageDialog(getContext()).show(imageView);
                    }
                });

                ImageView trashImageView = new ImageView(getContext());
                trashImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                FrameLayout.LayoutParams trashLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trashImageView.setLayoutParams(trashLayoutParams);
                // This padding is 13 raw pixels, while the spacing margin above is converted from
                // dp.
                trashImageView.setPadding(13,13,13,13);
                trashLayoutParams.gravity = Gravity.LEFT;
                frameLayout.addView(trashImageView);
                trashImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the first entry equal to this source, then redraws. For an
                        // edited comment, an image removed this way is left out of the update
                        // request.
                        attachedImages.remove(imageSrc);
                        updateImagesComponents();
                    }
                });
                imagesContainer.addView(frameLayout);
            }
            imagesScrollView.setVisibility(View.VISIBLE);
        } else {
            imagesContainer.removeAllViews();
            imagesScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Connects the toolbar, send and picker buttons. Called only from the setup callback, so none
     * of them respond until setup has finished.
     */
    private void addListeners() {
        boldImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentEditText.changeBold();
                updateToolsComponents();
            }
        });
        italicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentEditText.changeItalic();
                updateToolsComponents();
            }
        });
        underlineImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentEditText.changeUnderline();
                updateToolsComponents();
            }
        });
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommentToServerSide();
            }
        });
        addImageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddImageClicked();
            }
        });
        addSignImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ChooseSignToCommentDialogFragment dialog = new ChooseSignToCommentDialogFragment();
                dialog.setOnSelectedListener(new OnPropertyChangeListener() {
                    @Override
                    public void onChanged(Object object) {
                        if (object == null) {
                            return;
                        }
                        // Signs are passed to addImage with a "*" prefix and markup with "_", so
                        // the editor gets both kinds through the same method. A null selection
                        // returns early and leaves the picker open.
                        object = "*" + object;
                        commentEditText.addImage((String) object);
                        dialog.dismiss();
                    }
                });
                // Assumes the fragment's context is an AppCompatActivity, since it needs that
                // activity's support fragment manager.
                dialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ChooseSignToCommentDialogFragment.class.toString());
            }
        });
        addRazmetkaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ChooseRazmetkaToCommentDialogFragment dialog = new ChooseRazmetkaToCommentDialogFragment();
                dialog.setOnSelectedListener(new OnPropertyChangeListener() {
                    @Override
                    public void onChanged(Object object) {
                        if (object == null) {
                            return;
                        }
                        object = "_" + object;
                        commentEditText.addImage((String) object);
                        dialog.dismiss();
                    }
                });
                dialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ChooseRazmetkaToCommentDialogFragment.class.toString());
            }
        });
        // Keeps the style buttons in step with the editor as the selection moves.
        commentEditText.setOnSelectionChangedListener(new OnPropertyChangeListener() {
            @Override
            public void onChanged(Object object) {
                updateToolsComponents();
            }
        });
    }

    /**
     * Rejects text that is empty or only whitespace after trimming, then shows the loader and
     * enqueues either an add or an update, both answered by responseCallback.
     */
    private void sendCommentToServerSide() {
        String sourceString = commentEditText.getSourceString().trim();
        if (sourceString.length() == 0) {
            Toast.makeText(getContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        User user = DataControllerHelper.getUser();
        loaderContainer.setVisibility(View.VISIBLE);
        if (commentObjectToUpdate == null) {
            // With no attached images, convertToSendingFormat passes null, not an empty array.
            sendingRequest = WebManager.getInstance().addComment(user.getId(), user.getDeviceId(), sourceString,
                    parentId, questionId, convertToSendingFormat(attachedImages));
        } else {
            sendingRequest = WebManager.getInstance().updateComment(user.getId(), user.getDeviceId(), sourceString,
                    commentObjectToUpdate.getId(), convertToSendingFormat(attachedImages));
        }
        sendingRequest.enqueue(responseCallback);
    }

    /**
     * Shared by add and update. A null context means the fragment is no longer attached, so the
     * callback stops before touching views.
     */
    private Callback<BaseResponseWebData> responseCallback =  new Callback<BaseResponseWebData>() {
        @Override
        public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            loaderContainer.setVisibility(View.GONE);
            BaseResponseWebData baseResponseWebData = response.body();
            // Retrofit gives a null body for unsuccessful HTTP responses, so those show the
            // connection message just as a non-null error field does.
            if (baseResponseWebData == null) {
                Toast.makeText(context, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
            } else {
                if (baseResponseWebData.getError() == null) {
                    // Success means a body whose error field is null. dismiss() does not go
                    // through onCancel, so the finished call is not cancelled.
                    dismiss();
                    if (listener != null) {
                        listener.onChanged(true);
                    }
                } else {
                    Toast.makeText(context, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            loaderContainer.setVisibility(View.GONE);
            Toast.makeText(context, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Called when the user cancels the dialog, for example with back or an outside touch; any
     * request still running is cancelled so its callback does not fire.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (sendingRequest != null) {
            sendingRequest.cancel();
        }
        super.onCancel(dialog);
    }

    private String[] convertToSendingFormat(List<String> attachedImages) {
        if (attachedImages == null || attachedImages.size() == 0) {
            return null;
        }
        String[] resultArray = new String[attachedImages.size()];
        for (int i = 0; i < attachedImages.size(); i++) {
            String source = attachedImages.get(i);
            resultArray[i] = source.startsWith("http") ? urlToFilePairs.get(source) : Tools.uriToFilename(getContext(), Uri.parse(source));
        }
        return resultArray;
    }

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Save the loaded bitmap to external storage
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/saved.jpg");
                    try {
                        imageFile.createNewFile();
                        FileOutputStream out = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Opens the picker for one image with no videos. Because it is created with this fragment, the
     * result comes back through this fragment's onActivityResult.
     */
    private void onAddImageClicked() {
        ImagePicker.create(this)
                .single()
                .theme(R.style.AppTheme)
                .includeVideo(false)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // shouldHandle filters out activity results that did not come from the image picker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            tryToUsePickedImage(image);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void tryToUsePickedImage(Image image) {
        Uri uri = Uri.parse("file://" + image.getPath());
        MessageController messageController = new MessageController();
        // The file is decoded in full only to read its width and height.
        Bitmap original_bitmap = BitmapFactory.decodeFile(uri.getPath());
        // The resolution check runs before the size check, so an image that is both too small and
        // too large only reports the resolution message. A file that can't be decoded has no
        // resolution and gets the same message.
        if (original_bitmap == null || original_bitmap.getWidth() < MIN_IMAGE_WIDTH || original_bitmap.getHeight() < MIN_IMAGE_HEIGHT) {
            messageController.showMessage(getContext(), R.string.image_small_resolution,
                    R.string.image_small_resolution_description);
            return;
        }
        // For example, a 2,500,000-byte file is over the 2,097,152-byte limit and is refused with
        // the size message.
        if (new File(uri.getPath()).length() > MAX_IMAGE_SIZE) {
            messageController.showMessage(getContext(), R.string.image_big_size,
                    R.string.image_big_size_description_2);
            return;
        }
        attachedImages.add(uri.toString());
        updateImagesComponents();
    }
}
