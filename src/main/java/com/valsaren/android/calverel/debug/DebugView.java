/*
 * Debug overlay that inflates its own layout and shows recognizer diagnostics as text: lag
 * statistics, feature status, last recognized sign, frame time and recognizer rate. Each public
 * setter writes straight into its TextView, so calls belong on the UI thread. resetStats clears
 * the lag counters and the log between sessions.
 */
package com.valsaren.android.calverel.debug;

import stats.LagStats;

import adas.AdasFeature;
import adas.ControllerState;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

public class DebugView extends FrameLayout {

	private ScrollView logScrollView;
	private TextView logTextView;

	private TextView laneStatusView;
	private TextView crStatusView;
	private TextView speedSignStatusView;
	private TextView lastSignView;

	private TextView frameTimestampView;

	private TextView lagTextView;
	private TextView lagWithResultsView;
	private TextView lagWithoutResultsView;

	private TextView recognizerFpsView;
	
	/**
	 * 24-hour time with milliseconds, e.g. 14:03:07.250, in the device's default time zone.
	 * frameDate is reused for every frame instead of allocating a new Date.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
	private final Date frameDate = new Date();

	/**
	 * Three running aggregates: every lag goes into lagStats, and each also goes into exactly one
	 * of the other two, depending on the busy flag.
	 */
	private LagStats lagStats = new LagStats();
	private LagStats lagWithResultsStats = new LagStats();
	private LagStats lagWithoutResultsStats = new LagStats();
	
	public DebugView(Context context) {
		super(context);
		initViews();
	}

	public DebugView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// Passing this as the root attaches the layout to this FrameLayout. Every constructor runs
		// this method, so the view fields are set before any setter is called.
		View view = View.inflate(getContext(), LayoutRes.debug_view, this);
		logScrollView = view.findViewById(IdRes.log_scroll_view);
		logTextView = view.findViewById(IdRes.log_text_view);

		laneStatusView = view.findViewById(IdRes.lr_status_text_view);
		crStatusView = view.findViewById(IdRes.cr_status_text_view);
		speedSignStatusView = view.findViewById(IdRes.sr_status_text_view);
		lastSignView = view.findViewById(IdRes.last_sign_text_view);

		frameTimestampView = view.findViewById(IdRes.frame_timestamp_text_view);

		lagTextView = view.findViewById(IdRes.lag_text_view);
		lagWithResultsView = view.findViewById(IdRes.lag_with_results_text_view);
		lagWithoutResultsView = view.findViewById(IdRes.lag_without_results_text_view);

		recognizerFpsView = view.findViewById(IdRes.recognizer_fps_text_view);
	}

	/**
	 * E.g. recordLag(40, true) adds 40 to lagStats and lagWithResultsStats and refreshes their two
	 * views, while the without-results view keeps its last text.
	 */
	public void recordLag(long lag, boolean isRecognizerWasBusy) {
		lagStats.add(lag);
		lagTextView.setText(lagStats.toString());
		if (isRecognizerWasBusy) {
			lagWithResultsStats.add(lag);
			lagWithResultsView.setText(lagWithResultsStats.toString());
		} else {
			lagWithoutResultsStats.add(lag);
			lagWithoutResultsView.setText(lagWithoutResultsStats.toString());
		}
	}

	/**
	 * Clears the counters, their text, the log and the last sign. Feature status, frame time and
	 * rate views keep their values until they are next set.
	 */
	public void resetStats() {
		lagStats.reset();
		lagWithResultsStats.reset();
		lagWithoutResultsStats.reset();

		lagTextView.setText("");
		lagWithResultsView.setText("");
		lagWithoutResultsView.setText("");

		logTextView.setText("");
		lastSignView.setText("");
	}
	
	public void setFrameTimestamp(long timestamp) {
		frameDate.setTime(timestamp);
		frameTimestampView.setText(timeFormat.format(frameDate));
	}

	public void setLastRecognizedSign(String signCategory) {
		lastSignView.setText(signCategory);
	}

	/**
	 * Only LANE_DEPARTURE and SPEED_SIGN have a view here, and any other feature returns without
	 * change. States are shown as green ACTIVE, red OFF and yellow IDLE; any other state leaves
	 * the view as it was.
	 */
	public void setRecognitionFeatureState(AdasFeature adasFeature, ControllerState controllerState) {
		TextView featureStatusView;
		switch (adasFeature) {
			case LANE_DEPARTURE:
				featureStatusView = laneStatusView;
				break;
			case SPEED_SIGN:
				featureStatusView = speedSignStatusView;
				break;
			default:
				return;
		}
		
		switch (controllerState) {
			case ACTIVE:
				featureStatusView.setTextColor(Color.rgb(0, 255, 0));
				featureStatusView.setText("ACTIVE");
				break;
			case OFF:
				featureStatusView.setTextColor(Color.rgb(255, 0, 0));
				featureStatusView.setText("OFF");
				break;
			case IDLE:
				featureStatusView.setTextColor(Color.rgb(255, 255, 0));
				featureStatusView.setText("IDLE");
				break;
		}
	}

	public void setRecognizerFps(double recognizerFps) {
		// Locale.US keeps a dot as the decimal separator. With one decimal place, 29.97 shows as
		// 30.0.
		recognizerFpsView.setText(String.format(Locale.US, "%.1f", recognizerFps));
	}
}
