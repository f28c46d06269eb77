/*
 * Binds PersonHeader items to rows of the drawer header list. The list is kept by reference, so
 * later changes to it appear once the adapter is notified.
 */
package com.melvalia.ess.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalia.ess.R;
import com.melvalia.ess.bean.PersonHeader;

import java.util.List;

/**
 * 抽屉头部列表：头像（无照片时显示占位图）、姓名和人力资源号
 */
public class MyPersonHeadListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<PersonHeader> personHeaders;

    public MyPersonHeadListAdapter(LayoutInflater inflater, List<PersonHeader> personHeaders) {
        this.inflater = inflater;
        this.personHeaders = personHeaders;
    }

    @Override
    public int getCount() {
        return personHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        return personHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates without attaching,
        // because the ListView adds the row itself.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.personal_header_list_itm, parent, false);
        PersonHeader header = personHeaders.get(position);
        ImageView photo = view.findViewById(R.id.personal_header_img);
        // Both branches set the image, so a recycled row never keeps the previous person's photo.
        if (header.getPhoto() != null) {
            photo.setImageBitmap(header.getPhoto());
        } else {
            photo.setImageResource(R.drawable.person_placeholder);
        }
        ((TextView) view.findViewById(R.id.personal_header_name)).setText(header.getUserName());
        ((TextView) view.findViewById(R.id.personal_header_loginname)).setText(header.getLoginName());
        return view;
    }
}
