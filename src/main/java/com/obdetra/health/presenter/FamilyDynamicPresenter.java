/*
 * Actions for a family group's dynamic feed: loading it by group id, moving to health, blood
 * pressure, sport and sleep pages for an entry, viewing images from a given index, praising,
 * commenting, copying and deleting. Position arguments point to entries or comments in the
 * caller's list and are passed alongside the server ids.
 */
package com.obdetra.health.presenter;

import com.obdetra.health.model.FamilyDynamicModel;

import java.util.ArrayList;

public interface FamilyDynamicPresenter extends BasePresenter{
    void loadDynamic(long familyGroupId);

    void goHealthSchemes(String id);

    void goBloodBloodPressure(FamilyDynamicModel model);

    void toImageReview(ArrayList<String> pictureUrls, int index);

    void addPraise(int dynamicPosition, long dynamicId);

    void copyComment(String content);

    void addComment(int dynamicPosition, long dynamicId, String content);

    void deleteComment(final long commentId, final int dynamicPosition, final int commentPosition);

    void cancelPraise(int position, long dynamicId);

    void goSportPage(FamilyDynamicModel model);

    void goSleepPage(FamilyDynamicModel model);

    void deleteDynamic(final int position, long dynamicId);
}
