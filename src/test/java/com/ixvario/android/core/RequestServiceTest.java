/*
 * Calls RequestService's static request methods against the server at HOST and checks each reply's
 * code and modelData, read into entities with JsonUtil. answer turns the callback style into a
 * blocking call by waiting for onResponse. The tests cover book-city lists and their offline
 * behaviour, a host that refuses connections, paged lists, chapters and search, and account and
 * collection calls before and after logging in. They also cover top-up and update checks, and
 * which chapters get a download URL.
 */
package com.ixvario.android.core;


import com.ixvario.android.AppTestSupport;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.CardEntity;
import com.ixvario.android.entity.ClassEntity;
import com.ixvario.android.entity.PagerEntity;
import com.ixvario.android.entity.QueryTagInfoEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.UserEntity;
import com.ixvario.android.entity.ZhuanTiEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RequestServiceTest extends AppTestSupport {
	private static final String TAG = "test";

	/**
	 * Lets a lambda pass the callback to whichever RequestService method is under test.
	 */
	interface Call {
		void run(IRequestCallBack callBack);
	}

	/** The reply the call hands to onResponse. */
	private ResponseEntity answer(Call call) throws Exception {
		// A one-element array lets the anonymous callback hand the reply out; waitFor polls until
		// it is set.
		final ResponseEntity[] got = new ResponseEntity[1];
		call.run(new RequestCallBack() {
			public void onResponse(ResponseEntity response) {
				got[0] = response;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/**
	 * Reads the list under key in modelData as entities of the given class.
	 */
	private static <T> List<T> list(ResponseEntity r, String key, Class<T> cls) {
		return JsonUtil.jsonMapToList(r.getModelData(), key, cls);
	}

	private static PagerEntity pager(ResponseEntity r) {
		return JsonUtil.jsonMapToObject(r.getModelData(), "pageFilter", PagerEntity.class);
	}

	/**
	 * Logs in as demo and saves the returned kid and key as the user's kid and pid, so later calls
	 * are made as that user.
	 */
	private void logIn() throws Exception {
		ResponseEntity r = answer(cb -> RequestService.login("demo", "123456", app, TAG, cb));
		UserEntity user = new UserEntity();
		user.setKid((String) r.getModelData().get("kid"));
		user.setPid((String) r.getModelData().get("key"));
		SharedPreferenceUtil.saveUser(user);
	}

	@Test
	public void bookCityCallsAnswerAndCachedOnesComeFromJsonCache() throws Exception {
		ResponseEntity city = answer(cb -> RequestService.getBookCity(app, TAG, cb));
		assertEquals(4, list(city, "galleryBookList", BookEntity.class).size());
		assertEquals(5, list(city, "changxiaoList", BookEntity.class).size());
		List<ClassEntity> classes = list(answer(cb -> RequestService.getClassList(app, TAG, cb)), "classList", ClassEntity.class);
		assertEquals("CLS19000101", classes.get(0).getClassIdNo());
		assertEquals(3, classes.get(0).getTypeList().size());
		ResponseEntity announcers = answer(cb -> RequestService.getAnnouncerList(app, TAG, cb));
		assertFalse(list(announcers, "announcerList", QueryTagInfoEntity.class).isEmpty());
		assertEquals("BK2001", list(answer(cb -> RequestService.getPaiHanglist(app, TAG, cb)), "bookList", BookEntity.class).get(0).getBIdNo());
		assertEquals("BK2001", list(answer(cb -> RequestService.getHotBooklist(app, TAG, cb)), "bookList", BookEntity.class).get(0).getBIdNo());
		assertEquals("BK1008", list(answer(cb -> RequestService.getWeeklyBooklist(app, TAG, cb)), "bookList", BookEntity.class).get(0).getBIdNo());
		assertEquals(4, list(answer(cb -> RequestService.getZhuanTiList(app, TAG, cb)), "zhuanTiList", ZhuanTiEntity.class).size());
		assertEquals(5, list(answer(cb -> RequestService.getZhuanTiReleteList(2, app, TAG, cb)), "bookList", BookEntity.class).size());
		// keyWordList is read as a raw list, since only its size of 9 is checked.
		assertEquals(9, ((List<?>) answer(cb -> RequestService.getSearchKeyWordList(app, TAG, cb)).getModelData().get("keyWordList")).size());
		assertEquals("false", answer(cb -> RequestService.checkAnnouncementShow(app, TAG, cb)).getModelData().get("value"));

		// Offline: a cached call is answered at once from JsonCache, an uncached one gets the toast and onMessage.
		setNetwork(false);
		// The two slots are checked straight after the calls with no waiting, so cached replies
		// must be delivered synchronously.
		final ResponseEntity[] again = new ResponseEntity[2];
		RequestService.getBookCity(app, TAG, new RequestCallBack() {
			public void onResponse(ResponseEntity response) {
				again[0] = response;
			}
		});
		RequestService.getAnnouncerList(app, TAG, new RequestCallBack() {
			public void onResponse(ResponseEntity response) {
				again[1] = response;
			}
		});
		// assertSame proves the very same reply object is handed back from the cache, not a new
		// parse.
		assertSame(city, again[0]);
		assertSame(announcers, again[1]);
		// getZhuanTiList answered online above, yet offline it is not served from the cache: it
		// calls onMessage at once and shows the network toast.
		final boolean[] message = new boolean[1];
		RequestService.getZhuanTiList(app, TAG, new RequestCallBack() {
			public void onMessage() {
				message[0] = true;
			}
		});
		assertTrue(message[0]);
		assertEquals("网络不给力,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRequestTheServerDoesNotAnswerEndsInOnMessage() throws Exception {
		// A port is taken and then closed, so connecting to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Field host = RequestService.class.getDeclaredField("HOST");
		host.setAccessible(true);
		host.set(null, "http://127.0.0.1:" + closed.getLocalPort());
		try {
			final boolean[] message = new boolean[1];
			RequestService.getZhuanTiList(app, TAG, new RequestCallBack() {
				public void onMessage() {
					message[0] = true;
				}
			});
			// A refused connection must still end in onMessage; HOST is restored in finally
			// whatever happens.
			waitFor(() -> message[0]);
		} finally {
			host.set(null, HOST);
		}
	}

	@Test
	public void pagedListsChaptersAndSearchAnswerTheirPage() throws Exception {
		// Class CLS19000101 holds two pages, and page 2 has two books; page 3 lies past the end
		// and returns an empty list, not an error.
		ResponseEntity page2 = answer(cb -> RequestService.getBookListByTypeId("CLS19000101", "", "", "2", app, TAG, cb));
		assertEquals(2, list(page2, "bookList", BookEntity.class).size());
		assertEquals("2", pager(page2).getCur());
		assertEquals("2", pager(page2).getTotalPages());
		ResponseEntity past = answer(cb -> RequestService.getBookListByTypeId("CLS19000101", "", "", "3", app, TAG, cb));
		assertTrue(list(past, "bookList", BookEntity.class).isEmpty());
		// With no class given the listing spans four pages; type TYP0102 alone fills five books on
		// page 1.
		assertEquals("4", pager(answer(cb -> RequestService.getBookListByTypeId("", "", "", "1", app, TAG, cb))).getTotalPages());
		assertEquals(5, list(answer(cb -> RequestService.getBookListByTypeId("", "TYP0102", "", "1", app, TAG, cb)), "bookList", BookEntity.class).size());

		BookEntity book = JsonUtil.jsonMapToObject(answer(cb -> RequestService.getBookByBIdNo("BK1001", app, TAG, cb)).getModelData(), "bookInfo", BookEntity.class);
		assertEquals("雨夜来信", book.getBNameCode());
		List<AudioEntity> chapters = list(answer(cb -> RequestService.getAudioListByBIdNo("BK1001", "1", app, TAG, cb)), "audioList", AudioEntity.class);
		assertEquals(12, chapters.size());
		// The third chapter is free (1) and the fourth is locked (0); the download tests rely on
		// this split.
		assertEquals(1, chapters.get(2).getAudioFree());
		assertEquals(0, chapters.get(3).getAudioFree());

		ResponseEntity found = answer(cb -> RequestService.searchBook("林晓声", "1", app, TAG, cb));
		assertEquals(6, list(found, "bookList", BookEntity.class).size());
		assertTrue(list(answer(cb -> RequestService.searchBook("不存在", "1", app, TAG, cb)), "bookList", BookEntity.class).isEmpty());
	}

	@Test
	public void accountCallsAnswerWithTheirCodes() throws Exception {
		// Codes seen here: 1 is a wrong password, 5 a taken user name whose description mentions
		// 用户名, 0 success, and 2 a list request with no login.
		assertEquals(1, answer(cb -> RequestService.login("demo", "wrong", app, TAG, cb)).getCode());
		ResponseEntity taken = answer(cb -> RequestService.register("new@example.com", "demo", "pw", "1", app, TAG, cb));
		assertEquals(5, taken.getCode());
		assertTrue(taken.getDescription().contains("用户名"));
		assertEquals(0, answer(cb -> RequestService.register("new@example.com", "新用户", "pw", "1", app, TAG, cb)).getCode());
		assertEquals(2, answer(cb -> RequestService.getUserCollectBookList("1", app, TAG, cb)).getCode());
		final boolean[] message = new boolean[1];
		// With no one logged in, getUserInfo calls onMessage synchronously instead of making a
		// request.
		RequestService.getUserInfo(app, TAG, new RequestCallBack() {
			public void onMessage() {
				message[0] = true;
			}
		});
		assertTrue(message[0]);

		logIn();
		assertEquals("demo", answer(cb -> RequestService.getUserInfo(app, TAG, cb)).getModelData().get("userName"));
		assertEquals(0, answer(cb -> RequestService.collectBook("BK1001", app, TAG, cb)).getCode());
		// checkBookCollect answers 5 while the book is collected and 7 once it has been deleted.
		assertEquals(5, answer(cb -> RequestService.checkBookCollect("BK1001", app, TAG, cb)).getCode());
		assertEquals(1, list(answer(cb -> RequestService.getUserCollectBookList("1", app, TAG, cb)), "bookList", BookEntity.class).size());
		assertEquals(0, answer(cb -> RequestService.deleteBookCollect("BK1001", app, TAG, cb)).getCode());
		assertEquals(7, answer(cb -> RequestService.checkBookCollect("BK1001", app, TAG, cb)).getCode());
		assertEquals(9, list(answer(cb -> RequestService.getGuessBookList(app, TAG, cb)), "guessList", BookEntity.class).size());
		assertEquals("false", answer(cb -> RequestService.checkBookBuy("BK1001", app, TAG, cb)).getModelData().get("isBuy"));
		// A test-only endpoint records a purchase for uid 10001, the account logIn uses, which
		// flips isBuy to "true".
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		assertEquals("true", answer(cb -> RequestService.checkBookBuy("BK1001", app, TAG, cb)).getModelData().get("isBuy"));
		assertEquals(1, list(answer(cb -> RequestService.getUserHasBuyBookList("1", app, TAG, cb)), "bookList", BookEntity.class).size());
		assertEquals(1, list(answer(cb -> RequestService.getUserBuyBookList(app, TAG, cb)), "bookList", BookEntity.class).size());
		// This user has no subscription, so endTime is absent.
		assertNull(answer(cb -> RequestService.checkUserBaoYueTime(app, TAG, cb)).getModelData().get("endTime"));
		ResponseEntity sns = answer(cb -> RequestService.snsLogin("QQ-1", "小明", 1, "1", app, TAG, cb));
		assertEquals("小明", sns.getModelData().get("userName"));
	}

	@Test
	public void chargeCallsAnswerUnpaidAndUpdateComparesVersions() throws Exception {
		assertEquals("TP10", list(answer(cb -> RequestService.getAliTopupTypeList(app, TAG, cb)), "cardList", CardEntity.class).get(0).getCid());
		assertEquals(3, list(answer(cb -> RequestService.getBaoYueTopupTypeList(app, TAG, cb)), "cardList", CardEntity.class).size());
		logIn();
		// The top-up is created but answers code 6, as the payment was never made.
		assertEquals(6, answer(cb -> RequestService.addAliTopup("BY1", 1, 10f, "包月", "包月一个月", app, TAG, cb)).getCode());
		// Version 1 is told about an update and version 2 is not.
		assertTrue(answer(cb -> RequestService.checkUpdate(1, app, TAG, cb)).getModelData().containsKey("versionInfo"));
		assertFalse(answer(cb -> RequestService.checkUpdate(2, app, TAG, cb)).getModelData().containsKey("versionInfo"));
	}

	@Test
	public void downLoadUrlOnlyForFreeOrBoughtChapters() throws Exception {
		// The blocking getDownLoadURL gives a free chapter's URL even without a login and null for
		// a locked one.
		assertEquals(HOST + "/media/audio/BK1001-003.wav", RequestService.getDownLoadURL("BK1001", "BK1001-003"));
		assertNull(RequestService.getDownLoadURL("BK1001", "BK1001-004"));
		logIn();
		// Logged in but without a purchase, the locked chapter answers code 3; after the purchase
		// its URL is returned.
		assertEquals(3, answer(cb -> RequestService.getAsyncDownLoadURL("BK1001", "BK1001-004", app, TAG, cb)).getCode());
		call("/__test__/purchase?uid=10001&bIdNo=BK1001");
		assertEquals(HOST + "/media/audio/BK1001-004.wav", RequestService.getDownLoadURL("BK1001", "BK1001-004"));
		assertEquals(HOST + "/media/audio/BK1001-012.wav",
				answer(cb -> RequestService.getAsyncDownLoadURL("BK1001", "BK1001-012", app, TAG, cb)).getModelData().get("url"));
	}
}
