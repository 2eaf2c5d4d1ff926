/*
 * Feeds a list view with message rows built from Doc records. Each row's title and icon are looked
 * up from the record's ms_type through the parallel type, title and imgres tables. The creation
 * timestamp becomes the date text, and ms_num picks a count badge image. The tables share indices,
 * so the code at type[i] selects title[i] and imgres[i], and TYPESIZE bounds every lookup and must
 * match their length.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * ListView数据适配器
 */
public class MessageOfMiaoQuanAdapter extends BaseAdapter {
	public static int TYPESIZE = 7;
	public static String[] title = new String[]{"有人赞了我","公告通知","处理通知","话题为精华帖了","有了新的评论","您的话题置顶了哦","好多人围观, 成为热帖"};
	/**
	 * Type codes in the order title and imgres follow; for example code 11 sits at index 1, so it
	 * shows 公告通知 with the news icon.
	 */
	static int[] type = new int[]{1,11,10,8,0,7,9};
	static int[] imgres = new int[]{R.drawable.miaomsg_type_zan,R.drawable.miaomsg_type_news,R.drawable.user,R.drawable.user,R.drawable.user,R.drawable.user,R.drawable.user};
	/**
	 * Badge images for counts one to ten sit at indices 0 to 9, and index 10 serves any count
	 * above ten.
	 */
	static int[] imgcount = new int[]{R.drawable.ico_01,R.drawable.ico_02,R.drawable.ico_03,R.drawable.ico_04,R.drawable.ico_05,R.drawable.ico_06,R.drawable.ico_07,R.drawable.ico_08,R.drawable.ico_09,R.drawable.ico_10,R.drawable.ico_10m};
	RelativeLayout rl_family_list_head;
	  Boolean xianshi = false;
    private Handler mHandler = null;
    private int mnLoginUid = 0;
    private Context context;//运行上下文
	private List<Doc> listItems;//数据集合
	private BitmapManager bmpManager;//图片管理类
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//自定义项视图源
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public MessageOfMiaoQuanAdapter(Context context, List<Doc> data,int resource) {
		this.context = context;			
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ofm_photo_icon));		
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
	}
	
	public int getCount() {
		// listItems must not be null, or the list cannot ask for a count.
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so nothing carries
		// over from a recycled row.
		View view = LayoutInflater.from(context).inflate(itemViewResource, null);
		Doc doc = listItems.get(position);
		// A null record yields the bare inflated layout with its default texts and images.
		if (doc != null) {
			int type = doc.getI("ms_type");
			int ms_num = doc.getI("ms_num");
			long timestamp = doc.getL("create_time_stamp");
			TextView title = (TextView)view.findViewById(R.id.title);			
			title.setText(getTitle(type));//设置标题
			TextView datatime = (TextView)view.findViewById(R.id.datatime);			
			datatime.setText(Util.getStandardDate(timestamp));//设置日期
			TextView content = (TextView)view.findViewById(R.id.content);			
			content.setText(doc.get("content"));//设置内容
			
			ImageView icon = (ImageView)view.findViewById(R.id.icon);
			icon.setImageResource(getImgRes(type));
			ImageView ivCount = (ImageView)view.findViewById(R.id.ivCount);
			if (ms_num > 0) {				
				// ms_num 3 shows imgcount[2], while ms_num 25 is clamped to imgcount[10].
				ivCount.setImageResource(ms_num<=10?imgcount[ms_num-1]:imgcount[10]);
				ivCount.setVisibility(View.VISIBLE);
			} else {
				ivCount.setVisibility(View.GONE);
			}

		}
		return view;
	}
	
	public static String getTitle(int msgtype) {
		for (int i = 0; i < TYPESIZE; i++) {
			if (msgtype==type[i]) {
				return title[i];
			}
		}
		// Unknown codes give an empty title rather than null.
		return "";
	}
	private int getImgRes(int type) {
		for (int index = 0; index < TYPESIZE; index++) {
			if (type==MessageOfMiaoQuanAdapter.type[index]) {
				return imgres[index];
			}
		}
		// Unknown codes fall back to the icon at index 1, the one shown for type 11.
		return imgres[1];
	}
	
}
