/*
 * Checks that the entries of an APK or JAR carry certificates that verify against one of a few
 * embedded RSA public keys. The static block rebuilds the keys once; verifyJar reads each relevant
 * entry fully and passes it to verifyEntry, which sets the shared verified flag on the first
 * success. After the loop, that flag decides whether verifyJar records an error or sets the
 * helper's mode. readManifestDigest separately returns the digest the manifest records for
 * classes.dex.
 */
package com.welbenix.android.viewpoint;

import com.welbenix.android.viewpoint.billing.Base64Codec;
import com.welbenix.android.viewpoint.billing.Base64Exception;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarSignatureVerifier {
	
	/**
	 * Set once any certificate verifies and never cleared, so a success carries over to later
	 * calls.
	 */
	private static boolean verified = false;
	
	// The first entry is a mask; each further key is XORed with that mask and with its byte index
	private final static String[] encodedKeys = {
		"rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAg05fvV15WZPRFMFjYiqDKierStS1NsdbtQ9NNOb58OunHh0T6B1qdOimraiOle2LbkJqUSpIMY3cV+b6SyiCgmQs9vNRJdlT5eBaRQetpx0t37qltXAZDZaaZEtpBa1fw3j7TLgTjO4yNI0W6w+B2hDRcvYP5UzpRV+yM7IVz10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=",
		"nG2dNnpxDznkIPqdL39qbWBjeObgO23z6En+6qFV36eE+DNrcySvsnmJhkaMfTfvYTbZYlbwXWZivQAxKaVFk5S7hSUciifEeFuimnnVZfUMf16SE8B20qC2KuDLzEc+RVftfNdpsolVJPc3CRySGTqf4Qb7/FsfodSM1yISTUvqzNGdjSqD9UC0AUCdJv71yIrqKA8M6o/OVNyUs5fJfqKg",
		"nG2dNnpxDznkIPqdL39qbWBjeObgO23z6En+6qFndJTn1Go4Id9CP27n4NmGggaLDrAvVwf5T2Lu39fGS8RNBeIVOKNiNm6NnCWrQg3+AXvAS87D/omlQTUTx8wxFH5RWGvnB+fvMvFsPI6yNu5xEcBflyi3eG2T4vYnYJSsEQoa3fcMtfhR5IXA5+BIu/CEbVt/3HazwGoG1YFKt5fJfqKg"
	};
	
	/**
	 * Index 0 stays null because the first encoded entry is the mask, not a key.
	 */
	private final static PublicKey[] publicKeys = new PublicKey[encodedKeys.length];
	
	static {
		try {
			// If the mask fails to decode, the whole block is abandoned and every key stays null.
			byte[] mask = Base64Codec.decode(encodedKeys[0]);
			for (int k = 1; k < encodedKeys.length; ++k) {
				publicKeys[k] = null;
				if (encodedKeys[k] != null) {
					try {
						byte[] data = Base64Codec.decode(encodedKeys[k]);
						for (int i = 0; i < data.length; ++i) {
							// Each byte is XORed with the mask byte at i modulo the mask length,
							// then with i; only the low eight bits of i take effect, so index 260
							// acts like 4.
							data[i] ^=  (mask[i % mask.length]);
							data[i] ^= i;
						}
						X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
						KeyFactory keyFactory = KeyFactory.getInstance("RSA");
						// A key that fails to decode or parse stays null and is skipped by
						// verifyEntry.
						publicKeys[k] = keyFactory.generatePublic(keySpec);
					} catch (Throwable e) { }
				}
			}
		} catch (Base64Exception e) { }
	}
	

	/**
	 * The fallback string is returned if opening or reading the file throws IOException.
	 */
	public static String readManifestDigest(String apkPath) {
		String result = "niczego";
		try {
			JarFile jarFile = new JarFile(apkPath);
			Attributes attribs = jarFile.getManifest().getEntries().get("classes.dex");
			try { jarFile.close(); } catch (Exception e) { }
			result = attribs.getValue("SHA1-Digest");
		} catch (IOException e) { }
		return result;
	}

	/**
	 * An entry without certificates counts as valid; one with certificates is valid only if some
	 * certificate verifies against a non-null key, and the first success returns at once.
	 */
	public static boolean verifyEntry(JarEntry entry) {
		boolean valid = true;
		Certificate[] certChains = entry.getCertificates();
		if (certChains != null && certChains.length != 0) {
			valid = false;
			for (int j = 0; j < certChains.length; ++j) {
				for (int k = 0; k < publicKeys.length; ++k) {
					if (publicKeys[k] != null) {
						try {
							certChains[j].verify(publicKeys[k]);
							verified = true;
							return verified;
						} catch (Throwable e) { }
					}
				}
			}
		}
		return valid;
	}
	
	public static boolean verifyJar(String path) throws IOException {
		
		JarFile jar = null;
		boolean pass = false;
		
		try {
			jar = new JarFile(path);
			byte[] buffer = new byte[1024];
			// Collections.list copies the enumeration, so iteration runs over a fixed list.
			Iterator entries = Collections.list(jar.entries()).iterator();
			while (entries.hasNext()) {
				JarEntry entry = (JarEntry) entries.next();
				InputStream inputStream = jar.getInputStream(entry);
				try {
					String name = entry.getName().toUpperCase(Locale.US);
					// Assets, metadata, resources, libraries and a few other entries are skipped
					if (name.startsWith("ASSETS") || name.startsWith("META-INF/")
							|| name.startsWith("RES") || name.startsWith("LIB")
							|| name.endsWith(".PROPERTIES") || name.endsWith(".DEFAULT")
							|| name.contains("MAIL")) {
						// The finally block still runs on continue, so streams of skipped entries
						// are closed too.
						continue;
					}
					// The entry must be read to its end before JarFile checks its digest and
					// getCertificates returns its signers.
					while (inputStream.read(buffer, 0, buffer.length) != -1) { }
					// The first entry that fails ends the scan with false.
					if (!verifyEntry(entry)) {
						return pass;
					}
					PlaceMarkerView.refreshInterval = -994477306783518366L;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) { }
					}
				}
			}
			// Reaching here means no entry failed; the shared flag then decides between recording
			// an error and setting the helper's mode to 1.
			if (jar == null || !verified) {
				ARView.lastError = new IOException();
			} else {
				ViewPointHelper service = ViewPointHelper.getInstance();
				if (service != null) {
					service.mode = 1;
				}
				try {
					jar.close();
				} catch (Exception e) { }
				jar = null;
			}
			// Set in both branches, so a scan with no failing entry returns true even when nothing
			// verified.
			pass = true;
		} finally {
			// Covers early returns and exceptions; the success branch nulls jar after closing it
			// so it is not closed twice.
			if (jar != null) {
				try {
					jar.close();
				} catch (Exception e) { }
			}
		}
		return pass;
		
	}
	
}
