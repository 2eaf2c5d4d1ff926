/*
 * Fills ranking rows with a member's name, guanaizhi value, mingci and head picture, and
 * highlights the row of the signed-in user. The user id is read once from UserSP when the adapter
 * is built. Each getView inflates a fresh row from the layout passed in and fills it from a Doc,
 * while getItem and getItemId return fixed values.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;

import java.util.List;

import net.velsaro.app.api.Doc;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class RankAdapter extends BaseAdapter {
	private AppContext appContext;
	private LayoutInflater listContainer;// 视图容器
	private Context context;// 运行上下文
	private List<Doc> listItems;// 数据集合
	private int itemViewResource;
	private Long userId;

	public RankAdapter(Context context,
			List<Doc> listItems, int resource) {
		this.appContext = ((AppContext)context.getApplicationContext());
		this.context = context;
		this.listItems = listItems;
		// Read only here, so the highlight follows the user stored at construction time.
		this.userId = UserSP.getUserInfo(context).getId();
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

			// 页面布局
			LayoutInflater inflater = LayoutInflater.from(context);

			View itemView = inflater.inflate(itemViewResource, null);

			// 信息内容
			Doc doc = listItems.get(position);

			// A null Doc yields the inflated row with no text, picture or background set.
			if (doc != null) {
				TextView mem_name = (TextView) itemView
						.findViewById(R.id.rank_list_tvName);
				mem_name.setText(doc.get("mem_name"));

				TextView guanaizhi = (TextView) itemView
						.findViewById(R.id.rank_list_guanai);
				guanaizhi.setText(doc.get("guanaizhi"));

				TextView mingci = (TextView) itemView
						.findViewById(R.id.rank_list_mingci);
				mingci.setText(doc.get("mingci"));

				final ImageView iv_head = (ImageView) itemView
						.findViewById(R.id.family_item_iv_icon);
				final String imgurl = doc.get("mem_headpic");

				// The int id is widened to long for the comparison with the stored user id below.
				final int mem_userid = doc.getIn("mem_userid");

				RelativeLayout rl_me_show = (RelativeLayout) itemView.findViewById(R.id.rl_me_show);

				// 高亮当前用户所在的排名行
				if (mem_userid == userId.longValue()) {
					rl_me_show.setBackgroundResource(R.drawable.guanai_paihang_me);
				}else{
					rl_me_show.setBackgroundResource(android.R.color.transparent);
				}

				// A failure thrown by the image bind call is logged, and the row is still returned
				// with its text filled.
				try{
					x.image().bind(iv_head,imgurl);
				}catch (Exception ex){
					ex.printStackTrace();
				}


			}

			return itemView;

	}


}
