/*
 * Empty marker interface that BasePresenterImpl implements and FamilyDynamicPresenter extends.
 */
package com.obdetra.health.presenter;

public interface BasePresenter {
}
