package com.adobe.symposium2017.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns a Glide cache key into a file-name safe string: the hex SHA-256 of the key's disk cache
 * bytes, the way Glide names its disk cache files, so pinned copies and the disk cache agree.
 */
@Singleton
public class DpsSafeKeyGenerator {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    @Inject
    public DpsSafeKeyGenerator() {
    }

    public String getSafeKey(Key key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(digest);
            final byte[] bytes = digest.digest();
            final char[] result = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                result[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
                result[2 * i + 1] = HEX[bytes[i] & 0xf];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
