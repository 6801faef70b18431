/*
 * Stores friend-invitation and group-application records in the invitation table and reads them
 * back as InviteMessage objects. saveMessage writes a row and puts the generated row id on the
 * object; updateStatus later uses that id to change the row's status. Status is stored as the enum
 * ordinal, so reading old rows depends on the enum keeping its order. Rows can be deleted by
 * sender alone, or by sender and recipient.
 */
package com.valredor.hyphenate.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valredor.hyphenate.chatui.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的好友邀请和入群申请。
 */
public class InviteMessgeDao {

	private DbOpenHelper mDbOpenHelper;

	public InviteMessgeDao(Context context) {
		mDbOpenHelper = new DbOpenHelper(context);
	}

	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("msg_from", message.getFrom());
		values.put("msg_to", message.getTo());
		values.put("time", message.getTime());
		values.put("reason", message.getReason());
		// Stored as the ordinal; for example, AGREED is stored as 3.
		values.put("status", message.getStatus().ordinal());
		values.put("group_id", message.getGroupId());
		values.put("group_name", message.getGroupName());
		values.put("from_avatar", message.getFromAvatar());
		values.put("from_who", message.getFromWho());
		// insert returns the new row id, or -1 if the insert fails, and that value becomes the
		// message id.
		message.setId((int) mDbOpenHelper.getWritableDatabase().insert(DbOpenHelper.INVITE_TABLE, null, values));
	}

	/** 发给 to 的全部邀请，新的在前 */
	public List<InviteMessage> getMessagesList(String to) {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		// String.valueOf turns a null recipient into the text "null", so the query runs and
		// matches only rows stored with that text.
		Cursor cursor = mDbOpenHelper.getReadableDatabase().query(DbOpenHelper.INVITE_TABLE, null, "msg_to = ?",
				new String[] { String.valueOf(to) }, null, null, "time DESC");
		while (cursor.moveToNext()) {
			InviteMessage message = new InviteMessage();
			message.setId(cursor.getInt(cursor.getColumnIndex("id")));
			message.setFrom(cursor.getString(cursor.getColumnIndex("msg_from")));
			message.setTo(cursor.getString(cursor.getColumnIndex("msg_to")));
			message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			message.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			// The stored ordinal indexes the enum's values; a stored number outside 0 to 4 throws
			// here.
			message.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
			message.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
			message.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
			message.setFromAvatar(cursor.getString(cursor.getColumnIndex("from_avatar")));
			message.setFromWho(cursor.getString(cursor.getColumnIndex("from_who")));
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public void updateStatus(int id, InviteMessage.InviteMesageStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.ordinal());
		// Matches by row id, so only the record saved under that id changes.
		mDbOpenHelper.getWritableDatabase().update(DbOpenHelper.INVITE_TABLE, values, "id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes every record from this sender, whatever its recipient or status.
	 */
	public void deleteMessage(String from) {
		mDbOpenHelper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE, "msg_from = ?", new String[] { from });
	}

	public void deleteMessage(String from, String to) {
		mDbOpenHelper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE, "msg_from = ? AND msg_to = ?",
				new String[] { from, to });
	}
}
