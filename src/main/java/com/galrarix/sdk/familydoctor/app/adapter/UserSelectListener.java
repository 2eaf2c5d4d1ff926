/*
 * Callback for the add-user result: success with a name and id, or failure with an empty name and
 * -1.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

interface UserSelectListener {
    void onUserSelected(boolean success, String name, long userId);
}
