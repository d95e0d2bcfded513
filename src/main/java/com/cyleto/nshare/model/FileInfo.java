/*
 * Holds the common description of a shared file: media-store id, size, duration, source and save
 * paths, name, a numeric type code, sender details, send time, message, display grouping and
 * selection flags. Subclasses fill these fields from media-store cursors and set the type code.
 * getJson turns the whole object, subclass fields included, into JSON through Gson, and
 * HistoryFile reads that JSON back as a plain FileInfo. formatFileSavePath derives the receiving
 * location from the name, the source path's extension and the type code, then stores it in
 * savePath.
 */
package com.cyleto.nshare.model;

import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.utils.FileUtils;

import java.io.Serializable;
import java.util.Properties;

/**
 * 文件信息模型
 * FileInfo是不同种类文件的父类，含有相应的文件属性定义
 * 是真正的文件model
 * 同时也是传输协议传输的实体数据协议
 */
public class FileInfo implements Serializable {
    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 文件在ContentProvider中的ID
     * 取出文件的时候能够唯一标识该文件
     */
    protected long id;

    /**
     * 文件大小
     */
    protected long size;

    /**
     * 视频音频的时间长度
     */
    protected long duration;

    /**
     * 文件绝对路径（包含文件名）
     */
    protected String path;

    /**
     * 文件保存的绝对路径（包含文件名）
     */
    protected String savePath;

    /**
     * 文件名称
     */
    protected String name;

    /**
     * 文件类型
     */
    protected int type;

    /**
     * 文件发信方名称
     */
    protected String sender;

    /**
     * 文件发信方头像
     */
    protected int senderAvator;

    /**
     * 文件所属分组的名称
     */
    protected String sectionName;

    /**
     * 文件展示的排列组中的序号
     */
    protected int iniSeqNo;
    /**
     * 文件发送时间
     */
    protected long sendDate;

    /**
     * 文件附带的消息
     */
    protected String message;
    /**
     * 文件图层选中状态
     */
    protected int isSelected = 0;

    //index = 1 表示是文件，0表示是APP
    protected int isFile = 1;
    /**
     * 文件状态
     */
    public static final int FILE_STATE_NORMAL = 1001;
    /**
     * State codes follow each other from 1001: normal is 1001, selected is 1002 and unenable is
     * 1003.
     */
    public static final int FILE_STATE_SELECTED = FILE_STATE_NORMAL + 1;
    public static final int FILE_STATE_UNENABLE = FILE_STATE_SELECTED + 1;

    /**
     * 文件查询的列
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED
    };

    /**
     * Subclasses call this constructor. Every field starts at its Java default except isFile,
     * which starts at 1; Gson also uses this constructor when it rebuilds a FileInfo, so isFile
     * gets that initializer there too.
     */
    public FileInfo() {

    }


    public int getIsFile() {
        return isFile;
    }

    public void setIsFile(int isFile) {
        this.isFile = isFile;
    }

    /**
     * 存储源文件点的信息
     *
     * @param mId   文件id
     * @param mName 文件名称
     * @param mSize 文件大小
     * @param mPath 文件绝对路径
     * @param mType 文件种类
     */
    public void setData(long mId, String mName, long mSize, String mPath, int mType) {
        // Overwrites the same five fields the five-argument constructor sets. An existing object
        // can therefore be reused for another file, while sender, message and save path keep their
        // old values.
        this.id = mId;
        this.name = mName;
        this.size = mSize;
        this.path = mPath;
        this.type = mType;
    }


    public FileInfo(Properties properties) {
    }

    /**
     * 简易模型new
     *
     * @param mId   文件id
     * @param mName 文件名称
     * @param mSize 文件大小
     * @param mPath 文件绝对路径
     * @param mType 文件种类
     */
    public FileInfo(long mId, String mName, long mSize, String mPath, int mType) {
        this.id = mId;
        this.name = mName;
        this.size = mSize;
        this.path = mPath;
        this.type = mType;
    }


    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String mSectionName) {
        this.sectionName = mSectionName;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int mState) {
        this.isSelected = mState;
    }


    /**
     * 设置文件保存路径
     *
     * @param mSavePath 文件保存路径
     */
    public void setSavePath(String mSavePath) {
        this.savePath = mSavePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String mPath) {
        this.path = mPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long mId) {
        this.id = mId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long mSize) {
        this.size = mSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long mDuration) {
        this.duration = mDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public int getType() {
        return type;
    }

    public void setType(int mType) {
        this.type = mType;
    }

    /**
     * Sender name and avatar are always set together; the avatar is an int, like the avatar id
     * kept in FriendInfo.
     */
    public void setSender(String mSender, int mAvator) {
        this.sender = mSender;
        this.senderAvator = mAvator;
    }

    public void setSendDate(long date) {
        this.sendDate = date;
    }

    public String getSender() {
        return sender;
    }

    public int getSenderAvator() {
        return senderAvator;
    }

    public long getSendDate() {
        return sendDate;
    }

    /**
     * Gson serializes the runtime class, so a MediaInfo or PhotoInfo also writes its own fields.
     * Static fields such as COLUMNS and serialVersionUID are left out.
     */
    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String mMesage) {
        this.message = mMesage;
    }

    public void setSeqNo(int seqno) {
        this.iniSeqNo = seqno;
    }

    public int getSeqNo() {
        return iniSeqNo;
    }

    /**
     * 绑定这个文件存储的完整路径
     *
     * @return 再生成的路径后面加上文件的扩展名，得到清晰的文件保存地址
     */
    public String formatFileSavePath() {
        // Requires a non-null name, because trim is called on it directly. The extension is taken
        // from the source path, not from the name, so the saved file keeps the source's suffix
        // even when the title has none.
        String validName = FileUtils.genValidateFileName(getName().trim(), "");
        String fileSourceExtension = FileUtils.getFileExtension(getPath());
        // The source extension is appended only when there is one.
        if (!fileSourceExtension.isEmpty()) {
            validName += "." + fileSourceExtension;
        }
        // Example: a photo named "a b" at /x/y.jpg is saved under <external
        // storage>/com.cyleto.NShare/NShare/Photos/ with the name built from "a b" plus ".jpg".
        String addr = Environment.getExternalStorageDirectory()  + "/com.cyleto.NShare/NShare/" + getDirectory() + "/" + validName;
        // The derived path is also cached in savePath, so getSavePath returns it only after this
        // method has run at least once.
        setSavePath(addr);
        return addr;
    }

    // 根据文件类型选择保存目录
    private String getDirectory() {
        String directory = "";
        // These type codes match the ones the subclasses set. Any other code maps to Files.
        if (type == KeyConstants.DATATYPE_APK) {
            directory = "Apps";
        } else if (type == KeyConstants.DATATYPE_MUSIC) {
            directory = "Musics";
        } else if (type == KeyConstants.DATATYPE_PHOTO) {
            directory = "Photos";
        } else if (type == KeyConstants.DATATYPE_VIDEO) {
            directory = "Videos";
        }else {
            directory = "Files";
        }
        return directory;
    }

}
