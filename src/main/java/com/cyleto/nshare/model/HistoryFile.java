/*
 * Records one transfer for history: sender, receiver, send time, a state code and a JSON snapshot
 * of the file.
 */
package com.cyleto.nshare.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryFile {

    private String transmitFrom;
    private String transmitTo;
    private String transmitFileInfo;
    private long transmitTime;
    private int transmitState;

    /**
     * The file is turned into JSON here, so later changes to fileInfo do not reach this record.
     */
    public HistoryFile(FileInfo fileInfo, int transmitState) {
        this.transmitState = transmitState;
        this.transmitFrom = fileInfo.getSender();
        this.transmitTime = fileInfo.getSendDate();
        this.transmitTo = getReceiver(transmitFrom);
        this.transmitFileInfo = fileInfo.getJson();
    }

    /**
     * The sender argument is not read; the method returns Gson's form of an empty list, so
     * transmitTo holds [].
     */
    private String getReceiver(String sender) {
        List<FriendInfo> fList = new ArrayList<FriendInfo>();
        Gson gson = new Gson();
        return gson.toJson(fList);
    }

    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Rebuilds only FileInfo's fields; subclass fields in the snapshot are ignored.
     */
    public FileInfo getFileInfo(){
        Gson gson = new Gson();
        return gson.fromJson(transmitFileInfo, FileInfo.class);
    }
}
