/*
 * Creates the local chat database with a contacts table keyed by username and an invitation table
 * with auto-numbered ids; UserDao and InviteMessgeDao both use it.
 */
package com.valredor.hyphenate.chatui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地库：联系人表和邀请消息表。
 */
class DbOpenHelper extends SQLiteOpenHelper {

	static final String CONTACT_TABLE = "contacts";
	static final String INVITE_TABLE = "invite_messages";

	DbOpenHelper(Context context) {
		// Uses the application context so the helper never holds an activity. With version 1,
		// onCreate runs only when the database file does not exist yet.
		super(context.getApplicationContext(), "chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, which lets UserDao's replace overwrite an existing contact
		// row.
		db.execSQL("CREATE TABLE " + CONTACT_TABLE + " (username TEXT PRIMARY KEY, nick TEXT, name TEXT, "
				+ "avatar TEXT, user_id TEXT, user_type TEXT, header TEXT)");
		db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_from TEXT, "
				+ "msg_to TEXT, time INTEGER, reason TEXT, status INTEGER, group_id TEXT, group_name TEXT, "
				+ "from_avatar TEXT, from_who TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
