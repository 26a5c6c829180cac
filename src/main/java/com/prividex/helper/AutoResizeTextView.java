package com.prividex.helper;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits on one line of its width, and that
 * can type a text one character per delay (animateText).
 */
public class AutoResizeTextView extends TextView {

	// smallest size the text is shrunk to, in pixels
	static final float MIN_TEXT_SIZE = 8;

	long characterDelay = 50;
	CharSequence textToType;
	int typedCount;
	Handler handler = new Handler();

	Runnable typer = new Runnable() {
		@Override
		public void run() {
			setText(textToType.subSequence(0, ++typedCount));
			if (typedCount < textToType.length()) {
				handler.postDelayed(typer, characterDelay);
			}
		}
	};

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCharacterDelay(long millis) {
		characterDelay = millis;
	}

	/** Clears the text and types the given one, one character every characterDelay ms. */
	public void animateText(CharSequence text) {
		handler.removeCallbacks(typer);
		textToType = text == null ? "" : text;
		typedCount = 0;
		setText("");
		if (textToType.length() > 0) {
			handler.postDelayed(typer, characterDelay);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w);
	}

	void fitText(int width) {
		int room = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (room <= 0 || getPaint() == null) {
			return;
		}
		String text = getText().toString();
		while (getTextSize() > MIN_TEXT_SIZE && getPaint().measureText(text) > room) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
		}
	}
}
