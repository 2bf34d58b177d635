/*
 * Builds and shows the app's dialogs from static methods. Many methods forward to the custom
 * dialog classes (ConfirmDialog, InputDialog, SimpleConfirmDialog, MessageDialog, FormDialog). The
 * AlertDialog-based methods near the end build platform dialogs directly, and first check that the
 * Activity is still alive. Every loading method shares one static ProgressDialog: each show goes
 * through createProgressDialog, which dismisses the previous dialog, and dismissProgressDialog
 * clears it, so callers pair a show with a dismiss on the UI thread. Two shared InputFilters
 * reject unwanted text with a toast. Many public methods only forward to another overload.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.quadavia.im.AppHelper;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.ui.dialog.FormDialog;
import com.quadavia.im.ui.dialog.InputDialog;
import com.quadavia.im.ui.dialog.ConfirmDialog;
import com.quadavia.im.ui.dialog.ListDialog;
import com.quadavia.im.ui.dialog.SimpleConfirmDialog;
import com.quadavia.im.view.MessageDialog;
import com.quadavia.im.view.MessageDialog2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对话框帮助类
 */
public class DialogHelper {
    /**
     * Holds the one loading dialog this class tracks. It is set from the moment showLoading or
     * showCancelableLoading assigns it until dismissProgressDialog sets it back to null. Every
     * other progress method routes through those three.
     */
    private static ProgressDialog progressDialog; // 全局唯一的waitDialog

    // emoji过滤
    public static InputFilter emojiFilter = new InputFilter() {
        // Matches any character in the two listed surrogate-pair ranges or in U+2600 to U+27FF.
        Pattern pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        // Per the InputFilter contract, null keeps the inserted text and an empty string drops it.
        // The matcher scans the whole source rather than only start to end, and one match rejects
        // the entire insertion, so pasted text with a single matching character inserts nothing.
        // The toast uses the application instance, so no Activity is needed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            if (emojiMatcher.find()) {
                Toast.makeText(MyApplication.getInstance(), R.string.tip_not_support_emoji, Toast.LENGTH_SHORT)
                     .show();
                return "";
            }
            return null;
        }
    };

    // 仅允许中英文、数字和下划线
    public static InputFilter alnumFilter = new InputFilter() {
        // Matches any character that is not an ASCII letter, digit, underscore or in U+4E00 to
        // U+9FA5, so a successful find() means the input holds at least one disallowed character.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        // Follows the same accept/reject contract as emojiFilter. For example, typing "ab_1" finds
        // no match and returns null, so it is kept. Pasting "ab-1" matches the hyphen, shows the
        // toast and returns "", so none of the four characters are inserted.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            if (!emojiMatcher.find()) {
                return null;
            }

            Toast.makeText(MyApplication.getInstance(), R.string.tip_chinese_english_number,
                    Toast.LENGTH_SHORT).show();
            return "";
        }
    };

    /**
     * 显示确认框对话框
     *
     * @param mActivity
     * @param tittle    对话框标题
     * @param message   对话框消息
     * @param listener
     */
    public static void showConfirmDialog(Activity mActivity, String tittle, String message,
                                         View.OnClickListener listener, boolean isCancelable) {
        // The four-argument View.OnClickListener overload and showOptionConfirmDialog both end
        // here. The DialogInterface.OnClickListener overload builds a platform AlertDialog
        // instead.
        new ConfirmDialog(mActivity, tittle, message, listener, isCancelable).show();
    }

    /**
     * 显示输入框对话框
     *
     * @param mActivity
     * @param title
     * @param hint
     * @param listener
     */
    @Deprecated
    public static void showInputDialog(Activity mActivity, String title, String hint,
                                       View.OnClickListener listener) {
        // Passes fixed 20 and 2 into the slots that showFilteredInputDialog fills from its
        // contentWidth and inputType, and caps input at 400 characters.
        new InputDialog(mActivity, title, hint,
                        20, 2,
                        new InputFilter[] { new InputFilter.LengthFilter(400) }, listener).show();
    }

    /**
     * 默认的输入框对话框
     *
     * @param mActivity
     */
    public static void showDefaultInputDialog(Activity mActivity) {
        new InputDialog(mActivity).show();
    }

    /**
     * 显示列表对话框
     *
     * @param mActivity
     * @param title
     * @param listener
     */
    @Deprecated
    public static void showListDialog(Activity mActivity, String title, ListDialog.ListItemCallback listener) {
        new ListDialog(mActivity, title, listener).show();
    }

    /**
     * 显示对话框
     *
     * @param mActivity
     */
    public static void showWaitDialog(Activity mActivity) {
        // Takes its text from the please_wait string resource, unlike
        // showProgressDialog(Activity), which uses the hardcoded DEFAULT_LOADING_MESSAGE. Both
        // replace whatever loading dialog is current.
        showLoading(mActivity, mActivity.getString(R.string.please_wait));
    }

    /**
     * 显示对话框
     *
     * @param mActivity
     * @param tittle    对话框标题
     * @param message   对话框消息
     * @param listener
     */
    @Deprecated
    public static void showMessageDialog(Activity mActivity, String tittle, String message,
                                         View.OnClickListener listener) {
        new ConfirmDialog(mActivity, tittle, message, listener).show();
    }

    /**
     * 显示Alert对话框
     *
     * @param mActivity
     * @param message   对话框消息
     * @param listener
     */
    @Deprecated
    public static void showAlertDialog(final Activity mActivity, final String title, String message,
                                       final View.OnClickListener listener) {
        new SimpleConfirmDialog(mActivity, title, message, listener).show();
    }

    /***
     * 判断waitDialog是否正在显示
     * @return
     */
    public static boolean isProgressShowing() {
        // Tests only whether the field is set, not whether the window is on screen. It stays true
        // when showProgressDialog skipped show() for a finishing Activity, and turns false only
        // after dismissProgressDialog.
        return progressDialog != null;
    }


    /**
     * Expects progressDialog to be assigned already, which the callers do through
     * createProgressDialog. A finishing or destroyed Activity makes it return without showing. Any
     * other exception from show() is logged instead of propagated, and progressDialog stays set
     * either way.
     */
    private static void showProgressDialog() {
        try {
            Context context = progressDialog.getContext();
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return;
            }

            progressDialog.show();
        } catch (Exception e) {
            AppHelper.logException(e);
        }
    }

    /**
     * 显示可设置是否可取消的Alert对话框
     *
     * @param mActivity
     * @param title
     * @param message
     * @param isCancelable
     * @param listener
     */
    public static void showOptionAlertDialog(final Activity mActivity, final String title, String message,
                                             boolean isCancelable, final View.OnClickListener listener) {
        new SimpleConfirmDialog(mActivity, title, message, isCancelable, listener).show();
    }

    /**
     * 显示简单消息对话框
     *
     * @param mContext 要显示对话框的上下文
     * @param title    对话框标题
     * @param str      对话框消息
     * @param callBack
     * @return
     */
    public static MessageDialog showSimpleDialog(Context mContext, final String title, final String str, final MessageDialog.DialogCallback callBack) {
        // Returns the shown dialog so the caller can dismiss it later. The label is the platform
        // OK string, and the style value is handed to MessageDialog unchanged.
        MessageDialog sp = new MessageDialog(mContext);
        sp.setContent(title, str, callBack);
        sp.setButtonText(android.R.string.ok);
        sp.setButtonStyle(2);
        sp.show();
        return sp;
    }

    /**
     * 显示带有标题、消息和取消按钮的对话框
     *
     * @param mActivity
     * @param title
     * @param message
     * @param cancel
     * @param listener
     */
    @Deprecated
    public static void showTripleTextDialog(Activity mActivity, String title, String message, String cancel,
                                            View.OnClickListener listener) {
        new SimpleConfirmDialog(mActivity, title, message, cancel, listener).show();
    }

    @Deprecated
    public static void showDualButtonDialog(Activity mActivity, String title, String message,
                                            String cancelStr, String confirmStr, View.OnClickListener listener1, View.OnClickListener listener2) {
        new SimpleConfirmDialog(mActivity, title, message, cancelStr, confirmStr, listener1, listener2).show();
    }

    /**
     * 显示单输入框对话框
     *
     * @param mActivity
     * @param listener
     */
    public static void showSingleInputDialog(Activity mActivity, View.OnClickListener listener) {
        new InputDialog(mActivity, listener).show();
    }

    /**
     * 显示带输入过滤器的输入框对话框
     *
     * @param context
     * @param title
     * @param hint
     * @param contentWidth
     * @param inputType
     * @param filters
     * @param listener
     */
    public static void showFilteredInputDialog(Activity context, String title, String hint,
                                               int contentWidth, int inputType, InputFilter[] filters,
                                               View.OnClickListener listener) {
        new InputDialog(context, title, hint, contentWidth, inputType, filters, listener).show();
    }

    /**
     * 显示提示对话框
     *
     * @param mActivity
     * @param content
     * @param confirmListener
     */
    @Deprecated
    public static void showTipDialog(final Activity mActivity, String content, View.OnClickListener confirmListener) {
        // This deprecated three-argument form takes a fixed title from resources and passes false
        // to ConfirmDialog. The View.OnClickListener showTipDialog overloads below are separate
        // and build an AlertDialog.
        new ConfirmDialog(mActivity, mActivity.getString(R.string.dialog_tittle_tips), content, false, confirmListener).show();
    }

    /**
     * 显示不带按钮的消息对话框
     *
     * @param mContext
     * @param title
     * @param str
     * @param callBack
     */
    public static void showSimpleDialogNoButton(Context mContext, final String title, final String str, final MessageDialog.DialogCallback callBack) {
        // Differs from showSimpleDialog only by skipping setButtonText and setButtonStyle. It
        // returns nothing, so the caller gets no handle to close the dialog.
        MessageDialog sp = new MessageDialog(mContext);
        sp.setContent(title, str, callBack);
        sp.show();
    }

    /**
     * 显示带输入长度限制的输入框对话框
     *
     * @param context
     * @param title
     * @param hint
     * @param padding
     * @param imeOptions
     * @param lengthFilter
     * @param listener
     */
    public static void showLengthLimitedInputDialog(Activity context, String title,
                                                    String hint, int padding, int imeOptions, int lengthFilter,
                                                    View.OnClickListener listener) {
        // Wraps the single length into a one-element filter array, so callers get the length cap
        // but no other filter. Use showFilteredInputDialog to combine it with emojiFilter or
        // alnumFilter.
        new InputDialog(context, title, hint,
                        padding, imeOptions, new InputFilter[] { new InputFilter.LengthFilter(lengthFilter) }, listener).show();
    }

    /**
     * 显示表单对话框
     *
     * @param context
     * @param title
     * @param prefix
     * @param suffix
     * @param callback
     * @return
     */
    public static FormDialog showFormDialog(Activity context, String title, String prefix, String suffix,
                                            FormDialog.FormSubmitCallback callback) {
        // The cast succeeds only if show() returns a FormDialog; any other returned type throws
        // ClassCastException here.
        return (FormDialog) new FormDialog(context, title, prefix, suffix, callback).show();
    }

    /**
     * 显示表单对话框
     *
     * @param context
     * @param title
     * @param prefix
     * @param suffix
     * @param cancel
     * @param confirm
     * @param callback
     * @return
     */
    public static FormDialog showExtendedFormDialog(Activity context, String title, String prefix, String suffix,
                                                    String cancel, String confirm,
                                                    FormDialog.FormSubmitCallback callback) {
        return (FormDialog) new FormDialog(context, title, prefix, suffix,
                                           cancel, confirm, callback)
                .show();
    }

    @NonNull
    private static ProgressDialog createProgressDialog(Activity mActivity) {
        // Dismissing first keeps at most one tracked loading dialog. Without it, overwriting the
        // static field would drop the only reference to a visible dialog, which this class could
        // then never dismiss.
        dismissProgressDialog();
        return new ProgressDialog(mActivity);
    }

    /**
     * 显示加载string对话框
     *
     * @param mActivity
     * @param message
     */
    public static void showLoading(final Activity mActivity, String message) {
        // Not cancelable, so a back press does not close it. It goes away only through
        // dismissProgressDialog, its aliases, or a later show call that replaces it.
        progressDialog = createProgressDialog(mActivity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        showProgressDialog();
    }

    /**
     * 显示可取消的加载对话框
     *
     * @param mActivity
     * @param message
     * @param callBack
     */
    public static void showCancelableLoading(Activity mActivity, String message, DialogInterface.OnCancelListener callBack) {
        progressDialog = createProgressDialog(mActivity);
        progressDialog.setMessage(message);
        // setCancelable is not called, so the platform default lets a back press cancel the dialog
        // and invoke callBack. progressDialog still refers to the cancelled dialog until
        // dismissProgressDialog runs.
        progressDialog.setOnCancelListener(callBack);
        showProgressDialog();
    }

    /**
     * 显示等待dialog，可取消
     *
     * @param mActivity
     * @param cancelListener
     */
    public static void showWaitDialogCancelable(Activity mActivity, DialogInterface.OnCancelListener cancelListener) {
        showCancelableLoading(mActivity, mActivity.getString(R.string.please_wait), cancelListener);
    }

    /**
     * 关闭waitDialog
     */
    public static void dismissProgressDialog() {
        // A null field means nothing is tracked, so repeated or unmatched dismiss calls are
        // no-ops.
        if (progressDialog == null) {
            return;
        }

        try {
            // dismiss() can throw when the dialog's window is already detached, for instance after
            // its Activity was destroyed. The error is logged so cleanup callers do not fail.
            progressDialog.dismiss();
        } catch (Exception e) {
            AppHelper.logException(e);
        }

        // Cleared even when dismiss threw, so isProgressShowing turns false and the next show
        // starts fresh.
        progressDialog = null;
    }

    public static MessageDialog2 showTip(Context context, String message) {
        // Returns the shown MessageDialog2 so the caller can close it.
        MessageDialog2 dialog = new MessageDialog2(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * 显示带回调的消息对话框
     */
    public static void showCallbackDialog(Context context, String message, MessageDialog.DialogCallback callback) {
        MessageDialog dialog = new MessageDialog(context);
        // Uses the two-argument setContent without a title and sets no button text.
        dialog.setContent(message, callback);
        dialog.show();
    }

    public static MessageDialog showConfirmMessage(Context context, String title, String message,
                                                   MessageDialog.DialogCallback callback) {
        MessageDialog dialog = new MessageDialog(context);
        // Same as showSimpleDialog except that setButtonStyle is not called.
        dialog.setContent(title, message, callback);
        dialog.setButtonText(android.R.string.ok);
        dialog.show();
        return dialog;
    }

    /**
     * Fixed Chinese labels used by the AlertDialog-based helpers and by
     * showProgressDialog(Activity). Because they are literals rather than string resources, they
     * do not change with the device locale.
     */
    private static final String DEFAULT_LOADING_MESSAGE = "请稍候...";
    private static final String TEXT_OK = "确定";
    private static final String TEXT_CANCEL = "取消";
    private static final String TEXT_TIPS = "提示";

    /**
     * 显示默认文字的加载对话框，与 showLoading 共用同一个 progressDialog
     */
    public static void showProgressDialog(Activity mActivity) {
        showLoading(mActivity, DEFAULT_LOADING_MESSAGE);
    }

    public static void showProgressDialog(Activity mActivity, String message) {
        showLoading(mActivity, message);
    }

    public static void showDefaultProgressDialog(Activity mActivity) {
        // Forwards to showProgressDialog(Activity), so it shows the hardcoded
        // DEFAULT_LOADING_MESSAGE.
        showProgressDialog(mActivity);
    }

    /**
     * 显示可取消的确认对话框
     */
    public static void showConfirmDialog(Activity mActivity, String title, String message,
                                         View.OnClickListener listener) {
        // Defaults to cancelable. A literal null listener passed to showConfirmDialog with four
        // arguments does not compile without a cast, because it matches both this overload and the
        // DialogInterface.OnClickListener one.
        showConfirmDialog(mActivity, title, message, listener, true);
    }

    /**
     * 显示确认对话框，确定按钮回调 DialogInterface.OnClickListener，取消按钮只关闭对话框
     */
    public static void showConfirmDialog(Activity mActivity, String title, String message,
                                         DialogInterface.OnClickListener listener) {
        // When the Activity is gone, nothing is shown and listener is never called, so a caller
        // waiting on it gets no signal.
        if (isActivityGone(mActivity)) {
            return;
        }
        // A null negative listener still creates the Cancel button. AlertDialog dismisses itself
        // on any button click, so Cancel only closes the dialog, while the positive listener
        // receives the dialog and BUTTON_POSITIVE.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(TEXT_CANCEL, null)
                .setPositiveButton(TEXT_OK, listener)
                .show();
    }

    /**
     * 显示确认对话框，可设置是否可取消
     */
    public static void showOptionConfirmDialog(Activity mActivity, String title, String message,
                                               boolean isCancelable, View.OnClickListener listener) {
        showConfirmDialog(mActivity, title, message, listener, isCancelable);
    }

    /**
     * 显示消息对话框：只有一个确定按钮，点击后关闭对话框再回调 listener（可为 null）
     */
    public static void showMessageDialog(Activity mActivity, String message, View.OnClickListener listener) {
        // The title is fixed to TEXT_TIPS and the dialog is always cancelable.
        showTipDialog(mActivity, TEXT_TIPS, message, listener, true);
    }

    /**
     * 显示带标题的提示对话框
     */
    public static void showTipDialog(Activity mActivity, String title, String message,
                                     View.OnClickListener listener) {
        showTipDialog(mActivity, title, message, listener, true);
    }

    /**
     * 显示带标题的提示对话框：只有一个确定按钮，点击后关闭对话框再回调 listener（可为 null）。
     * When the dialog is cancelled by back or an outside tap, listener is not called.
     */
    public static void showTipDialog(Activity mActivity, String title, String message,
                                     final View.OnClickListener listener, boolean isCancelable) {
        if (isActivityGone(mActivity)) {
            return;
        }
        // The positive button gets a null listener here only so that AlertDialog creates it. Its
        // real handler is attached after show().
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(TEXT_OK, null)
                .create();
        // Ties outside-tap cancelling to the same flag as setCancelable, so with isCancelable
        // false only the OK button closes the dialog.
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.show();
        // getButton returns null until the dialog is shown, so this must follow show(). Setting
        // the button's View listener replaces AlertDialog's own click handling, including its
        // auto-dismiss. That is why the handler dismisses explicitly, then passes the button view
        // to listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static void showTipsDialog(Activity mActivity, String title, String message,
                                      View.OnClickListener listener) {
        // Identical to showTipDialog(Activity, String, String, View.OnClickListener).
        showTipDialog(mActivity, title, message, listener, true);
    }

    public static void showTitledTipDialog(Activity mActivity, String title, String message,
                                           View.OnClickListener listener) {
        showTipDialog(mActivity, title, message, listener, true);
    }

    public static void showTitledTipDialogCancelable(Activity mActivity, String title, String message,
                                                     View.OnClickListener listener, boolean isCancelable) {
        showTipDialog(mActivity, title, message, listener, isCancelable);
    }

    /**
     * 显示回复对话框，输入内容通过 callback.send 返回
     */
    public static void showReplyDialog(Context context, String title, String content,
                                       MessageDialog.DialogCallback callback) {
        MessageDialog dialog = new MessageDialog(context);
        // Unlike showConfirmMessage, it sets neither button text nor style and returns nothing.
        dialog.setContent(title, content, callback);
        dialog.show();
    }

    /**
     * 图形验证码输入回调
     */
    public interface ImageCodeCallback {
        /**
         * Receives the trimmed, non-empty code the user typed. It is not called when the dialog is
         * cancelled.
         */
        void onImageCode(String imgCode);
    }

    /**
     * 显示图形验证码对话框：图片从 imageUrl 加载，点击图片重新加载；
     * 输入为空时不关闭，否则关闭对话框并回调去掉首尾空白的验证码。
     */
    public static void showImageCodeDialog(final Activity mActivity, final String imageUrl,
                                           final ImageCodeCallback callback) {
        if (isActivityGone(mActivity)) {
            return;
        }
        // Converts dp to pixels. With density 3.0, padding is 60 px on the sides and 30 px on top,
        // and the image row below is 48 × 3 = 144 px high. The int casts drop any fraction.
        float density = mActivity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        final ImageView codeImage = new ImageView(mActivity);
        codeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(codeImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        final EditText codeEdit = new EditText(mActivity);
        codeEdit.setHint("请输入图形验证码");
        codeEdit.setSingleLine(true);
        layout.addView(codeEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The first load starts before the dialog is shown. Each tap on the image sends a new
        // request to the same URL.
        loadImageCode(mActivity, imageUrl, codeImage);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode(mActivity, imageUrl, codeImage);
            }
        });

        // Both buttons start with null listeners. Cancel keeps AlertDialog's auto-dismiss and
        // never calls callback, while OK is rewired after show().
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("图形验证码")
                .setView(layout)
                .setNegativeButton(TEXT_CANCEL, null)
                .setPositiveButton(TEXT_OK, null)
                .create();
        dialog.show();
        // The OK listener can only be replaced after show(), since getButton is null before.
        // Replacing it removes the auto-dismiss, so the dialog stays open on empty input. For
        // example, "  ab12 " closes the dialog and delivers "ab12", while input of only spaces
        // trims to empty and shows the field error instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(imgCode)) {
                    codeEdit.setError("请输入图形验证码");
                    return;
                }
                dialog.dismiss();
                if (callback != null) {
                    callback.onImageCode(imgCode);
                }
            }
        });
    }

    /**
     * The same URL returns a new image each time, so both caches are skipped.
     */
    private static void loadImageCode(Activity mActivity, String imageUrl, ImageView imageView) {
        // Glide.with(Activity) binds the request to that Activity's lifecycle, so a load still
        // running when the Activity is destroyed is cancelled.
        Glide.with(mActivity)
                .load(imageUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Android throws when a window is shown for a finishing or destroyed Activity.
     */
    private static boolean isActivityGone(Activity mActivity) {
        // A null Activity also counts as gone, so callers that pass null simply get no dialog.
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * 同 showProgressDialog(Activity)
     */
    public static void showProgress(Activity mActivity) {
        showProgressDialog(mActivity);
    }

    /**
     * 同 dismissProgressDialog()
     */
    public static void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * 显示「请稍候」加载对话框，同 showWaitDialog(Activity)
     */
    public static void showLoading(Activity mActivity) {
        showWaitDialog(mActivity);
    }

    /**
     * 同 dismissProgressDialog()
     */
    public static void dismissLoading() {
        dismissProgressDialog();
    }

    /**
     * 显示可取消的确认对话框，同 showConfirmDialog(Activity, String, String, View.OnClickListener)
     */
    public static void showConfirm(Activity mActivity, String title, String message,
                                   View.OnClickListener listener) {
        showConfirmDialog(mActivity, title, message, listener);
    }

    /**
     * 显示取消 + 自定义文字按钮的确认对话框，listener 由自定义文字的按钮回调
     */
    public static void showConfirmWithButton(Activity mActivity, String title, String message,
                                             String confirmText, View.OnClickListener listener) {
        showTripleTextDialog(mActivity, title, message, confirmText, listener);
    }

    /**
     * 显示可设置是否可取消的确认对话框，同 showOptionConfirmDialog
     */
    public static void showConfirmWithOption(Activity mActivity, String title, String message,
                                             boolean isCancelable, View.OnClickListener listener) {
        showOptionConfirmDialog(mActivity, title, message, isCancelable, listener);
    }

    /**
     * 显示带标题的消息对话框，同 showMessageDialog(Activity, String, String, View.OnClickListener)
     */
    public static void showMessage(Activity mActivity, String title, String message,
                                   View.OnClickListener listener) {
        showMessageDialog(mActivity, title, message, listener);
    }

    /**
     * 显示带输入长度限制的输入框对话框，同 showLengthLimitedInputDialog
     */
    public static void showInput(Activity mActivity, String title, String hint, int padding,
                                 int imeOptions, int lengthFilter, View.OnClickListener listener) {
        showLengthLimitedInputDialog(mActivity, title, hint, padding, imeOptions, lengthFilter, listener);
    }

    /**
     * 显示输入框对话框，text 作为输入框的提示文字，同 showInputDialog
     */
    public static void showEditText(Activity mActivity, String title, String text,
                                    View.OnClickListener listener) {
        // text becomes the hint, not prefilled content, and showInputDialog's fixed 400-character
        // cap applies.
        showInputDialog(mActivity, title, text, listener);
    }
}
