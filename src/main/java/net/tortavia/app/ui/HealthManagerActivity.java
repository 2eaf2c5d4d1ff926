/*
 * Service menu screen. A header shows the logged-in user's name, or the account when there is no
 * name, plus the avatar. Below it, a list is built from two resource arrays that supply titles and
 * icons by index. Taps on rows 0 to 2 open PhoneCareService with a fixed web address plus the
 * account as a token. Row 3 opens the order screen, and other rows do nothing.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.adapter.HealthMangerServiceItemAdapter;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.StringUtils;

import yx.nianjia.com.cn.R;

public class HealthManagerActivity extends BaseActivity {

    private AppContext app;
    private String[] items;
    private List<HashMap<String, String>> mData;

    private ImageView iv_LeftMenu;
    private TextView tv_head_name;
    private ImageView iv_headpic;
    private BitmapManager mBitmapManager;
    private User user;
    private TextView mTvName;
    private ImageView mIvHeadpic;
    private ListView manageListView;
    private TextView mIvBehavior;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AppContext) getApplication();
        // The user is read once here. It fills the header and supplies the account for the token.
        user = app.getLoginInfo();

        setContentView(R.layout.activity_health_server_manager);
        // The bundled user drawable is the placeholder shown for the avatar.
        mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.user));
        mData = InitServiceItemData();
        iv_LeftMenu = (ImageView) this.findViewById(R.id.ivLeftMenu);
        tv_head_name = (TextView) this.findViewById(R.id.tv_head_name);
        iv_headpic = (ImageView) this.findViewById(R.id.iv_headpic);
        mTvName = (TextView) this.findViewById(R.id.tv_name);
        mIvHeadpic = (ImageView) this.findViewById(R.id.health_headpic);
        mIvBehavior = (TextView) this.findViewById(R.id.tv_behavior);

        iv_LeftMenu.setImageResource(R.drawable.back);
        tv_head_name.setText(R.string.my_service);
        iv_headpic.setVisibility(View.GONE);

        // A null or empty name falls back to the account.
        if (user.getName() != null && user.getName().length() > 0) {
            mTvName.setText(user.getName());
        } else {
            mTvName.setText(user.getAccount());
        }

        String url = user.getFace();
        // The avatar is only fetched when the face URL is not empty.
        if (!StringUtils.isEmpty(url)) {
            mBitmapManager.loadBitmap(url, mIvHeadpic);
        }

        mIvBehavior.setVisibility(View.GONE);

        manageListView = (ListView) findViewById(R.id.lv_health_server_manager);
        HealthMangerServiceItemAdapter adapter = new HealthMangerServiceItemAdapter(HealthManagerActivity.this, mData);
        manageListView.setAdapter(adapter);

        manageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemOnClick(position);
            }
        });

    }

    /**
     * Pairs each title with the picture resource id at the same index and stores the id as a
     * string, "0" when there is none. items is kept in a field so that ItemOnClick can reuse the
     * titles. Returns null if the string array is null.
     */
    private List<HashMap<String, String>> InitServiceItemData() {
        List<HashMap<String, String>> listData = null;
        items = this.getResources().getStringArray(R.array.health_manager_item);
        TypedArray pictures = this.getResources().obtainTypedArray(R.array.health_manager_picture);

        if (items != null) {
            listData = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < items.length; i++) {
                int feedResId = pictures.getResourceId(i, 0);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("title", items[i]);
                item.put("img", String.valueOf(feedResId));
                listData.add(item);
            }
        }
        // A TypedArray from obtainTypedArray must be recycled after use.
        pictures.recycle();
        return listData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void gotoPhoneCareService(String url, String title) {
        // Without a user nothing opens. The account is appended as "&token=", because every
        // address passed here already has a query string.
        if (user != null) {
            String account = user.getAccount();
            Intent intent = new Intent(HealthManagerActivity.this, PhoneCareService.class);
            intent.putExtra("http", url + "&token=" + account);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }


    /**
     * id is the list position and indexes items for the screen title.
     */
    public void ItemOnClick(int id) {
        switch (id) {
            case 0:
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/order/list", items[id]);
                break;

            case 1:
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/medicalrecord/patientlist", items[id]);
                break;

            case 2:
                gotoPhoneCareService("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/list", items[id]);
                break;

            case 3:
                startActivity(new Intent(HealthManagerActivity.this, OrderMainActivity.class));
                break;

            default:
                break;

        }
    }

    /**
     * 返回上一页
     *
     * @param view
     */
    public void openMenu(View view) {
        finish();
    }

}
