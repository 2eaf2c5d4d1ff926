/*
 * Step-progress dialog built on an AlertDialog, with up to six labelled steps and one button. The
 * constructor copies at most six step labels over the defaults and creates the dialog. show must
 * come next, because it sets the content view and stores mWindow, which setCursel, setCurselText
 * and next all use. next advances the current step, recolors the labels and sets each visible step
 * icon to blue for done, yellow for current and grey for later. The button reports its label to
 * the OnBtnClickedListener, and dismiss clears mDlg so later show calls do nothing.
 */
package net.velsaro.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

public class TestProgressDialog {
    private AlertDialog mDlg = null;
    private Window mWindow = null;
    private RelativeLayout layoutBtn1 = null;
    private Context mContext = null;
    /**
     * Default labels for any of the six slots that the constructor's steps array does not fill.
     */
    private String[] mstrSteps = { "step1", "step2", "step3", "step4", "step5", "step6" };
    /**
     * Number of steps actually shown, from 0 to 6.
     */
    private int mnStepsSize = 0;
    /**
     * Current step index, kept within 0 to 5.
     */
    private int mnCursel = 0;
    /**
     * imgid, layoutid and textid are parallel by step index, and each lists six views that the
     * testprogress layout must contain.
     */
    int[] imgid = { R.id.ivIcon1, R.id.ivIcon2, R.id.ivIcon3, R.id.ivIcon4, R.id.ivIcon5, R.id.ivIcon6 };
    int[] layoutid = { R.id.layoutStep1, R.id.layoutStep2, R.id.layoutStep3, R.id.layoutStep4, R.id.layoutStep5, R.id.layoutStep6 };
    int[] textid = { R.id.tvText1, R.id.tvText2, R.id.tvText3, R.id.tvText4, R.id.tvText5, R.id.tvText6 };
    private OnBtnClickedListener mOnClickedListener = null;
    private String mstrTitle;
    private String mstrButton1;

    public TestProgressDialog(Context context, String msg, String btn1, String[] steps) {
        mContext = context;
        this.mstrTitle = msg;
        this.mstrButton1 = btn1;
        // Caps the copied labels at six: with 8 steps only the first 6 are kept, and with 3 steps
        // slots 3 to 5 keep their defaults and show does not make them visible.
        mnStepsSize = Math.min(6, steps.length);
        for (int i = 0; i < mnStepsSize; i++) {
            mstrSteps[i] = steps[i];
        }
        mDlg = new AlertDialog.Builder(mContext).create();
        mDlg.setCanceledOnTouchOutside(false);
    }

    public void setOnClickWhenStateIsZHENGCHANG(OnBtnClickedListener l) {
        mOnClickedListener = l;
    }

    /**
     * The content is set after mDlg.show because AlertDialog installs its own content while
     * showing, which would replace a view set earlier.
     */
    public void show() {
        if (mDlg == null)
            return;
        mDlg.show();
        mWindow = mDlg.getWindow();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.testprogress, null);
        mWindow.setContentView(view);
        ((TextView) mWindow.findViewById(R.id.tvTitle)).setText(mstrTitle);
        ((TextView) mWindow.findViewById(R.id.tvButton1)).setText(mstrButton1);
        layoutBtn1 = (RelativeLayout) mWindow.findViewById(R.id.layoutBtn1);
        // The tag carries the button label that the click handler passes on.
        layoutBtn1.setTag(mstrButton1);
        layoutBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickedListener != null)
                    mOnClickedListener.onClick((String) v.getTag());
            }
        });

        // 增加步骤提示
        int mnSteps = Math.min(6, mstrSteps.length);
        // Only the first mnStepsSize step rows are made visible.
        for (int i = 0; i < mnStepsSize; i++) {
            ((TextView) mWindow.findViewById(textid[i])).setText(mstrSteps[i]);
            ((LinearLayout) mWindow.findViewById(layoutid[i])).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing mDlg turns later show and dismiss calls into no-ops, while mWindow keeps its last
     * value.
     */
    public void dismiss() {
        if (mDlg == null)
            return;
        mDlg.dismiss();
        mDlg = null;
    }

    public int getCursel() {
        return mnCursel;
    }

    /**
     * Ignored before show and for steps outside 0 to 5. Otherwise it greys all six labels, hidden
     * slots included, then darkens the chosen one; the icons are left unchanged.
     */
    public void setCursel(int step) {
        if (mWindow == null)
            return;
        if (step < 0 || step >= 6)
            return;
        mnCursel = step;
        for (int i = 0; i < 6; i++) {
            ((TextView) mWindow.findViewById(textid[i])).setTextColor(Color.GRAY);
        }
        ((TextView) mWindow.findViewById(textid[mnCursel])).setTextColor(0xFF555555);
    }

    /**
     * Replaces the label of the current step, and only after show.
     */
    public void setCurselText(String text) {
        if (mWindow == null)
            return;
        if (mnCursel < 0 || mnCursel >= 6)
            return;
        ((TextView) mWindow.findViewById(textid[mnCursel])).setText(text);
    }

    /**
     * Needs show to have run first. The step advances only up to 5; when it is already 5 it stays
     * there and the previous-label recolor hits step 4. Icons cover only the visible steps: with
     * mnCursel 2 after the increment, steps 0 and 1 turn blue, step 2 yellow and the rest grey.
     */
    public void next() {
        if (mnCursel < 5)
            mnCursel++;

        ((TextView) mWindow.findViewById(textid[mnCursel - 1])).setTextColor(Color.GRAY);
        ((TextView) mWindow.findViewById(textid[mnCursel])).setTextColor(0xFF555555);

        for (int i = 0; i < mnStepsSize; i++) {
            ImageView iv = (ImageView) mWindow.findViewById(imgid[i]);
            if (i < mnCursel) {
                iv.setImageResource(R.drawable.step_blue);
            }
            else if (i == mnCursel) {
                iv.setImageResource(R.drawable.step_yellow);
            }
            else {
                iv.setImageResource(R.drawable.step_grey);
            }
        }
    }

    /**
     * Receives the button label passed to the constructor.
     */
    public interface OnBtnClickedListener {
        void onClick(String btn);
    }

}
