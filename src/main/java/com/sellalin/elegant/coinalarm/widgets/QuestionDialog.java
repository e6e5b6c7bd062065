/*
 * Shows a yes/no question dialog built with chained setters, a title message with an optional top
 * icon, optional positive and negative buttons and an optional close view. Callers set fields
 * first, and onCreateView builds the view from them. Each button runs its listener and then
 * dismisses, which in turn fires the dismiss listener. Resource ids and the message text are saved
 * in the instance state and restored in onCreateDialog, which runs before onCreateView.
 */
package com.sellalin.elegant.coinalarm.widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.sellalin.elegant.coinalarm.R;

public class QuestionDialog extends DialogFragment {
	/**
	 * Bundle keys; onSaveInstanceState and onCreateDialog must use the same set.
	 */
	private static final String STATE_IS_CLOSE_VISIBLE = "is_close_visible";
	private static final String STATE_MESSAGE_ID = "message_id";
	private static final String STATE_MESSAGE = "message";
	private static final String STATE_TEXT_POSITIVE_ID = "text_positive_id";
	private static final String STATE_TEXT_NEGATIVE_ID = "text_negative_id";
	private static final String STATE_TOP_DRAWABLE_ID = "top_drawable_id";

	/**
	 * Either a string resource id or literal text. Each setMessage overload clears the other, and
	 * non-empty text wins when the view is built.
	 */
	private int messageId = 0;
	private String messageText = null;

	/**
	 * A non-empty literal text wins over its resource id. These texts and the click listeners are
	 * not written to the saved state.
	 */
	private String positiveText = null;
	private String negativeText = null;
	private View.OnClickListener positiveClickListener;
	private View.OnClickListener negativeClickListener;
	private int textPositiveId = 0;
	private int textNegativeId = 0;
	private int topDrawableId = 0;
	private boolean isCloseVisible = false;
	View.OnClickListener dismissListener;

	public QuestionDialog() {
		// Required empty public constructor
	}


	public static QuestionDialog create() {
		return new QuestionDialog();
	}

	public int getLayoutId() {
		return R.layout.dialog_question;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
		// Restores state here, not in onCreateView, because the fragment creates the dialog before
		// its view, so the fields are ready when the layout is filled.
		if (savedInstanceState != null) {
			isCloseVisible = savedInstanceState.getBoolean(STATE_IS_CLOSE_VISIBLE, false);
			messageId = savedInstanceState.getInt(STATE_MESSAGE_ID);
			messageText = savedInstanceState.getString(STATE_MESSAGE);
			textPositiveId = savedInstanceState.getInt(STATE_TEXT_POSITIVE_ID);
			textNegativeId = savedInstanceState.getInt(STATE_TEXT_NEGATIVE_ID);
			topDrawableId = savedInstanceState.getInt(STATE_TOP_DRAWABLE_ID);
		}
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		View view_close = view.findViewById(R.id.close);
		// Hidden unless setCloseVisible(true); a click only dismisses, without calling either
		// button listener.
		view_close.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);
		view_close.setOnClickListener(v -> dismiss());
		TextView titleTv = view.findViewById(R.id.title);
		if (!TextUtils.isEmpty(messageText)) {
			titleTv.setText(messageText);
		} else {
			titleTv.setText(messageId);
		}
		// The drawable goes in the top slot (start, top, end, bottom), so it sits above the title
		// text.
		if (topDrawableId != 0) {
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleTv, 0, topDrawableId, 0, 0);
		}
		Button positiveButton = view.findViewById(R.id.ok);
		// With literal text, visibility is left as the layout declares it. Only the resource-id
		// branch forces VISIBLE, and a button with neither text is GONE.
		if (!TextUtils.isEmpty(positiveText)) {
			positiveButton.setText(positiveText);
		} else if (textPositiveId != 0) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(textPositiveId);
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		// Runs the caller's listener before dismiss, so any dismiss listener fires after it.
		positiveButton.setOnClickListener(v -> {
			if (positiveClickListener != null)
				positiveClickListener.onClick(v);
			dismiss();
		});
		Button negativeButton = view.findViewById(R.id.cancel);
		if (!TextUtils.isEmpty(negativeText)) {
			negativeButton.setText(negativeText);
		} else if (textNegativeId != 0) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(textNegativeId);
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		negativeButton.setOnClickListener(v -> {
			if (negativeClickListener != null) {
				negativeClickListener.onClick(v);
			}
			dismiss();
		});
		return view;
	}

	public QuestionDialog setDismissListener(View.OnClickListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			// Gets the fragment's root view, so callers can share one click-style listener type.
			dismissListener.onClick(getView());
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Stores only the close flag, message id, message text, button text ids and top drawable
		// id.
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_IS_CLOSE_VISIBLE, isCloseVisible);
		outState.putInt(STATE_MESSAGE_ID, messageId);
		outState.putString(STATE_MESSAGE, messageText);
		outState.putInt(STATE_TEXT_POSITIVE_ID, textPositiveId);
		outState.putInt(STATE_TEXT_NEGATIVE_ID, textNegativeId);
		outState.putInt(STATE_TOP_DRAWABLE_ID, topDrawableId);
	}

	/**
	 * Calls setMessage(msg) first, which also clears any literal message text.
	 */
	public QuestionDialog setMessage(int msg, int topDraw) {
		setMessage(msg);
		topDrawableId = topDraw;
		return this;
	}

	public QuestionDialog setMessage(int msg) {
		messageId = msg;
		messageText = null;
		return this;
	}

	public QuestionDialog setPositiveButton(int msg, View.OnClickListener listener) {
		textPositiveId = msg;
		positiveClickListener = listener;
		return this;
	}

	public QuestionDialog setPositiveButton(String msg, View.OnClickListener listener) {
		positiveText = msg;
		positiveClickListener = listener;
		return this;
	}

	public QuestionDialog setNegativeButton(int msg, View.OnClickListener listener) {
		textNegativeId = msg;
		negativeClickListener = listener;
		return this;
	}

	public QuestionDialog setNegativeButton(String msg, View.OnClickListener listener) {
		negativeText = msg;
		negativeClickListener = listener;
		return this;
	}

	public QuestionDialog setMessage(String text) {
		messageText = text;
		messageId = 0;
		return this;
	}

	public QuestionDialog setCloseVisible(boolean visible) {
		isCloseVisible = visible;
		return this;
	}
}
