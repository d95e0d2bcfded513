/*
 * Callback contract for a friend joining with its details, and for leave, host-disconnect and
 * kick-out events, each of which is given a string.
 */
package com.cyleto.nshare.transmit;

import com.cyleto.nshare.model.FriendInfo;

public interface FriendJoinListener {
	
	String FRIEND_NAME = "friend_name";
	
	String FRIEND_AVATOR = "friend_avator";

	public void onFriendJoin(FriendInfo info);
    
    public void onFriendLeave(String ip);
    
    public void onHostDisConnect(String ip);
    
    public void onKickedOut(String ip);
}
