/*
 * Backs a grid of checkable labels read from the "tag_name" fields of a JSON array. A boolean
 * array parallel to the label list holds each checkbox's state. add and remove keep the two in
 * step by growing or shifting the flags, and the getters join either all labels or only the
 * checked ones into comma-separated text.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;

import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;

import yx.nianjia.com.cn.R;

public class LabelGridViewAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<String> labels;
    /**
     * isCheck[i] is the state of labels.get(i); the array may be longer than the list.
     */
    private boolean[] isCheck;

    public LabelGridViewAdapter(Context context, JSONArray array) {
        this.context = context;
        labels = new ArrayList<String>();
        isCheck = new boolean[array.length()];
        for (int i = 0; i < array.length(); i++) {
            labels.add(array.optJSONObject(i).optString("tag_name"));
            isCheck[i] = false;
        }
    }

    /**
     * Joins non-empty labels with commas and drops the trailing comma; for example, "a", "", "b"
     * give "a,b", and no labels give "".
     */
    public String getLabelString() {
        String string = "";
        for (String label : labels) {
            if (!StringUtils.isEmpty(label))
                string += label + ",";
        }
        return StringUtils.isEmpty(string) ? "" : string.substring(0, string.length() - 1);
    }

    public String getCheckedLabelString() {
        String string = "";
        for (int i = 0; i < labels.size(); i++) {
            if (isCheck[i] && !StringUtils.isEmpty(labels.get(i)))
                string += labels.get(i) + ",";
        }
        return StringUtils.isEmpty(string) ? "" : string.substring(0, string.length() - 1);
    }

    public ArrayList<String> getLabels() {
        return labels;
    }


    /**
     * Shifts the flags after location one slot left and clears the last slot, so each remaining
     * label keeps its checked state.
     */
    public String remove(int location) {
        String removed = labels.remove(location);
        System.arraycopy(isCheck, location + 1, isCheck, location, isCheck.length - location - 1);
        isCheck[isCheck.length - 1] = false;
        return removed;
    }

    /**
     * Duplicates are refused. When the list already fills the flag array, the array grows to one
     * more slot (for example, from 3 to 4), and the new slot starts unchecked.
     */
    public boolean add(String object) {
        if (!labels.contains(object)) {
            if (labels.size() >= isCheck.length)
                isCheck = Arrays.copyOf(isCheck, labels.size() + 1);
            return labels.add(object);
        } else
            return false;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new checkbox is inflated for every call.
        CheckBox cbLabel = (CheckBox) LayoutInflater.from(context).inflate(R.layout.label_item, null);
        // The listener is attached before setChecked, so restoring the saved state writes the same
        // value back into isCheck.
        cbLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedValue) {
                isCheck[position] = isCheckedValue;
            }
        });
        cbLabel.setText(getItem(position));
        cbLabel.setChecked(isCheck[position]);
        return cbLabel;
    }
}
