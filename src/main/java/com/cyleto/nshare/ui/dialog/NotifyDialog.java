/*
 * Presents a message with an OK and a cancel button, reporting the choice to an optional listener
 * through OkClick and CancelClick. Both constructors inflate and bind the layout at once; they
 * differ only in whether an outside touch cancels, which the one-argument form disables.
 * CancelClick comes from the cancel button, a click on the layout's parent view, or the back key.
 * Button and parent clicks leave dismissal to the listener.
 */
package com.cyleto.nshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyleto.nshare.R;

public class NotifyDialog extends Dialog{

	private Context mContext;
	private TextView mContent;
	private Button mOkButton;
	private Button mCancelButton;
	private DialogButtonClickListener mDialogClickListener;

	public void setDialogClickListener(DialogButtonClickListener mDialogClickListener) {
		this.mDialogClickListener = mDialogClickListener;
	}

	public NotifyDialog(Context context) {
		super(context, R.style.DialogNotifyStyle);
		this.mContext = context;
		this.initView();
		setCanceledOnTouchOutside(false);
	}
	public NotifyDialog(Context context, boolean cancledOnTouchOutside) {
		super(context, R.style.DialogNotifyStyle);
		this.mContext = context;
		this.initView();
		setCanceledOnTouchOutside(cancledOnTouchOutside);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_notify, null);
		setContentView(contentView);
		mContent = (TextView)findViewById(R.id.dialog_content);
		mOkButton = (Button)findViewById(R.id.dialog_yes);
		// Clicks on child views that handle their own clicks, such as the two buttons, do not
		// reach this parent listener.
		findViewById(R.id.dialog_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.CancelClick();
				}
			}
        });
		mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.OkClick();
				}
			}
        });
		mCancelButton = (Button)findViewById(R.id.dialog_cancle);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.CancelClick();
				}
			}
        });
	}
	public void ShowDialog(String content){
		mContent.setText(content);
		NotifyDialog.this.show();
	}
	public void ShowDialog(int resid){
		mContent.setText(mContext.getString(resid));
		NotifyDialog.this.show();
	}

	/**
	 * The new button labels persist, since the other ShowDialog overloads only set the message.
	 */
	public void ShowDialog(int LeftResId, int RightResId, int MessageResId){
		mOkButton.setText(mContext.getString(LeftResId));
		mCancelButton.setText(mContext.getString(RightResId));
		mContent.setText(mContext.getString(MessageResId));
		NotifyDialog.this.show();
	}
	
	@Override
	public void onBackPressed() {
		// The listener is told first; super.onBackPressed then cancels the dialog if it is
		// cancelable.
		if (mDialogClickListener != null) {
			mDialogClickListener.CancelClick();
		}
		super.onBackPressed();
	}
	
	public void DismissDialog(){
		NotifyDialog.this.dismiss();
	}
	
	public interface DialogButtonClickListener{
		void OkClick();
		void CancelClick();
	}
}
