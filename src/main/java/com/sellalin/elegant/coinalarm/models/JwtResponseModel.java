/*
 * Holds one JWT login result: an access token, a refresh token, their expiry values and a
 * generated login. It can be filled from a JDBC ResultSet, from an Android Cursor, or from plain
 * values. The constants name the table and columns that the ResultSet path reads by name. Expiry
 * values stay as strings and are never parsed here.
 */
package com.sellalin.elegant.coinalarm.models;

import android.database.Cursor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JwtResponseModel {

	public static final String TABLE_NAME = "JwtResponse";

	/**
	 * Column names read by the ResultSet constructor. Their declared order is not the positional
	 * order the Cursor constructor expects.
	 */
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_REFRESH_TOKEN = "refresh_token";
	public static final String COLUMN_GENERATED_LOGIN = "generated_login";
	public static final String COLUMN_EXPIRE_DATE = "expire_date";
	public static final String COLUMN_REFRESH_EXPIRE_DATE = "refresh_expire_date";

	/**
	 * Only the Cursor constructor and setId assign this, so the ResultSet and value constructors
	 * leave it at 0.
	 */
	private int id;
	private String accessToken;
	private String refreshToken;
	/**
	 * Kept exactly as stored or passed in; this class never checks or compares the dates.
	 */
	private String expireDate;
	private String refreshExpireDate;
	private String generatedLogin;

	/**
	 * Reads columns by name and never reads id, so id stays 0. A failed read is thrown on as an
	 * IllegalStateException rather than leaving a half-filled model.
	 */
	public JwtResponseModel(ResultSet rs) {
		try {
			this.accessToken = rs.getString(COLUMN_TOKEN);
			this.refreshToken = rs.getString(COLUMN_REFRESH_TOKEN);
			this.expireDate = rs.getString(COLUMN_EXPIRE_DATE);
			this.refreshExpireDate = rs.getString(COLUMN_REFRESH_EXPIRE_DATE);
			this.generatedLogin = rs.getString(COLUMN_GENERATED_LOGIN);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads by position, not by name. The query behind the cursor must therefore return id, token,
	 * refresh token, expire date, refresh expire date and generated login in exactly that order at
	 * indexes 0 to 5. For example, selecting generated_login third, as the constants are declared,
	 * would load it into the expiry date.
	 */
	public JwtResponseModel(Cursor cursor) {
		setId(cursor.getInt(0));
		setAccessToken(cursor.getString(1));
		setRefreshToken(cursor.getString(2));
		setExpireDate(cursor.getString(3));
		setRefreshExpireDate(cursor.getString(4));
		setGeneratedLogin(cursor.getString(5));
	}

	/**
	 * For a freshly received response; id stays 0 until setId is called.
	 */
	public JwtResponseModel(String accessToken, String refreshToken, String expireDate, String refreshExpireDate, String generatedLogin) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expireDate = expireDate;
		this.refreshExpireDate = refreshExpireDate;
		this.generatedLogin = generatedLogin;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshExpireDate() {
		return refreshExpireDate;
	}

	public void setRefreshExpireDate(String refreshExpireDate) {
		this.refreshExpireDate = refreshExpireDate;
	}

	public String getGeneratedLogin() {
		return generatedLogin;
	}

	public void setGeneratedLogin(String generatedLogin) {
		this.generatedLogin = generatedLogin;
	}
}
