/*
 * Draws its own text one character at a time with a private Paint. The text wraps across a width
 * equal to the screen width minus two margins, and at most three lines are drawn. After drawing,
 * the view sets its height to fit the lines used. Text size and color come from styled attributes
 * with resource and blue defaults. Construction needs an Activity context because the width is
 * read from its window manager.
 */
package com.cmcc.nqweather.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.cmcc.nqweather.R;

public class AutoPolishingTextView extends TextView {
	private Paint paint = new Paint();
	private float textSize;
	private float textShowWidth;
	
	public AutoPolishingTextView(Context context) {
		super(context);
		init(context, null);
	}
	
	public AutoPolishingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoPolishingTextView);
		int defaultSize = getResources().getDimensionPixelSize(R.dimen.care_weather_body_txt_font);
		// Indexes 0 and 1 are positions in the AutoPolishingTextView styleable array, not
		// attribute ids.
		textSize = ta.getDimensionPixelSize(0, defaultSize);
		int textColor = ta.getColor(1, Color.BLUE);
		int llLeftMargin = getResources().getDimensionPixelSize(R.dimen.care_weather_margin);
		int llRightMargin = getResources().getDimensionPixelSize(R.dimen.care_weather_margin);
		// The cast throws unless the context is an Activity; the width is fixed here and does not
		// follow later size changes.
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - llLeftMargin - llRightMargin;
		Log.e("AutoPolishingTextView", "Constructor()--> textSize=" + textSize + "; textShowWidth=" + textShowWidth);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		ta.recycle();
	}
	
	public AutoPolishingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cursor = 0;
		char[] textCharArray = getText().toString().toCharArray();
		float drawedWidth = 0;
		float charWidth = 0;
		int viewHeight = 0;
		
		// Draws char by char, wrapping to a new line when the width runs out, at most three lines
		for(int i = 0; i < textCharArray.length; i++) {
			charWidth = paint.measureText(textCharArray, i, 1);
			// Wraps when the space left is narrower than the next character; with width 300, 290
			// already drawn and a 14 px character, drawing restarts at x 0 on the next line.
			if(textShowWidth - drawedWidth < charWidth) {
				cursor++;
				drawedWidth = 0;
			}
			// cursor 3 would be a fourth line, so the remaining characters are dropped.
			if(cursor > 2) {
				break;
			}
			// The baseline is textSize times the line number counted from one; with textSize 30,
			// the second line sits at y 60.
			canvas.drawText(textCharArray, i, 1, drawedWidth, textSize * (cursor + 1), paint);
			drawedWidth += charWidth;
			
			// Two lines at textSize 30 give 2 * 30 + 5 = 65; empty text leaves the height at 0.
			viewHeight = (cursor + 1) * (int) textSize + 5;
		}

		this.setHeight(viewHeight);
	}
}
