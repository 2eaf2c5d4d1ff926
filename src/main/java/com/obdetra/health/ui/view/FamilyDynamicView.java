/*
 * Callbacks for the family dynamic feed: the load result and load end, taps identified by item
 * position, with comment actions also given a comment index, and success notices after praise,
 * comment and delete requests. FamilyDynamicHelper passes an instance to the comment menu dialog
 * and the image grid adapter so they can report back.
 */
package com.obdetra.health.ui.view;

import com.obdetra.health.model.FamilyDynamicCommentsModel;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.FamilyDynamicPraiseUserModel;

import java.util.List;

public interface FamilyDynamicView {
    void loadFamilyDynamicSuccess(List<FamilyDynamicModel> familyDynamicModelList);

    void loadFamilyDynamicFinish();

    void onClickDynamicImage(int position, int picturePosition);

    void clickSport(int position);

    void clickBloodBloodPressure(int position);

    void clickSleep(int position);

    void addPraiseSuccess(int position, FamilyDynamicPraiseUserModel familyDynamicPraiseUserModel);

    void cancelPraiseSuccess(int position);

    void addCommentSuccess(int position, FamilyDynamicCommentsModel commentsModel);

    void clickComment(int position);

    void clickCommentSend(String content, int position);

    void clickDeleteComment(int position, int currentPosition);

    void deleteCommentSuccess(int position, int currentPosition);

    void clickCopyComment(int position, int currentPosition);

    void clickHealthSchemes(int position);

    void clickDeleteDynamic(int position);

    void deleteDynamicSuccess(int position);

    void addPraiseClick(int position);

    void cancelPraiseClick(int position);
}
