/*
 * Wraps a list of already built Views as a BaseAdapter and carries the result of the latest load
 * (success, whether more data exists, an error tip) for an observer to read back through the
 * getters.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PFAdapter extends BaseAdapter {
    private ArrayList<? extends View> allView = null;
    private boolean sucess=false;
    private boolean moredata=true;
    private String errortip="";

    public PFAdapter(Context context,ArrayList<? extends View> allview){
        super();
        this.allView =allview ;
    }


    @Override
    public int getCount() {
        return allView.size();
    }

    @Override
    public Object getItem(int i) {
        return allView.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns the stored View itself and ignores the recycled one, so each position always shows
     * the same View object.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return allView.get(i);
    }

    public ArrayList<? extends View> getAllview() {
        return allView;
    }

    /**
     * The flags are stored before super.notifyDataSetChanged, so observers called back during that
     * call already see the new values.
     */
    public void notifyDataSetChanged(boolean sucess,boolean moredata,String errortip) {
        this.sucess=sucess;
        this.moredata=moredata;
        this.errortip=errortip;
        super.notifyDataSetChanged();
    }
    @Override
    @Deprecated
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean isSucess() {
        return sucess;
    }

    public boolean isMoredata() {
        return moredata;
    }

    public String getErrortip() {
        return errortip;
    }
}
