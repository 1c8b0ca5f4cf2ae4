/*
 * Glide cache key made of an id string and a nested signature key. Equality, hashing and the
 * disk-cache digest all use both parts, so the same id with different signatures yields different
 * cache files.
 */
package com.adobe.symposium2017.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * DpsOriginalKey is a Key made of an id and a signature, used with DpsSafeKeyGenerator
 * to compute the names of cached thumbnail files.
 */
public class DpsOriginalKey implements Key
{

    private final String id;
    private final Key signature;

    public DpsOriginalKey(String id, Key signature)
    {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DpsOriginalKey that = (DpsOriginalKey) o;
        if (!id.equals(that.id)) {
            return false;
        }
        if (!signature.equals(that.signature)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        // Combines both hashes with the multiplier 31, so keys that are equal under `equals`
        // always hash alike.
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) throws UnsupportedEncodingException
    {
        // Feeds the id's UTF-8 bytes into the digest before the signature adds its own, so the
        // order of the two parts shapes the resulting file name.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
