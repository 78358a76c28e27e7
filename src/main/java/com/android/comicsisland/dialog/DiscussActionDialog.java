/*
 * Shows a bottom sheet of actions for one reply. setData must be called before the dialog is first
 * shown, because onCreate uses it to decide whether Delete is visible. Reply opens the reply
 * editor, or the login screen when no user is signed in. Copy puts the reply text on the
 * clipboard. Report and delete are passed to whichever of three detail screens is the dialog's
 * context; with any other context they send nothing. Every button dismisses the sheet.
 */
package com.android.comicsisland.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity_old;
import com.android.comicsisland.activity.ReplyHotDiscussActivity;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

/**
 * Bottom action sheet for one reply under a blog: reply to it, copy its text, report it, and
 * delete it (for the reply's author, the blog's author, or a moderator). Report and delete go
 * through the hosting detail screen, whose request handlers update the list.
 */
public class DiscussActionDialog extends Dialog implements View.OnClickListener {

    /** Feedback type the blog menu sends for a report. */
    private static final String REPORT_FEED_TYPE = "7";

    /**
     * This context also serves as the route to the hosting screen's report and delete requests, so
     * it has to be that activity.
     */
    private final Context context;
    private WeiboDetailBean blog;
    private WeiboListBean reply;
    /**
     * Set by the caller; true lets the user delete replies they did not write.
     */
    private boolean canManage;

    public DiscussActionDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_discuss_action);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.action_reply).setOnClickListener(this);
        findViewById(R.id.action_copy).setOnClickListener(this);
        findViewById(R.id.action_report).setOnClickListener(this);
        findViewById(R.id.action_cancel).setOnClickListener(this);
        View deleteView = findViewById(R.id.action_delete);
        deleteView.setOnClickListener(this);
        // Visibility is fixed once in onCreate; calling setData after the dialog is created does
        // not update it.
        deleteView.setVisibility(canDelete() ? View.VISIBLE : View.GONE);
    }

    /** The blog, the reply the user tapped, and whether the user may manage the blog's replies. */
    public void setData(WeiboDetailBean blog, WeiboListBean reply, boolean canManage) {
        this.blog = blog;
        this.reply = reply;
        this.canManage = canManage;
    }

    /**
     * This does the same as setData.
     */
    public void bindData(WeiboDetailBean blog, WeiboListBean reply, boolean canManage) {
        setData(blog, reply, canManage);
    }

    /**
     * No signed-in user, or no reply, means no delete. Otherwise the user may delete as a manager,
     * as the reply's author, or as the blog's author.
     */
    private boolean canDelete() {
        String uid = ApiConstants.CURRENT_USER.uid;
        if (TextUtils.isEmpty(uid) || reply == null) {
            return false;
        }
        return canManage || uid.equals(reply.userid) || (blog != null && uid.equals(blog.userid));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_reply) {
            replyTo();
        } else if (id == R.id.action_copy) {
            copyText();
        } else if (id == R.id.action_report) {
            report();
        } else if (id == R.id.action_delete) {
            delete();
        }
        // Dismissal follows every button, including Cancel, after its action has run.
        dismiss();
    }

    private void replyTo() {
        if (reply == null || blog == null) {
            return;
        }
        // A user who is not signed in gets the login screen, with request code 20 when started
        // from an Activity so the host can react to the result.
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            Toast.makeText(context, R.string.login_reply, Toast.LENGTH_SHORT).show();
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 20);
            } else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            return;
        }
        Intent intent = new Intent(context, BlogReplyActivity.class);
        // The reply's own blogid is preferred; the blog's id is used only when the reply has none.
        intent.putExtra("blogid", !TextUtils.isEmpty(reply.blogid) ? reply.blogid : blog.id);
        intent.putExtra("bloguserid", blog.userid);
        // Type "1" together with the tag fields makes the new post an answer to this reply's
        // author and to this reply.
        intent.putExtra("type", "1");
        intent.putExtra("typetagname", reply.screenname);
        intent.putExtra("typetagid", reply.userid);
        intent.putExtra("tagid", reply.id);
        // Request code 21 lets the host screen refresh after a reply is posted; a non-Activity
        // context cannot get a result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 21);
        } else {
            context.startActivity(intent);
        }
    }

    private void copyText() {
        if (reply == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null content is copied as an empty string, so the clipboard never receives null.
            clipboard.setPrimaryClip(ClipData.newPlainText("reply", reply.content == null ? "" : reply.content));
            Toast.makeText(context, R.string.action_copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void report() {
        if (reply == null) {
            return;
        }
        // Only these three screens have reportDiscuss; the reply id is sent with feedback type
        // "7".
        if (context instanceof NewWeiboDetailActivity) {
            ((NewWeiboDetailActivity) context).reportDiscuss(reply.id, REPORT_FEED_TYPE);
        } else if (context instanceof NewWeiboDetailActivity_old) {
            ((NewWeiboDetailActivity_old) context).reportDiscuss(reply.id, REPORT_FEED_TYPE);
        } else if (context instanceof ReplyHotDiscussActivity) {
            ((ReplyHotDiscussActivity) context).reportDiscuss(reply.id, REPORT_FEED_TYPE);
        }
        // The confirmation toast appears whichever context the dialog was given.
        Toast.makeText(context, R.string.action_reported, Toast.LENGTH_SHORT).show();
    }

    /** The screens' delete-reply request (manage path, idtype "2"); its result removes the row. */
    private void delete() {
        if (reply == null) {
            return;
        }
        // The same three screens handle deletion; with any other context nothing is sent.
        if (context instanceof NewWeiboDetailActivity) {
            ((NewWeiboDetailActivity) context).deleteReply(reply.id);
        } else if (context instanceof NewWeiboDetailActivity_old) {
            ((NewWeiboDetailActivity_old) context).deleteReply(reply.id);
        } else if (context instanceof ReplyHotDiscussActivity) {
            ((ReplyHotDiscussActivity) context).deleteReply(reply.id);
        }
    }
}
