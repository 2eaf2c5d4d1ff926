/*
 * RecyclerView adapter with one row per CommentDTO, showing doctor name and title, hospital,
 * comment text, user phone and a star grade. Rows are inflated from one layout and their views are
 * cached in Holder.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.CommentDTO;
import com.galrarix.sdk.familydoctor.view.RCMyRatingBar;

import java.util.List;

/**
 * 我的评价列表
 */
public final class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.Holder> {
    /**
     * The list is stored as given, not copied, so changes the caller makes to it appear only after
     * a notify call.
     */
    private final List<CommentDTO> items;

    public EvaluateAdapter(List<CommentDTO> items) {
        this.items = items;
    }

    /**
     * Looks up each row's views once, when the row is created, so binding only sets their values.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView doctorView;
        final TextView hospitalView;
        final TextView commentView;
        final TextView phoneView;
        final RCMyRatingBar gradeView;

        Holder(View view) {
            super(view);
            doctorView = (TextView) view.findViewById(R.id.tv_item_fd_evaluate_doctor);
            hospitalView = (TextView) view.findViewById(R.id.tv_item_fd_evaluate_hospital);
            commentView = (TextView) view.findViewById(R.id.tv_item_fd_evaluate_comment);
            phoneView = (TextView) view.findViewById(R.id.tv_item_fd_evaluate_phone);
            gradeView = (RCMyRatingBar) view.findViewById(R.id.rb_item_fd_evaluate);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_fd_item_evaluate, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommentDTO comment = items.get(position);
        // Name and title are joined with two spaces.
        holder.doctorView.setText(comment.doctorName + "  " + comment.doctorTitle);
        holder.hospitalView.setText(comment.hospitalName);
        holder.commentView.setText(comment.comment);
        holder.phoneView.setText(comment.userPhone);
        // An empty or null grade shows 0 stars. Otherwise the text is parsed, so "4" gives 4.0f.
        holder.gradeView.setStar(TextUtils.isEmpty(comment.grade) ? 0 : Float.parseFloat(comment.grade));
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size at the time of the call.
        return items.size();
    }
}
