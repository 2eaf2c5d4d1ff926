/*
 * Lists health topics from a JSON array, one row per topic showing avatar, name and note, and
 * keyed by each object's fs_id. addData merges later pages into the same array by fs_id, and
 * getView tags each row with its topic object.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 健康话题列表适配器
 */
public class HealthTopicListAdapter extends BaseAdapter {

    private Context context;

    // 用于显示头像的位图管理
    private BitmapManager bmpManager;
    private JSONArray array;

    public HealthTopicListAdapter(Context mContext, JSONArray dataArray) {
        this.context = mContext;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.loginlog_top));
        // A null input becomes an empty array, so getCount and addData never see null.
        array = dataArray == null ? new JSONArray() : dataArray;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Topics without fs_id get id 0.
        return getItem(position).optLong("fs_id", 0);
    }

    /**
     * Upserts by fs_id: a topic already present replaces its row in place, and others are
     * appended. For example, rows with ids 1 and 2 merged with ids 2 and 3 give 1, the new 2, and
     * 3.
     */
    public void addData(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int index = this.contains(jsonObject.optInt("fs_id"));
                if (index != -1) {
                    this.array.put(index, jsonObject);
                } else {
                    this.array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int contains(long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        JSONObject object = getItem(position);

        // A new row is inflated on each call, and the passed-in view is not reused.
        view = LayoutInflater.from(context).inflate(R.layout.topic_head_item, parent, false);

        String url = object.optString("fs_headpic");
        if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
            ImageView ivLogo = (ImageView) view.findViewById(R.id.topic_iv_head);
            bmpManager.loadBitmap(url, ivLogo);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.topic_tv_title);
        tvTitle.setText(object.optString("fs_name"));

        TextView tvNote = (TextView) view.findViewById(R.id.topic_tv_note);
        tvNote.setText(object.optString("fs_note"));

        // The topic JSON becomes the row's tag, so a click handler can read the topic from the row
        // view.
        view.setTag(object);

        return view;
    }
}
