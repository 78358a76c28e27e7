/*
 * Inflates the given row layout for each task and fills a title and a state text. The title is a
 * localized name looked up from the task's jsonvalue code, with the experience added when present.
 * The state follows a fixed precedence of the task flags. Disabled tasks also dim and disable the
 * whole row.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;

import java.util.List;

/**
 * A list of the task center (daily, event or new-user tasks) under its title header: each task's
 * name with the experience it gives, and its state (go, claim the reward, claimed, locked).
 */
public class ExtraTaskAdapter extends BaseHFAdapter<ExtraAwardTaskBean> {

    private final int layoutId;

    public ExtraTaskAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The tasks themselves (the list the adapter shows). */
    public List<ExtraAwardTaskBean> getDataList() {
        return i;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the row the parent's layout params;
        // the RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // An empty anonymous holder is enough because each bind looks its views up again by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, ExtraAwardTaskBean task, int dataPosition) {
        Context context = holder.itemView.getContext();
        TextView title = (TextView) holder.itemView.findViewById(R.id.extra_task_title);
        TextView state = (TextView) holder.itemView.findViewById(R.id.extra_task_state);
        String name = taskName(context, task.getJsonvalue());
        // A null or empty expva leaves the bare name; otherwise the name and experience go through
        // the extra_ui_task_with_exp format.
        if (!TextUtils.isEmpty(task.getExpva())) {
            name = context.getString(R.string.extra_ui_task_with_exp, name, task.getExpva());
        }
        title.setText(name);
        int stateText;
        // The checks run in order of precedence. Locked beats everything, then claimed, then
        // finished but unclaimed, else go. For example, an enabled task that is both finished and
        // awarded shows done, not claim.
        if (!task.isEnable()) {
            stateText = R.string.extra_task_locked;
        } else if (task.isGetAward()) {
            stateText = R.string.extra_task_done;
        } else if (task.isFinish()) {
            stateText = R.string.extra_task_claim;
        } else {
            stateText = R.string.extra_task_go;
        }
        state.setText(stateText);
        // Every bind resets enabled and alpha, so a recycled row that was locked is not left
        // dimmed.
        holder.itemView.setEnabled(task.isEnable());
        holder.itemView.setAlpha(task.isEnable() ? 1f : 0.5f);
    }

    /** The task's name from its code (string extra_task_<code>), "Task" for unknown codes. */
    private static String taskName(Context context, String code) {
        // getIdentifier returns 0 when no string of that name exists, and a null code skips the
        // lookup. Code "share" would look up extra_task_share, and any miss falls back to
        // extra_task_other.
        int id = code == null ? 0 : context.getResources().getIdentifier("extra_task_" + code, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.extra_task_other);
    }
}
