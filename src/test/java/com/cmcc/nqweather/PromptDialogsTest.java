/*
 * Checks two small prompt screens. The train hotline screen colours the hotline number in its
 * prompt, dials it, and closes with a fade. The widget prompt's dialog writes one of two
 * preference flags, and the screen then finishes.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The train hotline call confirmation and the one-time widget prompt. */
@RunWith(AppTestRunner.class)
public class PromptDialogsTest {

	@Test
	public void theHotlineScreenDialsThe12582NumberOrCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TrainHotlineCallActivity.class).putExtra("flag", 1);
		TrainHotlineCallActivity hotline = Robolectric.buildActivity(TrainHotlineCallActivity.class, start).setup().get();
		TextView prompt = (TextView) hotline.findViewById(R.id.tv_prompt);
		Spanned text = (Spanned) prompt.getText();
		// The prompt holds exactly one coloured span, and it covers just "12582".
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals("12582", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

		hotline.findViewById(R.id.bt_call).performClick();
		Intent dial = shadowOf(hotline).getNextStartedActivity();
		// ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12582", dial.getDataString());
		hotline.findViewById(R.id.bt_cancel).performClick();
		assertTrue(hotline.isFinishing());
		// On cancel, the screen finishes and sets its exit animation as the pending transition.
		assertEquals(R.anim.activity_exit_alpha_anim, shadowOf(hotline).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void theWidgetPromptIsTurnedOffForItsSizeOrForAll() {
		// Each default below is the opposite of the expected value, so a missing write fails the
		// check.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		// widgetIndex 1 selects the 4x2 widget's flag and leaves the 4x1 flag alone, as the checks
		// below show.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WidgetPromptActivity.class).putExtra("widgetIndex", 1);
		WidgetPromptActivity known = Robolectric.buildActivity(WidgetPromptActivity.class, start).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog cannot be cancelled, so one of its buttons must be chosen.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(prefs.getBoolean("widget_alert_widget_4x2_dialog", true));
		assertTrue(prefs.getBoolean("widget_alert_widget_4x1_dialog", true));
		assertTrue(known.isFinishing());

		// The same start intent builds a second screen, where "do not notify" sets the flag for
		// all widgets.
		WidgetPromptActivity never = Robolectric.buildActivity(WidgetPromptActivity.class, start).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.not_notify_btn).performClick();
		assertTrue(prefs.getBoolean("widget_not_alert_prompt_dialog", false));
		assertTrue(never.isFinishing());
	}
}
