/*
 * Saves, deletes and loads chat contacts in the contacts table, mapping each row to an EaseUser
 * with nickname, name, avatar, user id, type and sort header. DemoHelper writes contacts through
 * saveContact during a sync and fills its cache from getContactList after login.
 */
package com.valredor.hyphenate.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地保存的聊天联系人。
 */
public class UserDao {

	private DbOpenHelper mDbOpenHelper;

	public UserDao(Context context) {
		mDbOpenHelper = new DbOpenHelper(context);
	}

	public void saveContact(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("name", user.getName());
		values.put("avatar", user.getAvatar());
		values.put("user_id", user.getUserId());
		values.put("user_type", user.getUserType());
		values.put("header", user.getHeader());
		// replace overwrites the row with the same username, so a re-synced contact keeps a single
		// row holding the newest values.
		mDbOpenHelper.getWritableDatabase().replace(DbOpenHelper.CONTACT_TABLE, null, values);
	}

	public void deleteContact(String username) {
		mDbOpenHelper.getWritableDatabase().delete(DbOpenHelper.CONTACT_TABLE, "username = ?",
				new String[] { username });
	}

	/**
	 * Returns a map keyed by username. Because username is the table's primary key, each row
	 * becomes exactly one entry; an empty table gives an empty map.
	 */
	public Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(DbOpenHelper.CONTACT_TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			EaseUser user = new EaseUser();
			user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			user.setUserType(cursor.getString(cursor.getColumnIndex("user_type")));
			user.setHeader(cursor.getString(cursor.getColumnIndex("header")));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}
}
