/*
 * Shows chat contacts, each row holding a round portrait, a nickname and a line with the unread
 * message count. It keeps its own references to the context and list besides passing them to
 * StudyBaseAdapter. Portraits load through the inherited image loader, and the request each row
 * makes is remembered in its ViewHolder.
 */
package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Contact;
import com.obdevel.study.connect.request.StudyImageLoader;
import com.obdevel.study.views.custom.CircularImageView;

import java.util.ArrayList;

/**
 * 聊天列表适配器
 *
 */
public class ContactAdapter extends StudyBaseAdapter<Contact> {

    /**
     * These are the same objects handed to the superclass; getView reads these fields rather than
     * the inherited ones.
     */
    private final Context mContext;
    private final ArrayList<Contact> mList;

    public ContactAdapter(Context context, ArrayList<Contact> list, StudyImageLoader imageLoader) {
        super(context, list, imageLoader);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // An empty list returns null without building a row.
        if (mList.size() == 0) {
            return null;
        }
        final Contact contact = mList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_contact, null);
            holder.contactPortrait = (CircularImageView) convertView.findViewById(R.id.iv_item_contact_portrait);
            holder.tvContactName = (TextView) convertView.findViewById(R.id.iv_item_contact_name);
            holder.tvUnreadMsgNum = (TextView) convertView.findViewById(R.id.tv_unread_msg_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(contact != null) {
            // Requests the portrait at the view's current size. Both the default and error images
            // are the stock portrait, and the request of the contact this row showed before is
            // cancelled, so a slow or failed load never shows a stale photo.
            if (holder.portraitRequest != null) {
                holder.portraitRequest.cancelRequest();
            }
            // Width and height are read from the view as it stands, so a row that has not yet been
            // laid out passes 0 for both.
            holder.portraitRequest = imageLoader.get(contact.getPhoto(), ImageLoader.getImageListener(holder.contactPortrait,
                    R.drawable.study_potrait, R.drawable.study_potrait), holder.contactPortrait.getWidth(),
                    holder.contactPortrait.getHeight());
            holder.tvContactName.setText(contact.getNickname());
            // getMsgNum must hold a decimal integer string; Integer.parseInt throws
            // NumberFormatException on anything else, null included.
            int msgsNum = Integer.parseInt(contact.getMsgNum());
            // A count of 3 reads "有3条未读消息". Zero or a negative count clears the text, so a
            // recycled row drops the old figure.
            if (msgsNum > 0) {
                holder.tvUnreadMsgNum.setText("有" + msgsNum + "条未读消息");
            } else {
                holder.tvUnreadMsgNum.setText("");
            }

        }

        return convertView;
    }

    private static class ViewHolder {
        CircularImageView contactPortrait;
        TextView tvContactName;
        TextView tvUnreadMsgNum;
        /**
         * The portrait load for the contact this row last showed, kept so it can be cancelled when
         * the row is reused.
         */
        ImageLoader.ImageContainer portraitRequest;
    }
}
