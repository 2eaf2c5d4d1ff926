/*
 * Fills a FamilyDynamicViewHolder from a FamilyDynamicModel for the feed item at a given position.
 * loadDynamicView sets the header (nickname, text, relative time, head image) and builds the
 * praise-name line plus one long-pressable TextView per comment. It then switches on the model's
 * type to show one content section and hands filling to loadCustomDynamic, loadSport, loadDP or
 * loadSleep. Item indices are stored as view tags, and the FamilyDynamicView callback is passed to
 * the comment menu dialog and the image grid adapter. Two xUtils ImageOptions built in the
 * constructor are reused for every bind.
 */
package com.obdetra.health.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.FamilyDynamicCommentsModel;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.FamilyDynamicPraiseUserModel;
import com.obdetra.health.ui.adapter.FamilyDynamicGridImageAdapter;
import com.obdetra.health.ui.adapter.holder.FamilyDynamicViewHolder;
import com.obdetra.health.ui.dialog.FamilyDynamicCommentMenuDialog;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class FamilyDynamicHelper {

    /**
     * Used to create comment TextViews, read resources and strings, and open the comment menu
     * dialog.
     */
    private Context context;
    /**
     * Options for head images: a square center-crop, showing R.drawable.user while loading and on
     * failure.
     */
    private ImageOptions userHeadImageOptions;
    /**
     * Options for a custom dynamic that has exactly one picture; it is given a larger 200x300 dp
     * frame.
     */
    private ImageOptions singleImageOptions;

    /**
     * DensityUtil.dip2px turns dp into pixels, so at a screen density of 2.0 the 50 dp head
     * becomes about 100 px; both option sets are built once here rather than on every bind.
     */
    public FamilyDynamicHelper(Context context) {
        this.context = context;
        userHeadImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.user)
                .setFailureDrawableId(R.drawable.user)
                .setAutoRotate(false)
                .build();
        singleImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(200), DensityUtil.dip2px(300))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.user)
                .setFailureDrawableId(R.drawable.user)
                .setAutoRotate(false)
                .build();
    }

    /**
     * Binds every part of one item; each type branch sets the visibility of the sections it uses,
     * so a holder that already showed another item does not keep its old layout.
     */
    public void loadDynamicView(FamilyDynamicViewHolder holder, FamilyDynamicModel model, final FamilyDynamicView familyDynamicView, final int position, final long currentUserId) {
        //设置Tag
        holder.tvPraiseOption.setTag(position);
        holder.tvCommentOption.setTag(position);
        holder.viewBloodPressure.setTag(position);
        holder.viewHealthSchemes.setTag(position);
        // A null nickname is shown as empty text instead.
        holder.tvNickname.setText(model.getUserNickname() != null ? model.getUserNickname() : "");
        holder.tvDescribe.setText(model.getContent());
        // createTime is parsed by DateUtil and then rendered as friendly relative text.
        holder.tvTime.setText(DateUtil.getFriendlyTime(DateUtil.parseTime(model.getCreateTime())));

        //用户头像
        x.image().bind(holder.imgHead, model.getUserHeadImg(), userHeadImageOptions);

        // The comment-and-praise block appears only when at least one of the two lists is
        // non-empty; null and empty lists are treated alike.
        if ((model.getComments() != null && model.getComments().size() != 0)
                || (model.getPraiseUser() != null && model.getPraiseUser().size() != 0)) {
            holder.viewCommentAndPraise.setVisibility(View.VISIBLE);
            //先判断是否有点赞用户
            if (model.getPraiseUser() != null && model.getPraiseUser().size() > 0) {
                holder.tvPraiseName.setVisibility(View.VISIBLE);
                // Each name is prefixed with a comma and substring(1) drops the first one, so
                // users A and B give ",A,B" then "A,B"; the list is known to be non-empty here, so
                // substring(1) has a character to drop.
                StringBuilder namesBuffer = new StringBuilder();
                for (FamilyDynamicPraiseUserModel praiseUserModel : model.getPraiseUser()) {
                    namesBuffer.append(",");
                    namesBuffer.append(praiseUserModel.getNickname());
                }
                holder.tvPraiseName.setText(namesBuffer.substring(1));
            } else {
                holder.tvPraiseName.setVisibility(View.GONE);
            }

            //再判断是否有评论用户
            if (model.getComments() != null && model.getComments().size() > 0) {
                holder.viewComment.setVisibility(View.VISIBLE);
                // Clearing old comment views first stops a reused holder from stacking the
                // previous item's comments under the new ones.
                holder.viewComment.removeAllViews();
                for (int i = 0; i < model.getComments().size(); i++) {
                    final FamilyDynamicCommentsModel commentsModel = model.getComments().get(i);
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setBackgroundResource(R.drawable.transparent_dark10_selector);

                    // getDimension already returns pixels, so the PX unit keeps the size from
                    // being scaled by density a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.family_dynamic_comment_txt_size));
                    // Joins the comment author's nickname and the comment text with a full-width
                    // colon.
                    textView.setText(commentsModel.getUserNickname() + "：" + commentsModel.getContent());

                    // Three keyed tags carry the item index, the comment index and whether the
                    // comment's author is the current user; the listener reads these back from the
                    // view it receives.
                    textView.setTag(R.id.family_dynamic_position, position);
                    textView.setTag(R.id.family_dynamic_comment_position, i);
                    textView.setTag(R.id.family_dynamic_comment_is_self, commentsModel.getUserId() == currentUserId);
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int mPosition = (Integer) v.getTag(R.id.family_dynamic_position);
                            int commentPosition = (Integer) v.getTag(R.id.family_dynamic_comment_position);
                            boolean isSelf = (Boolean) v.getTag(R.id.family_dynamic_comment_is_self);
                            // The dialog gets the FamilyDynamicView callback together with both
                            // indices and the isSelf flag.
                            new FamilyDynamicCommentMenuDialog(context, familyDynamicView, mPosition, commentPosition, isSelf).show();
                            return false;
                        }
                    });
                    holder.viewComment.addView(textView);
                }
            } else {
                holder.viewComment.setVisibility(View.GONE);
            }
        } else {
            holder.viewCommentAndPraise.setVisibility(View.GONE);
        }

        //动态类型的判断
        switch (model.getType()) {
            case 4://自定义
                holder.tvNotSupported.setVisibility(View.GONE);
                holder.viewSport.setVisibility(View.GONE);
                holder.viewBP.setVisibility(View.GONE);
                holder.viewSleep.setVisibility(View.GONE);
                holder.viewContent.setVisibility(View.VISIBLE);
                holder.viewImage.setVisibility(View.VISIBLE);
                loadCustomDynamic(model, holder, position, familyDynamicView);
                break;
            case 5://运动
                holder.tvNotSupported.setVisibility(View.GONE);
                holder.viewBP.setVisibility(View.GONE);
                holder.viewImage.setVisibility(View.GONE);
                holder.viewSleep.setVisibility(View.GONE);
                holder.viewContent.setVisibility(View.VISIBLE);
                holder.viewSport.setVisibility(View.VISIBLE);
                // Only the sport and sleep sections get a position tag, and only in their own
                // case.
                holder.viewSport.setTag(position);
                loadSport(model, holder);
                break;
            case 6://血压
                holder.tvNotSupported.setVisibility(View.GONE);
                holder.viewSport.setVisibility(View.GONE);
                holder.viewImage.setVisibility(View.GONE);
                holder.viewSleep.setVisibility(View.GONE);
                holder.viewContent.setVisibility(View.VISIBLE);
                holder.viewBP.setVisibility(View.VISIBLE);
                loadDP(model, holder);
                break;
            case 8://睡眠
                holder.tvNotSupported.setVisibility(View.GONE);
                holder.viewSport.setVisibility(View.GONE);
                holder.viewImage.setVisibility(View.GONE);
                holder.viewBP.setVisibility(View.GONE);
                holder.viewContent.setVisibility(View.VISIBLE);
                holder.viewSleep.setVisibility(View.VISIBLE);
                holder.viewSleep.setTag(position);
                loadSleep(context, model, holder);
                break;
            // Any other type shows the not-supported text and clears the grid adapter and the
            // single image, dropping pictures a reused holder may still hold.
            default:
                holder.viewContent.setVisibility(View.GONE);
                holder.viewImage.setVisibility(View.GONE);
                holder.tvNotSupported.setVisibility(View.VISIBLE);
                holder.gvMultiple.setAdapter(null);
                holder.imgvSingle.setImageBitmap(null);
                holder.viewSport.setVisibility(View.GONE);
                break;
        }

        //是否已点赞
        boolean isPraise = false;
        if (model.getPraiseUser() != null && model.getPraiseUser().size() > 0) {
            for (FamilyDynamicPraiseUserModel familyDynamicPraiseUserModel : model.getPraiseUser()) {
                if (familyDynamicPraiseUserModel.getUserId() == currentUserId) {
                    isPraise = true;
                }
            }
        }
        if (isPraise) {
            holder.tvPraiseOption.setText(context.getString(R.string.family_dynamic_cancel_praise));
        } else {
            holder.tvPraiseOption.setText(context.getString(R.string.family_dynamic_praise));
        }

        //删除
        if (model.getType() == 4 && model.getUserId() == currentUserId) {
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDelete.setTag(position);
        } else {
            holder.tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义类型动态
     */
    public void loadCustomDynamic(FamilyDynamicModel model, FamilyDynamicViewHolder holder, int position, final FamilyDynamicView familyDynamicView) {
        if (model.getImages() != null && model.getImages().size() != 0) {
            if (model.getImages().size() == 1) {
                holder.imgvSingle.setVisibility(View.VISIBLE);
                holder.gvMultiple.setVisibility(View.GONE);
                holder.imgvSingle.setTag(position);
                x.image().bind(holder.imgvSingle, StringUtil.getMiddleUrl(model.getImages().get(0)), singleImageOptions);
            } else {
                holder.imgvSingle.setVisibility(View.GONE);
                holder.gvMultiple.setVisibility(View.VISIBLE);
                holder.gvMultiple.setAdapter(new FamilyDynamicGridImageAdapter(context, model.getImages(), position, familyDynamicView));
            }
        } else {
            holder.imgvSingle.setVisibility(View.GONE);
            holder.gvMultiple.setVisibility(View.GONE);
        }
    }

    //渲染血压类型
    public void loadDP(FamilyDynamicModel model, FamilyDynamicViewHolder holder) {
        FamilyDynamicModel.BloodPressureBean bloodPressure = model.getBloodPressure();
        if (bloodPressure == null) {
            return;
        }
        holder.tvBP.setText(bloodPressure.getSbp() + "/" + bloodPressure.getDbp());
        holder.tvHR.setText(String.valueOf(bloodPressure.getPulse()));
        holder.tvHRType.setText(bloodPressure.getHrType());
        holder.tvBPType.setText(bloodPressure.getBpType());
    }

    //渲染睡眠类型
    public void loadSleep(Context context, FamilyDynamicModel model, FamilyDynamicViewHolder holder) {
        FamilyDynamicModel.SleepBean sleep = model.getSleep();
        if (sleep == null) {
            return;
        }
        holder.tvSleepTime.setText(String.valueOf(sleep.getValidTime()));
        holder.tvSleepType.setText(getSleepStatusName(context, sleep.getStatus()));
    }

    //渲染运动类型
    public void loadSport(FamilyDynamicModel model, FamilyDynamicViewHolder holder) {
        FamilyDynamicModel.SportBean sport = model.getSport();
        if (sport == null) {
            return;
        }
        holder.tvSportStep.setText(String.valueOf(sport.getStep()));
        holder.tvSportKcal.setText(String.valueOf(sport.getCalorie()));
        holder.tvSportDistance.setText(String.valueOf(sport.getDistance()));
    }

    /**
     * Maps codes 0, 2, 3, 4 and 5 to their string resources; 1 and every other value fall through
     * to the unknown label.
     */
    private String getSleepStatusName(Context context, int sleepStatus) {
        String statusName;
        switch (sleepStatus) {
            case 0:
                statusName = context.getString(R.string.sleep_status_not_to_wear);
                break;
            case 2:
                statusName = context.getString(R.string.sleep_status_bad);
                break;
            case 3:
                statusName = context.getString(R.string.sleep_status_range);
                break;
            case 4:
                statusName = context.getString(R.string.sleep_status_middle);
                break;
            case 5:
                statusName = context.getString(R.string.sleep_status_high);
                break;
            default:
                statusName = context.getString(R.string.sleep_status_unknown);
                break;
        }
        return statusName;
    }
}
