/*
 * Every button of a bottom sheet goes through onClick, which runs the chosen action on the blog
 * and repost given to setData and then always dismisses. Copy puts the repost's text on the
 * clipboard, and report asks the hosting detail screen to report the repost. Repost-again builds
 * the extras for RePostDiscussActivity from the blog, or the blog it forwards, plus the repost's
 * text, author and mentions. Without setData, every button just closes the dialog.
 */
package com.android.comicsisland.dialog;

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

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity_old;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

/**
 * Bottom action sheet for one repost in a blog's repost list: repost it again (the repost's text
 * and author go along as the comment, the original blog stays the reposted blog), copy its text,
 * or report it.
 */
public class RepostDialog extends Dialog implements View.OnClickListener {

    /**
     * Sent with the repost id as the report type, passed through unchanged.
     */
    private static final String REPORT_FEED_TYPE = "7";

    /**
     * Used for the clipboard, toasts and launching screens. When it is a
     * NewWeiboDetailActivity_old, it is also used for reporting and for building the reposted
     * item.
     */
    private final Context context;
    private WeiboDetailBean blog;
    private WeiboListBean repost;

    public RepostDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_repost_action);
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
    }

    /**
     * Only stores the references. Call it before a button is pressed, since the actions read these
     * fields at click time.
     */
    public void setData(WeiboDetailBean blog, WeiboListBean repost) {
        this.blog = blog;
        this.repost = repost;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_reply) {
            repostAgain();
        } else if (id == R.id.action_copy) {
            if (repost != null) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // A null repost text is copied as an empty string rather than skipped.
                    clipboard.setPrimaryClip(ClipData.newPlainText("repost", repost.content == null ? "" : repost.content));
                    Toast.makeText(context, R.string.action_copied, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.action_report) {
            // Reporting happens only when hosted by NewWeiboDetailActivity_old; elsewhere the
            // click just closes the dialog with no toast.
            if (repost != null && context instanceof NewWeiboDetailActivity_old) {
                ((NewWeiboDetailActivity_old) context).reportDiscuss(repost.id, REPORT_FEED_TYPE);
                Toast.makeText(context, R.string.action_reported, Toast.LENGTH_SHORT).show();
            }
        }
        // Every branch, cancel included, ends here, so the sheet closes after any button.
        dismiss();
    }

    private void repostAgain() {
        if (blog == null || repost == null) {
            return;
        }
        // With no logged-in user (empty uid), this shows a prompt and opens the login screen
        // instead of reposting.
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            Toast.makeText(context, R.string.login_reply, Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        BlogItemBean original;
        // For a blog of type "3" that carries forwardinfo, the forwarded blog is what gets
        // reposted. Otherwise the host screen turns the current blog into the item, and any other
        // host leaves nothing to repost.
        if ("3".equals(blog.type) && blog.forwardinfo != null) {
            original = blog.forwardinfo;
        } else if (context instanceof NewWeiboDetailActivity_old) {
            original = ((NewWeiboDetailActivity_old) context).toBlogItem();
        } else {
            return;
        }
        Intent intent = new Intent(context, RePostDiscussActivity.class);
        // An identity comparison, true only when original is the very forwardinfo object. Author,
        // text and avatar then come from that forwarded blog instead of from blog.
        boolean forward = original == blog.forwardinfo;
        String author = forward ? original.screenname : blog.screenname;
        String content = forward ? original.content : blog.content;
        String avatar = forward ? original.profileimageurl : blog.profileimageurl;
        intent.putExtra("author", author);
        intent.putExtra("repost_content", TextUtils.isEmpty(content) ? "" : content);
        // The cover is the first picture's small url when original has pictures, else the chosen
        // avatar. For example, a forwarded blog with no picurls gives its profileimageurl.
        intent.putExtra("coverurl", original.picurls != null && original.picurls.size() > 0
                ? original.picurls.get(0).smallpictureurl : avatar);
        // Mentions are wrapped in a Bundle under "mBundle" only when present, so the extra is
        // absent rather than empty.
        if (repost.ats != null) {
            Bundle args = new Bundle();
            args.putSerializable("ats", repost.ats);
            intent.putExtra("mBundle", args);
        }
        // The repost being reposted again supplies the comment text and the @ target, while
        // original stays the reposted item.
        intent.putExtra("repostContent", repost.content);
        intent.putExtra("atid", repost.userid);
        intent.putExtra("atscreenname", repost.screenname);
        intent.putExtra("repostBean", original);
        context.startActivity(intent);
    }
}
