/*
 * Shows SOS contact view models as hospitallistview_item rows, each with name, mobile and relation
 * text and a fixed phone icon. The second constructor converts UserRelation entries into new
 * SosContactsViewModel objects so both sources bind the same way.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.SosContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import net.velsaro.app.bean.UserRelation;

import yx.nianjia.com.cn.R;

public class ModifyFamilyAdapter extends BaseAdapter {
    Context context;
    List<SosContactsViewModel> sosContacts;

    private LayoutInflater inflater;

    public ModifyFamilyAdapter(Context context, List<SosContactsViewModel> sosContacts) {

        this.context = context;
        this.sosContacts = sosContacts;
        inflater = LayoutInflater.from(context);
    }

    /** The older family screen's contacts (ModifyMyFamilyInfoActivity), shown the same way. */
    public ModifyFamilyAdapter(Context context, ArrayList<UserRelation> relations) {
        // Delegates with a new empty list, then fills that list, so the caller's relations list is
        // not kept. A null relations list throws in the loop. Each relation maps as id, relation
        // ship, name, phone.
        this(context, new ArrayList<SosContactsViewModel>());
        for (UserRelation relation : relations)
            sosContacts.add(new SosContactsViewModel(relation.get_id(), relation.getRelation_Ship(),
                    relation.getRelation_Name(), relation.getRelation_Phone()));
    }


    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still assume the list is
        // non-null.
        return sosContacts != null ? sosContacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sosContacts.get(position);
    }

    class Holder {
        ImageView imageviewMobile;
        TextView txtName;
        TextView txtPhone;
        TextView txtPosition;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Inflated with no parent, so the root view gets no layout params from the list.
            convertView = inflater.inflate(R.layout.hospitallistview_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtname);
            holder.txtPhone = (TextView) convertView.findViewById(R.id.txtphone);
            holder.txtPosition = (TextView) convertView.findViewById(R.id.txtposition);
            holder.imageviewMobile = (ImageView) convertView
                    .findViewById(R.id.imageviewmobile);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SosContactsViewModel sosModel = sosContacts.get(position);

        // Every row gets the same phone icon.
        holder.imageviewMobile.setBackgroundResource(R.drawable.hospital_phone);
        holder.txtName.setText(sosModel.getName());
        holder.txtPhone.setText(sosModel.getMobile());
        holder.txtPosition.setText(sosModel.getRelation());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }
}
