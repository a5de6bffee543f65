/*
 * Creates the app's dialogs from layout resources and wires their buttons. Every dialog is made by
 * createDialog, which gives a borderless, animated window and attaches one click handler to
 * whichever standard buttons the layout contains. The public methods then fill in text, set cancel
 * rules or dismiss listeners, and show the dialog. Actions reach back into MainActivity for
 * navigation, purchases and opening pages. showBackCompatibilityDialog replaces the standard yes
 * and no handlers with its own.
 */
package com.norbevan.ppdukraineexam.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnFinishListener;

/**
 * Builds and shows the app's dialogs. In every dialog layout closeImageView and noButton close the
 * dialog, and yesButton closes it and then runs the dialog's action.
 */
public class MessageController {

    /**
     * A yes/no dialog on the given layout; isCancelable also lets a tap outside close it.
     */
    public Dialog showTemplateDialog(int layoutResId, boolean isCancelable, OnFinishListener onYesListener) {
        // The one-flag form uses the same value for back and for outside taps.
        return showTemplateDialog(layoutResId, isCancelable, isCancelable, onYesListener);
    }

    /**
     * isCancelable: back closes the dialog; isCanceledOnTouchOutside: a tap outside closes it.
     * The dialog is already shown when it is returned.
     */
    public Dialog showTemplateDialog(int layoutResId, boolean isCancelable, boolean isCanceledOnTouchOutside,
                                     OnFinishListener onYesListener) {
        // Always built on MainActivity's instance rather than a passed context, so that activity
        // must exist.
        Dialog dialog = createDialog(MainActivity.getInstance(), layoutResId, onYesListener);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public void showMessage(Context context, int textResId) {
        showMessage(context, 0, textResId);
    }

    /**
     * titleResId 0 hides the title.
     */
    public void showMessage(Context context, int titleResId, int textResId) {
        // No yes action, so every standard button only closes the message.
        Dialog dialog = createDialog(context, R.layout.message_dialog_layout, null);
        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
        if (titleResId == 0) {
            // GONE rather than INVISIBLE, so the hidden title takes no space.
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(titleResId);
        }
        ((TextView) dialog.findViewById(R.id.messageTextView)).setText(textResId);
        dialog.show();
    }

    /**
     * yesButton, where the layout has one, starts the purchase, labelled with the layout's name;
     * proAccountEndDateTextView, where it has one, shows the end date of the PRO status.
     */
    public void showProAccountDialog(final MainActivity controller, int layoutResId) {
        // getResourceEntryName gives the bare resource name without package or type, and that
        // string is what the purchase receives.
        final String from = controller.getResources().getResourceEntryName(layoutResId);
        Dialog dialog = createDialog(controller, layoutResId, new OnFinishListener() {
            @Override
            public void onFinish(Object result, String errorMessage) {
                controller.buyProAccountUsingGoogle(from);
            }
        });
        // findViewById gives null for layouts without this view, so the same method serves layouts
        // with and without an end date.
        TextView endDateTextView = dialog.findViewById(R.id.proAccountEndDateTextView);
        if (endDateTextView != null) {
            endDateTextView.setText(controller.getProAccountEndDateInString());
        }
        dialog.show();
    }

    public void showNeedLoginMessage(final MainActivity controller) {
        createDialog(controller, R.layout.need_login_dialog_layout, new OnFinishListener() {
            @Override
            public void onFinish(Object result, String errorMessage) {
                controller.setState(ViewStateController.ViewStateEnum.LOGIN);
            }
        }).show();
    }

    public void showExpertCommentDialog(MainActivity controller, String html) {
        Dialog dialog = createDialog(controller, R.layout.expert_comment_dialog_layout, null);
        ((TextView) dialog.findViewById(R.id.messageTextView)).setText(Tools.fromHtml(html));
        dialog.show();
    }

    /**
     * yesButton opens the channel. The listener is called once the dialog is closed, whichever way.
     */
    public void showTelegramPromo(final MainActivity controller, final OnFinishListener onClosedListener) {
        Dialog dialog = createDialog(controller, R.layout.telegram_promo_dialog_layout, new OnFinishListener() {
            @Override
            public void onFinish(Object result, String errorMessage) {
                controller.openUrlInBrowser(Constants.TELEGRAM_CHANEL_URL);
            }
        });
        // onDismiss fires whether the dialog closes through a button, back or an outside tap, so
        // the listener runs once per close; after yesButton it runs alongside the url opening.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onClosedListener.onFinish(null, null);
            }
        });
        dialog.show();
    }

    /**
     * "Leave?" confirmation, used for logging out and for leaving the group.
     */
    public void showLogoutDialog(MainActivity controller, OnFinishListener onYesListener) {
        createDialog(controller, R.layout.logout_dialog_layout, onYesListener).show();
    }

    public void showNotExistInRatingDescriptionDialog(MainActivity controller) {
        showMessage(controller, R.string.dlg_not_in_rating_title, R.string.dlg_not_in_rating_description);
    }

    /**
     * Data carried over from the earlier version is still waiting to be sent. yesButton sends it:
     * on success the first launch is over and the home screen opens; on failure the dialog stays.
     * noButton goes to the home screen and leaves the first launch pending, so it is offered again.
     */
    public void showBackCompatibilityDialog(final MainActivity controller) {
        final Dialog dialog = createDialog(controller, R.layout.back_compatibility_dialog_layout, null);
        // With cancelable off, neither back nor an outside tap closes it, so it ends only through
        // its buttons.
        dialog.setCancelable(false);
        // This replaces the handler createDialog set, so a tap on yesButton does not dismiss; the
        // dialog stays up while the sync runs.
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncDataController.getInstance().trySync(new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The dialog is dismissed before the home screen is opened.
                        dialog.dismiss();
                        new LocalPropertyController().setupIsFirstLaunch();
                        controller.goToHomeScreen();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // Only a toast; the handler stays attached, so another tap on yesButton
                        // starts the sync again.
                        Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                controller.goToHomeScreen();
            }
        });
        dialog.show();
    }

    public void showInstallPddDialog(final MainActivity controller) {
        createDialog(controller, R.layout.install_pdd_big_dialog, new OnFinishListener() {
            @Override
            public void onFinish(Object result, String errorMessage) {
                controller.openGooglePlayPage(MainActivity.PDD_APP);
            }
        }).show();
    }

    private Dialog createDialog(Context context, int layoutResId, final OnFinishListener onYesListener) {
        // FEATURE_NO_TITLE must be requested before setContentView adds content, which is why it
        // comes first.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shapes and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(layoutResId);
        // One shared handler: it dismisses first, then runs the action only for yesButton. A null
        // action means every button just closes the dialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == R.id.yesButton && onYesListener != null) {
                    onYesListener.onFinish(null, null);
                }
            }
        };
        // Missing ids are skipped, so a layout may hold any subset of the three buttons.
        for (int id : new int[]{R.id.closeImageView, R.id.noButton, R.id.yesButton}) {
            View button = dialog.findViewById(id);
            if (button != null) {
                button.setOnClickListener(clickListener);
            }
        }
        return dialog;
    }
}
