/*
 * Shared constants for the app: integer codes for the kind of data being shared, string keys for a
 * transferred item's path, name, size, id, type and duration, socket and buffer settings, the
 * hotspot name prefix, packet delimiters and the folder that received files go to.
 */
package com.cyleto.nshare;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Key Token Value  常量
 */
public class KeyConstants {

    /**
     * Data type codes run from 1001 to 1012 with no gaps, so each kind has its own value.
     */
    public final static int DATATYPE_PHOTO = 1001; //图片
    public final static int DATATYPE_MUSIC = 1002; //音乐
    public final static int DATATYPE_VIDEO = 1003; //视频
    public final static int DATATYPE_APK = 1004; //APK
    public final static int DATATYPE_CONTACTS = 1005; //联系人

    public final static int DATATYPE_FILE = 1006; //文件
    public final static int DATATYPE_PHOTO_CAMERA = 1007; //Camera
    public final static int DATATYPE_PHOTO_ALBUM = 1008;

    public final static int DATATYPE_MEDIA_ALL_SONG = 1009;
    public final static int DATATYPE_MEDIA_ARTIST = 1010;
    public final static int DATATYPE_MEDIA_ALBUM = 1011;
    public final static int DATATYPE_MEDIA_DIRECTORY = 1012;

    public final static String TRANSDATA_PATH = "trans_path";
    public final static String TRANSDATA_NAME = "trans_name";
    public final static String TRANSDATA_SIZE = "trans_size";
    public final static String TRANSDATA_ID = "trans_id";


    public final static String TRANSDATA_TYPE = "trans_type";

    public final static String TRANSDATA_DURATION = "trans_duration";

    /**
     * 3600000 milliseconds is one hour.
     */
    public final static int SO_TIME_OUT = 3600000;    // MS

    public final static String FIRST_INIT = "isFirst";

    /**
     * Starts with SSID_PREFIX, so a name built this way can be recognized by that prefix; the rest
     * is the device model.
     */
    public final static String DEFAULT_SSID = "NShare_" + android.os.Build.MODEL;
    public final static String SSID_PREFIX = "NShare_";

    public final static String END_SYMBOL = "\r\n"; //包尾标识

    public final static String SPLIT_SYMBOL = "),("; //分隔符

    public final static String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

    public final static String DEFAULT_USER_NAME = "default_username";
    public final static String DEFAULT_USER_AVATORRESID = "default_useravator";

    public final static int DEFAULT_BACKLOG = 100; //最大连接数

    /**
     * 256 * 1024 is 262144 bytes.
     */
    public final static int SEND_BUFFER_SIZE = 256 * 1024;

    public final static int RECEIVE_BUFFER_SIZE = 256 * 1024;


    public final static int FREE_SHARE_SERVER_PORT = 9989;

    /**
     * Resolved once, when the class loads, as an NShare folder under the external storage root.
     */
    public final static String STORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "NShare";


}
