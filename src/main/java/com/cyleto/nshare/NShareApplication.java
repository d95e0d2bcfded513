package com.cyleto.nshare;

import android.app.Application;

import com.cyleto.nshare.model.ApkInfo;
import com.cyleto.nshare.model.FriendInfo;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.utils.DeviceUtils;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Application: this device's identity in a group, the state of the group session and the data
 * the tabs load once and share.
 */
public class NShareApplication extends Application {

    public static String defaultName;
    public static int defaultAvator;

    public static boolean isHost;
    public static boolean isConnectedNow;
    public static int FriendNum;
    public static ArrayList<FriendInfo> mNowFriends = new ArrayList<>();

    public static ArrayList<ApkInfo> mApkDatas = new ArrayList<>();
    public static List<String> myApkList = new ArrayList<>();
    public static ArrayList<MediaInfo> mMusicDatas = new ArrayList<>();
    public static ArrayList<PhotoInfo> mPhotoDatas = new ArrayList<>();
    public static ArrayList<PhotoInfo> mPhotoAlbumDatas = new ArrayList<>();

    public static String storage_total;
    public static String storage_occupy;
    public static int storage_occupy_percent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The name and avatar are made once and kept, so that history knows what this phone sent.
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        defaultName = sp.getValue(KeyConstants.DEFAULT_USER_NAME, "");
        // A missing or empty stored name falls back to the device host name.
        if (defaultName.length() == 0) {
            defaultName = DeviceUtils.getLocalHostName();
            sp.setValue(KeyConstants.DEFAULT_USER_NAME, defaultName);
        }
        defaultAvator = sp.getValue(KeyConstants.DEFAULT_USER_AVATORRESID, 0);
        // Android resource ids are never 0, so 0 marks that no avatar has been stored yet.
        if (defaultAvator == 0) {
            defaultAvator = Cheeses.getRandomCheeseDrawable();
            sp.setValue(KeyConstants.DEFAULT_USER_AVATORRESID, defaultAvator);
        }
    }

    /**
     * Ends the group session.
     */
    public static void Reset() {
        // Only session state is reset; this device's name, avatar and the loaded media lists are
        // kept.
        isConnectedNow = false;
        isHost = false;
        FriendNum = 0;
        mNowFriends.clear();
    }
}
