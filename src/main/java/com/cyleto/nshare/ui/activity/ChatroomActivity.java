/*
 * Runs the group-transfer room screen. It registers its two list adapters with the UdtReceiver
 * singleton and itself with DataSender, then broadcasts a join handshake. A single main-looper
 * Handler turns transfer and membership messages into progress bars, status text and dialogs. The
 * Handler keeps running send and receive totals, file counts and a receiving flag, and re-arms a
 * delayed watchdog message on each progress or end event. When this device is host, join and leave
 * events are relayed to the other members through FriendJoinTask and FriendLeaveTask. Leaving,
 * being kicked out or losing the host each run a one-time background teardown, finish the screen
 * and open MainActivity.
 */
package com.cyleto.nshare.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalritec.android.horizontallistview.FriendGroupAdapter;
import com.jalritec.android.horizontallistview.HorizontalListView;
import com.cyleto.nshare.Cheeses;
import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.FriendInfo;
import com.cyleto.nshare.transmit.DataSender;
import com.cyleto.nshare.transmit.DataSenderListener;
import com.cyleto.nshare.transmit.DataTransferListener;
import com.cyleto.nshare.transmit.FileSendAsyncTask;
import com.cyleto.nshare.transmit.FriendJoinTask;
import com.cyleto.nshare.transmit.FriendLeaveTask;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.worker.FriendJoinShaker;
import com.cyleto.nshare.ui.adapter.ReceiverAdapter;
import com.cyleto.nshare.ui.dialog.FlowSavingDialog;
import com.cyleto.nshare.ui.dialog.NotifyDialog;
import com.cyleto.nshare.utils.SoundUtils;
import com.cyleto.nshare.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSenderListener callbacks reach this class because onCreate passes it to
 * DataSender.initDataSenderListener. Most of them are forwarded unchanged to the ReceiverAdapter.
 */
public class ChatroomActivity extends AppCompatActivity
        implements DataSenderListener {
    private FriendGroupAdapter mFriendGroupadapter;
    private ReceiverAdapter mReceiverAdapter;
    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;

    /**
     * Set by a receive-side TRANSFER_PREPARED and cleared when the receive batch reaches 100% or a
     * TRANSFER_ERROR arrives. While it is true, sender progress is not drawn, so the shared bars
     * show only the receive batch.
     */
    private boolean isNowReceiving = false;

    /**
     * Watchdog delay of 6000 ms. If no progress or end event re-arms MISSION_ON within 6 s, the
     * adapter's missionTimeOut is called.
     */
    private static final int CHECK_THREAD_TIMEOUT = 6 * 1000;

    private TextView mMessageTv;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarSmall;
    private FlowSavingDialog mFlowSavingDialog;
    /**
     * Receive totals grow by the prepared batch as is. Send totals are multiplied by FriendNum
     * when prepared, so 2 files of 10 MB in total sent to 3 friends add 6 to the count and 30 MB
     * to the size.
     */
    private long transmitReceiveTotalSize;
    private int transmitReceiveTotalCount;
    private long transmitSendingTotalSize;
    private long transmitSendTotalCount;
    /**
     * Bound to the main looper, so messages posted from any thread update views on the UI thread.
     * For transfer messages, arg1 picks the sender or receiver branch, and the Bundle carries the
     * keys declared at the end of the class.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DataTransferListener.TRANSFER_START:
                    if (mReceiverAdapter != null) {
                        mReceiverAdapter.notifyDataSetChanged();
                    }
                    break;
                case DataTransferListener.TRANSFER_PROCESSING:
                    // The bars and text are redrawn only when a filename is present. The adapter
                    // refresh and watchdog re-arm after this block run in either case.
                    String transmitFilename = msg.getData().getString(TRANSMIT_FILENAME);
                    if (!TextUtils.isEmpty(transmitFilename)) {
                        if (msg.arg1 == DataTransferListener.TRANSFER_SENDER) {
                            // This break also skips the adapter refresh and the watchdog re-arm at
                            // the end of this case.
                            if (isNowReceiving) {
                                break;
                            }

                            long transmitNowSize = msg.getData().getLong(TRANSMIT_SEND_SIZE);
                            // Clamping keeps the overall bar and the text at or below the prepared
                            // total, even if the reported size runs past it.
                            transmitNowSize = Math.min(transmitNowSize, transmitSendingTotalSize);
                            int transmitprogress = msg.getData().getInt(TRANSMIT_SEND_TOTAL_PROCESS);
                            // Overall percentage of the whole batch. For example, 15 MB sent of a
                            // 60 MB total gives 15/60*100 = 25.
                            int totalProgress = (int)(transmitNowSize * 1.0f / transmitSendingTotalSize * 100);
                            mProgressBar.setProgress(totalProgress);
                            // The small bar shows per-file progress only while more than one file
                            // is still counted. With a single file the overall bar already shows
                            // it, so the small bar stays at 0.
                            if (transmitSendTotalCount > 1) {
                                mProgressBarSmall.setProgress(transmitprogress);
                            } else {
                                mProgressBarSmall.setProgress(0);
                            }

                            // Text reads as sent size over total size, both formatted by
                            // StorageUtil without the byte suffix.
                            String result = StorageUtil.convertStorageWithoutB(transmitNowSize) + "/" + StorageUtil.convertStorageWithoutB(transmitSendingTotalSize);
                            if (result.contains("/")) {
                                mMessageTv.setTextSize(20);
                            } else {
                                mMessageTv.setTextSize(16);
                            }
                            mMessageTv.setText(result);
                        } else {
                            // Mirrors the sender branch, but uses the receive keys and the receive
                            // totals.
                            long transmitNowSize = msg.getData().getLong(TRANSMIT_RECEIVE_SIZE);
                            transmitNowSize = Math.min(transmitNowSize, transmitReceiveTotalSize);
                            int transmitprogress = msg.getData().getInt(TRANSMIT_RECEIVE_TOTAL_PROCESS);
                            int totalProgress = (int)(transmitNowSize * 1.0f / transmitReceiveTotalSize * 100);
                            mProgressBar.setProgress(totalProgress);
                            if (transmitReceiveTotalCount > 1) {
                                mProgressBarSmall.setProgress(transmitprogress);
                            } else {
                                mProgressBarSmall.setProgress(0);
                            }

                            String result = StorageUtil.convertStorageWithoutB(transmitNowSize) + "/" + StorageUtil.convertStorageWithoutB(transmitReceiveTotalSize);
                            if (result.contains("/")) {
                                mMessageTv.setTextSize(20);
                            } else {
                                mMessageTv.setTextSize(16);
                            }
                            mMessageTv.setText(result);
                        }
                    }
                    if (mReceiverAdapter != null) {
                        mReceiverAdapter.notifyDataSetChanged();
                    }
                    // Removing before posting leaves one pending MISSION_ON, due 6 s after the
                    // latest event.
                    mUiHandler.removeMessages(DataTransferListener.MISSION_ON);
                    mUiHandler.sendEmptyMessageDelayed(DataTransferListener.MISSION_ON, CHECK_THREAD_TIMEOUT);
                    break;
                case DataTransferListener.TRANSFER_END:
                    if (mReceiverAdapter != null) {
                        mReceiverAdapter.notifyDataSetChanged();
                    }

                    String transmitFileName = msg.getData().getString(TRANSMIT_FILENAME);
                    if (!TextUtils.isEmpty(transmitFileName)) {
                        if (msg.arg1 == DataTransferListener.TRANSFER_SENDER) {
                            long transmitEndSize = msg.getData().getLong(TRANSMIT_SEND_SIZE);
                            // The end size is the cumulative amount sent, so only the last file's
                            // end reaches 100. For example, 30 MB of a 30 MB total gives 100 and
                            // completes the batch.
                            int totalProgress = (int)(transmitEndSize * 1.0f / transmitSendingTotalSize * 100);
                            if (!isNowReceiving) {
                                mProgressBar.setProgress(totalProgress);
                                mProgressBarSmall.setProgress(0);
                            }
                            // One count is taken off per finished file. When the batch completes,
                            // the totals and the adapter's send total are reset for the next
                            // batch.
                            transmitSendTotalCount--;
                            if (totalProgress >= 100) {
                                mMessageTv.setTextSize(16);
                                mMessageTv.setText(getString(R.string.chat_room_receiving_complete));
                                // The flow dialog shows the whole batch size. Send batches already
                                // include the FriendNum multiplier here.
                                mFlowSavingDialog.ShowDialog(StorageUtil.convertStorageWithoutB(transmitSendingTotalSize) + " " + getString(R.string.chat_room_saving_flow));
                                mProgressBar.setProgress(0);
                                transmitSendingTotalSize = 0;
                                transmitSendTotalCount = 0;
                                if (mReceiverAdapter != null) {
                                    mReceiverAdapter.resetSendTotalSize();
                                }
                            }
                        } else {
                            long transmitEndSize = msg.getData().getLong(TRANSMIT_RECEIVE_SIZE);
                            int totalProgress = (int)(transmitEndSize * 1.0f / transmitReceiveTotalSize * 100);
                            mProgressBar.setProgress(totalProgress);
                            mProgressBarSmall.setProgress(0);
                            transmitReceiveTotalCount--;
                            if (totalProgress >= 100) {
                                mMessageTv.setTextSize(16);
                                mMessageTv.setText(getString(R.string.chat_room_receiving_complete));
                                mFlowSavingDialog.ShowDialog(StorageUtil.convertStorageWithoutB(transmitReceiveTotalSize) + " " + getString(R.string.chat_room_saving_flow));
                                // Clearing the flag lets sender progress draw again. The adapter's
                                // checkTransmitTask runs before its receive total is reset.
                                isNowReceiving = false;
                                mProgressBar.setProgress(0);
                                transmitReceiveTotalCount = 0;
                                transmitReceiveTotalSize = 0;
                                if (mReceiverAdapter != null) {
                                    mReceiverAdapter.checkTransmitTask();
                                    mReceiverAdapter.resetReceiveTotalSize();
                                }
                            }
                        }
                    }

                    // Re-arming after every end event keeps the watchdog quiet while files finish
                    // one after another.
                    mUiHandler.removeMessages(DataTransferListener.MISSION_ON);
                    mUiHandler.sendEmptyMessageDelayed(DataTransferListener.MISSION_ON, CHECK_THREAD_TIMEOUT);
                    break;
                case DataTransferListener.FRIEND_JOIN:
                    // Bundle keys are plain literals here, unlike the transfer keys, so the code
                    // that posts FRIEND_JOIN must use the same strings.
                    String friendName = msg.getData().getString("friend_name");
                    int friendAvator = msg.getData().getInt("friend_avator");
                    if (!TextUtils.isEmpty(friendName)) {
                        // A join carrying this device's own name is not announced, and sendAction
                        // is not called for it. A host still relays it below, because that check
                        // only needs a non-empty name.
                        if (!TextUtils.equals(friendName, NShareApplication.defaultName)) {
                            mMessageTv.setText(friendName + " " + getString(R.string.chat_room_message_join_group));
                            DataSender.getInstance().sendAction();
                        }
                        // The host passes the new member's name and avatar to each entry of
                        // mNowFriends.
                        if (NShareApplication.isHost) {
                            SbJoin(friendName, friendAvator);
                        }
                    }

                    if (mFriendGroupadapter != null) {
                        mFriendGroupadapter.notifyDataSetChanged();
                    }
                    break;
                case DataTransferListener.HOST_DISCONNECT:
                    Toast.makeText(ChatroomActivity.this, getString(R.string.chat_room_message_hostleave_group),
                            Toast.LENGTH_SHORT).show();
                    // Losing the host ends the session on this device. exit tears down the
                    // connection and returns to MainActivity.
                    exit();
                    break;
                case DataTransferListener.FRIEND_LEAVE:
                    String leaveFriendName = msg.getData().getString("friend_name");
                    if (!TextUtils.isEmpty(leaveFriendName)) {
                        // Only other members' departures are announced. The adapter's
                        // checkIfFriendLeave is given the departing name so it can react to it.
                        if (!TextUtils.equals(leaveFriendName, NShareApplication.defaultName)) {
                            mMessageTv.setText(leaveFriendName + " " + getString(R.string.chat_room_message_leave_group));
                            Toast.makeText(ChatroomActivity.this, leaveFriendName + " " + getString(R.string.chat_room_message_leave_group), Toast.LENGTH_SHORT).show();
                            if (mReceiverAdapter != null) {
                                mReceiverAdapter.checkIfFriendLeave(leaveFriendName);
                            }
                        }
                    }

                    if (mFriendGroupadapter != null) {
                        mFriendGroupadapter.notifyDataSetChanged();
                    }
                    break;
                case DataTransferListener.KICKED_OUT:
                    Toast.makeText(ChatroomActivity.this,
                            getString(R.string.chat_room_message_kickout_group), Toast.LENGTH_SHORT).show();
                    exit();
                    break;
                case DataTransferListener.LEAVE_ACTIVITY:
                    exit();
                    break;
                case DataTransferListener.TRANSFER_CANCEL:
                    // 开始通知取消
                    if (mReceiverAdapter != null) {
                        mReceiverAdapter.notifyDataSetChanged();
                    }
                    if (msg.arg1 == DataTransferListener.TRANSFER_SENDER) {
                        // When only one file is still counted, the cancel ends the batch, so the
                        // totals and the bar are reset. Otherwise the cancelled file's correction
                        // size and one count per friend are removed. For example, with 3 friends
                        // and a 5 MB correction, the size drops by 15 MB and the count by 3.
                        if (transmitSendTotalCount == 1) {
                            mFlowSavingDialog.ShowDialog(getString(R.string.toast_mission_cancled));
                            mMessageTv.setTextSize(16);
                            mMessageTv.setText(getString(R.string.toast_mission_cancled));
                            mProgressBar.setProgress(0);
                            transmitSendingTotalSize = 0;
                            transmitSendTotalCount = 0;
                        } else {
                            transmitSendingTotalSize -= msg.getData().getLong(TRANSMIT_SEND_CANCEL_CORRECT) * NShareApplication.FriendNum;
                            transmitSendTotalCount -= 1 * NShareApplication.FriendNum;
                        }
                    } else {
                        if (transmitReceiveTotalCount == 1) {
                            mFlowSavingDialog.ShowDialog(getString(R.string.toast_mission_cancled));
                            mMessageTv.setText(getString(R.string.toast_mission_cancled));
                            mMessageTv.setTextSize(16);
                            mProgressBar.setProgress(0);
                            transmitReceiveTotalSize = 0;
                            transmitReceiveTotalCount = 0;
                        } else {
                            // Receive totals were never multiplied, so a single correction and a
                            // single count are taken off.
                            transmitReceiveTotalSize -= msg.getData().getLong(TRANSMIT_RECEIVE_CANCEL_CORRECT);
                            transmitReceiveTotalCount -= 1;
                        }
                    }

                    // The watchdog is stopped and not re-armed after a cancel.
                    mUiHandler.removeMessages(DataTransferListener.MISSION_ON);
                    break;
                case DataTransferListener.TRANSFER_PREPARED:
                    if (msg.arg1 == DataTransferListener.TRANSFER_SENDER) {
                        // The totals use += so a batch prepared while another is still running
                        // adds to the running totals. The bar is reset only when it is not showing
                        // a receive batch.
                        transmitSendTotalCount += msg.getData().getInt(TRANSMIT_SEND_TOTAL_COUNT) * NShareApplication.FriendNum;
                        transmitSendingTotalSize += msg.getData().getLong(TRANSMIT_SEND_TOTAL_SIZE) * NShareApplication.FriendNum;
                        if (!isNowReceiving) {
                            mProgressBar.setProgress(0);
                        }
                        if (mReceiverAdapter != null) {
                            mReceiverAdapter.notifyDataSetChanged();
                        }
                    } else {
                        transmitReceiveTotalCount += msg.getData().getInt(TRANSMIT_RECEIVE_TOTAL_COUNT);
                        transmitReceiveTotalSize += msg.getData().getLong(TRANSMIT_RECEIVE_TOTAL_SIZE);
                        mProgressBar.setProgress(0);
                        // Set before executeNextTask, so the progress updates from that task are
                        // routed to the receive branch.
                        isNowReceiving = true;
                        if (mReceiverAdapter != null) {
                            mReceiverAdapter.notifyDataSetChanged();
                            // The adapter starts the next receive task only after the totals and
                            // the flag are in place.
                            mReceiverAdapter.executeNextTask();
                        }
                    }
                    // The watchdog is armed here without first removing any pending MISSION_ON.
                    mUiHandler.sendEmptyMessageDelayed(DataTransferListener.MISSION_ON, CHECK_THREAD_TIMEOUT);
                    break;
                case DataTransferListener.TRANSFER_ERROR:
                    // 接收完成后 重置UI和状态
                    if (mReceiverAdapter != null) {
                        mReceiverAdapter.notifyDataSetChanged();
                    }
                    // Unlike the end path, this also clears the send totals through
                    // resetTransmitData, and it stops the watchdog.
                    isNowReceiving = false;
                    mProgressBarSmall.setProgress(0);
                    mProgressBar.setProgress(0);
                    mMessageTv.setTextSize(16);
                    mMessageTv.setText(getString(R.string.chat_room_receiving_complete));
                    resetTransmitData();
                    mUiHandler.removeMessages(DataTransferListener.MISSION_ON);
                    break;
                case DataTransferListener.MISSION_ON:
                    if (mReceiverAdapter != null) {
                        // No progress arrived for CHECK_THREAD_TIMEOUT. What happens to the
                        // stalled task is left to the adapter.
                        mReceiverAdapter.missionTimeOut();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        // Stops any playing sound, then marks the app as connected before the UI and listeners are
        // set up.
        SoundUtils.stopSound();
        NShareApplication.isConnectedNow = true;

        // initView must run first, because it creates the adapters that the next two lines
        // register with UdtReceiver.
        initView();
        UdtReceiver.getInstance().setFriendJoinListener(mFriendGroupadapter);
        UdtReceiver.getInstance().setDataTransferListener(mReceiverAdapter);
        DataSender.getInstance().initDataSenderListener(this, this);
        // The handshake packet carries this device's avatar, a host flag (1 for host, 0 otherwise)
        // and its name. It is sent to the broadcast group and port from Constants.
        new FriendJoinShaker(Constants.BOARD_GROUP, Constants.BOARD_PORT, new FriendJoinPacket(
                Constants.FRIENDJOINSHAKE, NShareApplication.defaultAvator, !NShareApplication.isHost ? 0 : 1, NShareApplication.defaultName)
        ).start();
    }

    private void initView() {
        initToolbar();

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity on top without finishing, so the room and its connection stay
                // alive underneath.
                startActivity(new Intent(ChatroomActivity.this, MainActivity.class));
            }
        });

        mMessageTv = (TextView) findViewById(R.id.chat_message);
        mMessageTv.setText(NShareApplication.defaultName + " " + getString(R.string.chat_room_message_join_group));
        mProgressBar = (ProgressBar) findViewById(R.id.transmit_progress);
        mProgressBarSmall = (ProgressBar) findViewById(R.id.transmit_progress_small);

        mListView = (ListView) findViewById(R.id.receiver_listview);
        // The adapter receives mUiHandler, and the field is assigned in the same expression that
        // attaches it to the list.
        mListView.setAdapter(mReceiverAdapter = new ReceiverAdapter(this, mUiHandler));

        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        // The friend list starts with only this device, so position 0 is always self.
        mHlvCustomListWithDividerAndFadingEdge.setAdapter(mFriendGroupadapter = new FriendGroupAdapter(this, getSelfInfo(), mUiHandler));
        mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String kickoutName = mFriendGroupadapter.getItem(i).getName();
                // Only the host may kick, and position 0 (self) is excluded. The name is still
                // read for any click.
                if (NShareApplication.isHost && i > 0) {
                    KickoutDialog(kickoutName);
                }
            }});

        // One dialog instance is reused for every completion and cancel notice.
        mFlowSavingDialog = new FlowSavingDialog(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_chat_room));
        setSupportActionBar(toolbar);
        // The X icon and the back button both open the leave confirmation rather than closing the
        // screen directly.
        toolbar.setNavigationIcon(R.drawable.ic_x);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionDialog();
            }
        });
    }

    /**
     * Builds the single-entry seed list for the friend adapter from this device's name, avatar and
     * host flag.
     */
    private List<FriendInfo> getSelfInfo() {
        List<FriendInfo> selfInfoList = new ArrayList<>();
        selfInfoList.add(new FriendInfo(NShareApplication.defaultName, NShareApplication.defaultAvator,
                NShareApplication.isHost));
        return selfInfoList;
    }

    /**
     * Zeroes all four send and receive totals. isNowReceiving is left unchanged, so callers must
     * clear it themselves.
     */
    private void resetTransmitData() {
        transmitReceiveTotalSize = 0;
        transmitReceiveTotalCount = 0;
        transmitSendingTotalSize = 0;
        transmitSendTotalCount = 0;
    }

    @Override
    public void onPreparing(ArrayList<String> allfilesStr, String hostname, int port, int right, int whole, long fileSize) {
        // mReceiverAdapter is created in initView before onCreate registers with DataSender, so it
        // is set when these forwarders run.
        mReceiverAdapter.onPreparing(allfilesStr, hostname, port, right, whole, fileSize);
    }

    @Override
    public void onBegin(FileInfo fileInfo) {
        mReceiverAdapter.beginSendingFile(fileInfo);
    }

    @Override
    public void onProgress(FileInfo fileInfo, long totalSize) {
        mReceiverAdapter.updateSendingProcess(fileInfo, totalSize);
    }

    @Override
    public void onEnd(FileInfo fileInfo, boolean sendComlete, long resetTotalProcess) {
        mReceiverAdapter.endSendingFile(fileInfo, sendComlete, resetTotalProcess);
    }

    @Override
    public void onError(FileInfo fileInfo) {
        mReceiverAdapter.errorSendingFile(fileInfo);
    }

    @Override
    public void onFriendLeave(String friendname) {
        // The friend list is updated directly, while the text and toast go through the Handler as
        // FRIEND_LEAVE so they run on the UI thread.
        mFriendGroupadapter.onFriendLeave(friendname);
        Message message = Message.obtain();
        message.what = DataTransferListener.FRIEND_LEAVE;
        Bundle temp = new Bundle();
        temp.putString("friend_name", friendname);
        message.setData(temp);
        mUiHandler.sendMessage(message);

        // A host tells each entry of mNowFriends that this name has gone, using the host-kickout
        // request type.
        if (NShareApplication.isHost) {
            for (FriendInfo fi : NShareApplication.mNowFriends) {
                new FriendLeaveTask(fi.getmHostName(), friendname, DataSenderListener.REQUEST_TYPE_HOST_KICKOUT).execute();
            }
        }
    }

    @Override
    public void onFriendJoin(String friendName, int avatorImage) {
        int friendAvator = avatorImage;
        // An avatar of 0 is replaced by a random drawable from Cheeses. Members added here are
        // never marked as host.
        if (avatorImage == 0) {
            friendAvator = Cheeses.getRandomCheeseDrawable();
        }
        FriendInfo friend = new FriendInfo(friendName, friendAvator, false);

        if (mFriendGroupadapter != null) {
            mFriendGroupadapter.onFriendJoin(friend);
        }
    }

    @Override
    public void onHostLeave(String hostname) {
        Message message = Message.obtain();
        message.what = DataTransferListener.HOST_DISCONNECT;
        Bundle temp = new Bundle();
        temp.putString("friend_name", hostname);
        message.setData(temp);
        // The Handler toasts and exits for HOST_DISCONNECT. The name stored in the Bundle is not
        // read there.
        mUiHandler.sendMessage(message);
    }

    @Override
    public void onHostKickOut(String name) {
        // A kick-out naming this device ends the session. Any other name is handled as that member
        // leaving.
        if (TextUtils.equals(name, NShareApplication.defaultName)) {
            mUiHandler.sendEmptyMessage(DataTransferListener.KICKED_OUT);
        } else {
            onFriendLeave(name);
        }
    }

    private void KickoutDialog(final String name) {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                dialog.dismiss();
                kickOutSb(name);
            }

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        // On confirm, kickOutSb runs with the name captured when the item was clicked.
        dialog.ShowDialog(R.string.dialog_kickout_message);
    }

    private void kickOutSb(String name) {
        // The kicked member is told first; onFriendLeave then updates the local list and tells the
        // remaining members.
        for (FriendInfo fi : NShareApplication.mNowFriends) {
            // Members are matched by name, so every entry with that name is sent the request.
            if (TextUtils.equals(fi.getName(), name)) {
                new FriendLeaveTask(fi.getmHostName(), name, DataSenderListener.REQUEST_TYPE_HOST_KICKOUT).execute();
            }
        }
        onFriendLeave(name);
    }

    private void SbJoin(String name, int content) {
        for (FriendInfo fi : NShareApplication.mNowFriends) {
            // Each current member's host name receives the new member's name and avatar.
            new FriendJoinTask(fi.getmHostName(), name, content).execute();
        }
    }

    private void AttentionDialog() {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                dialog.dismiss();
                sendDisconnectRequest();
            }

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.ShowDialog(R.string.dialog_leave_message);
    }

    private void sendDisconnectRequest() {
        for (FriendInfo fi : NShareApplication.mNowFriends) {
            // The request type tells receivers whether the host or an ordinary member is leaving.
            new FriendLeaveTask(fi.getmHostName(), NShareApplication.defaultName, (NShareApplication.isHost ? DataSenderListener.REQUEST_TYPE_HOST_LEAVE
                    : DataSenderListener.REQUEST_TYPE_FRIEND_LEAVE)).execute();
        }

        // The leave tasks are started before the 200 ms LEAVE_ACTIVITY message, and that message
        // is what runs exit and the teardown.
        mUiHandler.sendEmptyMessageDelayed(DataTransferListener.LEAVE_ACTIVITY, 200);
    }

    /**
     * exit() also runs exitActivity before finish; the teardown runs only once either way. Queued
     * messages, such as the watchdog, are dropped with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiHandler.removeCallbacksAndMessages(null);
        // Runs after the message queue is cleared. If exit already ran, isExited turns this into a
        // no-op.
        exitActivity();
    }

    /**
     * Read and written only from exitActivity, on the calling thread, before the teardown thread
     * starts.
     */
    private boolean isExited = false;

    private void exitActivity() {
        if (isExited) {
            return;
        }
        isExited = true;
        // Teardown runs off the UI thread in a fixed order: reset app state, stop file sending,
        // stop the receiver, then destroy the Wi-Fi AP manager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NShareApplication.Reset();
                FileSendAsyncTask.getInstance(getApplicationContext()).stop();
                UdtReceiver.getInstance().exit();
                WifiApManager.getInstance(getApplicationContext()).destroy(getApplicationContext());
            }
        }).start();
    }

    private void exit() {
        // Teardown starts first, then this screen finishes and MainActivity opens as the next
        // screen.
        exitActivity();
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back never closes the room directly; it goes through the same leave confirmation as the
        // toolbar icon.
        AttentionDialog();
    }

    /**
     * These are Bundle keys for the Handler's messages. The code that builds those messages must
     * use the same constants for the values to be found.
     */
    public static final String TRANSMIT_SEND_SIZE = "transmit_send_size";
    public static final String TRANSMIT_SEND_TOTAL_SIZE = "transmit_send_total_size";
    public static final String TRANSMIT_SEND_CANCEL_CORRECT = "transmit_send_cancle_correct";
    public static final String TRANSMIT_SEND_TOTAL_PROCESS = "transmit_send_procee";
    public static final String TRANSMIT_SEND_TOTAL_COUNT = "transmit_send_total_count";
    public static final String TRANSMIT_RECEIVE_SIZE = "transmit_size";
    public static final String TRANSMIT_RECEIVE_TOTAL_PROCESS = "transmit_procee";
    public static final String TRANSMIT_RECEIVE_TOTAL_SIZE = "transmit_total_size";
    public static final String TRANSMIT_RECEIVE_TOTAL_COUNT = "transmit_total_count";
    public static final String TRANSMIT_RECEIVE_CANCEL_CORRECT = "transmit_cancle_correct";
    public static final String TRANSMIT_FILENAME = "transmit_filename";
    public static final String TRANSMIT_FILE_POS = "transmit_file_position";
}
