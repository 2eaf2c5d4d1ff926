/*
 * Builds the home screen: a pull-to-refresh list whose header holds an image banner and an
 * eight-entry function grid, followed by recommended items that can carry family dynamics.
 * onViewCreated wires the views, creates both presenters, starts the banner and recommend loads,
 * and registers a receiver that reloads the recommendations when a broadcast arrives.
 * HomePresenter reports back through the HomeView callbacks, and the refresh spinner stops only
 * once both the banner and recommend finish flags are set. Praise, comment and delete actions from
 * the list go through familyDynamicView to FamilyDynamicPresenter, whose success callbacks edit
 * recommendModels in place and then refresh the adapter.
 */
package com.obdetra.health.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdetra.health.model.BannerModel;
import com.obdetra.health.model.FamilyDynamicCommentsModel;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.FamilyDynamicPraiseUserModel;
import com.obdetra.health.model.RecommendModel;
import com.obdetra.health.presenter.FamilyDynamicPresenter;
import com.obdetra.health.presenter.FamilyDynamicPresenterImpl;
import com.obdetra.health.presenter.HomePresenter;
import com.obdetra.health.presenter.HomePresenterImpl;
import com.obdetra.health.ui.activity.CareHealthActivity;
import com.obdetra.health.ui.activity.WebActivity;
import com.obdetra.health.ui.adapter.HomeFuncAdapter;
import com.obdetra.health.ui.adapter.RecommendAdapter;
import com.obdetra.health.ui.dialog.FamilyDynamicCommentDialog;
import com.obdetra.health.ui.view.FamilyDynamicView;
import com.obdetra.health.ui.view.HomeView;
import com.obdetra.health.view.MyGridView;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.sdk.familydoctor.app.RCFDSpecialistActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * The two ViewInject fields below are never assigned in this class, so they depend on this
 * annotation-driven injection having run before onViewCreated uses them.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements HomeView {

    //刷新首页推荐的条目广播
    public static final String ACTION_REFRESH_RECOMMEND="action_refresh_recommend";

    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.swipeMenuRecyclerView)
    private SwipeMenuRecyclerView swipeMenuRecyclerView;

    private HomePresenter homePresenter;
    private FamilyDynamicPresenter familyDynamicPresenter;

    /**
     * bannerLayout and tvFunc come from the header inflated in addHeader, not from injection, so
     * they stay null until addHeader has run.
     */
    private BannerLayout bannerLayout;
    private MyGridView tvFunc;

    /**
     * Set only by loadBannerSuccess with a non-empty list; its order matches the banner image
     * URLs, so a banner click position indexes straight into it.
     */
    private List<BannerModel> bannerModels;
    /**
     * Kept in the same order as the grid, so titles.get(position) gives the page title for the
     * clicked cell.
     */
    private List<String> titles;
    private RecommendAdapter adapter;
    /**
     * The single list instance shared with RecommendAdapter; it is cleared and refilled but never
     * replaced, so the adapter keeps reading the current data.
     */
    private List<RecommendModel> recommendModels;
    /**
     * Together with loadingRecommendFinish, this decides when the spinner may stop; both are reset
     * at the start of each pull-to-refresh.
     */
    private boolean loadingBannerFinish;
    private boolean loadingRecommendFinish;
    /**
     * Null until the first onViewCreated; kept in a field so it can be unregistered later.
     */
    HomeBroadcastReceiver homeBroadcastReceiver;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run before the banner listener is set and before initFunc, because it is what
        // assigns bannerLayout and tvFunc.
        addHeader();
        homePresenter = new HomePresenterImpl(getContext(), this);
        bannerLayout.setOnBannerItemClickListener(bannerItemClickListener);
        initFunc();

        recommendModels = new ArrayList<>();
        // The adapter receives familyDynamicView, so clicks inside list items come back to the
        // callbacks defined further down.
        adapter = new RecommendAdapter(getContext(), recommendModels, this, familyDynamicView);
        swipeMenuRecyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The presenter reports results to the same familyDynamicView object that the adapter uses
        // for clicks.
        familyDynamicPresenter = new FamilyDynamicPresenterImpl(getContext(), familyDynamicView);

        // The first load is not started by a swipe, so the spinner is turned on by hand;
        // validRefreshFinish turns it off.
        swipeRefreshLayout.setRefreshing(true);
        homePresenter.loadBanner();
        homePresenter.loadRecommend();
        // If the view is created again on the same fragment instance, the old receiver is
        // unregistered first, so two receivers never both trigger a reload.
        if (homeBroadcastReceiver != null) {
            getActivity().unregisterReceiver(homeBroadcastReceiver);
        }
        homeBroadcastReceiver=new HomeBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_REFRESH_RECOMMEND);
        // Registered on the Activity, so onDestroy must unregister it through the same Activity.
        getActivity().registerReceiver(homeBroadcastReceiver,filter);
    }

    /**
     * titles and drawableIds are parallel lists: index i pairs a label with an icon and with case
     * i in funcOnItemClick, so reordering one means reordering all three.
     */
    private void initFunc() {
        titles = Arrays.asList(getString(R.string.home_func_registration),
                getString(R.string.home_func_intelligence_doctor),
                getString(R.string.home_func_video_interrogation),
                getString(R.string.home_func_private_doctor),
                getString(R.string.home_func_supermarket),
                getString(R.string.home_func_experience),
                getString(R.string.home_func_knowledge),
                getString(R.string.home_func_task));
        List<Integer> drawableIds = Arrays.asList(R.mipmap.ic_home_func_registration,
                R.mipmap.ic_home_func_intelligence_doctor,
                R.mipmap.ic_home_func_video_interrogation,
                R.mipmap.ic_home_func_private_doctor,
                R.mipmap.ic_home_func_supermarket,
                R.mipmap.ic_home_func_experience,
                R.mipmap.ic_home_func_knowledge,
                R.mipmap.ic_home_func_task);
        tvFunc.setAdapter(new HomeFuncAdapter(getContext(), titles, drawableIds));
    }

    private void addHeader() {
        // Inflated against the recycler view so its layout params apply, but with attachToRoot
        // false because addHeaderView does the actual insertion.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_home_header, swipeMenuRecyclerView, false);
        swipeMenuRecyclerView.addHeaderView(header);
        bannerLayout = (BannerLayout) header.findViewById(R.id.banner);
        tvFunc = (MyGridView) header.findViewById(R.id.gv_func);
        tvFunc.setOnItemClickListener(funcOnItemClick);
    }

    /**
     * Maps grid positions to actions. Most cases open a web page through goWebPage with the user
     * id in the URL; case 2 only asks the presenter for a token and continues in
     * loadDongYaTokenSuccess; cases 4 and 7 start their activity directly, so they get no token
     * suffix and no share text.
     */
    AdapterView.OnItemClickListener funcOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    goWebPage("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=10000000000?userid=" + user.getId(), titles.get(position));
                    break;
                case 1:
                    goWebPage("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/guide/triage&token=10000000000?userid=" + user.getId(), titles.get(position));
                    break;
                case 2:
                    homePresenter.loadDongYaToken();
                    break;
                case 3:
                    goWebPage("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/consult/more&token=10000000000?userid=" + user.getId(), titles.get(position));
                    break;
                case 4:
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("http", "https://shop.example/");
                    intent.putExtra("title", titles.get(position));
                    startActivity(intent);
                    break;
                case 5:
                    goWebPage("https://app.healthapp.example/html/conncern/tijian_index.html?userid=" + user.getId(), titles.get(position));
                    break;
                case 6:
                    goWebPage("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/found/donline&token=10000000000?userid=" + user.getId(), titles.get(position));
                    break;
                case 7:
                    startActivity(new Intent(getContext(), CareHealthActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends "&token=" plus user.getAccount() to the given URL, so callers must pass a URL that
     * already has a query part; user is not declared in this class. For example, grid position 5
     * yields the URL ending in "?userid=" plus the id, followed by "&token=" plus the account.
     */
    private void goWebPage(String toUri, String title) {
        String token = user.getAccount();
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("http", toUri + "&token=" + token);
        //设置分享的内容
        intent.putExtra("shar_http", "一款非常棒的APP，家人安全健康管理，万名三甲医院医生免费咨询,(http://www.healthapp.example/down)");
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void loadBannerSuccess(List<BannerModel> bannerModels) {
        // A null or empty result returns early, leaving the previous images and bannerModels as
        // they were.
        if (bannerModels == null || bannerModels.size() == 0) {
            return;
        }
        this.bannerModels = bannerModels;
        List<String> urls = new ArrayList<>();
        // URLs are added in list order, so banner position i shows bannerModels.get(i).
        for (BannerModel bm : bannerModels) {
            urls.add(bm.getImgUrl());
        }
        // The image loader is set again on each successful load, before the URLs, so the banner
        // can draw them.
        bannerLayout.setImageLoader(new GlideImageLoader());
        bannerLayout.setViewUrls(urls);
    }

    /**
     * Handles the model's type: 1 opens the model's own URL and title, 2 opens the shop page, 3
     * opens the same page as grid entry 3 through goWebPage, and any other type shows a
     * not-supported toast.
     */
    BannerLayout.OnBannerItemClickListener bannerItemClickListener = new BannerLayout.OnBannerItemClickListener() {
        @Override
        public void onItemClick(int position) {
            BannerModel bm = bannerModels.get(position);
            switch (bm.getType()) {
                case 1://图文
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("http", bm.getUrl());
                    intent.putExtra("title", bm.getTitle());
                    startActivity(intent);
                    break;
                case 2://商城
                    Intent intent1 = new Intent(getContext(), WebActivity.class);
                    intent1.putExtra("http", "https://shop.example/");
                    intent1.putExtra("title", getString(R.string.home_func_supermarket));
                    startActivity(intent1);
                    break;
                case 3://专属医生服务
                    goWebPage("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/consult/more&token=10000000000?userid=" + user.getId(), getString(R.string.home_func_private_doctor));
                    break;
                default:
                    Toast.makeText(getContext(), getResources().getString(R.string.features_not_supported_in_the_current_version), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void loadBannerFinish() {
        loadingBannerFinish = true;
        validRefreshFinish();
    }

    @Override
    public void loadRecommendSuccess(List<RecommendModel> recommendModels) {
        // Clears and refills the shared list instead of assigning a new one, because the adapter
        // keeps a reference to this instance.
        this.recommendModels.clear();
        this.recommendModels.addAll(recommendModels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadRecommendFinish() {
        loadingRecommendFinish = true;
        validRefreshFinish();
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // SwipeRefreshLayout already shows its spinner on a swipe; resetting both flags first
        // means it stops only after both new loads report finish.
        @Override
        public void onRefresh() {
            loadingBannerFinish = false;
            loadingRecommendFinish = false;
            homePresenter.loadBanner();
            homePresenter.loadRecommend();
        }
    };

    /**
     * Example: banner finishes first, so the flags are true and false and the spinner stays; when
     * recommend then finishes, both are true and setRefreshing(false) runs.
     */
    private void validRefreshFinish() {
        if (loadingBannerFinish && loadingRecommendFinish)
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Loads each banner URL into its ImageView through the xUtils image binder.
     */
    public class GlideImageLoader implements BannerLayout.ImageLoader {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            x.image().bind(imageView, path);
        }
    }

    /**
     * Shared callback object. The click methods turn a list position into the dynamic's id and
     * call the presenter; the success methods get the same positions back and edit that item in
     * recommendModels. Positions are indexes into the list as it stands at that moment.
     */
    FamilyDynamicView familyDynamicView = new FamilyDynamicView() {
        // Not used here, because this screen gets its dynamics through the recommend load.
        @Override
        public void loadFamilyDynamicSuccess(List<FamilyDynamicModel> familyDynamicModels) {
            //do nothing
        }

        @Override
        public void loadFamilyDynamicFinish() {
            //do nothing
        }

        @Override
        public void addCommentSuccess(int dynamicPosition, FamilyDynamicCommentsModel comment) {
            // Adds to the existing comment list, or creates one when the dynamic has no list yet,
            // then redraws the list.
            if (recommendModels.get(dynamicPosition).getFamilyDynamic().getComments() != null) {
                recommendModels.get(dynamicPosition).getFamilyDynamic().getComments().add(comment);
            } else {
                List<FamilyDynamicCommentsModel> list = new ArrayList<>();
                list.add(comment);
                recommendModels.get(dynamicPosition).getFamilyDynamic().setComments(list);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void addPraiseSuccess(int dynamicPosition, FamilyDynamicPraiseUserModel user) {
            // Same pattern as comments: append the praising user, or start a new list if none
            // exists.
            if (recommendModels.get(dynamicPosition).getFamilyDynamic().getPraiseUser() != null) {
                recommendModels.get(dynamicPosition).getFamilyDynamic().getPraiseUser().add(user);
            } else {
                List<FamilyDynamicPraiseUserModel> list = new ArrayList<>();
                list.add(user);
                recommendModels.get(dynamicPosition).getFamilyDynamic().setPraiseUser(list);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void deleteCommentSuccess(int dynamicPosition, int commentPosition) {
            // Removes by index, using List.remove(int), not by object.
            recommendModels.get(dynamicPosition).getFamilyDynamic().getComments().remove(commentPosition);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void cancelPraiseSuccess(int dynamicPosition) {
            FamilyDynamicPraiseUserModel userModel = null;
            // Looks for the praise entry whose userId equals the current user's id; if none
            // matches, it returns without changing or redrawing anything.
            for (FamilyDynamicPraiseUserModel model : recommendModels.get(dynamicPosition).getFamilyDynamic().getPraiseUser()) {
                if (model.getUserId() == user.getId().longValue()) {
                    userModel = model;
                    break;
                }
            }
            if (userModel == null)
                return;
            recommendModels.get(dynamicPosition).getFamilyDynamic().getPraiseUser().remove(userModel);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void deleteDynamicSuccess(int position) {
            // Removes the whole recommended item, so every later item's position shifts down by
            // one.
            recommendModels.remove(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void addPraiseClick(int position) {
            familyDynamicPresenter.addPraise(position, recommendModels.get(position).getFamilyDynamic().getId());
        }

        @Override
        public void cancelPraiseClick(int position) {
            familyDynamicPresenter.cancelPraise(position, recommendModels.get(position).getFamilyDynamic().getId());
        }

        @Override
        public void clickCommentSend(String content, int position) {
            familyDynamicPresenter.addComment(position, recommendModels.get(position).getFamilyDynamic().getId(), content);
        }

        @Override
        public void clickDeleteDynamic(int position) {
            familyDynamicPresenter.deleteDynamic(position, recommendModels.get(position).getFamilyDynamic().getId());
        }

        @Override
        public void clickComment(int position) {
            // The dialog is given this same callback object and the item's position.
            FamilyDynamicCommentDialog familyDynamicCommentDialog = new FamilyDynamicCommentDialog(getContext(), familyDynamicView, position);
            familyDynamicCommentDialog.show();
        }

        @Override
        public void clickDeleteComment(int dynamicPosition, int commentPosition) {
            // The comment id is looked up from both positions, and both positions are passed on so
            // that deleteCommentSuccess can remove the same entry.
            familyDynamicPresenter.deleteComment(recommendModels.get(dynamicPosition).getFamilyDynamic()
                    .getComments().get(commentPosition).getId(), dynamicPosition, commentPosition);
        }

        @Override
        public void clickCopyComment(int dynamicPosition, int commentPosition) {
            familyDynamicPresenter.copyComment(recommendModels.get(dynamicPosition).getFamilyDynamic()
                    .getComments().get(commentPosition).getContent());
        }

        @Override
        public void clickBloodBloodPressure(int position) {
            familyDynamicPresenter.goBloodBloodPressure(recommendModels.get(position).getFamilyDynamic());
        }

        @Override
        public void clickHealthSchemes(int position) {
            // Passes only the health-schemes URL taken from the dynamic's blood-pressure data, not
            // the whole dynamic.
            familyDynamicPresenter.goHealthSchemes(recommendModels.get(position).getFamilyDynamic().getBloodPressure().getHealthSchemesUrl());
        }

        @Override
        public void clickSleep(int position) {
            familyDynamicPresenter.goSleepPage(recommendModels.get(position).getFamilyDynamic());
        }

        @Override
        public void clickSport(int position) {
            familyDynamicPresenter.goSportPage(recommendModels.get(position).getFamilyDynamic());
        }

        @Override
        public void onClickDynamicImage(int position, int imageIndex) {
            // Copies the images into an ArrayList, because that is the type the presenter call
            // takes.
            ArrayList<String> images = new ArrayList<>(recommendModels.get(position).getFamilyDynamic().getImages());
            familyDynamicPresenter.toImageReview(images, imageIndex);
        }
    };

    @Override
    public void loadDongYaTokenSuccess(String token) {
        RCSDKManage.getInstance().setToken(token);
        RCFDSpecialistActivity.goActivity(getContext(), user.getPhone(), user.getHeadImg());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(homeBroadcastReceiver);
    }

    /**
     * Reloads only the recommendations; it does not touch the finish flags or the spinner.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_REFRESH_RECOMMEND.equals(intent.getAction())){
                homePresenter.loadRecommend();
            }
        }
    }


}
