/*
 * Backs a chat-room list of file transfers in both directions, drawing each TransmittableFile row
 * and turning transfer callbacks into messages for mUiHandler. onPreparing parses a batch of JSON
 * file descriptions. It treats the batch as outgoing when the sender equals
 * NShareApplication.defaultName and as incoming otherwise, then prepends rows to mMediaItems and
 * indexes them by name in mMediaMap. Incoming rows also enter mOnReceivingFileQueue.
 * executeNextTask hands them one at a time to a single-thread executor, and each onBegin callback
 * hands over the next. Progress and end callbacks update the row's state, percentage and traffic
 * counters, then post a message whose what and arg1 say which event and which direction.
 */
package com.cyleto.nshare.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.model.TransmitState;
import com.cyleto.nshare.model.TransmittableFile;
import com.cyleto.nshare.transmit.DataTransferListener;
import com.cyleto.nshare.transmit.FileSendAsyncTask;
import com.cyleto.nshare.transmit.worker.FileReceiveRunnable;
import com.cyleto.nshare.ui.activity.ChatroomActivity;
import com.cyleto.nshare.ui.activity.PhotoPreviewActivity;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.FileHelper;
import com.cyleto.nshare.utils.FileUtils;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the DataTransferListener callbacks from the FileReceiveRunnable instances it creates in
 * executeNextTask, so those methods are called from the executor thread.
 */
public class ReceiverAdapter extends BaseAdapter implements
		DataTransferListener {
	/**
	 * 列表
	 */
	private List<TransmittableFile> mMediaItems = new ArrayList<TransmittableFile>();

	/**
	 * 按文件名索引列表项
	 */
	private HashMap<String, TransmittableFile> mMediaMap = new HashMap<String, TransmittableFile>();

	private Context mContext;
	/**
	 * Gets every status message; what selects the event and arg1 selects TRANSFER_SENDER or
	 * TRANSFER_RECEIVER.
	 */
	private Handler mUiHandler;
	/**
	 * 接收线程池
	 */
	private ExecutorService mThreadpool;
	/**
	 * Caches icons read from APK archives, keyed by file path; used when an outgoing row or a
	 * finished row is drawn.
	 */
	private HashMap<String, Drawable> mDrawableMap;
	/**
	 * Caches icons passed to onBegin, keyed by file name; used for incoming APK rows.
	 */
	private HashMap<String, Drawable> apkIconMap;
	/**
	 * Minimum gap in milliseconds between progress messages. Bytes are still counted in between,
	 * so throttling drops only UI updates.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 300;
	private static final int PROGRESS_SEND_UPDATE_INTERVAL = 200;
	/**
	 * 接收任务队列
	 */
	private ArrayList<TransmittableFile> mOnReceivingFileQueue;
	/**
	 * 已启动的接收任务，按文件名索引
	 */
	private HashMap<String, FileReceiveRunnable> fileReceiveAsyncTaskHashMaps;

	public ReceiverAdapter(Context context, Handler uiHandler) {
		mContext = context;
		mUiHandler = uiHandler;
		// One worker thread, so submitted receive tasks run strictly one after another in
		// submission order.
		mThreadpool = Executors.newSingleThreadExecutor();// 接收线程池
		mDrawableMap = new HashMap<String, Drawable>();
		apkIconMap = new HashMap<String, Drawable>();
		mOnReceivingFileQueue = new ArrayList<TransmittableFile>();
		fileReceiveAsyncTaskHashMaps = new HashMap<String, FileReceiveRunnable>();
	}

	@Override
	public int getCount() {
		return mMediaItems != null ? mMediaItems.size() : 0;
	}

	@Override
	public TransmittableFile getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return mMediaItems != null && position < getCount() ? mMediaItems
				.get(position) : null;
	}

	/**
	 * Scans from the end, so when names repeat the oldest row (the lowest on screen) wins. With no
	 * match it falls back to the last index, and an empty list gives 0. Example: names [b, a, b]
	 * and name b return 2.
	 */
	public int getItemPosition(String name) {
		if (getCount() > 0) {
			for (int i = getCount() - 1; i >= 0; i--) {
				if (TextUtils.equals(mMediaItems.get(i).mInfo.getName(), name)) {
					return i;
				}
			}
			return getCount() - 1;
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView is inflated; a recycled one already carries its ViewHolder in
		// the tag, which bindView reads back.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.transmittable_media_list_item, null);
			ViewHolder holder = new ViewHolder(
					(ProgressBar) convertView.findViewById(R.id.translate_progress),
					(ImageView) convertView.findViewById(R.id.imageview),
					(Button) convertView.findViewById(R.id.image_delete),
					(TextView) convertView.findViewById(R.id.text_title),
					(TextView) convertView.findViewById(R.id.text_detail),
					(ImageView) convertView.findViewById(R.id.friend_avatar),
					(TextView) convertView.findViewById(R.id.friend_name),
					(TextView) convertView.findViewById(R.id.trasmit_time),
					convertView.findViewById(R.id.sender_parent));
			convertView.setTag(holder);
		}
		bindView(position, convertView);
		return convertView;
	}

	/**
	 * @Description: 绘画列表的界面
	 */
	private void bindView(int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		TransmittableFile transmitMediaItem = mMediaItems.get(position);
		// Each setter overwrites every view it touches, so values left over from a recycled row do
		// not leak through.
		setIcon(transmitMediaItem, holder);
		setButton(transmitMediaItem, holder);
		setDetail(transmitMediaItem, holder, position);
		setAvator(transmitMediaItem, holder);
	}

	/**
	 * Maps state to the button's label and enablement. Cancelled, waiting and failed rows get a
	 * disabled, selected button. Finished rows offer open, view or install, and transmitting rows
	 * offer cancel.
	 */
	private void setButton(TransmittableFile transmitMediaItem, ViewHolder holder) {
		if (transmitMediaItem.mState == TransmitState.TRANSMIT_CANCLE) {
			holder.mOpenButton.setText(mContext.getResources().getString(
					R.string.receiver_action_cancled));
			holder.mOpenButton.setEnabled(false);
			holder.mOpenButton.setTextColor(Color.BLACK);
			holder.mOpenButton.setSelected(true);
		} else if (transmitMediaItem.mState == TransmitState.TRANSMIT_FINISHED) {
			holder.mOpenButton.setText(getSendButtonText(transmitMediaItem.mInfo));
			holder.mOpenButton.setEnabled(true);
			holder.mOpenButton.setTextColor(Color.BLACK);
			holder.mOpenButton.setSelected(false);
		} else if (transmitMediaItem.mState == TransmitState.TRANSMIT_IDLE) {
			holder.mOpenButton.setText(mContext.getResources().getString(
					R.string.receiver_action_wait));
			holder.mOpenButton.setEnabled(false);
			holder.mOpenButton.setTextColor(Color.BLACK);
			holder.mOpenButton.setSelected(true);
		} else if (transmitMediaItem.mState == TransmitState.TRANSMITTING) {
			holder.mOpenButton.setText(mContext.getResources().getString(
					R.string.receiver_action_cancle));
			holder.mOpenButton.setEnabled(true);
			holder.mOpenButton.setTextColor(Color.BLACK);
			holder.mOpenButton.setSelected(false);
		} else if (transmitMediaItem.mState == TransmitState.TRANSMIT_FAILED) {
			holder.mOpenButton.setText(mContext.getResources().getString(
					R.string.receiver_action_failed));
			holder.mOpenButton.setEnabled(false);
			holder.mOpenButton.setTextColor(Color.BLACK);
			holder.mOpenButton.setSelected(true);
		}
		// Views are recycled across positions, so the click listener reads the current item from
		// the tag instead of from a captured position.
		holder.mOpenButton.setTag(transmitMediaItem);
		holder.mOpenButton.setOnClickListener(mClickEvent);
	}

	private void setDetail(TransmittableFile transmitMediaItem,
			ViewHolder holder, int position) {
		holder.mTitle.setText(transmitMediaItem.mInfo.getName());
		String format = FileUtils.getFileExtension(transmitMediaItem.mInfo
				.getPath());
		String size = Formatter.formatFileSize(mContext,
				transmitMediaItem.mInfo.getSize());
		holder.mDetail.setText(format + " " + size);
		holder.mTransmitDate.setText(CommonUtils.formatTimeToMDHM(
				transmitMediaItem.mInfo.getSendDate()));
		// Rows of one batch share a sequence number, so only the first row of a run shows the
		// sender header. Example: rows 0 and 1 both have seqNo 7, so row 1 hides its header.
		holder.mSenderParent.setVisibility(isSameSeqNo(position) ? View.GONE
				: View.VISIBLE);

	}

	/**
	 * Only outgoing rows show a bar. It hides at exactly 100 percent or once the row is cancelled.
	 */
	private void setProcess(TransmittableFile transmitMediaItem,
			ViewHolder holder) {
		if (transmitMediaItem.isSender()) {
			holder.mProgress.setMax(100);
			holder.mProgress.setProgress(transmitMediaItem.mProgress);
			if (transmitMediaItem.mState == TransmitState.TRANSMIT_CANCLE) {
				holder.mProgress.setVisibility(View.GONE);
			} else {
				holder.mProgress
						.setVisibility(transmitMediaItem.mProgress != 100 ? View.VISIBLE
								: View.GONE);
			}
		} else {
			holder.mProgress.setVisibility(View.GONE);
		}
	}

	private void setAvator(TransmittableFile transmitMediaItem,
			ViewHolder holder) {
		// Outgoing rows use a fixed to-everyone label; incoming rows put the sender's name before
		// a to-you suffix.
		String sender = transmitMediaItem.isSender() ? mContext.getResources()
				.getString(R.string.chat_room_message_sendtoall)
				: transmitMediaItem.mInfo.getSender()
						+ " "
						+ mContext.getResources().getString(
								R.string.chat_room_message_sendtoyou);
		holder.mFriendName.setText(sender);
		int avator = transmitMediaItem.mInfo.getSenderAvator();
		// A non-positive avatar id clears the image, as on a fresh row.
		if (avator > 0) {
			holder.mFriendAvator.setImageResource(avator);
		} else {
			holder.mFriendAvator.setImageDrawable(null);
		}

	}

	/**
	 * Outgoing rows always read their icon from the source path. Incoming APK rows use the icon
	 * cached by onBegin, or a placeholder until it arrives. Other incoming rows read the saved
	 * file only once the state is finished, and show the placeholder before that.
	 */
	private void setIcon(TransmittableFile transmitMediaItem, ViewHolder holder) {
		if (transmitMediaItem.isSender()) {
			loadImageIcon(transmitMediaItem.mInfo, holder);
		} else {
			// 1004: apk
			if (transmitMediaItem.mInfo.getType() == KeyConstants.DATATYPE_APK) {
				if (apkIconMap.containsKey(transmitMediaItem.mInfo.getName())) {
					holder.mImageView.setImageDrawable(apkIconMap
							.get(transmitMediaItem.mInfo.getName()));
				} else {
					holder.mImageView.setImageResource(R.drawable.ic_downing);
				}
			} else if (transmitMediaItem.mState == TransmitState.TRANSMIT_FINISHED) {
				loadImageIcon(transmitMediaItem.mInfo, holder);
			} else {
				holder.mImageView.setImageResource(R.drawable.ic_downing);
			}
		}
	}

	// 用于记录发送的流量
	private long transmitSendTotalSize;

	public void resetSendTotalSize() {
		this.transmitSendTotalSize = 0;
	}

	// 用于记录接收的流量
	private long transmitReceiveTotalSize;

	public void resetReceiveTotalSize() {
		this.transmitReceiveTotalSize = 0;
	}

	/**
	 * Position 0 has no previous row and always counts as a new batch.
	 */
	private boolean isSameSeqNo(int position) {
		return position > 0 ? mMediaItems.get(position - 1).mInfo.getSeqNo() == mMediaItems
				.get(position).mInfo.getSeqNo()
				: false;
	}

	@Override
	public void onPreparing(ArrayList<String> allFileStr, String host,
			int remotePort, int seqno, int totalCount, long totalSize) {
		// Inserting at index 0 reverses the order of the JSON strings. onPrepare*Files then
		// prepends each file, which restores it. Example: strings [s1, s2] give allfile [s2, s1],
		// the list top becomes s1, s2, and the queue becomes [s1, s2], so s1 is received first.
		ArrayList<FileInfo> allfile = new ArrayList<FileInfo>();
		for (int i = 0; i < allFileStr.size(); i++) {
			allfile.add(0, new Gson().fromJson(allFileStr.get(i),
					FileInfo.class));
		}
		// Direction is decided by this one file, which is the last JSON string, so allFileStr must
		// hold at least one entry.
		FileInfo firstFileInfo = allfile.get(0);
		String sender = firstFileInfo.getSender();
		if (TextUtils.equals(sender, NShareApplication.defaultName)) {
			// A repeat of the batch number last seen in this direction is ignored, so a duplicate
			// announcement adds no rows.
			if (lastSendSeqNo != seqno) {
				lastSendSeqNo = seqno;
				onPrepareSendingFiles(allfile, seqno);
				Message message = Message.obtain();
				// Posted after the rows are added, so the handler sees them when it refreshes,
				// along with the batch's file count and byte total.
				message.what = TRANSFER_PREPARED;
				message.arg1 = TRANSFER_SENDER;
				Bundle b = new Bundle();
				b.putInt(ChatroomActivity.TRANSMIT_SEND_TOTAL_COUNT, totalCount);
				b.putLong(ChatroomActivity.TRANSMIT_SEND_TOTAL_SIZE, totalSize);
				message.setData(b);
				mUiHandler.sendMessage(message);
			}
		} else {
			if (lastReceivingSeqNo != seqno) {
				lastReceivingSeqNo = seqno;
				onPrepareReceivingFiles(allfile, host, remotePort, seqno);
				Message message = Message.obtain();
				message.what = TRANSFER_PREPARED;
				message.arg1 = TRANSFER_RECEIVER;
				Bundle b = new Bundle();
				b.putInt(ChatroomActivity.TRANSMIT_RECEIVE_TOTAL_COUNT, totalCount);
				b.putLong(ChatroomActivity.TRANSMIT_RECEIVE_TOTAL_SIZE, totalSize);
				message.setData(b);
				mUiHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Removes the head of the queue, wraps it in a runnable that reports back to this adapter, and
	 * submits it. Returns the started file, or null when nothing was waiting.
	 */
	public TransmittableFile executeNextTask() {
		TransmittableFile f = null;
		if (mOnReceivingFileQueue.size() > 0) {
			f = mOnReceivingFileQueue.remove(0);
			FileReceiveRunnable fileRecvTask = new FileReceiveRunnable(f,
					mUiHandler, this);
			mThreadpool.execute(fileRecvTask);
			// Registered by name so CancelNowReceivingTask can reach the running task; a later
			// file with the same name replaces the entry.
			fileReceiveAsyncTaskHashMaps.put(f.mInfo.getName(), fileRecvTask);
		}
		return f;
	}

	/**
	 * With nothing waiting, any rows still idle are marked finished, in both directions.
	 */
	public void checkTransmitTask() {
		if (mOnReceivingFileQueue.size() > 0) {
			executeNextTask();
		} else {
			clearAllTransmitTask();
			reCheckFileState();
		}
	}

	/**
	 * Idle rows are set to finished with progress 100; rows in any other state are left as they
	 * are.
	 */
	private void reCheckFileState() {
		for (TransmittableFile item : mMediaItems) {
			if (item.mState == TransmitState.TRANSMIT_IDLE) {
				item.mState = TransmitState.TRANSMIT_FINISHED;
				item.mProgress = 100;
			}
		}
	}

	/**
	 * @Description: 检查发送文件的好友是否已经离开
	 */
	public void checkIfFriendLeave(String sender) {
		// Each pending row from the departed sender is marked failed and dropped from the queue.
		// If it was transmitting, its runnable is removed from the lookup map; cancelTask is not
		// called here. Own outgoing rows fail only when NShareApplication.FriendNum is 0. If a row
		// from that sender matched and files are still waiting, the next one starts; otherwise
		// state is reset.
		boolean senderLeave = false;
		for (TransmittableFile item : mMediaItems) {
			if (item.mState == TransmitState.TRANSMIT_IDLE
					|| item.mState == TransmitState.TRANSMITTING) {
				if (TextUtils.equals(sender, item.mInfo.getSender())) {
					senderLeave = true;
					if (item.mState == TransmitState.TRANSMITTING) {
						fileReceiveAsyncTaskHashMaps.remove(item.mInfo
								.getName());
					}
					item.mState = TransmitState.TRANSMIT_FAILED;
					mOnReceivingFileQueue.remove(item);
				} else if (TextUtils.equals(NShareApplication.defaultName,
						item.mInfo.getSender())
						&& NShareApplication.FriendNum == 0) {
					item.mState = TransmitState.TRANSMIT_FAILED;
				}
			}
		}
		if (senderLeave) {
			if (mOnReceivingFileQueue.size() == 0) {
				resetStateWhenErrorOccur();
			} else {
				executeNextTask();
			}
		} else {
			resetStateWhenErrorOccur();
		}
	}

	/**
	 * Drops only the waiting entries; their rows keep the state they had.
	 */
	public void clearAllTransmitTask() {
		if (mOnReceivingFileQueue != null) {
			mOnReceivingFileQueue.clear();
		}
	}

	/**
	 * Message 11 tells the UI about the reset. A new executor replaces the old one for later
	 * tasks; the old one is shut down, so its thread ends once its tasks have run. Both traffic
	 * counters go back to zero.
	 */
	public void resetStateWhenErrorOccur() {
		mUiHandler.sendEmptyMessage(TRANSFER_ERROR);
		mThreadpool.shutdown();
		mThreadpool = Executors.newSingleThreadExecutor();
		resetSendTotalSize();
		resetReceiveTotalSize();
	}

	/**
	 * Fails every row still idle or transmitting, in both directions, then empties the queue and
	 * resets the executor and counters.
	 */
	public void missionTimeOut() {
		for (TransmittableFile item : mMediaItems) {
			if (item.mState == TransmitState.TRANSMIT_IDLE
					|| item.mState == TransmitState.TRANSMITTING) {
				item.mState = TransmitState.TRANSMIT_FAILED;
			}
		}
		// 所有等待中的都停止
		clearAllTransmitTask();
		resetStateWhenErrorOccur();
	}

	public void onPrepareReceivingFiles(ArrayList<FileInfo> allfile, String src,
			int remotePort, int seqno) {
		for (FileInfo fileInfo : allfile) {
			// The batch number is stamped on each file here; isSameSeqNo groups rows by it.
			fileInfo.setSeqNo(seqno);
			TransmittableFile receiveMediaItem = new TransmittableFile(
					fileInfo, 0, TransmitState.TRANSMIT_IDLE);
			receiveMediaItem.setIsSender(false);
			// Host and port come from the prepare call and are stored on the row, where the
			// receive runnable can reach them.
			receiveMediaItem.port = remotePort;
			receiveMediaItem.host = src;
			fileInfo.formatFileSavePath();
			// New entries go to the front of both the list and the queue, so the newest batch
			// appears at the top. executeNextTask removes index 0, so the file added last in this
			// loop is received first.
			mMediaItems.add(0, receiveMediaItem);
			mMediaMap.put(fileInfo.getName(), receiveMediaItem);
			mOnReceivingFileQueue.add(0, receiveMediaItem);
		}
	}

	/**
	 * Both start at 0 and track direction separately, so a send and a receive may use the same
	 * number.
	 */
	private int lastReceivingSeqNo;
	private int lastSendSeqNo;

	@Override
	public void onBegin(FileInfo fileInfo, Drawable icon) {
		if (icon != null) {
			if ((apkIconMap.get(fileInfo.getName()) == null)) {
				apkIconMap.put(fileInfo.getName(), icon);
			}
		}
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		if (item != null) {
			item.mState = TransmitState.TRANSMITTING;
		}
		// Submitted now but, with one worker thread, it starts only after the current receive
		// returns.
		executeNextTask();
		Message message = Message.obtain();
		message.what = TRANSFER_START;
		message.arg1 = TRANSFER_RECEIVER;
		Bundle b = new Bundle();
		// Position is looked up by name, so the handler can scroll to or refresh that row.
		b.putInt(ChatroomActivity.TRANSMIT_FILE_POS,
				getItemPosition(fileInfo.getName()));
		message.setData(b);
		mUiHandler.sendMessage(message);
	}

	@Override
	public void onError(FileInfo fileInfo) {

	}

	private long lastUpdateProgressTime;
	/**
	 * Set by CancelNowReceivingTask and cleared by a failed onEnd. While it is true, every
	 * progress callback is dropped, whichever file it belongs to.
	 */
	private boolean isCanceling = false;

	@Override
	public void onProgress(FileInfo fileInfo, long addSize, long totalSize) {
		if (isCanceling) {
			return;
		}
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		// Late callbacks for rows already failed or cancelled are ignored, so their percentage and
		// the counter stop changing.
		if (item == null
				|| item.mState == TransmitState.TRANSMIT_FAILED || item.mState == TransmitState.TRANSMIT_CANCLE) {
			return;
		}
		item.nowSize += addSize;
		item.mState = TransmitState.TRANSMITTING;
		// The 100L keeps the product in long arithmetic before the division. Example: 300 of 1200
		// bytes gives 30000 / 1200 = 25.
		int process = (int) (item.nowSize * 100L / totalSize);
		item.mProgress = process;
		transmitReceiveTotalSize += addSize;
		// lastUpdateProgressTime starts at 0, so the first callback always posts.
		if ((System.currentTimeMillis() - lastUpdateProgressTime) >= PROGRESS_UPDATE_INTERVAL) {
			lastUpdateProgressTime = System.currentTimeMillis();
			Message message = Message.obtain();
			message.what = TRANSFER_PROCESSING;
			message.arg1 = TRANSFER_RECEIVER;
			Bundle b = new Bundle();
			b.putString(ChatroomActivity.TRANSMIT_FILENAME, fileInfo.getName());
			b.putInt(ChatroomActivity.TRANSMIT_RECEIVE_TOTAL_PROCESS, item.mProgress);
			b.putLong(ChatroomActivity.TRANSMIT_RECEIVE_SIZE, transmitReceiveTotalSize);
			message.setData(b);
			mUiHandler.sendMessage(message);
		}
	}

	/**
	 * On success the row finishes, is recorded in history and leaves the task map. On failure it
	 * becomes cancelled, the received counter drops by the bytes this file had added, and the file
	 * size is sent for the UI to correct its totals.
	 */
	@Override
	public void onEnd(FileInfo fileInfo, boolean success,
			long transmitreceiveifCancle) {
		Message message = Message.obtain();
		Bundle b = new Bundle();
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		if (item != null) {
			if (success) {
				item.mState = TransmitState.TRANSMIT_FINISHED;
				saveAsHistoryFile(fileInfo);
				message.what = TRANSFER_END;
				fileReceiveAsyncTaskHashMaps.remove(fileInfo.getName());
			} else {
				// Clearing the flag here lets progress for the next file count again.
				isCanceling = false;
				item.mState = TransmitState.TRANSMIT_CANCLE;
				message.what = TRANSFER_CANCEL;
				b.putLong(ChatroomActivity.TRANSMIT_RECEIVE_CANCEL_CORRECT, fileInfo.getSize());
				transmitReceiveTotalSize -= item.nowSize;
			}
		}
		message.arg1 = TRANSFER_RECEIVER;
		b.putString(ChatroomActivity.TRANSMIT_FILENAME, fileInfo.getName());
		b.putLong(ChatroomActivity.TRANSMIT_RECEIVE_SIZE, transmitReceiveTotalSize);
		b.putInt(ChatroomActivity.TRANSMIT_FILE_POS,
				getItemPosition(fileInfo.getName()));
		message.setData(b);
		mUiHandler.sendMessage(message);
		// Runs after both success and failure; notifyMediaGallery filters only by type.
		notifyMediaGallery(fileInfo);
	}

	/**
	 * Photos, videos and music are announced to the media scanner by their saved path, so gallery
	 * apps can find them; other types are skipped.
	 */
	private void notifyMediaGallery(FileInfo fileInfo) {
		int fileType = fileInfo.getType();
		if (fileType == KeyConstants.DATATYPE_PHOTO
				|| fileType == KeyConstants.DATATYPE_VIDEO
				|| fileType == KeyConstants.DATATYPE_MUSIC) {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(fileInfo.getSavePath()));
			intent.setData(uri);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onPrepareSendingFiles(ArrayList<FileInfo> allfile, int seqno) {
		for (FileInfo fileInfo : allfile) {
			fileInfo.setSeqNo(seqno);
			TransmittableFile transmitMediaItem = new TransmittableFile(
					fileInfo, 0, TransmitState.TRANSMIT_IDLE);
			transmitMediaItem.setIsSender(true);
			// Set explicitly even though the constructor already receives 0.
			transmitMediaItem.mProgress = 0;
			mMediaItems.add(0, transmitMediaItem);
			mMediaMap.put(fileInfo.getName(), transmitMediaItem);
		}
	}

	/**
	 * Marks the row transmitting and tells the handler its position. An unknown name still posts a
	 * message, with the fallback position from getItemPosition.
	 */
	public void beginSendingFile(FileInfo fileInfo) {
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		if (item != null) {
			item.mState = TransmitState.TRANSMITTING;
		}
		Message message = Message.obtain();
		message.what = TRANSFER_START;
		message.arg1 = TRANSFER_SENDER;
		Bundle b = new Bundle();
		b.putInt(ChatroomActivity.TRANSMIT_FILE_POS,
				getItemPosition(fileInfo.getName()));
		message.setData(b);
		mUiHandler.sendMessage(message);
	}

	private long lastUpdateSendingProgressTime;

	/**
	 * Unlike onProgress, the total comes from the row's own FileInfo size, not from a parameter.
	 */
	public void updateSendingProcess(FileInfo fileInfo, long addSize) {
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		if (item == null
				|| item.mState == TransmitState.TRANSMIT_CANCLE || item.mState == TransmitState.TRANSMIT_FAILED) {
			return;
		}

		item.mState = TransmitState.TRANSMITTING;
		item.nowSize += addSize;
		long totalsize = item.mInfo.getSize();
		// Example: nowSize 512 with size 2048 gives 51200 / 2048 = 25 percent.
		int process = (int) (item.nowSize * 100L / totalsize);
		item.mProgress = process;
		transmitSendTotalSize += addSize;
		// 更新时间间隔，更新间隔里不用更新界面
		if ((System.currentTimeMillis() - lastUpdateSendingProgressTime) >= PROGRESS_SEND_UPDATE_INTERVAL) {
			lastUpdateSendingProgressTime = System.currentTimeMillis();
			Message message = Message.obtain();
			message.what = TRANSFER_PROCESSING;
			message.arg1 = TRANSFER_SENDER;
			Bundle b = new Bundle();
			b.putString(ChatroomActivity.TRANSMIT_FILENAME, fileInfo.getName());
			b.putInt(ChatroomActivity.TRANSMIT_SEND_TOTAL_PROCESS, process);
			b.putLong(ChatroomActivity.TRANSMIT_SEND_SIZE, transmitSendTotalSize);
			message.setData(b);
			mUiHandler.sendMessage(message);
		}
	}

	/**
	 * Synchronized on the adapter; the other callbacks are not. Success writes history; failure
	 * cancels the row and takes this file's bytes back out of the send counter.
	 */
	public synchronized void endSendingFile(FileInfo fileInfo,
			boolean sendsuccess, long transmitreceiveifCancle) {
		Message message = Message.obtain();
		Bundle b = new Bundle();
		TransmittableFile item = mMediaMap.get(fileInfo.getName());
		if (item != null) {
			if (sendsuccess) {
				item.mState = TransmitState.TRANSMIT_FINISHED;
				message.what = TRANSFER_END;
				saveAsHistoryFile(fileInfo);
			} else {
				item.mState = TransmitState.TRANSMIT_CANCLE;
				message.what = TRANSFER_CANCEL;
				b.putLong(ChatroomActivity.TRANSMIT_SEND_CANCEL_CORRECT, fileInfo.getSize());
				transmitSendTotalSize -= item.nowSize;
			}
		}
		message.arg1 = TRANSFER_SENDER;
		b.putString(ChatroomActivity.TRANSMIT_FILENAME, fileInfo.getName());
		b.putLong(ChatroomActivity.TRANSMIT_SEND_SIZE, transmitSendTotalSize);
		b.putInt(ChatroomActivity.TRANSMIT_FILE_POS,
				getItemPosition(fileInfo.getName()));
		message.setData(b);
		mUiHandler.sendMessage(message);
	}

	public void errorSendingFile(FileInfo fileInfo) {

	}

	/**
	 * @Description: 存入历史记录
	 */
	private void saveAsHistoryFile(FileInfo fileInfo) {
		// History goes through SharedPreferencesUtil for both directions; the same second argument
		// is used when deleting.
		HistoryFile historyFile = new HistoryFile(fileInfo,
				3);
		SharedPreferencesUtil.getInstance(mContext).addTransmitHistory(
				historyFile);
	}

	@SuppressWarnings("unused")
	private void deleteHistoryFile(FileInfo fileInfo) {
		HistoryFile historyFile = new HistoryFile(fileInfo,
				3);
		SharedPreferencesUtil.getInstance(mContext).deleteTransmitHistory(
				historyFile);
	}

	/**
	 * Caches the row's child views so bindView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		ProgressBar mProgress;
		ImageView mImageView;
		Button mOpenButton;
		TextView mTitle;
		TextView mDetail;
		ImageView mFriendAvator;
		TextView mFriendName;
		TextView mTransmitDate;
		View mSenderParent;

		public ViewHolder(ProgressBar process, ImageView imageView,
				Button openButton, TextView title, TextView detail,
				ImageView friendAvator, TextView friendName,
				TextView transmitDate, View parent) {
			this.mProgress = process;
			this.mImageView = imageView;
			this.mOpenButton = openButton;
			this.mTitle = title;
			this.mDetail = detail;
			this.mFriendAvator = friendAvator;
			this.mFriendName = friendName;
			this.mTransmitDate = transmitDate;
			this.mSenderParent = parent;
		}
	}

	private View.OnClickListener mClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TransmittableFile item = (TransmittableFile) v.getTag();
			if (item.mState == TransmitState.TRANSMIT_CANCLE
					|| item.mState == TransmitState.TRANSMIT_IDLE
					|| item.mState == TransmitState.TRANSMIT_FAILED) {
				return;
			}
			boolean isSender = item.isSender();
			if (item.mState == TransmitState.TRANSMITTING) {
				if (isSender) {
					CancelNowSendingTask(item);
				} else {
					CancelNowReceivingTask(item);
				}
			} else {
				// Outgoing files open from their source path and incoming ones from the saved
				// path.
				String path = isSender ? item.mInfo.getPath() : item.mInfo
						.getSavePath();
				Intent intent = new Intent();
				switch (item.mInfo.getType()) {
				case KeyConstants.DATATYPE_PHOTO:
					intent.setClass(mContext, PhotoPreviewActivity.class);
					// The gallery lists every photo row in list order, newest first, and the index
					// points at the clicked one. Example: rows [photo A, music, photo B] and a
					// click on B give [A, B] and index 1. When names repeat, the last match wins.
					ArrayList<String> imgs = new ArrayList<String>();
					int cur_index = 0;
					int count = 0;
					for (TransmittableFile fi : mMediaItems) {
						String curPath = fi.isSender() ? fi.mInfo.getPath()
								: fi.mInfo.getSavePath();
						FileInfo fInfo = fi.mInfo;
						if (fInfo.getType() == KeyConstants.DATATYPE_PHOTO) {
							imgs.add(curPath);
							if (TextUtils.equals(fInfo.getName(),
									item.mInfo.getName())) {
								cur_index = count;
							}
							count++;
						}
					}
					intent.putExtra("current_pos", cur_index);
					intent.putStringArrayListExtra("gallery_datas", imgs);
					break;
				case KeyConstants.DATATYPE_MUSIC:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path),
							"audio/*");
					break;
				case KeyConstants.DATATYPE_VIDEO:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path),
							"video/*");
					break;
				case KeyConstants.DATATYPE_APK: {
					intent.setAction(Intent.ACTION_VIEW);
					// getMessage holds a package name for APK rows. An installed package is
					// launched, and otherwise the archive is offered for install.
					if (checkApkExist(item.mInfo.getMessage())) {
						intent = mContext.getPackageManager()
								.getLaunchIntentForPackage(
										item.mInfo.getMessage());
					} else {
						intent.setDataAndType(
								Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
					}
					break;
				}
				case KeyConstants.DATATYPE_FILE:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path), "text/*");
					break;
				default:
					intent.setAction(Intent.ACTION_VIEW);
					String type = FileHelper.getMIMEType(new File(path));
					intent.setDataAndType(Uri.fromFile(new File(path)), type);
					break;
				}
				// A failed start, such as no matching activity or a null launch intent, is only
				// logged.
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					DP.E("action not found:" + e.toString());
				}
			}
		}
	};

	/**
	 * Skips whatever FileSendAsyncTask is sending now, without checking that it is this item.
	 */
	private void CancelNowSendingTask(TransmittableFile item) {
		FileSendAsyncTask.getInstance(mContext).skipNowTask();
		item.mState = TransmitState.TRANSMIT_CANCLE;
	}

	/**
	 * The state is set before cancelTask runs, so later progress for this row is ignored, and
	 * isCanceling holds back all progress until onEnd reports failure.
	 */
	public void CancelNowReceivingTask(TransmittableFile item) {
		isCanceling = true;
		item.mState = TransmitState.TRANSMIT_CANCLE;
		FileReceiveRunnable fileReceiveAsyncTask = fileReceiveAsyncTaskHashMaps
				.get(item.mInfo.getName());
		if (fileReceiveAsyncTask != null) {
			fileReceiveAsyncTask.cancelTask();
		}
	}

	private void loadImageIcon(FileInfo data, ViewHolder holder) {
		String iconPath;
		// Direction comes from comparing the sender name, not from isSender.
		boolean isSender = TextUtils.equals(data.getSender(),
				NShareApplication.defaultName);
		if (isSender) {
			iconPath = data.getPath();
		} else {
			iconPath = data.getSavePath();
		}
		// An empty path leaves the image untouched, which may still show a recycled row's icon.
		if (TextUtils.isEmpty(iconPath)) {
			return;
		}
		switch (data.getType()) {
		case KeyConstants.DATATYPE_PHOTO:
			File file = new File(iconPath);
			if (iconPath.endsWith(".gif")) {
				// Glide is given mContext cast to Activity, so this adapter must be built with an
				// Activity context.
				Glide.with((Activity) mContext).load(file)
				.asBitmap()
				.centerCrop()
				.placeholder(R.drawable.ic_downing)
				.into(holder.mImageView);
			} else {
				Glide.with((Activity) mContext).load(file)
						.centerCrop()
						.placeholder(R.drawable.ic_downing)
						.crossFade()
						.into(holder.mImageView);
			}
			break;
		case KeyConstants.DATATYPE_MUSIC:
			holder.mImageView.setImageResource(R.drawable.media_pink);
			break;
		case KeyConstants.DATATYPE_VIDEO: {
			Glide.with((Activity) mContext)
					.load(iconPath)
					.centerCrop()
					.placeholder(R.drawable.ic_downing)
					.crossFade()
					.into(holder.mImageView);
			break;
		}
		case KeyConstants.DATATYPE_APK: {
			// A null result is stored too, but get then returns null, so getApkIcon runs again on
			// the next bind.
			Drawable drawable = mDrawableMap.get(iconPath);
			if (drawable == null) {
				drawable = getApkIcon(iconPath);
				mDrawableMap.put(iconPath, drawable);
			}
			holder.mImageView.setImageDrawable(drawable);
			break;
		}
		default: {
			String mimetype = FileHelper.getMIMEType(new File(iconPath));
			int res = FileHelper.getDefaultIconByMime(mimetype);
			holder.mImageView.setImageResource(res);
			break;
		}
		}
	}

	/**
	 * 获取APK程序图标 根据APK路径
	 */
	public Drawable getApkIcon(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {

			}
		}
		return null;
	}

	/**
	 * The default label is open; APKs say install when their package is not installed, and photos
	 * say view.
	 */
	private String getSendButtonText(FileInfo info) {
		int fileType = info.getType();
		String value = mContext.getString(R.string.receiver_action_open);
		switch (fileType) {
		case KeyConstants.DATATYPE_APK: {
			if (!checkApkExist(info.getMessage())) {
				value = mContext.getString(R.string.receiver_action_install);
			}
		}
			break;

		case KeyConstants.DATATYPE_PHOTO:
			value = mContext.getString(R.string.receiver_action_view);
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * An empty name, or a failed lookup such as an unknown package, gives false.
	 */
	public boolean checkApkExist(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				ApplicationInfo info = mContext.getPackageManager()
						.getApplicationInfo(str,
								PackageManager.GET_UNINSTALLED_PACKAGES);

				if (info != null) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the package is not installed.
	 */
	private int getLocalVersionCode(String pckName) {
		int versionCode = 0;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					pckName, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Matches on the source path, checking rows newest first, and returns null when none match.
	 */
	private TransmittableFile getItemByPath(String path) {
		for (int i = 0; i < mMediaItems.size(); i++) {
			if (TextUtils.equals(mMediaItems.get(i).mInfo.getPath(), path)) {
				return mMediaItems.get(i);
			}
		}
		return null;
	}
}
