/*
 * Hands a fixed key, Base64-encoded once in the constructor, to a shared cipher helper that
 * encrypts and decrypts strings. encryptBytes first Base64-encodes raw bytes, so the helper only
 * ever sees text.
 */
package com.ta.utdid2.device;

import android.util.Base64;

import com.ta.utdid2.util.crypto.Base64Codec;
import com.ta.utdid2.util.crypto.CipherUtils;

import java.util.Random;

public class DeviceCipher
{
	private String key = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";
	private static Random random = new Random();

	public DeviceCipher()
	{
		// the cipher key is used in its Base64 form
		this.key = Base64Codec.encodeToString(this.key.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * The bytes are turned into Base64 without line breaks before encryption, so the cipher input
	 * is always ASCII text.
	 */
	public String encryptBytes(byte[] aData)
	{
		String data = Base64Codec.encodeToString(aData, Base64.NO_WRAP);
		return CipherUtils.encrypt(this.key, data);
	}

	public String decrypt(String aData)
	{
		return CipherUtils.decrypt(this.key, aData);
	}

	public String encrypt(String aData)
	{
		return CipherUtils.encrypt(this.key, aData);
	}
}
