/*
 * Fills a ListView with doctor rows taken from a list of DoctorListItem entries supplied by a
 * specialist fragment. getView reuses a row through the SpecialistItemHolder kept in its tag. It
 * then rebinds name, office and job title, description, counts, rating, head image and online
 * status from the item's DoctorDTO. Each item's fold flag decides whether the description shows in
 * full or on one ellipsized line. In mode 1 the add button shows whether the doctor is already the
 * user's doctor.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.lib.base.unit.RCDrawableUtil;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.RCFDSpecialistBaseFragment;
import com.galrarix.sdk.familydoctor.dto.DoctorDTO;
import com.galrarix.sdk.familydoctor.dto.DoctorListItem;
import com.galrarix.sdk.familydoctor.view.RCMyRatingBar;

import java.util.ArrayList;

public final class SpecialistConsultAdapter extends BaseAdapter {
    /**
     * The caller's list is used directly rather than copied, so getCount and getView see any
     * changes made to it.
     */
    ArrayList items;
    RCFDSpecialistBaseFragment fragment;
    Context context;
    RCHandler handler;
    private LayoutInflater inflater;

    private static int MODE_MY_DOCTOR = 1;
    private static int MODE_OTHER = 2;
    /**
     * Compared with MODE_MY_DOCTOR in getView. Any other value leaves the add button as the layout
     * or an earlier bind left it.
     */
    private int mode;
    /**
     * Add button text size from the layout, in pixels. It is used to restore the size after the
     * 10dp my-doctor style has been applied to a reused row.
     */
    private float addTextSizePx;

    public SpecialistConsultAdapter(RCFDSpecialistBaseFragment rcfdSpecialistBaseFragment,
                                    ArrayList arrayListResult, int type) {
        this.items = arrayListResult;
        this.fragment = rcfdSpecialistBaseFragment;
        this.context = fragment.getContext();
        inflater = LayoutInflater.from(context);
        this.mode = type;
        handler = new RCHandler(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Uses the position as the id, so an item's id changes whenever items before it are added
        // or removed.
        return i;
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        SpecialistItemHolder viewHolder;
        // A null view means a fresh row: it is inflated, every child is looked up once, and the
        // children are kept in the holder tag. Otherwise the stored holder is reused.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.rc_fd_item_specialist_consult_list,
                    viewGroup, false);
            viewHolder = new SpecialistItemHolder();
            viewHolder.addView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_add);
            // Read right after inflation and before any bind sets a 10dp size, so it is the
            // layout's own value.
            addTextSizePx = viewHolder.addView.getTextSize();
            viewHolder.arrowView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_arrow);
            viewHolder.descView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_desc);
            viewHolder.nameView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_name);
            viewHolder.countView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_count);
            viewHolder.officeView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_office);
            view.findViewById(R.id.tv_item_doctor_consult_job);
            viewHolder.videoView = (TextView) view
                    .findViewById(R.id.tv_item_doctor_consult_video);
            viewHolder.statusView = (ImageView) view
                    .findViewById(R.id.iv_item_doctor_consult_status);
            viewHolder.headView = (ImageView) view
                    .findViewById(R.id.iv_item_doctor_consult_head);
            viewHolder.ratingBar = (RCMyRatingBar) view.findViewById(R.id.ratingbar_item_doctor_consult);
            viewHolder.starCountView = (TextView) view.findViewById(R.id.tv_item_doctor_consult_star_number);

            viewHolder.videoView.setBackground(RCDrawableUtil.getMainColorDrawableBaseRadius(context));
            view.setTag(viewHolder);
        } else {
            viewHolder = (SpecialistItemHolder) view.getTag();
        }
        DoctorListItem doctorListItem = (DoctorListItem) items.get(i);
        final DoctorDTO doctorDto = doctorListItem.getDoctor();
        viewHolder.nameView.setText(doctorDto.name);
        // Office and job title share one line, joined by two spaces.
        viewHolder.officeView.setText(doctorDto.office + "  "
                + doctorDto.jobTitle);
        viewHolder.descView.setText(doctorDto.description);
        viewHolder.countView.setText(doctorDto.consultCount);
        viewHolder.starCountView.setText(doctorDto.star);
        // A null or empty star string gives zero stars. A non-empty one must parse as a float, or
        // Float.parseFloat throws NumberFormatException.
        if (!TextUtils.isEmpty(doctorDto.star)) {
            viewHolder.ratingBar.setStar(Float.parseFloat(doctorDto.star));
        } else {
            viewHolder.ratingBar.setStar(0f);
        }

        if (doctorListItem.isExpandable()) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the row for items that cannot
            // expand.
            viewHolder.arrowView.setVisibility(View.INVISIBLE);
        }

        // Unfolded shows the full description with the pack-up label. Folded limits it to one line
        // ending in an ellipsis, with the unfold label.
        if (!doctorListItem.isFolded()) {
            viewHolder.descView.setSingleLine(false);
            viewHolder.descView.setEllipsize(null);
            viewHolder.arrowView.setText(context
                    .getString(R.string.rc_packup));

            Drawable downDrawable = context.getResources().getDrawable(R.mipmap.rc_fd_ic_packup);
            // setCompoundDrawables draws a drawable only when its bounds are set, so the bounds
            // are set to its minimum size first.
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            viewHolder.arrowView.setCompoundDrawables(downDrawable, null, null, null);

        } else {
            viewHolder.descView.setLines(1);
            viewHolder.descView.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.arrowView.setText(context
                    .getString(R.string.rc_unfold));
            Drawable downDrawable = context.getResources().getDrawable(R.mipmap.rc_fd_ic_unfold);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            viewHolder.arrowView.setCompoundDrawables(downDrawable, null, null, null);

        }

        RCImageShow.loadUrl(doctorDto.headUrl,
                viewHolder.headView, 1);
        // Status 0 or 1 shows the idle icon, and 2 shows the line icon. Any other value leaves the
        // status background unchanged.
        if (doctorDto.status == 1
                || doctorDto.status == 0) {
            viewHolder.statusView.setBackgroundResource(R.mipmap.rc_fd_ic_family_doctor_idle);
        } else if (doctorDto.status == 2) {
            viewHolder.statusView.setBackgroundResource(R.mipmap.rc_fd_ic_family_doctor_line);
        }

        if (mode == MODE_MY_DOCTOR) {
            // A doctor who is already the user's doctor gets a disabled white label at 10dp in the
            // dark theme color. Otherwise the button gets "+ " before the label, the stroked
            // background, the saved pixel size and gray text, and is enabled.
            if (doctorDto.myDoctor) {
                viewHolder.addView.setText(
                        context.getString(R.string.rc_fd_my_doctor));
                viewHolder.addView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                viewHolder.addView.setTextColor(RCAndroid.getAttColor(context, R.attr.RCDarkColor));
                viewHolder.addView.setBackgroundColor(context.getResources().getColor(R.color.rc_white));
                viewHolder.addView.setEnabled(false);
            } else {
                viewHolder.addView.setBackgroundResource(R.drawable.rc_fd_btn_doctor_stroke_999);
                viewHolder.addView.setText(
                        "+ " + context.getString(R.string.rc_fd_my_doctor));
                viewHolder.addView.setTextSize(TypedValue.COMPLEX_UNIT_PX, addTextSizePx);
                viewHolder.addView.setTextColor(Color.parseColor("#999999"));
                viewHolder.addView.setEnabled(true);
            }
        }

        // New listeners are created on every bind so they capture this row's DoctorDTO, item and
        // position. A recycled view would otherwise keep the previous item's values.
        viewHolder.addView.setOnClickListener(new AddDoctorClickListener(this,
                doctorDto, i));
        viewHolder.arrowView
                .setOnClickListener(new DoctorPackupClickListener(this, doctorListItem, viewHolder));
        viewHolder.videoView
                .setOnClickListener(new DoctorDetailClickListener(this, doctorDto));
        return view;
    }
}
