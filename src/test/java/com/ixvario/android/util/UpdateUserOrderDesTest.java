/*
 * Checks getUserOrderIsExpired against the end time stored in the listenEndTime preferences. It
 * returns true only when a user is saved and the end lies ahead of now. It returns false before
 * any user exists, for a past end, and for no end.
 */
package com.ixvario.android.util;

import android.content.Context;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.entity.UserEntity;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class UpdateUserOrderDesTest extends AppTestSupport {

	private boolean inForce(String endTime) {
		// commit rather than apply, so the value is written before the check reads it.
		app.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).edit().putString("listenEndTime", endTime).commit();
		return UpdateUserOrderDes.getUserOrderIsExpired();
	}

	@Test
	public void theSubscriptionIsInForceWhileItsEndIsAheadOfNow() {
		// One minute either side of now, formatted with DateToolUtil.longsdf.
		String ahead = DateToolUtil.longsdf.format(new Date(System.currentTimeMillis() + 60000));
		String past = DateToolUtil.longsdf.format(new Date(System.currentTimeMillis() - 60000));
		assertEquals(false, inForce(ahead));
		UserEntity user = new UserEntity();
		user.setKid("10001");
		SharedPreferenceUtil.saveUser(user);
		assertEquals(true, inForce(ahead));
		assertEquals(false, inForce(past));
		assertEquals(false, inForce(null));
	}
}
