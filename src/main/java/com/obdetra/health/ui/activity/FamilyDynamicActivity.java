/*
 * Shows a paged feed of family dynamics and lets the user praise, comment, delete, view images and
 * open detail pages for each entry. The activity owns the list of models it shares with the
 * adapter. Callbacks from the adapter and the comment dialog look up a model by row position and
 * pass its id to the presenter, which reports back through the *Success methods. Those methods
 * edit the same list in place, redraw it and broadcast action_refresh_recommend. loadDynamic is
 * called with 0 on the first load and on refresh, and with the id of the last item on load-more.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obdetra.health.model.FamilyDynamicCommentsModel;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.FamilyDynamicPraiseUserModel;
import com.obdetra.health.presenter.FamilyDynamicPresenter;
import com.obdetra.health.presenter.FamilyDynamicPresenterImpl;
import com.obdetra.health.ui.adapter.FamilyDynamicAdapter;
import com.obdetra.health.ui.dialog.FamilyDynamicCommentDialog;
import com.obdetra.health.ui.view.FamilyDynamicView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 家庭动态
 */
@ContentView(R.layout.activity_family_dynamic)
public class FamilyDynamicActivity extends BaseTitleActivity implements FamilyDynamicView {

    private final String TAG = getClass().getName();

    @ViewInject(R.id.swipeMenuRecyclerView)
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    //发布家庭动态请求码
    private final int RESULT_PUBLISH_DYNAMIC = 1;

    /**
     * Backing list handed to the adapter in onCreate. It is only ever mutated in place (addAll,
     * clear, remove) and never reassigned, so the instance the adapter was built with stays the
     * one being edited.
     */
    private List<FamilyDynamicModel> familyDynamicModels;
    private FamilyDynamicPresenter familyDynamicPresenter;
    private FamilyDynamicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.more_menu_family_dynamic, R.mipmap.ic_family_dynamic_release);
        familyDynamicPresenter = new FamilyDynamicPresenterImpl(this, this);

        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeMenuRecyclerView.useDefaultLoadMore();
        swipeMenuRecyclerView.setLoadMoreListener(loadMoreListener);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        familyDynamicModels = new ArrayList<>();

        adapter = new FamilyDynamicAdapter(this, familyDynamicModels, this);
        swipeMenuRecyclerView.setAdapter(adapter);

        // The first page is requested with 0 and the spinner is shown by hand, because
        // setRefreshing(true) does not fire onRefreshListener. loadFamilyDynamicFinish hides it
        // again.
        familyDynamicPresenter.loadDynamic(0);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Event(R.id.ib_option)
    private void onOptionClick(View v) {
        // The request code lets onActivityResult recognise a return from the publish screen.
        startActivityForResult(new Intent(this, ReleaseFamilyDynamicActivity.class), RESULT_PUBLISH_DYNAMIC);
    }

    @Override
    public void loadFamilyDynamicSuccess(List<FamilyDynamicModel> familyDynamicModels) {
        // Appends rather than replaces, so first-page and load-more results accumulate. Refresh
        // clears the list before asking again.
        this.familyDynamicModels.addAll(familyDynamicModels);
        adapter.notifyDataSetChanged();
        // familyDynamicModels here is the parameter, not the field, so this tests the size of the
        // new batch. For example, a batch of 10 keeps load-more available, while an empty batch
        // tells the footer there is nothing more.
        if (familyDynamicModels.size() > 0) {
            swipeMenuRecyclerView.loadMoreFinish(false, true);
        } else {
            swipeMenuRecyclerView.loadMoreFinish(false, false);
        }
    }

    @Override
    public void loadFamilyDynamicFinish() {
        // Kept apart from the success callback, and this is the only place the spinner is hidden.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClickDynamicImage(int pos, int postion) {
        // pos selects the feed item and postion is the tapped image within it. The item's images
        // are copied into a new ArrayList before being passed on.
        ArrayList<String> imageList = new ArrayList<>(familyDynamicModels.get(pos).getImages());
        familyDynamicPresenter.toImageReview(imageList, postion);
    }

    @Override
    public void addPraiseClick(final int postion) {
        // Only the position and the item id go to the presenter. The position comes back in
        // addPraiseSuccess so the same row is updated.
        familyDynamicPresenter.addPraise(postion, familyDynamicModels.get(postion).getId());
    }

    @Override
    public void cancelPraiseClick(int postion) {
        familyDynamicPresenter.cancelPraise(postion, familyDynamicModels.get(postion).getId());
    }

    @Override
    public void clickComment(int postion) {
        // The dialog receives this activity as its callback along with the row position, and
        // returns the typed text through clickCommentSend.
        new FamilyDynamicCommentDialog(this, this, postion).show();
    }

    @Override
    public void addPraiseSuccess(int pos, FamilyDynamicPraiseUserModel model) {
        // The praise list can be null for an item with no praises yet, so a one-element list is
        // created on the first add.
        if (familyDynamicModels.get(pos).getPraiseUser() != null){
            familyDynamicModels.get(pos).getPraiseUser().add(model);
        }else {
            List<FamilyDynamicPraiseUserModel> list = new ArrayList<>();
            list.add(model);
            familyDynamicModels.get(pos).setPraiseUser(list);
        }
        adapter.notifyDataSetChanged();
        // Every local change is broadcast under this action so any receiver registered for it can
        // refresh.
        sendBroadcast(new Intent("action_refresh_recommend"));
    }

    @Override
    public void cancelPraiseSuccess(int pos) {
        FamilyDynamicPraiseUserModel model = null;
        // Finds this user's own praise by comparing each entry's userId with the id of the base
        // class's user. longValue unboxes the Long so the comparison is numeric, not by reference.
        for (FamilyDynamicPraiseUserModel userModel :
                familyDynamicModels.get(pos).getPraiseUser()) {
            if (userModel.getUserId() == user.getId().longValue()) {
                model = userModel;
                break;
            }
        }

        // If no entry for this user is found, the list is left unchanged and no broadcast is sent.
        if(model == null) return;

        familyDynamicModels.get(pos).getPraiseUser().remove(model);
        adapter.notifyDataSetChanged();
        sendBroadcast(new Intent("action_refresh_recommend"));
    }

    @Override
    public void addCommentSuccess(int pos, FamilyDynamicCommentsModel model) {
        // Same lazy creation as for praises: a null comments list becomes a one-element list.
        if(familyDynamicModels.get(pos).getComments() != null) {
            familyDynamicModels.get(pos).getComments().add(model);
        }else{
            List<FamilyDynamicCommentsModel> commentsModels = new ArrayList<>();
            commentsModels.add(model);
            familyDynamicModels.get(pos).setComments(commentsModels);
        }
        adapter.notifyDataSetChanged();
        sendBroadcast(new Intent("action_refresh_recommend"));
    }

    @Override
    public void clickBloodBloodPressure(int pos) {
        familyDynamicPresenter.goBloodBloodPressure(familyDynamicModels.get(pos));
    }

    @Override
    public void clickHealthSchemes(int pos) {
        FamilyDynamicModel model = familyDynamicModels.get(pos);
        familyDynamicPresenter.goHealthSchemes(model.getBloodPressure().getHealthSchemesUrl());
    }

    @Override
    public void clickCommentSend(String s, int position) {
        // position is the one handed to the dialog in clickComment, so the comment lands on the
        // row that opened it.
        familyDynamicPresenter.addComment(position, familyDynamicModels.get(position).getId(), s);
    }

    @Override
    public void clickSleep(int pos) {
        familyDynamicPresenter.goSleepPage(familyDynamicModels.get(pos));
    }

    @Override
    public void clickSport(int pos) {
        familyDynamicPresenter.goSportPage(familyDynamicModels.get(pos));
    }

    @Override
    public void clickDeleteDynamic(int pos) {
        familyDynamicPresenter.deleteDynamic(pos, familyDynamicModels.get(pos).getId());
    }

    @Override
    public void deleteDynamicSuccess(int pos) {
        // Removing by index shifts every later row up by one, and the whole list is redrawn.
        familyDynamicModels.remove(pos);
        adapter.notifyDataSetChanged();
        sendBroadcast(new Intent("action_refresh_recommend"));
    }

    @Override
    public void clickDeleteComment(int pos, int commentPos) {
        // The comment id goes to the presenter's delete call. Both indexes are passed through so
        // deleteCommentSuccess can drop the same entry locally.
        familyDynamicPresenter.deleteComment(familyDynamicModels.get(pos).getComments().get(commentPos).getId(),
                pos, commentPos);
    }

    @Override
    public void clickCopyComment(int pos, int commentPos) {
        familyDynamicPresenter.copyComment(familyDynamicModels.get(pos).getComments().get(commentPos).getContent());
    }

    @Override
    public void deleteCommentSuccess(int pos, int commentPos) {
        // commentPos is an int, so List.remove(int) drops the entry at that index rather than
        // searching for an object.
        familyDynamicModels.get(pos).getComments().remove(commentPos);
        adapter.notifyDataSetChanged();
        sendBroadcast(new Intent("action_refresh_recommend"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish triggers the broadcast and a full reload, which goes through
        // the same listener as the pull gesture.
        if (requestCode == RESULT_PUBLISH_DYNAMIC && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("action_refresh_recommend"));
            onRefreshListener.onRefresh();
        }
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for the batch after the last loaded item, passing that item's id.
            familyDynamicPresenter.loadDynamic(familyDynamicModels.get(familyDynamicModels.size() - 1).getId());
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears the shared list and resets the load-more footer before requesting with 0, so
            // the fresh batch is not appended to old rows.
            familyDynamicModels.clear();
            adapter.notifyDataSetChanged();
            swipeMenuRecyclerView.loadMoreFinish(true, false);
            familyDynamicPresenter.loadDynamic(0);
        }
    };
}
