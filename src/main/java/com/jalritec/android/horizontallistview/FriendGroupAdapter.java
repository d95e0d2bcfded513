/*
 * Backs a list of the friends in the current share group, showing each one's avatar, name and a
 * host tag. Join and leave events arrive through the listener methods. A join adds the friend if
 * its name is absent, then posts a FRIEND_JOIN message with the name and avatar to the UI handler.
 * A leave removes the friend and refreshes the list. Both paths keep the list,
 * NShareApplication.FriendNum and NShareApplication.mNowFriends in step, and friends are matched
 * by name throughout.
 */
package com.jalritec.android.horizontallistview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.FriendInfo;
import com.cyleto.nshare.transmit.DataTransferListener;
import com.cyleto.nshare.transmit.FriendJoinListener;

import java.util.List;

/**
 * Friend Group List Adapter
 */
public class FriendGroupAdapter extends BaseAdapter implements FriendJoinListener {

    /**
     * Holds the caller's list by reference, so joins and leaves change that same list.
     */
    private List<FriendInfo> mValues;
    private Context mContext;
    private Handler mUiHandler;

    public FriendGroupAdapter(Context context, List<FriendInfo> items, Handler uiHandler) {
        mContext = context;
        mValues = items;
        mUiHandler = uiHandler;
    }



    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public FriendInfo getItem(int i) {
        return mValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so a friend's id shifts when an earlier row is removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
        // reads it back, so findViewById runs once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        onBindViewHolder(holder, position);

        return view;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {

        // The divider shows only on the first row; the other rows keep its space but hide it.
        holder.mVecDivider.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.mTextView.setText(mValues.get(position).getName());
        holder.mHostTag.setVisibility(mValues.get(position).isHost() ? View.VISIBLE : View.INVISIBLE);
        // The avatar is a resource id, boxed to Integer so Glide loads it as a drawable resource.
        Glide.with(holder.mImageView.getContext())
                .load(Integer.valueOf(mValues.get(position).getAvatorResId()))
                .fitCenter()
                .into(holder.mImageView);
    }


    static class ViewHolder {
        public final ImageView mImageView;
        public final View mHostTag;
        public final TextView mTextView;
        public final View mView;
        public final View mVecDivider;
        public String mBoundString;

        public ViewHolder(View view) {
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.avatar);
            mTextView = (TextView) view.findViewById(R.id.avatar_name);
            mHostTag = view.findViewById(R.id.host_tag);
            mVecDivider = view.findViewById(R.id.vec_divider);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }

    @Override
    public void onFriendJoin(FriendInfo friend) {
        String newFriend = friend.getName();
        // The message is posted even when the name was already listed and nothing was added;
        // doAddFriendAction does not call notifyDataSetChanged itself.
        doAddFriendAction(friend);
        Message message = Message.obtain();
        message.what = DataTransferListener.FRIEND_JOIN;
        Bundle bundle = new Bundle();
        bundle.putString(FRIEND_NAME, newFriend);
        bundle.putInt(FRIEND_AVATOR, friend.getAvatorResId());
        message.setData(bundle);
        mUiHandler.sendMessage(message);
    }

    public void doAddFriendAction(FriendInfo friendInfo) {
        // A name that is already listed is skipped, so a repeated join leaves the list and both
        // shared counters unchanged.
        if (!contain(friendInfo.getName())) {
            mValues.add(friendInfo);
            NShareApplication.FriendNum++;
            NShareApplication.mNowFriends.add(friendInfo);
        }
    }

    @Override
    public void onFriendLeave(String friendName) {
        // Unknown names are ignored, so FriendNum is only decremented for a listed friend. Callers
        // run on the main thread, so the bar is told at once.
        if (contain(friendName)) {
            FriendInfo friendInfo = getFriendByName(friendName);
            mValues.remove(friendInfo);
            NShareApplication.FriendNum--;
            NShareApplication.mNowFriends.remove(friendInfo);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onHostDisConnect(String hostName) {

    }

    @Override
    public void onKickedOut(String kickeredName) {

    }


    private boolean contain(String newFriend) {
        if (getFriendByName(newFriend) == null) {
            return false;
        }
        return true;
    }

    private FriendInfo getFriendByName(String newFriend) {
        // A linear scan that returns the first match. TextUtils.equals treats two nulls as equal,
        // so a null name matches a friend that has no name.
        for (int i = 0; i < mValues.size(); i++) {

            if (TextUtils.equals(newFriend, mValues.get(i).getName())) {
                return mValues.get(i);
            }
        }
        return null;
    }
}
