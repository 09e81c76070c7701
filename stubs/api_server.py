#!/usr/bin/env python3
"""Stand-in for the app's book/user/charge API server, the host that RequestService talks to (the
real server cannot be had here). Python 3 standard library only.

Run:   python3 stubs/api_server.py --port 0 [--data FILE]
       Listens on 127.0.0.1 (port 0 picks a free one), prints one line "READY <port>" and serves until
       killed. The base URL is http://127.0.0.1:<port>. FILE defaults to api_data.json beside this script.

It serves every URL that RequestService builds (GET), answering
{"code": <int>, "description": "<text>", "modelData": {...}} from the data file and an in-memory state
(users, login keys, collections, purchases, subscription ends, the announcement flag).
Codes: 0 done; 1 wrong user name or password; 2 not logged in (uid/pid unknown, "请先登录");
3 chapter neither free, bought nor subscribed; 4 unknown or missing item; 5 register: name or e-mail taken,
checkBookCollect: collected; 6 payment not completed; 7 checkBookCollect: not collected.
Billing always answers unpaid: nothing the app sends makes a purchase or a subscription.
Derived book numbers: BWeekClick and BMonthClick from the data, BDayClick = week / 7,
BHotNo = month + 2 * week, BBoughtTimes = the number of users who bought the book; BCriticalNo, BVoteNo,
BDownTimes and BAudioDownNo are left out (nothing here counts them).
Chapters are generated: "<BIdNo>-001"..., named 第1集...; the first "free" chapters of each book are free.

Media served here: /media/cover/<id>.png (a 60x80 PNG of one colour derived from the id; ids are the
book ids, "zt<topic id>", the announcer ids and "gallery-<book id>") and /media/audio/<chapterIdNo>.wav
(a tone of 1-3 s, 4000 Hz 8-bit mono; "Range: bytes=N-" answers 206 with Content-Range).
The update's downloadUrl (/media/app/...) answers 404: no build of the app exists here.

Test-only control (never called by the app; all answer code 0 when done, 4 on an unknown user/book):
  /__test__/purchase?uid=<kid>&bIdNo=<id>                     the user has bought the book
  /__test__/subscription?uid=<kid>&endTime=yyyy-MM-dd HH:mm:ss  the user's subscription end ("" clears)
  /__test__/announcement?value=true|false                     the announcement flag
  /__test__/reset                                             back to the data file's state
(the endTime's space goes as %20 or +).
"""
import argparse
import functools
import io
import json
import math
import os
import re
import secrets
import struct
import sys
import threading
import wave
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote

PAGE_SIZE = 10
AUDIO_PAGE_SIZE = 50
RANK_SIZE = 10
GUESS_SIZE = 9
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"
AUDIO_RATE = 4000
BOOK_FIELDS = ["BIdNo", "BNameCode", "BStateCode", "BAuthorNameCode", "BSimpleDescrCode", "BImageCode",
	"BAnnouncerNameCode", "BAuthorSimpleDescrCode", "BAnnouncerSimpleDescrCode", "BAddDate", "BDayClick",
	"BWeekClick", "BMonthClick", "BHotNo", "BAudioTimeScaleNo", "BPriceNo", "BBoughtTimes", "BBooktypeCode",
	"BPTypeNo"]


class Reply(Exception):
	"""An answer without model data: its code and description (code 0 for a plain "done")."""

	def __init__(self, code, description):
		self.code = code
		self.description = description


class State:
	"""The data file plus everything the requests change."""

	def __init__(self, path):
		self.path = path
		self.lock = threading.Lock()
		self.reset()

	def reset(self):
		with open(self.path, encoding="utf-8") as f:
			d = json.load(f)
		self.data = d
		self.classes = d["classes"]
		self.announcers = {a["id"]: a for a in d["announcers"]}
		self.books = {b["id"]: b for b in d["books"]}
		self.types = {t[0]: t[1] for c in self.classes for t in c["types"]}
		self.topics = {t["id"]: t for t in d["zhuanTi"]}
		self.users = {}
		for u in d["users"]:
			self.users[u["uid"]] = dict(u, endTime=u.get("endTime", ""), collect=[], bought=[], sns=None)
		self.tokens = {}
		self.announcement = d["announcement"]

	def media_ids(self):
		ids = set(self.books) | set(self.announcers) | {"zt%d" % t for t in self.topics}
		return ids | {"gallery-" + b for b in self.data["gallery"]}


def chapter_shape(chapter_id):
	"""(seconds, tone Hz) of a chapter's audio, derived from its id."""
	h = zlib.crc32(chapter_id.encode("utf-8"))
	return 1 + h % 3, 220 + (h >> 8) % 660


def wav_size(chapter_id):
	return 44 + AUDIO_RATE * chapter_shape(chapter_id)[0]


@functools.lru_cache(maxsize=64)
def wav_bytes(chapter_id):
	seconds, hz = chapter_shape(chapter_id)
	frames = bytes(int(128 + 90 * math.sin(2 * math.pi * hz * i / AUDIO_RATE)) for i in range(AUDIO_RATE * seconds))
	buf = io.BytesIO()
	w = wave.open(buf, "wb")
	w.setnchannels(1)
	w.setsampwidth(1)
	w.setframerate(AUDIO_RATE)
	w.writeframes(frames)
	w.close()
	return buf.getvalue()


@functools.lru_cache(maxsize=256)
def png_bytes(image_id):
	rgb = bytes(zlib.crc32(image_id.encode("utf-8")).to_bytes(4, "big")[1:])
	width, height = 60, 80

	def chunk(kind, body):
		return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

	rows = (b"\x00" + rgb * width) * height
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def page_of(items, current, size):
	"""The asked page of items and its pageFilter; a missing or bad page number is page 1."""
	cur = int(current) if current and current.isdigit() and int(current) > 0 else 1
	total = max(1, -(-len(items) // size))
	return items[(cur - 1) * size:cur * size], {"cur": str(cur), "totalPages": str(total)}


class Api:
	"""The answers, computed from a request's parameters and the state."""

	def __init__(self, state, base):
		self.s = state
		self.base = base

	# ---- entities ----

	def cover(self, image_id):
		return "%s/media/cover/%s.png" % (self.base, image_id)

	def book(self, b):
		ann = self.s.announcers[b["ann"]]
		titles = "》《".join(x["name"] for x in self.s.data["books"] if x["author"] == b["author"])
		return {
			"BIdNo": b["id"], "BNameCode": b["name"], "BStateCode": "连载完毕" if b["end"] else "连载中",
			"BAuthorNameCode": b["author"], "BSimpleDescrCode": b["desc"], "BImageCode": self.cover(b["id"]),
			"BAnnouncerNameCode": ann["name"], "BAuthorSimpleDescrCode": "%s，著有《%s》。" % (b["author"], titles),
			"BAnnouncerSimpleDescrCode": ann["desc"], "BAddDate": b["date"], "BDayClick": str(b["week"] // 7),
			"BWeekClick": str(b["week"]), "BMonthClick": str(b["month"]), "BHotNo": str(b["month"] + 2 * b["week"]),
			"BAudioTimeScaleNo": str(b["chapters"]), "BPriceNo": b["price"],
			"BBoughtTimes": str(sum(1 for u in self.s.users.values() if b["id"] in u["bought"])),
			"BBooktypeCode": self.s.types[b["type"]], "BPTypeNo": "0" if b["price"] == "0" else "1"}

	def books(self, ids):
		return [self.book(self.s.books[i]) for i in ids if i in self.s.books]

	def ranked(self, key, books=None):
		"""Books (all by default) in descending order of key, ties by id."""
		books = list(self.s.data["books"]) if books is None else books
		return sorted(sorted(books, key=lambda b: b["id"]), key=key, reverse=True)

	def chapters(self, b):
		out = []
		for n in range(1, b["chapters"] + 1):
			cid = "%s-%03d" % (b["id"], n)
			out.append({"chapterIdNo": cid, "chapterNameCode": "第%d集" % n, "audioTypeNameCode": "wav",
				"audioFileTimeLenNo": str(chapter_shape(cid)[0]), "audioFileSizeNo": str(wav_size(cid)),
				"BIdCode": b["id"], "audioFree": "1" if n <= b["free"] else "0"})
		return out

	def topic(self, t):
		return {"id": t["id"], "name": t["name"], "imageUrl": self.cover("zt%d" % t["id"])}

	def user_fields(self, u):
		return {"userName": u["userName"], "kid": u["uid"], "money": u["money"], "cost": u["cost"],
			"grade": u["grade"], "downtimes": u["downtimes"], "listen-end-time": u["endTime"]}

	def login_answer(self, u):
		key = secrets.token_hex(16)
		self.s.tokens[key] = u["uid"]
		return dict(self.user_fields(u), key=key)

	def book_of(self, p):
		b = self.s.books.get(p.get("bIdNo"))
		if b is None:
			raise Reply(4, "书籍不存在")
		return b

	def user(self, p):
		"""The user whose key pid was given to uid by a login, or None."""
		uid = p.get("uid")
		if uid and self.s.tokens.get(p.get("pid")) == uid:
			return self.s.users.get(uid)
		return None

	def must_user(self, p):
		u = self.user(p)
		if u is None:
			raise Reply(2, "请先登录")
		return u

	# ---- book city ----

	def getBookCity(self, p):
		city = self.s.data["bookCity"]
		out = {
			"galleryBookList": [{"BIdNo": i, "BNameCode": self.s.books[i]["name"], "imageUrl": self.cover("gallery-" + i)}
				for i in self.s.data["gallery"]],
			"zhuanTiList": [self.topic(t) for t in self.s.data["zhuanTi"][:city["topics"]]],
			"tuijianList": [self.book(b) for b in self.ranked(lambda b: b["date"])[:city["newest"]]]}
		for key, cls in city["rows"].items():
			books = [b for b in self.s.data["books"] if b["cls"] == cls]
			out[key] = [self.book(b) for b in self.ranked(lambda b: b["month"], books)[:city["rowSize"]]]
		return out

	def getClassList(self, p):
		return {"classList": [{"classIdNo": c["id"], "classNameCode": c["name"],
			"typeList": [{"typeIdNo": t[0], "typeNameCode": t[1]} for t in c["types"]]} for c in self.s.classes]}

	def getAnnouncerList(self, p):
		reading = {b["ann"] for b in self.s.data["books"]}
		return {"announcerList": [{"queryTagIdCode": a["id"], "queryTagKeyNameCode": a["name"],
			"queryPicPathCode": self.cover(a["id"])} for a in self.s.data["announcers"] if a["id"] in reading]}

	def getZhuanTiList(self, p):
		return {"zhuanTiList": [self.topic(t) for t in self.s.data["zhuanTi"]]}

	def getZhuanTiReleteList(self, p):
		zt = p.get("ztId", "")
		t = self.s.topics.get(int(zt)) if zt.isdigit() else None
		if t is None:
			raise Reply(4, "专题不存在")
		return {"bookList": self.books(t["books"])}

	def getPaiHanglist(self, p):
		return {"bookList": [self.book(b) for b in self.ranked(lambda b: b["month"])[:RANK_SIZE]]}

	def getHotBook(self, p):
		return {"bookList": [self.book(b) for b in self.ranked(lambda b: b["month"] + 2 * b["week"])[:RANK_SIZE]]}

	def getWeeklyBookList(self, p):
		return {"bookList": [self.book(b) for b in self.ranked(lambda b: b["week"])[:RANK_SIZE]]}

	def getSearchKeyWordList(self, p):
		return {"keyWordList": list(self.s.data["keyWords"])}

	def getBookListByTypeId(self, p):
		type_id, class_id = p.get("typeIdNo"), p.get("classIdNo")
		if type_id:
			books = [b for b in self.s.data["books"] if b["type"] == type_id]
		elif class_id:
			books = [b for b in self.s.data["books"] if b["cls"] == class_id]
		else:
			books = list(self.s.data["books"])
		entities = [self.book(b) for b in self.ranked(lambda b: b["date"], books)]
		field = next((f for f in BOOK_FIELDS if f.lower() == (p.get("descCode") or "").lower()), None)
		if (type_id or class_id) and field:
			numeric = all(e[field].isdigit() for e in entities)
			entities.sort(key=lambda e: int(e[field]) if numeric else e[field], reverse=True)
		items, pager = page_of(entities, p.get("currentPage"), PAGE_SIZE)
		return {"bookList": items, "pageFilter": pager}

	def getBookByBIdNo(self, p):
		return {"bookInfo": self.book(self.book_of(p))}

	def getAudioListByBIdNo(self, p):
		items, pager = page_of(self.chapters(self.book_of(p)), p.get("currentPage"), AUDIO_PAGE_SIZE)
		return {"audioList": items, "pageFilter": pager}

	def getBookListByKeyWord(self, p):
		word = p.get("keyWord", "")
		books = [b for b in self.s.data["books"]
			if word in b["name"] or word in b["author"] or word in self.s.announcers[b["ann"]]["name"]]
		items, pager = page_of([self.book(b) for b in self.ranked(lambda b: b["month"], books)], p.get("currentPage"), PAGE_SIZE)
		return {"bookList": items, "pageFilter": pager}

	def getAudioDownLoadUrl(self, p):
		b = self.book_of(p)
		chapter = next((c for c in self.chapters(b) if c["chapterIdNo"] == p.get("audioId")), None)
		if chapter is None:
			raise Reply(4, "章节不存在")
		if chapter["audioFree"] != "1":
			u = self.must_user(p)
			subscribed = u["endTime"] and datetime.strptime(u["endTime"], TIME_FORMAT) > datetime.now()
			if b["id"] not in u["bought"] and not subscribed:
				raise Reply(3, "该章节需要购买本书或开通包月后收听")
		return {"url": "%s/media/audio/%s.wav" % (self.base, chapter["chapterIdNo"])}

	def getGuessBookList(self, p):
		u = self.user(p)
		owned = set(u["collect"]) | set(u["bought"]) if u else set()
		liked = {self.s.books[i]["cls"] for i in owned if i in self.s.books}
		books = [b for b in self.s.data["books"] if b["id"] not in owned]
		books = sorted(self.ranked(lambda b: b["month"], books), key=lambda b: b["cls"] not in liked)
		return {"guessList": [self.book(b) for b in books[:GUESS_SIZE]]}

	def getActivityProperties(self, p):
		return {"value": self.s.announcement}

	def checkUpdate(self, p):
		v = self.s.data["version"]
		asked = p.get("version", "")
		if v["versionCode"] > (int(asked) if asked.isdigit() else 0):
			return {"versionInfo": {"versionName": v["versionName"], "changeLog": v["changeLog"],
				"downloadUrl": "%s/media/app/%s.apk" % (self.base, v["versionName"]), "forceUpdate": v["forceUpdate"]}}
		return {}

	# ---- user ----

	def getUserCollectBookList(self, p):
		items, pager = page_of(self.books(self.must_user(p)["collect"]), p.get("currentPage"), PAGE_SIZE)
		return {"bookList": items, "pageFilter": pager}

	def getUserHasBuyBookList(self, p):
		items, pager = page_of(self.books(self.must_user(p)["bought"]), p.get("currentPage"), PAGE_SIZE)
		return {"bookList": items, "pageFilter": pager}

	def getUserBuyBookList(self, p):
		return {"bookList": self.books(self.must_user(p)["bought"])}

	def collectBook(self, p):
		u = self.must_user(p)
		b = self.book_of(p)
		if b["id"] not in u["collect"]:
			u["collect"].insert(0, b["id"])
		raise Reply(0, "收藏成功")

	def deleteBookCollect(self, p):
		u = self.must_user(p)
		if p.get("bIdNo") in u["collect"]:
			u["collect"].remove(p.get("bIdNo"))
		raise Reply(0, "已取消收藏")

	def checkBookCollect(self, p):
		if p.get("bIdNo") in self.must_user(p)["collect"]:
			raise Reply(5, "已收藏")
		raise Reply(7, "未收藏")

	def checkBookBuy(self, p):
		return {"isBuy": "true" if p.get("bIdNo") in self.must_user(p)["bought"] else "false"}

	def getUserInfo(self, p):
		return self.user_fields(self.must_user(p))

	def checkUserBaoYueTime(self, p):
		u = self.must_user(p)
		return {"endTime": u["endTime"]} if u["endTime"] else {}

	def login(self, p):
		u = next((u for u in self.s.users.values() if u["userName"] == p.get("userName")
			and u["password"] is not None and u["password"] == p.get("password")), None)
		if u is None:
			raise Reply(1, "用户名或密码错误")
		return self.login_answer(u)

	def new_user(self, name, password, email, sns):
		uid = str(max(int(k) for k in self.s.users) + 1 if self.s.users else 10001)
		u = {"uid": uid, "userName": name, "password": password, "email": email, "money": "0", "cost": "0",
			"grade": "1", "downtimes": "0", "endTime": "", "collect": [], "bought": [], "sns": sns}
		self.s.users[uid] = u
		return u

	def register(self, p):
		email, name, pwd = p.get("email"), p.get("userName"), p.get("userPwd")
		if not email or not name or not pwd:
			raise Reply(4, "用户信息不完整")
		if any(u["userName"] == name for u in self.s.users.values()):
			raise Reply(5, "用户名已存在")
		if any((u["email"] or "").lower() == email.lower() for u in self.s.users.values()):
			raise Reply(5, "邮箱已被注册")
		u = self.new_user(name, pwd, email, None)
		return {"kid": u["uid"], "userName": u["userName"]}

	def snsLogin(self, p):
		out_no = p.get("outNo")
		if not out_no:
			raise Reply(4, "用户信息不完整")
		sns = [out_no, p.get("snsType", "")]
		u = next((u for u in self.s.users.values() if u["sns"] == sns), None)
		if u is None:
			u = self.new_user(p.get("userName") or out_no, None, "", sns)
		return self.login_answer(u)

	# ---- charge ----

	def getAliTopupTypeList(self, p):
		return {"cardList": [{"cid": c[0], "cname": c[1], "value": c[2]} for c in self.s.data["topupCards"]]}

	def getBaoYueTopupTypeList(self, p):
		return {"cardList": [{"cid": c[0], "cname": c[1], "value": c[2]} for c in self.s.data["baoyueCards"]]}

	def addAliTopup(self, p):
		self.must_user(p)
		raise Reply(6, "支付未完成")

	# ---- test-only control ----

	def test_user(self, p):
		u = self.s.users.get(p.get("uid"))
		if u is None:
			raise Reply(4, "用户不存在")
		return u

	def test_purchase(self, p):
		u = self.test_user(p)
		b = self.book_of(p)
		if b["id"] not in u["bought"]:
			u["bought"].insert(0, b["id"])
		return {}

	def test_subscription(self, p):
		u = self.test_user(p)
		end = p.get("endTime", "")
		if end:
			datetime.strptime(end, TIME_FORMAT)
		u["endTime"] = end
		return {}

	def test_announcement(self, p):
		self.s.announcement = "true" if p.get("value") == "true" else "false"
		return {}

	def test_reset(self, p):
		self.s.reset()
		return {}


ROUTES = {
	"/book/getBookCity.json": "getBookCity",
	"/book/v2/getClassList.json": "getClassList",
	"/book/getZhuanTiList.json": "getZhuanTiList",
	"/book/getZhuanTiReleteList.json": "getZhuanTiReleteList",
	"/book/getAnnouncerList.json": "getAnnouncerList",
	"/book/v2/getPaiHanglist.json": "getPaiHanglist",
	"/book/getHotBook.json": "getHotBook",
	"/book/getWeeklyBookList.json": "getWeeklyBookList",
	"/book/getSearchKeyWordList.json": "getSearchKeyWordList",
	"/book/v2/getBookListByTypeId.json": "getBookListByTypeId",
	"/book/getBookByBIdNo.json": "getBookByBIdNo",
	"/book/getAudioListByBIdNo.json": "getAudioListByBIdNo",
	"/book/getBookListByKeyWord.json": "getBookListByKeyWord",
	"/freebook/getAudioDownLoadUrl.json": "getAudioDownLoadUrl",
	"/book/getGuessBookList.json": "getGuessBookList",
	"/user/getUserCollectBookList.json": "getUserCollectBookList",
	"/user/getUserHasBuyBookList.json": "getUserHasBuyBookList",
	"/user/v2/getUserBuyBookList.json": "getUserBuyBookList",
	"/user/collectBook.json": "collectBook",
	"/user/deleteBookCollect.json": "deleteBookCollect",
	"/user/login.json": "login",
	"/user/register.json": "register",
	"/user/snsLogin.json": "snsLogin",
	"/user/checkBookBuy.json": "checkBookBuy",
	"/user/checkBookCollect.json": "checkBookCollect",
	"/user/getUserInfo.json": "getUserInfo",
	"/charge/getAliTopupTypeList.json": "getAliTopupTypeList",
	"/charge/addAliTopup.json": "addAliTopup",
	"/charge/getBaoYueTopupTypeList.json": "getBaoYueTopupTypeList",
	"/user/checkUserBaoYueTime.json": "checkUserBaoYueTime",
	"/app/checkUpdate.json": "checkUpdate",
	"/book/getActivityProperties.json": "getActivityProperties",
	"/__test__/purchase": "test_purchase",
	"/__test__/subscription": "test_subscription",
	"/__test__/announcement": "test_announcement",
	"/__test__/reset": "test_reset",
}


class Handler(BaseHTTPRequestHandler):
	def log_message(self, format, *args):
		pass

	def send(self, status, content_type, body, headers=()):
		self.send_response(status)
		self.send_header("Content-Type", content_type)
		self.send_header("Content-Length", str(len(body)))
		for k, v in headers:
			self.send_header(k, v)
		self.end_headers()
		self.wfile.write(body)

	def parse_request(self):
		# Parameters the app leaves unencoded arrive as raw UTF-8 bytes; as %XX they decode like the encoded ones
		# (and a byte such as 0xA0 cannot split the request line).
		self.raw_requestline = re.sub(rb"[\x80-\xff]", lambda m: b"%%%02X" % m.group()[0], self.raw_requestline)
		return super().parse_request()

	def do_GET(self):
		path, _, query = self.path.partition("?")
		path = unquote(path, errors="replace")
		params = dict(parse_qsl(query, keep_blank_values=True, errors="replace"))
		m = re.fullmatch(r"/media/(cover|audio)/([A-Za-z0-9_-]+)\.(png|wav)", path)
		if m:
			return self.media(m.group(1), m.group(2), m.group(3))
		state = self.server.state
		name = ROUTES.get(path)
		if name is None:
			code, description, model = 404, "接口不存在", {}
		else:
			with state.lock:
				try:
					code, description, model = 0, "成功", getattr(Api(state, self.server.base), name)(params)
				except Reply as r:
					code, description, model = r.code, r.description, {}
				except ValueError:
					code, description, model = 4, "参数错误", {}
		body = json.dumps({"code": code, "description": description, "modelData": model}, ensure_ascii=False)
		self.send(404 if name is None else 200, "application/json; charset=utf-8", body.encode("utf-8"))

	def media(self, kind, item, ext):
		state = self.server.state
		with state.lock:
			if kind == "cover":
				known = ext == "png" and item in state.media_ids()
			else:
				book_id, _, n = item.rpartition("-")
				b = state.books.get(book_id)
				known = ext == "wav" and b is not None and n.isdigit() and len(n) == 3 and 1 <= int(n) <= b["chapters"]
		if not known:
			return self.send(404, "text/plain; charset=utf-8", b"not found")
		if kind == "cover":
			return self.send(200, "image/png", png_bytes(item))
		data = wav_bytes(item)
		r = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", "").strip())
		if r is None:
			return self.send(200, "audio/wav", data, [("Accept-Ranges", "bytes")])
		start = int(r.group(1))
		end = min(int(r.group(2)), len(data) - 1) if r.group(2) else len(data) - 1
		if start >= len(data) or start > end:
			return self.send(416, "audio/wav", b"", [("Content-Range", "bytes */%d" % len(data))])
		self.send(206, "audio/wav", data[start:end + 1],
			[("Accept-Ranges", "bytes"), ("Content-Range", "bytes %d-%d/%d" % (start, end, len(data)))])


def main():
	parser = argparse.ArgumentParser(description="Stand-in for the app's API server.")
	parser.add_argument("--port", type=int, default=0)
	parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json"))
	args = parser.parse_args()
	server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
	server.daemon_threads = True
	server.state = State(args.data)
	server.base = "http://127.0.0.1:%d" % server.server_port
	print("READY %d" % server.server_port, flush=True)
	server.serve_forever()


if __name__ == "__main__":
	sys.exit(main())
