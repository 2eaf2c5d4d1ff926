/*
 * Drives the consultation conversation list. Each record is mapped by its type and speaker fields
 * to one of four view types, and each type has its own holder and layout. Text rows are bound
 * inline in onBindViewHolder, while photo rows and user-selection rows go through helper methods.
 * User rows host a grid chooser of sick entries whose taps go to SickItemClickListener2 and
 * PerfectClickListener. Adding a person goes through registerUserSelect, which opens the add-user
 * screen and subscribes to EventBus until onUserInfoEvent hands the JSON result to the stored
 * listener.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.lib.base.unit.RCDateUtil;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.RCFDAddUserActivity;
import com.galrarix.sdk.familydoctor.app.RCFDHBPConsultProfessorActivity;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;
import com.galrarix.sdk.familydoctor.request.SickSelection;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 高血压专家会诊Adapter
 */
public final class HbpConsultAdapter extends RecyclerView.Adapter {

    /**
     * Host screen; the listeners use it to show toasts, open the questionnaire and photo preview,
     * and save the chosen sick entry, and addRecord scrolls its list.
     */
    RCFDHBPConsultProfessorActivity activity;
    /**
     * Backing list shared with the listener classes, which read and update entries by position;
     * every element is cast to RCHBPRecordListDTO on lookup and bind.
     */
    List records;
    /**
     * Doctor type from the caller; 1001 selects one default header icon and any other value
     * selects the other, in every bind path.
     */
    private int role = 0;

    private SickSelection requester;
    /**
     * Listener for the pending add-user request; registerUserSelect replaces it and
     * onUserInfoEvent reports to it.
     */
    private UserSelectListener userSelectListener;

    /**
     * 高血压专家会诊列表适配
     * @param activity 上下文
     * @param records 数据源
     * @param role 当前医生类型
     */
    public HbpConsultAdapter(RCFDHBPConsultProfessorActivity activity, List records,int role) {
        this.activity = activity;
        this.records = records;
        this.role = role;
        new ConsultRequest(activity);
    }

    /**
     * Sets choose 1 on the first entry of the row's sick list whose id equals the chooser's
     * current selection, then redraws the row; if no id matches, nothing changes.
     */
    public final void chooseSick(final int index, final UserViewHolder viewHolder) {
        long selectedId = viewHolder.sickAdapter.getSelectedId();

        ArrayList<RCHBPRecordListDTO.SicksDTO> sicksDTOs = ((RCHBPRecordListDTO) records.get(index)).getSicks();
        for (int i = 0; i < sicksDTOs.size(); i++) {
            if (sicksDTOs.get(i).getSick_id() == selectedId) {
                sicksDTOs.get(i).setChoose(1);
                ((RCHBPRecordListDTO) records.get(index)).setSicks(sicksDTOs);
                notifyItemChanged(index);
                break;
            }
        }

    }

    /**
     * Binds a photo row: role-based default header, time label, then the photo and the record icon
     * loads. The icon load targets the same view after the default header has been set.
     */
    private void bindPhotoHolder(PhotoViewHolder holder, final RCHBPRecordListDTO recordListDTO) {

        if (role == 1001) {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
        } else {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
        }
        // The time label shows only for an update_time above zero; zero or below hides it. The
        // value goes to formatTime as a decimal string with an HH:mm pattern.
        if (recordListDTO.getUpdate_time() > 0) {
            holder.timeView.setText(RCDateUtil.formatTime("" + recordListDTO.getUpdate_time(), "HH:mm"));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        RCImageShow.loadUrl(recordListDTO.getImg_url(), holder.photoView, 3);
        RCImageShow.loadUrl(recordListDTO.getIcon(), holder.headView, 1);
        // A new click listener is attached on every bind, so a recycled holder opens the record
        // that is bound to it now.
        holder.photoView.setOnClickListener(new PhotoClickListener(this, recordListDTO));
    }

    private void bindLeftHolder(LeftViewHolder holder, RCHBPRecordListDTO recordListDTO) {
        if (role == 1001) {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
        } else {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
        }
        if (recordListDTO.getUpdate_time() > 0) {
            holder.timeView.setText(RCDateUtil.formatTime("" + recordListDTO.getUpdate_time(), "HH:mm"));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        holder.contentView.setText(recordListDTO.getRecord());
    }

    private void bindRightHolder(RightViewHolder holder, RCHBPRecordListDTO recordListDTO) {
        if (role == 1001) {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
        } else {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
        }
        if (recordListDTO.getUpdate_time() > 0) {
            holder.timeView.setText(RCDateUtil.formatTime("" + recordListDTO.getUpdate_time(), "HH:mm"));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        holder.contentView.setText(recordListDTO.getRecord());
        RCImageShow.loadUrl(recordListDTO.getIcon(), holder.headView, 1);
    }


    /**
     * Binds a user-selection row. sicksDTO is the row's sick list fed to the chooser, and index is
     * the adapter position the listeners use to find the record again.
     */
    private void bindUserHolder(UserViewHolder holder, List sicksDTO, int index) {
        holder.perfectText.setEnabled(false);

        if (role == 1001) {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
        } else {
            holder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
        }
        // Resets the prompt to its enabled state, because a recycled holder may still show the
        // completed state from another row.
        holder.perfectText.setText("去完善");
        holder.perfectText.setTextColor(RCAndroid.getAttColor(activity, R.attr.RCDarkColor));
        holder.perfectText.setEnabled(true);

        ArrayList<RCHBPRecordListDTO.SicksDTO> sicks = ((RCHBPRecordListDTO) records.get(index)).getSicks();

        // perfect becomes true as soon as any entry has choose 1, whether or not its questionnaire
        // is filled, and it then blocks both listeners. The prompt switches to the disabled
        // completed state only when that entry also has a questionnaire_id above 0. Example:
        // entries with choose 0 and 1, the second with questionnaire_id 0, give perfect true but
        // keep the prompt enabled.
        boolean perfect = false;
        for (int i = 0; i < sicks.size(); i++) {
            if (sicks.get(i).getChoose() == 1) {
                if (sicks.get(i).getQuestionnaire_id() > 0) {
                    holder.perfectText.setText("已完善");
                    holder.perfectText.setTextColor(Color.parseColor("#666666"));
                    holder.perfectText.setEnabled(false);
                }
                perfect = true;
                break;
            }
        }

        // Both listeners capture this bind's perfect and index values, so they only stay accurate
        // until the row is bound again.
        holder.sickAdapter.setOnItemClickListener(new SickItemClickListener2(this, perfect, sicksDTO, holder, index));
        holder.sickAdapter.setItems(sicksDTO);
        holder.perfectText.setOnClickListener(new PerfectClickListener(this, perfect, holder, index));
    }

    /**
     * Stores the listener, opens the add-user screen and subscribes this adapter to receive the
     * JSON result event; a later call replaces the stored listener.
     */
    public final void registerUserSelect(Context context, UserSelectListener listener) {
        userSelectListener = listener;
        RCFDAddUserActivity.goActivity(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread for any JSONObject posted while registered, and unregisters first so
     * each registration consumes one result. A result with user_id reports success with its name
     * and id; any other result reports failure with an empty name and -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(JSONObject result) {
        EventBus.getDefault().unregister(this);
        if (userSelectListener != null) {
            if (result.has("user_id")) {
                userSelectListener.onUserSelected(true, result.optString("name"), result.optLong("user_id"));
            } else {
                userSelectListener.onUserSelected(false, "", -1);
            }
        }
    }

    /**
     * Appends one record, notifies the insert at the new last position and scrolls the host list
     * there; with 4 records before the call, position 4 is inserted and shown.
     */
    public final void addRecord(RCHBPRecordListDTO recordListDTO) {
        records.add(recordListDTO);
        notifyItemInserted(records.size() - 1);
        activity.rvHbpConsultProfessor.scrollToPosition(records.size() - 1);
    }

    /**
     * Inserts a batch at the top, keeping its order. The parameter shadows the field, so
     * this.records is the backing list. An empty batch does nothing, one record uses a single
     * insert notification, and more records use one range notification starting at 0.
     */
    public final void prependRecords(List records) {
        if (records.size() == 0) return;
        if (records.size() == 1) {
            this.records.add(0, records.get(0));
            notifyItemInserted(0);
            return;
        }
        this.records.addAll(0, records);
        notifyItemRangeInserted(0, records.size());
    }


    /**
     * Passes the RecyclerView as parent so layout params are resolved, but with attachToRoot false
     * because RecyclerView attaches item views itself.
     */
    private static View inflate2(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public final int getItemCount() {
        return records.size();
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; only their
     * being distinct matters.
     */
    private static int viewTypeUser = 0xff11;
    private static int viewTypeRight = 0xff12;
    private static int viewTypeSystem = 0xff13;
    private static int viewTypePhoto = 0xff14;

    /**
     * 根据数据源判断控制
     * @param position item位置
     * @return Item 显示类型
     */
    @Override
    public final int getItemViewType(int position) {
        // Maps (type, speaker) as follows: (1,1) system, (0,0) user, (2,1) photo, and (1,0) or
        // (1,2) right; any other pair returns 0. Example: type 1 with speaker 2 gives
        // viewTypeRight.
        int type = ((RCHBPRecordListDTO) records.get(position)).getType();
        int speaker = ((RCHBPRecordListDTO) records.get(position)).getSpeaker();
        if (type == 1 && speaker == 1) {
            return viewTypeSystem;
        } else if (type == 0 && speaker == 0) {
            return viewTypeUser;
        } else if (type == 2 && speaker == 1) {
            return viewTypePhoto;
        } else if ((type == 1 && speaker == 0) || (type == 1 && speaker == 2)) {
            return viewTypeRight;
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // System rows get RightViewHolder with the right layout, and right rows get LeftViewHolder
        // with the left layout.
        if (viewType == viewTypeSystem) {
            return new RightViewHolder(inflate2(parent, R.layout.item_list_hbp_consult_right));
        } else if (viewType == viewTypeRight) {
            return new LeftViewHolder(inflate2(parent, R.layout.item_list_hbp_consult_left));
        } else if (viewType == viewTypeUser) {
            // Only the user holder takes the adapter, which it uses to build its grid chooser with
            // the host screen as context.
            return new UserViewHolder(this, inflate2(parent, R.layout.item_list_hbp_consult_user));
        } else if (viewType == viewTypePhoto) {
            return new PhotoViewHolder(inflate2(parent, R.layout.item_list_hbp_consult_photo));
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created in onCreateViewHolder rather than on the view
        // type.
        if (holder instanceof LeftViewHolder) {
            RCHBPRecordListDTO recordListDTO = (RCHBPRecordListDTO) records.get(position);
            LeftViewHolder tempHolder = (LeftViewHolder) holder;
            if (role == 1001) {
                tempHolder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
            } else {
                tempHolder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
            }
            if (recordListDTO.getUpdate_time() > 0) {
                tempHolder.timeView.setText(RCDateUtil.formatTime("" + recordListDTO.getUpdate_time(), "HH:mm"));
                tempHolder.timeView.setVisibility(View.VISIBLE);
            } else {
                tempHolder.timeView.setVisibility(View.GONE);
            }
            tempHolder.contentView.setText(recordListDTO.getRecord());

        } else if (holder instanceof RightViewHolder) {
            RCHBPRecordListDTO recordListDTO = (RCHBPRecordListDTO) records.get(position);
            RightViewHolder tempHolder = (RightViewHolder) holder;
            if (role == 1001) {
                tempHolder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hbp);
            } else {
                tempHolder.headView.setImageResource(R.mipmap.rc_fd_ic_head_hdy);
            }
            if (recordListDTO.getUpdate_time() > 0) {
                tempHolder.timeView.setText(RCDateUtil.formatTime("" + recordListDTO.getUpdate_time(), "HH:mm"));
                tempHolder.timeView.setVisibility(View.VISIBLE);
            } else {
                tempHolder.timeView.setVisibility(View.GONE);
            }
            tempHolder.contentView.setText(recordListDTO.getRecord());
            // Right-side rows also load the record icon into the header; left-side rows keep the
            // role default.
            RCImageShow.loadUrl(recordListDTO.getIcon(), tempHolder.headView, 1);
        } else if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            // Passes the record's own sick list and the position as they are at bind time.
            bindUserHolder(userViewHolder, ((RCHBPRecordListDTO) records.get(position)).getSicks(), position);
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            bindPhotoHolder(photoViewHolder, (RCHBPRecordListDTO) records.get(position));
        }

    }


}
