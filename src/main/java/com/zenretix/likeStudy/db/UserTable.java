/*
 * Describes the local user table as enum constants, one per column, each carrying its SQL type;
 * declaration order gives the query projection and the create statement's column list, and getUri
 * names the table under a fixed content authority.
 */
package com.zenretix.likeStudy.db;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public enum UserTable {

	//本地用户的信息表
	
	id("integer primary key autoincrement"),
	user_id("text"),
	user_name("text"),
	user_pwd("text"),
	user_real_name("text"),
	user_sign("text"),
	user_thumb("text"),
	user_type("text"),
	school_id("text"),
	school_name("text"),
	login_time("integer");
	
	private String type;

	public static final String TABLE_NAME = "user_table";

	private UserTable(String type) {
		this.type = type;
	}

	private String getType() {
		return type;
	}

	/**
	 * Column names come from name(), so renaming a constant renames the column.
	 */
	public static String[] getProjection() {
		UserTable[] list = UserTable.values();
		String[] projection = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			projection[i] = list[i].name();
		}
		return projection;
	}

	public static Uri getUri() {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority("com.zenretix.likeStudy.provider.common").path(TABLE_NAME)
				.build();
	}

	/**
	 * Builds for example "create table if not exists user_table(id integer primary key
	 * autoincrement,user_id text,...,login_time integer)", with a comma after each column and a
	 * closing paren after the last.
	 */
	public static void onCreate(SQLiteDatabase db) {
		UserTable[] list = UserTable.values();
		StringBuilder bui = new StringBuilder();
		bui.append("create table if not exists ");
		bui.append(TABLE_NAME);
		bui.append("(");
		for (int i = 0; i < list.length; i++) {
			bui.append(list[i].name());
			bui.append(" ");
			bui.append(list[i].getType());
			if (i != list.length - 1)
				bui.append(",");
			else
				bui.append(")");
		}
		db.execSQL(bui.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) {
	}

}
