/*
 * Builds a two-level family list: each MyFamilyTreeNode is a group headed by its fs_Name, and each
 * group has exactly one child, a FamilyListView grid of the node's members. Group headers are
 * plain LinearLayouts built in code. The child grid is fed by MyFamilyAllAdapter, which turns each
 * member map into a cell with a head image and a name, and the last cell shows an add picture. A
 * grid tap hands the member map, the constructor's state, the position, the fs_id and the last
 * index to MyFamilyOnClick. The tree is replaced with UpdateTreeNode or emptied with RemoveAll.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.ui.bean.MyFamilyTreeNode;
import net.tortavia.app.ui.util.FamilyListView;
import net.tortavia.app.ui.util.MyFamilyOnClick;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/*
 * 我的家庭树状列表
 */

@Deprecated
public class MyFamilyListViewAdapter extends BaseExpandableListAdapter {
	private Context parentContext = null;
	private LayoutInflater layoutInflater;
	/**
	 * Passed through unchanged to every FamilyIsOnItemClick call.
	 */
	private int state = 0;

	/**
	 * Id given to the group TextView so that getGroupView can find it again inside the layout
	 * built by getGroupLayout.
	 */
	private static final int GROUP_TEXTVIEW = 999;
	private ImageOptions imageOptions;
	/**
	 * Holds only the grid from the most recent getChildView call; each child view builds its own
	 * grid.
	 */
	private FamilyListView toolbarGrid;
	private MyFamilyOnClick myFamilyOnClick;
	/**
	 * Id read from UserSP once, at construction. A cell whose familyUserId matches it shows 我
	 * instead of the member's name.
	 */
	private Long userId;
	private ArrayList<MyFamilyTreeNode> myTreeNodes = new ArrayList<MyFamilyTreeNode>(); 

	public MyFamilyListViewAdapter(Context context, int state, MyFamilyOnClick listener) {
		this.parentContext = context;
		this.layoutInflater = LayoutInflater.from(this.parentContext);
		this.state = state;
		this.myFamilyOnClick = listener;
		
		imageOptions = new ImageOptions.Builder()
		.setRadius(10)
		.setFailureDrawableId(R.drawable.img_head)
		.build();
		
		userId = UserSP.getUserInfo(parentContext).getId();
	}
	
	public ArrayList<MyFamilyTreeNode> GetTreeNode(){
		return this.myTreeNodes;
	}
	
	public void UpdateTreeNode(ArrayList<MyFamilyTreeNode> treeNodes){
		// Keeps the caller's list reference, so a later RemoveAll clears the caller's list too.
		this.myTreeNodes  = treeNodes;
	}

	public void RemoveAll(){
		myTreeNodes.clear();
	}
	
	@Override
	public Object getChild(final int groupPosition, int childPosition) {
		// Returns the member map at childPosition. The list only asks for child 0, because
		// getChildrenCount is 1.
		return myTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// 生成分组元素
	public LinearLayout getGroupLayout(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linearLayout.setBackgroundColor(android.graphics.Color.WHITE);

		// 设置textview
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setId(GROUP_TEXTVIEW);
		textView.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.LEFT);
		textView.setPadding(20, 10, 10, 10);

		linearLayout.addView(textView);
		return linearLayout;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Ignores convertView and inflates a fresh view on every call, so each expand builds a new
		// grid and a new grid adapter.
		layoutInflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.myfamilyall_view, null);
		toolbarGrid = (FamilyListView) v.findViewById(R.id.myfamilygridview_toolbar);
		
		toolbarGrid.setAdapter(getMenuAdapter(groupPosition));
		// 监听事件
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				// Each cell map must hold a non-null fs_Id, or toString throws. The value is
				// copied from the child's fs_id entry.
				String fs_id = map.get("fs_Id").toString();
				// The last argument is the index of the last cell. For example, a group with 5
				// child maps passes 4, and position 4 is the cell drawn as add_photo.
				myFamilyOnClick.FamilyIsOnItemClick(map, state, position, fs_id, parent.getCount() - 1);
			}
		});
		return v;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Builds a new header layout on every call, ignoring convertView.
		LinearLayout ll = getGroupLayout(parentContext);
		TextView textView = (TextView) ll.findViewById(GROUP_TEXTVIEW);
		textView.setText(getGroup(groupPosition).toString());
		textView.setTextColor(android.graphics.Color.BLACK);
		textView.setTextSize(16f);
		return ll;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, which holds the whole member grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return (Object) myTreeNodes.get(groupPosition).fs_Name;
	}

	@Override
	public int getGroupCount() {

		return myTreeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Copies each child map's headpic, id, name, fem_id and fs_id into a new map under the grid's
	 * keys; a missing key becomes a null value. A new adapter is built on each call.
	 */
	private MyFamilyAllAdapter getMenuAdapter(int groupPosition) {
		// 菜单图片文字
		ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		int childLength = myTreeNodes.get(groupPosition).childs.size();
		for (int i = 0; i < childLength; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemHeadPic",myTreeNodes.get(groupPosition).childs.get(i).get("headpic"));
			map.put("itemId", myTreeNodes.get(groupPosition).childs.get(i).get("id"));
			map.put("itemName", myTreeNodes.get(groupPosition).childs.get(i).get("name"));
			map.put("familyUserId", myTreeNodes.get(groupPosition).childs.get(i).get("fem_id"));
			map.put("fs_Id", myTreeNodes.get(groupPosition).childs.get(i).get("fs_id"));
			menuList.add(map);
		}
		MyFamilyAllAdapter mAdapter = new MyFamilyAllAdapter(menuList);
		return mAdapter;
	}

	class MyFamilyAllAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> getData;
		LayoutInflater inflater;
		private AppContext appContext;

		public MyFamilyAllAdapter(ArrayList<HashMap<String, Object>> getData) {
			inflater = LayoutInflater.from(parentContext);
			this.getData = getData;
			appContext = (AppContext) parentContext.getApplicationContext(); // 获得该应用程序的全局变量
		}

		@Override
		public int getCount() {
			return getData.size();
		}

		@Override
		public Object getItem(int position) {
			return getData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			ImageView imageView;
			TextView txtView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)  {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();

				convertView = inflater.inflate(R.layout.myfamilyall_items, null);
				// 用来显示菜单的图标
				holder.imageView = (ImageView) convertView.findViewById(R.id.allitem_image);
				// 用来显示菜单的名字
				holder.txtView = (TextView) convertView.findViewById(R.id.allitem_text);
				// 将holder与convertView进行关联
				convertView.setTag(holder);
			} else {
				// 从converView中获取缓存
				holder = (Holder) convertView.getTag();
			}
			HashMap<String, Object> map = getData.get(position);
			// 绑定图标和文字
			if (position == getData.size() - 1) {
				holder.imageView.setBackgroundResource(R.drawable.add_photo);
				holder.imageView.setImageDrawable(null);
				holder.txtView.setText("");
			} else {
				// Clears any add_photo background left over when an add cell's view is reused for
				// a member.
				holder.imageView.setBackgroundResource(0);
				Object headPic = map.get("itemHeadPic");
				String imgUrl = headPic == null ? null : headPic.toString();
				// A URL longer than 4 characters that does not start with http gets a fixed host
				// prefix, so /img/a.png becomes the host followed by /img/a.png. A null URL or one
				// of 4 or fewer characters is replaced by null before binding.
				if (imgUrl != null && imgUrl.length()>4) {
					String subStr = imgUrl.substring(0, 4);
					if (!subStr.equals("http")){
						imgUrl ="http://app.example"+imgUrl;
					} 
				}
				else {
					imgUrl = null;
				}
				x.image().bind(holder.imageView, imgUrl, imageOptions);
				// itemName and familyUserId must be non-null here, or toString throws.
				holder.txtView.setText(map.get("itemName").toString());
				String user_Id = map.get("familyUserId").toString();
				// Compared as strings, so a userId of 12 matches a familyUserId of either 12 or
				// "12".
				if (user_Id.equals(String.valueOf(userId))) {
					holder.txtView.setText("我");
				}
			}
			return convertView;
		}
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
}
