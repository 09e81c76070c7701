package com.ixvario.android.activity;

import android.content.Intent;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.player.Player;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void launchShowsThreeTabsStartsThePlayerAndSwitchesTabs() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(Player.class.getName(), started.getComponent().getClassName());
		assertEquals(3, MainActivity.fragments.size());
		assertTrue(MainActivity.fragments.get(0) instanceof BookCityActivity);
		assertTrue(MainActivity.fragments.get(0).isVisible());

		main.findViewById(R.id.tab_wode).performClick();
		waitFor(() -> MainActivity.fragments.get(1).isVisible());
		assertFalse(MainActivity.fragments.get(0).isVisible());
		main.findViewById(R.id.tab_faxian).performClick();
		waitFor(() -> MainActivity.fragments.get(2).isVisible());
		assertFalse(MainActivity.fragments.get(1).isVisible());
	}
}
