/*
 * Shows a delete prompt with a message and two actions, forwarding the first to OnDelete and the
 * second to OnDeleteAll on a listener that may be unset. The constructor inflates and binds the
 * views at once, so the enable setters and ShowDialog work before the dialog is first shown.
 * ShowDialog sets the message and then shows the dialog.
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

public class DeleteDialog extends Dialog{

	private Context mContext;
	private TextView mContent;
	private TextView mItem1Button;
	private Button mItem2Button;
	private DialogButtonClickListener mDialogClickListener;

	public void setDialogClickListener(DialogButtonClickListener mDialogClickListener) {
		this.mDialogClickListener = mDialogClickListener;
	}


	public DeleteDialog(Context context) {
		super(context, R.style.DeleteNotifyStyle);
		this.mContext = context;
		this.initView();
		// An outside touch cancels the dialog without calling either listener method.
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
		// Dialog.findViewById only finds views after setContentView, so this must come before the
		// lookups below.
		setContentView(contentView);
		mContent = (TextView)findViewById(R.id.dialog_content);
		mItem1Button = (TextView)findViewById(R.id.dialog_item1);
		mItem1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// With no listener the click does nothing, and the dialog never dismisses itself
				// here; the caller must call DismissDialog.
				if (mDialogClickListener != null) {
					mDialogClickListener.OnDelete();
				}
			}
        });
		mItem2Button = (Button)findViewById(R.id.dialog_item2);
		mItem2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.OnDeleteAll();
				}
			}
        });
	}

	public void setmItem1ButtonEnable(boolean enable){
		mItem1Button.setEnabled(enable);
	}

	public void setmItem2ButtonEnable(boolean enable){
		mItem2Button.setEnabled(enable);
	}

	public void ShowDialog(String content){
		mContent.setText(content);
		DeleteDialog.this.show();
	}

	public void ShowDialog(int resid){
		// resid must name a string resource; getString throws Resources.NotFoundException
		// otherwise.
		mContent.setText(mContext.getString(resid));
		DeleteDialog.this.show();
	}
	
	public void DismissDialog(){
		DeleteDialog.this.dismiss();
	}
	
	public interface DialogButtonClickListener{
		void OnDelete();
		void OnDeleteAll();
	}
}
