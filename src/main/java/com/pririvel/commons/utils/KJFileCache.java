/*
 * Caches downloaded files on disk in AES-encrypted form, under a name derived from the last path
 * segments of their URL, and keeps plain decrypted copies in a temp subfolder.
 * copyFileToInternalStorage writes the encrypted copy, and getFile reads it back through a
 * decrypting stream. createTempFileWithoutEncryption turns that copy into a temp file, which
 * getTempFile then opens. Every cipher shares one key, which is created on first use, kept in a
 * private key store file and then held in a static field.
 */
package com.pririvel.commons.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KJFileCache {
	
	/**
	 * Loaded lazily by getCipherWithMode on the first encrypt or decrypt and reused for the rest
	 * of the process.
	 */
	private static SecretKey encryptionKey;
	private static String SECRET_KEY_ALIAS = "imageSecretKey";
	private static String KEY_STORE_FILE_NAME = "lg_key_store_file";
	
	public static CipherInputStream getFile(String url) {		
		String fileName = getFileName(url);
		CipherInputStream fis = null;
		
		try {
			File file = new File(getCacheDir(), fileName);
			// Only a missing file is caught here and yields null; a key or cipher failure surfaces
			// as a RuntimeException from getCipherWithMode.
			fis = new CipherInputStream(new FileInputStream(file), getCipherWithMode(Cipher.DECRYPT_MODE));
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getFile: FileNotFoundException. File Name: " + fileName);					
		}

		return fis;
	}
	
	public static FileInputStream getTempFile(String url) {
		String fileName = getFileName(url);		
		FileInputStream fis = null;
		
		try {
			File file = new File(getTempDir(), fileName);
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getTempFile: FileNotFoundException. File Name: " + fileName);					
		}
		
		return fis;
	}
	
	public static void deleteFile(String theUrl) {
		String fileName = getFileName(theUrl);				
		File file = new File(getCacheDir(), fileName);
		file.delete();		
	}
	
	public static boolean fileExists(String theUrl, boolean isTempFile) {
		String fileName = getFileName(theUrl);
		File file;

		if (isTempFile) {
			file = new File(getTempDir(), fileName);
		} else {
			file = new File(getCacheDir(), fileName);
		}

		return file != null && file.exists();
	}
	
	public static void copyFileToInternalStorage(String url, InputStream is) {
		byte[] buff = new byte[1024];				
		int len;
		CipherOutputStream fos = null;

		try {
			String fileName = getFileName(url);
			File file = new File(getCacheDir(), fileName);
			fos = new CipherOutputStream(new FileOutputStream(file), getCipherWithMode(Cipher.ENCRYPT_MODE));
			
			while ((len = is.read(buff, 0, buff.length)) != -1) {
				fos.write(buff, 0, len);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - copyFileToInternalStorage", e);
			// Any failure, including cipher setup, deletes the partial file so that fileExists
			// does not report a broken cache entry.
			deleteFile(url);
		} finally {
			// Closing the cipher stream writes the final padded block, so the file is complete
			// only once this runs; the input stream is left for the caller to close.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("QuameLix", "KJFileCache - copyFileToInternalStorage", e);
				}
			}
		}
	}
	
	public static void createTempFileWithoutEncryption(String theUrl) {
		// An existing temp copy is kept as is, so the decrypted file is produced at most once
		// until deleteTempFiles runs.
		if (!fileExists(theUrl, true)) {
			try {
				CipherInputStream cis = getFile(theUrl);
				File tempFile = new File(getTempDir(), getFileName(theUrl));
				FileOutputStream fos = new FileOutputStream(tempFile);				
	
				decrypt(cis, fos);
			} catch (FileNotFoundException e) {
				Log.e("QuameLix", "KJFileCache - createTempFileWithEncryption", e);
			}
		}
	}
	
	public static void deleteTempFiles() {
		File cacheDir = getTempDir();				
		File[] files = cacheDir.listFiles();
		
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static String getFileName(String theUrl) {
		String s = theUrl.trim().replace(" ", "%20");
		int lastIndex = s.lastIndexOf(".");		
		String name = s.substring(0, lastIndex);						
		lastIndex = name.lastIndexOf("/");
		name = name.substring(lastIndex + 1);
		
		// lastIndex now holds the position of the last '/' in name, which is also its position in
		// s because name is a prefix of s.
		String subStr = s.substring(0, lastIndex);
		lastIndex = subStr.lastIndexOf("/");
		String secondValue = subStr.substring(lastIndex + 1);
		
		subStr = subStr.substring(0, lastIndex);
		String firstValue = subStr.substring(subStr.lastIndexOf("/") + 1);
		
		return firstValue + "-" + secondValue + "-" + name;
	}
	
	/**
	 * Uses the app's external files directory while external storage is mounted and the internal
	 * cache directory otherwise, so a file written in one state is not found in the other.
	 */
	private static File getCacheDir() {
		File cacheDir;
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = LGApplication.getAppContext().getExternalFilesDir(null);
		} else {
			cacheDir = LGApplication.getAppContext().getCacheDir(); 
		}

		return cacheDir;
	}

	private static Cipher getCipherWithMode(int theMode) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			if (encryptionKey == null) {
				encryptionKey = getSecrectKey();
			}
			cipher.init(theMode, encryptionKey);

			return cipher;
		} catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - getCipher", e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Loads the key store from a private app file with a password read from string resources; when
	 * no store file exists yet, load with a null stream starts an empty store. If the alias has no
	 * key, a new AES key is generated and saved under the alias with the same password, and the
	 * store is written back, so later runs find the same key.
	 */
	private static SecretKey getSecrectKey() {
		String password = LGApplication.getAppContext().getString(R.string.encryption_password);
		
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fis = getKeyStoreFile();
			
			ks.load(fis, password.toCharArray());
			if (fis != null) {
				fis.close();
			}
			SecretKey key = (SecretKey) ks.getKey(SECRET_KEY_ALIAS, password.toCharArray());
			
			if (key == null) {
				key = KeyGenerator.getInstance("AES").generateKey();
				ks.setKeyEntry(SECRET_KEY_ALIAS, key, password.toCharArray(), null);
				FileOutputStream fos = LGApplication.getAppContext().openFileOutput(KEY_STORE_FILE_NAME, Context.MODE_PRIVATE);
				ks.store(fos, password.toCharArray());
				
				if (fos != null) {
					fos.close();
				}
			}
			
			return key;
		} catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - getSecrectKey", e);
			throw new RuntimeException(e);
		}
	}

	private static FileInputStream getKeyStoreFile() {
		FileInputStream stream;
		try {
			stream = LGApplication.getAppContext().openFileInput(KEY_STORE_FILE_NAME);
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getKeyStoreFile: store file does not exist yet");
			stream = null;
		}
		
		return stream;
	}
	
	private static void decrypt(CipherInputStream cis, OutputStream out) {
		byte[] buf = new byte[1024];
		int numRead = 0;

		try (cis; out) {
			while ((numRead = cis.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
		} catch (IOException e) {
			Log.e("QuameLix", "KJFileCache - decrypt", e);
		}
	}
	
	private static File getTempDir() {
		File cacheDir = getCacheDir();				
		File tempDir = new File(cacheDir.getPath() + "/temp");
		
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		
		return tempDir;
	}
}
