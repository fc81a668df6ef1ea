// Stand-in for the Scoreloop SDK's LeaderboardsScreenActivity (vendor library not available):
// lists the locally recorded scores of mode 0, views built in code.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/** Shows "Leaderboard" and one line per recorded score, best first. */
public class LeaderboardsScreenActivity extends Activity {
	private static final int MODE = 0;
	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		setContentView(scroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		list.removeAllViews();
		TextView title = new TextView(this);
		title.setText("Leaderboard");
		list.addView(title);
		List<Double> scores = ScoreloopManagerSingleton.get().getScores(MODE);
		for (int i = 0; i < scores.size(); i++) {
			TextView row = new TextView(this);
			row.setText((i + 1) + ". " + format(scores.get(i).doubleValue()));
			list.addView(row);
		}
	}

	private static String format(double value) {
		if (value == Math.rint(value) && !Double.isInfinite(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}
}
