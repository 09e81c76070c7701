package com.ixvario.android.util;

import android.content.Context;

import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * After a login, loads what the purchase checks answer from: the user's bought books (kept with
 * the user in "ixvario_login", read by UserBuyBook) and the subscription end (kept in
 * "ixvario_listenEndTime", read by UpdateUserOrderDes and the mine tab). Logout clears both.
 */
public class UserInit {
	private static final String TAG = "UserInit";

	public static void init(final Context context) {
		RequestService.getUserBuyBookList(context, TAG, new RequestCallBack() {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response != null && response.getCode() == 0) {
					Set<String> ids = new HashSet<String>();
					for (BookEntity book : JsonUtil.jsonMapToList(response.getModelData(), "bookList", BookEntity.class)) {
						ids.add(book.getBIdNo());
					}
					context.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE).edit()
							.putStringSet(UserBuyBook.KEY_BUY_BOOKS, ids).commit();
				}
			}
		});
		RequestService.checkUserBaoYueTime(context, TAG, new RequestCallBack() {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response != null && response.getModelData() != null
						&& response.getModelData().get("endTime") != null) {
					context.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).edit()
							.putString("listenEndTime", response.getModelData().get("endTime").toString()).commit();
				}
			}
		});
	}

	public static void logout(Context context) {
		SharedPreferenceUtil.deleteUser();
		context.getSharedPreferences("ixvario_listenEndTime", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
